/*
 * Robolectric run that starts the app through its manifest launcher intent, follows it to
 * MainActivity, taps the login button and ends on MenuPrincipal. For each screen reached it prints
 * the class name and every visible text, so the console output shows the start-up path screen by
 * screen.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * El arranque de la README: abre el lanzador del manifiesto contra el backend de stubs/, como lo
 * haría Android, entra con la cuenta del stand-in de Facebook y muestra a dónde llegó.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque extends PruebaApp {

    @Test
    public void arrancar() throws Exception {
        // The launcher is resolved from the package manager instead of naming a class, so the run
        // follows whichever activity the manifest marks as launcher.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name is loaded reflectively and narrowed to Activity. setup() drives create,
        // start and resume before the screen is read.
        Activity pantalla = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        mostrar(pantalla);
        pantalla = abierta(MainActivity.class);
        mostrar(pantalla);
        pantalla.findViewById(R.id.login_button).performClick();
        mostrar(abierta(MenuPrincipal.class));
    }

    /**
     * This prints one line per screen, for example "== MainActivity: [text] [text]".
     */
    private static void mostrar(Activity pantalla) {
        StringBuilder textos = new StringBuilder();
        juntarTextos(pantalla.getWindow().getDecorView(), textos);
        System.out.println("== " + pantalla.getClass().getSimpleName() + ":" + textos);
    }

    private static void juntarTextos(View vista, StringBuilder textos) {
        // A hidden or gone view is skipped together with its whole subtree, so only text a user
        // could see is printed.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing. Buttons extend TextView, so their labels are collected too,
        // each in brackets.
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.append(" [").append(((TextView) vista).getText()).append("]");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                juntarTextos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
