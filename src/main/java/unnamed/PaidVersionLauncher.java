/*
 * Passes the paid edition's package name to RateAppLauncher.openStorePage, which builds the store
 * intent.
 */
package unnamed;

import android.app.Activity;

/**
 * Opens the paid edition's page in the app store; nothing is bought in the app.
 */
public class PaidVersionLauncher {
    public static void open(Activity activity) {
        RateAppLauncher.openStorePage(activity, "com.RendaRa.weather_mapper");
    }
}
