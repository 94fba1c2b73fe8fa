/*
 * Keeps the current city list and one marker per city id, and redraws all markers from that list
 * whenever setCities or onCreateView runs. The map exists only once SupportMapFragment has made
 * its view, which is why setCities checks for it first. Taps are passed to the host activity,
 * which must implement MapManager.MapSelectionListener.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map with a marker per saved city (its name and temperature). Taps on the map go to the
 * activity as MapManager.MapSelectionListener.onMapClick.
 */
public class MapFragment extends SupportMapFragment implements GoogleMap.OnMapClickListener {

    private ArrayList<CityWrapper> cities = new ArrayList<CityWrapper>();
    /**
     * Keyed by city id, so resetMarker can replace one city's marker without touching the others.
     */
    private final HashMap<Long, Marker> markers = new HashMap<Long, Marker>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The tap listener is registered, and the current cities drawn, each time the view is
        // made.
        getMap().setOnMapClickListener(this);
        refresh();
        return view;
    }

    public void setCities(ArrayList<CityWrapper> cities) {
        this.cities = cities;
        // Before its view is made the map does not exist yet; onCreateView draws the markers then.
        if (getMap() != null) refresh();
    }

    /** Draws every city's marker again; throws NullPointerException when there is no map. */
    public void refresh() {
        // clear removes every marker from the map, so the id map is emptied to match before each
        // city gets a new marker.
        getMap().clear();
        markers.clear();
        for (CityWrapper city : cities) {
            resetMarker(city);
        }
    }

    /** Replaces the city's marker by one that shows its current name and temperature. */
    public void resetMarker(CityWrapper city) {
        // Removing the old marker first keeps one marker per id; for a city not yet drawn, old is
        // null.
        Marker old = markers.remove(city.id);
        if (old != null) old.remove();
        String units = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("units", "US");
        markers.put(city.id, getMap().addMarker(new MarkerOptions()
                .position(new LatLng(city.lat, city.lng))
                .title(city.name)
                .snippet(WeatherUtils.formatTemperature(city.data.list[0].main.temp, units))));
    }

    public void moveTo(LatLng point, float zoom) {
        // Jumps there without animation.
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }

    @Override
    public void onMapClick(LatLng point) {
        ((MapManager.MapSelectionListener) getActivity()).onMapClick(point);
    }
}
