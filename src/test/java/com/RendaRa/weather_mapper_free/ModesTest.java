/*
 * Checks the three modes of the main screen (map, detail and list), held one at a time in
 * fragment_container. Each mode shows its own green mark, and back walks the modes in reverse
 * until the activity finishes. The new-location button is clickable only on the map. Further tests
 * cover saving the cities on exit when to_save is on, and the bottom bar's height after the device
 * turns.
 */
package com.RendaRa.weather_mapper_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.LocationListFragment;
import unnamed.MapFragment;

/** Switching between the map, the detail and the list, and going back. */
public class ModesTest extends AppUser {

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Only the current mode's green mark shows; the new-location button works on the map only. */
    private void assertMode(int green) {
        for (int id : new int[] {R.id.main_green_1, R.id.main_green_2, R.id.main_green_3}) {
            // The marks of the other modes must be INVISIBLE, not GONE.
            assertEquals(id == green ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        // main_green_1 is the map's mark, and the map is the only mode where a new location can be
        // started.
        assertEquals(green == R.id.main_green_1, activity.findViewById(R.id.main_new_loc_icon).isClickable());
    }

    @Test
    public void modeIconsSwitchAndBackWalksTheModesInReverse() throws Exception {
        addPlace(48.8566, 2.3522);
        ImageView listIcon = activity.findViewById(R.id.main_list_icon);
        // A down with no up yet: the icon shows its glow drawable while pressed and returns to the
        // plain one after the release.
        listIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.drawable.list_icon_glow, shadowOf(listIcon.getDrawable()).getCreatedFromResId());
        listIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(1000);
        assertEquals(R.drawable.list_icon, shadowOf(listIcon.getDrawable()).getCreatedFromResId());
        assertTrue(shown() instanceof LocationListFragment);
        assertMode(R.id.main_green_3);
        TextView row = (TextView) ((LocationListFragment) shown()).getListView().getChildAt(0);
        // Row text: the city name, a newline, then temperature, description and humidity.
        assertTrue(row.getText().toString().matches("Paris\n-?\\d+\u00B0F, .+, humidity \\d+%"));
        tap(R.id.main_new_loc_icon);
        // Outside the map, the new-location tap must not start adding a location.
        assertFalse(MainFragmentsActivity.isAddingLocation(activity));

        tap(R.id.main_weather_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(1000);
        assertTrue(shown() instanceof DetailedFragment);
        assertMode(R.id.main_green_2);

        activity.onBackPressed();
        idle(1000);
        assertTrue(shown() instanceof LocationListFragment);
        assertMode(R.id.main_green_3);
        activity.onBackPressed();
        idle(1000);
        assertTrue(shown() instanceof MapFragment);
        assertMode(R.id.main_green_1);
        activity.onBackPressed();
        // Back from the map, the first mode, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithToSaveSavesEveryCityAgainWithoutDoubles() throws Exception {
        // With to_save on, leaving saves every city; the database must then hold exactly two, one
        // per added place.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("to_save", true).commit();
        addPlace(48.8566, 2.3522);
        addPlace(35.7, 139.7);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, MainFragmentsActivity.database.getAllCities().size());
    }

    @Test
    public void turningTheDeviceSetsTheBottomBarHeight() {
        float density = activity.getResources().getDisplayMetrics().density;
        View bottomBar = activity.findViewById(R.id.main_bottom_bar);
        // +land adds to the current qualifiers. The same bottomBar view is read after each change,
        // so the activity handles the change itself instead of being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // 45 dp in landscape and 60 dp in portrait, scaled by the display density and truncated:
        // at density 1.5, 45 gives 67 and 60 gives 90.
        assertEquals((int) (45 * density), bottomBar.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals((int) (60 * density), bottomBar.getLayoutParams().height);
    }
}
