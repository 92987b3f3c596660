package com.aldator.odontosmart;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Application de la app: da el Tracker compartido de Google Analytics a las pantallas.
 */
public class AnalyticsApplication extends Application {

    // Sin id real de seguimiento en el código: marcador fijo.
    private static final String TRACKING_ID = "UA-ODONTOSMART";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // El SDK real de Facebook se inicializa solo al arrancar la app; pantallas como DueloHome
        // usan AccessToken sin llamar a sdkInitialize.
        FacebookSdk.sdkInitialize(this);
    }

    /** El Tracker compartido, creado la primera vez que se pide. */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    /** Envía un evento (categoría, acción) a Analytics. */
    public void registerEvent(String categoria, String accion) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(categoria)
                .setAction(accion)
                .build());
    }
}
