package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminosTest {

    // Job 5: Register opens Terminos with the terms in "app.terminos".
    @Test
    public void leerTerminos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Terminos.class);
        intent.putExtra("app.terminos", "Acepto las condiciones de uso.");
        Terminos terminos = Robolectric.buildActivity(Terminos.class, intent).setup().get();

        TextView texto = terminos.findViewById(R.id.tvTerminos);
        assertEquals("Acepto las condiciones de uso.", texto.getText().toString());
        terminos.findViewById(R.id.btCerrarTerminos).performClick();
        assertTrue(terminos.isFinishing());
    }
}
