/*
 * Shows chat members as icons with names, followed by one extra footer cell with an add-people
 * image. getItemCount adds one to the member count and getItemViewType marks the last position as
 * the footer, so with 3 members positions 0 to 2 are members and position 3 is the footer. Both
 * kinds share one layout and holder; only binding differs, and a footer tap goes to the listener
 * given to setOnClickListener.
 */
package com.zenrimex.cloud.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;

import java.util.ArrayList;
import java.util.List;

public class ConversationInfoAdapter extends RecyclerView.Adapter<ConversationInfoAdapter.ViewHolder> {

    private final int NORMAL_VIEW = 0; // 正常布局
    private final int FOOT_VIEW = 1;  // footView 布局
    private List<CommonContactData> mChatMemberDisplayNameList;
    private OnItemClickListener mOnItemClickListener;

    public ConversationInfoAdapter(List<CommonContactData> list) {
        // Copies the given list, so later changes to the caller's list don't show here; a null
        // list makes addAll throw NullPointerException.
        mChatMemberDisplayNameList = new ArrayList<>();
        mChatMemberDisplayNameList.addAll(list);
    }

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated the same for both view types; the footer is told apart only in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_conversation_info_head, parent, false);
        return new ConversationInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationInfoAdapter.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == NORMAL_VIEW) {
            String name = mChatMemberDisplayNameList.get(position).getDisplayName();
            holder.mDisplayName.setText(name);
            holder.mIconIv.setText(name);
        } else if (holder.getItemViewType() == FOOT_VIEW) { // 展示footview
            // The footer sets only the icon image and its click; the name text keeps whatever the
            // layout holds.
            holder.mIconIv.setImageResource(R.drawable.add_people);
            // Reads mOnItemClickListener at tap time, so a listener set after binding is still the
            // one called.
            holder.mIconIv.setOnClickListener(v -> mOnItemClickListener.onItemClick());
        }
    }

    @Override
    public int getItemCount() {
        return mChatMemberDisplayNameList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 如果是最后一项就加载footview
        if (position == mChatMemberDisplayNameList.size()) {
            return FOOT_VIEW;
        }
        return NORMAL_VIEW;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CharCircleView mIconIv;
        private TextView mDisplayName;

        ViewHolder(View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_icon);
            mDisplayName = itemView.findViewById(R.id.tv_display_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
