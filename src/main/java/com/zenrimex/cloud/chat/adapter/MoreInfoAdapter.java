/*
 * Fills the bottom "more" panel with entries for audio call, video call and location. Each string
 * in the list chooses the label and icon of its row. A tap on a row passes that row's string, not
 * its position, to the listener registered through setOnItemClickListener. Callers can therefore
 * branch on the MoreType constants directly.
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
 * 底部更多弹窗的适配器
 */

public class MoreInfoAdapter extends RecyclerView.Adapter<MoreInfoAdapter.ViewHolder> {

    /**
     * Kept by reference; each element is expected to be one of the MoreType values.
     */
    private List<String> data;

    public MoreInfoAdapter(List<String> data) {
        this.data = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mMoreIconIv;
        private TextView mMoreNameTv;

        ViewHolder(View view) {
            super(view);
            mMoreIconIv = view.findViewById(R.id.iv_more_icon);
            mMoreNameTv = view.findViewById(R.id.tv_more_name);
        }
    }

    @Override
    public MoreInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_bottom_more, parent, false);
        return new MoreInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreInfoAdapter.ViewHolder holder, int position) {
        String item = data.get(position);
        // Matched with String equals. A value outside MoreType falls to default, so a recycled
        // holder keeps the text and icon from its previous binding.
        switch (item) {
            case MoreType.START_AUDIO:
                holder.mMoreNameTv.setText(R.string.im_more_audio);
                holder.mMoreIconIv.setImageResource(R.drawable.message_open_voice);
                break;
            case MoreType.START_VIDEO:
                holder.mMoreNameTv.setText(R.string.im_more_video);
                holder.mMoreIconIv.setImageResource(R.drawable.message_open_video);
                break;
            case MoreType.LOCATION:
                holder.mMoreNameTv.setText(R.string.im_more_location);
                holder.mMoreIconIv.setImageResource(R.drawable.message_open_location);
                break;
            default:
                break;
        }

        // The item string is captured per bind, and the listener field is read at click time. For
        // example, a row bound to "location" reports "location" whichever position it is at.
        holder.itemView.setOnClickListener(view -> {
            mOnItemClickListener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The constants declared inside the annotation are implicitly public static final. The
     * annotation is therefore both the holder of the allowed values and the lint check on them,
     * and it is discarded after compilation.
     */
    @StringDef(value = {MoreType.START_AUDIO, MoreType.START_VIDEO, MoreType.LOCATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MoreType {
        String START_AUDIO = "start_audio";
        String START_VIDEO = "start_video";
        String LOCATION = "location";
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
