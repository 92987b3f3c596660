/*
 * Fills each row of a community question list from an array of ContenidoListViewComunidad: the
 * user, the expert's answer, the specialty or previous-topic label, the rating and the user photo.
 * Rows are recycled through a holder kept in the view tag. The two click listeners are attached
 * once, when a row is inflated. The listeners hold no position. Instead they read the chat id,
 * area, user name and answer back from TextViews inside the clicked row, then pass them to the
 * IExpComunidadFragment callbacks.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class AdaptadorListViewComunidad extends ArrayAdapter<ContenidoListViewComunidad> {
	
	/**
	 * Cast to Activity in getView to obtain a LayoutInflater, so it must be an Activity.
	 */
	Context context;
	int layoutResourceId;
	ContenidoListViewComunidad[] info = null;
	IExpComunidadFragment comunidadFragment;
	
	public AdaptadorListViewComunidad(Context context, int layoutResourceId,
                                      ContenidoListViewComunidad[] info, IExpComunidadFragment comunidadFragment) {
		super(context, layoutResourceId, info);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.info = info;
		this.comunidadFragment = comunidadFragment;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		HolderListView holderActual = null;
		if(row == null)
		{
			// Listeners are attached only on first inflation because they read data from the row
			// itself, which stays correct when the row is reused.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holderActual = new HolderListView();
			holderActual.fotoUsuario = row.findViewById(R.id.img_fotoUsuario);
			holderActual.nombreUsuario = row.findViewById(R.id.txtv_nombreUsuario);
			holderActual.nombreUsuario_ = row.findViewById(R.id.nombreUsuario_);
			holderActual.nombreExperto = row.findViewById(R.id.txtv_nombreExperto);
			holderActual.fechaConsulta = row.findViewById(R.id.txtv_fechaConsulta);
			holderActual.especialidad = row.findViewById(R.id.txtv_especialidadExperto);
			holderActual.preguntaUsusario = row.findViewById(R.id.txtV_preguntaUsuario);
			holderActual.respuestaExperto = row.findViewById(R.id.txtV_respuestaExperto);
			holderActual.id_chat = row.findViewById(R.id.id_chat);
			holderActual.temaAnterior = row.findViewById(R.id.txtComunidadTemaAnterior);
			holderActual.compartir = row.findViewById(R.id.lytCompartir);
			holderActual.compartir.setOnClickListener(OnClickCompartir);
			holderActual.serguirLeyendo = row.findViewById(R.id.txtV_seguirLeyendo);
			holderActual.serguirLeyendo.setOnClickListener(OnClickSeguirLeyendo);
			holderActual.area = row.findViewById(R.id.area);
			holderActual.calificacion = row.findViewById(R.id.ratingBarC);

			row.setTag(holderActual);
		}
		else
		{
			holderActual = (HolderListView)row.getTag();
		}

		ContenidoListViewComunidad actual = info[position];
		// A null entry leaves a recycled row showing the previous item's content.
		if(info[position] != null){

			// Ratings of zero or below hide the bar. Visibility is set in both cases because a
			// recycled row may carry the other state.
			if (actual.calificacion > 0){
				holderActual.calificacion.setRating(actual.calificacion);
				holderActual.calificacion.setVisibility(View.VISIBLE);
			}else {
				holderActual.calificacion.setVisibility(View.GONE);
			}

			holderActual.nombreUsuario.setText(actual.nombreUsuario);
			// The second copy of the name fills the view that OnClickSeguirLeyendo reads.
			holderActual.nombreUsuario_.setText(actual.nombreUsuario);
			String nombreConsulta = "resolvió sus dudas con " + actual.nombreExperto;
			holderActual.nombreExperto.setText(nombreConsulta);
			holderActual.fechaConsulta.setText(actual.fechaConsulta);
			String pregunta = actual.preguntaUsusario;
			holderActual.preguntaUsusario.setText(pregunta);
			// The shown answer is the expert name, then the dos_puntos string resource, then the
			// answer text. OnClickCompartir later shares this combined text, not the bare answer.
			String respuesta = actual.nombreExperto + context.getString(R.string.dos_puntos) + actual.respuestaExperto;
			holderActual.respuestaExperto.setText(respuesta);
			// The chat id is written into the row so the "keep reading" listener can recover it.
			holderActual.id_chat.setText(actual.id_chat);
			holderActual.area.setText(actual.especialidad);

			// Previous-topic rows show the tema_anterior string followed by the specialty and hide
			// the plain specialty label; other rows do the reverse.
			if(actual.temaAnterior){
				String textTemaAnterior = context.getString(R.string.tema_anterior)+actual.especialidad;
				holderActual.temaAnterior.setText(textTemaAnterior);
				holderActual.temaAnterior.setVisibility(View.VISIBLE);
				holderActual.especialidad.setVisibility(View.GONE);

			}else{
				holderActual.temaAnterior.setVisibility(View.GONE);
				holderActual.especialidad.setVisibility(View.VISIBLE);
				holderActual.especialidad.setText(actual.especialidad);

			}

			Transformation transformation = new RoundedTransformationBuilder()
					.cornerRadiusDp(56)
					.oval(false)
					.build();
			// Null or empty photo URLs skip loading, so a recycled row keeps its earlier image.
			// Otherwise a placeholder is shown while loading, an account icon appears on error,
			// and the image is fitted and given 56dp rounded corners.
			if(actual.fotoUsuario != null && !actual.fotoUsuario.equals("")){
				Picasso.with(getContext())
						.load(actual.fotoUsuario)
						.error(R.drawable.ic_account_circle)
						.fit()
						.placeholder(R.drawable.progress_animation_circle)
						.transform(transformation)
						.centerInside()
						.into(holderActual.fotoUsuario);
			}
		}
		return row;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class HolderListView
	{
		ImageView fotoUsuario;
		TextView nombreUsuario;
		TextView nombreUsuario_;
		TextView nombreExperto;
		TextView fechaConsulta;
		TextView especialidad;
		TextView area;
		TextView preguntaUsusario;
		TextView respuestaExperto;
		RatingBar calificacion;
		TextView id_chat;
		TextView temaAnterior;
		TextView serguirLeyendo;
		LinearLayout compartir;
	}

	private View.OnClickListener OnClickSeguirLeyendo = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Requires the clicked view's grandparent to be a LinearLayout that contains the
			// id_chat, area and nombreUsuario_ views; any other layout nesting breaks the cast or
			// the lookups.
			LinearLayout padre = (LinearLayout)v.getParent().getParent();

			TextView id_chat = padre.findViewById(R.id.id_chat);
			TextView area = padre.findViewById(R.id.area);
            TextView nombreUsuario = padre.findViewById(R.id.nombreUsuario_);
			comunidadFragment.verChat(id_chat.getText().toString(),
					area.getText().toString(), nombreUsuario.getText().toString());
		}
	};

	private View.OnClickListener OnClickCompartir = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Same grandparent lookup, reading the displayed user name and the combined expert
			// answer.
			LinearLayout padre = (LinearLayout)v.getParent().getParent();

			TextView nombreUsuario = padre.findViewById(R.id.txtv_nombreUsuario);
			TextView respuesta = padre.findViewById(R.id.txtV_respuestaExperto);
			comunidadFragment.compartir(nombreUsuario.getText().toString(), respuesta.getText().toString());
		}
	};
}
