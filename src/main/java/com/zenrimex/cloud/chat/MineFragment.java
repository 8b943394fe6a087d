/*
 * Shows the signed-in user's profile on a tab: the display name in a circular icon and in a label,
 * plus the user id passed through UiUtils.formatUserId, all read from JCCloudManager's client. The
 * same three fields are filled when the view is built, again on every resume, and again when a
 * successful login event arrives over EventBus, so the screen follows changes made elsewhere. The
 * EventBus subscription lasts from onCreateView to onDestroyView, which matches the life of the
 * views it writes to. Three rows open a web page, the settings screen and the about screen.
 */
package com.zenrimex.cloud.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCLoginEvent;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnClickListener {
    private CharCircleView mIconIv;
    private TextView mDisplayNameTv;
    private TextView mUserIdTv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_mine, null);
        initView(view);
        // Registration happens only after initView has found the views, so an event delivered at
        // once never reaches null fields.
        EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fields are refilled on resume so that a display name changed on another screen, such
        // as the editor reached from settings, shows when this tab returns.
        mIconIv.setText(JCCloudManager.getInstance().mClient.getDisplayName());
        mDisplayNameTv.setText(JCCloudManager.getInstance().mClient.getDisplayName());
        mUserIdTv.setText(UiUtils.formatUserId(JCCloudManager.getInstance().mClient.getUserId()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in onCreateView; without it the bus would keep calling
        // onEvent on views that no longer exist.
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        mDisplayNameTv = view.findViewById(R.id.tv_display_name);
        mUserIdTv = view.findViewById(R.id.tv_user_id);
        mIconIv = view.findViewById(R.id.iv_icon);
        mIconIv.setText(JCCloudManager.getInstance().mClient.getDisplayName());
        mDisplayNameTv.setText(JCCloudManager.getInstance().mClient.getDisplayName());
        mUserIdTv.setText(UiUtils.formatUserId(JCCloudManager.getInstance().mClient.getUserId()));

        view.findViewById(R.id.ll_more_products).setOnClickListener(this);
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);
        view.findViewById(R.id.ll_setting).setOnClickListener(this);
    }

    /**
     * MAIN delivery lets the handler set text on views whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.LOGIN) {
            // The cast assumes every event of type LOGIN is a JCLoginEvent; a failed login leaves
            // the fields unchanged.
            JCLoginEvent loginEvent = (JCLoginEvent) event;
            if (loginEvent.result) {
                mIconIv.setText(JCCloudManager.getInstance().mClient.getDisplayName());
                mDisplayNameTv.setText(JCCloudManager.getInstance().mClient.getDisplayName());
                mUserIdTv.setText(UiUtils.formatUserId(JCCloudManager.getInstance().mClient.getUserId()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more_products:
                onMoreProducts();
                break;
            case R.id.ll_about_us:
                onAboutUs();
                break;
            case R.id.ll_setting:
                onSetting();
                break;
        }
    }

    private void onMoreProducts() {
        // The click is dropped when UiUtils.isFastClick returns false; the same guard fronts all
        // three row handlers.
        if (!UiUtils.isFastClick()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri targetUri = Uri.parse("http://developer.vendor.example/cn/document/demo-experience.php");
        intent.setData(targetUri);
        startActivity(intent);
    }

    private void onSetting() {
        if (!UiUtils.isFastClick()) return;
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    private void onAboutUs() {
        if (!UiUtils.isFastClick()) return;
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }
}
