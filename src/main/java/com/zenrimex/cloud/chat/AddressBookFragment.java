/*
 * Shows two lists, server contacts and groups, in separate RecyclerViews, and the contacts and
 * group tabs toggle which one is visible. Each adapter is built on a list field, so every update
 * clears and refills that same list object and then notifies the adapter. EventBus delivery runs
 * from onAttach to onDetach. A successful login or a contact change rebuilds the contacts through
 * a batch server query, and a group add or delete rereads groups from the database. Background
 * work goes through dispatchIm and is dropped once mActivity has been cleared on detach.
 */
package com.zenrimex.cloud.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCLoginEvent;
import com.zenrimex.cloud.chat.adapter.ContactAdapter;
import com.zenrimex.cloud.chat.adapter.GroupAdapter;
import com.zenrimex.cloud.juphooncommon.data.BatchQueryServerUidData;
import com.zenrimex.cloud.juphooncommon.data.DataOperation;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCGroupData;
import com.zenrimex.cloud.wrapper.JCServerContactData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *联系人
 */
public class AddressBookFragment extends Fragment implements View.OnClickListener {

    /**
     * Set on attach and nulled on detach; every background path checks it before touching the
     * lists or the UI.
     */
    private Activity mActivity;
    private RecyclerView mContactsRecyclerView;

