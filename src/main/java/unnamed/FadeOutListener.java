/*
 * Reuses FadeInListener with INVISIBLE, so once its fade-out ends the view is hidden but still
 * takes its place in the layout.
 */
package unnamed;

import android.view.View;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Leaves the faded view invisible when its animation ends.
 */
public class FadeOutListener extends FadeInListener {
    public FadeOutListener(MainFragmentsActivity activity, View view) {
        super(view, View.INVISIBLE);
    }
}
