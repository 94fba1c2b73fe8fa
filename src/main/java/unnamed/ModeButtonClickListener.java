/*
 * Each click flips the activity's adding-location flag. Turning it on fades the green mark in
 * fast; turning it off stops any running fade and hides the mark at once.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * The new-location button: turns adding a place on the next map tap on, with its green mark, and off
 * again.
 */
public class ModeButtonClickListener implements View.OnClickListener {
    private final MainFragmentsActivity activity;

    public ModeButtonClickListener(MainFragmentsActivity activity, ImageView newLocIcon) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean adding = !MainFragmentsActivity.isAddingLocation(activity);
        MainFragmentsActivity.setAddingLocation(activity, adding);
        ImageView mark = MainFragmentsActivity.getGreenIcon4(activity);
        if (adding) {
            MainFragmentsActivity.fadeInFast(activity, mark);
        } else {
            // The animation is stopped before hiding, so no fade is left drawing the mark after it
            // is hidden.
            mark.clearAnimation();
            mark.setVisibility(View.INVISIBLE);
        }
    }
}
