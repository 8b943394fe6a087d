/*
 * Main tabbed screen of the chat module; it also drives login and turns call events into stored
 * call messages. Four fragments sit in a pager that can't be swiped and is switched only through
 * the bottom navigation. Login runs as a chain over EventBus. A stored token is checked over HTTP,
 * and then either the SDK login is tried directly or a signed password login is sent, whose reply
 * saves or clears account data. After an SDK login the server uid is synced and the contact
 * database opened, which the call handlers then read. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.zenrimex.cloud.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCUtils;
import com.zenrimex.cloud.chat.JCEvent.JCConversationCallMissedEvent;
import com.zenrimex.cloud.chat.JCEvent.JCConversationCallRemoveEvent;
import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCLoginEvent;
import com.zenrimex.cloud.chat.JCEvent.JCWrapper.JCBridge;
import com.zenrimex.cloud.chat.view.MyViewPager;
import com.zenrimex.cloud.juphooncommon.data.BatchQueryServerUidData;
import com.zenrimex.cloud.juphooncommon.data.DataOperation;
import com.zenrimex.cloud.juphooncommon.data.IsUserLoginData;
import com.zenrimex.cloud.juphooncommon.data.UpdateServerUidData;
import com.zenrimex.cloud.juphooncommon.data.UserLoginData;
import com.zenrimex.cloud.juphooncommon.database.CommonContactData;
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.juphooncommon.utils.CommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path so other modules can open it by route.
 */
@Route(path = "/im/MainActivity")
public class MainActivity extends AppCompatActivity {

