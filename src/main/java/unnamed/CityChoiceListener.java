/*
 * The index of the clicked dialog item picks the city at the same index in the fragment's wrappers
 * list, so the dialog must list the cities in that order. The city's position is set before
 * processMatch is called with the city.
 */
package unnamed;

import android.content.DialogInterface;

import com.RendaRa.weather_mapper_free.DetailedFragment;

/**
 * Shows the detailed weather of the city chosen in "Choose a city".
 */
public class CityChoiceListener implements DialogInterface.OnClickListener {
    private final DetailedFragment fragment;

    public CityChoiceListener(DetailedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CityWrapper city = fragment.wrappers.get(which);
        fragment.setLatLng(city.lat, city.lng);
        fragment.processMatch(city);
    }
}
