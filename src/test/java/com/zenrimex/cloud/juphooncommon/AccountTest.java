package com.zenrimex.cloud.juphooncommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.chat.Screens;
import com.zenrimex.cloud.juphooncommon.helper.JCCommon;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account screens against the account server stand-in: register, login, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String CHAT_MAIN = "com.zenrimex.cloud.chat.MainActivity";

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    @Before
    public void chatApp() {
        JCCommon.Companion.get().setAppName(" Chat");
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

    @Test
    public void registerWithSmsCodeOpensChat() throws Exception {
        String phone = Accounts.newPhone();
        RegisterActivity register = Screens.open(RegisterActivity.class, null);
        type(register, R.id.etPhone, phone);
        type(register, R.id.etNickName, "Ann");
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.btnNext).performClick();
        Screens.await(() -> Screens.started() != null);
        CaptchaActivity captcha = Screens.next();
        Screens.await(() -> phone.equals(JCCommonUtils.INSTANCE.getSendRegisterSmsCodeAccount()));
        type(captcha, R.id.etCode, Accounts.sms(phone));
        captcha.findViewById(R.id.btnOk).performClick();
        Screens.await(() -> Screens.started() != null);
        assertEquals(CHAT_MAIN, Screens.started());
        assertEquals(phone, JCCommonUtils.INSTANCE.getAccount());
        assertNotNull(JCCommonUtils.INSTANCE.getLoginToken());
    }

    @Test
    public void registerRefusesBadInputAndTakenPhones() throws Exception {
        RegisterActivity register = Screens.open(RegisterActivity.class, null);
        type(register, R.id.etPhone, "1380000");
        register.findViewById(R.id.btnNext).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etPhone, Accounts.newPhone());
        type(register, R.id.etPassword, "12345");
        register.findViewById(R.id.btnNext).performClick();
        assertEquals("密码至少 6 位", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started());

        String taken = Accounts.newPhone();
        Accounts.register(taken, "secret1");
        type(register, R.id.etPhone, taken);
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.btnNext).performClick();
        Screens.await(() -> register.findViewById(R.id.tvPhoneAlreadyRegister).getVisibility() == View.VISIBLE);
        assertEquals("phone already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSavesTheAccountAndOpensChat() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        LoginActivity login = Screens.open(LoginActivity.class, null);
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, "wrong12");
        login.findViewById(R.id.btnLogin).performClick();
        Screens.await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Screens.await(() -> Screens.started() != null);
        assertEquals(CHAT_MAIN, Screens.started());
        assertEquals("secret1", JCCommonUtils.INSTANCE.getPassword());
        assertTrue(JCCommonUtils.INSTANCE.getLoginToken().length() > 0);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret1");
        LoginActivity login = Screens.open(LoginActivity.class, null);
        type(login, R.id.etPhone, phone);
        Screens.click(login.getWindow().getDecorView(), "忘记密码？");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReEnterPhone).performClick();
        Screens.await(() -> Screens.started() != null);
        CaptchaActivity captcha = Screens.next();
        Screens.await(() -> phone.equals(JCCommonUtils.INSTANCE.getSendResetSmsCodeAccount()));
        type(captcha, R.id.etCode, Accounts.sms(phone));
        captcha.findViewById(R.id.btnOk).performClick();
        Intent request = shadowOf(captcha).peekNextStartedActivityForResult().intent;
        NewPasswordActivity newPassword = Screens.next();
        type(newPassword, R.id.etNewPassword, "newpass1");
        type(newPassword, R.id.etConfirmNewPassword, "newpass1");
        newPassword.findViewById(R.id.btnOk).performClick();
        Screens.await(newPassword::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(captcha).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(captcha.isFinishing());

        type(login, R.id.etPassword, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        Screens.await(() -> CHAT_MAIN.equals(Screens.started()));
    }
}
