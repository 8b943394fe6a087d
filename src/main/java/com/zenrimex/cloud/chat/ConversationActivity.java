/*
 * Shows one chat conversation, picked by the server uid that launchConversationActivity puts into
 * the intent, and lets the user send text, picked or captured images and videos, held-to-record
 * audio and locations, or start a call. onCreate reads the uid, builds the list adapter over
 * mMessageDataList, and hands initData to JCCloudManager.dispatchIm; initData posts its screen
 * updates back through runOnUiThread. After that, the list is kept in step with the database
 * through EventBus JCEvent events. Actions that need permissions go through the permission
 * dispatcher to the @NeedsPermission methods. Those methods open other screens, whose results come
 * back to onActivityResult by request code. mTakenFilePath carries a capture's target file across
 * that round trip.
 */
package com.zenrimex.cloud.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zenrimex.cloud.JCStorageItem;
import com.zenrimex.cloud.JCUtils;
import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCMessageAddEvent;
import com.zenrimex.cloud.chat.JCEvent.JCMessageDeleteEvent;
import com.zenrimex.cloud.chat.JCEvent.JCMessageUpdateEvent;
import com.zenrimex.cloud.chat.adapter.ConversationMessageAdapter;
import com.zenrimex.cloud.chat.adapter.MessageLongPressPopupAdapter;
import com.zenrimex.cloud.chat.adapter.MoreInfoAdapter;
import com.zenrimex.cloud.chat.entity.MediaEntity;
import com.zenrimex.cloud.chat.utils.AudioUtils;
import com.zenrimex.cloud.chat.utils.CommonUtils;
import com.zenrimex.cloud.chat.utils.FileUtils;
import com.zenrimex.cloud.chat.utils.PhotoBitmapUtils;
import com.zenrimex.cloud.chat.utils.ThumbnailUtils;
import com.zenrimex.cloud.chat.view.BottomActionPanel;
import com.zenrimex.cloud.juphooncommon.data.BatchQueryServerUidData;
import com.zenrimex.cloud.juphooncommon.data.DataOperation;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCConversationData;
import com.zenrimex.cloud.wrapper.JCConversationMessageData;
import com.zenrimex.cloud.wrapper.JCGroupWrapper;
import com.zenrimex.cloud.wrapper.JCMessageWrapper;
import com.zenrimex.cloud.wrapper.JCServerConversationData;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ConversationActivity extends AppCompatActivity implements ConversationMessageAdapter.OnItemClickListener, BottomActionPanel.ActionListener {

    private static final String TAG = "ConversationActivity";

    /**
     * Intent extra key that launchConversationActivity writes and handleIntent reads; both sides
     * must use the same string.
     */
    private static final String KEY_SERVER_UID = "serverUid";

    /**
     * Shared with the adapter by reference from initView onward; it is only cleared and refilled
     * in place, never reassigned, so the adapter always sees its current content.
     */
    private List<JCConversationMessageData> mMessageDataList = new ArrayList<>();

    /**
     * False until initData reads the conversation type, so the adapter is first built as a
     * one-to-one chat and switched later by setIsGroup.
     */
    private boolean mIsGroup;
    private String mServerUid;
    private JCConversationData mConversationData;

    /**
     * Set by capturePicture or captureVideo just before the camera opens; the matching
     * onActivityResult branch reads it to find the recorded file.
     */
    private String mTakenFilePath;

    private RecyclerView mRecyclerView;
    private ConversationMessageAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private PopupWindow mLongPressPopup;
    private TextView mTitleTv;
    private BottomActionPanel mBottomActionPanel;

    private AudioUtils mAudioRecorder = AudioUtils.getInstance();//录音器
    /**
     * Whole seconds of the current recording, raised by mTimerTask once a second and reset to 0
     * only after a recording long enough to be sent.
     */
    private int mCurrentTimeCount = 0;
    private Handler mTimerHandler = new Handler();
    private String mAudioFilePath;//录音保存的文件路径
    /**
     * Ticks once a second while recording: it shows the raised count, for example "3s" on the
     * third tick, then reposts itself; startRecord stops the chain with
     * removeCallbacksAndMessages.
     */
    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            mBottomActionPanel.timeCountTv.setText(String.format(Locale.getDefault(), "%ds", ++mCurrentTimeCount));
            mTimerHandler.postDelayed(mTimerTask, 1000);
        }
    };
    /**
     * Every touch on the record button, down, move, up and cancel alike, goes through the
     * permission check into startRecord; returning true consumes the event so the button sees the
     * whole gesture.
     */
    private final View.OnTouchListener mRecordAudioListener = (view, motionEvent) -> {
        ConversationActivityPermissionsDispatcher.startRecordWithPermissionCheck(this, motionEvent);
        return true;
    };

    /**
     * Request codes for startActivityForResult; onActivityResult tells the four result kinds apart
     * by these values alone.
     */
    private static final int REQUEST_RESULT_CODE_SHARE_LOCATION = 201;
    private static final int REQUEST_RESULT_CHOOSE_IMAGE_OR_VIDEO = 200;
    private static final int REQUEST_RESULT_CODE_CAMERA_PICTURE = 202;
    private static final int REQUEST_RESULT_CODE_CAMERA_VIDEO = 203;

    /**
     * 进入会话界面
     *
     * @param context   上下文
     * @param serverUid 唯一标识
     */
    public static void launchConversationActivity(Activity context, String serverUid) {
        // The uid is the only extra the screen needs; everything else is loaded from the local
        // database by it.
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_SERVER_UID, serverUid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conversation);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        // Registering first means the latest sticky JCEvent is delivered straight away, before
        // initData has set mConversationData; the message branches of onEvent ignore events while
        // it is null.
        EventBus.getDefault().register(this);

        // handleIntent may call finish, but finish only schedules the close, so onCreate still
        // runs the steps below.
        handleIntent();

        initView();

        // Loading is handed to dispatchIm rather than run inline; the list and title fill in
        // later, when initData posts its runOnUiThread block.
        JCCloudManager.getInstance().dispatchIm(this::initData);

        // Listeners are attached after initView because they use the adapter, panel and
        // RecyclerView it finds and builds.
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dropping text focus when the screen is no longer visible keeps the input from holding
        // focus in the background.
        mBottomActionPanel.clearTextFocus();
    }

    @Override
    protected void onDestroy() {
        mBottomActionPanel.onDestroy();
        // a recording under way stops with the screen
        mTimerHandler.removeCallbacksAndMessages(null);
        mAudioRecorder.stopRecord();

        // The scroll listener added in initListener is removed here; the layout-change listener is
        // not.
        mRecyclerView.removeOnScrollListener(scrollListener);

        // Unregistering before super.onDestroy stops further events from reaching views that are
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleIntent reads; without it
        // the old uid would be loaded again.
        setIntent(intent);
        handleIntent();
        // Reloads everything for the possibly different uid, reusing the same adapter and list.
        refreshActivity();
    }

    /**
     * 处理intent
     */
    private void handleIntent() {
        Intent intent = getIntent();
        mServerUid = intent.getStringExtra(KEY_SERVER_UID);
        // An empty or absent uid cannot name a conversation, so the screen closes itself.
        if (TextUtils.isEmpty(mServerUid)) {
            Log.i(TAG, "conversation serverUid null");
            finish();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view_contacts);
        mTitleTv = findViewById(R.id.tv_title);
        mBottomActionPanel = findViewById(R.id.ll_bottom_action_panel);

        // The adapter gets the shared list itself, so later in-place changes only need a notify
        // call.
        mAdapter = new ConversationMessageAdapter(ConversationActivity.this, mIsGroup, mMessageDataList);
        mLinearLayoutManager = new LinearLayoutManager(ConversationActivity.this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged redraws a row in place instead of
        // cross-fading it, which matters for the update branch of onEvent.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(defaultItemAnimator);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获得conversation
        mConversationData = JCCloudDatabase.getInstance().queryConversationByServerUid(mServerUid);
        // No stored conversation for this uid leaves the screen empty: no list, title or panel
        // setup happens.
        if (mConversationData == null) {
            return;
        }

        //查询消息
        List<JCConversationMessageData> messages = JCCloudDatabase.getInstance().queryMessages(mConversationData.getId(), 100, -1, true);

        //判断是否是群
        mIsGroup = mConversationData.getType() == 1;

        //消息置为已读
        JCMessageWrapper.markRead(mConversationData.getId());

        // Type 1 counts as a group. For groups, the user's own display name is pushed to the
        // group, and a failure only shows a toast. For one-to-one chats, pullServerData refreshes
        // the peer's name and recipient.
        if (mIsGroup) {
            //更新群显示名
            JCGroupWrapper.changeDisplayName(mServerUid, JCCloudManager.getInstance().mClient.getDisplayName(), (success, code, o) -> {
                if (!success) {
                    Toast.makeText(ConversationActivity.this, getString(R.string.im_change_display_name_failed), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            //同步昵称或移动号
            pullServerData();
        }

        //刷新界面
        runOnUiThread(() -> {
            // Clearing and refilling the shared list, rather than replacing it, keeps the
            // adapter's reference valid.
            mMessageDataList.clear();
            mMessageDataList.addAll(messages);
            mAdapter.setIsGroup(mIsGroup);
            mAdapter.notifyDataSetChanged();

            // The panel is set up only here, once the group flag is known.
            mBottomActionPanel.initPanel(mRecyclerView, mIsGroup);
            mTitleTv.setText(mConversationData.getName());

            //滚到最后一条
            scrollToBottom();
        });

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Registers this activity as both the message-row listener and the bottom panel's action
        // listener, whose callbacks are the overridden methods below.
        mAdapter.setOnItemClickListener(this);
        mBottomActionPanel.setActionListener(this);
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.addOnLayoutChangeListener(layoutChangeListener);
        // Recording is driven by raw touches on the record icon, not clicks, so that press and
        // release can start and stop it.
        mBottomActionPanel.recordIv.setOnTouchListener(mRecordAudioListener);//录音事件监听
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Starting a finger drag on the list closes the keyboard or panel through
            // hideMessageSoft.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideMessageSoft();
            }
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        // The bottom edge moving up means the list got shorter, for example from 1800 to 1200
        // pixels. The scroll is posted 50 ms later so it runs after the new layout has settled and
        // the last message stays in view.
        if (bottom < oldBottom) {
            mRecyclerView.postDelayed(() -> scrollToBottom(), 50);
        }
    };


    /**
     * 同步服务器数据
     */
    private void pullServerData() {
        //同步昵称或移动号
        BatchQueryServerUidData batchQueryServerUidData = new BatchQueryServerUidData(mServerUid);
        DataOperation.Companion.get().batchQueryServerUid(batchQueryServerUidData, new DataOperation.BatchQueryServerUidCallback() {
            @Override
            public void success(List<CommonContactData> commonContactDataList) {
                // The query is made for exactly one uid, so any count other than one is reported
                // and nothing is stored.
                if (commonContactDataList.size() != 1) {
                    Toast.makeText(ConversationActivity.this, "pullServerData error, jsonArray != 1", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both updates go through the ...IfNeed database calls. The recipient is "chat_"
                // plus the returned user id, and startCall later dials that value.
                JCCloudDatabase.getInstance().updateConversationNameIfNeed(mServerUid, commonContactDataList.get(0).getDisplayName());
                JCCloudDatabase.getInstance().updateConversationRecipientIfNeed(mServerUid, "chat_" + commonContactDataList.get(0).getUserId());
            }

            @Override
            public void failed(String errorMsg) {
                Toast.makeText(ConversationActivity.this, "batchQueryServerUid failed:" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /************************************ EventBus相关 ************************************/

    /**
     * EventBus 操作与UI相关
     * sticky 是否支持粘性事件，默认为false
     * threadMode 默认为POSTING,表示事件在哪个线程发布出来的，事件处理函数就会在这个线程中进行，为了避免ANR，尽量避免耗时操作
     *
     * @param event jc事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(JCEvent event) {
        // Every branch except GROUP_DELETE ignores events that belong to other conversations by
        // comparing conversationId with the open conversation; the message branches ignore all
        // while no conversation is open.
        if (event.getEventType() == JCEvent.EventType.MESSAGE_ADD) {//添加消息
            // Each type branch casts to the event subclass that carries that type's payload.
            JCMessageAddEvent jcMessageAddEvent = (JCMessageAddEvent) event;
            List<JCConversationMessageData> messageDataList = jcMessageAddEvent.jcConversationMessageDataList;
            if (messageDataList != null &&
                    !messageDataList.isEmpty() &&
                    mConversationData != null &&
                    jcMessageAddEvent.conversationId == mConversationData.getId()) {
                //标记已读
                JCMessageWrapper.markRead(mConversationData.getId());

                //更新列表
                mMessageDataList.addAll(messageDataList);
                mAdapter.notifyDataSetChanged();

                //接近底部时滚到底部
                int index = mMessageDataList.size() - 1 - mLinearLayoutManager.findLastVisibleItemPosition();
                // index counts the messages below the last visible row. With 50 messages and row
                // 47 last visible, it is 50 - 1 - 47 = 2, below 5, so the list jumps to the end. A
                // user reading far up is not moved.
                if (index < 5) {
                    scrollToBottom();
                }
            }
        } else if (event.getEventType() == JCEvent.EventType.MESSAGE_DELETE) {//删除消息
            JCMessageDeleteEvent jcMessageDeleteEvent = (JCMessageDeleteEvent) event;
            JCConversationMessageData jcConversationMessageData = jcMessageDeleteEvent.jcConversationMessageData;
            if (jcConversationMessageData != null && mConversationData != null &&
                    jcMessageDeleteEvent.conversationId == mConversationData.getId()) {
                // The search runs from the end, where recent messages sit, and removes only the
                // first match by id.
                for (int i = mMessageDataList.size() - 1; i >= 0; i--) {
                    if (mMessageDataList.get(i).getId() == jcConversationMessageData.getId()) {
                        mMessageDataList.remove(i);
                        // notifyItemRemoved, unlike a full refresh, lets the remaining rows
                        // animate into the gap.
                        mAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        } else if (event.getEventType() == JCEvent.EventType.MESSAGE_UPDATE) {//更新消息
            JCMessageUpdateEvent jcMessageUpdateEvent = (JCMessageUpdateEvent) event;
            JCConversationMessageData jcConversationMessageData = jcMessageUpdateEvent.jcConversationMessageData;
            if (jcConversationMessageData != null && mConversationData != null &&
                    jcMessageUpdateEvent.conversationId == mConversationData.getId()) {
                // The first row whose id matches is replaced with the event's object; rows with
                // other ids stay as they are.
                for (int i = 0; i < mMessageDataList.size(); i++) {
                    if (mMessageDataList.get(i).getId() == jcConversationMessageData.getId()) {
                        // Replacing the item at the same index keeps the list order. With change
                        // animations off (initView), notifyItemChanged redraws the row without a
                        // cross-fade.
                        mMessageDataList.remove(i);
                        mMessageDataList.add(i, jcConversationMessageData);
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } else if (event.getEventType() == JCEvent.EventType.CONVERSATION_DELETE) {//删除会话
            // A deleted conversation is re-read in the background. If a server record for the uid
            // still exists, the message channel refreshes it with its update time, and
            // mConversationData is re-read, possibly as null.
            JCCloudManager.getInstance().dispatchIm(() -> {
                JCServerConversationData serverConversationData = JCCloudDatabase.getInstance().queryServerConversation(mServerUid);
                if (serverConversationData != null) {
                    JCCloudManager.getInstance().mMessageChannel.refreshConversation(serverConversationData.getServerUid(), serverConversationData.getUpdateTime());
                }
                mConversationData = JCCloudDatabase.getInstance().queryConversationByServerUid(mServerUid);
                runOnUiThread(() -> {
                    // The shown list is emptied even if the conversation is re-created, so old
                    // rows do not linger.
                    mMessageDataList.clear();
                    mAdapter.notifyDataSetChanged();
                });
            });
        } else if (event.getEventType() == JCEvent.EventType.CONVERSATION_UPDATE) {//更新会话
            JCCloudManager.getInstance().dispatchIm(() -> {
                JCConversationData conversationData = JCCloudDatabase.getInstance().queryConversationByServerUid(mServerUid);
                // mConversationData takes whatever the database returns, null included, so later
                // events for a vanished conversation are ignored.
                mConversationData = conversationData;
                // a conversation deleted here has no title to show
                if (conversationData != null) {
                    runOnUiThread(() -> mTitleTv.setText(conversationData.getName()));
                }
            });
        } else if (event.getEventType() == JCEvent.EventType.GROUP_DELETE) {
            // A deleted group opens MainActivity; this screen itself is not finished here.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * 监听点击事件
     *
     * @param view 点击的View
     */
    public void onClick(View view) {
        int id = view.getId();
        // Only the back and more buttons are handled by id; any other view does nothing.
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                ConversationInfoActivity.launch(this, mServerUid);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_RESULT_CHOOSE_IMAGE_OR_VIDEO://选择图片或者视频
                // Cancelled picks and results without data send nothing.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // 获取选中的图片或视频
                    List<MediaEntity> pickList = intent.getParcelableArrayListExtra("media_list");
                    Map<String, Object> info;
                    // Each picked item becomes its own file message, sent in pick order.
                    for (MediaEntity media : pickList) {
                        File file = new File(media.getPath());
                        String filePath;
                        String contentType;
                        info = new HashMap<>();
                        if (media.isVideo()) {
                            filePath = ThumbnailUtils.getOrCreateThumbnailOfVideo(file);
                            // For a video, width and height come from the generated thumbnail
                            // image; for an image, they come from the MediaEntity.
                            int[] widthHeight = ThumbnailUtils.getImageWidthHeight(filePath);
                            contentType = "Video";
                            info.put("width", widthHeight[0]);
                            info.put("height", widthHeight[1]);
                        } else {
                            filePath = ThumbnailUtils.getOrCreateThumbnailOfImage(file);
                            contentType = "Image";
                            info.put("width", media.getWidth());
                            info.put("height", media.getHeight());
                        }

                        // Group flag 1 or 0, then the full file and its thumbnail. The size is
                        // cast to int. The duration in milliseconds is cast to int before the
                        // divide, so 4500 ms gives 4 s, and an image with no duration gives 0.
                        JCMessageWrapper.sendFile(
                                mIsGroup ? 1 : 0,
                                mServerUid,
                                contentType,
                                file.getPath(),
                                filePath,
                                (int) file.length(),
                                (int) media.getDuration() / 1000,
                                info,
                                -1,
                                false,
                                null
                        );
                    }
                }
                break;
            case REQUEST_RESULT_CODE_SHARE_LOCATION://分享位置
                if (resultCode == Activity.RESULT_OK) {
                    // A result with no data has no selected place, so nothing is sent.
                    if (intent == null) {
                        Log.i(TAG, "select poi item null");
                        return;
                    }
                    PoiItem poiItem = intent.getParcelableExtra("poi_select_item");
                    Map<String, Object> content = new HashMap<>();
                    content.put("latitude", poiItem.getLatLonPoint().getLatitude());
                    content.put("longitude", poiItem.getLatLonPoint().getLongitude());
                    content.put("name", poiItem.getTitle());
                    // detail joins city, area name and snippet with no separator, for example
                    // "CityDistrictStreet 1".
                    content.put("detail", String.format(Locale.getDefault(), "%s%s%s", poiItem.getCityName(), poiItem.getAdName(), poiItem.getSnippet()));
                    // A location goes out as a text message of type "Location" whose body is the
                    // map turned into JSON; startEmbeddedMapActivity reads the same keys back.
                    JCMessageWrapper.sendText(mIsGroup ? 1 : 0, mServerUid, "Location", JCUtils.mapToJson(content), null, false, null);
                }
                break;
            case REQUEST_RESULT_CODE_CAMERA_PICTURE://拍照
                if (resultCode == Activity.RESULT_OK) {
                    // No stored capture path means no known output file, so nothing is sent.
                    if (TextUtils.isEmpty(mTakenFilePath)) {
                        return;
                    }

                    // The returned path, which may differ from mTakenFilePath, is the file that is
                    // sent and thumbnailed.
                    String path = PhotoBitmapUtils.amendRotatePhoto(mTakenFilePath, this);

                    File file = new File(path);

                    //获取缩略图
                    String thumbnailPath = ThumbnailUtils.getOrCreateThumbnailOfImage(file);
                    // Without a thumbnail the photo is not sent at all.
                    if (TextUtils.isEmpty(thumbnailPath)) {
                        return;
                    }
                    Map<String, Object> fileInfo = new HashMap<>();
                    // Width and height are read from the thumbnail, as for picked videos. The
                    // duration argument is 0 for a still photo.
                    int[] widthHeight = ThumbnailUtils.getImageWidthHeight(thumbnailPath);
                    fileInfo.put("width", widthHeight[0]);
                    fileInfo.put("height", widthHeight[1]);
                    JCMessageWrapper.sendFile(
                            mIsGroup ? 1 : 0,
                            mServerUid,
                            "Image",
                            file.getPath(),
                            thumbnailPath,
                            (int) file.length(),
                            0,
                            fileInfo,
                            -1,
                            false,
                            null
                    );
                }
                break;
            case REQUEST_RESULT_CODE_CAMERA_VIDEO://拍摄
                if (resultCode == Activity.RESULT_OK) {
                    // Same guard as the photo branch: with no stored path, nothing is sent.
                    if (TextUtils.isEmpty(mTakenFilePath)) {
                        return;
                    }

                    File file = new File(mTakenFilePath);

                    //获取缩略图
                    String filePath = ThumbnailUtils.getOrCreateThumbnailOfVideo(file);
                    // Without a thumbnail the video is not sent.
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    Map<String, Object> fileInfo = new HashMap<>();
                    int[] widthHeight = ThumbnailUtils.getImageWidthHeight(filePath);
                    fileInfo.put("width", widthHeight[0]);
                    fileInfo.put("height", widthHeight[1]);
                    // The duration comes from the recorded file in milliseconds and is divided
                    // down to whole seconds, so 12800 ms becomes 12.
                    JCMessageWrapper.sendFile(
                            mIsGroup ? 1 : 0,
                            mServerUid,
                            "Video",
                            file.getPath(),
                            filePath,
                            (int) file.length(),
                            FileUtils.getMediaDuring(mTakenFilePath) / 1000,
                            fileInfo,
                            -1,
                            false,
                            null
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(ConversationMessageAdapter.MessageHolder holder, int position) {
        // position indexes the shared list, which matches the adapter's rows because the adapter
        // shows that list.
        JCConversationMessageData data = mMessageDataList.get(position);

        int type;
        // Content type strings map to local codes 0 to 3. Any other type, Text included, gets -1
        // and a tap does nothing.
        switch (data.getContentType()) {
            case "Image":
                type = 0;
                break;
            case "Video":
                type = 1;
                break;
            case "Audio":
                type = 2;
                break;
            case "Location":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }

        switch (type) {
            case 0://Image
                downloadOrPreviewImageAndVideo(data, false, holder);
                break;
            case 1://Video
                downloadOrPreviewImageAndVideo(data, true, holder);
                break;
            case 2://Audio
                // Direction 0 plays the local filePath directly. Any other direction uses the
                // download cache below.
                if (data.getDirection() == 0) {//发送的音频
                    mAudioRecorder.startPlay(data.getFilePath());
                } else {
                    // The cache path is the save dir, the message's uniqueId and the extension of
                    // fileUrl from its last dot. For ".../voice.aac" that gives
                    // <dir>/<uniqueId>.aac, so repeat taps find the same file.
                    String path = JCCloudManager.getInstance().mFileSaveDir + "/" + data.getUniqueId() + data.getFileUrl().substring(data.getFileUrl().lastIndexOf("."));
                    File file = new File(path);
                    // A file already on disk is played without downloading again.
                    if (file.exists()) {//检查本地文件是否存在，存在直接播放
                        mAudioRecorder.startPlay(file.getPath());
                    } else {//否则去下载
                        JCMessageWrapper.downloadFileWithBlock(data.getFileUrl(), path, (success, code, o) -> {
                            // Playback starts only on success with progress 100; a success at
                            // lower progress does nothing.
                            if (success && ((JCStorageItem) o).getProgress() == 100) {
                                mAudioRecorder.startPlay(file.getPath());
                            } else {
                                if (!success) {
                                    Toast.makeText(ConversationActivity.this, getString(R.string.im_download_file_failed), Toast.LENGTH_SHORT).show();
                                    // On failure the partial file is deleted, so the exists check
                                    // above will not later play a broken file.
                                    file.delete();
                                }
                            }
                        });
                    }
                }
                break;
            case 3://Location
                startEmbeddedMapActivity(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(int position, View view, float x, float y, float posX, float posY) {
        JCConversationMessageData data = mMessageDataList.get(position);
        List<String> list = new ArrayList<>();
        // Delete is always offered; Copy is added only for plain text messages.
        list.add(MessageLongPressPopupAdapter.DELETE);
        if (TextUtils.equals("Text", data.getContentType())) {
            list.add(MessageLongPressPopupAdapter.COPY);
        }
        View contentView = View.inflate(ConversationActivity.this, R.layout.im_popup_window_long_press, null);
        RecyclerView recyclerViewFunction = contentView.findViewById(R.id.recycler_view_function);
        MessageLongPressPopupAdapter messageLongPressPopupAdapter = new MessageLongPressPopupAdapter(list);
        recyclerViewFunction.setAdapter(messageLongPressPopupAdapter);
        recyclerViewFunction.setLayoutManager(new LinearLayoutManager(ConversationActivity.this, RecyclerView.VERTICAL, false));
        // A new popup is created on each long press; mLongPressPopup holds the latest one for
        // dismissLongPressPopup.
        mLongPressPopup = new PopupWindow(ConversationActivity.this);
        mLongPressPopup.setContentView(contentView);
        mLongPressPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mLongPressPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup without picking an item.
        mLongPressPopup.setOutsideTouchable(true);
        // The item count is passed so the popup can be shifted by its full height when it opens
        // upward.
        showAtTouchPointInAnchorView(messageLongPressPopupAdapter.getItemCount(), view, x, y, posX, posY);
        // The tapped index is looked up in the same list given to the adapter, so labels and
        // actions stay aligned.
        messageLongPressPopupAdapter.setOnItemClickListener(index -> {
            switch (list.get(index)) {
                case MessageLongPressPopupAdapter.COPY:
                    copyText(data.getContent());
                    dismissLongPressPopup();
                    break;
                case MessageLongPressPopupAdapter.DELETE:
                    //删除某条消息
                    deleteMessage(data.getId());
                    dismissLongPressPopup();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the dispatcher, which runs the pending @NeedsPermission method once
        // the request is granted.
        ConversationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSharePicture() {
        // Opens the media picker only once storage read permission is held.
        ConversationActivityPermissionsDispatcher.choosePictureOrVideoWithPermissionCheck(ConversationActivity.this);
    }

    @Override
    public void onOpenCamera() {
        String[] items = {"拍摄照片", "拍摄视频"};
        new QMUIDialog.MenuDialogBuilder(this)
                .addItems(items, (qmuiDialog, i) -> {
                    // Item 0 captures a photo; any other index captures a video. The dialog closes
                    // after either choice.
                    switch (i) {
                        case 0:
                            ConversationActivityPermissionsDispatcher.capturePictureWithPermissionCheck(ConversationActivity.this);
                            break;
                        default:
                            ConversationActivityPermissionsDispatcher.captureVideoWithPermissionCheck(ConversationActivity.this);
                            break;
                    }
                    qmuiDialog.dismiss();
                })
                .create()
                .show();
    }

    @Override
    public void onSendText() {
        String text = mBottomActionPanel.getInputText();
        // Empty input sends nothing and leaves the field untouched.
        if (!TextUtils.isEmpty(text)) {
            JCMessageWrapper.sendText(
                    mIsGroup ? 1 : 0,
                    mServerUid,
                    "Text",
                    text,
                    null,
                    false,
                    null
            );
            // The input is cleared only after a send.
            mBottomActionPanel.emptyInput();
        }
    }

    @Override
    public void onMoreBtnClick(String action) {
        // Voice and video calls share startCall and differ only by its isVideo flag; unknown
        // actions are ignored.
        switch (action) {
            case MoreInfoAdapter.MoreType.LOCATION:
                ConversationActivityPermissionsDispatcher.startLocationActivityWithPermissionCheck(ConversationActivity.this);
                break;
            case MoreInfoAdapter.MoreType.START_AUDIO:
                ConversationActivityPermissionsDispatcher.startCallWithPermissionCheck(ConversationActivity.this, false);
                break;
            case MoreInfoAdapter.MoreType.START_VIDEO:
                ConversationActivityPermissionsDispatcher.startCallWithPermissionCheck(ConversationActivity.this, true);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新当前界面
     */
    private void refreshActivity() {
        // initData posts its own list refresh; the extra block then sets the group flag again and
        // redraws every row.
        JCCloudManager.getInstance().dispatchIm(() -> {
            initData();
            runOnUiThread(() -> {
                mAdapter.setIsGroup(mIsGroup);
                mAdapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * 拍摄照片
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void capturePicture() {
        // A random UUID name keeps each capture in its own file under the save dir.
        mTakenFilePath = JCCloudManager.getInstance().mFileSaveDir + "/" + UUID.randomUUID().toString() + ".png";

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mTakenFilePath);
        // Any file already at the path is removed first, so only the camera's new output is found
        // there.
        if (file.exists()) {
            file.delete();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePhotoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(this, "com.zenrimex.cloud.chat.fileProvider", file);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // The camera writes straight to mTakenFilePath; the REQUEST_RESULT_CODE_CAMERA_PICTURE
        // branch of onActivityResult picks it up.
        startActivityForResult(takePhotoIntent, REQUEST_RESULT_CODE_CAMERA_PICTURE);
    }

    /**
     * 拍摄视频
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void captureVideo() {
        mTakenFilePath = JCCloudManager.getInstance().mFileSaveDir + "/" + UUID.randomUUID().toString() + ".mp4";

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality extra of 1 asks the camera for high-quality video.
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Size limit of 10 MiB times 0.85: 10485760 × 0.85 = 8912896 bytes, about 8.5 MiB.
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) (10 * 1024 * 1024L * 0.85f));

        // Same content-URI switch as capturePicture, here for the .mp4 target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takeVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(this, "com.zenrimex.cloud.chat.fileProvider", new File(mTakenFilePath));
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTakenFilePath)));
        }

        startActivityForResult(takeVideoIntent, REQUEST_RESULT_CODE_CAMERA_VIDEO);
    }

    /**
     * 选择图片或者视频
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void choosePictureOrVideo() {
        // The picker's chosen items come back under "media_list" to
        // REQUEST_RESULT_CHOOSE_IMAGE_OR_VIDEO.
        MediaPickActivity.launchMultipleMediaPickActivity(ConversationActivity.this, REQUEST_RESULT_CHOOSE_IMAGE_OR_VIDEO);
    }

    /**
     * 拨打音视频通话
     *
     * @param isVideo true音视频通话；false,纯音频通话
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    void startCall(boolean isVideo) {
        // With no network, a toast is shown and no call is tried.
        if (!JCCloudManager.getInstance().mNet.hasNet()) {
            Toast.makeText(this, getString(R.string.im_net_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing active call blocks a new one.
        if (JCCloudManager.getInstance().mCall.getActiveCallItem() != null) {
            Toast.makeText(this, getString(R.string.im_call_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The caller's own server uid travels with the call as a one-field JSON string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serverUid", JCCloudManager.getInstance().mClient.getServerUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callee is the conversation's recipient, which pullServerData keeps up to date for
        // one-to-one chats.
        JCCloudManager.getInstance().mCall.call(mConversationData.getRecipient(), isVideo, jsonObject.toString());
    }

    /**
     * 分享位置
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void startLocationActivity() {
        // The chosen place comes back to onActivityResult as "poi_select_item".
        Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, REQUEST_RESULT_CODE_SHARE_LOCATION);
    }

    /**
     * 开始/结束录音
     *
     * @param event 触摸屏事件
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void startRecord(MotionEvent event) {
        if (mAudioRecorder == null) {
            mAudioRecorder = AudioUtils.getInstance();
        }
        // Any audio playback is stopped on each touch event, so recording and playback never
        // overlap.
        AudioUtils.getInstance().stopPlay();

        // Only down, up and cancel act; moves fall through to default and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The count shown at press is the current value, 0 after a sent recording, and the
                // timer raises it from there.
                mBottomActionPanel.timeCountTv.setText(String.format(Locale.getDefault(), "%ds", mCurrentTimeCount));
                //开始录音
                mAudioFilePath = JCCloudManager.getInstance().mFileSaveDir + "/" + System.currentTimeMillis() + ".aac";
                // Each recording goes to a new file named by the current time in milliseconds,
                // with an .aac extension.
                mAudioRecorder.startRecord(mAudioFilePath);
                // The first tick comes one second after the press, so a release before that leaves
                // the count at 0.
                mTimerHandler.postDelayed(mTimerTask, 1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //结束录音
                mAudioRecorder.stopRecord();
                // Clears every pending tick on this handler so the counter stops.
                mTimerHandler.removeCallbacksAndMessages(null);
                mBottomActionPanel.timeCountTv.setText("");
                // A count of 0 means the press lasted under a second: a toast is shown and nothing
                // is sent.
                if (mCurrentTimeCount == 0) {
                    Toast.makeText(this, getString(R.string.im_record_too_short), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count is reset before sending, so the next press starts from 0.
                mCurrentTimeCount = 0;
                // Audio has no thumbnail or size info. The length is cast to int, and the duration
                // is read back from the file and turned into whole seconds.
                JCMessageWrapper.sendFile(
                        mIsGroup ? 1 : 0,
                        mServerUid,
                        "Audio",
                        mAudioFilePath,
                        null,
                        (int) (new File(mAudioFilePath)).length(),
                        AudioUtils.getInstance().getAudioDuration(mAudioFilePath) / 1000,
                        null,
                        0,
                        false,
                        null
                );

                break;
            default:
                break;
        }
    }

    /**
     * 跳转到地图展示页面
     *
     * @param data 消息
     */
    private void startEmbeddedMapActivity(JCConversationMessageData data) {
        Map<String, String> map = JCUtils.jsonToMap(data.getContent());
        // content that is not JSON names no place
        if (map == null) {
            return;
        }
        String name = map.get("name");
        String detail = map.get("detail");
        // Latitude and longitude must both be present; requireNonNull throws if either key is
        // missing from the location JSON.
        double lat = Double.parseDouble(Objects.requireNonNull(map.get("latitude")));
        double lng = Double.parseDouble(Objects.requireNonNull(map.get("longitude")));

        Intent intent = new Intent(this, EmbeddedMapActivity.class);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        intent.putExtra("name", name);
        intent.putExtra("detail", detail);
        startActivity(intent);
    }

    /**
     * 隐藏键盘
     */
    private void hideMessageSoft() {
        // Closing the keyboard or panel reuses the panel's back-press handling.
        mBottomActionPanel.supportBackPressed();
    }

    /**
     * 下载/预览图片或视频
     *
     * @param data 消息
     * @param isVideo 视频标志
     * @param holder 消息持有者
     */
    private void downloadOrPreviewImageAndVideo(JCConversationMessageData data, boolean isVideo, ConversationMessageAdapter.MessageHolder holder) {
        // Direction 0 opens the local filePath directly. Any other direction goes through the
        // download cache, keyed by uniqueId and the URL's extension, as for audio.
        if (data.getDirection() == 0) {//自己发的
            startImageOrVideoPreviewActivity(isVideo, data.getFilePath());
        } else {//别人发的
            String path = JCCloudManager.getInstance().mFileSaveDir + "/" + data.getUniqueId() + data.getFileUrl().substring(data.getFileUrl().lastIndexOf("."));
            File file = new File(path);
            if (file.exists()) {//检查本地文件是否存在
                startImageOrVideoPreviewActivity(isVideo, path);
            } else {//否则去下载
                JCMessageWrapper.downloadFileWithBlock(data.getFileUrl(), path, (success, code, o) -> {
                    // The holder is treated as an ImageHolder for both images and videos, since
                    // its progress text and image view are updated here.
                    ConversationMessageAdapter.ImageHolder imageHolder = (ConversationMessageAdapter.ImageHolder) holder;
                    if (success) {
                        JCStorageItem item = (JCStorageItem) o;
                        // The preview opens only when progress is 100 and state is 2. The progress
                        // text is then hidden and the image view re-enabled.
                        if (item.getProgress() == 100 && item.getState() == 2) {
                            startImageOrVideoPreviewActivity(isVideo, path);

                            imageHolder.progressTv.setVisibility(View.GONE);
                            ((ImageView) holder.content).setEnabled(true);
                        } else {
                            // While the download runs, the row shows progress such as "42%", and
                            // the image view is disabled so further taps are ignored.
                            imageHolder.progressTv.setVisibility(View.VISIBLE);
                            imageHolder.progressTv.setText(String.format(Locale.getDefault(), "%d%%", item.getProgress()));
                            ((ImageView) holder.content).setEnabled(false);
                        }
                    } else {
                        // On failure the row goes back to normal, a toast is shown and the partial
                        // file is deleted so it is not taken as cached.
                        imageHolder.progressTv.setVisibility(View.GONE);
                        ((ImageView) holder.content).setEnabled(true);
                        Toast.makeText(ConversationActivity.this, getString(R.string.im_download_file_failed), Toast.LENGTH_SHORT).show();
                        file.delete();
                    }
                });
            }
        }
    }

    /**
     * 根据类型选择相应的activity进行预览
     *
     * @param isVideo 是否是video的标志位
     * @param path 预览的路径
     */
    private void startImageOrVideoPreviewActivity(boolean isVideo, String path) {
        // Videos open in VideoActivity and images in ImagePreviewActivity, both from a local path.
        if (isVideo) {
            VideoActivity.startWithPath(this, path);
        } else {
            ImagePreviewActivity.start(path, ConversationActivity.this);
        }
    }

    /**
     * 消息列表滚动到最后一条
     */
    private void scrollToBottom() {
        // With an empty adapter the position is -1.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * 消失长按弹框
     */
    private void dismissLongPressPopup() {
        // The popup is dismissed and forgotten only while it is showing; otherwise the reference
        // is kept.
        if (mLongPressPopup != null && mLongPressPopup.isShowing()) {
            mLongPressPopup.dismiss();
            mLongPressPopup = null;
        }
    }

    /**
     * 删除对应id的message
     *
     * @param messageId message的id
     */
    private void deleteMessage(long messageId) {
        // Removes the message from the database in the background, then redraws all rows. The
        // shared list itself changes only in onEvent's MESSAGE_DELETE branch.
        JCCloudManager.getInstance().dispatchIm(() -> {
            JCCloudDatabase.getInstance().deleteMessage(messageId);
            runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        });
    }

    /**
     * 将文字复制到粘贴板
     *
     * @param content 要复制的内容
     */
    private void copyText(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", content);
        // requireNonNull turns a missing clipboard service into an immediate exception rather than
        // a later null dereference.
        Objects.requireNonNull(cm).setPrimaryClip(clipData);
    }

    /**
     * 长按点展示PopupWindow
     *
     * @param count popupWindow中item个数
     * @param view 长按事件的View
     * @param x 横坐标相对于view
     * @param y 纵坐标相对于view
     * @param posX 横坐标相对于screen
     * @param posY 纵坐标相对于screen
     */
    private void showAtTouchPointInAnchorView(int count, View view, float x, float y, float posX, float posY) {
        // The screen half holding the touch decides the direction. On a 1080-pixel-wide screen, a
        // touch at 300 is left of 540, so the popup opens to the right. A touch in the top half
        // opens downward.
        boolean showAtRight = (posX < (CommonUtils.getDisplayWidth(this) / 2f));
        boolean showAtBottom = (posY < (CommonUtils.getDisplayHeight(this) / 2f));
        float startX, startY;
        if (showAtRight) {
            startX = x;
        } else {
            // Opening to the left, the popup's right edge lands on the touch. With a popup width
            // of 300 and x of 250, the x offset is -50.
            startX = -(getResources().getDimension(R.dimen.im_popup_window_width) - x);
        }
        if (showAtBottom) {
            // showAsDropDown measures from the anchor's bottom edge, so shifting up by height
            // minus y puts the popup's top at the touch point.
            startY = -(view.getHeight() - y);
        } else {
            // Opening upward moves the popup up by its item count times the item height as well.
            // With height 200, y 80 and two 48-pixel items, the offset is -(200 - 80 + 96) = -216.
            startY = -(view.getHeight() - y + count * getResources().getDimension(R.dimen.im_popup_window_item_height));
        }
        // The float offsets are cut to whole pixels.
        PopupWindowCompat.showAsDropDown(mLongPressPopup, view, (int) startX, (int) startY, Gravity.NO_GRAVITY);
    }

}
