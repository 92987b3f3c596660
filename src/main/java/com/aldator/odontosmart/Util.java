package com.aldator.odontosmart;

import android.app.Activity;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

public class Util {

    /**
     * Pinta la barra de estado con el color dado, oscurecido un 20%.
     */
    public static void darkenStatusBar(Activity activity, int color) {
        int base = ContextCompat.getColor(activity, color);
        float[] hsv = new float[3];
        Color.colorToHSV(base, hsv);
        hsv[2] *= 0.8f;
        activity.getWindow().setStatusBarColor(Color.HSVToColor(Color.alpha(base), hsv));
    }
}
