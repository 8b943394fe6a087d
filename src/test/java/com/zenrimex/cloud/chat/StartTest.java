package com.zenrimex.cloud.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.juphooncommon.LoginActivity;
import com.zenrimex.cloud.juphooncommon.MainActivity;
import com.zenrimex.cloud.juphooncommon.R;
import com.zenrimex.cloud.juphooncommon.RegisterActivity;
import com.zenrimex.cloud.juphooncommon.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start with no saved login, and the welcome screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The SDK client outlives the test's application; it goes with it. */
    @After
    public void destroyClient() {
        Screens.closeAll();
        JCCall.destroy();
        JCClient.destroy();
    }

    private MainActivity welcome() {
        Screens.open(StartSplashActivity.class, null);
        SplashActivity splash = Screens.next();
        assertTrue(Screens.texts(splash).contains("和朋友们聊天"));
        assertNull(Screens.next());
        Screens.advance(2000);
        return Screens.next();
    }

    @Test
    public void startShowsSplashThenWelcome() {
        MainActivity welcome = welcome();
        assertNotNull(welcome);
        assertTrue(Screens.texts(welcome).containsAll(Arrays.asList("聊天", "版本 1.0 (202004291)")));
        assertNotNull(((ImageView) welcome.findViewById(R.id.ivSignLogo)).getDrawable());
    }

    @Test
    public void registerAndLoginOpenTheirScreens() {
        MainActivity welcome = welcome();
        welcome.findViewById(R.id.btnRegister).performClick();
        assertEquals(RegisterActivity.class, Screens.next().getClass());
        welcome.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class, Screens.next().getClass());
    }
}
