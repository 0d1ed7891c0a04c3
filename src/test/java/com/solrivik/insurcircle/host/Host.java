package com.solrivik.insurcircle.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrivik.stubserver.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android, as Robolectric leaves it to the test: it starts the services and
 * activities the app asks for, pauses the screen that is covered, destroys the finished ones and
 * lets the main looper run. Tests and the start command both drive the app through it.
 */
public class Host {

    /** Singletons of the app that hold the context of the process they were made in. */
    private static final String[] SINGLETONS = {
            "com.solrivik.event.EventManager", "com.solrivik.dm.StorageManager",
            "com.solrivik.network.NetworkManager", "com.solrivik.insurcircle.core.account.AccountManager",
            "com.solrivik.insurcircle.core.NetworkCallEventHandler",
            "com.solrivik.insurcircle.core.LocalCallEventHandler", "com.solrivik.chat.ChatSdkHelper",
            "com.solrivik.chat.ChatManager", "com.solrivik.utils.http.HttpProperties",
            "com.solrivik.utils.storage.StorageProperties", "com.tencent.TIMManager",
            "com.solrivik.base.Foreground", "cn.sharesdk.onekeyshare.OnekeyShare", "com.solrivik.utils.PushUtil",
            "org.greenrobot.eventbus.EventBus"};

    private static AppServer sServer;

    /**
     * One controller per service class, so a second start of the same class runs onStartCommand
     * again but never a second onCreate.
     */
    public final Map<Class<?>, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * The back stack: the last controller is the top activity.
     */
    public final List<ActivityController<?>> activities = new ArrayList<>();
    /** Activity intents that no screen of the app answers: share sheets, the dialer, the camera. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Only activities that launch() paused and stopped are in here, and only these are restarted
     * when they come back on top.
     */
    private final List<Activity> stopped = new ArrayList<>();

    /** A fresh process: the app's singletons are dropped, the server stand-in is running. */
    public Host() {
        // Singletons are cleared first so that the next getInstance builds them on this test's
        // application.
        resetSingletons();
        startServer();
    }

    /** Starts the server stand-in afresh from its seed, unless one of another process runs. */
    public static synchronized void startServer() {
        // Without keep-alive no pooled connection outlives a server restart, so each request opens
        // a fresh one.
        System.setProperty("http.keepAlive", "false");
        try {
            // The old server is stopped before the new one binds the same port.
            if (sServer != null) {
                sServer.stop();
            }
            sServer = new AppServer();
            sServer.start(AppServer.DEFAULT_PORT);
        } catch (BindException running) {
            sServer = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The server stand-in this process started. */
    public static AppServer server() {
        return sServer;
    }

    /**
     * Only static, non-final reference fields are nulled; final and primitive fields keep their
     * values. A name that is not on the classpath throws.
     */
    static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts what was asked for and runs the main looper, for about the given time. */
    public Host run(long millis) {
        // The loop runs at least once, even for 0 ms. Each pass moves the looper clock 50 ms but
        // waits only about 20 ms of real time.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            // The looper clock moves 50 ms so delayed posts fall due; the sleep gives background
            // threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        } while (System.currentTimeMillis() < end);
        // This catches whatever the last idle started.
        step();
        return this;
    }

    /** Runs until the top activity is of the given class, or the time is out. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> cls, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The top is checked only after each run of about 100 ms, so the wait can overrun
            // millis by one run.
            run(100);
            Activity top = top();
            if (cls.isInstance(top)) {
                return (T) top;
            }
        }
        throw new AssertionError("top is " + top() + ", not " + cls.getSimpleName());
    }

    /**
     * Repeats until a pass starts no service, launches no activity and destroys none, since each
     * of these can post more work.
     */
    private void step() {
        boolean busy = true;
        while (busy) {
            busy = false;
            Intent service;
            // All started services are drained at once; activities go one per pass, so each launch
            // sees the looper idled after the one before.
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                startService(service);
                busy = true;
            }
            Intent activity = shadowOf(app()).getNextStartedActivity();
            if (activity != null) {
                // An implicit intent that nothing in the package manager resolves is recorded, not
                // launched, because launch() could not find its class.
                if (activity.getComponent() == null
                        && app().getPackageManager().resolveActivity(activity, 0) == null) {
                    external.add(activity);
                } else {
                    launch(activity);
                }
                busy = true;
            }
            // Iterates over a copy because finished controllers are removed inside the loop.
            for (ActivityController<?> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    activities.remove(c);
                    // The finished activity is torn down in lifecycle order, then the activity
                    // below it gets its turn.
                    c.pause().stop().destroy();
                    resumeTop();
                    busy = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<?> c = services.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls, c);
            }
            // Every start uses flags 0 and start id 1. The intent is set again, so onStartCommand
            // sees the latest one.
            c.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts an activity as Android would: the one below is paused and stopped. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent() != null
                    ? intent.getComponent().getClassName()
                    : app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            // A finishing top is not paused here; step() destroys it.
            Activity top = top();
            if (top != null && !top.isFinishing()) {
                controllerOf(top).pause().stop();
                stopped.add(top);
            }
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            activities.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void resumeTop() {
        Activity top = top();
        // The remove is true only for an activity this host stopped, so a top that was never
        // stopped is not resumed twice.
        if (top != null && !top.isFinishing() && stopped.remove(top)) {
            controllerOf(top).restart().resume();
        }
    }

    private ActivityController<?> controllerOf(Activity a) {
        for (ActivityController<?> c : activities) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException("not hosted: " + a);
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A GONE or INVISIBLE view hides its whole subtree. Within the subtree, a parent's text
        // comes before its children's.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the window of the activity into a PNG file. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // A window not yet laid out measures 0 by 0, and createBitmap rejects a zero width or
        // height.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory.
        File out = new File("target", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
