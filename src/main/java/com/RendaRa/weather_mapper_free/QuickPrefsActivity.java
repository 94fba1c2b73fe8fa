/*
 * Shows the app's settings screen from the preferences XML, using a PreferenceFragment where the
 * platform supports fragments and the older in-activity preference methods otherwise. Start and
 * stop events are reported to ActivityTracker alongside the lifecycle callbacks.
 */
package com.RendaRa.weather_mapper_free;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import unnamed.ActivityTracker;
import unnamed.SessionTracker;

public class QuickPrefsActivity extends PreferenceActivity {

    /**
     * Static so the static PrefsFragment can load the same resource.
     */
    private static int preferencesXml = R.xml.preferences;

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionTracker.track(this);

        // Use fragments only where getFragmentManager is available
        try {
            // getFragmentManager is a public Activity method only from Honeycomb on, so its
            // absence selects the legacy path.
            getClass().getMethod("getFragmentManager");
            // Display the fragment as the main content.
            showFragmentPrefs();
        } catch (NoSuchMethodException e) {
            // Use the fragment-less, deprecated methods
            initLegacyPrefs();
        }

    }

    @SuppressWarnings("deprecation")
    protected void initLegacyPrefs() {
        addPreferencesFromResource(preferencesXml);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showFragmentPrefs() {
        // Replacing android.R.id.content makes the fragment fill the whole screen.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsFragment()).commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(preferencesXml);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.getInstance().activityStop(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityTracker.getInstance().activityStart(this);
    }

}
