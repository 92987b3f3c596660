package com.aldator.odontosmart;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks an EditText's text after trimming: tieneTexto requires at least one non-blank character,
 * and isEmailValid requires a match with Android's email address pattern.
 */
public class Validation {

    public static boolean tieneTexto(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    public static boolean isEmailValid(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }
}
