/*
 * Rebuilds the suggestions from the database on every text change. It stores the raw entries, the
 * display names and the adapter in the activity. The entries and names stay parallel: names[i] is
 * made from entries[i].
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.RendaRa.weather_mapper_free.MainFragmentsActivity;

import java.util.ArrayList;

/**
 * As the search text changes, looks up the cities that start with it and offers them as
 * "City (Region)" suggestions. The look-up runs in onTextChanged, so the new suggestions are in place
 * before the search box filters them in its own afterTextChanged.
 */
public class SearchTextWatcher implements TextWatcher {
    private final MainFragmentsActivity activity;

    public SearchTextWatcher(MainFragmentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A chosen suggestion reads "City (Region)": its city is looked up.
        String city = s.toString().split("\\(")[0].trim();
        ArrayList<String> entries = MainFragmentsActivity.database.getCityEntries(city);
        ArrayList<String> names = new ArrayList<String>();
        for (String entry : entries) {
            String[] fields = entry.split("\\|");
            // Each entry reads city|region|lat|lng, as getCityEntries builds it. Underscores in
            // the region become spaces for display, so region A_B shows as "(A B)".
            names.add(fields[0] + " (" + fields[1].replace('_', ' ') + ")");
        }
        MainFragmentsActivity.setCityEntries(activity, entries);
        MainFragmentsActivity.setCityNames(activity, names);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_dropdown_item_1line, names);
        MainFragmentsActivity.setSuggestionAdapter(activity, adapter);
        // A new adapter holding the fresh names replaces the box's previous one.
        MainFragmentsActivity.getSearchText(activity).setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
