/*
 * Shows the call that JCCloudManager reports as active, labelled with the display name from the
 * launch intent. Answer and hang-up go through the manager's call module. EventBus events drive
 * the screen: CALL_UPDATE can switch it to talking and add the two video views, while CALL_REMOVE
 * or CALL_MISSED stops both videos and closes it.
 */
package com.zenrimex.cloud.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The call screen of the active call: the peer's name and state, answer (incoming calls) and hang
 * up; a video call shows both videos while talking. It closes when the call ends.
 */
public class CallActivity extends AppCompatActivity {
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private JCCallItem mItem;
    private TextView mStateTv;
    private LinearLayout mVideoLayout;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start this
     * screen.
     */
    public static void launch(Context context, String displayName) {
        context.startActivity(new Intent(context, CallActivity.class).putExtra(EXTRA_DISPLAY_NAME, displayName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_call);
        // The call comes from the manager, not the intent. With no active call the screen closes
        // before it registers on EventBus.
        mItem = JCCloudManager.getInstance().mCall.getActiveCallItem();
        if (mItem == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra(EXTRA_DISPLAY_NAME));
        mStateTv = findViewById(R.id.tv_state);
        mVideoLayout = findViewById(R.id.ll_video);
        boolean incoming = mItem.getDirection() == JCCall.DIRECTION_IN;
        mStateTv.setText(incoming ? (mItem.getVideo() ? "视频来电" : "语音来电") : "正在呼叫");
        findViewById(R.id.btn_answer).setVisibility(incoming ? View.VISIBLE : View.GONE);
        EventBus.getDefault().register(this);
    }

    /** Once talking: the state, and for a video call the other side's video beside the own. */
    private void showTalking() {
        // CALL_UPDATE carries no state, so the item is checked, and nothing changes until it is
        // TALKING.
        if (mItem.getState() != JCCall.STATE_TALKING) {
            return;
        }
        mStateTv.setText("正在通话");
        // The empty-layout check keeps later updates from adding the video views a second time.
        if (mItem.getVideo() && mVideoLayout.getChildCount() == 0) {
            // Width 0 with weight 1 on both views splits the row evenly between the remote and the
            // local video.
            mVideoLayout.addView(mItem.startOtherVideo(0).getVideoView(),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mVideoLayout.addView(mItem.startSelfVideo(0).getVideoView(),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because onCreate can finish before registering when no call is
        // active.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.CALL_UPDATE) {
            showTalking();
        } else if (event.getEventType() == JCEvent.EventType.CALL_REMOVE || event.getEventType() == JCEvent.EventType.CALL_MISSED) {
            // Both videos are stopped before the screen closes, whether the call was removed or
            // missed.
            mItem.stopOtherVideo();
            mItem.stopSelfVideo();
            finish();
        }
    }

    public void onAnswer(View view) {
        // The answer button hides only when answer returns true; on false it stays for another
        // try.
        if (JCCloudManager.getInstance().mCall.answer(mItem, mItem.getVideo())) {
            view.setVisibility(View.GONE);
            mStateTv.setText("正在通话");
        }
    }

    public void onHangUp(View view) {
        // The screen does not close here; it finishes only on a later CALL_REMOVE or CALL_MISSED
        // event.
        JCCloudManager.getInstance().mCall.term(mItem, JCCall.REASON_TERM_BY_SELF, "");
    }
}
