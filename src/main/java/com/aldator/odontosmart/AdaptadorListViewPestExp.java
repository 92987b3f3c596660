/*
 * Shows the list of experts. Each row gets the expert's name, specialty, status, schedule, button
 * label, and session and area ids from info[position]. Picasso loads the expert's photo with
 * rounded corners. Rows and their holders are recycled through the view tag, so every field is
 * rewritten on each bind.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class AdaptadorListViewPestExp extends ArrayAdapter<ContenidoListViewPestanaExperto> {

    Context context;

    int layoutResourceId;

    ContenidoListViewPestanaExperto[] info = null;

    public AdaptadorListViewPestExp(Context context, int layoutResourceId,ContenidoListViewPestanaExperto[] info) {
        super(context, layoutResourceId, info);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.info = info;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View row = convertView;
        HolderListView holder;

        if(row == null)
        {
            // The cast requires the context passed to the constructor to be an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new HolderListView();
            holder.fotoExperto = row.findViewById(R.id.img_fotoExperto2);
            holder.especialidadExperto = row.findViewById(R.id.txtv_especialidadExperto);
            holder.horarioExperto = row.findViewById(R.id.txtv_horarioExperto);
            holder.nombreExperto = row.findViewById(R.id.txtv_nombreExperto);
            holder.estadoExperto = row.findViewById(R.id.txtV_estadoExperto);
            holder.boton = row.findViewById(R.id.btn_preguntarChatear);
            holder.id_session = row.findViewById(R.id.id_session);
            holder.id_area = row.findViewById(R.id.id_area);

            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder created when it was first inflated.
            holder = (HolderListView)row.getTag();
        }

        ContenidoListViewPestanaExperto temp = info[position];
        holder.nombreExperto.setText(temp.nombreExperto);
        holder.especialidadExperto.setText(temp.especialidadExperto);
        holder.estadoExperto.setText(temp.estadoExperto);
        holder.horarioExperto.setText(temp.horarioExperto);
        // The button label comes from the data, so each row can show a different action text.
        holder.boton.setText(temp.boton);
        holder.id_session.setText(temp.id_session);
        holder.id_area.setText(temp.id_area);

        // Rebuilt on every bind. A 56dp corner radius with oval off rounds the corners of the
        // rectangle instead of cropping to an ellipse.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(56)
                .oval(false)
                .build();

        // Picasso shows the animated placeholder while loading and ic_account_circle if the load
        // fails. fit() waits for the ImageView's measured size, and centerInside keeps the whole
        // photo visible. Loading into a recycled ImageView replaces any request still pending for
        // it.
        Picasso.with(getContext())
                .load(temp.fotoExperto)
                .error(R.drawable.ic_account_circle)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .centerInside()
                .into(holder.fotoExperto);

        return row;
    }

    /**
     * Views of one expert row, kept in its tag.
     */
    static class HolderListView {
        ImageView fotoExperto;
        TextView especialidadExperto;
        TextView horarioExperto;
        TextView nombreExperto;
        TextView estadoExperto;
        Button boton;
        TextView id_session;
        TextView id_area;
    }
}
