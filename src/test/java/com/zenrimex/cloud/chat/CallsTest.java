/*
 * Drives calls through the chat app's screens against a peer account. Setup starts the accounts
 * server once per class, creates the peer's account and registers its phone with that uid, logs
 * the app in as a new user and saves the peer as a contact. Each test places or receives calls and
 * checks the call screen's labels and toasts. It then reads, through lastCallRecord, the record
 * the call leaves in the peer's conversation, checking its direction, its state value and the
 * conversation's unread count. Teardown closes the screens and destroys the call object before the
 * client.
 */
package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.justalk.cloud.lemon.LemonPeer;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.juphooncommon.Accounts;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCConversationMessageData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Calls out and in, and their records in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private MainActivity mMain;
    private String mBob;
    private String mBobUid;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    @Before
    public void loggedInWithBob() throws Exception {
        // Grants camera and microphone up front so no permission request stands between a button
        // and the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mBob = Accounts.newPhone();
        // The peer's account name is "chat_" plus its phone, and every peer action below uses the
        // same prefix.
        mBobUid = LemonPeer.account("chat_" + mBob, "peer-password");
        Accounts.registerWithUid(mBob, mBobUid);
        mMain = Screens.startLoggedIn(Accounts.newPhone(), "Ann");
        CommonDatabase.INSTANCE.saveContacts(Collections.singletonList(new CommonContactData(mBobUid, mBob, "Bob")));
    }

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    /** The last message of the conversation with Bob, once there is one. */
    private JCConversationMessageData lastCallRecord() {
        // Waits until the conversation exists and holds at least one message; the query is
        // repeated afterwards because await only yields a boolean.
        Screens.await(() -> JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid) != null
                && !JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid).getId(), 100, -1, true).isEmpty());
        List<JCConversationMessageData> messages = JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid).getId(), 100, -1, true);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void outgoingCallIsRefusedWhenItCannotGoThenTalksAndIsRecorded() {
        // a contact without a user id has no callee
        ContactInfoActivity.launch(mMain, mBobUid, "Bob", null);
        // With a null user id the voice-call button only shows the "userId is null" toast, and no
        // call item becomes active.
        Screens.click(Screens.<ContactInfoActivity>next().getWindow().getDecorView(), "语音通话");
        assertEquals("userId is null", ShadowToast.getTextOfLatestToast());
        assertNull(JCCloudManager.getInstance().mCall.getActiveCallItem());

        ContactInfoActivity.launch(mMain, mBobUid, "Bob", mBob);
        ContactInfoActivity contact = Screens.next();
        // With the network off the same button only shows a not-connected toast; the network is
        // restored before the real call.
        Screens.setNetwork(false);
        Screens.click(contact.getWindow().getDecorView(), "语音通话");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        Screens.setNetwork(true);

        Screens.click(contact.getWindow().getDecorView(), "语音通话");
        Screens.await(() -> CallActivity.class.getName().equals(Screens.started()));
        CallActivity call = Screens.next();
        assertEquals("Bob", ((TextView) call.findViewById(R.id.tv_name)).getText().toString());
        // The peer sees a call coming from this client's server uid.
        assertTrue(LemonPeer.inCall("chat_" + mBob, JCCloudManager.getInstance().mClient.getServerUid()));

        Screens.click(contact.getWindow().getDecorView(), "视频通话");
        // A second call, here a video call, is refused with a toast while one is in progress.
        assertEquals("已有通话在进行中", ShadowToast.getTextOfLatestToast());

        LemonPeer.answer("chat_" + mBob);
        Screens.await(() -> "正在通话".equals(((TextView) call.findViewById(R.id.tv_state)).getText().toString()));

        // Hold and resume, told to the other side; held by it
        JCCall calls = JCCloudManager.getInstance().mCall;
        JCCallItem item = calls.getActiveCallItem();
        // hold toggles: the first call holds on both sides, the second resumes both, and each
        // returns true.
        assertTrue(calls.hold(item));
        assertTrue(item.getHold() && LemonPeer.held("chat_" + mBob));
        assertTrue(calls.hold(item));
        assertFalse(item.getHold() || LemonPeer.held("chat_" + mBob));
        LemonPeer.hold("chat_" + mBob, true);
        Screens.await(item::getHeld);
        // Recording writes a file at the path while it goes on
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "call.aac");
        // Starting a recording creates the file; stopping it clears the flag, and a second stop
        // returns false.
        assertTrue(calls.audioRecord(item, true, recording.getPath()));
        assertTrue(item.getAudioRecord() && recording.isFile());
        assertTrue(calls.audioRecord(item, false, recording.getPath()));
        assertFalse(item.getAudioRecord() || calls.audioRecord(item, false, recording.getPath()));

        call.findViewById(R.id.btn_hangup).performClick();
        Screens.await(call::isFinishing);
        JCConversationMessageData record = lastCallRecord();
        // Hanging up leaves a Call message with direction 0 for the outgoing call and state 4 in
        // its JSON content.
        assertEquals("Call", record.getContentType());
        assertEquals(0, record.getDirection());
        assertTrue(record.getContent(), record.getContent().contains("\"state\":4"));
        // an own call leaves the conversation read
        assertEquals(0, JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid).getUnread());
    }

    @Test
    public void incomingCallIsAnsweredOrMissed() {
        String me = JCCloudManager.getInstance().mClient.getServerUid();
        // The peer calls with video, so the screen shows the incoming-video label, and answering
        // switches it to in-call at once, with no wait.
        LemonPeer.call("chat_" + mBob, me, true, "Bob");
        Screens.await(() -> CallActivity.class.getName().equals(Screens.started()));
        CallActivity call = Screens.next();
        assertEquals("视频来电", ((TextView) call.findViewById(R.id.tv_state)).getText().toString());
        call.findViewById(R.id.btn_answer).performClick();
        assertEquals("正在通话", ((TextView) call.findViewById(R.id.tv_state)).getText().toString());
        LemonPeer.hangUp("chat_" + mBob);
        Screens.await(call::isFinishing);
        assertTrue(lastCallRecord().getContent().contains("\"state\":4"));

        // declined here: cancelled, not missed
        LemonPeer.call("chat_" + mBob, me, false, "Bob");
        Screens.await(() -> CallActivity.class.getName().equals(Screens.started()));
        CallActivity declined = Screens.next();
        declined.findViewById(R.id.btn_hangup).performClick();
        // Hanging up an incoming call here stores state 5 and leaves nothing unread.
        Screens.await(() -> lastCallRecord().getContent().contains("\"state\":5"));
        assertEquals(0, JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid).getUnread());

        long rang = System.currentTimeMillis();
        LemonPeer.call("chat_" + mBob, me, false, "Bob");
        Screens.await(() -> CallActivity.class.getName().equals(Screens.started()));
        Screens.next();
        // Moves time on by 31000 ms with the call never answered; the record then gets state 7,
        // direction 1 for incoming, and one unread message.
        Screens.advance(31000);
        Screens.await(() -> lastCallRecord().getContent().contains("\"state\":7"));
        assertEquals(1, lastCallRecord().getDirection());
        // The timestamp must be later than a minute before rang, so the record keeps a time close
        // to when the call rang.
        assertTrue("stored at the time it rang", lastCallRecord().getTimestamp() > rang - 60000);
        assertEquals(1, JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid).getUnread());
    }
}
