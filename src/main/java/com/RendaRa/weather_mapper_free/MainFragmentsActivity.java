package com.RendaRa.weather_mapper_free;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Stack;

import unnamed.PaidVersionLauncher;
import unnamed.RateAppLauncher;
import unnamed.CityWrapper;
import unnamed.LocationUpdateListener;
import unnamed.FadeInListener;
import unnamed.FadeInFastListener;
import unnamed.SearchButtonListener;
import unnamed.RefreshButtonListener;
import unnamed.SearchTextWatcher;
import unnamed.SuggestionClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.ModeButtonClickListener;
import unnamed.ModeTouchListener;
import unnamed.FadeOutListener;
import unnamed.IntroPopupButtonListener;
import unnamed.LocationDatabase;
import unnamed.LocationListFragment;
import unnamed.MapFragment;
import unnamed.SessionTracker;
import unnamed.FragmentManagerWrapper;
import unnamed.ActivityTracker;
import unnamed.LegalNoticeText;
import unnamed.MapManager;
import unnamed.FragmentTransactionWrapper;

/**
 * This is the main activity. It starts with the map fragment and manages the mode changes
 * between the map, detailed weather and location list fragments.
 * 
 * The activity overrides 'onBackPressed' to keep its own mode stack in step with the
 * fragment transactions.
 */
public class MainFragmentsActivity extends FragmentActivity implements MapManager.MapSelectionListener {	

	// Locations database
	public static LocationDatabase database = null;

	// Modes
	public static int MODE_MAP = 1;
	public static int MODE_DETAILED = 2;
	public static int MODE_LIST = 3;

	// List of saved cities, passed to the fragments
	private ArrayList<CityWrapper> cities;  
	private boolean addingLocation;


	// Top bar; search button, search view, and logo
	private ImageButton searchButton;	
	private AutoCompleteTextView searchText;	
	private ImageView logoView;
	
	// Autocomplete suggestion stuff
	private ArrayList<String> cityNames;
	private ArrayAdapter<String> suggestionAdapter;
	private ArrayList<String> cityEntries;	

	// Preferences
	private SharedPreferences prefs;
	private String units;
	private boolean databaseOpen; 
	// True while the city load task fills the city names; the database stays open for it.
	private boolean loadingCityNames;
	
	// Stack for backbutton/state control
	private Stack<Integer> backStack;

	// References to fragments
	private MapFragment mapFragment;	
	private DetailedFragment detailedFragment;
	private LocationListFragment locationListFragment;
	private ImageView refreshButton;

	// Location mgmt
	private long lastUpdateTime = 0;
	private int mode = MODE_MAP;
	/**
	 * These stay at -1 until a last known location or a location update sets them.
	 */
	private double lastLat = -1;
	private double lastLng = -1;

	// Icons
	private LinearLayout bottomBar;
	private ImageView greenIcon1;
	private ImageView greenIcon2;
	private ImageView greenIcon3;
	private ImageView greenIcon4;
	private ImageView mapIcon;
	private ImageView weatherIcon;
	public ImageView listIcon;
	private ImageView newLocIcon;

	// Listener and click listener for auto add/catch
	private View.OnClickListener modeButtonListener;
	private final LocationListener locationListener = new LocationUpdateListener(this);	

	// Animation
	private float rotation = 0;

	// Used for city database initialization
	public class CityLoadTask extends AsyncTask<Void, ProgressUpdate, Void> {

		// Progress dialog
		private ProgressDialog progressDialog;		

		// Indicators of finished states
		private boolean loaded = false;	

		// Reference to enclosing activity
		private MainFragmentsActivity activity;

		// Constructor
		public CityLoadTask(MainFragmentsActivity activity){
			this.activity = activity;
			progressDialog = new ProgressDialog(activity);
		}		

