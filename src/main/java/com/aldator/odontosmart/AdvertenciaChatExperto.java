/*
 * Shows a warning screen about chatting with an expert. The back icon and the "understood" text
 * both close it by finishing the activity.
 */
package com.aldator.odontosmart;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AdvertenciaChatExperto extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgIconoAtras;
    private TextView txtEntendido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertencia_chat_experto);

        imgIconoAtras = findViewById(R.id.img_iconoAtras);
        imgIconoAtras.setOnClickListener(this);
        txtEntendido = findViewById(R.id.txtv_entendido);
        txtEntendido.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both registered views call finish(). Any other view routed here is ignored.
        switch (view.getId()) {
            case R.id.img_iconoAtras:
                this.finish();
                break;
            case R.id.txtv_entendido:
                this.finish();
                break;
        }
    }

}
