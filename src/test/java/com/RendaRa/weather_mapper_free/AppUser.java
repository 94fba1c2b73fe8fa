/*
 * Base class for the app's tests. Before each test it starts the weather-service replacement and
 * launches the app through AppLauncher, keeping the controller and activity for subclasses, and it
 * stops the service after each test. The helpers drive the UI as a user would. A tap is a down-up
 * touch pair followed by a second of main-looper time. addPlace chains the new-location button, a
 * map move and a tap at the map's centre, then waits until the activity's city list grows by one.
 */
package com.RendaRa.weather_mapper_free;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import unnamed.CityWrapper;
import unnamed.MapFragment;

import weatherservice.WeatherService;

/**
 * What the tests share: the weather replacement running, the app started through its launcher, and a
 * user's touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppUser {
    protected WeatherService service;
    protected ActivityController<MainFragmentsActivity> controller;
    protected MainFragmentsActivity activity;

    @Before
    public void startServiceAndApp() throws Exception {
        service = AppLauncher.startService();
        controller = AppLauncher.launch();
        activity = controller.get();
    }

    @After
    public void stopService() {
        // Runs after every test, so the next test's startService begins with a new service.
        service.stop();
    }

    /** Points the app's requests at a server that sends the start of an answer and then drops the connection. */
    protected static void cutAnswersShort() throws IOException {
        // Port 0 picks a free port. The server listens on the loopback address only, with a
        // backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // App requests go through the JVM's http proxy, so changing only the proxy port sends
        // every later request here instead of to the weather replacement.
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    // One read of up to 8192 bytes, so the reply follows the arrival of the
                    // request; the rest of the request is not waited for.
                    client.getInputStream().read(new byte[8192]);
                    // Sends valid headers and then a JSON body cut off mid-value, and closes the
                    // connection, so the client reaches end of stream inside an unfinished
                    // document.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n{\"list\":[{\"dt\":".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the JVM alive after the tests
        // end.
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs the main looper for this long: posted clicks, fragment transactions, animations. */
    protected static void idle(long millis) {
        // Advances the main looper's clock by this much and runs whatever falls due, so delayed
        // posts and animations inside that time complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void tap(View view, float x, float y) {
        // A down and an up at the same point, both with zero times, make a click. The coordinates
        // are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    protected void tap(int id) {
        View view = activity.findViewById(id);
        // Taps the view's centre; a view with no size yet gets its tap at 0,0.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    protected MapFragment map() {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
    }

    /** Moves the map to the point and taps its centre. */
    protected void tapMapAt(double lat, double lng) {
        map().moveTo(new LatLng(lat, lng), 5f);
        View surface = map().getView();
        // The surface is looked up by tag after the move; the tap at its centre is meant to land
        // on the point just moved to.
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
    }

    /** Adds a place as a user does: the new-location button, then a tap on the map there. */
    protected CityWrapper addPlace(double lat, double lng) throws InterruptedException {
        // The count before the taps: the new city is expected at this index once the list grows by
        // one.
        int before = activity.getCities().size();
        tap(R.id.main_new_loc_icon);
        tapMapAt(lat, lng);
        // Adding finishes in the background, so this waits instead of checking at once. It fails
        // after 20 s if no city is added.
        AppLauncher.waitFor(() -> activity.getCities().size() == before + 1);
        return activity.getCities().get(before);
    }
}
