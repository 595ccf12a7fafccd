package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: the backend stand-in, a MediaPlayer that accepts any stream
 * (the device's audio), the main looper run along real time, and the activities and services the app starts
 * brought up as Android would: each service one running instance that gets every command, destroyed when it is
 * stopped or stops itself.
 */
public final class Host {

    /**
     * In start order, so the last one is the newest. Finished activities stay listed until end().
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * One running instance per service class name, kept in creation order.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    /**
     * Both are kept to tell when a test has cleared Robolectric's record of started services.
     */
    private int delivered;
    private Intent lastDelivered;
    public final BackendStandIn backend;

    public Host() {
        backend = BackendStandIn.start();
        backend.reset();
        // Every source reports a 600000 ms duration and prepares after 10 ms, so any stream URL
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** A listener's way in once a test has marked the account paid: the splash, past its ad, to the main screen. */
    public PhoneMainActivity openMain() {
        backend.setPaid(true);
        launch();
        // The splash either goes straight to the main screen or shows its ad with a close button.
        // This wait is not asserted: if neither happens, the cast below fails.
        runUntil(() -> current() instanceof PhoneMainActivity || isShown(R.id.closeImageButton), 20000);
        if (isShown(R.id.closeImageButton)) {
            current().findViewById(R.id.closeImageButton).performClick();
            runUntil(() -> current() instanceof PhoneMainActivity, 10000);
        }
        run(500);
        return (PhoneMainActivity) current();
    }

    /** The same way in on a tablet, whose splash shows its ad: past it, to the tablet's main screen. */
    public TabletMainActivity openTabletMain() {
        backend.setPaid(true);
        launch();
        assertTrue(runUntil(() -> isShown(R.id.closeImageButton), 20000));
        current().findViewById(R.id.closeImageButton).performClick();
        assertTrue(runUntil(() -> current() instanceof TabletMainActivity, 10000));
        return (TabletMainActivity) current();
    }

    private boolean isShown(int id) {
        Activity a = current();
        View v = a == null ? null : a.findViewById(id);
        return v != null && v.isShown();
    }

    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity top = current();
            if (top != null) {
                // The covered activity is paused and stopped, not destroyed, as Android does when
                // another one is started on top of it.
                controllers.get(controllers.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, after any the app has started since. */
    public Activity current() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Every started intent is taken off the record. Only those for the app's own package are
        // started, and the rest are dropped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName c = next.getComponent();
            if (c != null && c.getPackageName().equals(app.getPackageName())) {
                start(next);
            }
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Runs the main looper for about this long in real time, so background work and its answers land. */
    public void run(long millis) {
        // The loop steps at least once, even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Returns false on timeout instead of failing, so the caller asserts with its own message. A
     * timeout of 0 never steps.
     */
    public boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pull on the main screen's front screen, whose task waits behind a held one while the listener opens another
     * menu entry; it runs once the screen is gone. Neither the task nor its answer may throw, and it stores what it
     * fetched.
     */
    public void leaveDuringRefresh(PhoneMainActivity main, String otherEntry, BooleanSupplier fetched) {
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        // The serial executor runs one task at a time. A task the screen queues there afterwards
        // waits until the latch opens, or for at most 20 s.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are collected instead of ending the thread unseen. The
        // earlier handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipeRefreshLatout);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            main.openMenuEntry(otherEntry);
            // A detached fragment has no activity. Only after that is the held task let go.
            assertTrue(runUntil(() -> screen.getActivity() == null, 10000));
            held.countDown();
            assertTrue(thrown.toString(), runUntil(fetched, 10000));
            run(500);
        } finally {
            // Opened again on failure, so later tests do not wait behind the held task. A second
            // countDown has no effect.
            held.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // List equality compares elements only, so this holds just when nothing was thrown.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    private void step() {
        try {
            // Real sleep lets background threads advance. The looper is then moved on by the same
            // 20 ms, and the app's new activities and service commands are taken up.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        current();
        deliverServices();
    }

    /** The running instance of that service, or null while none runs. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /**
     * Ends the services stopped since and hands each service command the app has sent since to the service's running
     * instance (made at its first command), without running the looper. Robolectric's record of the started services
     * is read, not emptied, for the tests that look at it.
     */
    public void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Stops are handled before new commands. A service stopped and started again in one step
        // therefore gets a new instance.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            destroy(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
        while (true) {
            List<Intent> started = shadowOf(app).getAllStartedServices();
            // Example: 3 intents were delivered, a test clears the record, and the app starts one
            // more. The size is now 1, below 3, so delivery starts again at 0.
            if (delivered > started.size() || delivered > 0 && started.get(delivered - 1) != lastDelivered) {
                delivered = 0; // a test cleared the record: all it holds is new
            }
            if (delivered == started.size()) {
                return;
            }
            // A command that starts another service adds to the record, and this loop picks that
            // up.
            lastDelivered = started.get(delivered++);
            command(lastDelivered);
        }
    }

    @SuppressWarnings("unchecked")
    private void command(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        // Commands for other packages are ignored.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(c.getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(c.getClassName(), controller);
        }
        // As on a device: the command runs now, what it posts runs when the looper gets to it, and a service that
        // stopped itself is destroyed.
        controller.get().onStartCommand(intent, 0, ++startId);
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            destroy(c.getClassName());
        }
    }

    /**
     * Ends what the app started during the test as Android would when the user leaves and the app stops: each activity
     * still alive is destroyed, then each service still running, so that their own stop paths end the radio, its
     * now-playing timer and the screens' timers before the next test.
     */
    public void end() {
        // Newest activity first.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).close();
        }
        // Commands sent while the activities close reach their services before those services are
        // destroyed.
        deliverServices();
        for (String name : new ArrayList<>(services.keySet())) {
            destroy(name);
        }
    }

    private void destroy(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.get().onDestroy();
        }
    }

    /** What a screen shows: the texts of its visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are INVISIBLE or GONE are skipped along with their children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public List<String> screenTexts() {
        Activity a = current();
        return a == null ? new ArrayList<>() : texts(a.getWindow().getDecorView());
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read. Once it is dismissed this gives null, even if an older
        // dialog is still showing.
        return d != null && d.isShowing() ? d : null;
    }

    public static List<String> dialogTexts() {
        Dialog d = dialog();
        return d == null ? new ArrayList<>() : texts(d.getWindow().getDecorView());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
