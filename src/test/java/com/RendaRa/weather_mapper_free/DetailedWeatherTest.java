/*
 * Tests the detailed weather screen. It covers opening a saved city from the weather-icon chooser
 * or from the list, the units and formats shown, and the ten-day forecast. It also checks the
 * app's per-day forecast cache in the shared preference "date". Daily-forecast requests that reach
 * the weather replacement are counted by path, which shows when the cache spares a fetch. The last
 * test stops the service and then serves cut-off answers to check the error toast.
 */
package com.RendaRa.weather_mapper_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import unnamed.LocationListFragment;

/** The detailed weather of a saved city. Both places lie on one latitude. */
public class DetailedWeatherTest extends AppUser {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int forecastRequests() {
        // Counts the entries equal to the daily-forecast path in the service's request record.
        return Collections.frequency(service.requests, "/data/2.5/forecast/daily");
    }

    private void openFromList(int position) {
        tap(R.id.main_list_icon);
        // After the list icon's tap, the list fragment sits in fragment_container.
        ListView rows = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        // The click goes to a row's child view. Only rows that are laid out exist as children, so
        // position must be a visible row.
        rows.performItemClick(rows.getChildAt(position), position, position);
        idle(1000);
    }

    @Test
    public void chosenCityShowsItsWeatherAndTheTenDaysAfterToday() throws Exception {
        addPlace(48.8566, 2.3522);
        addPlace(48.8566, 20.0);
        tap(R.id.main_weather_icon);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose a city", chooser.getTitle().toString());
        // Chooser items follow the order the places were added, so index 1 is the second place.
        assertEquals("Berlin", chooser.getItems()[1].toString());
        chooser.clickOnItem(1);

        assertEquals("Berlin", text(R.id.detailed_city));
        // US units are the default: temperatures in °F and wind in mph.
        assertTrue(text(R.id.detailed_main_temp).matches("-?[\\d.]+\u00B0F"));
        assertTrue(text(R.id.detailed_min_temp).matches("-?[\\d.]+\u00B0F"));
        assertTrue(text(R.id.detailed_wind_speed).matches("Wind Speed: [\\d.]+ mph"));
        assertTrue(text(R.id.detailed_wind_degree).matches("Wind Direction: [\\d.]+\u00B0"));
        assertTrue(text(R.id.detailed_humidity).matches("Humidity: \\d+%"));
        assertFalse(text(R.id.detailed_description).isEmpty());

        ListView days = activity.findViewById(R.id.detailed_forecast_list);
        // The forecast arrives in the background; an adapter count of 10 means it has loaded.
        AppLauncher.waitFor(() -> days.getAdapter().getCount() == 10);
        // A short idle lets the list lay out its rows, so getChildAt(0) is not null.
        idle(100);
        // Integer division drops the time elapsed today; adding one day plus 12 hours gives noon
        // UTC tomorrow. For example, at 1.5 days (129600000 ms): (1 + 1) * 86400000 + 43200000 =
        // 216000000, which is 2.5 days. So the first row must be tomorrow, not today.
        long tomorrowNoon = (System.currentTimeMillis() / 86400000 + 1) * 86400000 + 43200000;
        TextView date = days.getChildAt(0).findViewById(R.id.forecast_listrow_date);
        // The date cell holds month and day above the weekday, in the default locale and time
        // zone.
        assertEquals(new SimpleDateFormat("MMM d\nEEE").format(new Date(tomorrowNoon)), date.getText().toString());
        TextView minMax = days.getChildAt(0).findViewById(R.id.forecast_listrow_minmax);
        assertTrue(minMax.getText().toString().matches("-?[\\d.]+\u00B0F / -?[\\d.]+\u00B0F"));
    }

    @Test
    public void forecastIsKeptForTheDayForEachCity() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // SI units, so below the temperatures must end in °C and the wind speed in m/s.
        prefs.edit().putString("units", "SI").commit();
        addPlace(48.8566, 2.3522);
        addPlace(48.8566, 20.0);
        String today = new SimpleDateFormat("MMM d").format(new Date());

        openFromList(0);
        assertEquals("Paris", text(R.id.detailed_city));
        assertTrue(text(R.id.detailed_main_temp).endsWith("\u00B0C"));
        assertTrue(text(R.id.detailed_wind_speed).endsWith(" m/s"));
        AppLauncher.waitFor(() -> forecastRequests() == 1);
        // The cached value starts with today's "MMM d" date, a bar, then lat^lng^ of the city, and
        // then the forecast data, which opens with a brace.
        AppLauncher.waitFor(() -> prefs.getString("date", "").startsWith(today + "|48.8566^2.3522^{"));

        String cached = prefs.getString("date", "");
        activity.onBackPressed();
        openFromList(0);
        // Reopening the same city on the same day reads the cache: no new request is made and the
        // stored value is unchanged.
        assertEquals(1, forecastRequests());
        ListView days = activity.findViewById(R.id.detailed_forecast_list);
        assertEquals(10, days.getAdapter().getCount());
        assertEquals(cached, prefs.getString("date", ""));

        // Chosen in the dialog over an empty list, the cached days show.
        activity.onBackPressed();
        idle(1000);
        tap(R.id.main_weather_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(1000);
        days = activity.findViewById(R.id.detailed_forecast_list);
        // The view is looked up again because the detail screen was rebuilt; its ten days came
        // without a second request.
        assertEquals(10, days.getCount());
        assertEquals(1, forecastRequests());

        activity.onBackPressed();
        openFromList(1);
        assertEquals("Berlin", text(R.id.detailed_city));
        AppLauncher.waitFor(() -> prefs.getString("date", "").contains("|48.8566^20.0^{"));
        assertEquals(2, forecastRequests());
        assertTrue(prefs.getString("date", "").contains("|48.8566^2.3522^{"));

        // Another day: the cached forecasts are replaced.
        prefs.edit().putString("date", prefs.getString("date", "").replace(today, "Feb 30")).commit();
        activity.onBackPressed();
        openFromList(0);
        // Once the stored date no longer matches today, opening a city fetches again, and the
        // value starts over with today's date. Feb 30 can never be today.
        AppLauncher.waitFor(() -> forecastRequests() >= 3 && prefs.getString("date", "").startsWith(today + "|"));
        assertFalse(prefs.getString("date", "").contains("Feb 30"));
    }

    @Test
    public void cancellingGoesBackAndAMissingOrCutOffForecastIsSaid() throws Exception {
        addPlace(48.8566, 2.3522);
        tap(R.id.main_list_icon);
        tap(R.id.main_weather_icon);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the chooser leaves the user in the list mode they came from.
        chooser.cancel();
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof LocationListFragment);

        // With the service stopped, the forecast request fails and the app reports it with a
        // toast.
        service.stop();
        openFromList(0);
        AppLauncher.waitFor(() -> "A forecast could not be found!".equals(ShadowToast.getTextOfLatestToast()));

        // Now the connection succeeds but the body ends mid-JSON, and the same message must show
        // exactly once more.
        cutAnswersShort();
        int toasts = ShadowToast.shownToastCount();
        activity.onBackPressed();
        openFromList(0);
        // The toast count tells a new toast apart from the one already latest, since both carry
        // the same text.
        AppLauncher.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("A forecast could not be found!", ShadowToast.getTextOfLatestToast());
    }
}