		@Override
		protected void onPreExecute() {
			loadingCityNames = true;
			progressDialog.setMessage(
					"Initializing database for city searches! It will take a few seconds...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			// The user cannot dismiss the dialog while the city table is being filled.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}

		// Loads up the initial file which has all the hard-coded city names and locations
		// into the database, inside one transaction.
		@Override
		protected Void doInBackground(Void... params) {			

			// Sleep for a bit before we get started.
			try {
				// The load starts only after this two-second pause.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Initial progress startup
			ProgressUpdate update = new ProgressUpdate(0, "");
			publishProgress(update);					

			// Read the file and fill up the database
			String line = null;			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(getAssets().open("cityresults.txt")));

				int progressIndex = 0;
				int i=0;
				database.beginTransaction();
				line = reader.readLine();
				while(line != null){					
					// Blank lines are skipped. The next line has to be read before each continue,
					// or the loop would spin on the same line forever.
					if(line.trim().equals("")){
						line = reader.readLine();
						continue;
					}
					String[] split = line.split("\\|");

					// Only lines with exactly four pipe-separated fields are inserted; any other
					// line is skipped silently.
					if(split.length != 4){
						line = reader.readLine();
						continue;
					}

					database.insertCityName(split);

					i++;
					// Advance the progress bar every 450 cities
					if(i % 450 == 0){
						progressIndex++;
						publishProgress(new ProgressUpdate(progressIndex, ""));
					}
					line = reader.readLine();
				}
				reader.close();

				// This is reached only when the whole file was read without an exception.
				// endTransaction in the finally block runs in both cases.
				database.setTransactionSuccessful();

			} catch(Exception e){
				e.printStackTrace();
			}finally{
				database.endTransaction(); 
			}
			return null;
		}

		// Updates the progress dialog
		@Override
		protected void onProgressUpdate(ProgressUpdate... values) {

			// Unpack
			ProgressUpdate update = values[0];

			// Update progress
			if(progressDialog != null) progressDialog.setProgress(update.progress);

			// Update message
			if(update != null && update.message != null && !update.message.equals("")){
				progressDialog.setMessage(update.message);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingCityNames = false;
			// Dismiss the progress dialog
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// show popup
			if(!getPrefs(MainFragmentsActivity.this).getBoolean("first", false)){
				getPrefs(MainFragmentsActivity.this).edit().putBoolean("first", true).commit();

				showIntroPopup(activity);
			}				        
		}

		private void showIntroPopup(final MainFragmentsActivity activity) {
			// Inflate the intro popup
			LayoutInflater inflater = LayoutInflater.from(activity);
			View popup =inflater.inflate(R.layout.intro_popup, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(popup);
			final AlertDialog alertDialog = builder.create();

			Button yesButton = (Button) popup.findViewById(R.id.marker_popup_detailed);			
			yesButton.setOnClickListener(new IntroPopupButtonListener(this, alertDialog));

			// The popup cannot be cancelled; only its button, which holds a reference to the
			// dialog, closes it.
			alertDialog.setCancelable(false);
			// show it
			alertDialog.show();
		}
	}	

	// Class used to send progress updates to the city load task
	static class ProgressUpdate {
		final int progress;     // used for progress bar
		final String message;   // used for dialog

		ProgressUpdate(int progress, String message){
			this.progress = progress;
			this.message = message;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Create an initial database for locations
		databaseOpen = true;
		// The static database field is replaced on each onCreate, so other code that reads it gets
		// this activity's instance.
		database = new LocationDatabase(this, "WeatherMapper", null, 1);

		// Create a reference to the current list of cities
		cities = database.getAllCities();				

		// Reset the back button stack, again when we enter we're in map
		backStack = new Stack<Integer>();

		// Session Tracker
		SessionTracker.init(MainFragmentsActivity.this);

		// Get preferences and units and such
		prefs = PreferenceManager.getDefaultSharedPreferences(MainFragmentsActivity.this);

		// Get last location if it's available
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// If it's not available try to get a location fix
		if(location != null){
			lastLat = location.getLatitude();
			lastLng = location.getLongitude();
			// Store as new default
			prefs.edit().putFloat("lat", (float) lastLat).putFloat("lng", (float) lastLng).commit();
		}else{
			// Register for updates, 30 mins or 1km
			if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
				// The listener is called at most every 1000 * 60 * 30 = 1800000 ms, and only after
				// a move of 1000 m. The network provider is used when GPS is off.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
						1000 * 60 * 30, 1000, locationListener);
			} else {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
						1000 * 60 * 30, 1000, locationListener);
			}
		}		
		units = prefs.getString("units", "US");

		// Initialize search widgets
		searchButton = (ImageButton) findViewById(R.id.main_searchButton);
		searchButton.setOnClickListener(new SearchButtonListener(this));
		
		refreshButton = (ImageView) findViewById( R.id.main_refreshButton );
		refreshButton.setOnClickListener(new RefreshButtonListener(this));
		logoView = (ImageView) findViewById(R.id.main_logo);
		searchText = (AutoCompleteTextView) findViewById(R.id.autocompletetextview);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		searchText.setFocusable(true);
		// Suggestions appear after the first typed character.
		searchText.setThreshold(1);
		
		searchText.setOnItemClickListener(new SuggestionClickListener(this));
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this));

