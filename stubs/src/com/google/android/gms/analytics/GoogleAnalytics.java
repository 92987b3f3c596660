/*
 * Stand-in for the Google Analytics class com.google.android.gms.analytics.GoogleAnalytics
 * (not served here). Reads no setting; its trackers only log each hit (android.util.Log, tag "Analytics").
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instancia = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instancia;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
