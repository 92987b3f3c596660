/*
 * Lists chats for rating. A row shows either a prompt with a rate button, or, when its message is
 * empty, a "finished" note with the stored rating. Rows and holders are recycled through the view
 * tag. The button listener finds the chat id in the row's txtIdChat view and passes it to
 * IchatConExperto.calificar. The id written in getView is therefore what ties a tap to its chat.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class AdaptadorListViewIrCalificar extends ArrayAdapter<ContenidoListViewIrCalificar> {

    Context context;
    int layoutResourceId;
    ContenidoListViewIrCalificar[] info = null;

    /**
     * Callback that receives the chat id of the row whose rate button was tapped.
     */
    private IchatConExperto irCalificar;

    public AdaptadorListViewIrCalificar(Context context, int layoutResourceId, ContenidoListViewIrCalificar[] info, IchatConExperto irCalificar) {
        super(context, layoutResourceId, info);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.info = info;
        this.irCalificar = irCalificar;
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
            holder.msj = row.findViewById(R.id.txtV_irAcalificar);
            holder.rbCalifica = row.findViewById(R.id.ratingBar);
            holder.lytCalificar = row.findViewById(R.id.lytCalificar);
            holder.btnCalificar = row.findViewById(R.id.btn_irAcalificar);
            // Set only once per inflated row. This works because the listener reads the chat id
            // from the row's views rather than from a stored position, so a recycled row still
            // reports its current chat.
            holder.btnCalificar.setOnClickListener(mOnCalificarClickListener);
            holder.id_chat = row.findViewById(R.id.txtIdChat);
            holder.txtPosition = row.findViewById(R.id.txtPosicion);

            row.setTag(holder);
        }
        else
        {
            holder = (HolderListView)row.getTag();
        }

        ContenidoListViewIrCalificar temp = info[position];
        // Written on every bind, including recycled rows, because the click listener reads this
        // value back.
        holder.id_chat.setText(temp.id_chat);

        // An empty msj means the chat is already rated, so the rate panel is hidden and
        // temp.rating is shown. A non-empty msj becomes the prompt and the panel is shown. Both
        // branches set both visibilities because a recycled row may carry the other state.
        if (temp.msj.equals("")){
            holder.lytCalificar.setVisibility(View.GONE);
            holder.rbCalifica.setVisibility(View.VISIBLE);
            holder.rbCalifica.setRating(temp.rating);
            holder.msj.setText("La conversación ha finalizado");
        }else{
            holder.msj.setText(temp.msj);
            holder.lytCalificar.setVisibility(View.VISIBLE);
            holder.rbCalifica.setVisibility(View.GONE);
        }

        return row;
    }

    private View.OnClickListener mOnCalificarClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //redireccion a calificar experto
            LinearLayout parentRow = (LinearLayout) v.getParent().getParent(); //LinearLayout
            TextView txtIdChat = parentRow.findViewById(R.id.txtIdChat);
            String id_chat = txtIdChat.getText().toString();

            irCalificar.calificar(id_chat, v);
        }
    };

    /**
     * Views of one row, stored as its tag.
     */
    static class HolderListView {
        TextView msj;
        RatingBar rbCalifica;
        LinearLayout lytCalificar;
        Button btnCalificar;
        TextView id_chat;
        TextView txtPosition;
    }
}