		// Initialize icons
		greenIcon1 = (ImageView) findViewById(R.id.main_green_1);
		greenIcon2 = (ImageView) findViewById(R.id.main_green_2);
		greenIcon3 = (ImageView) findViewById(R.id.main_green_3);
		greenIcon4 = (ImageView) findViewById(R.id.main_green_4);
		mapIcon = (ImageView) findViewById(R.id.main_map_icon);
		weatherIcon = (ImageView) findViewById(R.id.main_weather_icon);
		listIcon = (ImageView) findViewById(R.id.main_list_icon);
		newLocIcon = (ImageView) findViewById(R.id.main_new_loc_icon);
		
		bottomBar = (LinearLayout) findViewById(R.id.main_bottom_bar);
		
		
		setupModeIcons(mapIcon, weatherIcon, listIcon, newLocIcon);		

		// Initialize MapFragment.
		// Does the map fragment already exist? Eg. after an orientation change
		mapFragment = (MapFragment) getFragmentManagerWrapper().findFragmentByTag("map");

		// Just normal
		if(mapFragment == null){
			mapFragment = new MapFragment();

			// Pass in list of markers to draw on the map
			mapFragment.setCities(cities);

			FragmentTransactionWrapper ft = getFragmentManagerWrapper().beginTransaction();
			ft.add(R.id.fragment_container, mapFragment, "map");
			ft.commit();
		}

		// Set initial icon to map
		if(mode == MODE_MAP) this.fadeInIcon(this.greenIcon1);
		if(mode == MODE_DETAILED) this.fadeInIcon(this.greenIcon2);
		if(mode == MODE_LIST) this.fadeInIcon(this.greenIcon1);

