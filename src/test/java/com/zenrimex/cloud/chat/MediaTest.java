/*
 * Tests sending and receiving pictures and the voice recorder in a one-to-one conversation with a
 * peer account named Bob. Setup grants storage and audio permissions and creates Bob's peer
 * account. It then logs Ann in, makes a local conversation keyed by Bob's uid and opens it, and
 * writes a 4x4 PNG to the cache directory as the picture under test. The picture tests compare
 * bytes between the sender's file, the peer's file store and the downloaded copy. The recorder
 * tests drive the record button with made-up touch events and a moved clock.
 */
package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.justalk.cloud.lemon.LemonPeer;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.chat.entity.MediaEntity;
import com.zenrimex.cloud.juphooncommon.Accounts;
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Pictures sent and received through the cloud's file store, and a too short recording. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private String mBob;
    private String mBobUid;
    private ConversationActivity mConversation;
    private File mPicture;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    @Before
    public void openConversationWithBob() throws Exception {
        // Both permissions are granted before any screen opens, so the picker and the recorder
        // find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        mBob = Accounts.newPhone();
        mBobUid = LemonPeer.account("chat_" + mBob, "peer-password");
        MainActivity main = Screens.startLoggedIn(Accounts.newPhone(), "Ann");
        // The conversation must exist before launch, because launching and messages() both look it
        // up by Bob's uid.
        JCCloudDatabase.getInstance().getOrCreateConversation(0, mBobUid, "Bob", System.currentTimeMillis());
        ConversationActivity.launchConversationActivity(main, mBobUid);
        mConversation = Screens.next();
        mPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(mPicture)) {
            // The 4x4 size matches the width and height given to MediaEntity in the send test.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    /**
     * Reads the local messages of Bob's conversation; getId() fails with a null pointer exception
     * if that conversation no longer exists.
     */
    private List<JCConversationMessageData> messages() {
        return JCCloudDatabase.getInstance().queryMessages(
                JCCloudDatabase.getInstance().queryConversationByServerUid(mBobUid).getId(), 100, -1, true);
    }

    @Test
    public void pickedPictureIsUploadedAndSent() throws Exception {
        mConversation.findViewById(R.id.iv_share_picture).performClick();
        // Reads the picker intent the tap started, without running the picker, so its result can
        // be fed back by hand.
        Intent pick = shadowOf(mConversation).peekNextStartedActivityForResult().intent;
        assertEquals(MediaPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<MediaEntity> picked = new ArrayList<>();
        // The picked entry points at the test PNG and carries its 4x4 size.
        picked.add(new MediaEntity(mPicture.getPath(), false, 4, 4, 0));
        // Returns the list to the conversation under "media_list", as the picker would on success.
        shadowOf(mConversation).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("media_list", picked));

        // Waits for exactly one message in state 2 before checking the upload.
        Screens.await(() -> messages().size() == 1 && messages().get(0).getState() == 2);
        JCConversationMessageData sent = messages().get(0);
        assertEquals("Image", sent.getContentType());
        // Equal transferred and total sizes show the upload ran to the end.
        assertEquals(sent.getTotalSize(), sent.getTranferSize());
        // Bob's inbox must hold nothing but the file URL of the sent message.
        assertEquals(List.of(sent.getFileUrl()), LemonPeer.inbox("chat_" + mBob));
        // The file the peer side stores at that URL must match the picture byte for byte.
        assertArrayEquals(Files.readAllBytes(mPicture.toPath()), Files.readAllBytes(LemonPeer.file(sent.getFileUrl()).toPath()));
    }

    @Test
    public void receivedPictureIsDownloadedThenShown() throws Exception {
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.png");
        // The thumbnail's three bytes differ from the PNG, so the row's thumbnail can be told
        // apart from the full picture.
        Files.write(thumb.toPath(), new byte[]{1, 2, 3});
        // The returned URI is used only as the message of the file assertion below.
        String uri = LemonPeer.sendFile("chat_" + mBob, JCCloudManager.getInstance().mClient.getServerUid(), "Image",
                mPicture, thumb, "Bob");
        // the row shows the sender's thumbnail, fetched as the message arrives
        Screens.await(() -> messages().size() == 1 && messages().get(0).getThumbPath() != null);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(messages().get(0).getThumbPath()).toPath()));
        // Waits until the row is laid out before tapping its content.
        Screens.await(() -> ((RecyclerView) mConversation.findViewById(R.id.recycler_view_contacts))
                .getChildCount() == 1);
        ((RecyclerView) mConversation.findViewById(R.id.recycler_view_contacts))
                .getChildAt(0).findViewById(R.id.content).performClick();
        Screens.await(() -> ImagePreviewActivity.class.getName().equals(Screens.started()));
        // The full picture is saved in mFileSaveDir under the message's unique id with a ".png"
        // extension once the preview opens.
        File downloaded = new File(JCCloudManager.getInstance().mFileSaveDir, messages().get(0).getUniqueId() + ".png");
        assertTrue(uri, downloaded.isFile());
        assertArrayEquals(Files.readAllBytes(mPicture.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void tooShortRecordingIsNotSent() {
        long now = SystemClock.uptimeMillis();
        // The press is released 300 ms after it starts.
        mConversation.findViewById(R.id.iv_record).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mConversation.findViewById(R.id.iv_record).dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, 0, 0));
        // A press that short gives the toast 录音时间太短.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        Screens.advance(500);
        // Even after 500 ms more on the clock, no message is stored.
        assertTrue(messages().isEmpty());
    }

    /** A recording ends when the system cancels the touch, and when the screen goes. */
    @Test
    public void cancelledOrLeftRecordingStops() {
        View record = mConversation.findViewById(R.id.iv_record);
        TextView count = mConversation.findViewById(R.id.tv_time_count);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Screens.advance(1500);
        // After 1500 ms of holding, the counter reads whole seconds, "1s".
        assertEquals("1s", count.getText().toString());
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        Screens.advance(2000);
        // A cancelled touch must stop the count, so two more seconds leave the counter empty.
        assertEquals("", count.getText().toString());

        // A second press starts a new recording. Closing the screens mid-count must stop it, so
        // the counter still reads "1s" two seconds later.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 4000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Screens.advance(1500);
        Screens.closeAll();
        Screens.advance(2000);
        assertEquals("1s", count.getText().toString());
    }
}
