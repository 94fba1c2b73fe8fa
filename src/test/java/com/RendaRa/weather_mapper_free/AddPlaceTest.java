/*
 * Robolectric tests that drive the launched activity through the AppUser helpers and check the
 * results in the database, the map markers, the toasts and the preferences. The weather fetch runs
 * off the main thread, so the tests wait on AppLauncher.waitFor conditions rather than checking at
 * once. The service object's requests list is used to count how many fetches were made.
 */
package com.RendaRa.weather_mapper_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.CityWrapper;

/** Adding a place on the map, and keeping its weather current. */
public class AddPlaceTest extends AppUser {

    @Test
    public void newLocationButtonAddsThePlaceOfTheNextTapOnly() throws Exception {
        // The button turns adding on, and its green mark, main_green_4, becomes visible.
        tap(R.id.main_new_loc_icon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_4).getVisibility());
        tapMapAt(48.86, 2.35);
        assertEquals("Adding new location . . .", ShadowToast.getTextOfLatestToast());
        // The fetch and the save happen in the background, so the test waits for the city to
        // appear.
        AppLauncher.waitFor(() -> activity.getCities().size() == 1);
        CityWrapper city = activity.getCities().get(0);
        assertEquals("Paris", city.name);
        // The name comes from the service's answer, while lat stays exactly the tapped 48.86.
        assertEquals(48.86, city.lat, 1e-9);
        // Temperatures are in kelvin, so any real reading exceeds 200.
        assertTrue(city.data.list[0].main.temp > 200);
        List<Marker> markers = map().getMap().getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Paris", markers.get(0).getTitle());
        // Once the place is added, the green mark is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_green_4).getVisibility());

        tapMapAt(35.7, 139.7);
        // With adding off, the second tap adds no city and shows no toast; the only toast so far
        // is the one from the first tap.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, activity.getCities().size());

        // A fresh launch after destroy reads the city back from the database and draws its marker
        // again.
        controller.pause().stop().destroy();
        activity = AppLauncher.launch().get();
        assertEquals("Paris", activity.getCities().get(0).name);
        assertEquals(1, map().getMap().getMarkers().size());
    }

    @Test
    public void autoAddRefreshAndUnitsChangeFetchTheWeatherAgain() throws Exception {
        // With auto_add on, every map tap adds a place without the button being pressed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_add", true).commit();
        tapMapAt(48.86, 2.35);
        AppLauncher.waitFor(() -> activity.getCities().size() == 1);
        tapMapAt(35.7, 139.7);
        AppLauncher.waitFor(() -> activity.getCities().size() == 2);
        CityWrapper paris = activity.getCities().get(0), tokyo = activity.getCities().get(1);
        assertEquals("Tokyo", tokyo.name);
        // Paris and Tokyo differ by far more than one degree of longitude and also in temperature,
        // so each city got its own answer.
        assertNotEquals(paris.lng, tokyo.lng, 1);
        assertNotEquals(paris.data.list[0].main.temp, tokyo.data.list[0].main.temp, 1e-6);

        // Paris is older than a minute: the refresh button fetches it alone, and adds no city.
        paris.lastUpdated = 0;
        // Writing lastUpdated 0 straight to the database and reloading makes the activity see
        // Paris with the old time.
        MainFragmentsActivity.database.saveCity(paris);
        activity.reloadCities();
        int finds = service.requests.size();
        tap(R.id.main_refreshButton);
        AppLauncher.waitFor(() -> activity.getCities().get(0).lastUpdated > 0);
        // Exactly one more request shows the refresh fetched only Paris.
        assertEquals(finds + 1, service.requests.size());
        assertEquals(2, activity.getCities().size());
        // Tokyo's unchanged lastUpdated shows it was not fetched again.
        assertEquals(tokyo.lastUpdated, activity.getCities().get(1).lastUpdated);

        // Back from the settings with other units: every city is fetched again, the forecasts dropped.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("units", "SI").putString("date", "cached").commit();
        // Pausing and resuming brings the activity back with the changed units.
        controller.pause().resume();
        // finds + 1 was the refresh, so the two further requests are both cities fetched again for
        // the new units.
        AppLauncher.waitFor(() -> service.requests.size() == finds + 3);
        // The cached forecast date is cleared to an empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("date", null));
        AppLauncher.waitFor(() -> map().getMap().getMarkers().size() == 2);
        // The redrawn markers now show °C, matching the SI units.
        assertTrue(map().getMap().getMarkers().get(0).getSnippet().endsWith("\u00B0C"));
    }

    @Test
    public void locationFixIsStoredAsTheLastPosition() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix at 51.5, -0.12 is fed through the shadow LocationManager.
        shadowOf(lm).simulateLocation(fix);
        idle(100);
        // Both the preference floats and the activity's static last latitude must hold the fix.
        assertEquals(51.5, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("lat", 0), 1e-4);
        assertEquals(-0.12, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("lng", 0), 1e-4);
        assertEquals(51.5, MainFragmentsActivity.getLastLat(activity), 1e-9);

        controller.pause().stop().destroy();
        // Destroying the activity must leave no location listener registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withTheServiceDownOrCutOffNothingIsSaved() throws Exception {
        // With the service stopped the connection fails, the task returns null and the failure
        // toast shows.
        service.stop();
        tap(R.id.main_new_loc_icon);
        tapMapAt(48.86, 2.35);
        AppLauncher.waitFor(() -> "The weather could not be found!".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may reach the database after a failed fetch.
        assertEquals(0, MainFragmentsActivity.database.getAllCities().size());

        // With answers cut short the parse fails, which must also count as no result.
        cutAnswersShort();
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.main_new_loc_icon);
        tapMapAt(48.86, 2.35);
        // Two new toasts are expected: the adding message and the failure message.
        AppLauncher.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("The weather could not be found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainFragmentsActivity.database.getAllCities().size());
    }
}
