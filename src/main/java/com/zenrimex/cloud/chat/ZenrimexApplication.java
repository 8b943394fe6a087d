/*
 * Sets up process-wide services when the application starts: the JCBridge wrapper, ARouter, QMUI
 * swipe-back tracking, and the shared CommonApplication context and JCCommon instance. It then
 * installs CrashHandler as the default uncaught exception handler and starts loading the bundled
 * emoji font.
 */
package com.zenrimex.cloud.chat;

import android.app.Application;
import android.util.Log;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenrimex.cloud.chat.JCEvent.JCWrapper.JCBridge;
import com.zenrimex.cloud.chat.crash.CrashHandler;
import com.zenrimex.cloud.juphooncommon.CommonApplication;
import com.zenrimex.cloud.juphooncommon.helper.JCCommon;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

public class ZenrimexApplication extends Application {
    private static final String TAG = "ZenrimexApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        JCBridge.getInstance().initialize(this);
        ARouter.init(this);
        QMUISwipeBackActivityManager.init(this);
        CommonApplication.Companion.setContext(this);
        JCCommon.Companion.get();
        // Applies to any thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        loadEmojiFromBundled();
    }

    private void loadEmojiFromBundled() {
        // Use the bundled emoji font
        EmojiCompat.Config config = new BundledEmojiCompatConfig(getApplicationContext());
        // setReplaceAll(true) makes EmojiCompat render every emoji it knows with the bundled font,
        // not only those the system font lacks. The callbacks only log the outcome.
        config.setReplaceAll(true).registerInitCallback(new EmojiCompat.InitCallback() {
            @Override
            public void onInitialized() {
                Log.i(TAG, "loadEmojiFromBundled()->onInitialized()");
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "loadEmojiFromBundled()->onFailed()", throwable);
            }
        });
        EmojiCompat.init(config);
    }
}
