package com.zenrimex.cloud.juphooncommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.Screens;
import com.zenrimex.cloud.juphooncommon.helper.JCCommon;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.juphooncommon.utils.CommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Account screens of a logged-in user: password, nickname, media, settings, log upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private String mPhone;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    @Before
    public void loggedIn() throws Exception {
        JCCommon.Companion.get().setAppName(" Chat");
        mPhone = Accounts.newPhone();
        String token = Accounts.register(mPhone, "secret1");
        JCCommonUtils.INSTANCE.saveAccountData(token, mPhone, "secret1", "N" + mPhone, "");
    }

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View dialog() {
        Screens.advance(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void passwordChangeIsCheckedThenSaved() throws Exception {
        NewPasswordActivity screen = Screens.open(NewPasswordActivity.class, new Intent().putExtra("mode", NewPasswordActivity.MODE_CHANGE_PASSWORD));
        type(screen, R.id.etNewPassword, "newpass1");
        type(screen, R.id.etConfirmNewPassword, "newpass2");
        screen.findViewById(R.id.btnOk).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etConfirmNewPassword, "newpass1");
        screen.findViewById(R.id.btnOk).performClick();
        Screens.await(screen::isFinishing);
        assertEquals("newpass1", JCCommonUtils.INSTANCE.getPassword());
        String sign = CommonUtils.INSTANCE.encode(mPhone + CommonUtils.INSTANCE.encode("newpass1") + "1" + "SIGN_SALT_PLACEHOLDER");
        assertEquals(0, Accounts.call("/user/login", "account=" + mPhone + "&timestamp=1&sign=" + sign).getInt("result"));
    }

    @Test
    public void nicknameChangeReachesTheSdkClient() {
        NewDisplayNameActivity screen = Screens.open(NewDisplayNameActivity.class, null);
        type(screen, R.id.etNewDisplayName, "Bea");
        screen.findViewById(R.id.btnOk).performClick();
        Screens.await(screen::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Bea", JCCommonUtils.INSTANCE.getDisplayName());
        assertEquals("Bea", JCCloudManager.getInstance().mClient.getDisplayName());
    }

    @Test
    public void mediaSettingsAreSavedAndShown() {
        MediaSettingActivity screen = Screens.open(MediaSettingActivity.class, null);
        Screens.click(screen.getWindow().getDecorView(), "分辨率");
        Screens.click(dialog(), "720P");
        Screens.click(screen.getWindow().getDecorView(), "帧率");
        Screens.click(dialog(), "30");
        assertEquals("720P", ((TextView) screen.findViewById(R.id.tvResolution)).getText().toString());
        assertEquals("30", ((TextView) screen.findViewById(R.id.tvFramerate)).getText().toString());
        assertEquals(1, JCCommonUtils.INSTANCE.getResolution());
        assertEquals(30, JCCommonUtils.INSTANCE.getFramerate());
    }

    public static class LogoutListener {
        final List<JCEvent.EventType> events = new ArrayList<>();

        @Subscribe
        public void onEvent(JCEvent event) {
            events.add(event.getEventType());
        }
    }

    @Test
    public void settingsOpenTheirScreensAndLogOut() {
        SettingActivity screen = Screens.open(SettingActivity.class, null);
        View root = screen.getWindow().getDecorView();
        Screens.click(root, "昵称");
        assertEquals(NewDisplayNameActivity.class.getName(), Screens.started());
        Screens.next();
        Screens.click(root, "密码");
        assertEquals(NewPasswordActivity.class.getName(), Screens.started());
        Screens.next();
        Screens.click(root, "媒体设置");
        assertEquals(MediaSettingActivity.class.getName(), Screens.started());

        LogoutListener listener = new LogoutListener();
        EventBus.getDefault().register(listener);
        Screens.click(root, "退出登录");
        Screens.await(() -> listener.events.contains(JCEvent.EventType.LOGOUT));
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void logUploadNeedsAReasonAndANetwork() {
        SettingActivity screen = Screens.open(SettingActivity.class, null);
        View root = screen.getWindow().getDecorView();
        Screens.click(root, "上传日志");
        Screens.click(dialog(), "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Screens.click(root, "上传日志");
        Screens.click(dialog(), "确定");
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Screens.click(root, "上传日志");
        Screens.find(dialog(), EditText.class).setText("calls drop");
        Screens.click(dialog(), "确定");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        Screens.setNetwork(false);
        Screens.click(root, "上传日志");
        Screens.find(dialog(), EditText.class).setText("calls drop");
        Screens.click(dialog(), "确定");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        Screens.setNetwork(true);
    }
}
