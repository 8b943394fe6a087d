/*
 * Drives the group screens end to end against the account and peer servers, which start once per
 * class. Before each test, two peer accounts are made and saved as local contacts named Bob and
 * Cid, and Ann is logged in. After each test, every screen is closed and the call and client
 * objects are destroyed, so the next test starts from nothing. One test follows the creator from
 * picking members through naming, adding, messaging, renaming, clearing and exiting. The other has
 * a peer make a group that includes Ann. Group state is checked in the local cloud database, on
 * screen, and through what LemonPeer reports from the server side.
 */
package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.justalk.cloud.lemon.LemonPeer;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.juphooncommon.Accounts;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCGroupData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Groups made by the user and by others. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private MainActivity mMain;
    private String mBob;
    /**
     * mBob and mCid hold phone numbers, which become peer account names with the "chat_" prefix.
     * The Uid fields hold the server uids that LemonPeer.account returns, used as contact ids and
     * group member ids.
     */
    private String mBobUid;
    private String mCid;
    private String mCidUid;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    @Before
    public void loggedInWithContacts() throws Exception {
        mBob = Accounts.newPhone();
        mCid = Accounts.newPhone();
        // Peer accounts take the same "chat_" + phone form that the app's own user id is checked
        // for in MainTest.
        mBobUid = LemonPeer.account("chat_" + mBob, "peer-password");
        mCidUid = LemonPeer.account("chat_" + mCid, "peer-password");
        mMain = Screens.startLoggedIn(Accounts.newPhone(), "Ann");
        // Saving both peers as contacts is what fills the invite list, whose rows the test waits
        // to number exactly two.
        CommonDatabase.INSTANCE.saveContacts(Arrays.asList(new CommonContactData(mBobUid, mBob, "Bob"),
                new CommonContactData(mCidUid, mCid, "Cid")));
    }

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    /**
     * Tests read get(0) from this list, so each test relies on holding exactly one group at a
     * time.
     */
    private static List<JCGroupData> groups() {
        return JCCloudDatabase.getInstance().queryGroups();
    }

    @Test
    public void ownerCreatesMessagesRenamesClearsAndDissolves() {
        InviteMembersActivity.launch(mMain);
        InviteMembersActivity invite = Screens.next();
        RecyclerView contacts = invite.findViewById(R.id.recycler_view_contacts);
        // The wait needs both rows laid out, because getChildAt returns null for a row that is not
        // yet a child view.
        Screens.await(() -> contacts.getChildCount() == 2);
        ((CheckBox) contacts.getChildAt(0).findViewById(R.id.check_box)).setChecked(true);
        invite.findViewById(R.id.tv_confirm).performClick();
        // Confirming the member choice opens a dialog for the group name, and its EditText is
        // found by type in the dialog's view tree.
        EditText name = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        name.setText("Team");
        // the confirm button stays off while the group is being made (the IM thread held meanwhile)
        CountDownLatch im = new CountDownLatch(1);
        // Queues a task that holds the IM thread on the latch for up to ten seconds. Group
        // creation queued behind it cannot finish, so the next assertions can see the screen while
        // creation is still pending.
        JCCloudManager.getInstance().dispatchIm(() -> {
            try {
                im.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Screens.advance(0);
        assertFalse(invite.findViewById(R.id.tv_confirm).isEnabled());
        // Releases the held IM thread so creation can go on. Without this, the thread stays
        // blocked until the ten-second timeout.
        im.countDown();
        Screens.await(() -> ConversationActivity.class.getName().equals(Screens.started()));
        String groupId = groups().get(0).getServerUid();
        assertEquals("Team", groups().get(0).getName());
        String me = JCCloudManager.getInstance().mClient.getServerUid();
        // The creator's stored role is expected to be 257; the joining member in the other test
        // gets 259.
        assertEquals(257, JCCloudDatabase.getInstance().queryGroupMember(groupId, me).getRole());
        // Two members are expected: Ann and the single contact whose box was checked.
        assertEquals(2, JCCloudDatabase.getInstance().queryGroupMembers(groupId).size());
        Screens.next();

        // The invite screen opens for the existing group with Bob passed in the member list.
        // Checking the second row and then seeing three members shows the checked contact was
        // added.
        InviteMembersActivity.launch(mMain, true, groupId, new ArrayList<>(Arrays.asList(new CommonContactData(mBobUid, mBob, "Bob"))));
        InviteMembersActivity add = Screens.next();
        RecyclerView more = add.findViewById(R.id.recycler_view_contacts);
        Screens.await(() -> more.getChildCount() == 2);
        ((CheckBox) more.getChildAt(1).findViewById(R.id.check_box)).setChecked(true);
        add.findViewById(R.id.tv_confirm).performClick();
        Screens.await(() -> ConversationActivity.class.getName().equals(Screens.started()));
        assertEquals(3, JCCloudDatabase.getInstance().queryGroupMembers(groupId).size());

        ConversationActivity conversation = Screens.next();
        // The server-side group description must list Ann as "uid=Ann" before the message is sent.
        Screens.await(() -> LemonPeer.group(groupId).contains(me + "=Ann"));
        ((TextView) conversation.findViewById(R.id.et_input)).setText("hi team");
        conversation.findViewById(R.id.iv_send).performClick();
        // The text has to reach both peers' inboxes, so delivery goes to every other member.
        Screens.await(() -> LemonPeer.inbox("chat_" + mBob).contains("hi team")
                && LemonPeer.inbox("chat_" + mCid).contains("hi team"));

        ConversationInfoActivity.launch(conversation, groupId);
        ConversationInfoActivity info = Screens.next();
        // Waits for the group name to show before tapping its row, so the rename dialog opens on a
        // loaded screen.
        Screens.await(() -> Screens.texts(info).contains("Team"));
        info.onClick(info.findViewById(R.id.rl_group_name));
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Team 2");
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Screens.await(() -> "Team 2".equals(((TextView) info.findViewById(R.id.tv_group_name)).getText().toString()));
        // The new name must also reach the server, where the group description starts with the
        // name and a space.
        assertTrue(LemonPeer.group(groupId).startsWith("Team 2 "));

        info.onClick(info.findViewById(R.id.rl_clear_chat_history));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // The group conversation is looked up by its server uid, and its local message list must
        // end up empty.
        Screens.await(() -> JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid(groupId).getId(), 100, -1, true).isEmpty());

        info.onClick(info.findViewById(R.id.rl_exit));
        // Exiting removes both the local group and its conversation, and LemonPeer.group then
        // returns null for the id.
        Screens.await(() -> groups().isEmpty() && JCCloudDatabase.getInstance().queryConversationByServerUid(groupId) == null);
        assertNull(LemonPeer.group(groupId));
    }

    @Test
    public void memberHearsOfAGroupAndLeavesIt() {
        String me = JCCloudManager.getInstance().mClient.getServerUid();
        // Bob makes the group "Club" with Ann and Cid as members, and Ann's client takes no action
        // of its own.
        String groupId = LemonPeer.createGroup("chat_" + mBob, "Club", me, mCidUid);
        LemonPeer.sendToGroup("chat_" + mBob, groupId, "welcome", "Bob");
        Screens.await(() -> Screens.texts(mMain).contains("Club"));
        // A member who was added by someone else is stored with role 259, not the creator's 257.
        assertEquals(259, JCCloudDatabase.getInstance().queryGroupMember(groupId, me).getRole());

        ConversationInfoActivity.launch(mMain, groupId);
        ConversationInfoActivity info = Screens.next();
        // The exit row is tapped only once its label 退出群组 has appeared.
        Screens.await(() -> Screens.texts(info).contains("退出群组"));
        info.onClick(info.findViewById(R.id.rl_exit));
        Screens.await(() -> groups().isEmpty());
        // After leaving, Ann's uid no longer appears in the server's description of the group.
        assertTrue(!LemonPeer.group(groupId).contains(me));
    }
}
