/*
 * Tests finding cities by name with the search box. It covers loading the bundled names, the intro
 * popup that shows only on the first start, choosing a suggestion from the drop-down, and the
 * search key with a full name, a bare name, an unknown name and blank input. A successful search
 * moves the map camera, and the city found is added to the saved list, which then shows as a mode
 * like the others.
 */
package com.RendaRa.weather_mapper_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.LocationListFragment;

/** Finding a city by name. */
public class SearchTest extends AppUser {

    @Test
    public void cityNamesLoadAndTheIntroPopupShowsOnce() throws Exception {
        // 38 cities; the file's region headings and blank lines are skipped.
        assertEquals(38, MainFragmentsActivity.database.getCityNameCount());
        // The intro popup shows on the first start; describe finds its button id among the dialogs
        // that are showing.
        assertTrue(AppLauncher.describe(activity).contains("marker_popup_detailed"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.marker_popup_detailed).performClick();
        assertFalse(popup.isShowing());

        controller.pause().stop().destroy();
        // A second launch on the same app data: the popup must not show again, so having seen it
        // is remembered.
        activity = AppLauncher.launch().get();
        assertFalse(AppLauncher.describe(activity).contains("marker_popup_detailed"));
    }

    @Test
    public void choosingASuggestionAddsThatCityAndShowsTheList() throws Exception {
        AutoCompleteTextView box = MainFragmentsActivity.getSearchText(activity);
        tap(R.id.main_searchButton);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_logo).getVisibility());

        // These three letters match both Springfields, and each suggestion carries its region in
        // brackets.
        box.setText("Spr");
        assertEquals(Arrays.asList("Springfield (Illinois)", "Springfield (Missouri)"),
                MainFragmentsActivity.getCityNames(activity));
        idle(100);
        box.showDropDown();
        idle(100);
        // Index 1 picks Missouri; completion fills the box and moves the camera to that city.
        box.setListSelection(1);
        box.performCompletion();
        assertEquals("Springfield (Missouri)", box.getText().toString());
        assertEquals(37.2089, map().getMap().getCameraTarget().latitude, 1e-9);
        // After a pick, the box hides and the logo comes back.
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_logo).getVisibility());

        // The city is added in the background; its list row starts with the bare name, without the
        // region.
        AppLauncher.waitFor(() -> activity.getCities().size() == 1);
        assertEquals(37.2089, activity.getCities().get(0).lat, 1e-9);
        LocationListFragment list = (LocationListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView rows = list.getListView();
        idle(100);
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("Springfield\n"));

        // The list is a mode like the others: back returns to the map, and the green mark follows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_3).getVisibility());
        activity.onBackPressed();
        idle(1000);
        assertFalse(activity.isFinishing());
        assertEquals(map(), activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_green_1).getVisibility());
    }

    @Test
    public void searchActionFindsByNameRegionOrNeither() throws Exception {
        AutoCompleteTextView box = MainFragmentsActivity.getSearchText(activity);
        tap(R.id.main_searchButton);
        box.setText("Portland (Maine)");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A full name with its region moves the camera to that exact city.
        assertEquals(43.6591, map().getMap().getCameraTarget().latitude, 1e-9);

        tap(R.id.main_searchButton);
        box.setText("springfield");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A bare name that matches several cities goes to 39.7817, not to Missouri's 37.2089.
        assertEquals(39.7817, map().getMap().getCameraTarget().latitude, 1e-9);

        tap(R.id.main_searchButton);
        box.setText("Atlantis");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("City not found, try using the map", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Blank input shows no toast at all.
        assertEquals(toasts, ShadowToast.shownToastCount());
        box.setText("Springfield (");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Each search that moved the camera added a city in the background, so the list reaches
        // two.
        AppLauncher.waitFor(() -> activity.getCities().size() == 2);
    }
}
