// Stand-in for the lemon engine's client calls (see Lemon).
package com.justalk.cloud.lemon;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

public class MtcCli implements MtcConstants {

    public static int Mtc_CliInit(String profilesDir, Object context) {
        Lemon.profileDir = new File(profilesDir);
        return Lemon.profileDir.isDirectory() || Lemon.profileDir.mkdirs() ? ZOK : ZFAILED;
    }

    /** Registers the static (String, int, String) method the engine notifies through. */
    public static void Mtc_CliSetJavaNotify(String slashClassName, String methodName) {
        try {
            Class<?> target = Class.forName(slashClassName.replace('/', '.'));
            Method method = target.getDeclaredMethod(methodName, String.class, int.class, String.class);
            method.setAccessible(true);
            Lemon.notify = method;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Ends the client: what it knew of its session and network goes with it. */
    public static void Mtc_CliDestroy() {
        Mtc_CliClose();
        Lemon.notify = null;
        Lemon.hasNet = true;
    }

    /**
     * A type of -2 means no network: the cloud is out of reach until another type comes. A
     * logged-in client hears that it reconnects, and then that it is back.
     */
    public static void Mtc_CliNetworkChanged(int type) {
        boolean hadNet = Lemon.hasNet;
        Lemon.hasNet = type != -2;
        if (Lemon.loggedIn != null && hadNet != Lemon.hasNet) {
            Lemon.send(Lemon.hasNet ? "MtcCliReconnectOkNotification" : "MtcCliReconnectingNotification", 0, null);
        }
        if (Lemon.hasNet && Lemon.pendingLogin) {
            Lemon.answerLogin();
        }
    }

    /** 1 when logged in, 0 otherwise. */
    public static int Mtc_CliGetState() {
        return Lemon.loggedIn != null ? 1 : 0;
    }

    public static String Mtc_CliGetDevId() {
        return Lemon.deviceId();
    }

    public static int Mtc_CliOpen(String userName) {
        if (userName == null || userName.isEmpty()) {
            return ZFAILED;
        }
        Lemon.openUser = userName;
        return ZOK;
    }

    public static void Mtc_CliStart() {
        Lemon.started = Lemon.openUser != null;
    }

    public static void Mtc_CliSetDevInfo(String name, String value) {
        Lemon.cfg.put(name, value == null ? "" : value);
    }

    public static void Mtc_CliApplySessId(String sessionId) {
        Lemon.cfg.put("sessId", sessionId == null ? "" : sessionId);
    }

    /**
     * Sends the login; with no network the request gets no answer. The answer comes after what the
     * caller queues once this returns, as an answer over the network would.
     */
    public static int Mtc_CliLogin(int mode, String ip) {
        if (!Lemon.started) {
            return ZFAILED;
        }
        Lemon.pendingLogin = true;
        if (Lemon.hasNet) {
            new Handler(Looper.getMainLooper()).post(Lemon::answerLogin);
        }
        return ZOK;
    }

    public static int Mtc_CliLogout() {
        if (!Lemon.started) {
            return ZFAILED;
        }
        Lemon.pendingLogin = false;
        if (Lemon.hasNet) {
            Lemon.loggedIn = null;
            Lemon.send("MtcCliServerDidLogoutNotification", 0, Lemon.json(Lemon.STATUS, 57600));
        }
        return ZOK;
    }

    public static int Mtc_CliSetPushParm(String parm) {
        return Lemon.loggedIn != null ? ZOK : ZFAILED;
    }

    public static void Mtc_CliStop() {
        Lemon.started = false;
        Lemon.pendingLogin = false;
        Lemon.loggedIn = null;
    }

    public static void Mtc_CliClose() {
        Mtc_CliStop();
        Lemon.openUser = null;
    }

    public static void Mtc_CliWakeup(boolean wakeup) {
    }

    /** Sends a pending login again. */
    public static void Mtc_CliRefresh() {
        if (Lemon.pendingLogin && Lemon.hasNet) {
            Lemon.answerLogin();
        }
    }
}
