/*
 * Used as the cancel listener of the city chooser; a cancel becomes a back press on whatever
 * DetailedFragment.getParent returns.
 */
package unnamed;

import android.content.DialogInterface;

import com.RendaRa.weather_mapper_free.DetailedFragment;

/**
 * Cancelling "Choose a city" goes back to the screen before it.
 */
public class CityCancelListener implements DialogInterface.OnCancelListener {
    private final DetailedFragment fragment;

    public CityCancelListener(DetailedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.getParent().onBackPressed();
    }
}
