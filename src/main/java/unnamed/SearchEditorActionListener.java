/*
 * Acts only on the keyboard's search action: it calls MainFragmentsActivity.startSearch and
 * returns true to mark the action handled.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Searches for the typed text when the keyboard's search action is pressed.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final MainFragmentsActivity activity;

    public SearchEditorActionListener(MainFragmentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For any other action, such as Done or a hardware Enter that arrives with no action id,
        // false lets the text view apply its default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        MainFragmentsActivity.startSearch(activity);
        return true;
    }
}
