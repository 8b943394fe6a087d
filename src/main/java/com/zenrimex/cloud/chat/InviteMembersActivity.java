/*
 * Lets the user pick contacts from the local contact database, either to add them to an existing
 * group conversation or to create a new group. The contact list is loaded through
 * JCCloudManager.dispatchIm and filtered by display name as the search text changes. Results are
 * copied into the list given to the adapter, and the list is refreshed on the UI thread.
 * Confirming reads the adapter's selection: an empty selection just closes the screen, otherwise
 * the launch flag picks addGroupMember or createGroup. The confirm view stays disabled while a
 * request is pending, and a successful request opens ConversationActivity and closes this screen.
 */
package com.zenrimex.cloud.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.JCGroupMember;
import com.zenrimex.cloud.chat.adapter.InviteMembersAdapter;
import com.zenrimex.cloud.chat.view.ToolBar;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCGroupWrapper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员
 */
public class InviteMembersActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = "InviteMembersActivity";

    /**
     * Intent extra keys shared by launch and handleIntent.
     */
    public static final String KEY_GROUP = "group";
    public static final String KEY_CONVERSATION_SERVER_UID = "conversationServerUid";
    public static final String KEY_IN_CHAT_MEMBER_LIST = "inChatMemberList";

    private RecyclerView mRecyclerView;
    private InviteMembersAdapter mAdapter;
    private TextView mConfirmTv;
    private EditText mSearchContentEdt;

    /**
     * True when the selected contacts join the existing group identified by
     * mConversationServerUid; false leads to creating a new group.
     */
    private boolean mIsGroup;
    /**
     * Server id of the current conversation; when set, createGroup puts the first in-chat member
     * at the head of the new group.
     */
    private String mConversationServerUid;

    //列表的全部数据（即服务器通讯录）
    private List<CommonContactData> mServerMembers = new ArrayList<>();

    //当前会话所在成员（仅创建群聊用到） 已勾选成员（添加成员用到）
    private List<CommonContactData> mInChatMembers = new ArrayList<>();

    /**
     * inChatMembers is cast to ArrayList for putParcelableArrayListExtra, so callers pass an
     * ArrayList of contacts.
     */
    public static void launch(Activity context, boolean isGroup, String conversationServerUid, List<CommonContactData> inChatMembers) {
        Intent intent = new Intent(context, InviteMembersActivity.class);
        intent.putExtra(KEY_GROUP, isGroup);
        intent.putExtra(KEY_CONVERSATION_SERVER_UID, conversationServerUid);
        intent.putParcelableArrayListExtra(KEY_IN_CHAT_MEMBER_LIST,
                (ArrayList<CommonContactData>) inChatMembers);
        context.startActivity(intent);
    }

    /**
     * Opens with no extras: mIsGroup reads false, so confirming creates a group, the conversation
     * id is null and the in-chat member list comes back null.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, InviteMembersActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_invite_group_members);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        handleIntent();
        initView();
        initRecyclerView();
        // The adapter must exist before initData, whose UI-thread callback notifies it.
        initData();
        // The listener is attached last, so no search runs before the adapter and list are ready.
        mSearchContentEdt.addTextChangedListener(this);
    }

    private void handleIntent() {
        mIsGroup = getIntent().getBooleanExtra(KEY_GROUP, false);
        mConversationServerUid = getIntent().getStringExtra(KEY_CONVERSATION_SERVER_UID);
        // Replaces the field's empty list with the extra, which is null when the extra is absent.
        mInChatMembers = getIntent().getParcelableArrayListExtra(KEY_IN_CHAT_MEMBER_LIST);
    }

    private void initView() {
        mConfirmTv = findViewById(R.id.tv_confirm);
        mSearchContentEdt = findViewById(R.id.et_search_content);
        mRecyclerView = findViewById(R.id.recycler_view_contacts);
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.mConfirmTv.setVisibility(View.VISIBLE);
        toolBar.mConfirmTv.setOnClickListener(this);
        // The title is blank for a fresh group and shows the group-members title when opened from
        // a conversation.
        toolBar.setTitle(TextUtils.isEmpty(mConversationServerUid) ? "" : getString(R.string.im_chat_group_members));
    }

    private void initRecyclerView() {
        // mServerMembers is passed in here, and initData later refills this same list object
        // before notifying the adapter.
        mAdapter = new InviteMembersAdapter(mServerMembers, mInChatMembers);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        // The query runs through dispatchIm. A null result leaves the current list unchanged, and
        // the list is only modified inside runOnUiThread.
        JCCloudManager.getInstance().dispatchIm(() -> {
            List<CommonContactData> allContact = CommonDatabase.INSTANCE.queryAllContact();
            if (allContact == null) {
                return;
            }
            runOnUiThread(() -> {
                mServerMembers.clear();
                mServerMembers.addAll(allContact);
                mAdapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            addMember();
        }
    }

    public void addMember() {
        // An empty or null selection closes the screen without any server call.
        if (mAdapter.getSelectMemberList() == null || mAdapter.getSelectMemberList().isEmpty()) {
            finish();
            return;
        }
        // Disabled to block a second submit while a request is pending; each result path
        // re-enables it.
        mConfirmTv.setEnabled(false);
        if (mIsGroup) {
            addGroupMember();
        } else {
            createGroup();
        }
    }

    private void addGroupMember() {
        List<JCGroupMember> members = new ArrayList<>();
        for (CommonContactData member : mAdapter.getSelectMemberList()) {
            // Each selected contact becomes a JCGroupMember whose second field is the user id
            // prefixed with chat_, e.g. user 42 gives chat_42.
            members.add(new JCGroupMember(null, "chat_" + member.getUserId(), member.getServerUid(),
                    member.getDisplayName(), 259, 0));
        }
        JCGroupWrapper.addMembers(mConversationServerUid, members, (status, statusCode, object) -> {
            if (status) {
                Log.d(TAG, "#addMembers success, object=" + object);
                // On success the callback object is treated as a conversation server id and
                // opened.
                ConversationActivity.launchConversationActivity(InviteMembersActivity.this, (String) object);
                finish();
            } else {
                // On failure the screen stays open with the status code in a toast, so the
                // selection can be retried.
                Toast.makeText(this, "#addMembers failed" + statusCode, Toast.LENGTH_LONG).show();
            }
            mConfirmTv.setEnabled(true);
        });
    }

    private void createGroup() {
        EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.im_please_enter_group_name))
                .setView(editText)
                .setPositiveButton(getString(R.string.im_sure), (dialog, which) -> {
                    String groupName = editText.getText().toString();
                    // A blank name abandons the attempt without a request and re-enables confirm.
                    if (TextUtils.isEmpty(groupName)) {
                        Toast.makeText(this, getString(R.string.im_please_enter_group_name), Toast.LENGTH_SHORT).show();
                        mConfirmTv.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }
                    List<JCGroupMember> members = new ArrayList<>();
                    // When opened from a conversation, element 0 of mInChatMembers is added ahead
                    // of the selected contacts, so that list must hold at least one entry here.
                    if (!TextUtils.isEmpty(mConversationServerUid)) {
                        members.add(new JCGroupMember(null,
                                "chat_" + mInChatMembers.get(0).getUserId(),
                                mInChatMembers.get(0).getServerUid(),
                                mInChatMembers.get(0).getDisplayName(),
                                259, 0));
                    }
                    for (CommonContactData member : mAdapter.getSelectMemberList()) {
                        members.add(new JCGroupMember(null, "chat_" + member.getUserId(), member.getServerUid(),
                                member.getDisplayName(), 259, 0));
                    }
                    JCGroupWrapper.createGroup(members, groupName, 1, null, (status, statusCode, object) ->
                            JCCloudManager.getInstance().dispatchIm(() -> {
                                if (status) {
                                    String conversationServerUid = (String) object;
                                    JCCloudDatabase.getInstance().getOrCreateConversation(1, conversationServerUid, groupName, System.currentTimeMillis());
                                    ConversationActivity.launchConversationActivity(InviteMembersActivity.this, conversationServerUid);
                                    finish();
                                } else {
                                    Toast.makeText(this, "#createGroup failed" + statusCode, Toast.LENGTH_LONG).show();
                                }
                                // On both outcomes, re-enabling confirm and dismissing the dialog
                                // go back through runOnUiThread.
                                runOnUiThread(() -> {
                                    mConfirmTv.setEnabled(true);
                                    dialog.dismiss();
                                });
                            }));
                }).setNegativeButton(getString(R.string.im_cancel), (dialog, which) -> {
            // Cancel and back-dismiss both re-enable confirm, since no request was sent.
            mConfirmTv.setEnabled(true);
            dialog.dismiss();
        }).setOnCancelListener(dialog -> mConfirmTv.setEnabled(true)).create().show();
    }

    /**
     * Unused TextWatcher callback; filtering is done in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the search reloads every contact instead of querying with an empty name.
        if (TextUtils.isEmpty(s)) {
            //搜索内容为空 显示全部联系人
            initData();
            return;
        }
        JCCloudManager.getInstance().dispatchIm(() -> {
            // Each text change issues a display-name query. The results replace mServerMembers and
            // are handed to the adapter with setNewData.
            List<CommonContactData> queryList = CommonDatabase.INSTANCE.queryContactByDisplayName(s.toString());
            if (queryList == null) {
                return;
            }
            runOnUiThread(() -> {
                mServerMembers.clear();
                mServerMembers.addAll(queryList);
                mAdapter.setNewData(mServerMembers);
            });
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
