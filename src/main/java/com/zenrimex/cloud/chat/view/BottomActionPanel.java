/*
 * Inflates the chat input bar and switches among three bottom containers (audio, emoji, more) and
 * the soft keyboard in response to its buttons and input field. Whether the keyboard is up is
 * tracked in mSoftKeyboardShown, which onGlobalLayout sets by measuring the window decor view and
 * hideSoftInput clears. That flag drives every toggle decision. Before a switch, the chat list
 * from initPanel is pinned at its current height and released 200 ms later so it does not jump.
 * Send, picture, camera and "more" item taps are forwarded to an optional ActionListener, and
 * onDestroy must be called to unregister the layout listener.
 */
package com.zenrimex.cloud.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cloud.chat.R;
import com.zenrimex.cloud.chat.adapter.EmojiAdapter;
import com.zenrimex.cloud.chat.adapter.MoreInfoAdapter;
import com.zenrimex.cloud.chat.utils.SoftKeyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel is its own click listener for all six buttons, and the text watcher and touch listener
 * for the input field. It is also the global layout listener on the decor view and the click
 * listener for emoji items.
 */
public class BottomActionPanel extends LinearLayout implements View.OnClickListener,
        TextWatcher, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, EmojiAdapter.OnEmojiItemClickListener {

    private static final String TAG = "BottomActionPanel";

    /**
     * Window decor view; its full height against the visible display frame is what reveals the
     * keyboard in onGlobalLayout.
     */
    private View mRootView;
    private Activity mActivity;
    // 底部功能栏组件
    private EmojiEditText mInputEt;
    private ImageView mSendIv;
    private ImageView mShareAudioIv;
    private ImageView mShareEmojiIv;
    private ImageView mShareMoreIv;
    private RelativeLayout mAudioContainerRl;
    private RecyclerView mEmojiContainerRecyclerView;
    /**
     * Public so callers can drive recording UI; this class only looks them up and attaches no
     * listeners to them.
     */
    public ImageView recordIv;
    public TextView timeCountTv;
    private RecyclerView mMoreRcl;
    // 记录软键盘是否显示
    private boolean mSoftKeyboardShown = false;
    /**
     * May stay null; every forwarding call checks it first, so taps are silently dropped until
     * setActionListener is called.
     */
    private ActionListener mActionListener;

    private RecyclerView mRecyclerView; // 聊天内容
    private boolean mGroup = false; // 是否是群聊

    public BottomActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // The context must be an Activity, since the window's decor view is needed; any other
        // context makes this cast throw ClassCastException.
        mActivity = (Activity) context;
        View.inflate(getContext(), R.layout.im_include_bottom_action_panel, this);
        mRootView = mActivity.getWindow().getDecorView();
        mInputEt = findViewById(R.id.et_input);
        mSendIv = findViewById(R.id.iv_send);
        mShareAudioIv = findViewById(R.id.iv_share_audio);
        ImageView sharePictureIv = findViewById(R.id.iv_share_picture);
        ImageView openCameraIv = findViewById(R.id.iv_open_camera);
        mShareEmojiIv = findViewById(R.id.iv_share_emoji);
        mShareMoreIv = findViewById(R.id.iv_share_more);
        mAudioContainerRl = findViewById(R.id.rl_audio_container);
        mEmojiContainerRecyclerView = findViewById(R.id.recycler_view_emoji_container);
        recordIv = findViewById(R.id.iv_record);
        timeCountTv = findViewById(R.id.tv_time_count);
        mMoreRcl = findViewById(R.id.rcl_more_container);
        mShareAudioIv.setOnClickListener(this);
        sharePictureIv.setOnClickListener(this);
        openCameraIv.setOnClickListener(this);
        mShareEmojiIv.setOnClickListener(this);
        mShareMoreIv.setOnClickListener(this);
        mSendIv.setOnClickListener(this);
        // 监听布局变化以判断软键盘是否展开
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mInputEt.addTextChangedListener(this);
        mInputEt.setOnTouchListener(this);
    }

    /**
     * Must run before any bottom button or input touch, because lockContentHeight dereferences
     * mRecyclerView, which is only assigned here. The adapters are also built here, so the "more"
     * grid depends on isGroup.
     */
    public void initPanel(RecyclerView recyclerView, boolean isGroup) {
        mRecyclerView = recyclerView;
        mGroup = isGroup;

        initEmojiView();
        initMoreView();
    }

    public void onDestroy() {
        // Pairs with the registration in initialize; without it the decor view keeps a reference
        // to this panel and its Activity.
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onClick(View v) {
        // Independent ifs rather than else-if, but each view id matches at most one branch, so
        // only one action runs per click.
        if (v.getId() == R.id.iv_share_picture) {
            if (mActionListener != null) {
                mActionListener.onSharePicture();
            }
        }
        if (v.getId() == R.id.iv_open_camera) {
            if (mActionListener != null) {
                mActionListener.onOpenCamera();
            }
        }
        if (v.getId() == R.id.iv_send) {
            if (mActionListener != null) {
                mActionListener.onSendText();
            }
        }
        if (v.getId() == R.id.iv_share_audio || v.getId() == R.id.iv_share_emoji
                || v.getId() == R.id.iv_share_more) {
            onShowBottomBtnClick(v);
        }
    }

    /**
     * 按下底部功能按钮
     */
    private void onShowBottomBtnClick(View v) {
        // Case 1: nothing is open, so the requested container is shown without pinning the list.
        // Case 2: something is open, so the list height is locked first and the switch happens
        // underneath it.
        if (!isAudioContainerShow() && !isEmojiContainerShow()
                && !isMoreContainerShow() && !isSoftInputShown()) {
            // 没有底部容器显示，也没有软键盘显示
            showBottomView(v.getId());
        } else {
            // 有底部容器显示，或者显示有软键盘
            lockContentHeight();
            boolean showContainer = false;
            if (v.getId() == R.id.iv_share_audio) {
                showContainer = isAudioContainerShow();
            } else if (v.getId() == R.id.iv_share_emoji) {
                showContainer = isEmojiContainerShow();
            } else if (v.getId() == R.id.iv_share_more) {
                showContainer = isMoreContainerShow();
            }
            // Tapping the button of the container already shown toggles back to typing: the
            // keyboard is requested before the container is hidden, so the freed space goes to the
            // keyboard.
            if (showContainer) {
                // 如果当前底部容器显示，则隐藏底部容器
                showSoftInput();
                hideBottomView(v.getId());
            } else {
                // Only the first other open container found is hidden, or, failing that, the
                // keyboard; then the requested one is shown. Example: emoji open, tap "more" →
                // emoji hidden, "more" shown.
                if (v.getId() != R.id.iv_share_audio && isAudioContainerShow()) {
                    hideShareAudioContainer();
                } else if (v.getId() != R.id.iv_share_emoji && isEmojiContainerShow()) {
                    hideShareEmojiContainer();
                } else if (v.getId() != R.id.iv_share_more && isMoreContainerShow()) {
                    hideShareMoreContainer();
                } else if (isSoftInputShown()) {
                    hideSoftInput();
                }
                showBottomView(v.getId());
            }
            unlockContentHeightDelayed();
        }
    }

    /**
     * 显示底部功能按钮框
     */
    private void showBottomView(int id) {
        if (id == R.id.iv_share_audio) {
            showShareAudioContainer();
        } else if (id == R.id.iv_share_emoji) {
            showShareEmojiContainer();
        } else if (id == R.id.iv_share_more) {
            showShareMoreContainer();
        }
    }

    /**
     * 隐藏底部功能按钮框
     */
    private void hideBottomView(int id) {
        if (id == R.id.iv_share_audio) {
            hideShareAudioContainer();
        } else if (id == R.id.iv_share_emoji) {
            hideShareEmojiContainer();
        } else if (id == R.id.iv_share_more) {
            hideShareMoreContainer();
        }
    }

    private boolean isAudioContainerShow() {
        return mAudioContainerRl.getVisibility() == View.VISIBLE;
    }

    private boolean isEmojiContainerShow() {
        return mEmojiContainerRecyclerView.getVisibility() == View.VISIBLE;
    }

    private boolean isMoreContainerShow() {
        return mMoreRcl.getVisibility() == View.VISIBLE;
    }

    private void showShareAudioContainer() {
        mAudioContainerRl.setVisibility(View.VISIBLE);
        mShareAudioIv.setSelected(true);
    }

    private void showShareEmojiContainer() {
        mEmojiContainerRecyclerView.setVisibility(View.VISIBLE);
        mShareEmojiIv.setSelected(true);
    }

    private void showShareMoreContainer() {
        mMoreRcl.setVisibility(View.VISIBLE);
        mShareMoreIv.setSelected(true);
    }

    private void hideShareAudioContainer() {
        mAudioContainerRl.setVisibility(View.GONE);
        mShareAudioIv.setSelected(false);
    }

    private void hideShareEmojiContainer() {
        mEmojiContainerRecyclerView.setVisibility(View.GONE);
        mShareEmojiIv.setSelected(false);
    }

    private void hideShareMoreContainer() {
        mMoreRcl.setVisibility(View.GONE);
        mShareMoreIv.setSelected(false);
    }

    /**
     * 显示软键盘
     */
    private void showSoftInput() {
        // Focus is requested first so the keyboard attaches to this field; the shown flag is not
        // set here but left to onGlobalLayout once the window actually resizes.
        mInputEt.requestFocus();
        SoftKeyUtils.show(mInputEt);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // The flag is cleared at once rather than waiting for the next layout pass, so checks made
        // right after this call already see the keyboard as gone.
        mSoftKeyboardShown = false;
        SoftKeyUtils.hide(getContext());
    }

    private boolean isSoftInputShown() {
        return mSoftKeyboardShown;
    }

    /**
     * 获取输入框中的文本
     */
    public String getInputText() {
        return mInputEt.getText().toString();
    }

    /**
     * 设置输入框中的文本
     */
    public void setInputText(String text) {
        mInputEt.setText(text);
    }

    /**
     * 清空输入框文本
     */
    public void emptyInput() {
        mInputEt.setText("");
    }

    /**
     * 清除输入框焦点
     */
    public void clearTextFocus() {
        mInputEt.clearFocus();
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Assumes the chat list sits in a LinearLayout. Pinning height to its current pixels with
        // weight 0 stops it from stretching or shrinking while the keyboard and containers swap.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView
                .getLayoutParams();
        params.height = mRecyclerView.getHeight();
        params.weight = 0.0F;
        mRecyclerView.setLayoutParams(params);
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {
        // Posted on the input field's handler; after 200 ms the weight returns to 1 so the list
        // again fills the leftover space once the keyboard or container has settled.
        mInputEt.postDelayed(() -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView
                    .getLayoutParams();
            params.weight = 1.0f;
            mRecyclerView.setLayoutParams(params);
        }, 200L);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send icon's selected state tracks whether the field has any text, e.g. "a" →
        // selected, "" → not.
        mSendIv.setSelected(!TextUtils.isEmpty(getInputText()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger-up in the input field, any open container is closed (first found only) so the
        // keyboard can replace it, with the list pinned during the swap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isAudioContainerShow() || isEmojiContainerShow()
                    || isMoreContainerShow()) {
                lockContentHeight();// 显示软件盘时，锁定内容高度，防止跳闪。
                if (isAudioContainerShow()) {
                    hideShareAudioContainer();
                } else if (isEmojiContainerShow()) {
                    hideShareEmojiContainer();
                } else if (isMoreContainerShow()) {
                    hideShareMoreContainer();
                }
                unlockContentHeightDelayed();// 延迟释放内容高度
            }
        }
        // Returning false leaves the event to the EditText, so it still gains focus and raises the
        // keyboard.
        return false;
    }

    @Override
    public void onGlobalLayout() {
        Log.d(TAG, "#onGlobalLayout");
        Rect r = new Rect();
        // r为窗口当前的可见显示区域，与根视图高度的差值用于判断软键盘是否显示（状态栏和导航栏不算）
        mRootView.getWindowVisibleDisplayFrame(r);
        // Keyboard counts as shown when more than a quarter of the root height is hidden. Example:
        // root 2000 px, visible frame 1200 px → 800 > 500, shown; frame 1900 px → 100, not shown.
        boolean isShown = (mRootView.getHeight() - (r.bottom - r.top)) > mRootView.getHeight() / 4;

        // Layout fires often, so the flag is only written when the computed state differs.
        if (mSoftKeyboardShown == isShown)
            return;

        mSoftKeyboardShown = isShown;
    }

    /**
     * 插入表情
     */
    @Override
    public void onEmojiItemClick(CharSequence emoji) {
        // The emoji is always appended at the end of the text, not at the cursor, and the cursor
        // is then moved to the end.
        mInputEt.setText(mInputEt.getText().append(emoji));
        mInputEt.setSelection(mInputEt.getText().length());
    }

    /**
     * 初始化表情视图
     */
    private void initEmojiView() {
        EmojiAdapter emojiAdapter = new EmojiAdapter();
        // Emoji grid uses eight columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 8);
        mEmojiContainerRecyclerView.setLayoutManager(gridLayoutManager);
        mEmojiContainerRecyclerView.setAdapter(emojiAdapter);
        emojiAdapter.setOnItemClickListener(this);
    }

    /**
     * 初始化更多视图
     */
    private void initMoreView() {
        List<String> moreInfos = new ArrayList<>();
        // One-to-one chats get voice and video call entries ahead of location; group chats get
        // location only.
        if (!mGroup) {
            moreInfos.add(MoreInfoAdapter.MoreType.START_AUDIO); // 单聊-语音通话
            moreInfos.add(MoreInfoAdapter.MoreType.START_VIDEO); // 单聊-视频通话
        }
        moreInfos.add(MoreInfoAdapter.MoreType.LOCATION); // 位置

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
        mMoreRcl.setLayoutManager(gridLayoutManager);
        MoreInfoAdapter adapter = new MoreInfoAdapter(moreInfos);
        adapter.setOnItemClickListener(item -> {
            // Empty item strings are ignored and never reach the listener.
            if (!TextUtils.isEmpty(item)) {
                if (mActionListener != null) {
                    mActionListener.onMoreBtnClick(item);
                }
            }
        });
        mMoreRcl.setAdapter(adapter);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public interface ActionListener {

        /**
         * 发送文字
         */
        void onSendText();

        /**
         * 点击更多功能项
         */
        void onMoreBtnClick(String item);

        /**
         * 分享图片
         */
        void onSharePicture();

        /**
         * 拍摄
         */
        void onOpenCamera();

    }

    /**
     * 处理返回事件
     */
    public void supportBackPressed() {
        // Each back press closes one thing, in order: audio, emoji, more, then keyboard; if none
        // is open it does nothing.
        if (isAudioContainerShow()) {
            hideShareAudioContainer();
        } else if (isEmojiContainerShow()) {
            hideShareEmojiContainer();
        } else if (isMoreContainerShow()) {
            hideShareMoreContainer();
        } else if (isSoftInputShown()) {
            hideSoftInput();
        }
    }
}
