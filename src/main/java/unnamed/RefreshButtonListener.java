/*
 * Click handler that leaves the whole refresh to MainFragmentsActivity.refreshAll, so which cities
 * are fetched is decided there.
 */
package unnamed;

import android.view.View;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Refreshes the weather of every city.
 */
public class RefreshButtonListener implements View.OnClickListener {
    private final MainFragmentsActivity activity;

    public RefreshButtonListener(MainFragmentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshAll();
    }
}
