/*
 * Starts the chat app with a saved login for a fresh phone number. It checks the main screen, the
 * network banner, logout, user search, contact info, and the Me and Discover tabs. The servers
 * start once per class; each test gets a new phone number and a logged-in main screen, and
 * afterwards the screens are closed and the call and client objects destroyed. serverUidOf asks
 * the account server for the uid the logged-in client should report.
 */
package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.juphooncommon.Accounts;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The chat app from the start with a saved login: main screen, conversation list, find user, contact, me, discover. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private String mPhone;
    private MainActivity mMain;

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.start();
    }

    /** A registered user with a saved login starts the app: splash, then chat main, logged in. */
    @Before
    public void startLoggedIn() throws Exception {
        mPhone = Accounts.newPhone();
        mMain = Screens.startLoggedIn(mPhone, "Ann");
    }

    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    private static String serverUidOf(String phone) throws Exception {
        // Takes the first entry of the "users" array. When no user matches, getJSONObject(0)
        // throws, and the polling lambda in the login test turns that into false.
        JSONObject user = Accounts.call("/user/batch_query", "query=" + phone).getJSONArray("users").getJSONObject(0);
        return user.getString("serverUid");
    }

    @Test
    public void mainLogsInShowsTabsAndLogsOut() throws Exception {
        // The client's user id is the phone number with the "chat_" prefix.
        assertEquals("chat_" + mPhone, JCCloudManager.getInstance().mClient.getUserId());
        BottomNavigationView navigation = mMain.findViewById(R.id.navigation);
        // The bottom navigation is expected to hold four tabs.
        assertEquals(4, navigation.getMenu().size());
        // The client's server uid may not be set at once, so the match with the account server's
        // record is polled. Any exception from the lookup counts as not matched yet.
        Screens.await(() -> {
            try {
                return JCCloudManager.getInstance().mClient.getServerUid().equals(serverUidOf(mPhone));
            } catch (Exception e) {
                return false;
            }
        });

        // The network error banner must show while offline and be gone again once the network
        // returns.
        Screens.setNetwork(false);
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.tv_net_error).getVisibility());
        Screens.setNetwork(true);
        assertEquals(View.GONE, mMain.findViewById(R.id.tv_net_error).getVisibility());

        SettingActivity setting = Screens.open(SettingActivity.class, null);
        Screens.click(setting.getWindow().getDecorView(), "退出登录");
        // Logout returns to the common module's MainActivity, which is named in full because it
        // shares its simple name with this package's MainActivity. It must also clear the saved
        // login token.
        Screens.await(() -> com.zenrimex.cloud.juphooncommon.MainActivity.class.getName().equals(Screens.started()));
        assertEquals(null, JCCommonUtils.INSTANCE.getLoginToken());
    }

    @Test
    public void findUserThenChatFromContactInfo() throws Exception {
        String other = Accounts.newPhone();
        // The peer is registered with the uid "uid-" + phone, so the conversation made later can
        // be looked up by that uid.
        Accounts.registerWithUid(other, "uid-" + other);

        SearchUserActivity search = Screens.open(SearchUserActivity.class, null);
        ((EditText) search.findViewById(R.id.edt_content)).setText("13999999999");
        Screens.click(search.getWindow().getDecorView(), "搜索");
        Screens.await(() -> "未找到该用户".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) search.findViewById(R.id.edt_content)).setText(other);
        Screens.advance(600);
        Screens.click(search.getWindow().getDecorView(), "搜索");
        Screens.await(() -> Screens.started() != null);
        ContactInfoActivity contact = Screens.next();
        // The contact screen shows the found user's phone number after "ID: ".
        assertEquals("ID: " + other, ((TextView) contact.findViewById(R.id.contact_item_uid)).getText().toString());
        assertNull("no back arrow without its handler", contact.findViewById(R.id.iv_back));

        Screens.click(contact.getWindow().getDecorView(), "发消息");
        assertEquals(ConversationActivity.class.getName(), Screens.started());
        // Tapping 发消息 opens the conversation and creates a local conversation keyed by the
        // registered uid.
        assertNotNull(JCCloudDatabase.getInstance().queryConversationByServerUid("uid-" + other));
        // The conversation list and then the contact tab are both expected to show the entry
        // labelled "N" followed by the phone number.
        Screens.await(() -> Screens.texts(mMain).contains("N" + other));

        mMain.findViewById(R.id.navigation_contact).performClick();
        Screens.await(() -> Screens.texts(mMain).contains("N" + other));
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() {
        mMain.findViewById(R.id.navigation_mine).performClick();
        Screens.advance(0);
        // The Me tab shows the display name Ann and the user's phone number as its ID.
        assertTrue(Screens.texts(mMain).containsAll(Arrays.asList("Ann", "ID: " + mPhone)));
        Screens.click(mMain.getWindow().getDecorView(), "关于我们");
        // 关于我们 opens AboutUsActivity, which Screens.next returns.
        assertEquals(AboutUsActivity.class.getName(), Screens.next().getClass().getName());
        Screens.advance(600);
        Screens.click(mMain.getWindow().getDecorView(), "设置");
        assertEquals(SettingActivity.class.getName(), Screens.started());
    }

    @Test
    public void discoverTabBackKeyLeavesTheApp() {
        mMain.findViewById(R.id.navigation_find).performClick();
        // On the Discover tab, the back key finishes the main activity.
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mMain.isFinishing());
    }
}
