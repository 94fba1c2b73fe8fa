// Stand-in for the maps SDK's Marker: a marker that a GoogleMap holds and draws as a dot.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /**
     * Takes the marker out of the map's list without redrawing, so its dot stays on screen until
     * the next redraw; the SDK removes it from view at once.
     */
    public void remove() {
        owner.remove(this);
    }
}
