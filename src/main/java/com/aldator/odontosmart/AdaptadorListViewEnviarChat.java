/*
 * Binds an array of chat messages to list rows, showing each as plain text, a loaded thumbnail, or
 * a file-type icon. Each getView call reads info[position] and picks one of two row layouts by
 * sender type. For sender types "1" and "2" it inflates a new row and builds a new holder for it.
 * Taps on a row's image read the message text back from that row's TextView and pass it, with the
 * tapped view, to the IchatConExperto callback. tipeFileImage picks an icon from a file name's
 * extension through Android's MIME type map.
 */
package com.aldator.odontosmart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

public class AdaptadorListViewEnviarChat extends ArrayAdapter<ContenidoListViewEnviarChat> {

    Context context;

    /**
     * Backing messages indexed by list position; the same array goes to the superclass, so the row
     * count matches its length.
     */
    ContenidoListViewEnviarChat[] info = null;

    /**
     * Callback that receives the message text of a row whose image was tapped.
     */
    private IchatConExperto abrirImagen;

    public AdaptadorListViewEnviarChat(Context context, int layoutResourceId,ContenidoListViewEnviarChat[] info, IchatConExperto abrirImagen) {
        super(context, layoutResourceId, info);
        this.context = context;
        this.info = info;
        this.abrirImagen = abrirImagen;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        HolderListView holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ContenidoListViewEnviarChat fila = info[position];

        // "1" selects the sent-message layout and "2" the received one. The lookups below run on
        // whichever layout was inflated, so both layouts must contain txtV_msjEnviado,
        // txtV_horaMsj and imgV_msjEnviado.
        switch (fila.tipoEmisor){
            case "1":
                convertView = inflater.inflate(R.layout.listview_enviar_chat, parent, false);
                break;
            case "2":
                convertView = inflater.inflate(R.layout.listview_recibir_chat, parent, false);
                break;
        }

        holder = new HolderListView();
        holder.mensajeAenviar = convertView.findViewById(R.id.txtV_msjEnviado);
        holder.horaMsj = convertView.findViewById(R.id.txtV_horaMsj);
        holder.fileImage = convertView.findViewById(R.id.imgV_msjEnviado);
        // The listener is attached on every call because each bound row was inflated new above.
        holder.fileImage.setOnClickListener(mOnImageClickListener);

        convertView.setTag(holder);

        // "text" shows only the text, "img" shows only the thumbnail, and any other kind is
        // treated as a file whose icon is chosen from the message text.
        switch (fila.tipo_mensaje){
            case "text":
                holder.mensajeAenviar.setText(fila.mesajeAenviar);
                holder.mensajeAenviar.setVisibility(View.VISIBLE);
                holder.horaMsj.setText(fila.horaMsj);
                holder.fileImage.setVisibility(View.GONE);
                break;
            case "img":
                Picasso.with(context)
                        .load(fila.thumb)
                        .into(holder.fileImage);
                // The text is set even though it is hidden, because the image click listener reads
                // the file reference back from this TextView.
                holder.mensajeAenviar.setText(fila.mesajeAenviar);
                holder.mensajeAenviar.setVisibility(View.GONE);
                holder.fileImage.setVisibility(View.VISIBLE);
                holder.horaMsj.setText(fila.horaMsj);
                break;
            default:
                // Here the message text is used as a file name, so a message of "informe.pdf" gets
                // the PDF icon.
                holder.fileImage.setImageDrawable(ContextCompat.getDrawable(context, tipeFileImage(fila.mesajeAenviar)));
                holder.mensajeAenviar.setText(fila.mesajeAenviar);
                holder.mensajeAenviar.setVisibility(View.GONE);
                holder.fileImage.setVisibility(View.VISIBLE);
                holder.horaMsj.setText(fila.horaMsj);
                break;
        }

        return convertView;
    }

    // Icono segun el tipo MIME deducido de la extension del archivo
    public int tipeFileImage(String path) {
        int res;
        // Takes everything after the last dot. With no dot, lastIndexOf returns -1, so the whole
        // path becomes the extension.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String primary = "";
        String second = "";

        // An unknown extension leaves type null, so primary and second stay empty and the last
        // branch below is taken.
        if (type != null) {
            // Splits a type such as "application/pdf" into primary "application" and second "pdf".
            int sep = type.lastIndexOf("/");
            if (sep == -1) {
                sep = 0;
            }
            primary = type.substring(0, sep);
            second = type.substring(sep + 1);
        }

        // Word, PowerPoint and Excel each match both the newer OOXML subtype and the older one.
        // Any "text/..." type gets the text icon, and everything else falls back to the Word icon.
        if (second.equals("pdf")) {
            res = R.drawable.pe_icono_pdf;
        }else if (second.equals("vnd.openxmlformats-officedocument.wordprocessingml.document") || second.equals("msword")) {
            res = R.drawable.pe_icono_word;
        }else if (second.equals("vnd.openxmlformats-officedocument.presentationml.presentation") || second.equals("vnd.ms-powerpoint")) {
            res = R.drawable.pe_icono_ppt;
        }else if (second.equals("vnd.openxmlformats-officedocument.spreadsheetml.sheet") || second.equals("vnd.ms-excel")) {
            res = R.drawable.pe_icono_excel;
        }else if (primary.equals("text")) {
            res = R.drawable.pe_icono_txt;
        } else {
            res = R.drawable.pe_icono_word;
        }

        return res;
    }

    private View.OnClickListener mOnImageClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // abrir imagen
            RelativeLayout parentRow = (RelativeLayout) v.getParent().getParent();
            TextView txtMensaje = parentRow.findViewById(R.id.txtV_msjEnviado);
            // For "img" and file rows, this holds the value getView set, even while the TextView
            // is hidden.
            String file = txtMensaje.getText().toString();
            abrirImagen.abrirImage(file, v);
        }
    };

    /**
     * The three views looked up from one row, stored as that row's tag.
     */
    static class HolderListView {
        TextView mensajeAenviar;
        TextView horaMsj;
        ImageView fileImage;
    }
}
