/*
 * Tests the client's lifecycle and logging under Robolectric: each test builds a client whose
 * callback records login, logout and state-change events as strings, then drives the client and
 * polls for those strings. await idles the main looper between short sleeps, so callbacks posted
 * there run on the test thread. awaitEvent consumes what it finds, so a repeated event must happen
 * again before a second wait passes. Setup and teardown destroy the client, so every test begins
 * with a fresh instance, and tests that need other create parameters destroy it and create their
 * own.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.justalk.cloud.lemon.LemonPeer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

/** The SDK client (JCClient) and its log (JCLog), through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * A copy-on-write list, so callbacks added from any thread don't clash with the test thread's
     * reads, removals and copies.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * Events are stored as text such as "state 1>2", old state first, so tests can compare whole
     * sequences with List.of.
     */
    private final JCClientCallback mCallback = new JCClientCallback() {
        @Override
        public void onLogin(boolean result, int reason) {
            mEvents.add("login " + result + " " + reason);
        }

        @Override
        public void onLogout(int reason) {
            mEvents.add("logout " + reason);
        }

        @Override
        public void onClientStateChange(int state, int oldState) {
            mEvents.add("state " + oldState + ">" + state);
        }
    };
    private Context mContext;
    private JCClient mClient;
    /**
     * nanoTime makes the account name differ between tests, so each test logs in to its own
     * account.
     */
    private final String mUser = "user" + System.nanoTime();

    @Before
    public void createClient() {
        mContext = RuntimeEnvironment.getApplication();
        // Drops any client left from before, so the create below makes a new instance bound to
        // this test's callback.
        JCClient.destroy();
        mClient = JCClient.create(mContext, "key", mCallback, param());
    }

    /** The client outlives the test's application; it goes with it. */
    @After
    public void destroyClient() {
        JCClient.destroy();
    }

    private JCClient.CreateParam param() {
        JCClient.CreateParam param = new JCClient.CreateParam(mContext);
        // Skips loading the native library; loginWithoutAnEngineLeavesTheClientUninitialised shows
        // that loading it here leaves the client uninitialised.
        param.needLoadLibrary = false;
        return param;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, before the final
        // check fails with the recorded events as its message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(mEvents.toString(), condition.getAsBoolean());
    }

    private void awaitEvent(String event) throws InterruptedException {
        await(() -> mEvents.contains(event));
        // Removes one occurrence, so a second wait for the same event, such as the relogin's
        // login, needs a new one.
        mEvents.remove(event);
    }

    @Test
    public void createRefusesMissingArguments() {
        // Destroys the setup client so each create below is a fresh one; a null context, an empty
        // key or a null callback must each throw.
        JCClient.destroy();
        assertThrows(RuntimeException.class, () -> JCClient.create(null, "key", mCallback, null));
        assertThrows(RuntimeException.class, () -> JCClient.create(mContext, "", mCallback, null));
        assertThrows(RuntimeException.class, () -> JCClient.create(mContext, "key", null, null));
    }

    /** A create made off the client thread right after destroy gets instances that stay alive. */
    @Test
    public void createRightAfterDestroyGetsLiveInstances() throws InterruptedException {
        JCCallCallback callCallback = new JCCallCallback() {
            @Override
            public void onCallItemAdd(JCCallItem item) {
            }

            @Override
            public void onCallItemRemove(JCCallItem item, int reason, String description) {
            }

            @Override
            public void onCallItemUpdate(JCCallItem item) {
            }
        };
        JCClient oldClient = mClient;
        JCCall oldCall = JCCall.create(mClient, null, callCallback);
        JCCall[] call = new JCCall[1];
        // Destroy and recreate run on a separate thread, off the main looper.
        Thread thread = new Thread(() -> {
            JCCall.destroy();
            JCClient.destroy();
            mClient = JCClient.create(mContext, "key", mCallback, param());
            call[0] = JCCall.create(mClient, null, callCallback);
        });
        thread.start();
        thread.join();
        // Runs whatever that thread posted to the main looper before the instances are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(oldClient, mClient);
        assertNotSame(oldCall, call[0]);
        // A create while an instance exists returns that same instance.
        assertSame(call[0], JCCall.create(mClient, null, callCallback));
        JCCall.destroy();
        // A successful login shows the new client was not torn down by the earlier destroy.
        assertTrue(mClient.login(mUser, "secret1", null));
        awaitEvent("login true " + JCClient.REASON_NONE);
    }

    @Test
    public void loginWithoutAnEngineLeavesTheClientUninitialised() {
        JCClient.destroy();
        JCClient.CreateParam param = param();
        // no native library here, so the engine does not initialise
        param.needLoadLibrary = true;
        mClient = JCClient.create(mContext, "key", mCallback, param);
        assertFalse(mClient.login(mUser, "secret1", null));
        assertEquals(JCClient.STATE_NOT_INIT, mClient.getState());
    }

    @Test
    public void newAccountIsCreatedAndKeepsItsServerUid() throws InterruptedException {
        assertEquals(JCClient.STATE_IDLE, mClient.getState());
        mClient.setDisplayName("Alice");
        assertTrue(mClient.login(mUser, "secret1", null));
        awaitEvent("login true " + JCClient.REASON_NONE);
        // Exactly two state changes arrived before the login event, 1 to 2 then 2 to 3, and 3 is
        // where STATE_LOGINED is reached.
        assertEquals(List.of("state 1>2", "state 2>3"), new ArrayList<>(mEvents));
        assertEquals(JCClient.STATE_LOGINED, mClient.getState());
        String serverUid = mClient.getServerUid();
        assertFalse(serverUid.isEmpty());
        // The display name set before login reaches the account's nickname on the peer side,
        // possibly after the login event, hence the wait.
        await(() -> "Alice".equals(LemonPeer.nickname(mUser)));

        mClient.logout();
        awaitEvent("logout " + JCClient.REASON_NONE);
        assertEquals(JCClient.STATE_IDLE, mClient.getState());

        mClient.relogin(mUser, "secret1", null);
        awaitEvent("login true " + JCClient.REASON_NONE);
        // Logging in again to the same account gives the same server uid as the first login.
        assertEquals(serverUid, mClient.getServerUid());
    }

    @Test
    public void badLoginsAreRefused() throws InterruptedException {
        // The first login creates the account with secret1, so the later wrong password is checked
        // against it.
        mClient.login(mUser, "secret1", null);
        awaitEvent("login true " + JCClient.REASON_NONE);
        mClient.logout();
        awaitEvent("logout " + JCClient.REASON_NONE);

        // Clears the state events of that first login and logout so the next sequence can be
        // compared whole.
        mEvents.clear();
        mClient.login(mUser, "wrong", null);
        awaitEvent("login false " + JCClient.REASON_AUTH);
        // A refused login goes from 1 to 2 and back to 1, ending in STATE_IDLE.
        assertEquals(List.of("state 1>2", "state 2>1"), new ArrayList<>(mEvents));
        assertEquals(JCClient.STATE_IDLE, mClient.getState());
        // An empty password or a user name with a space returns false at once, yet still reports a
        // failed login with REASON_INVALID_PARAM through the callback.
        assertFalse(mClient.login(mUser, "", null));
        awaitEvent("login false " + JCClient.REASON_INVALID_PARAM);
        assertFalse(mClient.login("a b", "secret1", null));
        awaitEvent("login false " + JCClient.REASON_INVALID_PARAM);
    }

    @Test
    public void logsKeepTheirLevelAndUploadWithTheMemo() throws IOException {
        JCClient.destroy();
        JCClient.CreateParam param = param();
        // At error level only the error line reaches mtc.log; the info and debug lines are
        // dropped.
        param.sdkLogLevel = JCClient.LOG_LEVEL_ERROR;
        mClient = JCClient.create(mContext, "key", mCallback, param);
        JCLog.info("T", "info %d", 1);
        JCLog.error("T", "error %d", 2);
        JCLog.debug("T", "debug %d", 3);
        File logDir = new File(mClient.getCreateParam().sdkLogDir);
        String log = new String(Files.readAllBytes(new File(logDir, "mtc.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("E JCSDK JCLogError-2.1:T error 2"));
        assertFalse(log, log.contains("info 1") || log.contains("debug 3"));

        // uploadLog returns true and leaves a gzip tar archive under sdkInfoDir/upload; the test
        // reads the first file listed there.
        assertTrue(JCLog.uploadLog("calls drop"));
        File[] archives = new File(mClient.getCreateParam().sdkInfoDir, "upload").listFiles();
        assertNotNull(archives);
        List<String> names = new ArrayList<>();
        String info = "";
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GZIPInputStream(new FileInputStream(archives[0])))) {
            for (TarArchiveEntry entry; (entry = tar.getNextEntry()) != null; ) {
                names.add(entry.getName());
                if (entry.getName().equals("info.json")) {
                    // On a tar stream readAllBytes reads only the current entry, here info.json.
                    info = new String(tar.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(names.toString(), names.contains("log/mtc.log"));
        // The memo passed to uploadLog appears as the Memo field of info.json.
        assertTrue(info, info.contains("\"Memo\":\"calls drop\""));
    }
}
