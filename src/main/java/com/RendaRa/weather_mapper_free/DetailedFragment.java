/*
 * Shows the current weather and a multi-day forecast for one city, picked from the host activity's
 * city list by its coordinates. onAttach takes the city list and default preferences from the
 * host, setLatLng picks the target point, and onCreateView binds the views and calls loadAgain,
 * which either fills the screen through processMatch or asks the user to choose a city.
 * processMatch writes the current conditions from the city's data, then loads the forecast from a
 * per-day cache string under the "date" preference or by starting ForecastAsyncTask. Either way,
 * the forecast reaches the list through ForecastAdapter.updateForecast, which shares that cache
 * format and the "units" mode with this fragment.
 */
package com.RendaRa.weather_mapper_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import unnamed.CityCancelListener;
import unnamed.CityChoiceListener;
import unnamed.CityWrapper;
import unnamed.DayForecast;
import unnamed.ForecastList;
import unnamed.WeatherUtils;

public class DetailedFragment extends Fragment {

    private SharedPreferences sp;
    private Resources resources;
    private float scale;
    /**
     * Host activity; onAttach throws ClassCastException for any other activity type.
     */
    public MainFragmentsActivity mCallback;
    /**
     * City list taken from the host at attach time and replaced by updateAllWrappers; while it is
     * null, loadAgain does nothing.
     */
    public ArrayList<CityWrapper> wrappers;
    private ImageView icon;
    private TextView city;
    private TextView mainTemp;
    private TextView minTemp;
    private TextView maxTemp;
    private TextView windSpeed;
    private TextView windDirection;
    private TextView humidity;
    private TextView desc;
    /**
     * Target coordinates from setLatLng; -1000 in either one means no city is chosen yet, and both
     * stay 0.0 until set.
     */
    private double lat;
    private double lng;
    /**
     * Unit mode from the "units" preference, "US" by default; only "SI" selects metric text, and
     * it is read once per view creation.
     */
    private String mode;
    private LinearLayout loadingLL;
    private ForecastAdapter adapter;
    private ListView list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (MainFragmentsActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
        // The city list and the preferences are read here, so both are ready before onCreateView
        // calls loadAgain.
        wrappers = mCallback.getCities();
        sp = PreferenceManager.getDefaultSharedPreferences(mCallback);
    }

    public MainFragmentsActivity getParent() {
        return mCallback;
    }

