/*
 * Shows the activity_resultados_busqueda_historial layout and does nothing else: no views are
 * bound and no intent data is read.
 */
package com.aldator.odontosmart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ResultadosBusquedaHistorial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados_busqueda_historial);
    }
}
