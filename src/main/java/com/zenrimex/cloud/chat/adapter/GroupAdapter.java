/*
 * Lists groups by name and opens a group's conversation when its row is tapped. The tap is
 * filtered by UiUtils.isFastClick(), and then a task is handed to JCCloudManager.dispatchIm. That
 * task first gets or creates the group's conversation in JCCloudDatabase from its server uid and
 * name, then launches ConversationActivity for that uid. The group list is held by reference from
 * the caller.
 */
package com.zenrimex.cloud.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.ConversationActivity;
import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCGroupData;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {
    private List<JCGroupData> mGroupDataList;
    /**
     * Context for launching ConversationActivity from the dispatched task.
     */
    private Activity mActivity;

    public GroupAdapter(Activity activity, List<JCGroupData> groups) {
        mActivity = activity;
        mGroupDataList = groups;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupAdapter.ViewHolder holder, int position) {
        final JCGroupData data = mGroupDataList.get(position);
        holder.tvDisplayName.setText(data.getName());
        // The icon view is given the group name text, the same as the title.
        holder.ivIcon.setText(data.getName());
        holder.itemView.setOnClickListener(v -> {
            if (!UiUtils.isFastClick()) {
                return;
            }
            // Getting or creating the conversation comes before the launch inside the same task,
            // so the record is in place by the time the conversation screen is started; the
            // current time is passed as the timestamp.
            JCCloudManager.getInstance().dispatchIm(() -> {
                // conversation type 1: group chat
                JCCloudDatabase.getInstance().getOrCreateConversation(1,
                        data.getServerUid(), data.getName(), System.currentTimeMillis());
                ConversationActivity.launchConversationActivity(mActivity, data.getServerUid());
            });
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mGroupDataList != null ? mGroupDataList.size() : 0;
    }

    /**
     * Reuses the contact row layout's icon and name views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CharCircleView ivIcon;
        private TextView tvDisplayName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.contact_adapter_icon);
            tvDisplayName = itemView.findViewById(R.id.contact_item_name);
        }
    }
}
