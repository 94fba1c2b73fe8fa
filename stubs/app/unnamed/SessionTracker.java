// Stand-in for the usage-analytics service's session tracker (not served): each call writes one log
// line and nothing is sent anywhere.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class SessionTracker {
    private static final String TAG = "SessionTracker";
    private static final SessionTracker INSTANCE = new SessionTracker();

    public static void init(Activity activity) {
        Log.i(TAG, "session start: " + activity.getClass().getSimpleName());
    }

    public static void track(Activity activity) {
        Log.i(TAG, "track: " + activity.getClass().getSimpleName());
    }

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void report(Activity activity) {
        Log.i(TAG, "daily report: " + activity.getClass().getSimpleName());
    }
}
