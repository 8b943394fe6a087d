/*
 * Shows the details of one conversation, chosen by the server uid passed in the launching Intent.
 * onCreate reads that uid and then loads data inside dispatchIm: the conversation record, its
 * member list, whether it is a group, and the current user's role. Building the views and
 * attaching the listeners are then posted back with runOnUiThread, so the screen is set up only
 * after the data is loaded. From the screen, the user can pin the conversation, clear its
 * messages, rename the group (owner only), dissolve or leave the group, and open member invitation
 * through the adapter.
 */
package com.zenrimex.cloud.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.adapter.ConversationInfoAdapter;
import com.zenrimex.cloud.chat.utils.CommonUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.chat.view.ToolBar;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCConversationData;
import com.zenrimex.cloud.wrapper.JCGroupMemberData;
import com.zenrimex.cloud.wrapper.JCGroupWrapper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：会话信息页面
 **/
public class ConversationInfoActivity extends AppCompatActivity {

    /**
     * The Intent extra key; launch writes it and handleIntent reads it.
     */
    public static final String KEY_CONVERSATION_SERVER_UID = "conversationServerUid";
    private ConversationInfoAdapter mAdapter;
    /**
     * Filled once in initData. The same list is handed to the adapter and to
     * InviteMembersActivity.
     */
    private List<CommonContactData> mMemberDataList = new ArrayList<>();
    private String mConversationName;//会话名称
    private String mServerUid;
    /**
     * Stays null until the query in initData finishes.
     */
    private JCConversationData mConversationData;//会话实体数据
    private boolean mIsGroup;
    /**
     * True only when the current user's group role equals 257. It decides between dissolving and
     * leaving, and whether renaming is allowed.
     */
    private boolean mIsGroupOwner = false;
    private TextView mGroupNameTv;
    private SwitchCompat mTopChatSwitch;

