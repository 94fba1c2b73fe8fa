/*
 * A click on any suggestion starts the same search as the keyboard's search action. By the time
 * this runs, AutoCompleteTextView has already put the chosen suggestion into the box.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

/**
 * Searches for the suggestion that was chosen.
 */
public class SuggestionClickListener implements AdapterView.OnItemClickListener {
    private final MainFragmentsActivity activity;

    public SuggestionClickListener(MainFragmentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainFragmentsActivity.startSearch(activity);
    }
}
