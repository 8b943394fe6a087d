package com.zenrimex.cloud.chat.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static long sLastClickTime;

    /** True when the click may go on: the last one was at least 500 ms ago. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    /** The user id as shown: without the SDK's "chat_" prefix. */
    public static String formatUserId(String userId) {
        if (userId == null) {
            return "";
        }
        return "ID: " + (userId.startsWith("chat_") ? userId.substring("chat_".length()) : userId);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
