package com.aldator.odontosmart;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Anfitrión: como en un dispositivo, setSelection avisa al listener en el siguiente layout y no en
 * el acto (la sombra de Robolectric lo avisa en el acto).
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerComoDispositivo extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Directo.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Directo {
        @Direct
        void setSelection(int position);
    }
}
