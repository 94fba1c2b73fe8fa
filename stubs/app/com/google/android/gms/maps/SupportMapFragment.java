// Stand-in for the maps SDK's SupportMapFragment: a support fragment whose view is GoogleMap's plain
// surface. getMap() is null until the view is first created; the map then lives as long as the fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap();
        return map.createSurface(inflater.getContext());
    }

    public final GoogleMap getMap() {
        return map;
    }
}
