/*
 * Binds received chat messages to list rows, setting each row's message text and time from
 * info[position]. Rows are inflated only when none is offered for reuse, and their holder is kept
 * in the view tag. Inflation requires the context to be an Activity.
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

public class AdaptadorListViewRecibirChat extends ArrayAdapter<ContenidoListViewRecibirChat> {

    Context context;
    int layoutResourceId;
    ContenidoListViewRecibirChat[] info = null;

    public AdaptadorListViewRecibirChat(Context context, int layoutResourceId, ContenidoListViewRecibirChat[] info) {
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
            // Uses the same ids as the sent-message layout, so the inflated layout must provide
            // txtV_msjEnviado and txtV_horaMsj.
            holder.mensajeRecibido = row.findViewById(R.id.txtV_msjEnviado);
            holder.horaMsj = row.findViewById(R.id.txtV_horaMsj);

            row.setTag(holder);
        }
        else
        {
            holder = (HolderListView)row.getTag();
        }

        ContenidoListViewRecibirChat temp = info[position];
        holder.mensajeRecibido.setText(temp.mensajeRecibido);
        holder.horaMsj.setText(temp.horaMsj);

        return row;
    }

    /**
     * Views of one received-message row, kept in its tag.
     */
    static class HolderListView {
        TextView mensajeRecibido;
        TextView horaMsj;
    }

}
