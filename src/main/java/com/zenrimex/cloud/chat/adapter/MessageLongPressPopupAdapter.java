/*
 * Renders the options of a message's long-press popup in a RecyclerView. Each string in the
 * supplied list picks a matching icon and label for its row. A tap on a row reports that row's
 * position to the listener registered through setOnItemClickListener. Callers map the position
 * back to the option, using the same list they passed in.
 */
package com.zenrimex.cloud.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 消息长按弹窗的适配器
 */

public class MessageLongPressPopupAdapter extends RecyclerView.Adapter<MessageLongPressPopupAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so its order sets both the row order and the position numbers
     * the listener receives.
     */
    private List<String> mPopupOptionList;
    public static final String DELETE = "delete";
    public static final String COPY = "copy";
    /**
     * Source-only constraint that lets lint check that a String marked PopupOption is DELETE or
     * COPY; it adds nothing at runtime.
     */
    @StringDef(value = {DELETE, COPY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PopupOption{};

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mPopupOptionIv;
        private TextView mPopupOptionTv;

        ViewHolder(View view) {
            super(view);
            mPopupOptionIv = view.findViewById(R.id.iv_popup_option);
            mPopupOptionTv = view.findViewById(R.id.tv_popup_option);
        }
    }

    public MessageLongPressPopupAdapter(List<String> popupOptionList) {
        mPopupOptionList = popupOptionList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_popup_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String option = mPopupOptionList.get(position);

        // A String switch matches with equals, so only these exact lowercase values get an icon
        // and label; any other string leaves the recycled row's views as they were.
        switch (option) {
            case DELETE:
                holder.mPopupOptionIv.setImageResource(R.drawable.press_delete);
                holder.mPopupOptionTv.setText(R.string.im_delete);
                break;
            case COPY:
                holder.mPopupOptionIv.setImageResource(R.drawable.press_copy);
                holder.mPopupOptionTv.setText(R.string.im_press_copy);
                break;
            default:
                break;
        }

        // The position is captured at bind time, while mListener is read only when the tap
        // happens, so a listener set after binding is still used. For example, with the list
        // [COPY, DELETE], tapping the second row reports 1.
        holder.itemView.setOnClickListener(view -> {
            mListener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mPopupOptionList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
