/*
 * Inflates the title bar layout into this horizontal LinearLayout, keeps its title and confirm
 * views, and wires the back icon to finish the hosting activity.
 */
package com.zenrimex.cloud.chat.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.cloud.chat.R;

/**
 * The title bar of the chat screens: back (finishes the activity), title and an optional confirm
 * button.
 */
public class ToolBar extends LinearLayout {
    /**
     * Public so screens can reach the confirm view directly; the toolbar itself gives it no
     * behaviour.
     */
    public TextView mConfirmTv;
    private final TextView mTitleTv;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.im_view_tool_bar, this);
        mTitleTv = findViewById(R.id.tv_title);
        mConfirmTv = findViewById(R.id.tv_confirm);
        // Casts the context to Activity, so the toolbar must sit in an activity's window.
        findViewById(R.id.iv_back).setOnClickListener(v -> ((Activity) getContext()).finish());
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }
}
