package com.velnerel;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CricketApplication extends Application {
    private static Context context;

    public Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        FacebookSdk.sdkInitialize(context);
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
    }

    public static Context getContext() {
        return context;
    }
}
