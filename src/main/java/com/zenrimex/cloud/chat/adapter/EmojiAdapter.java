/*
 * Shows every emoji from EmojiUtils.getAllEmoji() in its own text cell and hands the tapped emoji
 * to a single listener. The list is loaded once in the constructor. setOnItemClickListener must be
 * called before any cell is tapped, since the click handler calls the listener without a null
 * check.
 */
package com.zenrimex.cloud.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.utils.EmojiUtils;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
    private List<String> mEmojiList;
    private OnEmojiItemClickListener mListener;

    public EmojiAdapter() {
        mEmojiList = EmojiUtils.getAllEmoji();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_emoji_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CharSequence emoji = mEmojiList.get(position);
        holder.mEmojiContentTv.setText(emoji);
        // Each cell captures its own emoji, so the listener receives the tapped string as a
        // CharSequence.
        holder.mEmojiContentTv.setOnClickListener(v -> {
            mListener.onEmojiItemClick(emoji);
        });
    }

    @Override
    public int getItemCount() {
        return mEmojiList.size();
    }

    public void setOnItemClickListener(OnEmojiItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the default single view type for every cell.
        return super.getItemViewType(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        EmojiTextView mEmojiContentTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mEmojiContentTv = itemView.findViewById(R.id.tv_emoji_content);
        }
    }

    /**
     * Receives the emoji text of the tapped cell.
     */
    public interface OnEmojiItemClickListener {
        void onEmojiItemClick(CharSequence emoji);
    }
}
