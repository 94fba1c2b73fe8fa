/*
 * Switches between two states based on the search box's visibility. Opening shows the box, hides
 * the logo, focuses the box and asks for the soft keyboard. Closing does the reverse and hides the
 * keyboard. Both views use GONE, so the hidden one takes no space and the other takes its place.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Opens the search box in place of the logo, and closes it again.
 */
public class SearchButtonListener implements View.OnClickListener {
    private final MainFragmentsActivity activity;

    public SearchButtonListener(MainFragmentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AutoCompleteTextView searchText = MainFragmentsActivity.getSearchText(activity);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any state other than VISIBLE, INVISIBLE included, counts as closed, so the next click
        // opens the box.
        boolean open = searchText.getVisibility() != View.VISIBLE;
        searchText.setVisibility(open ? View.VISIBLE : View.GONE);
        MainFragmentsActivity.getLogoView(activity).setVisibility(open ? View.GONE : View.VISIBLE);
        if (open) {
            searchText.requestFocus();
            // requestFocus comes first because the keyboard serves the focused view; SHOW_IMPLICIT
            // is a request that the system may decline.
            keyboard.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            keyboard.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }
}
