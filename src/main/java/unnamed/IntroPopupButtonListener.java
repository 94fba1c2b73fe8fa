/*
 * Click handler for a button of the intro popup; dismissing the given AlertDialog is all it does.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Closes the intro popup.
 */
public class IntroPopupButtonListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public IntroPopupButtonListener(MainFragmentsActivity.CityLoadTask task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
