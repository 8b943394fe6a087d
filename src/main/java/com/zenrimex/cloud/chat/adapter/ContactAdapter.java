/*
 * Shows contacts in a RecyclerView, one row per CommonContactData, with the display name both as
 * row text and in a letter-circle icon. The list is held by reference, not copied, so changes the
 * caller makes show once the adapter is notified. Tapping a row opens ContactInfoActivity from the
 * activity passed in, for that row's contact.
 */
package com.zenrimex.cloud.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.ContactInfoActivity;
import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {
    /**
     * Shared with the caller; a null list gives zero rows through getItemCount.
     */
    private List<CommonContactData> mContactDataList;
    private Activity mActivity;

    public ContactAdapter(Activity activity, List<CommonContactData> list) {
        mContactDataList = list;
        mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setIsRecyclable(false); //防止 recyclerview 复用错乱 UI 显示

        // The bean is captured at bind time, so the click opens the contact this row was bound
        // with.
        final CommonContactData bean = mContactDataList.get(position);
        holder.tvDisplayName.setText(bean.getDisplayName());
        holder.ivIcon.setText(bean.getDisplayName());

        holder.itemView.setOnClickListener(v -> {
            // The tap goes through only when UiUtils.isFastClick returns true; otherwise it is
            // dropped.
            if (!UiUtils.isFastClick()) {
                return;
            }
            ContactInfoActivity.launch(mActivity, bean.getServerUid(), bean.getDisplayName(), bean.getUserId());
        });
    }

    @Override
    public int getItemCount() {
        return mContactDataList == null ? 0 : mContactDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CharCircleView ivIcon;
        private TextView tvDisplayName;

        private ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.contact_adapter_icon);
            tvDisplayName = itemView.findViewById(R.id.contact_item_name);
        }
    }
}