		// Load the city names from the assets folder when the table is not filled yet
		if(database.getCityNameCount() < 45000){
			database.dropTable("CityNames");
			database.createCityNamesTable();
			new CityLoadTask(this).execute();
		}
	}

	// Reloads the cities and refreshes their weather, spinning the refresh button
	public void refreshAll() {
		reloadCities();

		RotateAnimation anim = new RotateAnimation(rotation, rotation + 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The next spin starts where the last one stopped, because the animation holds its end
		// state. The angle is kept within 0 to 359, so 0 goes to 180 and 180 goes back to 0.
		rotation = (rotation + 180) % 360;
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1500);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		refreshButton.startAnimation(anim);

		requestWeatherUpdates(false);
	}

	// Setup the mode icons in the main activity
	private void setupModeIcons(final ImageView mi, final ImageView wi, final ImageView li,
			ImageView newLoc) {

		// Setup each of the top three
		setupModeTouch(mi, greenIcon1, R.drawable.map_icon, R.drawable.map_icon_black, 
				R.drawable.map_icon_glow);
		setupModeTouch(wi, greenIcon2, R.drawable.weather_icon, 
				R.drawable.weather_icon_black, R.drawable.weather_icon_glow);
		setupModeTouch(li, greenIcon3, R.drawable.list_icon, 
				R.drawable.list_icon_black, R.drawable.list_icon_glow);

		modeButtonListener = new ModeButtonClickListener(this, newLoc);
		newLoc.setOnClickListener(modeButtonListener);
	}

	// Sets up the touch listeners for the three top icons
	private void setupModeTouch(ImageView anchor, final ImageView greenEffect, final int image, 
			final int blackImage, final int glowImage){

		anchor.setOnTouchListener(new ModeTouchListener(this, blackImage, image, greenEffect, anchor, glowImage));		
	}

	// Called when the map is clicked; adds a new location when adding is on
	@SuppressLint("NewApi")
	@Override
	public void onMapClick(LatLng point) {
		// The auto_add preference makes every map click add a location. The addingLocation flag
		// lasts for one click and is cleared here.
		if(addingLocation || prefs.getBoolean("auto_add", false)){
			addingLocation = false;

			this.newLocIcon.setImageResource(R.drawable.new_loc_icon);
			this.greenIcon4.setVisibility(View.INVISIBLE);	
			// The thread pool executor keeps this request from waiting behind other queued tasks
			// on API 11 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new RequestAndReverseGeocodeAsyncTask(MODE_MAP, 
						this, mapFragment, true, false)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, point);
			} else {                	
				new RequestAndReverseGeocodeAsyncTask(MODE_MAP, 
						this, mapFragment, true, false).execute(point);
			}

			Toast.makeText(this, "Adding new location . . .", Toast.LENGTH_SHORT).show(); 
		}
	}

	// Lets the search listeners start a search
	public static void startSearch(MainFragmentsActivity that){
		that.performSearch();
	}

	// Searches the city entries for the text in the search box
	@SuppressLint("NewApi")
	private void performSearch(){
		// An empty or blank search box does nothing, not even the "not found" toast.
		if(searchText == null || searchText.getText().toString().trim().equals("")) return;		

		// We're looking for a location with region
		if(searchText.getText().toString().contains("(")){
			// For input such as "Springfield (New York)", city is "Springfield" and region is
			// "New_York". The last character, the closing parenthesis, is dropped and spaces
			// become underscores to match the stored entries.
			String[] split = searchText.getText().toString().split("\\(", -1);
			String city = split[0].trim();
			String region = split[1].substring(0, Math.max(split[1].length()-1, 0)).replace(" ","_");

			// Now do a quick search of the cityName database for this match
			for(String current:cityEntries){
				String[] cComponents = current.split("\\|");
				if(!city.equals(cComponents[0])) continue;
				if(!region.equals(cComponents[1])) continue;		

				moveToCity(cComponents[2], cComponents[3]);
				return;
			}
		}else{
			// Searching for city without Region
			String city = searchText.getText().toString().trim();

			// Do a quick search of the suggestion database
			for(String current:cityEntries){
				String[] cComponents = current.split("\\|");
				// Without a region, only the city name is compared, ignoring case, and the first
				// entry with that name is used.
				if(!city.equalsIgnoreCase(cComponents[0])) continue;

				moveToCity(cComponents[2], cComponents[3]);
				return;
			}			
		}    

		// All else fails
		Toast.makeText(this, "City not found, try using the map", Toast.LENGTH_SHORT).show();
	}

	// Helper method for performSearch
	@SuppressLint("NewApi")
	private void moveToCity(String lat, String lng){		
		// parseDouble throws NumberFormatException if an entry's coordinates are not numbers.
		LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RequestAndReverseGeocodeAsyncTask(mode, 
					this, mapFragment, true, false)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, point);
		} else {                	
			new RequestAndReverseGeocodeAsyncTask(mode, 
					this, mapFragment, true, false).execute(point);
		}

		// Move to point, show list continue workflow if they choose to add it.
		searchButton.performClick();
		mapFragment.moveTo(point, 5.0f);

		// The list becomes the mode, as in showListFragment, so back returns to the mode left
		backStack.push(mode);
		mode = MODE_LIST;
		fadeInIcon(this.greenIcon3);
		fadeOutIcon(this.greenIcon1);
		fadeOutIcon(this.greenIcon2);
		this.greenIcon4.setVisibility(View.INVISIBLE);
		addingLocation = false;
		newLocIcon.setClickable(false);
		newLocIcon.setImageResource(R.drawable.new_loc_icon_black);

		// Display list fragment to allow them to add location	
		if(locationListFragment == null) locationListFragment = new LocationListFragment();
		FragmentManagerWrapper fm = getFragmentManagerWrapper();
		FragmentTransactionWrapper ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, locationListFragment);
		ft.addToBackStack(null);
		ft.commit();
		// The replace is run right away instead of waiting for the next main-loop pass.
		fm.executePendingTransactions();			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		//  Adjust bottom bar icons for orientation
		float pixelDensity = this.getResources().getDisplayMetrics().density;
		// Bottom bar height is 60 dp in portrait and 45 dp in landscape; with a density of 2.0
		// that is 120 px or 90 px.
		int height = (int) (pixelDensity * 60);

		// Adjust for landscape
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			height = (int) (pixelDensity * 45);
		}

		// Set layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, // WIDTH
				height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Set
		bottomBar.setLayoutParams(params);

		super.onConfigurationChanged(newConfig);
	}

	public void showListFragment(){
		// Each show method pushes the mode it leaves and adds a transaction to the fragment back
		// stack. onBackPressed pops one mode and then lets super pop one fragment transaction, so
		// the two stacks move together.
		if(mode != MODE_LIST){
			backStack.push(mode);
			mode = MODE_LIST;

			// Hide drop
			this.greenIcon4.setVisibility(View.INVISIBLE);	
			// Leaving the map ends adding mode and disables the new-location button.
			// showMapFragment and onBackPressed turn the button back on.
			addingLocation = false;
			newLocIcon.setClickable(false);
			newLocIcon.setImageResource(R.drawable.new_loc_icon_black);		

			requestWeatherUpdates(false);

			if(locationListFragment == null) locationListFragment = new LocationListFragment();

			FragmentTransactionWrapper ft = getFragmentManagerWrapper().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
			ft.hide(mapFragment);
			ft.replace(R.id.fragment_container, locationListFragment);			
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void showDetailedWeather(double lat, double lng){		
		if(mode != MODE_DETAILED){
			int lastMode = mode;
			backStack.push(mode);
			mode = MODE_DETAILED;

			// Hide drop
			this.greenIcon4.setVisibility(View.INVISIBLE);	
			addingLocation = false;
			newLocIcon.setClickable(false);
			newLocIcon.setImageResource(R.drawable.new_loc_icon_black);

			// Do the icon unfade
			fadeInIcon(this.greenIcon2);
			fadeOutIcon(this.greenIcon1);
			fadeOutIcon(this.greenIcon3);

			requestWeatherUpdates(false);

			reloadCities();

			// Update detailed
			if(detailedFragment == null) detailedFragment = new DetailedFragment();
			detailedFragment.setLatLng(lat, lng); // < -- Needed so we know what to grab

			FragmentTransactionWrapper ft = getFragmentManagerWrapper().beginTransaction();

			// Transition
			if(lastMode > mode){
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
			}else{
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			ft.replace(R.id.fragment_container, detailedFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void showMapFragment() {
		if(mode != MODE_MAP){
			backStack.push(mode);
			mode = MODE_MAP;

			addingLocation = false;
			this.newLocIcon.setClickable(true);
			this.newLocIcon.setImageResource(R.drawable.new_loc_icon);

			requestWeatherUpdates(false);			

			reloadCities();

			// If the map fragment is in a bad state, just create a new one!
			try{
				mapFragment.refresh();
			}catch(NullPointerException e){
				mapFragment = new MapFragment();

				// Pass in list of markers to draw on the map
				mapFragment.setCities(cities);
			}

			FragmentTransactionWrapper ft = getFragmentManagerWrapper().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
			ft.replace(R.id.fragment_container, mapFragment);			
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	// Manage the back button when popping and pushing the state stack
	@Override
	public void onBackPressed() {
		// When the mode stack is empty, exitApplication finishes the activity. super.onBackPressed
		// is still called after it.
		if(backStack.size() > 0){
			int next = backStack.pop();
			if(next == MODE_MAP){
				mode = MODE_MAP;
				fadeInIcon(this.greenIcon1);
				fadeOutIcon(this.greenIcon2);
				fadeOutIcon(this.greenIcon3);
				addingLocation = false;
				newLocIcon.setClickable(true);
				newLocIcon.setImageResource(R.drawable.new_loc_icon);	
			}
			else if(next == MODE_DETAILED){
				mode = MODE_DETAILED;
				fadeInIcon(this.greenIcon2);
				fadeOutIcon(this.greenIcon1);
				fadeOutIcon(this.greenIcon3);
				addingLocation = false;
				newLocIcon.setClickable(false);
				newLocIcon.setImageResource(R.drawable.new_loc_icon_black);
			}
			else if(next == MODE_LIST){
				mode = MODE_LIST;
				fadeInIcon(this.greenIcon3);
				fadeOutIcon(this.greenIcon1);
				fadeOutIcon(this.greenIcon2);
				addingLocation = false;
				newLocIcon.setClickable(false);
				newLocIcon.setImageResource(R.drawable.new_loc_icon_black);
			}	
		}		
		else{
			exitApplication();
		}
		super.onBackPressed();
	}	

	private void exitApplication() {
		// Session tracker
		if(System.currentTimeMillis() - prefs.getLong("last", 0) > 24 * 60 * 60 * 1000L){
			prefs.edit().putLong("last", System.currentTimeMillis()).commit();				
			SessionTracker.getInstance().report(MainFragmentsActivity.this);
		}				

		// Option to save all cities for later use on startup
		if(prefs.getBoolean("to_save", false)){
			// The list is read again from the database before each city is saved.
			cities = database.getAllCities();
			for(CityWrapper city:cities){
				database.saveCity(city);
			}
		}
		finish();
	}

	// Refreshes the weather of cities older than a minute, or of all cities when forced
	@SuppressLint("NewApi")
	public void requestWeatherUpdates(boolean force) {		

		// Clear old markers now
		if(force) mapFragment.getMap().clear();

		for(CityWrapper city:cities){
			// Unless forced, a city updated within the last 60000 ms (one minute) is skipped.
			if(!force && city.lastUpdated + 60 * 1000 >= System.currentTimeMillis()) continue;
			mapFragment.resetMarker(city);
			// From API 11, plain execute() runs tasks one after another. The thread pool executor
			// lets the per-city requests run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new RequestAndReverseGeocodeAsyncTask(mode, 
						this, mapFragment, false, false, 
						city.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new LatLng(city.lat, city.lng));
			} else {                	
				new RequestAndReverseGeocodeAsyncTask(mode, this, 
						mapFragment, false, false, city.id).execute(new LatLng(city.lat, city.lng)); 
			}
		}
	}	

	public static void clearIcons(final MainFragmentsActivity that) {
		that.resetIcons();
	}

	private void resetIcons(){
		hideGreenIcons();
		resetIconImages();
	}	

	public static void restoreIconImages(final MainFragmentsActivity that) {
		that.resetIconImages();
	}

	private void resetIconImages () {
		// Reset images
		mapIcon.setImageResource(R.drawable.map_icon);
		weatherIcon.setImageResource(R.drawable.weather_icon);
		listIcon.setImageResource(R.drawable.list_icon);
	}

	private void hideGreenIcons() {
		// Fade out icons
		fadeOutIcon(greenIcon1);
		fadeOutIcon(greenIcon2);
		fadeOutIcon(greenIcon3);		
	}

	// Helper methods to fade icons out and in
	private void fadeOutIcon(ImageView view){
		// Only a visible icon gets a fade-out animation.
		if(view.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
			anim.setAnimationListener(new FadeOutListener(this, view)); 			
			view.startAnimation(anim);
		}
	}	

	public static void fadeIn(final MainFragmentsActivity that, final ImageView view) {
		that.fadeInIcon(view);
	}

	private void fadeInIcon(ImageView view){
		// Icons that are GONE or already visible are not faded
		// in.
		if(view.getVisibility() == View.INVISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
			anim.setAnimationListener(new FadeInListener(this, view));
			view.startAnimation(anim);
		}		
	}	

	public static void fadeInFast(final MainFragmentsActivity that, final ImageView view) {
		that.fadeInIconFast(view);
	}

	private void fadeInIconFast(ImageView view){
		if(view.getVisibility() == View.INVISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim_fast);
			anim.setAnimationListener(new FadeInFastListener(this, view));
			view.startAnimation(anim);
		}		
	}	

	@Override
	public void onStart() {
		super.onStart();

		// Start the activity monitor
		ActivityTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		// Reopen locations db
		if(cities == null){
			reloadCities();
		}

		// onPause closes the database unless the city names are still loading, so it is opened
		// again here when it was closed. The databaseOpen flag keeps
		// onPause, onStop and onDestroy from closing it twice.
		if(!databaseOpen) database = new LocationDatabase(this, "WeatherMapper", null, 1);
		databaseOpen = true;			

		// Check new preferences and existing preferences now and again
		if(prefs != null && !units.equals(prefs.getString("units", "US"))){	
			units = prefs.getString("units", "US");
			requestWeatherUpdates(true);
			reloadCities();		

			// CHANGING THE UNITS WILL ALWAYS RESET THE DATE (AND THE DATE STRING)
			prefs.edit().putString("date", "").commit();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {		
		if(databaseOpen && !loadingCityNames){		
			databaseOpen = false;
			database.close();
		}			

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Close database when we hit stop
		if(databaseOpen && !loadingCityNames){		
			databaseOpen = false;
			database.close();
		}		

		// Stop the activity monitor
		ActivityTracker.getInstance().activityStop(this);		

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Close database
		if(databaseOpen){		
			databaseOpen = false;
			database.close();
		}		
		// Stop the location updates that onCreate asked for
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);

		super.onDestroy();
	}

	public boolean saveCity(CityWrapper city) {		
		boolean result = false;

		double lat = city.lat;
		double lng = city.lng;

		// Without a database, saving returns false and leaves the cached date string untouched.
		if(database == null){
			result = false;

		}else{

			// Drop this city's entry from the cached date string
			if(prefs != null) {
				StringBuilder sb = new StringBuilder();

				String existing = prefs.getString("date", "");
				// An empty stored string stays empty.
				if(!existing.equals("")){
					// The stored string is a head field followed by "|lat^lng^value" entries. For
					// example, "h|1.0^2.0^a|3.0^4.0^b" becomes "h|1.0^2.0^a" when saving a city at
					// 3.00005, 4.0.
					String[] splits = existing.split("\\|");
					sb.append(splits[0]);
					for(int i=1; i<splits.length; i++){
						String[] s = splits[i].split("\\^");

						double entryLat = Double.parseDouble(s[0]);
						double entryLng = Double.parseDouble(s[1]);
						// A difference of 0.0001 degrees or less counts as the same place, which
						// is about 11 m of latitude.
						if(Math.abs(entryLat - lat) <= 0.0001 && Math.abs(entryLng - lng) <= 0.0001){
							continue;   						
						}else{
							sb.append("|" + s[0] + "^" + s[1] + "^" + s[2]);
						}
					}
				}
				prefs.edit().putString("date", sb.toString()).commit();			}

			// Do the save
			result = database.saveCity(city);
		}
		return result;
	}

	public void reloadCities() {
		// A missing database is created here. Any exception while reloading is printed and the
		// previous city list stays in place.
		if(database == null){
			database = new LocationDatabase(this, "WeatherMapper", null, 1);
		}
		if(database != null){
			try{
				cities = database.getAllCities();

				if(mapFragment != null){
					mapFragment.setCities(cities);
				}
				if(locationListFragment != null){
					locationListFragment.setCities(cities);
				}
				if(detailedFragment != null){
					detailedFragment.updateAllWrappers(cities);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	// Wraps the support fragment manager for the mode changes
	private FragmentManagerWrapper getFragmentManagerWrapper() {
		return new FragmentManagerWrapper(getSupportFragmentManager());
	}

	public ArrayList<CityWrapper> getCities() {
		return cities;
	}

	public static ImageView getGreenIcon1(MainFragmentsActivity that) {
		return that.greenIcon1;
	}

	public static ImageView getGreenIcon2(MainFragmentsActivity that) {
		return that.greenIcon2;
	}

	public static ImageView getGreenIcon3(MainFragmentsActivity that) {
		return that.greenIcon3;
	}

	public static ImageView getGreenIcon4(MainFragmentsActivity that) {
		return that.greenIcon4;
	}

	public static ImageView getMapIcon(MainFragmentsActivity that) {
		return that.mapIcon;
	}

	public static ImageView getWeatherIcon(MainFragmentsActivity that) {
		return that.weatherIcon;
	}

	public static ImageView getNewLocIcon(MainFragmentsActivity that) {
		return that.newLocIcon;
	}

	public static long getLastUpdateTime(MainFragmentsActivity that) {
		return that.lastUpdateTime;
	}

	public static void setAddingLocation(MainFragmentsActivity that, boolean addingLocation) {
		that.addingLocation = addingLocation;
	}

	public static boolean isAddingLocation(MainFragmentsActivity that) {
		return that.addingLocation;
	}	

	public static AutoCompleteTextView getSearchText(MainFragmentsActivity that) {
		return that.searchText;
	}

	public static ImageButton getSearchButton(MainFragmentsActivity that) {
		return that.searchButton;
	}

	public static ImageView getLogoView(MainFragmentsActivity that) {
		return that.logoView;
	}

	public static void setCityNames(MainFragmentsActivity that, ArrayList<String> cityNames) {
		that.cityNames = cityNames;
	}

	public static ArrayList<String> getCityNames(MainFragmentsActivity that) {
		return that.cityNames;
	}

	public static void setSuggestionAdapter(MainFragmentsActivity that,
			ArrayAdapter<String> suggestionAdapter) {
		that.suggestionAdapter = suggestionAdapter;
	}

	public static ArrayAdapter<String> getSuggestionAdapter(MainFragmentsActivity that) {
		return that.suggestionAdapter;
	}

	public static void setCityEntries(MainFragmentsActivity that, ArrayList<String> cityEntries) {
		that.cityEntries = cityEntries;
	}

	public static ArrayList<String> getCityEntries(MainFragmentsActivity that) {
		return that.cityEntries;
	}

	public static double getLastLat(MainFragmentsActivity that) {
		return that.lastLat;
	}

	public static void setLastLat(MainFragmentsActivity that, double lastLat) {
		that.lastLat = lastLat;
	}

	public static void setLastLng(MainFragmentsActivity that, double lastLng) {
		that.lastLng = lastLng;
	}
	
	public static double getLastLng(MainFragmentsActivity that){
		return that.lastLng;
	}

	public static SharedPreferences getPrefs(MainFragmentsActivity that) {
		return that.prefs;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
    	// Rate Us
    	if(item.getTitle().equals("Rate us!")){
    		RateAppLauncher.open(this);
    	}

    	// Purchase paid version    	
    	if(item.getTitle().equals("Purchase Paid Version")){
    		PaidVersionLauncher.open(this);    		
    	}    		    	

    	// Direct to settings
    	if(item.getTitle().equals("Settings")){
    		startActivity(new Intent(this, QuickPrefsActivity.class));
    	}

    	// Show legal notices
    	if(item.getTitle().equals("Legal Notice")){

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Legal Notices");
    		builder.setMessage(LegalNoticeText.getLicenseText(getApplicationContext()));
    		AlertDialog dialog = builder.create();

    		// Show it
    		dialog.show();
    	}

    	// Exit
    	if(item.getTitle().equals("Exit Application")){
    		exitApplication();
    	}

		// Every selection is also passed on to the superclass, whatever was handled above.
		return super.onMenuItemSelected(featureId, item);
    }
}
