/*
 * On ACTION_DOWN the anchor shows its glow image. On ACTION_UP or ACTION_CANCEL every icon gets
 * its normal image back through restoreIconImages. Only a completed tap on a mode whose green
 * effect is not already visible clears the icons, fades that effect in and switches the fragment.
 * The fragment is chosen by comparing the anchor with the activity's map icon and weather icon.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * A mode icon of the bottom bar: touching it shows its glowing image; releasing it restores the icons
 * and, unless its green mark already shows, moves the green mark to it and switches to its mode (the
 * map, the detailed weather of a city to choose, or the list).
 */
public class ModeTouchListener implements View.OnTouchListener {
    private final MainFragmentsActivity activity;
    private final ImageView greenEffect;
    private final ImageView anchor;
    private final int glowImage;

    public ModeTouchListener(MainFragmentsActivity activity, int blackImage, int image,
            ImageView greenEffect, ImageView anchor, int glowImage) {
        this.activity = activity;
        this.greenEffect = greenEffect;
        this.anchor = anchor;
        this.glowImage = glowImage;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            anchor.setImageResource(glowImage);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            MainFragmentsActivity.restoreIconImages(activity);
            // A cancelled gesture, or a tap on the mode already marked green, only restores the
            // images.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || greenEffect.getVisibility() == View.VISIBLE) {
                return true;
            }
            MainFragmentsActivity.clearIcons(activity);
            MainFragmentsActivity.fadeIn(activity, greenEffect);
            // Compared by identity, so any anchor other than the map and weather icons opens the
            // list.
            if (anchor == MainFragmentsActivity.getMapIcon(activity)) {
                activity.showMapFragment();
            } else if (anchor == MainFragmentsActivity.getWeatherIcon(activity)) {
                // -1000 lies outside every real latitude and longitude, so no point is passed and
                // the city is left to be chosen.
                activity.showDetailedWeather(-1000, -1000);
            } else {
                activity.showListFragment();
            }
        }
        // Returning true, ACTION_DOWN included, is what keeps the later ACTION_UP or ACTION_CANCEL
        // coming to this listener.
        return true;
    }
}
