/*
 * Searches local data as the user types: each change to the input runs three queries with the
 * trimmed keyword, for text messages grouped by conversation, for groups, and for contacts matched
 * by display name or user id. The queries go through JCCloudManager.dispatchIm, and their results
 * come back through runOnUiThread, where they replace the contents of three activity-owned lists.
 * Each list backs one RecyclerView adapter and has a header TextView that is shown only while that
 * list has rows. Tapping a row opens a group conversation, the matched conversation or the
 * contact's info screen, and history dates are formatted by isSameWeekWithToday.
 */
package com.zenrimex.cloud.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCGroupSearchData;
import com.zenrimex.cloud.wrapper.JCMessageSearchData;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity implements TextWatcher {
    private EditText mContentEdt;
    /**
     * The three lists are the adapters' only data source; they start empty and, in the shown code,
     * change only on the UI thread, so getItemCount and onBindViewHolder see a consistent list.
     */
    private List<JCMessageSearchData> mSearchList = new ArrayList<>();
    private List<JCGroupSearchData> mGroupList = new ArrayList<>();
    private List<CommonContactData> mContactList = new ArrayList<>();

    private RecyclerView mRecyclerViewGroup;
    private RecyclerView mRecyclerViewHistory;
    private RecyclerView mRecyclerViewContact;

    private GroupAdapter mGroupAdapter;
    private HistoryAdapter mHistoryAdapter;
    private ContactAdapter mContactAdapter;

    private TextView mHistoryTv;
    private TextView mGroupTv;
    private TextView mContactTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_search);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initView();
        initRecyclerView();
        // The listener is attached after initRecyclerView because the first text change calls
        // onSearchText, which notifies all three adapters and would fail on adapters not yet
        // created.
        mContentEdt.addTextChangedListener(this);
    }

    private void initView() {
        mContentEdt = findViewById(R.id.et_search_content);
        mRecyclerViewGroup = findViewById(R.id.recycler_view_group);
        mRecyclerViewHistory = findViewById(R.id.recycler_view_history);
        mRecyclerViewContact = findViewById(R.id.recycler_view_contact);
        mContactTv = findViewById(R.id.tv_contact);
        mGroupTv = findViewById(R.id.tv_group);
        mHistoryTv = findViewById(R.id.tv_history);
    }

    private void initRecyclerView() {
        // Each RecyclerView gets its own LinearLayoutManager because RecyclerView rejects a layout
        // manager that is already attached to another one.
        RecyclerView.LayoutManager groupLayoutManager = new LinearLayoutManager(this);
        RecyclerView.LayoutManager historyLayoutManager = new LinearLayoutManager(this);
        RecyclerView.LayoutManager contactLayoutManager = new LinearLayoutManager(this);

        mRecyclerViewGroup.setLayoutManager(groupLayoutManager);
        mRecyclerViewHistory.setLayoutManager(historyLayoutManager);
        mRecyclerViewContact.setLayoutManager(contactLayoutManager);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Turning off change animations keeps rebound rows from cross-fading when the results are
        // refreshed.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        mRecyclerViewGroup.setItemAnimator(defaultItemAnimator);
        mRecyclerViewHistory.setItemAnimator(defaultItemAnimator);
        mRecyclerViewContact.setItemAnimator(defaultItemAnimator);
        mGroupAdapter = new GroupAdapter();
        mHistoryAdapter = new HistoryAdapter();
        mContactAdapter = new ContactAdapter();
        mRecyclerViewGroup.setAdapter(mGroupAdapter);
        mRecyclerViewHistory.setAdapter(mHistoryAdapter);
        mRecyclerViewContact.setAdapter(mContactAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke starts a new search; earlier searches are not cancelled, so results can
        // arrive out of order and are filtered by the keyword check in onSearchText.
        onSearchText();
    }

    public void onSearchText() {
        String keyword = mContentEdt.getText().toString().trim();
        // An empty or whitespace-only keyword clears all results and hides the three headers at
        // once, without running a query.
        if (TextUtils.isEmpty(keyword)) {
            mSearchList.clear();
            mGroupList.clear();
            mContactList.clear();
            mGroupAdapter.notifyDataSetChanged();
            mContactAdapter.notifyDataSetChanged();
            mHistoryAdapter.notifyDataSetChanged();
            mHistoryTv.setVisibility(View.GONE);
            mGroupTv.setVisibility(View.GONE);
            mContactTv.setVisibility(View.GONE);
            return;
        }
        JCCloudManager.getInstance().dispatchIm(() -> {
            List<String> type = new ArrayList<>();
            // Only messages of type "Text" are searched.
            type.add("Text");
            // All three queries run inside the same dispatched task, and their results are
            // captured as locals so the UI-thread block below works on finished lists.
            List<JCMessageSearchData> messageList = JCCloudDatabase.getInstance().searchMessageConversationInfo(keyword, type);
            List<JCGroupSearchData> searchGroupDataList = JCCloudDatabase.getInstance().searchGroup(keyword, true);
            List<CommonContactData> contactList = CommonDatabase.INSTANCE.queryContactByDisplayNameOrUserId(keyword);
            runOnUiThread(() -> {
                // A result for a keyword that is no longer in the field is stale and dropped.
                if (!keyword.equals(mContentEdt.getText().toString().trim())) {
                    return;
                }
                // Clearing before refilling replaces results rather than merging them, so rows
                // from a previous keyword never linger; a null or empty query result leaves its
                // list empty and its header hidden.
                mSearchList.clear();
                mGroupList.clear();
                mContactList.clear();
                if (messageList != null && !messageList.isEmpty()) {
                    mSearchList.addAll(messageList);
                    mHistoryTv.setVisibility(View.VISIBLE);
                } else {
                    mHistoryTv.setVisibility(View.GONE);
                }
                if (searchGroupDataList != null && !searchGroupDataList.isEmpty()) {
                    mGroupList.addAll(searchGroupDataList);
                    mGroupTv.setVisibility(View.VISIBLE);
                } else {
                    mGroupTv.setVisibility(View.GONE);
                }
                if (contactList != null && !contactList.isEmpty()) {
                    mContactList.addAll(contactList);
                    mContactTv.setVisibility(View.VISIBLE);
                } else {
                    mContactTv.setVisibility(View.GONE);
                }
                // All three adapters are refreshed together because any of the lists may have
                // changed.
                mGroupAdapter.notifyDataSetChanged();
                mContactAdapter.notifyDataSetChanged();
                mHistoryAdapter.notifyDataSetChanged();
            });
        });

    }

    public void onCancel(View view) {
        // With the field already empty, a tap hides the keyboard and closes the screen; otherwise
        // it clears the text.
        if (TextUtils.isEmpty(mContentEdt.getText().toString())) {
            UiUtils.hideSoftKeyboard(this, mContentEdt);
            finish();
        }
        // Setting empty text fires onTextChanged, so onSearchText also clears the lists and hides
        // the headers, and the clears below repeat that directly. For example, with "abc" typed,
        // one tap empties the field and the results and leaves the screen open.
        mContentEdt.setText("");
        mSearchList.clear();
        mGroupList.clear();
        mContactList.clear();
        mGroupAdapter.notifyDataSetChanged();
        mContactAdapter.notifyDataSetChanged();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Binds group matches from mGroupList to rows of the shared search item layout, with its date
     * and content lines hidden.
     */
    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View conversationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_search, parent, false);
            return new DataHolder(conversationView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DataHolder dataHolder = (DataHolder) holder;
            JCGroupSearchData groupSearchData = mGroupList.get(position);
            dataHolder.mConversationName.setText(groupSearchData.getGroup().getName());
            dataHolder.mConversationMessageLastDate.setVisibility(View.GONE);
            dataHolder.mConversationContent.setVisibility(View.GONE);
            // The circular icon shows the group name, or the matched member's display name when
            // the group has no name.
            dataHolder.mConversationIcon.setText(TextUtils.isEmpty(groupSearchData.getGroup().getName()) ? groupSearchData.getMember().getDisplayName() : groupSearchData.getGroup().getName());
            dataHolder.itemView.setOnClickListener(v -> JCCloudManager.getInstance().dispatchIm(() -> {
                // conversation type 1: group chat, made first as the contacts tab's group rows do
                JCCloudDatabase.getInstance().getOrCreateConversation(1, groupSearchData.getGroup().getServerUid(),
                        groupSearchData.getGroup().getName(), System.currentTimeMillis());
                // The launch runs in the dispatched task after getOrCreateConversation has
                // returned.
                ConversationActivity.launchConversationActivity(SearchActivity.this, groupSearchData.getGroup().getServerUid());
            }));
        }

        @Override
        public int getItemCount() {
            return mGroupList.size();
        }

        class DataHolder extends RecyclerView.ViewHolder {
            private CharCircleView mConversationIcon;
            private TextView mConversationName;
            private TextView mConversationContent;
            private TextView mConversationMessageLastDate;

            DataHolder(View itemView) {
                super(itemView);
                mConversationIcon = itemView.findViewById(R.id.iv_icon);
                mConversationName = itemView.findViewById(R.id.tv_name);
                mConversationContent = itemView.findViewById(R.id.tv_content);
                mConversationMessageLastDate = itemView.findViewById(R.id.tv_date);
                // The icon background is the same blue for every group row, so it is set once per
                // holder rather than at each bind.
                mConversationIcon.setBackground(getResources().getColor(R.color.im_picture_color_blue));
            }
        }

    }

    /**
     * Binds conversations from mSearchList; each row shows the name with its match count and the
     * last message's content and date, and a tap opens that conversation by its server uid.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_search_histroy, parent, false);
            return new ViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JCMessageSearchData messageSearchData = mSearchList.get(position);
            String name = messageSearchData.getConversation().getName();
            // For a conversation with 3 matches, the label is the name followed by the count label
            // and 3 in parentheses; Locale.getDefault() decides how the number is written.
            holder.mNameTv.setText(String.format(Locale.getDefault(), "%s(数量 %d)", name, messageSearchData.getCount()));
            // The last message's timestamp becomes a time, a weekday or a date string; see
            // isSameWeekWithToday.
            holder.mLastDateTv.setText(isSameWeekWithToday(messageSearchData.getLastMessageData().getTimestamp()));
            holder.mContentTv.setText(messageSearchData.getLastMessageData().getContent());
            holder.mIconIv.setText(messageSearchData.getConversation().getName());
            holder.itemView.setOnClickListener(v -> {
                ConversationActivity.launchConversationActivity(SearchActivity.this, messageSearchData.getConversation().getServerUid());
            });
        }

        @Override
        public int getItemCount() {
            return mSearchList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CharCircleView mIconIv;
            private TextView mNameTv;
            private TextView mContentTv;
            private TextView mLastDateTv;

            ViewHolder(View itemView) {
                super(itemView);
                mIconIv = itemView.findViewById(R.id.iv_icon);
                mNameTv = itemView.findViewById(R.id.tv_name);
                mContentTv = itemView.findViewById(R.id.tv_content);
                mLastDateTv = itemView.findViewById(R.id.tv_date);
            }
        }

    }

    /**
     * Binds contacts from mContactList; each row shows the display name with the user id in
     * parentheses, for example "Sam(1001)", and a tap opens ContactInfoActivity with the server
     * uid, name and user id.
     */
    private class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_recycle_item_search_contact, parent, false);
            return new ViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CommonContactData contactBean = mContactList.get(position);
            holder.mIconIv.setText(contactBean.getDisplayName());
            holder.mNameTv.setText(String.format("%s(%s)", contactBean.getDisplayName(), contactBean.getUserId()));
            holder.itemView.setOnClickListener(v -> ContactInfoActivity.launch(SearchActivity.this, contactBean.getServerUid(), contactBean.getDisplayName(), contactBean.getUserId()));
        }

        @Override
        public int getItemCount() {
            return mContactList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CharCircleView mIconIv;
            private TextView mNameTv;

            ViewHolder(View itemView) {
                super(itemView);
                mIconIv = itemView.findViewById(R.id.iv_icon);
                mNameTv = itemView.findViewById(R.id.tv_name);
            }
        }

    }

    // Today: HH:mm, same week: weekday name, otherwise: yyyy-MM-dd
    private String isSameWeekWithToday(long timestamp) {
        // The array is indexed by Calendar.DAY_OF_WEEK minus one, since DAY_OF_WEEK runs from
        // SUNDAY = 1 to SATURDAY = 7, so the first entry is the Sunday name.
        String[] weeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",};
        // A zero timestamp yields an empty string, which leaves the date column blank.
        if (timestamp == 0) {
            return "";
        }
        boolean isSameWeek = false;
        Calendar todayCalendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formatting to yyyy-MM-dd and parsing the text back sets otherCalendar to local midnight
        // of the message's day; if parsing ever threw, both calendars would keep the current time
        // and the same-day branch would be taken.
        String dateText = format.format(new Date(timestamp));
        try {
            otherCalendar.setTime(format.parse(dateText));
            todayCalendar.setTime(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String timeStr = "";
        boolean isSameYear = todayCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR);
        // A same-day match needs both the year and the day of the year to agree; for a message
        // sent today at 9:05 the result is "09:05", taken from the original timestamp rather than
        // the midnight value.
        if (isSameYear && todayCalendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeStr = hourFormat.format(new Date(timestamp));
        } else {
            // WEEK_OF_YEAR follows the default locale's first day of the week, so which days count
            // as the same week depends on the locale. Week 1 of a year can begin in late December,
            // so the weeks' own years are compared.
            if (todayCalendar.getWeekYear() == otherCalendar.getWeekYear() && todayCalendar.get(Calendar.WEEK_OF_YEAR) == otherCalendar.get(Calendar.WEEK_OF_YEAR)) {
                isSameWeek = true;
            }
            //是同一周
            if (isSameWeek) {
                // A same-week message from a Tuesday gives DAY_OF_WEEK 3, and so weeks[2].
                timeStr = weeks[otherCalendar.get(Calendar.DAY_OF_WEEK) - 1];
            } else {
                // Older messages, or ones from a different week, show the yyyy-MM-dd text already
                // formatted above.
                timeStr = dateText;
            }
        }
        return timeStr;
    }
}