    /**
     * Read by loadAgain and updateAllWrappers to find the city, so set these before onCreateView,
     * which calls loadAgain.
     */
    public void setLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.detailed_fragment, container, false);
        mode = sp.getString("units", "US");
        icon = (ImageView)v.findViewById(R.id.detailed_icon);
        city = (TextView)v.findViewById(R.id.detailed_city);
        mainTemp = (TextView)v.findViewById(R.id.detailed_main_temp);
        minTemp = (TextView)v.findViewById(R.id.detailed_min_temp);
        maxTemp = (TextView)v.findViewById(R.id.detailed_max_temp);
        windSpeed = (TextView)v.findViewById(R.id.detailed_wind_speed);
        windDirection = (TextView)v.findViewById(R.id.detailed_wind_degree);
        humidity = (TextView)v.findViewById(R.id.detailed_humidity);
        desc = (TextView)v.findViewById(R.id.detailed_description);
        loadingLL = (LinearLayout)v.findViewById(R.id.detailed_forecast_loading);
        resources = getActivity().getResources();
        // Density converts dp to pixels: the 5 dp divider is 10 px at density 2.0.
        scale = resources.getDisplayMetrics().density;
        // The adapter starts empty and gets rows only after processMatch loads a forecast.
        adapter = new ForecastAdapter(new ArrayList<DayForecast>());
        adapter.setPrefs(sp);
        list = (ListView)v.findViewById(R.id.detailed_forecast_list);
        list.setAdapter(adapter);
        list.setDividerHeight((int)(scale * 5));
        loadAgain();
        return v;
    }

    /**
     * Shows the first city within the coordinate tolerance of lat/lng. With the -1000 sentinel it
     * instead opens a cancelable chooser listing every city name in list order, handing this
     * fragment to the choice and cancel listeners. A null list does nothing, and with no matching
     * city the screen is left unchanged.
     */
    public void loadAgain() {
        if(!(lat == -1000 || lng == -1000) && wrappers != null) {
            for(CityWrapper wrapper : wrappers) {
                if((wrapper.lat == lat && wrapper.lng == lng) || totalDiff(wrapper.lat, lat, wrapper.lng, lng)) {
                    processMatch(wrapper);
                    break;
                }
            }
        }
        else {
            if(wrappers != null) {
                ArrayList<CharSequence> names = new ArrayList<CharSequence>();
                for(CityWrapper wrapper : wrappers) {
                    names.add(wrapper.name);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setTitle("Choose a city");
                builder.setItems(names.toArray(new CharSequence[names.size()]),
                        new CityChoiceListener(this));
                AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new CityCancelListener(this));
                dialog.show();
            }
        }
    }

    /**
     * Current conditions come from the first entry of the city's data list, and the forecast comes
     * from today's cache or the network. Temperatures are taken as Kelvin and wind as m/s: 293.15
     * K gives 20 °C, shown as 68 °F unless the mode is "SI". The adapter's coordinates are set
     * first because updateForecast writes them into the cache segment.
     */
    public void processMatch(CityWrapper wrapper) {
        adapter.setLat(wrapper.lat);
        adapter.setLng(wrapper.lng);
        icon.setImageResource(WeatherUtils.getDetailedIcon(wrapper.data.list[0].weather[0].icon));
        city.setText(wrapper.name);
        double celsius = wrapper.data.list[0].main.temp - 273.15;
        DecimalFormat dformat = new DecimalFormat("#.##");
        // The Fahrenheit text is written first and overwritten in "SI" mode; c/(5/9)+32 equals
        // c*9/5+32, and "#.##" keeps at most two decimals.
        mainTemp.setText(dformat.format((celsius/(5.0/9.0)) + 32)+ "\u00B0F");
        if(mode.equals("SI"))
            mainTemp.setText(dformat.format(celsius)+ "\u00B0C");
        celsius = wrapper.data.list[0].main.temp_min - 273.15;
        minTemp.setText(dformat.format((celsius/(5.0/9.0)) + 32) + "\u00B0F");
        if(mode.equals("SI"))
            minTemp.setText(dformat.format(celsius)+ "\u00B0C");
        celsius = wrapper.data.list[0].main.temp_max - 273.15;
        maxTemp.setText(dformat.format((celsius/(5.0/9.0)) + 32) + "\u00B0F");
        if(mode.equals("SI"))
            maxTemp.setText(dformat.format(celsius)+ "\u00B0C");
        windSpeed.setText("Wind Speed: " + wrapper.data.list[0].wind.speed + " m/s");
        if(!mode.equals("SI")) {
            // 2.23694 mph per m/s, so 5 m/s shows as 11.18 mph.
            double mph = 2.23694 * wrapper.data.list[0].wind.speed;
            windSpeed.setText("Wind Speed: " + dformat.format(mph) + " mph");
        }
        windDirection.setText("Wind Direction: " + wrapper.data.list[0].wind.deg + "\u00B0");
        desc.setText(WeatherUtils.getDescription(wrapper.data.list));
        humidity.setText("Humidity: " + wrapper.data.list[0].main.humidity + "%");

        // Do forecast-related stuff

        boolean foundInSp = false;
        boolean dateMatch = false;
        SimpleDateFormat mdformat = new SimpleDateFormat("MMM d");
        // Cache layout: today's "MMM d" date, then one segment per city joined by '|', each being
        // lat^lng^{"list":[...]}. An absent value splits to [""], whose date never matches, so the
        // forecast is fetched.
        String str = sp.getString("date", "");
        str = str.trim();
        String[] vals = str.split("\\|");
        if(vals.length > 0) {
            String date = vals[0];
            String strDate = mdformat.format(new Date(System.currentTimeMillis()));
            // A stale date leaves dateMatch false, which makes the next fetch replace the whole
            // string instead of appending to it.
            if(date.equals(strDate)) {
                dateMatch = true;
                for(int i = 1; i < vals.length; ++i) {
                    String[] values = vals[i].split("\\^");
                    double clat = Double.parseDouble(values[0]);
                    double clng = Double.parseDouble(values[1]);
                    // Cached points are matched with the same tolerance as the city lookup.
                    if(totalDiff(clat, wrapper.lat, clng, wrapper.lng)) {
                        foundInSp = true;
                        Gson gson = new GsonBuilder().create();
                        ForecastList forecast = gson.fromJson(values[2], ForecastList.class);
                        // true marks the data as cached so updateForecast does not write it back
                        // again.
                        adapter.updateForecast(forecast.list, true);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        // On a cache miss, replaceDate tells updateForecast whether to overwrite the string (new
        // day) or append this city's segment (same day).
        if(!foundInSp) {
            if(dateMatch)
                adapter.setReplaceDate(false);
            else
                adapter.setReplaceDate(true);
            // The same point goes to the constructor and to execute; doInBackground keeps the one
            // passed to execute.
            ForecastAsyncTask forecastTask = new ForecastAsyncTask(getActivity(), this, new LatLng(wrapper.lat, wrapper.lng));
            forecastTask.execute(new LatLng(wrapper.lat, wrapper.lng));
        }
    }

    private boolean totalDiff(double lat1, double lat2, double lng1, double lng2) {
        // True when the latitudes and the longitudes differ by at most 0.0001 degrees.
        return (Math.abs(lat1 - lat2) <= 0.0001 && Math.abs(lng1 - lng2) <= 0.0001);
    }

    public ForecastAdapter getAdapter() {
        return adapter;
    }

    /**
     * Swaps in a fresh city list and redraws the first city matching lat/lng; unlike loadAgain it
     * never opens the chooser and needs a non-null list.
     */
    public void updateAllWrappers(ArrayList<CityWrapper> wrappers) {
        this.wrappers = wrappers;
        for(CityWrapper wrapper : this.wrappers) {
            if((wrapper.lat == lat && wrapper.lng == lng) || totalDiff(wrapper.lat, lat, wrapper.lng, lng)) {
                processMatch(wrapper);
                break;
            }
        }
    }

    /**
     * Backs the forecast list with DayForecast rows and writes fetched forecasts into the "date"
     * cache under the coordinates last set through setLat and setLng.
     */
    class ForecastAdapter extends BaseAdapter {
        private ArrayList<DayForecast> days;
        private SharedPreferences prefs;
        /**
         * Set by processMatch before a fetch: true overwrites the cache string, false appends a
         * segment to it.
         */
        private boolean replaceDate;
        private double lat;
        private double lng;

        public ForecastAdapter(ArrayList<DayForecast> _days) {
            days = _days;
        }

        public void setLat(double _lat) {
            lat = _lat;
        }

        public void setLng(double _lng) {
            lng = _lng;
        }

        public void setPrefs(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void setReplaceDate(boolean rD) {
            replaceDate = rD;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses convertView and its tagged holder when the list recycles a row, so child
            // views are looked up only once per inflated row.
            ForecastRowHolder holder = null;
            View ret = convertView;
            if(ret == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ret = inflater.inflate(R.layout.forecast_listrow, viewGroup, false);
                holder = new ForecastRowHolder();
                holder.dateView = (TextView)ret.findViewById(R.id.forecast_listrow_date);
                holder.minMaxView = (TextView)ret.findViewById(R.id.forecast_listrow_minmax);
                holder.summaryView = (TextView)ret.findViewById(R.id.forecast_listrow_summary);
                holder.humidityView = (TextView)ret.findViewById(R.id.forecast_listrow_humidity);
                holder.windSpeedView = (TextView)ret.findViewById(R.id.forecast_listrow_windspeed);
                holder.windDirView = (TextView)ret.findViewById(R.id.forecast_listrow_winddir);
                holder.iconView = (ImageView)ret.findViewById(R.id.forecast_listrow_icon);
                ret.setTag(holder);
            }
            else {
                holder = (ForecastRowHolder)ret.getTag();
            }
            DayForecast day = days.get(position);
            DecimalFormat dformat = new DecimalFormat("#.##");
            SimpleDateFormat mdformat = new SimpleDateFormat("MMM d");
            SimpleDateFormat edformat = new SimpleDateFormat("EEE");
            // dt is in seconds; multiplying by 1000L gives milliseconds in long arithmetic. The
            // text is the month and day, a line break, then the short weekday name.
            String date = mdformat.format(new Date(day.dt*1000L));
            date += "\n";
            date += edformat.format(new Date(day.dt * 1000L));
            holder.dateView.setText(date);
            holder.summaryView.setText(day.weather[0].description);
            // No conversion is done here; ForecastAsyncTask requests metric units only in "SI"
            // mode and imperial otherwise.
            String minmax = day.temp.min + "";
            minmax +=  "\u00B0";
            if(mode.equals("US"))
                minmax += "F";
            else
                minmax += "C";
            minmax += (" / " + day.temp.max + "\u00B0");
            if(!mode.equals("SI"))
                minmax += "F";
            else
                minmax += "C";
            holder.minMaxView.setText(minmax);
            String humidity = "Humidity: " + dformat.format(day.humidity) + "%";
            holder.humidityView.setText(humidity);
            String speed = "Wind Speed:\n" + dformat.format(day.speed);
            if(!mode.equals("SI"))
                speed += " mph";
            else
                speed += " m/s";
            holder.windSpeedView.setText(speed);
            String winddir = "Wind Direction: " + dformat.format(day.deg) + "\u00B0";
            holder.windDirView.setText(winddir);
            holder.iconView.setImageResource(WeatherUtils.getForecastIcon(day.weather[0].icon));
            return ret;
        }

        /**
         * Shows the list, hides the loading view, caches the days unless they were read from the
         * cache, and replaces the adapter data. The caller triggers the redraw.
         */
        public void updateForecast(DayForecast[] dfArr, boolean cached) {
            // Swapping visibility hides the loading view once data arrives, whether cached or
            // fetched.
            list.setVisibility(ListView.VISIBLE);
            loadingLL.setVisibility(LinearLayout.INVISIBLE);
            ArrayList<DayForecast> dfList = new ArrayList<DayForecast>(Arrays.asList(dfArr));
            // The first day is dropped from the rows, so 11 fetched days give 10 rows; the cache
            // keeps the full array, and a cached read drops it again.
            if(dfList.size() > 0)
                dfList.remove(0);
            SimpleDateFormat mdformat = new SimpleDateFormat("MMM d");
            String newStr;
            // New day: the string becomes today's date plus this one segment, discarding other
            // cities' entries.
            if(!cached && replaceDate) {
                newStr = mdformat.format(new Date(System.currentTimeMillis()));
                newStr += "|";
                newStr += (lat + "^" + lng + "^");
                Gson gson = new GsonBuilder().create();
                newStr += "{\"list\":" + gson.toJson(dfArr) + "}";
                // commit writes the preference synchronously on the calling thread.
                prefs.edit().putString("date", newStr).commit();
            }
            else if(!cached) {
                // Same day, city not yet cached: this segment is appended to the existing string,
                // and the date default only matters if the preference is absent.
                String existing = prefs.getString("date", mdformat.format(new Date(System.currentTimeMillis())));
                existing += "|";
                existing += (lat + "^" + lng + "^");
                Gson gson = new GsonBuilder().create();
                existing += "{\"list\":" + gson.toJson(dfArr) + "}";
                prefs.edit().putString("date", existing).commit();
            }
            // days is replaced, not merged, after any cache write.
            days = dfList;
        }
    }

    /**
     * Child views of one forecast row, stored as the row's tag by getView.
     */
    static class ForecastRowHolder {
        TextView dateView;
        TextView minMaxView;
        TextView summaryView;
        TextView windSpeedView;
        TextView windDirView;
        TextView humidityView;
        ImageView iconView;
    }
}