    /**
     * Custom pager whose swiping is turned off in initViewPager.
     */
    private MyViewPager mViewPager;
    private BottomNavigationView mBottomNavigationView;
    /**
     * Kept as fields because the contact tab's list is refreshed on selection and the web tab
     * handles key presses.
     */
    private AddressBookFragment mAddressBookFragment;
    private WebFragment mWebFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_main);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // Asks for audio, camera, storage read and coarse location together, with request code 0.
        requestPermission();
        initView();
        initViewPager();
        // Registered before the login requests below are sent, so their reply events reach
        // onEvent.
        EventBus.getDefault().register(this);
        // The HTTP token check runs only when a token has been stored from an earlier login.
        if (!TextUtils.isEmpty(JCCommonUtils.INSTANCE.getLoginToken())) {
            autoLogin();
        }
        // If the HTTP login is already done and the client is not logged in, go straight to the
        // SDK login.
        if (DataOperation.Companion.getAlreadyHttpLogin() &&
                JCCloudManager.getInstance().mClient.getState() !=
                        JCClient.STATE_LOGINED) {//已使用http方式登录
            JCBridge.getInstance().tryLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);

    }

    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        mBottomNavigationView = findViewById(R.id.navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        adjustNavigationIcoSize();
        // A null tint list keeps the icons' own colours instead of tinting them by checked state.
        mBottomNavigationView.setItemIconTintList(null);
    }

    private void initViewPager() {
        // The add order sets page indexes 0 to 3, which the navigation listener and onPageSelected
        // use as menu positions.
        final ArrayList<Fragment> fgLists = new ArrayList<>(4);
        mAddressBookFragment = new AddressBookFragment();
        mWebFragment = new WebFragment();
        fgLists.add(new ConversationsFragment());
        fgLists.add(mAddressBookFragment);
        fgLists.add(mWebFragment);
        fgLists.add(new MineFragment());
        // Returns the prebuilt fragments by position rather than creating new ones, so each tab
        // has a single instance.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fgLists.get(position);
            }

            @Override
            public int getCount() {
                return fgLists.size();
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        // Keeps all three non-visible pages alive, so none of the four fragments is torn down on a
        // tab switch.
        mViewPager.setOffscreenPageLimit(3);
        // With swiping off, pages change only through the navigation listener.
        mViewPager.setScrollable(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checked navigation item in step with the page; page index and menu
                // index must match.
                mBottomNavigationView.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JCCommonEvent event) {
        if (event.getEvent() instanceof JCCommonEvent.IsUserLogin) {
            JCCommonEvent.IsUserLogin isUserLogin = (JCCommonEvent.IsUserLogin) event.getEvent();
            // A result code of 0 means the stored token is still valid, so the SDK login can
            // follow. Any failure falls back to a fresh password login.
            if (isUserLogin.getResult() && isUserLogin.getResponse() != null &&
                    isUserLogin.getResponse().getResult() == 0) {
                JCBridge.getInstance().tryLogin();
            } else {
                // The signature is encode(account + encode(password) + timestamp + salt), with the
                // timestamp in whole seconds; the same timestamp is sent with the request.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                String sig = CommonUtils.INSTANCE.encode(
                        JCCommonUtils.INSTANCE.getAccount() +
                                CommonUtils.INSTANCE.encode(JCCommonUtils.INSTANCE.getPassword()) +
                                timestamp + "YOUR_LOGIN_SALT");
                // The request carries the account, timestamp and signature, not the password
                // itself.
                UserLoginData userLoginData = new UserLoginData(
                        JCCommonUtils.INSTANCE.getAccount(), timestamp, sig);
                // The reply arrives as a JCCommonEvent.UserLogin event, handled in the next
                // branch.
                DataOperation.Companion.get().userLogin(userLoginData);
            }
        } else if (event.getEvent() instanceof JCCommonEvent.UserLogin) {
            JCCommonEvent.UserLogin userLogin = (JCCommonEvent.UserLogin) event.getEvent();
            if (userLogin.getResult()) {
                // requireNonNull throws if the request succeeded without a response body.
                if (Objects.requireNonNull(userLogin.getResponse()).getResult() == 0) {
                    // The new token, nickname and server uid are stored before the SDK login, so
                    // later steps such as the server uid check can read them.
                    JCCommonUtils.INSTANCE.saveAccountData(
                            userLogin.getResponse().getLogin_token(),
                            JCCommonUtils.INSTANCE.getAccount(),
                            JCCommonUtils.INSTANCE.getPassword(),
                            userLogin.getResponse().getNickname(),
                            userLogin.getResponse().getServerUid());
                    JCBridge.getInstance().tryLogin();
                } else {
                    Toast.makeText(this, userLogin.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                    // A rejected login clears the stored account and restarts the task at the
                    // common MainActivity.
                    JCCommonUtils.INSTANCE.clearAccountData();
                    backToMainActivity();
                }
            } else {
                // A failed HTTP request is handled the same way as a rejected login.
                Toast.makeText(this, getString(R.string.im_http_error), Toast.LENGTH_SHORT).show();
                JCCommonUtils.INSTANCE.clearAccountData();
                backToMainActivity();
            }
        } else if (event.getEvent() instanceof JCCommonEvent.UpdateServerUid) {
            JCCommonEvent.UpdateServerUid updateServerUid = (JCCommonEvent.UpdateServerUid) event.getEvent();
            if (updateServerUid.getResult()) {
                // Only a non-zero result is reported; success is silent.
                if (Objects.requireNonNull(updateServerUid.getResponse()).getResult() != 0) {
                    Toast.makeText(this, updateServerUid.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.im_http_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.LOGIN) {
            JCLoginEvent loginEvent = (JCLoginEvent) event;
            // A failed SDK login only shows the reason; stored account data is kept.
            if (!loginEvent.result) {
                Toast.makeText(this, "client login failed, reason = " + loginEvent.reason, Toast.LENGTH_SHORT).show();
            } else {
                // The server uid is pushed to the HTTP server when none is stored or when it
                // differs from the one the SDK client reports.
                if (TextUtils.isEmpty(JCCommonUtils.INSTANCE.getServerUid()) ||
                        !TextUtils.equals(JCCommonUtils.INSTANCE.getServerUid(), JCCloudManager.getInstance().mClient.getServerUid())) {
                    UpdateServerUidData data = new UpdateServerUidData(JCCloudManager.getInstance().mClient.getServerUid(),
                            Objects.requireNonNull(JCCommonUtils.INSTANCE.getLoginToken()));
                    // The reply arrives as a JCCommonEvent.UpdateServerUid event.
                    DataOperation.Companion.get().updateServerUid(data);
                }
                // Opens the local database for the logged-in user id; the contact lookups in the
                // call handlers below read from it.
                CommonDatabase.INSTANCE.open(this, JCBridge.getInstance().mJCCloudManager.mClient.getUserId());
            }
        } else if (event.getEventType() == JCEvent.EventType.CALL_ADD) {
            // Only the first call opens a call screen. When more than one call item exists,
            // nothing happens.
            if (JCCloudManager.getInstance().mCall.getCallItems().size() != 1) {
                return;
            }
            JCCloudManager.getInstance().dispatchIm(() -> {
                // Index 0 is the only item, given the size check above.
                JCCallItem item = JCCloudManager.getInstance().mCall.getCallItems().get(0);
                if (item.getDirection() == JCCall.DIRECTION_OUT) {
                    // Strips the "chat_" prefix to match contact store ids. For an outgoing call
                    // the name comes from local contacts. An unknown contact opens no call screen.
                    CommonContactData data = CommonDatabase.INSTANCE.queryContactByUserId(item.getUserId().replace("chat_", ""));
                    if (data == null) return;
                    CallActivity.launch(this, data.getDisplayName());
                } else {
                    CallActivity.launch(this, item.getDisplayName());
                }
            });
        } else if (event.getEventType() == JCEvent.EventType.CALL_REMOVE ||
                event.getEventType() == JCEvent.EventType.CALL_MISSED) {
            // Both removed and missed calls become stored messages. The peer server uid comes from
            // the local database for an outgoing call. Otherwise it comes from the JSON extra param, or
            // from an HTTP batch query when that is empty.
            JCCloudManager.getInstance().dispatchIm(() -> {
                JCCallItem item;
                // The event type decides which event subclass to cast to; both carry the call
                // item.
                if (event.getEventType() == JCEvent.EventType.CALL_REMOVE) {
                    JCConversationCallRemoveEvent removeEvent = (JCConversationCallRemoveEvent) event;
                    item = removeEvent.item;
                } else {
                    JCConversationCallMissedEvent missedEvent = (JCConversationCallMissedEvent) event;
                    item = missedEvent.item;
                }
                if (item.getDirection() == JCCall.DIRECTION_OUT) {
                    // For an outgoing call, the peer's server uid is looked up in the local
                    // contact database by the stripped user id.
                    insertCallMessage(item,
                            CommonDatabase.INSTANCE.getServerUidByUserId(item.getUserId().replace("chat_", "")),
                            event.getEventType());
                } else {
                    String extraParam = item.getExtraParam();//从对端获取serverUid
                    if (TextUtils.isEmpty(extraParam)) {//若为空，则从服务器端获取serveUid
                        BatchQueryServerUidData batchQueryServerUidData =
                                new BatchQueryServerUidData(item.getUserId().replace("chat_", ""));
                        DataOperation.Companion.get().batchQueryServerUid(batchQueryServerUidData,
                                new DataOperation.BatchQueryServerUidCallback() {
                                    @Override
                                    public void success(List<CommonContactData> contacts) {
                                        // One user id was queried, so exactly one contact is
                                        // expected; any other count stores nothing.
                                        if (contacts.size() != 1) {
                                            Toast.makeText(MainActivity.this, "pullServerData error, jsonArray != 1",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        insertCallMessage(item, contacts.get(0).getServerUid(), event.getEventType());
                                    }

                                    @Override
                                    public void failed(String reason) {
                                        // A failed query only shows a toast; no message is stored.
                                        Toast.makeText(MainActivity.this, "batchQueryServerUid failed:" + reason,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        String serverUid = null;
                        try {
                            JSONObject jsonObject = new JSONObject(extraParam);
                            // optString yields an empty string when the key is absent, and a JSON
                            // parse failure returns before any message is stored.
                            serverUid = jsonObject.optString("serverUid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        insertCallMessage(item, serverUid, event.getEventType());
                    }
                }
            });
        } else if (event.getEventType() == JCEvent.EventType.LOGOUT) {
            // Logout clears the stored account. The two flags start the common MainActivity in a
            // fresh task and drop the current one.
            JCCommonUtils.INSTANCE.clearAccountData();
            Intent intent = new Intent(this, com.zenrimex.cloud.juphooncommon.MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (event.getEventType() == JCEvent.EventType.NetChange) {
            // A network change retries the token check, which autoLogin skips once the HTTP login
            // is done.
            autoLogin();
        }
    }

    /**
     * Returns true only when the tapped tab differs from the current page, after switching to it
     * without animation. Tapping the tab already shown returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_message && mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(0, false);
                return true;
            }
            if (itemId == R.id.navigation_contact && mViewPager.getCurrentItem() != 1) {
                mViewPager.setCurrentItem(1, false);
                // The contact list is refreshed each time the contact tab is switched to.
                mAddressBookFragment.refreshContactList();
                return true;
            }
            if (itemId == R.id.navigation_find && mViewPager.getCurrentItem() != 2) {
                mViewPager.setCurrentItem(2, false);
                return true;
            }
            if (itemId == R.id.navigation_mine && mViewPager.getCurrentItem() != 3) {
                mViewPager.setCurrentItem(3, false);
                return true;
            }
            return false;
        }
    };

    /**
     * Sets each navigation icon view to 30 dp square; at density 2.0, for example, that is 60 by
     * 60 pixels. It relies on the first child being the menu view and on each item holding a view
     * with id icon.
     */
    private void adjustNavigationIcoSize() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View icon = menuView.getChildAt(i).findViewById(R.id.icon);
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The same value is used for both width and height.
            int height = 30;
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                    displayMetrics);
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                    displayMetrics);
            icon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Unlike the logout path, this also finishes this activity.
     */
    private void backToMainActivity() {
        Intent intent = new Intent(this, com.zenrimex.cloud.juphooncommon.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the token check only when no HTTP login has happened yet; its reply arrives as a
     * JCCommonEvent.IsUserLogin event.
     */
    private void autoLogin() {
        IsUserLoginData isUserLoginData = new IsUserLoginData(JCCommonUtils.INSTANCE.getAccount(),
                JCCommonUtils.INSTANCE.getLoginToken());
        if (!DataOperation.Companion.getAlreadyHttpLogin()) {
            DataOperation.Companion.get().isUserLogin(isUserLoginData);
        }
    }

    /**
     * 插入通话消息到本地数据库
     */
    final void insertCallMessage(final JCCallItem item,
                                 final String serverUid,
                                 final JCEvent.EventType type) {
        // Posted through dispatchIm again, even when called from inside a dispatchIm task, and
        // stores one call message; a null item stores nothing.
        JCCloudManager.getInstance().dispatchIm(() -> {
            if (item == null) return;

            Map<String, Object> content = new HashMap<>();
            content.put("state", item.getState());
            content.put("isVideo", item.getVideo());
            // Current time in seconds minus the talking begin time; for example, a current time of
            // 1000 and a talking begin time of 910 give a duration of 90.
            content.put("duration", System.currentTimeMillis() / 1000L -
                    item.getTalkingBeginTime());
            String message = JCUtils.mapToJson(content);
            // The time is in milliseconds. A removed call uses the current time, and a missed one
            // uses its begin time, converted from seconds by multiplying by 1000.
            long time = (type == JCEvent.EventType.CALL_REMOVE)
                    ? System.currentTimeMillis() : item.getBeginTime() * 1000L;
            // Only a missed call is stored as unread. An outgoing call is stored as a sent message
            // (direction 0) and an incoming one as received (1).
            int isUnRead = (item.getState() == JCCall.STATE_MISSED) ? 1 : 0;
            // The arguments are the peer's server uid, this client's server uid, the peer name,
            // the type "Call", the JSON content, the direction, the time and the unread flag.
            JCCloudManager.getInstance().mCloudDatabase.addCallMessage(
                    serverUid,
                    JCCloudManager.getInstance().mClient.getServerUid(),
                    item.getDisplayName(),
                    "Call",
                    message,
                    item.getDirection() == JCCall.DIRECTION_OUT ? 0 : 1,
                    time,
                    isUnRead);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key on the web tab is consumed here. The activity finishes when
        // WebFragment.clickBack returns false.
        if (mViewPager.getCurrentItem() == 2) {
            if (!mWebFragment.clickBack(keyCode)) {
                finish();
            }
            return true;
        }
        // Other tabs get the default key handling.
        return super.onKeyDown(keyCode, event);
    }

}
