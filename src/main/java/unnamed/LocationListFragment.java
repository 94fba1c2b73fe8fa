/*
 * Shows the saved cities, one text row each with name, temperature, weather description and
 * humidity. Rows and cities share indices, and onListItemClick relies on that. setCities can be
 * called before the fragment has an activity; onActivityCreated then builds the rows from the
 * activity's cities.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

import java.util.ArrayList;

/**
 * Lists the saved cities with their current conditions; choosing one shows its detailed weather.
 */
public class LocationListFragment extends ListFragment {

    private ArrayList<CityWrapper> cities = new ArrayList<CityWrapper>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCities(((MainFragmentsActivity) getActivity()).getCities());
    }

    public void setCities(ArrayList<CityWrapper> cities) {
        this.cities = cities;
        // Without an activity there is no context for the preferences or the adapter, so the rows
        // are built later, in onActivityCreated.
        if (getActivity() == null) return;
        // Units are read on every call, so a units change shows the next time the cities are set;
        // "US" is the default.
        String units = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("units", "US");
        ArrayList<String> rows = new ArrayList<String>();
        for (CityWrapper city : cities) {
            // Each city needs data with at least one entry. Temperature and humidity come from the
            // first entry; the description joins those of all entries.
            rows.add(city.name + "\n" + WeatherUtils.formatTemperature(city.data.list[0].main.temp, units)
                    + ", " + WeatherUtils.getDescription(city.data.list) + ", humidity "
                    + city.data.list[0].main.humidity + "%");
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        CityWrapper city = cities.get(position);
        ((MainFragmentsActivity) getActivity()).showDetailedWeather(city.lat, city.lng);
    }
}
