/*
 * Fetches a daily forecast for one point on a background thread and hands it to the detail
 * fragment's adapter. doInBackground builds the request from the point and the "units" preference,
 * reads the whole reply and parses it with Gson. onPostExecute then either shows a toast or passes
 * the days to updateForecast, which caches them, and refreshes the list.
 */
package com.RendaRa.weather_mapper_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ForecastResponse;

public class ForecastAsyncTask extends AsyncTask<LatLng, Void, ForecastResponse> {

    protected static final String TAG = "WeatherMapper::ForecastAsyncTask";
    private DetailedFragment dfrag;
    private LatLng point;
    private Context mContext;
    private SharedPreferences sp;

    public ForecastAsyncTask(Context c, DetailedFragment df, LatLng _point) {
        mContext = c;
        dfrag = df;
        point = _point;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    @Override
    protected ForecastResponse doInBackground(LatLng... coords) {

        // The point passed to execute replaces the one from the constructor.
        point = coords[0];

        double lat = coords[0].latitude;
        double lng = coords[0].longitude;
        String json = "";

        try {
            // cnt=11 asks for eleven days; the adapter drops the first, leaving ten rows.
            String urlString = "http://api.openweathermap.org/data/2.5/forecast/" +
                    "daily?lat=" + lat + "&lon=" + lng + "&cnt=11&mode=json";
            String type = sp.getString("units", "US");
            // Only "SI" gives metric units; any other mode, including the "US" default, gives
            // imperial.
            if(type.equals("SI"))
                urlString += "&units=metric";
            else
                urlString += "&units=imperial";

            URL url = new URL(urlString);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            String line;
            while ((line = in.readLine()) != null) {
                json += line.trim() + "\n";
            }
            in.close();

        } catch (MalformedURLException e) {
            // Failures are only logged, and json keeps whatever text was read before them.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ForecastResponse ret = null;
        // A network error before any text leaves json empty, and a cut-off answer does not parse;
        // either returns null and shows the toast.
        if(!json.equals("")) {
            Gson gson = new GsonBuilder().create();
            try {
                ret = gson.fromJson(json, ForecastResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ForecastResponse result) {
        // Runs on the UI thread, so the adapter and its list can be updated here.
        if(result == null) {
            Toast.makeText(mContext, "A forecast could not be found!", Toast.LENGTH_SHORT).show();
        }
        else if(dfrag != null){
            dfrag.getAdapter().updateForecast(result.list, false);
            dfrag.getAdapter().notifyDataSetChanged();
        }
    }
}
