/*
 * An animation listener that applies one fixed visibility to one view when the animation ends.
 * This class uses VISIBLE; FadeOutListener reuses it with INVISIBLE through the package-private
 * constructor.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Leaves the faded view visible when its animation ends.
 */
public class FadeInListener implements Animation.AnimationListener {
    private final View view;
    private final int visibility;

    public FadeInListener(MainFragmentsActivity activity, View view) {
        this(view, View.VISIBLE);
    }

    /**
     * Package-private, so only classes in this package can choose a visibility other than VISIBLE.
     */
    FadeInListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
