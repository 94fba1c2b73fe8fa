/*
 * Runs the app by hand: it starts the weather-service replacement from the bundled city file,
 * launches the app through its launcher intent in Robolectric, and prints the visible views and
 * open dialogs as text. start does two launches inside one service lifetime, and the first
 * activity is torn down before the second is built. launch and waitFor are shared with the tests.
 * launch clears the recorded dialogs, sets up the activity, then pumps the main looper until the
 * dialog that setup showed is hidden. describe walks each view tree depth first.
 */
package com.RendaRa.weather_mapper_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import weatherservice.WeatherService;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows. No test: surefire's default
 * run leaves this class out; run it with `mvn -q test -Dtest=AppLauncher`. It starts the weather-service
 * replacement (the JVM's http proxy points at it), launches the manifest's launcher activity, lets the
 * city-name load finish, and prints the screen; then starts the app again on the same app data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        WeatherService service = startService();
        try {
            System.out.println("=== First start ===");
            ActivityController<MainFragmentsActivity> first = launch();
            System.out.println(describe(first.get()));
            // The first activity goes through pause, stop and destroy before the second launch, so
            // the second start sees only what the first left saved, not a live instance.
            first.pause().stop().destroy();
            System.out.println("=== Second start, same app data ===");
            System.out.println(describe(launch().get()));
        } finally {
            // Runs even when a launch times out, so the service is stopped on every path out of
            // the run.
            service.stop();
        }
    }

    static WeatherService startService() throws Exception {
        return WeatherService.start("src/main/assets/cityresults.txt");
    }

    /** Launches the activity that the manifest's launcher intent names and waits for the city-name load. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainFragmentsActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest, not from a name in this code, so the class
        // launched is the one the home screen would start; the unchecked cast assumes it is
        // MainFragmentsActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<MainFragmentsActivity> activity =
                (Class<MainFragmentsActivity>) Class.forName(intent.getComponent().getClassName());
        ShadowDialog.reset(); // dialogs of an earlier start in this JVM
        ActivityController<MainFragmentsActivity> controller = Robolectric.buildActivity(activity, intent).setup();
        // Assumes setup showed a dialog; the wait below ends once that dialog is dismissed.
        // Without the reset above, this could be an old dialog that is already hidden, and the
        // wait would end at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return controller;
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20-second limit: the loop fails with an AssertionError instead of hanging forever when
        // the condition never holds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs every message posted to the main thread, including results that
            // background work hands back; without it, a condition that depends on main-thread work
            // would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The short sleep gives background threads time to progress between idles; the
            // condition is checked after every idle.
            Thread.sleep(20);
        }
    }

    /** Each visible view's id and text, then the text and buttons of each dialog that shows. */
    static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Screen:\n");
        describe(activity.getWindow().getDecorView(), sb);
        // Dialogs live in their own windows, so they are walked apart from the activity's decor
        // view. Dialogs shown earlier but now hidden are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            sb.append("Dialog:\n");
            describe(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Only ids from the app's own package get a name, so framework ids stay blank. Views with
        // no id (-1) or id 0 are skipped by the positive check.
        if (view.getId() > 0 && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
            id = view.getResources().getResourceEntryName(view.getId());
        }
        // TextViews, buttons included, report their text; other views report their content
        // description, which may be null.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // A view with neither an app id nor text prints no line, but its children are still
        // visited.
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            sb.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id);
            // Newlines in the text become " / ", so each view stays on one output line.
            if (text != null && text.length() > 0) sb.append(" \"").append(text.toString().replace("\n", " / ")).append('"');
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
