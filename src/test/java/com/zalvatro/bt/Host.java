package com.zalvatro.bt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.zalvatro.bt.activity.Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves to the caller, once per process: creates the app's
 * service behind its binder, starts lifecycle-process's provider and keeps the public folders in
 * external storage. Then starts the launcher activity that the manifest names, as a tap on the
 * launcher icon does.
 */
public final class Host {

    public static Service service;
    private static Application hosted;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (hosted != app) {
            hosted = app;
            service = Robolectric.setupService(Service.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), service.onBind(null));
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            // As on a device, DCIM and the other public folders lie in external storage.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start((Class<T>) Class.forName(launcher.getComponent().getClassName()), launcher);
    }

    /** Starts the activity that an app's intent names, as the system does. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Sends the last started activity to the background and brings it back, as the home key and the app switcher do. */
    public static void leaveAndReturn() {
        ActivityController<?> controller = started.get(started.size() - 1);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        controller.restart().resume();
    }

    /** Ends the test's activities as leaving the app does, so that the process lifecycle stops. */
    public static void close() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Lets the main looper run, as the phone does between frames, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
