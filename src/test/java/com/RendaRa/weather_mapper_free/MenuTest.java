/*
 * Drives the options menu by building it the way the system would and selecting items directly. It
 * then checks what each item starts: the settings activity and its preferences, store pages
 * through market URIs, the legal-notices dialog, and exit. The settings test also changes the
 * units through the list dialog and checks that the main activity reads the new value. Messages
 * logged under fixed tracker tags, captured by Robolectric's log shadow, show which lifecycle
 * events were reported.
 */
package com.RendaRa.weather_mapper_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.Window;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The options menu and the settings screen. */
public class MenuTest extends AppUser {

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message of each entry logged under the tag, in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** Chooses the item of the options menu that the activity itself fills. */
    private void choose(int id) {
        // A fresh menu on each call, filled by the activity's own onCreateOptionsMenu so the ids
        // match what it inflates. onMenuItemSelected then routes the item as a real selection
        // would.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle(100);
    }

    @Test
    public void settingsShowThePreferencesThatTheAppReads() {
        choose(R.id.menu_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The settings activity is built from the intent the menu actually started, so any extras
        // match.
        ActivityController<QuickPrefsActivity> settings = Robolectric.buildActivity(QuickPrefsActivity.class, intent).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(fragment.findPreference("auto_add") instanceof CheckBoxPreference);
        assertTrue(fragment.findPreference("to_save") instanceof CheckBoxPreference);
        assertTrue(fragment.findPreference("about") instanceof CustomDialogPreference);
        ListPreference units = (ListPreference) fragment.findPreference("units");
        assertArrayEquals(new CharSequence[] {"US", "SI"}, units.getEntryValues());

        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Position 0 of the screen's flat list opens the units choice dialog; item 1 in that
        // dialog is SI, as the check below confirms.
        screen.onItemClick(null, null, 0, 0);
        idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(100);
        // The main activity's preference accessor sees the value the settings screen wrote, so
        // both use the same store.
        assertEquals("SI", MainFragmentsActivity.getPrefs(activity).getString("units", "US"));
        // Position 3 opens the about preference's dialog.
        screen.onItemClick(null, null, 3, 0);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About", shadowOf(about).getTitle().toString());

        // Pausing and stopping makes the tracker log its stop message for this activity.
        settings.pause().stop();
        assertTrue(logs("SessionTracker").contains("track: QuickPrefsActivity"));
        assertTrue(logs("ActivityTracker").contains("start: QuickPrefsActivity"));
        assertTrue(logs("ActivityTracker").contains("stop: QuickPrefsActivity"));
    }

    @Test
    public void storePagesLegalNoticesAndExit() {
        choose(R.id.menu_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens this app's own store page; purchase opens the package name without
        // the _free suffix.
        assertEquals("market://details?id=com.RendaRa.weather_mapper_free", rate.getDataString());
        choose(R.id.menu_purchase);
        assertEquals("market://details?id=com.RendaRa.weather_mapper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        choose(R.id.menu_legal);
        ShadowAlertDialog legal = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Legal Notices", legal.getTitle().toString());
        assertTrue(legal.getMessage().toString().contains("Gson"));

        choose(R.id.menu_exit);
        // Exit finishes the main activity. The session and activity trackers have logged its start
        // and daily report by then.
        assertTrue(activity.isFinishing());
        assertTrue(logs("SessionTracker").contains("session start: MainFragmentsActivity"));
        assertTrue(logs("SessionTracker").contains("daily report: MainFragmentsActivity"));
        assertTrue(logs("ActivityTracker").contains("start: MainFragmentsActivity"));
    }
}
