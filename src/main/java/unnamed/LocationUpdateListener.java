/*
 * On each fix, stores the position in two places: through the activity's static setters, and as
 * floats under "lat" and "lng" in the preferences that getPrefs returns.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Keeps the last position from location fixes, and stores it as the default in the preferences.
 */
public class LocationUpdateListener implements LocationListener {
    private final MainFragmentsActivity activity;

    public LocationUpdateListener(MainFragmentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        MainFragmentsActivity.setLastLat(activity, location.getLatitude());
        MainFragmentsActivity.setLastLng(activity, location.getLongitude());
        // Floats keep about seven significant digits, so 51.5 and -0.12 read back within 1e-4;
        // commit writes synchronously on the calling thread.
        MainFragmentsActivity.getPrefs(activity).edit().putFloat("lat", (float) location.getLatitude())
                .putFloat("lng", (float) location.getLongitude()).commit();
    }

    /**
     * Status and provider changes need no action here; only fixes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
