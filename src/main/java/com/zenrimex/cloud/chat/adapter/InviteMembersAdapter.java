/*
 * Shows a checklist of contacts to invite to a chat. Members already in the chat are shown checked
 * and disabled, while checking or unchecking any other row adds it to or removes it from the
 * selection list that getSelectMemberList returns. Each bind looks up the contact by server uid in
 * both the in-chat and the selected lists, so the check state is rebuilt from those lists rather
 * than kept in the view.
 */
package com.zenrimex.cloud.chat.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersAdapter extends RecyclerView.Adapter<InviteMembersAdapter.ViewHolder> {
    /**
     * Held by reference; setNewData swaps it without clearing the current selection.
     */
    private List<CommonContactData> mAllServerMembers;
    /**
     * A copy of the caller's list, so later changes to that list do not change which rows are
     * locked.
     */
    private List<CommonContactData> mInChatMembers = new ArrayList<>();
    /**
     * Holds only contacts the user checks; in-chat members' boxes are disabled, so the user cannot
     * add them.
     */
    private List<CommonContactData> mSelectMembers = new ArrayList<>();

    public InviteMembersAdapter(List<CommonContactData> serverMembers, List<CommonContactData> inChatMembers) {
        mAllServerMembers = serverMembers;
        if (inChatMembers != null) {
            mInChatMembers.addAll(inChatMembers);
        }
    }

    /**
     * Replaces the displayed contacts and redraws all rows; the selected and in-chat lists are
     * kept and matched to the new rows by server uid.
     */
    public void setNewData(List<CommonContactData> serverMembers) {
        mAllServerMembers = serverMembers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.im_recycle_item_invite_group_members, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        final CommonContactData contact = mAllServerMembers.get(position);
        holder.mDisplayNameTv.setText(contact.getDisplayName());
        holder.mIconIv.setText(contact.getDisplayName());
        boolean checkboxChecked = false;
        boolean isInTextChat = false;
        // Linear scans by server uid, so each bind walks both lists. Example: a contact whose uid
        // is in the in-chat list gets a checked, disabled box whatever the selection holds.
        for (CommonContactData data : mInChatMembers) {
            if (TextUtils.equals(data.getServerUid(), contact.getServerUid())) {
                isInTextChat = true;
                break;
            }
        }
        for (CommonContactData data : mSelectMembers) {
            if (TextUtils.equals(data.getServerUid(), contact.getServerUid())) {
                checkboxChecked = true;
                break;
            }
        }
        holder.mCheckBox.setEnabled(!isInTextChat);
        holder.mCheckBox.setChecked(isInTextChat || checkboxChecked);
        holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Adds and removes the contact object from the displayed list; removal relies on
                // List.remove matching by equals.
                mSelectMembers.add(contact);
            } else {
                mSelectMembers.remove(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The server member list must not be null here.
        return mAllServerMembers.size();
    }

    /**
     * Returns the live list, not a copy, so later checks in the adapter change what the caller
     * holds.
     */
    public List<CommonContactData> getSelectMemberList() {
        return mSelectMembers;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CharCircleView mIconIv;
        TextView mDisplayNameTv;
        CheckBox mCheckBox;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_icon);
            mDisplayNameTv = itemView.findViewById(R.id.tv_display_name);
            mCheckBox = itemView.findViewById(R.id.check_box);
        }
    }
}
