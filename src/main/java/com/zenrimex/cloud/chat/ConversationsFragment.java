/*
 * Shows the user's conversation list and a tip when there is no network. The fragment is
 * registered with EventBus from onAttach to onDetach. Conversation add, update and delete events,
 * and a successful login, reload the list from the database inside dispatchIm. The shared list is
 * then refilled on the UI thread and the adapter is notified. Network change events and onResume
 * update the offline tip. The toolbar opens search, and its popup offers a new private or group
 * chat.
 */
package com.zenrimex.cloud.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCLoginEvent;
import com.zenrimex.cloud.chat.JCEvent.JCWrapper.JCBridge;
import com.zenrimex.cloud.chat.adapter.ConversationsAdapter;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.SlideRecyclerView;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCConversationData;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description：会话列表
 **/
public class ConversationsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. loadConversationList checks it to skip work once
     * the fragment is detached.
     */
    private Activity mActivity;

    /**
     * The same list instance is given to the adapter and is changed only inside runOnUiThread.
     */
    private List<JCConversationData> mConversationList = new ArrayList<>();//会话数据
    private SlideRecyclerView mRecyclerView;
    private ConversationsAdapter mConversationsAdapter;
    private ImageView mAddBtn;//添加群聊或私聊
    private QMUIPopup mNormalPopup;
    private TextView mNetErrorTv;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // Registration matches the unregister call in onDetach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_fragment_conversations, null);
        initView(rootView);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNetTip();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view_contacts);
        mAddBtn = view.findViewById(R.id.iv_add);
        mNetErrorTv = view.findViewById(R.id.tv_net_error);
        // The popup content is inflated once here and reused each time the add button shows the
        // popup.
        View viewContent = mActivity.getLayoutInflater().inflate(R.layout.im_dialog_add_convetsation, null);
        mNormalPopup = new QMUIPopup(mActivity, QMUIPopup.NOT_SET, QMUIPopup.NOT_SET);
        mNormalPopup.view(viewContent);
        mAddBtn.setOnClickListener(v -> {
            mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
            mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_BOTTOM);
            mNormalPopup.show(mAddBtn);
        });
        view.findViewById(R.id.iv_search).setOnClickListener(this);
        viewContent.findViewById(R.id.tv_add_people).setOnClickListener(this);
        viewContent.findViewById(R.id.tv_add_group).setOnClickListener(this);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turns off the change animation, so rows refreshed by notifyDataSetChanged are not
        // cross-faded.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);
        mConversationsAdapter = new ConversationsAdapter(mActivity, mConversationList, mRecyclerView);
        mRecyclerView.setAdapter(mConversationsAdapter);
    }

    /**
     * With default settings, EventBus delivers on the thread that posted the event.
     */
    @Subscribe()
    public void onEvent(JCEvent event) {
        JCEvent.EventType eventType = event.getEventType();
        if (eventType == JCEvent.EventType.CONVERSATION_ADD
                || eventType == JCEvent.EventType.CONVERSATION_UPDATE
                || eventType == JCEvent.EventType.CONVERSATION_DELETE) {//会话发生变化了
            JCCloudManager.getInstance().dispatchIm(this::loadConversationList);
        } else if (eventType == JCEvent.EventType.LOGIN) {
            // This cast relies on LOGIN events being JCLoginEvent instances; a failed login leaves
            // the list as it is.
            boolean result = ((JCLoginEvent) event).result;
            if (result) {//登录成功了,那加载聊天列表数据
                JCCloudManager.getInstance().dispatchIm(this::loadConversationList);
            }
        } else if (event.getEventType() == JCEvent.EventType.NetChange) {
            updateNetTip();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                btnSearch();
                break;
            case R.id.tv_add_group: //创建群聊
                onAddGroup();
                break;
            case R.id.tv_add_people://创建私聊
                onAddPeople();
                break;
        }
    }

    private void btnSearch() {
        // Continues only when UiUtils.isFastClick returns true.
        if (!UiUtils.isFastClick()) {
            return;
        }
        startActivity(new Intent(mActivity, SearchActivity.class));
    }

    private void onAddPeople() {
        if (!UiUtils.isFastClick()) {
            return;
        }
        startActivity(new Intent(mActivity, SearchUserActivity.class));
        if (mNormalPopup != null) {
            mNormalPopup.dismiss();
        }
    }

    private void onAddGroup() {
        if (!UiUtils.isFastClick()) {
            return;
        }
        // Here the popup is closed before the launch, while onAddPeople closes it after starting
        // its activity.
        if (mNormalPopup != null) {
            mNormalPopup.dismiss();
        }
        InviteMembersActivity.launch(mActivity);
    }

    private void loadConversationList() {
        if (mActivity == null) {
            return;
        }
        // The query runs inside dispatchIm. A null result leaves the displayed list unchanged.
        List<JCConversationData> list  = JCCloudDatabase.getInstance().queryConversations();
        if (list == null) {
            return;
        }

        // The list is refilled and the adapter notified on the UI thread.
        mActivity.runOnUiThread(() -> {
            mConversationList.clear();
            mConversationList.addAll(list);
            mConversationsAdapter.notifyDataSetChanged();
        });
    }

    private void updateNetTip() {
        // Network state is read through JCBridge's manager; the tip shows whenever hasNet is
        // false.
        if (JCBridge.getInstance().mJCCloudManager.mNet.hasNet()) {
            mNetErrorTv.setVisibility(View.GONE);
        } else {
            mNetErrorTv.setVisibility(View.VISIBLE);
        }
    }

}
