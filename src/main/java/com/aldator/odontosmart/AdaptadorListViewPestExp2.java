/*
 * Lists specialties that have no expert. Each row shows one of three things: a badge with the chat
 * count, an empty red marker, or a lock icon. cantidadChat and posicionchat decide which one. Rows
 * are recycled through the holder tag, so every branch sets the visibility of both the lock and
 * the badge to avoid stale state.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class AdaptadorListViewPestExp2 extends ArrayAdapter<ContenidoListViewPestanaExperto2> {

    Context context;
    int layoutResourceId;
    ContenidoListViewPestanaExperto2[] info = null;

    public AdaptadorListViewPestExp2(Context context, int layoutResourceId, ContenidoListViewPestanaExperto2[] info) {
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
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new HolderListView();
            holder.especialidadSinExperto = row.findViewById(R.id.txtV_especialidad_sin_expero);
            holder.historialCantidadChats = row.findViewById(R.id.txtHistorialCantidadChats);
            holder.posicionChat = row.findViewById(R.id.txtPosicionChat);
            holder.candado = row.findViewById(R.id.imgV_candado);

            row.setTag(holder);
        }
        else
        {
            holder = (HolderListView)row.getTag();
        }

        ContenidoListViewPestanaExperto2 temp = info[position];
        holder.especialidadSinExperto.setText(temp.especialidadSinExperto);

        // A positive count shows the badge with the number on the nivel_duelo_home color, sized to
        // width_img_flecha. For example, cantidadChat 3 shows "3".
        if (temp.cantidadChat > 0){
            holder.candado.setVisibility(View.GONE);
            holder.historialCantidadChats.setVisibility(View.VISIBLE);
            holder.historialCantidadChats.setBackgroundColor(ContextCompat.getColor(context, R.color.nivel_duelo_home));

            // The cast assumes the badge sits inside a LinearLayout. The width is changed on the
            // params object and set back so that the layout applies it.
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) holder.historialCantidadChats.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.width_img_flecha);
            holder.historialCantidadChats.setLayoutParams(layoutParams);
            holder.historialCantidadChats.setText(String.valueOf(temp.cantidadChat));
        }else{
            // With no chats, position 1 gets an empty red badge margin_20dp wide, and any other
            // position shows the lock. For example, count 0 at position 2 shows the lock.
            if (temp.posicionchat == 1){
                holder.candado.setVisibility(View.GONE);
                holder.historialCantidadChats.setVisibility(View.VISIBLE);
                holder.historialCantidadChats.setBackgroundColor(Color.RED);

                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) holder.historialCantidadChats.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.margin_20dp);
                holder.historialCantidadChats.setLayoutParams(layoutParams);
                // Clears any count left from a previous binding of this recycled row.
                holder.historialCantidadChats.setText("");
            }else{
                holder.candado.setVisibility(View.VISIBLE);
                holder.historialCantidadChats.setVisibility(View.GONE);
            }
        }

        return row;
    }

    /**
     * Views of one specialty row, stored as its tag.
     */
    static class HolderListView {
        TextView especialidadSinExperto;
        TextView historialCantidadChats;
        TextView posicionChat;
        ImageView candado;
    }
}
