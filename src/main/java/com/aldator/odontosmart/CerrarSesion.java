/*
 * Asks the user to confirm signing out. Both buttons close the screen, but only the confirm button
 * first sets result code 77, so the caller sees that code only on confirmation and the default
 * result otherwise.
 */
package com.aldator.odontosmart;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Confirmación de cierre de sesión. Al confirmar devuelve el código 77 a MenuPrincipal.
 */
public class CerrarSesion extends AppCompatActivity implements View.OnClickListener {

    private Button btnConfirmar, btnCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrar_sesion);

        btnConfirmar = findViewById(R.id.btnConfirmarCerrarSesion);
        btnConfirmar.setOnClickListener(this);
        btnCancelar = findViewById(R.id.btnCancelarCerrarSesion);
        btnCancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirmar) {
            setResult(77);
        }
        finish();
    }
}
