package com.taobao.mid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShopServer;
import unnamed.SessionManager;

/**
 * Drives the app as Android does under Robolectric, against the stand-in server of stubs/ on the
 * port that the app's URL strings name.
 */
final class AppDriver {
    static final int PORT = 18080;
    private static ShopServer shop;

    private AppDriver() {
    }

    /** The stand-in server, started once for the run; its clock is set to the given time of day. */
    static synchronized ShopServer shop(String timeOfDay) throws IOException {
        if (shop == null) {
            shop = ShopServer.start(PORT);
        }
        shop.setClock(timeOfDay);
        return shop;
    }

    /**
     * Starts the launcher's activity from the manifest's MAIN/LAUNCHER intent, and lets the update
     * check that it starts answer: an answer that came after the test would land in the next one.
     */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleUntil(() -> ReflectionHelpers.<Boolean>getField(MainActivity.update, "hasResult"), 20000);
        return controller;
    }

    /** Runs the main looper while the app's own threads work, until the condition holds. */
    static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > timeoutMillis) {
                throw new AssertionError("timed out waiting for the app");
            }
            idle(100);
        }
    }

    /** Runs the main looper for the given time of its clock, letting the app's threads run 50 ms. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Robolectric keeps the app's classes loaded from test to test: forget what a new process
     * would not have, the session manager with its login state and the title bar's static flags.
     */
    static void newProcess() throws ReflectiveOperationException {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TaoApplication.bshowsuggestlist = false;
        TaoApplication.titlewwstatus = 0;
    }

    /** Takes the device off the network, or puts it back on. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0,
                    on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }
}