    private RecyclerView mGroupRecyclerView;
    private TextView mContactsTv;
    private TextView mGroupTv;
    private ContactAdapter mContactsAdapter;
    private GroupAdapter mGroupAdapter;
    /**
     * The adapter holds this exact list object, so it is mutated in place and never reassigned, or
     * the adapter would stop seeing changes.
     */
    private List<CommonContactData> mContactDataList = new ArrayList<>();
    private List<JCGroupData> mGroupDataList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // Registration lasts until onDetach, so events can arrive before the view exists or after
        // it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        View view = inflater.inflate(R.layout.im_fragment_address_book, null);
        initView(view);
        initRecyclerView();
        // The contacts tab is the one selected first.
        showContactList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        mContactsRecyclerView = view.findViewById(R.id.recycler_view_contacts);
        mGroupRecyclerView = view.findViewById(R.id.recycler_view_group);
        mContactsTv = view.findViewById(R.id.tv_contacts);
        mGroupTv = view.findViewById(R.id.tv_group);
        mContactsTv.setOnClickListener(this);
        mGroupTv.setOnClickListener(this);
    }

    private void initRecyclerView() {
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Disables change animations, so notifyDataSetChanged does not cross-fade rows that
        // changed in place.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mContactsRecyclerView.setItemAnimator(defaultItemAnimator);
        mContactsAdapter = new ContactAdapter(mActivity, mContactDataList);
        mContactsRecyclerView.setAdapter(mContactsAdapter);

        mGroupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mGroupRecyclerView.setItemAnimator(defaultItemAnimator);
        mGroupAdapter = new GroupAdapter(mActivity, mGroupDataList);
        mGroupRecyclerView.setAdapter(mGroupAdapter);
    }

    private void initContactList() {
        List<JCServerContactData> dataList = JCCloudDatabase.getInstance().queryServerContacts();
        // With no server contacts no query is sent and the shown list stays as it was.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Collects the remaining server uids as one comma-separated string.
        StringBuilder stringBuilder = new StringBuilder();
        for (JCServerContactData data : dataList) {
            // skip empty ids, contacts of type 18 and the logged-in user
            if (TextUtils.isEmpty(data.getServerUid()) ||
                    data.getType() == 18 ||
                    TextUtils.equals(data.getServerUid(), JCCloudManager.getInstance().mClient.getServerUid())) {
                continue;
            }
            stringBuilder.append(data.getServerUid());
            stringBuilder.append(",");
        }
        // Empty when every entry was skipped, in which case no query is sent.
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            return;
        }
        // Cuts the trailing comma: uids a and b build "a,b," and become "a,b".
        String serverUids = stringBuilder.toString().substring(0, stringBuilder.toString().lastIndexOf(","));
        BatchQueryServerUidData batchQueryServerUidData = new BatchQueryServerUidData(serverUids);
        // On success the returned contacts replace the list's contents, and only the adapter
        // notification is posted to the UI thread.
        DataOperation.Companion.get().batchQueryServerUid(batchQueryServerUidData, new DataOperation.BatchQueryServerUidCallback() {
            @Override
            public void success(List<CommonContactData> list) {
                if (mActivity == null) {
                    return;
                }
                mContactDataList.clear();
                mContactDataList.addAll(list);
                mActivity.runOnUiThread(() -> mContactsAdapter.notifyDataSetChanged());
            }

            @Override
            public void failed(String errorMsg) {
                if (mActivity == null) {
                    return;
                }
                Toast.makeText(mActivity, "batchQueryServerUid failed:" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        // Only a successful login reloads contacts; the cast relies on LOGIN events being
        // JCLoginEvent instances.
        if (event.getEventType() == JCEvent.EventType.LOGIN) {
            JCLoginEvent loginEvent = (JCLoginEvent) event;
            if (loginEvent.result) {
                JCCloudManager.getInstance().dispatchIm(this::initContactList);
            }
        } else if (event.getEventType() == JCEvent.EventType.SERVER_CONTACT_CHANGE) {
            JCCloudManager.getInstance().dispatchIm(this::initContactList);
        } else if (event.getEventType() == JCEvent.EventType.GROUP_DELETE ||
                event.getEventType() == JCEvent.EventType.GROUP_ADD) {
            // Group changes reread the local database and do not query the server.
            refreshGroupList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contacts:
                showContactList();
                break;
            case R.id.tv_group:
                showGroupList();
                break;
            default:
                break;
        }
    }

    private void showContactList() {
        // getResources throws when the fragment has no host, so the tab switch is skipped until it
        // is attached.
        if (!isAdded()) {
            return;
        }
        mGroupRecyclerView.setVisibility(View.GONE);
        mContactsRecyclerView.setVisibility(View.VISIBLE);
        // The selected tab gets the underline drawable and the other tab's background is cleared.
        mContactsTv.setBackground(getResources().getDrawable(R.drawable.view_bottom_solid));
        mGroupTv.setBackground(null);
    }

    private void showGroupList() {
        mGroupRecyclerView.setVisibility(View.VISIBLE);
        mContactsRecyclerView.setVisibility(View.GONE);
        mGroupTv.setBackground(getResources().getDrawable(R.drawable.view_bottom_solid));
        mContactsTv.setBackground(null);
        // Groups are reread every time the group tab is opened.
        refreshGroupList();
    }

    private void refreshGroupList() {
        // The database read runs on the dispatchIm executor; the adapter's list is refilled and
        // notified back on the UI thread.
        JCCloudManager.getInstance().dispatchIm(() -> {
            if (mActivity == null) {
                return;
            }
            List<JCGroupData> list = JCCloudDatabase.getInstance().queryGroups();
            // A null result keeps the groups already shown.
            if (list == null) {
                return;
            }
            mActivity.runOnUiThread(() -> {
                mGroupDataList.clear();
                mGroupDataList.addAll(list);
                mGroupAdapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * Reloads contacts from the local CommonDatabase rather than the server, using the same
     * executor and UI-thread hand-off as refreshGroupList.
     */
    void refreshContactList() {
        JCCloudManager.getInstance().dispatchIm(() -> {
            if (mActivity == null) {
                return;
            }
            List<CommonContactData> list = CommonDatabase.INSTANCE.queryAllContact();
            // A null result keeps the contacts already shown.
            if (list == null) {
                return;
            }
            mActivity.runOnUiThread(() -> {
                mContactDataList.clear();
                mContactDataList.addAll(list);
                mContactsAdapter.notifyDataSetChanged();
            });
        });
    }
}
