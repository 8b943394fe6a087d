package com.zenrimex.cloud.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.juphooncommon.Accounts;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Test helper: follows the activities the app starts, and reads what a screen shows. */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();
    private Screens() {
    }

    /** Runs the main looper for the given time. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Registers the phone with the account server, saves its login as the app does, then starts the
     * app from its launcher: splash, then chat main, once the SDK client is logged in.
     */
    public static MainActivity startLoggedIn(String phone, String nickname) throws Exception {
        String token = Accounts.register(phone, "secret1");
        JCCommonUtils.INSTANCE.saveAccountData(token, phone, "secret1", nickname, "");
        allowClick();
        open(StartSplashActivity.class, null);
        next();
        MainActivity main = next();
        await(() -> JCCloudManager.getInstance().mClient.getState() == JCClient.STATE_LOGINED);
        return main;
    }

    /** Connects (wifi) or disconnects the device, as the system tells apps of it. */
    public static void setNetwork(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
    }

    /** Lets the next click through UiUtils' double-click guard, whose last click outlives a test. */
    public static void allowClick() {
        try {
            Field last = UiUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds (work on other threads included). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            advance(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The name of the activity the app started last, without creating it; null when none. */
    public static String started() {
        Intent intent = nextExplicit(false);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The next activity intent that names its activity; implicit ones (permission requests, links) are passed over. */
    private static Intent nextExplicit(boolean take) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = app.peekNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            app.getNextStartedActivity();
            intent = app.peekNextStartedActivity();
        }
        return take ? app.getNextStartedActivity() : intent;
    }

    /** Creates and shows the activity that the app started last, or null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent intent = nextExplicit(true);
        if (intent == null) {
            return null;
        }
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates and shows the activity; closeAll() destroys it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Waits until the IM thread has done the work given to it so far, the main looper running meanwhile. */
    public static void awaitIm() {
        CountDownLatch imDone = new CountDownLatch(1);
        JCCloudManager.getInstance().dispatchIm(imDone::countDown);
        await(() -> imDone.getCount() == 0);
    }

    /** Destroys the activities the test opened, so that none of them hears the next test's events. */
    public static void closeAll() {
        // the IM thread's pending work still expects its screens
        awaitIm();
        for (ActivityController<?> controller : OPEN) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPEN.clear();
        // Robolectric drops the main looper's queue between tests; an EventBus main-thread delivery
        // dropped that way would leave the default bus thinking one is under way, and it would
        // deliver nothing more. The next test's application starts on a new default bus.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Clicks the visible view under root that shows the text, or else its row. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
    }

    /** The first visible view of the type under root. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
