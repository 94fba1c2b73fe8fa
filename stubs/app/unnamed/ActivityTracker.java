// Stand-in for the usage-analytics service's activity monitor (not served): each call writes one log
// line and nothing is sent anywhere.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class ActivityTracker {
    private static final String TAG = "ActivityTracker";
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "start: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "stop: " + activity.getClass().getSimpleName());
    }
}
