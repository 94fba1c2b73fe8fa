/*
 * Runs one weather look-up per execute. doInBackground does the network read and the JSON parse
 * off the UI thread, and keeps the point it was given. onPostExecute then runs on the UI thread,
 * writes the result to the database and asks the activity to reload.
 */
package com.RendaRa.weather_mapper_free;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import unnamed.CityWrapper;
import unnamed.MapFragment;

/**
 * Fetches the current weather of one point off the UI thread. The service's answer also names the
 * nearest city, which names a new city. A new city is saved as one more; a refreshed city (by id) gets
 * the new weather. Either way the activity then reloads its cities, which draws their markers again,
 * so the mode and the map fragment that the callers pass are not needed here.
 */
public class RequestAndReverseGeocodeAsyncTask extends AsyncTask<LatLng, Void, CityWrapper.Data> {

    private final MainFragmentsActivity activity;
    private final boolean newCity;
    /**
     * The stored id of the city to refresh; it is read only when newCity is false.
     */
    private final long id;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the UI thread.
     */
    private LatLng point;

    public RequestAndReverseGeocodeAsyncTask(int mode, MainFragmentsActivity activity,
            MapFragment mapFragment, boolean newCity, boolean unused) {
        // Uses -1 as the id. The Cities table numbers its rows from 1 up, so -1 matches no stored
        // city.
        this(mode, activity, mapFragment, newCity, unused, -1);
    }

    public RequestAndReverseGeocodeAsyncTask(int mode, MainFragmentsActivity activity,
            MapFragment mapFragment, boolean newCity, boolean unused, long id) {
        this.activity = activity;
        this.newCity = newCity;
        this.id = id;
    }

    @Override
    protected CityWrapper.Data doInBackground(LatLng... coords) {
        // execute must be given at least one point, or this line throws; any further points are
        // ignored.
        point = coords[0];
        StringBuilder json = new StringBuilder();
        try {
            URL url = new URL("http://api.openweathermap.org/data/2.5/find?lat=" + point.latitude
                    + "&lon=" + point.longitude + "&cnt=1");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is trimmed and the lines are joined again with newlines, which the
                // JSON parse does not mind.
                json.append(line.trim()).append("\n");
            }
            in.close();
        } catch (IOException e) {
            // A failed connection or read leaves json empty or partial. The parse below then
            // yields null or throws, and both cases end as a null result.
            e.printStackTrace();
        }
        CityWrapper.Data data = null;
        try {
            data = new Gson().fromJson(json.toString(), CityWrapper.Data.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // An empty or cut-off answer, or one without a place, counts as none.
        return data == null || data.list == null || data.list.length == 0 ? null : data;
    }

    @Override
    protected void onPostExecute(CityWrapper.Data result) {
        // A null result saves nothing and skips the reload, so the map and the list keep their old
        // state.
        if (result == null) {
            Toast.makeText(activity, "The weather could not be found!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newCity) {
            CityWrapper city = new CityWrapper();
            // The name is that of the nearest place the service found, but the stored position is
            // the tapped point, so the marker sits where the user tapped.
            city.name = result.list[0].name;
            city.lat = point.latitude;
            city.lng = point.longitude;
            city.data = result;
            city.lastUpdated = System.currentTimeMillis();
            activity.saveCity(city);
        } else {
            for (CityWrapper city : activity.getCities()) {
                // Cities are matched by id alone. Each matching object from getCities gets the new
                // data and the current time in ms in place, and its row is then rewritten by id.
                if (city.id != id) continue;
                city.data = result;
                city.lastUpdated = System.currentTimeMillis();
                MainFragmentsActivity.database.saveCity(city);
            }
        }
        // Draws the markers again, with the new weather
        activity.reloadCities();
    }
}
