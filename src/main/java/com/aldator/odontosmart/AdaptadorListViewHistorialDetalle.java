/*
 * Fills a conversation history list. Each row shows the student and expert names, the chat start
 * date, one message from each side prefixed with its sender's name, and the chat id. A row is
 * inflated only when the ListView offers none to recycle. The holder built at that point stays in
 * the row's tag, so a recycled row only needs its texts reset.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class AdaptadorListViewHistorialDetalle extends ArrayAdapter<ContenidoListViewHistorialDetalle> {

    Context context;
    int layoutResourceId;
    ContenidoListViewHistorialDetalle[] info = null;

    public AdaptadorListViewHistorialDetalle(Context context, int layoutResourceId, ContenidoListViewHistorialDetalle[] info) {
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
            // Inflating through getLayoutInflater requires the context passed to the constructor
            // to be an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new HolderListView();
            holder.nomEstudiante = row.findViewById(R.id.txtHisDetaNomEstudiante);
            holder.nomExperto = row.findViewById(R.id.txtHisDetaNomExperto);
            holder.fechaCreacion = row.findViewById(R.id.txtHisDetaFechaCreacion);
            holder.menjEstudianteNombre = row.findViewById(R.id.txtMenjEstudianteNombre);
            holder.menjExpertoNombre = row.findViewById(R.id.txtMenjExpertoNombre);
            holder.id_chat = row.findViewById(R.id.id_chatH);

            row.setTag(holder);
        }
        else
        {
            // Recycled rows were created by this adapter, so their tag is the holder stored above.
            holder = (HolderListView)row.getTag();
        }

        ContenidoListViewHistorialDetalle temp = info[position];
        holder.nomEstudiante.setText(temp.nombreUsuario);
        holder.nomExperto.setText(temp.nombreExperto);
        holder.fechaCreacion.setText(temp.fechaInicioChat);
        // Builds the line as nombreUsuario, then the dos_puntos string resource, then
        // mensajeEstudiante. The expert line below follows the same pattern.
        holder.menjEstudianteNombre.setText(temp.nombreUsuario + context.getString(R.string.dos_puntos) + temp.mensajeEstudiante);
        holder.menjExpertoNombre.setText(temp.nombreExperto + context.getString(R.string.dos_puntos) + temp.mensajeExperto);
        holder.id_chat.setText(temp.id_chat);

        return row;
    }

    /**
     * Cached view references for one row, kept in the row's tag so recycled rows skip the lookups.
     */
    static class HolderListView {
        TextView nomEstudiante;
        TextView nomExperto;
        TextView fechaCreacion;
        TextView menjEstudianteNombre;
        TextView menjExpertoNombre;
        TextView id_chat;
    }
}
