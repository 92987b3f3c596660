package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IngresoTest extends PruebaApp {

    // Job 1: the launcher opens the login screen with the Facebook button.
    @Test
    public void inicioMuestraLogin() {
        Robolectric.buildActivity(SplashPrincipal.class).setup();
        MainActivity login = abierta(MainActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }
}
