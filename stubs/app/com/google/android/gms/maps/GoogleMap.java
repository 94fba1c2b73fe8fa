// Stand-in for the maps SDK's GoogleMap (the SDK is not served). Its view is a plain surface: markers
// are drawn as dots, and a tap at (x, y) becomes a LatLng by a linear projection around the camera's
// centre and zoom, handed to the map-click listener. No tiles are drawn or fetched.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener clickListener;
    private LatLng centre = new LatLng(0, 0);
    private float zoom = 2;
    private View surface;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        redraw();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        centre = update.target;
        zoom = update.zoom;
        redraw();
    }

    public LatLng getCameraTarget() {
        return centre;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    // Degrees for one pixel: the whole world is 256 pixels wide at zoom 0.
    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    private LatLng fromScreen(float x, float y, int width, int height) {
        // Latitude is linear in screen y here, while the SDK uses a Mercator projection, so a tap
        // away from the equator gives a different point than it would on a real map.
        double lat = centre.latitude - (y - height / 2f) * degreesPerPixel();
        double lng = centre.longitude + (x - width / 2f) * degreesPerPixel();
        if (lng < -180 || lng >= 180) lng = ((lng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(Math.max(-90, Math.min(90, lat)), lng);
    }

    private void redraw() {
        if (surface != null) surface.invalidate();
    }

    View createSurface(Context context) {
        surface = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(170, 211, 223));
                paint.setColor(Color.rgb(200, 30, 30));
                for (Marker marker : markers) {
                    LatLng p = marker.getPosition();
                    float x = (float) ((p.longitude - centre.longitude) / degreesPerPixel()) + getWidth() / 2f;
                    float y = (float) ((centre.latitude - p.latitude) / degreesPerPixel()) + getHeight() / 2f;
                    canvas.drawCircle(x, y, 8, paint);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Any ACTION_UP counts as a click, even one that ends a drag, and the camera never
                // pans; the SDK pans on drags and reports a click only for a tap.
                if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.onMapClick(fromScreen(event.getX(), event.getY(), getWidth(), getHeight()));
                }
                return true;
            }
        };
        return surface;
    }
}
