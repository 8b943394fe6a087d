// Stand-in for QMUI arch's swipe-back manager (com.qmuiteam:arch is not served): there is no
// swipe-back gesture to track.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class QMUISwipeBackActivityManager {
    public static void init(Application application) {
    }
}
