/*
 * Renders a chat's messages in a RecyclerView, with a sent and a received layout for each of five
 * kinds: text, image or video, audio, call and location. getItemViewType maps each message's
 * direction (0 sent, 1 received) and content type to one of ten view types, and onCreateViewHolder
 * inflates the matching layout and holder subclass. onBindViewHolder first fills the kind-specific
 * content, then the parts every holder shares: click, long-click and touch listeners, read marker,
 * send-failed icon and sender name. The touch listener stores the last touch-down point in adapter
 * fields, which the long-click hands to the listener, and mIsGroup decides whether read markers
 * and sender names show.
 */
package com.zenrimex.cloud.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCUtils;
import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.utils.CommonUtils;
import com.zenrimex.cloud.wrapper.JCConversationMessageData;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ConversationMessageAdapter extends RecyclerView.Adapter<ConversationMessageAdapter.MessageHolder> {
    
    /**
     * Sent types are odd and received types even; getItemViewType and onCreateViewHolder must
     * agree on these values.
     */
    public static final int ITEM_TYPE_TEXT_SEND = 1;
    public static final int ITEM_TYPE_TEXT_RECEIVE = 2;
    public static final int ITEM_TYPE_IMAGE_SEND = 3;
    public static final int ITEM_TYPE_IMAGE_RECEIVE = 4;
    public static final int ITEM_TYPE_AUDIO_SEND = 5;
    public static final int ITEM_TYPE_AUDIO_RECEIVE = 6;
    public static final int ITEM_TYPE_CALL_SEND = 7;
    public static final int ITEM_TYPE_CALL_RECEIVE = 8;
    public static final int ITEM_TYPE_LOCATION_SEND = 9;
    public static final int ITEM_TYPE_LOCATION_RECEIVE = 10;
    
    private Context mContext;
    private List<JCConversationMessageData> mMessageDataList;
    private OnItemClickListener mListener;
    private boolean mIsGroup;         // 是否是群聊，判断已读
    /**
     * These four are shared by all rows: they hold the last ACTION_DOWN on any item's content,
     * written by the touch listener and read by the long-click listener.
     */
    private float mTouchX;            // item文本限制区域内的触摸x点
    private float mTouchY;            // item文本限制区域内的触摸y点
    private float mRawX;             // item文本限制区域内的触摸x到window的距离
    private float mRawY;
    
    public ConversationMessageAdapter(Context context, boolean isGroup, List<JCConversationMessageData> messageDataList) {
        mContext = context;
        mIsGroup = isGroup;
        // Held by reference, so the caller adds messages to this same list and then notifies the
        // adapter.
        mMessageDataList = messageDataList;
    }
    
    public void setIsGroup(boolean isGroup) {
        // Takes effect only on rows bound after this call, since nothing is notified here.
        mIsGroup = isGroup;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    
    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type outside 1 to 10, which getItemViewType returns when
        // direction or content type matches none of its cases.
        MessageHolder holder = null;
        View view;
        
        switch (viewType) {
            case ITEM_TYPE_TEXT_SEND:
                // Each layout's content view must match the cast used for its holder in
                // onBindViewHolder: EmojiTextView for text, ImageView for image, TextView for
                // audio and call.
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_text_msg_send, parent, false);
                holder = new TextHolder(view);
                break;
            case ITEM_TYPE_TEXT_RECEIVE:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_text_msg_recv, parent, false);
                holder = new TextHolder(view);
                break;
            case ITEM_TYPE_IMAGE_SEND:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_image_msg_send, parent, false);
                holder = new ImageHolder(view);
                break;
            case ITEM_TYPE_IMAGE_RECEIVE:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_image_msg_recv, parent, false);
                holder = new ImageHolder(view);
                break;
            case ITEM_TYPE_AUDIO_SEND:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_audio_msg_send, parent, false);
                holder = new AudioHolder(view);
                break;
            case ITEM_TYPE_AUDIO_RECEIVE:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_audio_msg_recv, parent, false);
                holder = new AudioHolder(view);
                break;
            case ITEM_TYPE_CALL_SEND:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_call_send, parent, false);
                holder = new CallHolder(view);
                break;
            case ITEM_TYPE_CALL_RECEIVE:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_call_recv, parent, false);
                holder = new CallHolder(view);
                break;
            case ITEM_TYPE_LOCATION_SEND:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_location_send, parent, false);
                holder = new LocationHolder(view);
                break;
            case ITEM_TYPE_LOCATION_RECEIVE:
                view = LayoutInflater.from(mContext).inflate(R.layout.im_recycle_item_location_recv, parent, false);
                holder = new LocationHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        JCConversationMessageData messageData = mMessageDataList.get(position);
        if (holder instanceof TextHolder) {
            // 设置文本
            ((EmojiTextView) holder.content).setText(messageData.getContent());
        } else if (holder instanceof ImageHolder) {
            // Sent rows load the local file path and received rows the thumbnail path,
            // center-cropped into the sized box.
            ImageHolder imageHolder = (ImageHolder) holder;
            
            // 设置尺寸
            if (!TextUtils.isEmpty(messageData.getExtra())) {
                // Extra is JSON holding the source image's width and height; only which one is
                // larger matters.
                Map<String, String> extraMap = JCUtils.jsonToMap(messageData.getExtra());
                if (extraMap != null) {
                    // Missing keys fall back to 120 by 180, which counts as portrait; a value that
                    // isn't an integer throws NumberFormatException.
                    int width = extraMap.get("width") != null ? Integer.parseInt(extraMap.get("width")) : 120;
                    int height = extraMap.get("height") != null ? Integer.parseInt(extraMap.get("height")) : 180;
                    
                    ViewGroup.LayoutParams layoutParams = ((ImageView) holder.content).getLayoutParams();
                    // Square or portrait sources get a 120 by 180 dp box and landscape ones 180 by
                    // 120 dp: width 640, height 480 gives 180 by 120. With empty extra the box
                    // keeps its size from the layout or an earlier bind.
                    if (width <= height) {
                        layoutParams.width = CommonUtils.dip2px(mContext, 120);
                        layoutParams.height = CommonUtils.dip2px(mContext, 180);
                    } else {
                        layoutParams.width = CommonUtils.dip2px(mContext, 180);
                        layoutParams.height = CommonUtils.dip2px(mContext, 120);
                    }
                    ((ImageView) holder.content).setLayoutParams(layoutParams);
                }
            }
            
            // 设置显示
            Glide.with(mContext)
                    .load(messageData.getDirection() == 0 ? messageData.getFilePath() : messageData.getThumbPath())
                    .centerCrop()
                    .into(((ImageView) holder.content));
            
            // 设置进度
            if (messageData.getDirection() == 0) {
                // Only sent images show progress; a received row leaves progressTv as it was.
                // Progress hides once transferred equals total or state is 3, the state that also
                // shows the send-failed icon.
                if (messageData.getTranferSize() != messageData.getTotalSize() && messageData.getState() != 3) {
                    // Divides as floats before scaling: 512 of 2048 bytes gives 0.25, times 100,
                    // shown as 25%.
                    int progress = (int) (((float) messageData.getTranferSize() / (float) messageData.getTotalSize()) * 100);
                    imageHolder.progressTv.setVisibility(View.VISIBLE);
                    imageHolder.progressTv.setText(String.format(Locale.getDefault(), "%d%%", progress));
                } else {
                    imageHolder.progressTv.setVisibility(View.GONE);
                }
            }
            
            // 设置视频
            if (TextUtils.equals(messageData.getContentType(), "Video")) {
                // Video shares the image holder; only this play marker sets it apart.
                imageHolder.mVideoPlay.setVisibility(View.VISIBLE);
            } else {
                imageHolder.mVideoPlay.setVisibility(View.GONE);
            }
        } else if (holder instanceof AudioHolder) {
            // 音频信息
            ((TextView) holder.content).setText(String.format(Locale.getDefault(), "%ds", messageData.getDuration()));
        } else if (holder instanceof CallHolder) {
            // 通话
            Map<String, String> callMap = JCUtils.jsonToMap(messageData.getContent());
            // Content is JSON with duration in seconds, isVideo and state; each key is required,
            // and a missing one throws NullPointerException from requireNonNull.
            if (callMap != null) {
                int duration = Integer.parseInt(Objects.requireNonNull(callMap.get("duration")));
                boolean isVideo = Boolean.parseBoolean(Objects.requireNonNull(callMap.get("isVideo")));
                int state = Integer.parseInt(Objects.requireNonNull(callMap.get("state")));
                
                Drawable drawable;
                // The icon depends on side and kind: _r drawables for sent calls, _l for received,
                // then video or voice within each.
                if (messageData.getDirection() == 0) {
                    if (isVideo) {
                        drawable = mContext.getDrawable(R.drawable.message_content_videocall_r);
                    } else {
                        drawable = mContext.getDrawable(R.drawable.message_content_voicecall_r);
                    }
                } else {
                    if (isVideo) {
                        drawable = mContext.getDrawable(R.drawable.message_content_videocall_l);
                    } else {
                        drawable = mContext.getDrawable(R.drawable.message_content_voicecall_l);
                    }
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without bounds it has no area to draw in.
                Objects.requireNonNull(drawable).setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) holder.content).setCompoundDrawables(drawable, null, null, null);
                
                // Only a call that ended after talking (OK) shows a length, as minutes and seconds:
                // 125 gives 2 and 5. Other states show the cancel text for sent calls and the miss text
                // for received ones.
                if (state == JCCall.STATE_OK) {
                    ((TextView) holder.content).setText(String.format(Locale.getDefault(), mContext.getString(R.string.im_call_duration),
                            duration / 60, duration % 60));
                } else {
                    ((TextView) holder.content).setText(messageData.getDirection() == 0 ? mContext.getString(R.string.im_call_cancel) :
                            mContext.getString(R.string.im_call_miss));
                }
            }
        } else if (holder instanceof LocationHolder) {
            LocationHolder locationHolder = (LocationHolder) holder;
            Map<String, String> locationMap = JCUtils.jsonToMap(messageData.getContent());
            // A null map (content that is not JSON) skips the place and its map.
            if (locationMap != null) {
                // A missing name or detail leaves that text empty; latitude and longitude are
                // required, and a missing one throws NullPointerException.
                String name = locationMap.get("name");
                String address = locationMap.get("detail");
                double latitude = Double.parseDouble(Objects.requireNonNull(locationMap.get("latitude")));
                double longitude = Double.parseDouble(Objects.requireNonNull(locationMap.get("longitude")));

                locationHolder.mNameTv.setText(name);
                locationHolder.mAddressTv.setText(address);
                // The map picture is fetched from the static-map URL that getMapUrl builds for
                // this point.
                Glide.with(mContext)
                        .load(Uri.parse(getMapUrl(latitude, longitude)))
                        .centerCrop()
                        .into(locationHolder.mContentIv);
            }
        }
        
        // 设置事件
        holder.content.setOnClickListener(v -> mListener.onItemClick(holder, position));
        // Both listeners capture the position from this bind, and setting them on each bind
        // replaces those left from the holder's earlier message. Returning true consumes the long
        // press so no click follows it.
        holder.content.setOnLongClickListener(v -> {
            mListener.onItemLongClick(position, holder.content, mTouchX, mTouchY, mRawX, mRawY);
            return true;
        });
        // Returns false so click and long-click still get the event; it only records where
        // ACTION_DOWN happened, in view and screen coordinates, for the next long-click.
        holder.content.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchX = event.getX();
                mTouchY = event.getY();
                mRawX = event.getRawX();
                mRawY = event.getRawY();
            }
            return false;
        });
        
        // 设置已读
        if (holder.mReadTv != null) {
            // Branch order matters. In a one-to-one chat, states 2, 5 and 6 show the marker;
            // states 0 and 1 hide it but keep its space, in groups too; groups and state 3 remove
            // it. A group message in state 6 fails the first two tests and is removed, while state
            // 4 in a one-to-one chat matches none and keeps the visibility from an earlier bind.
            if (!mIsGroup && (messageData.getState() == 2 || messageData.getState() == 5 || messageData.getState() == 6)) {
                holder.mReadTv.setVisibility(View.VISIBLE);
            } else if (messageData.getState() == 1 || messageData.getState() == 0) {
                holder.mReadTv.setVisibility(View.INVISIBLE);
            } else if (mIsGroup || messageData.getState() == 3) {
                holder.mReadTv.setVisibility(View.GONE);
            }
            // Only state 6 gets the read text and color; every other state gets the unread ones,
            // even when the marker is hidden.
            holder.mReadTv.setText(messageData.getState() == 6 ? mContext.getString(R.string.im_read) : mContext.getString(R.string.im_unread));
            holder.mReadTv.setTextColor(messageData.getState() == 6 ?
                    mContext.getResources().getColor(R.color.im_read_text_color) :
                    mContext.getResources().getColor(R.color.im_unread_text_color));
        }
        
        // 设置消息是否发送失败
        if (holder.mSendFailedIv != null) {
            // State 3 shows the failure icon, the same state that removes the read marker and
            // hides upload progress.
            holder.mSendFailedIv.setVisibility(messageData.getState() == 3 ? View.VISIBLE : View.GONE);
        }
        
        // 设置昵称
        if (holder.mDisplayNameTv != null) {
            // Sender names show only in group chats, though the text is set either way.
            holder.mDisplayNameTv.setVisibility(mIsGroup ? View.VISIBLE : View.GONE);
            holder.mDisplayNameTv.setText(messageData.getDisplayName());
        }
    }
    
    @Override
    public int getItemCount() {
        return mMessageDataList.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Super returns 0, which is kept when direction is neither 0 nor 1 or the content type is
        // none of the five, and which onCreateViewHolder then meets in its default case.
        int viewType = super.getItemViewType(position);
        JCConversationMessageData messageData = mMessageDataList.get(position);
        
        if (messageData.getDirection() == 0) {
            if (TextUtils.equals("Text", messageData.getContentType())) {
                viewType = ITEM_TYPE_TEXT_SEND;
            } else if (TextUtils.equals("Image", messageData.getContentType()) || TextUtils.equals("Video", messageData.getContentType())) {
                viewType = ITEM_TYPE_IMAGE_SEND;
            } else if (TextUtils.equals("Audio", messageData.getContentType())) {
                viewType = ITEM_TYPE_AUDIO_SEND;
            } else if (TextUtils.equals("Call", messageData.getContentType())) {
                viewType = ITEM_TYPE_CALL_SEND;
            } else if (TextUtils.equals("Location", messageData.getContentType())) {
                viewType = ITEM_TYPE_LOCATION_SEND;
            }
        } else if (1 == messageData.getDirection()) {
            if (TextUtils.equals("Text", messageData.getContentType())) {
                viewType = ITEM_TYPE_TEXT_RECEIVE;
            } else if (TextUtils.equals("Image", messageData.getContentType()) || TextUtils.equals("Video", messageData.getContentType())) {
                viewType = ITEM_TYPE_IMAGE_RECEIVE;
            } else if (TextUtils.equals("Audio", messageData.getContentType())) {
                viewType = ITEM_TYPE_AUDIO_RECEIVE;
            } else if (TextUtils.equals("Call", messageData.getContentType())) {
                viewType = ITEM_TYPE_CALL_RECEIVE;
            } else if (TextUtils.equals("Location", messageData.getContentType())) {
                viewType = ITEM_TYPE_LOCATION_RECEIVE;
            }
        }
        return viewType;
    }
    
    /**
     * Every holder looks up the same four ids; a layout without one leaves that field null, which
     * is why onBindViewHolder checks mReadTv, mSendFailedIv and mDisplayNameTv before using them.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        public View content;              // 内容
        TextView mReadTv;         // 已读/未读
        ImageView mSendFailedIv;  // 消息是否发送失败
        TextView mDisplayNameTv;  // 昵称
        
        MessageHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            mReadTv = itemView.findViewById(R.id.tv_read);
            mSendFailedIv = itemView.findViewById(R.id.iv_send_failed);
            mDisplayNameTv = itemView.findViewById(R.id.tv_display_name);
        }
    }
    
    private class TextHolder extends MessageHolder {
        TextHolder(View itemView) {
            super(itemView);
        }
    }
    
    public class ImageHolder extends MessageHolder {
        public TextView progressTv;           // 进度
        ImageView mVideoPlay;     // 视频播放标识

        ImageHolder(View itemView) {
            super(itemView);
            mVideoPlay = itemView.findViewById(R.id.iv_video_play);
            progressTv = itemView.findViewById(R.id.tv_progress);
        }
    }
    
    private class AudioHolder extends MessageHolder {
        AudioHolder(View itemView) {
            super(itemView);
        }
    }
    
    private class CallHolder extends MessageHolder {
        CallHolder(View itemView) {
            super(itemView);
        }
    }
    
    private class LocationHolder extends MessageHolder {
        ImageView mContentIv;     // 地图
        TextView mNameTv;         // 名称
        TextView mAddressTv;      // 地址

        LocationHolder(View itemView) {
            super(itemView);
            mContentIv = itemView.findViewById(R.id.iv_content);
            mNameTv = itemView.findViewById(R.id.tv_name);
            mAddressTv = itemView.findViewById(R.id.tv_address);
        }
    }
    
    /**
     * Builds a static map image request with longitude before latitude, zoom 13 and a 180*90 size,
     * taking the key from a string resource.
     */
    private String getMapUrl(double latitude, double longitude) {
        return "https://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude + "&zoom=13&size=180*90&key=" +
                mContext.getString(R.string.im_amap_api_key_web);
    }
    
    public interface OnItemClickListener {
        void onItemClick(MessageHolder messageHolder, int position);
        
        /**
         * touchX and touchY are relative to the pressed view and rawX and rawY to the screen, both
         * from the last touch-down on any message.
         */
        void onItemLongClick(int position, View view, float touchX, float touchY, float rawX, float rawY);
    }
}
