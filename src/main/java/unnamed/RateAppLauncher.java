/*
 * Both launchers end in openStorePage, which views the market details URI for the package.
 * startActivity throws ActivityNotFoundException when no app handles that scheme.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the app store.
 */
public class RateAppLauncher {
    public static void open(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    static void openStorePage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
