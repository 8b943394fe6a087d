package com.zenrimex.cloud.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: follows the activities the app starts, and reads what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper for the given time. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the next click through UiUtils' double-click guard, whose last click outlives a test. */
    public static void allowClick() {
        try {
            java.lang.reflect.Field last = com.zenrimex.cloud.chat.utils.UiUtils.class.getDeclaredField("sLastClickTime");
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
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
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
