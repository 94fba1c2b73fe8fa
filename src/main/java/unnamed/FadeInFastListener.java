/*
 * Works exactly like FadeInListener: when the animation ends, the view is set to VISIBLE; it adds
 * no behaviour of its own.
 */
package unnamed;

import android.view.View;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Leaves the view visible when its fast fade-in ends.
 */
public class FadeInFastListener extends FadeInListener {
    public FadeInFastListener(MainFragmentsActivity activity, View view) {
        super(activity, view);
    }
}