    public static void launch(Activity source,String conversationUId) {
        Intent intent = new Intent(source, ConversationInfoActivity.class);
        intent.putExtra(KEY_CONVERSATION_SERVER_UID, conversationUId);
        source.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conversation_info);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // handleIntent must run first, because every query in initData is keyed by mServerUid.
        handleIntent();
        initData();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mServerUid = intent.getStringExtra(KEY_CONVERSATION_SERVER_UID);
    }

    private void initData() {
        JCCloudManager.getInstance().dispatchIm(() -> {
            mConversationData = JCCloudDatabase.getInstance().queryConversationByServerUid(mServerUid);
            // A conversation type of 1 is treated as a group; any other type takes the one-to-one
            // branch.
            mIsGroup = mConversationData.getType() == 1;
            mConversationName = mConversationData.getName();
            if (mIsGroup) {//群会话
                List<JCGroupMemberData> memberDataList = JCCloudDatabase.getInstance().queryGroupMembers(mServerUid);
                for (JCGroupMemberData member : memberDataList) {
                    // A null or empty user id is stored as "", while the display name is passed
                    // through unchanged.
                    mMemberDataList.add(new CommonContactData(member.getMemberServerUid(), TextUtils.isEmpty(member.getUserId()) ? "" : member.getUserId(), member.getDisplayName()));
                }
                // Looks up the current user's own membership record in this group, only to read
                // its role.
                JCGroupMemberData memberData = JCCloudDatabase.getInstance().queryGroupMember(mServerUid, JCCloudManager.getInstance().mClient.getServerUid());
                mIsGroupOwner = memberData.getRole() == 257;
            } else {//单聊会话
                // In a one-to-one chat the conversation's server uid is used to find the contact;
                // if none is found, the member list stays empty.
                CommonContactData contactData = CommonDatabase.INSTANCE.queryContactByServerUid(mServerUid);
                if (contactData != null) {
                    mMemberDataList.add(contactData);
                }
            }
            // View setup waits for the data, so the adapter gets the filled list and the switch
            // shows the stored priority.
            runOnUiThread(() -> {
                initView();
                initListener();
            });
        });
    }

    private void initView() {
        ToolBar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_contacts);
        RelativeLayout groupHeadLayout = findViewById(R.id.rl_group_head);
        CharCircleView groupHeadView = findViewById(R.id.iv_group_head);
        RelativeLayout groupNameLayout = findViewById(R.id.rl_group_name);
        RelativeLayout exitLayout = findViewById(R.id.rl_exit);
        TextView exitTv = findViewById(R.id.tv_exit);
        mGroupNameTv = findViewById(R.id.tv_group_name);
        mTopChatSwitch = findViewById(R.id.switch_top_chat);
        toolbar.setTitle(getString(R.string.im_info));
        if (mConversationData != null) {
            // The checked state is set before initListener attaches the listener, so this first
            // value does not trigger setConversationPriority.
            mTopChatSwitch.setChecked(mConversationData.isPriority());
        }
        // The label is set in every case, but the exit row is made visible only for groups.
        exitTv.setText(mIsGroupOwner ? R.string.im_dissolution_group : R.string.im_exit_group);
        if (mIsGroup) {//群会话
            groupHeadLayout.setVisibility(View.VISIBLE);
            groupNameLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.VISIBLE);
            groupHeadView.setText(mConversationName);
            mGroupNameTv.setText(mConversationName);
        }
        mAdapter = new ConversationInfoAdapter(mMemberDataList);
        recyclerView.setAdapter(mAdapter);
        // Members are laid out five per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
    }

    private void initListener() {
        mTopChatSwitch.setOnCheckedChangeListener((button, isChecked) -> setConversationPriority(isChecked));
        // The adapter's click callback opens the member invitation screen with the current member
        // list.
        mAdapter.setOnClickListener(this::startInviteGroupMembersActivity);
    }

    /**
     * Routes clicks by view id; ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_group_name://修改群名称
                changeGroupName();
                break;
            case R.id.rl_clear_chat_history://清空聊天记录
                clearChatHistory();
                break;
            case R.id.rl_exit://退出会话
                exitConversation();
                break;
        }
    }

    private void clearChatHistory() {
        View view = LayoutInflater.from(this).inflate(R.layout.im_dialog_clear_chat_history, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.show();
        Window alertDialogWindow = alertDialog.getWindow();
        // If the dialog has no window, the method returns before the buttons are wired, and they
        // then do nothing.
        if (alertDialogWindow == null) {
            return;
        }
        // The size is applied after show(); 280 by 234 dp is converted to pixels for this screen's
        // density.
        alertDialogWindow.setLayout(CommonUtils.dip2px(this, 280), CommonUtils.dip2px(this, 234));
        view.findViewById(R.id.btn_sure).setOnClickListener(v -> {
            JCCloudManager.getInstance().dispatchIm(() -> {
                // Deletes by the local conversation id. The toast and the dismiss are then posted
                // back to the UI thread.
                JCCloudDatabase.getInstance().deleteMessagesByConversationId(mConversationData.getId());
                runOnUiThread(() -> {
                    Toast.makeText(this, getString(R.string.im_clear_success), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                });
            });
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> alertDialog.dismiss());
    }

    //置顶会话/取消置顶会话
    private void setConversationPriority(boolean isChecked) {
        // The result callback is empty, so the switch keeps showing whatever the user chose.
        JCCloudManager.getInstance().setConversationPriority(mConversationData.getId(), isChecked, (success, resultCode, resultData) -> {

        });
    }

    //退出/解散会话
    private void exitConversation() {
        // Only a failure is reported here, as a toast with the result code; success needs no
        // action in this method.
        if (mIsGroupOwner) {//解散
            JCGroupWrapper.dissolve(mServerUid, (success, resultCode, resultData) -> {
                if (!success) {
                    Toast.makeText(this, "dissolve group failed, reason = " + resultCode, Toast.LENGTH_SHORT).show();
                }
            });
        } else {//退出
            JCGroupWrapper.leave(mServerUid, (success, resultCode, resultData) -> {
                if (!success) {
                    Toast.makeText(this, "leave group failed, reason = " + resultCode, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //添加/删除群成员
    private void startInviteGroupMembersActivity() {
        InviteMembersActivity.launch(this, mIsGroup, mServerUid, mMemberDataList);
    }

    //不是群主不能修改群名称
    private void changeGroupName() {
        // A non-owner's tap returns silently, with no dialog.
        if (!mIsGroupOwner) {
            return;
        }
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.im_tips))
                .setPlaceholder(getString(R.string.im_input_new_group_name))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(getString(R.string.im_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(getString(R.string.im_sure), (dialog, index) -> {
                    // The typed text is sent as it is, with no check for empty input. The callback
                    // reads the edit text again to show the new name.
                    JCGroupWrapper.changeGroupName(mServerUid, builder.getEditText().getText().toString(), (success, resultCode, resultData) -> {
                        if (success) {
                            mGroupNameTv.setText(builder.getEditText().getText().toString());
                        } else {
                            Toast.makeText(this, "#changeGroupName failed, reason = " + resultCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The dialog closes right after the request is sent, without waiting for the
                    // callback.
                    dialog.dismiss();
                }).create().show();
    }

}
