/*
 * Only holds the nested listener interface; MapFragment casts its activity to it to pass taps on.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the interface through which map taps reach the activity.
 */
public class MapManager {
    public interface MapSelectionListener {
        void onMapClick(LatLng point);
    }
}
