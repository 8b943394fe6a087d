/*
 * Tests a one-to-one conversation between Ann and a peer account, along with the conversation
 * list, message search, contacts and logging in again. Setup makes the peer, logs Ann in, then
 * creates and opens a local conversation keyed by the peer's uid, with mList as that screen's
 * message list. row and readLabel wait for a row to be both in the adapter and laid out before
 * reading it. popup lays out the latest popup window so its labels can be clicked. whileLoggedOut
 * logs out, lets peers act, then puts the saved credentials back and logs in again. Peers act
 * through LemonPeer, and results are checked on screen, in the local database and in the peers'
 * inboxes.
 */
package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.justalk.cloud.lemon.LemonPeer;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.chat.JCEvent.JCWrapper.JCBridge;
import com.zenrimex.cloud.juphooncommon.Accounts;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A one-to-one conversation with a peer account of the cloud. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private MainActivity mMain;
    private String mMe;
    private String mPeer;
    private String mPeerUid;
    private ConversationActivity mConversation;
    private RecyclerView mList;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    @Before
    public void openConversationWithPeer() throws Exception {
        mMe = Accounts.newPhone();
        mPeer = Accounts.newPhone();
        mPeerUid = LemonPeer.account("chat_" + mPeer, "peer-password");
        mMain = Screens.startLoggedIn(mMe, "Ann");
        JCCloudDatabase.getInstance().getOrCreateConversation(0, mPeerUid, "Bob", System.currentTimeMillis());
        ConversationActivity.launchConversationActivity(mMain, mPeerUid);
        mConversation = Screens.next();
        mList = mConversation.findViewById(R.id.recycler_view_contacts);
    }

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    private View row(int position) {
        // The adapter count alone is not enough, because getChildAt returns null until the row is
        // a laid-out child.
        Screens.await(() -> mList.getAdapter().getItemCount() > position && mList.getChildCount() > position);
        return mList.getChildAt(position);
    }

    private String readLabel(int position) {
        TextView read = row(position).findViewById(R.id.tv_read);
        // A hidden label reads as "", so callers compare plain strings without checking visibility
        // themselves.
        return read.getVisibility() == View.VISIBLE ? read.getText().toString() : "";
    }

    /** The long-press menu, laid out. */
    private static View popup() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measures the content at most 400 by 400 and lays it out at the origin, so its children
        // have sizes and places before a label is clicked in it.
        content.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    @Test
    public void sentTextIsDeliveredThenRead() {
        ((TextView) mConversation.findViewById(R.id.et_input)).setText("hello");
        mConversation.findViewById(R.id.iv_send).performClick();
        // A delivered message first shows 未读, and switches to 已读 only after the peer marks
        // everything read.
        Screens.await(() -> "未读".equals(readLabel(0)));
        // The peer's inbox must hold exactly the one text.
        assertEquals(List.of("hello"), LemonPeer.inbox("chat_" + mPeer));

        LemonPeer.readAll("chat_" + mPeer, JCCloudManager.getInstance().mClient.getServerUid());
        Screens.await(() -> "已读".equals(readLabel(0)));
    }

    @Test
    public void receivedTextIsShownAndMarkedRead() {
        // The arguments are the sender account, the receiving uid, the content type, the content
        // and the sender's display name.
        LemonPeer.send("chat_" + mPeer, JCCloudManager.getInstance().mClient.getServerUid(), "Text", "hi there", "Bob");
        Screens.await(() -> "hi there".equals(((TextView) row(0).findViewById(R.id.content)).getText().toString()));
        // Ann's client must report the message read back to the peer, which shows up in her own
        // inbox as the text followed by " (read)". The stored unread count must then be zero.
        Screens.await(() -> LemonPeer.inbox("chat_" + mMe).contains("hi there (read)"));
        assertEquals(0, JCCloudDatabase.getInstance().queryConversationByServerUid(mPeerUid).getUnread());

        // a place whose content is not JSON: its row shows, and a tap opens no map
        LemonPeer.send("chat_" + mPeer, JCCloudManager.getInstance().mClient.getServerUid(), "Location", "not a place", "Bob");
        // row(1) waits for the second message to be listed; tapping it must start no screen.
        row(1).findViewById(R.id.content).performClick();
        assertNull(Screens.started());
    }

    @Test
    public void sendToNobodyFailsAndLongPressCopiesAndDeletes() {
        // "nobody" is not a cloud account, so sending to it is expected to fail and show the
        // failure icon.
        JCCloudDatabase.getInstance().getOrCreateConversation(0, "nobody", "Nobody", System.currentTimeMillis());
        ConversationActivity.launchConversationActivity(mConversation, "nobody");
        ConversationActivity nobody = Screens.next();
        RecyclerView list = nobody.findViewById(R.id.recycler_view_contacts);
        ((TextView) nobody.findViewById(R.id.et_input)).setText("anyone?");
        nobody.findViewById(R.id.iv_send).performClick();
        Screens.await(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.iv_send_failed).getVisibility() == View.VISIBLE);

        list.getChildAt(0).findViewById(R.id.content).performLongClick();
        // 复制 puts the message text on the system clipboard.
        Screens.click(popup(), "复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("anyone?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The main list must first show the text as its snippet, so its later disappearance shows
        // the snippet followed the deletion.
        Screens.await(() -> Screens.texts(mMain).contains("anyone?"));
        list.getChildAt(0).findViewById(R.id.content).performLongClick();
        Screens.click(popup(), "删除");
        Screens.await(() -> list.getAdapter().getItemCount() == 0);
        // the list's snippet follows: nothing left
        Screens.await(() -> !Screens.texts(mMain).contains("anyone?"));
        // The deletion must also reach the local database, not just the adapter.
        assertTrue(JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid("nobody").getId(), 100, -1, true).isEmpty());
    }

    /** The conversation list and message search: a message from a new peer in the conversation list, and found by search. */
    @Test
    public void newConversationIsListedPinnedFoundAndDeleted() {
        String cid = Accounts.newPhone();
        String cidUid = LemonPeer.account("chat_" + cid, "peer-password");
        LemonPeer.send("chat_" + cid, JCCloudManager.getInstance().mClient.getServerUid(), "Text", "lunch at noon?", "Cid");
        // A message from a peer with no conversation yet creates one at the top of the list, named
        // after the sender and with one unread message.
        Screens.await(() -> Screens.texts(mMain).contains("lunch at noon?"));
        assertEquals("Cid", JCCloudDatabase.getInstance().queryConversations().get(0).getName());
        assertEquals(1, JCCloudDatabase.getInstance().queryConversations().get(0).getUnread());

        // 置顶 pins the conversation, and the same entry's label then becomes 取置.
        Screens.click(mMain.getWindow().getDecorView(), "置顶");
        Screens.await(() -> JCCloudDatabase.getInstance().queryConversationByServerUid(cidUid).isPriority());
        Screens.await(() -> Screens.texts(mMain).contains("取置"));

        SearchActivity search = Screens.open(SearchActivity.class, null);
        ((TextView) search.findViewById(R.id.et_search_content)).setText("noon");
        // The search for "noon" lists the conversation with its match count.
        Screens.await(() -> Screens.texts(search).contains("Cid(数量 1)"));

        // a result that comes after the field was cleared is dropped
        ((TextView) search.findViewById(R.id.et_search_content)).setText("lunch");
        ((TextView) search.findViewById(R.id.et_search_content)).setText("");
        // The field is cleared right after "lunch" is typed. Pending IM work and main-thread time
        // are let run, and any late result for "lunch" must not reach the screen.
        Screens.awaitIm();
        Screens.advance(100);
        assertFalse(Screens.texts(search).contains("Cid(数量 1)"));

        Screens.click(mMain.getWindow().getDecorView(), "删除");
        Screens.await(() -> JCCloudDatabase.getInstance().queryConversationByServerUid(cidUid) == null);
        // Only the conversation opened in setup remains.
        assertEquals(1, JCCloudDatabase.getInstance().queryConversations().size());

        // it comes back at the next login with only what came since
        whileLoggedOut(() -> LemonPeer.send("chat_" + cid, JCCloudManager.getInstance().mClient.getServerUid(), "Text", "one more", "Cid"));
        // The deleted conversation comes back at the next login holding only the one message sent
        // while logged out.
        Screens.await(() -> JCCloudDatabase.getInstance().queryConversationByServerUid(cidUid) != null
                && "one more".equals(JCCloudDatabase.getInstance().queryConversationByServerUid(cidUid).getSnippetText()));
        assertEquals(1, JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid(cidUid).getId(), 100, -1, true).size());
    }

    /** The open conversation deleted from the list: what comes later from others leaves it be. */
    @Test
    public void openConversationOutlivesItsDeletion() {
        // The conversation still open on screen is deleted from the database underneath it.
        JCCloudDatabase.getInstance().deleteConversation(JCCloudDatabase.getInstance().queryConversationByServerUid(mPeerUid).getId());
        String cid = Accounts.newPhone();
        LemonPeer.account("chat_" + cid, "peer-password");
        LemonPeer.send("chat_" + cid, JCCloudManager.getInstance().mClient.getServerUid(), "Text", "lunch at noon?", "Cid");
        Screens.await(() -> Screens.texts(mMain).contains("lunch at noon?"));
        Screens.advance(100);
        // A message from another peer arrives, and the open screen must keep its title.
        assertEquals("Bob", ((TextView) mConversation.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Contacts: someone who messaged the user becomes a contact, named by the account server. */
    @Test
    public void correspondentsBecomeContacts() throws Exception {
        String dan = Accounts.newPhone();
        String danUid = LemonPeer.account("chat_" + dan, "peer-password");
        // The account server is told Dan's LemonPeer uid, so the app can map his phone number to
        // that uid once he writes.
        Accounts.registerWithUid(dan, danUid);
        LemonPeer.send("chat_" + dan, JCCloudManager.getInstance().mClient.getServerUid(), "Text", "hello", "Dan");
        Screens.await(() -> Screens.texts(mMain).contains("N" + dan));
        // Dan's phone number is saved as a contact whose server uid is his peer uid.
        assertEquals(danUid, CommonDatabase.INSTANCE.getServerUidByUserId(dan));
    }

    /** Logs out, lets what happens meanwhile happen, then logs in again as the app does. */
    private static void whileLoggedOut(Runnable meanwhile) {
        // The account and token are read before logout, so they can be saved back before tryLogin.
        String account = JCCommonUtils.INSTANCE.getAccount();
        String token = JCCommonUtils.INSTANCE.getLoginToken();
        JCCloudManager.getInstance().mClient.logout();
        // The wait for the idle state makes sure the meanwhile actions happen while the client is
        // logged out.
        Screens.await(() -> JCCloudManager.getInstance().mClient.getState() == JCClient.STATE_IDLE);
        meanwhile.run();
        // The saved token and account go back in with password "secret1" and name "Ann" before the
        // login is tried again.
        JCCommonUtils.INSTANCE.saveAccountData(token, account, "secret1", "Ann", "");
        JCBridge.getInstance().tryLogin();
    }

    /** Receiving: what came while the user was logged out arrives at the next login. */
    @Test
    public void messagesSentWhileLoggedOutArriveAtLogin() {
        // The uid is read while logged in and then used inside the logged-out block.
        String me = JCCloudManager.getInstance().mClient.getServerUid();
        whileLoggedOut(() -> {
            LemonPeer.send("chat_" + mPeer, me, "Text", "while you were away", "Bob");
            LemonPeer.send("chat_" + mPeer, me, "Text", "call me", "Bob");
        });
        Screens.await(() -> JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid(mPeerUid).getId(), 100, -1, true).size() == 2);
        // Both messages arrive in order, so the snippet shows the later one.
        assertEquals("call me", JCCloudDatabase.getInstance().queryConversationByServerUid(mPeerUid).getSnippetText());
    }
}
