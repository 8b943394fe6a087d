/*
 * Shows a list of chat conversations, each row with a name icon, an unread bubble, a short preview
 * of the last content and a date, plus delete and pin buttons on the SlideRecyclerView's slide
 * menu. The adapter holds the caller's list by reference and changes it itself when a row is
 * deleted. onBindViewHolder builds the preview text from the content type and formats the date
 * through isSameWeekWithToday. It also wires taps to open the conversation, to delete it from
 * JCCloudDatabase, or to toggle its priority through JCCloudManager and then close the slide menu.
 */
package com.zenrimex.cloud.chat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.JCUtils;
import com.zenrimex.cloud.chat.ConversationActivity;
import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.chat.view.SlideRecyclerView;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCConversationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ViewHolder> {
    /**
     * Used for resources and as the context for launching ConversationActivity.
     */
    private Activity mActivity;
    /**
     * Shared with the caller, not copied; the delete handler removes entries from it directly.
     */
    private List<JCConversationData> mConversations;
    /**
     * Kept only so the pin handler can close the open slide menu.
     */
    private SlideRecyclerView mRecyclerView;

    public ConversationsAdapter(Activity activity, List<JCConversationData> conversations, SlideRecyclerView recyclerView) {
        mActivity = activity;
        mConversations = conversations;
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.im_recycle_item_conversations, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Stops RecyclerView from reusing this holder for other rows, so view state set below,
        // such as GONE on the unread bubble, is not carried into another row.
        holder.setIsRecyclable(false);
        final JCConversationData data = mConversations.get(position);
        // The bubble shows the count only when it is positive; zero or a negative count hides it.
        if (data.getUnread() > 0) {
            holder.mUnreadTv.setTextBubble(data.getUnread());
            holder.mUnreadTv.setBackground(mActivity.getResources().getColor(R.color.im_unread_text_color));
            holder.mUnreadTv.setTextSize(10);
        } else {
            holder.mUnreadTv.setVisibility(View.GONE);
        }
        // Type 0 rows show the preview text alone; every other type prefixes the sender's display
        // name and may hide the preview line entirely.
        if (data.getType() == 0) {
            holder.mIconIv.setText(data.getName());
            holder.mDisplayNameTv.setText(data.getName());
            holder.mDateTv.setText(isSameWeekWithToday(data.getSortTimestamp()));
            String snippetText = "";
            if (TextUtils.equals(data.getContentType(), "Text")) {
                snippetText = data.getSnippetText();
            } else if (TextUtils.equals(data.getContentType(), "Call")) {
                Map<String, String> map = JCUtils.jsonToMap(data.getSnippetText());
                if (map != null) {
                    if (TextUtils.equals(map.get("isVideo"), "false")) {
                        snippetText = "[语音电话]";
                    } else {
                        snippetText = "[视频电话]";
                    }
                } else {
                    snippetText = "[未知]";
                }
            } else if (TextUtils.equals(data.getContentType(), "Audio")) {
                snippetText = "[语音]";
            } else if (TextUtils.equals(data.getContentType(), "Video")) {
                snippetText = "[视频]";
            } else if (TextUtils.equals(data.getContentType(), "Location")) {
                snippetText = "[地理位置]";
            } else if (TextUtils.equals(data.getContentType(), "Image")) {
                snippetText = "[图片]";
            } else {
                // An unrecognised non-empty content type gets the unknown label; a null or empty
                // one leaves the preview blank.
                if (!TextUtils.isEmpty(data.getContentType())) {
                    snippetText = "[未知]";
                }
            }
            holder.mContentTv.setText(snippetText);
        } else {
            holder.mIconIv.setText(data.getName());
            holder.mDisplayNameTv.setText(data.getName());
            holder.mDateTv.setText(isSameWeekWithToday(data.getSortTimestamp()));
            // The unknown label is the default here, so any type without a branch, including Call,
            // keeps it; only a null or empty content type clears it.
            String displayText = "[未知]";
            if (TextUtils.equals(data.getContentType(), "Image")) {
                displayText = "[图片]";
            } else if (TextUtils.equals(data.getContentType(), "Audio")) {
                displayText = "[语音]";
            } else if (TextUtils.equals(data.getContentType(), "Video")) {
                displayText = "[视频]";
            } else if (TextUtils.equals(data.getContentType(), "Location")) {
                displayText = "[地理位置]";
            } else if (TextUtils.equals(data.getContentType(), "Text")) {
                displayText = data.getSnippetText();
            } else {
                if (TextUtils.isEmpty(data.getContentType())) {
                    displayText = "";
                }
            }
            // Example: sender display name "S" with an image gives "S: " followed by the image
            // label.
            holder.mContentTv.setText(String.format("%s: %s", data.getSenderDisplayName(), displayText));
            // The preview line is hidden when the database query for this conversation's messages
            // returns an empty list, and shown otherwise.
            if (JCCloudDatabase.getInstance().queryMessages(data.getId(), 100, -1L, true).size() == 0) {
                holder.mContentTv.setVisibility(View.GONE);
            } else {
                holder.mContentTv.setVisibility(View.VISIBLE);
            }
        }
        // Opens the conversation only when UiUtils.isFastClick() returns true; any other tap is
        // dropped.
        holder.itemView.setOnClickListener(v -> {
            if (!UiUtils.isFastClick()) {
                return;
            }
            ConversationActivity.launchConversationActivity(mActivity, data.getServerUid());
        });
        // Deletes from the database first, then drops the same object from the shared list and
        // redraws every row.
        holder.mDeleteTv.setOnClickListener(view -> {
            JCCloudDatabase.getInstance().deleteConversation(data.getId());
            mConversations.remove(data);
            notifyDataSetChanged();
        });
        holder.mTopTv.setOnClickListener(view -> {
            // The callback is empty, so neither this adapter's list nor the pin label changes
            // here; the label is only set from data.isPriority() when the row is bound again.
            JCCloudManager.getInstance().setConversationPriority(data.getId(), !data.isPriority(), (success, code, result) -> {
            });
            mRecyclerView.closeMenu();
        });
        // The label reflects the priority at bind time: one text for a pinned conversation, the
        // other for an unpinned one.
        holder.mTopTv.setText(data.isPriority() ? "取置" : "置顶");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mConversations == null ? 0 : mConversations.size();
    }

    /**
     * Holds the row views, found once in the constructor from the conversation item layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CharCircleView mIconIv;
        private TextView mDisplayNameTv;
        private EmojiTextView mContentTv;
        private TextView mDateTv;
        private CharCircleView mUnreadTv;
        private TextView mDeleteTv;
        private TextView mTopTv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_icon);
            mDisplayNameTv = itemView.findViewById(R.id.tv_display_name);
            mContentTv = itemView.findViewById(R.id.tv_content);
            mDateTv = itemView.findViewById(R.id.tv_data);
            mUnreadTv = itemView.findViewById(R.id.tv_unread);
            mDeleteTv = itemView.findViewById(R.id.tv_delete);
            mTopTv = itemView.findViewById(R.id.tv_top);
        }
    }

    /**
     * Turns a millisecond timestamp into the row date. It returns an empty string for 0, HH:mm for
     * today, a weekday name for another day in the same calendar week of the same year, and
     * yyyy-MM-dd otherwise. Weeks follow the default locale's Calendar rules, and because the year
     * must also match, the days of a week that spans New Year fall through to the full date.
     */
    private String isSameWeekWithToday(long timeStamp) {
        // Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        int weekIndex;
        if (timeStamp == 0) {
            return "";
        }

        Calendar todayCalendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();

        // Formatting and then parsing back drops the time of day, so otherCalendar holds midnight
        // of that date in the default zone. If parsing fails, otherCalendar keeps the current time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateText = df.format(new Date(timeStamp));

        try {
            otherCalendar.setTime(df.parse(dateText));
            todayCalendar.setTime(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean sameYear = todayCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR);
        if (sameYear && todayCalendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)) {
            df = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return df.format(new Date(timeStamp));
        } else if (sameYear && todayCalendar.get(Calendar.WEEK_OF_YEAR) == otherCalendar.get(Calendar.WEEK_OF_YEAR)) {
            // Example: a timestamp on a Tuesday gives DAY_OF_WEEK 3, so weekDays[2] is returned.
            weekIndex = otherCalendar.get(Calendar.DAY_OF_WEEK);
            return weekDays[weekIndex - 1];
        } else {
            // Reuses the text already formatted as yyyy-MM-dd.
            return dateText;
        }
    }
}
