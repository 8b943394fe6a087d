/*
 * A singleton bridge between the SDK's JCParam request objects and the static native Mtc client
 * library, turning native notifications back into JCNotify events for registered listeners.
 * Callers must run initialize first, which loads the native libraries, configures logging and
 * profiles, and registers the static notified callback; login then opens the client, writes
 * account and provisioning settings, starts it and arms a timeout. Most request methods draw a
 * fresh cookie from one shared atomic counter, pass it to the native call and return it in the
 * JCResult, so the later notification carrying the same cookie can be matched. Every native
 * notification enters through notified and reaches dealNotify, which either lets a pending wrap
 * operation absorb it or builds a JCNotify, applies login, logout, account, message and call side
 * effects, and hands the event to each listener. Foreground and network changes feed dealActive,
 * which wakes the client or lets it go idle.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.justalk.cloud.avatar.ZpandTimer;
import com.justalk.cloud.lemon.MtcBuddy;
import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCallDb;
import com.justalk.cloud.lemon.MtcCallExt;
import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcCliCfg;
import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcCliDb;
import com.justalk.cloud.lemon.MtcConf;
import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcConfDb;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcFs2;
import com.justalk.cloud.lemon.MtcGroup;
import com.justalk.cloud.lemon.MtcGroupConstants;
import com.justalk.cloud.lemon.MtcIm;
import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcImDb;
import com.justalk.cloud.lemon.MtcProf;
import com.justalk.cloud.lemon.MtcSgw;
import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUeConstants;
import com.justalk.cloud.lemon.MtcUeDb;
import com.justalk.cloud.lemon.MtcUser;
import com.justalk.cloud.lemon.MtcUserConstants;
import com.justalk.cloud.lemon.MtcUtil;
import com.justalk.cloud.lemon.MtcVer;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the Mtc constant interfaces lets the code use ZOK, ZFAILED, ZFALSE, ZMAXUINT and
 * ZINVALIDID without qualifying them.
 */
class MtcEngine implements MtcConstants, MtcCliConstants, MtcCallConstants,
        MtcConfConstants, MtcUserConstants, MtcImConstants, MtcUeConstants, MtcGroupConstants {

    static final String TAG = MtcEngine.class.getSimpleName();
    /**
     * Log tag used by log(), both for the native log functions and for the android.util.Log
     * fallback before initialization.
     */
    static final String JCSDK = "JCSDK";

    /**
     * Only read in this class: while true, dealActive never puts the client to sleep, and an
     * incoming call is alerted with 2002 instead of 2001.
     */
    protected boolean hasCalls = false;
    /**
     * Read by dealActive alongside hasCalls; either flag being true keeps the client awake when
     * the app is in the background or offline.
     */
    protected boolean hasMediaChannel = false;
    /**
     * When false, dealNotify skips the Mtc_CallAlert step for MtcCallIncomingNotification, though
     * the notification itself still reaches listeners.
     */
    protected boolean sendAlert = true;

    /**
     * Set by initialize and used there for the package name, app version, sdk info directory and
     * native context.
     */
    private Context mContext;
    /**
     * Parameters of the most recent login; dealNotify reads autoCreate, username and password from
     * it when a login failure may trigger account creation.
     */
    private JCParam.Login mLoginParam;

    /**
     * Starts true, so a logged-in client counts as active until setForeground(false) is called.
     */
    private boolean mForeground = true;
    /**
     * Set only after Mtc_CliInit succeeds; guards uninitialize and chooses between native and
     * Android logging in log().
     */
    private boolean mHasInit = false;
    /**
     * Starts at 0, so the first cookie handed out is 1; after Integer.MAX_VALUE the increment
     * wraps to negative values.
     */
    private AtomicInteger mCookie = new AtomicInteger(0);
    /**
     * False only after a network change reports newNetType -2; any other type counts as having a
     * network.
     */
    private boolean mHasNet = true;
    /**
     * Pending login timeout; non-null from a successful login request until it fires or is
     * cancelled by stopLoginTimer.
     */
    private ScheduledFuture mLoginScheduled;
    /**
     * Pending logout timeout, armed when Mtc_CliLogout is accepted and cancelled when the server
     * logout notification arrives.
     */
    private ScheduledFuture mLogoutScheduled;
    /**
     * Single-threaded scheduler used only for delays; each timer task immediately posts its real
     * work to the client thread.
     */
    private ScheduledExecutorService mScheduledExecutor =
            new ScheduledThreadPoolExecutor(1);
    /**
     * Group fetch operations keyed by their request cookie, so dealNotify can route notifications
     * with that cookie to the operation instead of straight to listeners.
     */
    private Map<Integer, MtcWrapOperation> mWrapOperationMap = new ConcurrentHashMap<>();
    /**
     * Listeners that receive every JCNotify produced by dealNotify; a set, so adding the same
     * listener twice delivers each event once.
     */
    private Set<MtcNotifyListener> mMtcNotifyListeners = new HashSet<>();

    /**
     * Atomic increment means concurrent callers never get the same cookie until the counter wraps.
     */
    int genCookie() {
        return mCookie.incrementAndGet();
    }

    /**
     * Private so the holder below is the only way to obtain an instance.
     */
    private MtcEngine(){}

    /**
     * The holder class is loaded on the first call here, and JVM class initialization creates
     * INSTANCE exactly once even under concurrent first calls.
     */
    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }

    /**
     * Static entry point named in Mtc_CliSetJavaNotify; forceLogout and the login timer also call
     * it to inject synthetic notifications. Every event is forwarded to the singleton and 0 is
     * returned.
     */
    private static int notified(String name, int cookie, String info) {
        MtcEngine.getInstance().dealNotify(name, cookie, info);
        return 0;
    }

    /**
     * Returns false without changing mHasInit if library loading or Mtc_CliInit fails; on success
     * it registers the notify callback, so nothing is delivered to dealNotify before this method
     * completes.
     */
    JCResult initialize(final JCParam.Init init) {
        mContext = init.context;
        // Loading is optional so a host that already loaded the libraries can skip it; a link
        // error stops initialization before any native configuration is touched.
        if (init.needLoadLibrary) {
            try {
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
            } catch (UnsatisfiedLinkError e) {
                JCLog.error(TAG, "Link error");
                return new JCResult(false);
            }
        }
        // Fills in a default directory on the caller's Init object itself, so later reads of
        // init.sdkInfoDir see the derived path.
        if (TextUtils.isEmpty(init.sdkInfoDir)) {
            init.sdkInfoDir = JCUtils.getSdkInfoDir(mContext);
        }
        String packageName = mContext.getPackageName();
        MtcCliCfg.Mtc_CliCfgSetLogLevel(init.sdkLogLevel);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        // The log directory is created before its path is given to the native config; mkdirs
        // simply returns false if it already exists.
        new File(init.sdkLogDir).mkdirs();
        MtcCliCfg.Mtc_CliCfgSetLogDir(init.sdkLogDir);
        MtcCliCfg.Mtc_CliCfgSetContext(mContext);
        ZpandTimer.init(mContext, packageName);
        // Profiles live under the sdk info directory, e.g. "<sdkInfoDir>/profiles", and the folder
        // is created before Mtc_CliInit receives it.
        String profiles = init.sdkInfoDir + "/profiles";
        new File(profiles).mkdirs();
        // On failure mHasInit stays false, so uninitialize will not call Mtc_CliDestroy and log()
        // keeps using Android logging.
        if (ZOK != MtcCli.Mtc_CliInit(profiles, null)) {
            JCLog.error(TAG, "initialized failed");
            return new JCResult(false);
        }
        // The native side looks this class up by its slash-separated name, for example
        // "com/zenrimex/cloud/MtcEngine". Renaming or moving the class breaks the notify callback.
        String notifyClass = MtcEngine.class.getName().replace('.', '/');
        MtcCli.Mtc_CliSetJavaNotify(notifyClass, "notified");
        mHasInit = true;
        return new JCResult(true);
    }

    /**
     * Idempotent: the flag check means a second call, or a call after a failed initialize, does
     * nothing.
     */
    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            mHasInit = false;
        }
    }

    /**
     * Only type 0 is handled; other types are ignored. A newNetType of -2 marks the device
     * offline, after which dealActive may let the client sleep.
     */
    void netChange(JCParam.Net netParam) {
        if (netParam.type == 0) {
            MtcCli.Mtc_CliNetworkChanged(netParam.newNetType);
            mHasNet = (netParam.newNetType != -2);
            // The returned state is discarded here; dealActive reads it again itself.
            MtcCli.Mtc_CliGetState();
            dealActive();
        }
    }

    /**
     * dealActive uses this together with mHasNet, so switching to background only idles the client
     * when no call or media channel is active.
     */
    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive();
    }

    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * The cookie is returned even on failure. Login succeeds only if both Mtc_CliOpen and
     * Mtc_CliLogin accept the request; the real outcome arrives later as a login notification or
     * as the synthetic timeout failure.
     */
    JCResult login(final JCParam.Login loginParam) {
        int cookie = genCookie();
        // Stored before opening so dealNotify can use it for auto-create even if the failure
        // notification arrives quickly.
        mLoginParam = loginParam;
        // If the client cannot be opened no database values are written and no timer is armed.
        if (ZOK != MtcCli.Mtc_CliOpen(loginParam.username)) {
            return new JCResult(false, cookie, 0);
        }
        // Account fields go into the UE database and are then applied and saved as provision data
        // before the client is started.
        MtcUeDb.Mtc_UeDbSetUserName(loginParam.username);
        MtcUeDb.Mtc_UeDbSetNetwork(loginParam.server);
        MtcUeDb.Mtc_UeDbSetAppKey(loginParam.appkey);
        MtcUeDb.Mtc_UeDbSetPassword(loginParam.password);
        // The same id type 3 is used by userIdToUserUri when forming user URIs.
        MtcUeDb.Mtc_UeDbSetIdType(3);
        MtcCliDb.Mtc_CliDbApplyAll();
        MtcProf.Mtc_ProfSaveProvision();

        //设置代理
        MtcCliDb.Mtc_CliDbSetHttpProxy(loginParam.proxy);

        //统计
        MtcCliDb.Mtc_CliDbSetStsEnable(true);
        MtcCliDb.Mtc_CliDbSetStsUploadType(1);
        MtcCliDb.Mtc_CliDbSetStsLoginEnable(true);
        MtcCallDb.Mtc_CallDbSetStsEnable(true);
        MtcConfDb.Mtc_ConfDbSetStsEnable(true);

        // The general MTU is 1300 while conference and call video MTUs are both set to 1236.
        MtcCliDb.Mtc_CliDbSetCommonMtuSize(1300);
        MtcConfDb.Mtc_ConfDbSetMtuSize(1236);
        MtcCallDb.Mtc_CallDbSetVideoMtuSize(1236);
        // Starts the client; the following device info and call database settings are written
        // after it is running but before the login request.
        MtcCli.Mtc_CliStart();
        MtcImDb.Mtc_ImDbSetAutoRecv(false);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", MtcVer.Mtc_GetLemonVersion());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());
        MtcCallDb.Mtc_CallDbSetTtoRecv(false);
        MtcCallDb.Mtc_CallDbSetTtoSend(false);
        // The session id is applied per terminal type just before the login request is sent.
        MtcCli.Mtc_CliApplySessId(loginParam.terminalType);
        if (ZOK != MtcCli.Mtc_CliLogin(loginParam.relogin ? 0 : 1, null)) {
            return new JCResult(false, cookie, 0);
        }
        // The timeout is armed only after the login request was accepted, so an early return above
        // leaves no timer behind.
        startLoginTimer(loginParam.timeout);
        return new JCResult(true, cookie, 0);
    }

    /**
     * Always reports true. If the native layer rejects the logout, forceLogout tears down the
     * client and injects a logout notification; otherwise a timer waits for the server's logout
     * notification.
     */
    JCResult logout(JCParam.Logout logout) {
        // Cancels any pending login timeout so it cannot fire a login failure after the user asked
        // to log out.
        stopLoginTimer();
        if (MtcCli.Mtc_CliLogout() != ZOK) {
            forceLogout();
        } else {
            startLogoutTimer(logout.timeout);
        }
        return new JCResult(true);
    }

    /**
     * The nickname is written as the UE property "Basic.NickName"; the outcome is reported later
     * under the returned cookie.
     */
    JCResult setName(JCParam.UeProperty property) {
        int cookie = genCookie();
        boolean ret = MtcUe.Mtc_UeSetProperty(cookie, "Basic.NickName", property.name) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Empty ids are skipped silently and ids whose URI fails validation are logged and dropped; if
     * nothing survives, "[]" is still sent. Valid URIs are lowercased before the query.
     */
    JCResult queryUserStatus(JCParam.QueryUserStatus queryUserStatus) {
        int cookie = genCookie();
        JSONArray userList = new JSONArray();
        for (String id : queryUserStatus.userIdList) {
            if (!TextUtils.isEmpty(id)) {
                String uri = userIdToUserUri(id);
                if (MtcUser.Mtc_UserIsValidUri(uri)) {
                    userList.put(uri.toLowerCase());
                } else {
                    JCLog.error(TAG, "invalid user id:" + id);
                }
            }
        }
        String userListStr = userList.toString();
        boolean ret = MtcBuddy.Mtc_BuddyQueryUsersStatus(cookie, userListStr, null) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Converts account ids to lowercased user URIs the same way as queryUserStatus, logging each
     * accepted URI, then asks for the server uids.
     */
    JCResult queryServerUid(JCParam.QueryId queryId) {
        int cookie = genCookie();
        JSONArray userList = new JSONArray();
        for (String id : queryId.idList) {
            if (!TextUtils.isEmpty(id)) {
                String uri = userIdToUserUri(id);
                if (MtcUser.Mtc_UserIsValidUri(uri)) {
                    userList.put(uri.toLowerCase());
                    JCLog.info(TAG, "account userUri:" + uri);
                } else {
                    JCLog.error(TAG, "invalid account id:" + id);
                }
            }
        }
        String userListStr = userList.toString();
        boolean ret = MtcBuddy.Mtc_BuddyQueryUserId(cookie, userListStr) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Unlike the two queries above, ids are sent as given without URI conversion; null, empty and
     * whitespace-only ids are dropped.
     */
    JCResult queryUserId(JCParam.QueryId queryId) {
        int cookie = genCookie();
        JSONArray userList = new JSONArray();
        for (String id : queryId.idList) {
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id.trim())) {
                userList.put(id);
                JCLog.error(TAG, "userId:" + id);
            }
        }
        String userListStr = userList.toString();
        boolean ret = MtcBuddy.Mtc_BuddyQueryAccountId(cookie, userListStr) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * updateTime is passed through so the native side can refresh relative to it; results come
     * back under the cookie.
     */
    JCResult refreshContacts(final JCParam.FetchContacts fetchContacts) {
        int cookie = genCookie();
        boolean ret = MtcBuddy.Mtc_BuddyRefresh(cookie, fetchContacts.updateTime) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Null display name and tag are sent as empty strings.
     */
    JCResult addContact(JCParam.ContactDeal contactDeal) {
        int cookie = genCookie();
        String nickName = contactDeal.displayName == null ? "" : contactDeal.displayName;
        String tag = contactDeal.tag == null ? "" : contactDeal.tag;
        boolean ret = MtcBuddy.Mtc_BuddyAddRelation(cookie, contactDeal.type,
                contactDeal.serverUid, nickName, tag) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Same null handling as addContact, with an extra empty string as the last argument.
     */
    JCResult updateContact(JCParam.ContactDeal contactDeal) {
        int cookie = genCookie();
        String nickName = contactDeal.displayName == null ? "" : contactDeal.displayName;
        String tag = contactDeal.tag == null ? "" : contactDeal.tag;
        boolean ret = MtcBuddy.Mtc_BuddyUpdateRelation(cookie, contactDeal.type,
                contactDeal.serverUid, nickName, tag, "") == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    JCResult removeContact(JCParam.ContactDeal contactDeal) {
        int cookie = genCookie();
        boolean ret = MtcBuddy.Mtc_BuddyRemoveRelation(cookie, contactDeal.serverUid) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * The flag is inverted: dnd true turns IM push off for that contact, dnd false turns it on.
     */
    JCResult setContactDnd(JCParam.ContactDnd dnd) {
        int cookie = genCookie();
        boolean ret = MtcBuddy.Mtc_BuddyImPush(cookie, dnd.serverUid, !dnd.dnd) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * No cookie is generated; the result only reports whether the native call accepted the push
     * parameters.
     */
    JCResult addPushInfo(JCParam.Push push) {
        boolean ret = MtcCli.Mtc_CliSetPushParm(push.data) == ZOK;
        return new JCResult(ret);
    }

    /**
     * A non-empty groupId takes precedence over userId as the recipient. If building the JSON
     * throws, ret stays ZFAILED and the send is reported as failed with the cookie still returned.
     */
    JCResult sendMessage(JCParam.Message message) {
        int cookie = genCookie();
        String to = !TextUtils.isEmpty(message.groupId) ? message.groupId : message.userId;
        int ret = ZFAILED;
        try {
            JSONObject info = new JSONObject();
            info.put("MtcImDisplayNameKey", message.displayName);
            info.put("MtcImUserDataKey", message.messageInfo);
            // at
            if (!TextUtils.isEmpty(message.groupId)) {
                if (message.atAll) {
                    info.put("MtcImMsgAtKey", "All");
                } else if (message.atUidList != null && !message.atUidList.isEmpty()){
                    // Joins uids with ';', e.g. ["a","b"] becomes "a;b" after the trailing
                    // separator is removed.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String uid : message.atUidList){
                        stringBuffer.append(uid);
                        stringBuffer.append(";");
                    }
                    // The list is non-empty here, so at least one ';' exists and lastIndexOf
                    // cannot return -1.
                    stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(";"));
                    info.put("MtcImMsgAtKey", stringBuffer.toString());
                }
            }
            // 摘要
            info.put("MtcImMsgBriefKey", message.messageContent);

            ret = MtcIm.Mtc_ImSendInfo(cookie, to, message.messageType,
                    message.messageContent, info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * An empty serverUid is passed as null instead of an empty string.
     */
    JCResult imFresh(JCParam.MessageConversation message) {
        int cookie = genCookie();
        boolean result = MtcIm.Mtc_ImRefresh(cookie,
                TextUtils.isEmpty(message.serverUid)?null:message.serverUid,
                message.lastQueryTime) == ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult fetchMessages(JCParam.MessageFetch fetchParms) {
        int cookie = genCookie();
        boolean ret = MtcIm.Mtc_ImRecv(cookie, fetchParms.serverUid,
                fetchParms.startMsgId, fetchParms.count, fetchParms.pack) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * When marking read, the local read status is set first and the result reported is that of
     * Mtc_ImMarkRead; otherwise the message is marked as received.
     */
    JCResult markMessage(JCParam.MessageMark messageMark) {
        int cookie = genCookie();
        int ret;
        if (messageMark.markRead) {
            MtcIm.Mtc_ImSetReadStatus(cookie, messageMark.serverUid, messageMark.messageId);
            ret = MtcIm.Mtc_ImMarkRead(cookie, messageMark.serverUid, messageMark.messageId);
        } else {
            ret = MtcIm.Mtc_ImMarkRecv(cookie, messageMark.serverUid, messageMark.messageId);
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * The content is sent both as an argument and as the brief in the info JSON; messageId is
     * narrowed to int for the native call. A JSON error reports failure with the cookie.
     */
    JCResult drawBackMessage(JCParam.MessageBack messageBack) {
        int cookie = genCookie();
        try {
            JSONObject info = new JSONObject();
            info.put("MtcImMsgBriefKey", messageBack.messageContent);
            boolean ret = MtcIm.Mtc_ImDrawback(cookie, messageBack.serverUid, messageBack.messageContent,
                    (int) messageBack.messageId, info.toString()) == ZOK;
            return new JCResult(ret, cookie, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false, cookie, 0);
    }

    /**
     * Type 0 uploads under the current user's uid and type 1 downloads; both return a transfer id,
     * success means it is not ZINVALIDID, and the id is returned as the third JCResult value. Type
     * 2 cancels by path or uri depending on send.
     */
    JCResult dealFile(JCParam.FileDeal deal) {
        int cookie = genCookie();
        int ret = ZFALSE;
        if (deal.type == 0) {
            ret = MtcFs2.Mtc_Fs2Upload(cookie, MtcUe.Mtc_UeGetUid(), deal.path, deal.expireTime);
            return new JCResult(ret != ZINVALIDID, cookie, ret);
        } else if (deal.type == 1) {
            ret = MtcFs2.Mtc_Fs2Download(cookie, deal.uri, deal.path, 0);
            return new JCResult(ret != ZINVALIDID, cookie, ret);
        } else if (deal.type == 2) {
            if (deal.send) {
                ret = MtcFs2.Mtc_Fs2CancelUpload(cookie, deal.path);
            } else {
                ret = MtcFs2.Mtc_Fs2CancelDownload(cookie, deal.uri);
            }
        }
        // Any type other than 0, 1 or 2 leaves ret at ZFALSE, which is compared against ZOK here.
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * The callee id is converted to a user URI and the call options travel as JSON; Mtc_CallJ
     * returns a call id, with ZMAXUINT meaning the call could not be created.
     */
    JCResult call(final JCParam.Call call) {
        try {
            JSONObject info = new JSONObject();
            info.put("MtcCallInfoHasVideoKey", call.video);
            info.put("MtcCallInfoDisplayNameKey", call.displayName);
            info.put("MtcCallInfoUserDataKey", call.extraParam);
            int callId = MtcCall.Mtc_CallJ(userIdToUserUri(call.userId), 0, info.toString());
            if (callId != ZMAXUINT) {
                // The result carries the call id and the native call name.
                return new JCResult(true, callId, MtcCall.Mtc_CallGetName(callId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * callId is narrowed to int because the native call API takes int ids.
     */
    JCResult term(JCParam.Term term) {
        if (MtcCall.Mtc_CallTerm((int) term.callId, term.reason, term.desc) == ZOK) {
            return new JCResult(true);
        }
        return new JCResult(false);
    }

    JCResult answer(JCParam.Answer answer) {
        // The answer always passes the same second and third arguments; only the video flag comes
        // from the caller.
        if (MtcCall.Mtc_CallAnswer((int) answer.callId, 0, true, answer.video) == ZOK) {
            return new JCResult(true);
        }
        return new JCResult(false);
    }

    /**
     * Dispatches on type: 0 camera attach or detach, 1 mic mute, 2 speaker mute, 4 video send
     * mode, 5 call recording, 6 video recording. Any other type leaves ret at ZFAILED and reports
     * false.
     */
    JCResult callMedia(JCParam.CallMedia callMedia) {
        int ret = ZFAILED;
        if (callMedia.type == 0) {
            // optionalValue names the camera to attach; disabling simply detaches.
            ret = callMedia.enable
                    ? MtcCall.Mtc_CallCameraAttach((int) callMedia.callId, callMedia.optionalValue)
                    : MtcCall.Mtc_CallCameraDetach((int) callMedia.callId);
        } else if (callMedia.type == 1) {
            ret = MtcCall.Mtc_CallSetMicMute((int) callMedia.callId, callMedia.enable);
        } else if (callMedia.type == 2) {
            ret = MtcCall.Mtc_CallSetSpkMute((int) callMedia.callId, callMedia.enable);
        } else if (callMedia.type == 4) {
            // enable and disable choose between two fixed native constants for the video send
            // mode.
            ret = MtcCall.Mtc_CallVideoSetSend((int) callMedia.callId,
                    callMedia.enable ? 1852992876 : 1668245094);
        } else if (callMedia.type == 5) {
            // optionalValue is the recording target here; the fixed short 2 is passed to the start
            // call.
            ret = callMedia.enable
                    ? MtcCall.Mtc_CallRecCallStart((int) callMedia.callId, callMedia.optionalValue,
                    (short) 2)
                    : MtcCall.Mtc_CallRecCallStop((int) callMedia.callId);
        } else if (callMedia.type == 6) {
            // Both directions share file type 12, quality 2, fill mode 0 and 30 fps; the record
            // option is 3 for remote or 2 for local, and bothAudio switches either to 4.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcMediaFileTypeKey", 12);
                jsonObject.put("MtcMediaVideoQualityKey", 2);
                jsonObject.put("MtcMediaVideoFillModeKey", 0);
                jsonObject.put("MtcMediaVideoFrameRateKey", 30);
                if (callMedia.remote) {
                    jsonObject.put("MtcMediaVideoRecordOptionKey",
                            callMedia.bothAudio ? 4 : 3);
                    ret = callMedia.enable
                            ? MtcCall.Mtc_CallRecRecvVideoStart((int) callMedia.callId,
                            callMedia.optionalValue, callMedia.videoRecordWidth, callMedia.videoRecordHeight, jsonObject.toString())
                            : MtcCall.Mtc_CallRecRecvVideoStop((int) callMedia.callId);
                } else {
                    jsonObject.put("MtcMediaVideoRecordOptionKey",
                            callMedia.bothAudio ? 4 : 2);
                    ret = callMedia.enable
                            ? MtcCall.Mtc_CallRecSendVideoStart((int) callMedia.callId,
                            callMedia.optionalValue, callMedia.videoRecordWidth, callMedia.videoRecordHeight, jsonObject.toString())
                            : MtcCall.Mtc_CallRecSendVideoStop((int) callMedia.callId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Sends the content as stream data with the second argument fixed to true.
     */
    JCResult callStreamData(JCParam.CallMessage callMessage) {
        boolean ret = MtcCall.Mtc_CallSendStreamData((int) callMessage.callId, true,
                callMessage.messageType, callMessage.content) == ZOK;
        return new JCResult(ret);
    }

    /**
     * The content is sent as call info over the existing call.
     */
    JCResult callMessage(JCParam.CallMessage callMessage) {
        boolean ret = MtcCall.Mtc_CallInfo((int) callMessage.callId, callMessage.content) == ZOK;
        return new JCResult(ret);
    }

    /**
     * Queries missed calls; results come back as notifications, not in the returned JCResult.
     */
    JCResult fetchCalls(JCParam.CallFetch fetchParms) {
        boolean ret = MtcCallExt.Mtc_CallQueryMissed() == ZOK;
        return new JCResult(ret);
    }

    /**
     * Audio, video and transport statistics are collected into one JSON object with empty strings
     * for missing values; even if building fails the result is success with "".
     */
    JCResult callStatistics(JCParam.CallStatistics statistics) {
        try {
            JSONObject object = new JSONObject();
            String audio = MtcCall.Mtc_CallGetAudioStat((int) statistics.callId);
            object.put("Audio", TextUtils.isEmpty(audio) ? "" : audio);
            String video = MtcCall.Mtc_CallGetVideoStat((int) statistics.callId);
            object.put("Video", TextUtils.isEmpty(video) ? "" : video);
            String mtp = MtcCall.Mtc_CallGetMptStat((int) statistics.callId);
            object.put("Mtp", TextUtils.isEmpty(mtp) ? "" : mtp);
            return new JCResult(true, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    /**
     * When a specific group was refreshed successfully, a type 0 wrap operation is stored under
     * the cookie so dealNotify collects that refresh's notifications until the operation reports
     * finish. A refresh of all groups, or a failed one, registers nothing.
     */
    JCResult fetchGroup(final JCParam.GroupFetch groupFetchParms) {
        int cookie = genCookie();
        int ret = MtcGroup.Mtc_GroupRefresh(cookie, groupFetchParms.groupId, groupFetchParms.updateTime);
        if (!TextUtils.isEmpty(groupFetchParms.groupId) && ret == ZOK) {
            MtcWrapOperation operation = new MtcWrapOperation();
            operation.groupFetchParms = groupFetchParms;
            operation.cookie = cookie;
            operation.type = 0;
            addWrapOperation(cookie, operation);
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * The defaults PropertyControl 1 and Permission 2 are written first, so custom properties with
     * the same key replace them, e.g. {"Permission":3} sends Permission 3. JSON errors report
     * failure with the cookie.
     */
    JCResult createGroup(JCParam.GroupCreate groupCreateParms) {
        int ret = ZFAILED;
        int cookie = genCookie();
        try {
            JSONObject customProperty = new JSONObject();
            customProperty.put("PropertyControl", 1);
            customProperty.put("Permission", 2);
			if (groupCreateParms.customProperties != null) {
                for (Map.Entry<String, Object> entry : groupCreateParms.customProperties.entrySet()) {
                    customProperty.put(entry.getKey(), entry.getValue());
                }
            }
            JSONArray userData = new JSONArray();
            for (JCParam.GroupCreateMember member : groupCreateParms.members) {
                JSONObject data = new JSONObject();
                // A member's uid is used directly when present; otherwise its userId is converted
                // to a user URI.
                if (!TextUtils.isEmpty(member.uid)) {
                    data.put("UserUri", member.uid);
                } else {
                    data.put("UserUri", userIdToUserUri(member.userId));
                }
                data.put("RelationType", member.memberType);
                data.put("DisplayName", member.displayName);
				userData.put(data);
            }
            ret = MtcGroup.Mtc_GroupCreate(cookie, groupCreateParms.type, groupCreateParms.groupName,
                    customProperty.toString(), userData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * The name is added only when non-empty, and custom properties are applied afterwards, so a
     * custom "Name" key overrides it; with neither, "{}" is sent.
     */
    JCResult updateGroup(JCParam.GroupUpdate groupUpdateParms) {
        int ret = ZFAILED;
        int cookie = genCookie();
        try {
            JSONObject customProperty = new JSONObject();
            if (!TextUtils.isEmpty(groupUpdateParms.groupName)) {
                customProperty.put("Name", groupUpdateParms.groupName);
            }
            if (groupUpdateParms.customProperties != null) {
                for (Map.Entry<String, Object> entry : groupUpdateParms.customProperties.entrySet()) {
                    customProperty.put(entry.getKey(), entry.getValue());
                }
            }
            ret = MtcGroup.Mtc_GroupSetProperties(cookie, groupUpdateParms.groupId, customProperty.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    JCResult dissolveGroup(JCParam.GroupDissolve groupDissolveParms) {
        int cookie = genCookie();
        boolean ret = MtcGroup.Mtc_GroupRemove(cookie, groupDissolveParms.groupId) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Prefers the uid; otherwise the userId is converted to a URI. Both paths remove that relation
     * from the group.
     */
    JCResult leaveGroup(JCParam.GroupLeave groupLeaveParms) {
        int cookie = genCookie();
        int ret;
        if (!TextUtils.isEmpty(groupLeaveParms.uid)) {
            ret = MtcGroup.Mtc_GroupRemoveRelation(cookie, groupLeaveParms.groupId, groupLeaveParms.uid);
        } else {
            String userUri = userIdToUserUri(groupLeaveParms.userId);
            ret = MtcGroup.Mtc_GroupRemoveRelation(cookie, groupLeaveParms.groupId, userUri);
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * dealType 1 removes by URI string only, 0 adds, and any other value updates. Negative
     * memberType and empty displayName are left out of add and update entries, and all three lists
     * are sent even when empty.
     */
    JCResult dealGroupMembers(JCParam.GroupDealMembers groupDealMembers) {
        int ret = ZFAILED;
        int cookie = genCookie();
        try {
            JSONArray listToAdd = new JSONArray();
            JSONArray listToUpdate = new JSONArray();
            JSONArray listToRemove = new JSONArray();
            for (JCParam.GroupDealMember member : groupDealMembers.dealMembers){
                if (member.dealType == 1) {
                    if (!TextUtils.isEmpty(member.uid)) {
                        listToRemove.put(member.uid);
                    } else {
                        listToRemove.put(userIdToUserUri(member.userId));
                    }
                    continue;
                }
                JSONObject memberObj = new JSONObject();
                if (!TextUtils.isEmpty(member.uid)) {
                    memberObj.put("UserUri", member.uid);
                } else {
                    memberObj.put("UserUri", userIdToUserUri(member.userId));
                }
                if (member.memberType >= 0) {
                    memberObj.put("RelationType", member.memberType);
                }
                if (!TextUtils.isEmpty(member.displayName)) {
                    memberObj.put("DisplayName", member.displayName);
                }
                if (member.dealType == 0) {
                    listToAdd.put(memberObj);
                }else
                {
                    listToUpdate.put(memberObj);
                }
            }
            // The three lists are combined into one JSON object so a single native call applies
            // adds, removals and updates together.
            JSONObject customPropertyObj = new JSONObject();
            customPropertyObj.put("ListToAdd", listToAdd);
            customPropertyObj.put("ListToRemove", listToRemove);
            customPropertyObj.put("ListToUpdate", listToUpdate);
            ret = MtcGroup.Mtc_GroupSetRelations(cookie, groupDealMembers.groupId, customPropertyObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == ZOK, cookie, 0);
    }

    /**
     * An empty or null info is sent as an empty string.
     */
    JCResult inviteGroupMember(JCParam.GroupInvite groupInviteParms) {
        int cookie = genCookie();
        boolean ret = MtcGroup.Mtc_GroupInviteRelation(cookie, groupInviteParms.groupId, groupInviteParms.memberUid,
                groupInviteParms.memberType, TextUtils.isEmpty(groupInviteParms.info) ? "" : groupInviteParms.info) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Refuses an invitation by its inviteId; info is passed as given.
     */
    JCResult rejectInvite(JCParam.GroupInvite groupInviteParms) {
        int cookie = genCookie();
        boolean ret = MtcGroup.Mtc_GroupRefuseRelation(cookie, groupInviteParms.inviteId, groupInviteParms.info) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Empty nickname and tag are sent as empty strings, together with an empty fourth argument.
     */
    JCResult updateGroupComment(JCParam.GroupComment groupCommentParms) {
        int cookie = genCookie();
        boolean ret = MtcGroup.Mtc_GroupUpdateIndividualRelation(cookie, groupCommentParms.groupId,
                !TextUtils.isEmpty(groupCommentParms.nickName) ? groupCommentParms.nickName : "",
                !TextUtils.isEmpty(groupCommentParms.tag) ? groupCommentParms.tag : "", "") == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * As with contacts, the dnd flag is inverted: true disables IM push for the group.
     */
    JCResult setGroupDnd(JCParam.GroupDnd groupDndParms) {
        int cookie = genCookie();
        boolean ret = MtcGroup.Mtc_GroupImPush(cookie, groupDndParms.groupId, !groupDndParms.dnd) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Type 0 logs info, 1 error, 2 debug through the native logger once initialized; before that,
     * Android logging is used, with Log.e as the fallback for type 2. Any other type is ignored
     * and true is still returned.
     */
    JCResult log(JCParam.Log log) {
        if (log.type == 0) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogInfoStr(JCSDK, log.log);
            } else {
                Log.i(JCSDK, log.log);
            }
        } else if (log.type == 1){
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogErrStr(JCSDK, log.log);
            } else {
                Log.e(JCSDK, log.log);
            }
        } else if (log.type == 2) {
            if (mHasInit) {
                MtcUtil.Mtc_AnyLogDbgStr(JCSDK, log.log);
            } else {
                Log.e(JCSDK, log.log);
            }
        }
        return new JCResult(true);
    }

    /**
     * Queries the room by channel id with the cookie passed as the last argument.
     */
    JCResult queryConf(JCParam.ConfQuery confQueryParams) {
        int cookie = genCookie();
        boolean ret = MtcConf.Mtc_ConfQueryRoom(0, confQueryParams.channelId, cookie) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * The state starts at 11 with local audio or 3 without, adds 4 for local video, then adds
     * customState; e.g. audio and video with customState 0 gives 15, neither gives 3.
     */
    JCResult joinConf(final JCParam.ConfJoin confParms) {
        int state;
        if (confParms.localAudio) {
            state = 11;
        } else {
            state = 3;
        }
        if (confParms.localVideo) {
            state += 4;
        }
        state += confParms.customState;
        try {
            int cookie = genCookie();
            JSONObject conf = new JSONObject();
            int confId;
            // In URI mode channelId is joined directly with the password and role as arguments and
            // only state and display name in JSON; otherwise a room join receives all options in
            // the JSON.
            if (confParms.joinUriMode) {
                conf.put("MtcConfStateKey", state);
                conf.put("MtcConfDisplayNameKey", confParms.displayName);
                confId = MtcConf.Mtc_ConfJoin(confParms.channelId, cookie,
                        confParms.password, confParms.customRole | 7, conf.toString());
            } else {
                conf.put("MtcConfCapacityKey", confParms.capacity);

                if (!TextUtils.isEmpty(confParms.webCastingUri)) {
                    conf.put("MtcConfWebCastingUriKey", confParms.webCastingUri);
                }

                if (!TextUtils.isEmpty(confParms.password)) {
                    conf.put("MtcConfPasswordKey", confParms.password);
                }

                conf.put("MtcConfQualityGradeKey", confParms.maxResolution);

                if (confParms.smoothMode) {
                    conf.put("MtcConfSmoothModeKey", true);
                }

                // -1 means not set, so the native default heartbeat values are kept.
                if (confParms.heartbeatTime != -1) {
                    conf.put("MtcConfHbTimeKey", confParms.heartbeatTime);
                }

                if (confParms.heartbeatTimeout != -1) {
                    conf.put("MtcConfHbTimeoutKey", confParms.heartbeatTimeout);
                }

                conf.put("MtcConfRoleKey", confParms.customRole | 7);

                conf.put("MtcConfFpsKey", confParms.frameRate);

                if (!TextUtils.isEmpty(confParms.customProperty)) {
                    // Base64.DEFAULT inserts line breaks in long output and ends with a newline.
                    conf.put("MtcConfDataKey",
                            Base64.encodeToString(confParms.customProperty.getBytes(), Base64.DEFAULT));
                }

                if (!TextUtils.isEmpty(confParms.resolutionInfo)){
                    conf.put("MtcConfResolutionInfoKey", confParms.resolutionInfo);
                }

                // The image ratio is sent as its string form, e.g. 1.0f becomes "1.0".
                conf.put("MtcConfImageRatioKey", String.valueOf(confParms.imageRatio));

                conf.put("MtcConfStateKey", state);

                confId = MtcConf.Mtc_ConfJoinRoom(confParms.regionId, confParms.channelId, cookie,
                        confParms.displayName, true, conf.toString());
            }

            // ZMAXUINT means the join request was not created; otherwise the conference id is
            // returned.
            if (confId != ZMAXUINT) {
                return new JCResult(true, confId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Joins by conference URI with a fixed state of 3 and the role OR'd with 7, matching the URI
     * branch of joinConf.
     */
    JCResult joinConfEx(JCParam.ConfJoinEx confParms) {
        try {
            JSONObject conf = new JSONObject();
            conf.put("MtcConfStateKey", 3);
            conf.put("MtcConfDisplayNameKey", confParms.displayName);
            int confId;
            int cookie = genCookie();
            confId = MtcConf.Mtc_ConfJoin(confParms.confUri, cookie,
                    confParms.password, confParms.role | 7, conf.toString());

            if (confId != ZMAXUINT) {
                return new JCResult(true, confId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Type 0 leaves the conference, type 1 cancels a reservation; any other type reports false.
     */
    JCResult leaveConf(JCParam.ConfLeave confLeave) {
        int ret = ZFAILED;
        if (confLeave.type == 0) {
            ret = MtcConf.Mtc_ConfLeave(confLeave.confId);
        } else if (confLeave.type == 1) {
            ret = MtcConf.Mtc_ConfCancelReservation(0, confLeave
                    .confId);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * With no recipient, content longer than 4096 characters goes as bypass data whatever its
     * type; shorter content, and every directed message, is sent as text when the type string
     * contains "\"text\"" with quotes, otherwise as typed data.
     */
    JCResult sendConfMessage(JCParam.ConfMessage confMessage) {
        int ret = ZFAILED;
        if (TextUtils.isEmpty(confMessage.toUserID)) {
            if (confMessage.content.length() > 4 * 1024) {
                ret = MtcConf.Mtc_ConfSendBypassData(confMessage.confId, confMessage.type, confMessage.content);
            } else {
                if (confMessage.type.contains("\"text\"")) {
                    ret = MtcConf.Mtc_ConfSendText(confMessage.confId, null, confMessage.content);
                } else {
                    ret = MtcConf.Mtc_ConfSendData(confMessage.confId, null, confMessage.type, confMessage.content);
                }
            }

        } else {
            // Directed messages never use the bypass path, whatever their length.
            String to = userIdToUserUri(confMessage.toUserID);

            if (confMessage.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(confMessage.confId, to, confMessage.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(confMessage.confId, to, confMessage.type, confMessage.content);
            }
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Names without the "Mtc" prefix get "MtcConfCmd" prepended, e.g. "Mute" becomes
     * "MtcConfCmdMute"; the caller's object is changed in place.
     */
    JCResult confSendCmd(JCParam.ConfCommand confCommand) {
        if (!confCommand.name.startsWith("Mtc")) {
            confCommand.name = "MtcConfCmd" + confCommand.name;
        }
        boolean ret = MtcConf.Mtc_ConfCommand(confCommand.confId, confCommand.name, confCommand.param) == ZOK;
        return new JCResult(ret);
    }

    /**
     * Types 0, 1 and 2 start or stop sending with 1, 2 and 3 respectively; 3 requests a user's
     * video by command, 4 sets the capture device, 5 subscribes audio, 6 CDN, 7 replay recording,
     * 8 screen sharing, 9 adaptive aspect. Unknown types leave ZFALSE and report false.
     */
    JCResult confMedia(JCParam.ConfMedia confMedia) {
        int ret = ZFALSE;
        if (confMedia.type == 2) {
            if (confMedia.on) {
                ret = MtcConf.Mtc_ConfStartSend(confMedia.confId, 3);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(confMedia.confId, 3);
            }
        } else if (confMedia.type == 0) {
            if (confMedia.on) {
                ret = MtcConf.Mtc_ConfStartSend(confMedia.confId, 1);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(confMedia.confId, 1);
            }
        } else if (confMedia.type == 1) {
            if (confMedia.on) {
                ret = MtcConf.Mtc_ConfStartSend(confMedia.confId, 2);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(confMedia.confId, 2);
            }
        } else if (confMedia.type == 5) {
            ret = MtcConf.Mtc_ConfSubscribeAudio(confMedia.confId, confMedia.on);
        } else if (confMedia.type == 3) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcConfUserUriKey", confMedia.uri);
                jsonObject.put("MtcConfPictureSizeKey", confMedia.pictureSize);
                jsonObject.put("MtcConfFrameRateKey", confMedia.frameRate);
                ret = MtcConf.Mtc_ConfCommand(confMedia.confId, "MtcConfCmdRequestVideo", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (confMedia.type == 4) {
            ret = MtcConf.Mtc_ConfSetVideoCapture(confMedia.confId, confMedia.camera);
        } else if (confMedia.type == 6) {
            if (confMedia.on) {
                ret = MtcConf.Mtc_ConfStartCdn(confMedia.confId);
            } else {
                ret = MtcConf.Mtc_ConfStopCdn(confMedia.confId);
            }
        } else if (confMedia.type == 7) {
            if (confMedia.on) {
                ret = MtcConf.Mtc_ConfCommand(confMedia.confId, "MtcConfCmdReplayStartRecord", confMedia.recordParam);
            } else {
                ret = MtcConf.Mtc_ConfCommand(confMedia.confId, "MtcConfCmdReplayStopRecord", confMedia.recordParam);
            }
        } else if (confMedia.type == 8) {
            // Screen sharing sets the capture source first and names the local user as screen user
            // only if that succeeded; turning it off only clears the screen user.
            if (confMedia.on) {
                ret = MtcConf.Mtc_ConfSetScreenCapture(confMedia.confId, confMedia.camera);
                if (ret == ZOK) {
                    ret = MtcConf.Mtc_ConfSetScreenUser(confMedia.confId, MtcUe.Mtc_UeGetUri(), null);
                }
            } else {
                ret = MtcConf.Mtc_ConfSetScreenUser(confMedia.confId, null, null);
            }
        } else if (confMedia.type == 9) {
            ret = MtcConf.Mtc_ConfSetAdaptiveAspect(confMedia.confId, confMedia.on, confMedia.ratio);
        }
        return new JCResult(ret == ZOK);
    }

    /**
     * Conference, network and transport statistics are stored under fixed keys; each participant's
     * statistics appear under the id the caller gave, and participants with empty statistics are
     * omitted.
     */
    JCResult confStatistics(JCParam.ConfStatistics confStatistics) {
        try {
            JSONObject object = new JSONObject();
            String config = MtcConf.Mtc_ConfGetStatistics(confStatistics.confId,
                    "MtcConfStsConfig", null);
            object.put("Config", TextUtils.isEmpty(config) ? "" : config);
            String network = MtcConf.Mtc_ConfGetStatistics(confStatistics.confId,
                    "MtcConfStsNetwork", null);
            object.put("Network", TextUtils.isEmpty(network) ? "" : network);
            String transport = MtcConf.Mtc_ConfGetStatistics(confStatistics.confId,
                    "MtcConfStsTransport", null);
            object.put("Transport", TextUtils.isEmpty(transport) ? "" : transport);
            JSONArray jsonArray = new JSONArray();
            for (String participant : confStatistics.parts){
                String stats = MtcConf.Mtc_ConfGetStatistics(confStatistics.confId,
                        "MtcConfStsParticipant", userIdToUserUri(participant));
                if (!TextUtils.isEmpty(stats)) {
                    JSONObject stat = new JSONObject();
                    stat.put(participant, stats);
                    jsonArray.put(stat);
                }
            }
            object.put("Participants", jsonArray);
            // Even when JSON building fails the result reports success, only with an empty string.
            return new JCResult(true, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    /**
     * NO_WRAP keeps the encoded property on one line; the result carries cookie 0 because no
     * cookie is generated.
     */
    JCResult confUpdateCustomProperty(JCParam.ConfCustomProperty property) {
        boolean ret = MtcConf.Mtc_ConfSetProp(property.confId, "MtcConfDataKey",
                Base64.encodeToString(property.customProperty.getBytes(),
                        Base64.NO_WRAP)) == ZOK;
        return new JCResult(ret, 0, 0);
    }

    /**
     * Empty optional fields are sent as null, and the channel number is converted to its decimal
     * string.
     */
    JCResult confInviteSipUser(JCParam.ConfInviteSipUser user) {
        int cookie = genCookie();
        boolean ret = MtcSgw.Mtc_SgwDeliSipInviteX(cookie, String.valueOf(user.channelNumber),
                user.password, user.userId, TextUtils.isEmpty(user.callerNum) ? null : user.callerNum,
                TextUtils.isEmpty(user.coreNetId) ? null : user.coreNetId,
                TextUtils.isEmpty(user.param) ? null : user.param) == ZOK;
        return new JCResult(ret, cookie, 0);
    }

    /**
     * Always enables adaptive aspect with the given ratio.
     */
    JCResult confSetAdaptiveAspect(JCParam.ConfSetAdaptiveAspect aspect) {
        boolean ret = MtcConf.Mtc_ConfSetAdaptiveAspect(aspect.confId, true, aspect.ratio) == ZOK;
        return new JCResult(ret);
    }

    /**
     * Masks and values are OR'd pairwise, so standard and custom role bits change in one call,
     * e.g. maskRole 1 with maskCustomRole 8 gives mask 9.
     */
    JCResult confSetRole(JCParam.ConfSetRole role){
        boolean ret = MtcConf.Mtc_ConfSetRole(role.confId,
                userIdToUserUri(role.userId),
                role.maskRole | role.maskCustomRole,
                role.role | role.customRole) == ZOK;
        return new JCResult(ret);
    }

    /**
     * Same pairing as confSetRole, applied to state bits.
     */
    JCResult confSetState(JCParam.ConfSetState state){
        boolean ret = MtcConf.Mtc_ConfSetState(state.confId,
                userIdToUserUri(state.userId),
                state.maskState | state.maskCustomState,
                state.state | state.customState) == ZOK;
        return new JCResult(ret);
    }

    JCResult confKick(JCParam.ConfKick kick){
        boolean ret = MtcConf.Mtc_ConfKickUser(kick.confId,
                userIdToUserUri(kick.userId)) == ZOK;
        return new JCResult(ret);
    }

    /**
     * Recreates the set if it was cleared to null, so registration works at any time.
     */
    void addMtcNotifyListener(MtcNotifyListener listener) {
        if (mMtcNotifyListeners == null) {
            mMtcNotifyListeners = new HashSet<>();
        }
        mMtcNotifyListeners.add(listener);
    }

    void removeMtcNotifyListener(MtcNotifyListener listener) {
        if (mMtcNotifyListeners != null) {
            mMtcNotifyListeners.remove(listener);
        }
    }

    /**
     * Runs on the client thread: stops and closes the client, then injects a logout notification
     * with status 57600 through notified, so listeners see it like a server logout and dealNotify
     * stops the logout timer.
     */
    private void forceLogout() {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();
                JSONObject info = new JSONObject();
                try {
                    info.put("MtcCliStatusCodeKey", 57600);
                    notified("MtcCliServerDidLogoutNotification", 0, info.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing unless the client state is above 0. In foreground with a network it wakes the
     * client, refreshes and queries missed calls; otherwise it sleeps only when neither calls nor
     * a media channel are active.
     */
    private void dealActive() {
        if (MtcCli.Mtc_CliGetState() <= 0) {
            JCLog.info(TAG, "dealActive not logined %d", MtcCli.Mtc_CliGetState());
            return;
        }
        if (mForeground && mHasNet) {
            JCLog.info(TAG, "Active");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
            MtcCallExt.Mtc_CallQueryMissed();
        } else if (!hasCalls && !hasMediaChannel) {
            JCLog.info(TAG, "Inactive");
            MtcCli.Mtc_CliWakeup(false);
        } else {
            JCLog.info(TAG, "Do not handle active");
        }
    }

    /**
     * Replaces any earlier timer. When it fires, the executor thread posts to the client thread,
     * which stops and closes the client and injects a login failure whose info is
     * {"MtcCliStatusCodeKey":57605}.
     */
    private void startLoginTimer(int seconds) {
        stopLoginTimer();
        mLoginScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Login timeout");
                        MtcCli.Mtc_CliStop();
                        MtcCli.Mtc_CliClose();
                        mLoginScheduled = null;
                        notified("MtcCliServerLoginDidFailNotification", 0,
                                String.format(Locale.US, "{\"%s\":%d}",
                                        "MtcCliStatusCodeKey", 57605));
                    }
                });
            }
        }, seconds, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) also interrupts the task if it is already running on the executor.
     */
    private void stopLoginTimer() {
        if (mLoginScheduled != null) {
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }

    /**
     * Replaces any earlier timer; on expiry it posts forceLogout to the client thread, so a logout
     * that never completes still ends with a logout notification.
     */
    private void startLogoutTimer(int seconds) {
        stopLogoutTimer();
        mLogoutScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "Logout timeout");
                        forceLogout();
                        mLogoutScheduled = null;
                    }
                });
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private void stopLogoutTimer() {
        if (mLogoutScheduled != null) {
            mLogoutScheduled.cancel(true);
            mLogoutScheduled = null;
        }
    }

    /**
     * Called for every native and injected notification. Wrap operations get first chance by
     * cookie; otherwise a JCNotify is built and login, logout, account creation, IM and incoming
     * call events trigger their side effects before all listeners are told.
     */
    private void dealNotify(String name, int cookie, String info) {
        if (mMtcNotifyListeners == null) {
            return;
        }

        // Volume change notifications are not logged.
        if (!TextUtils.equals(name, "MtcConfVolumeChangedNotification")) {
            JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, TextUtils.isEmpty(info) ? "" : info);
        }

        // A non-null operation means the notification belonged to a pending group fetch; listeners
        // receive its combined notify only once the operation is finished, and intermediate
        // notifications produce no event.
        MtcWrapOperation operation = dealWrapOperation(name, cookie, info);
        JCNotify jcNotify = null;
        if (operation != null) {
            if (operation.finish) {
                jcNotify = operation.notify;
                removeWrapOperation(cookie);
            }
        } else {
            jcNotify = JCNotify.create(name, cookie, info);
            // A successful login cancels the timeout and requests the nickname with a fresh
            // cookie.
            if (TextUtils.equals(name, "MtcCliServerLoginOkNotification")) {
                stopLoginTimer();
                MtcUe.Mtc_UeGetProperty(genCookie(), "Basic.NickName");
            } else if (TextUtils.equals(name, "MtcCliServerLoginDidFailNotification")) {
                // Status 57604 with autoCreate starts account creation; if the request is accepted
                // the method returns, hiding this failure and keeping the login timer running
                // while the MtcUeCreate notifications decide the outcome.
                if (jcNotify.cliNotify.loginFail.statusCode == 57604 && mLoginParam.autoCreate) {
                    JCLog.info(TAG, "Automatically create an account");
                    if (MtcUe.Mtc_UeCreate(0, mLoginParam.username, mLoginParam.password) == ZOK) {
                        return;
                    }
                }
                // Any other login failure, or a rejected create request, cancels the timer and
                // stops the client before listeners are told.
                stopLoginTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcCliServerDidLogoutNotification")) {
                // The real logout notification cancels the logout timeout before stopping the
                // client.
                stopLogoutTimer();
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcCliServerLogoutedNotification")) {
                JCLog.info(TAG, "Account is forced to log out");
                MtcCli.Mtc_CliStop();
            } else if (TextUtils.equals(name, "MtcUeCreateOkNotification")) {
                JCLog.info(TAG, "Account created successfully");
                MtcCli.Mtc_CliLogin(1, "0.0.0.0");
            } else if (TextUtils.equals(name, "MtcUeCreateDidFailNotification")) {
                JCLog.info(TAG, "Account creation failed");
                // A failed creation is reported to listeners as a login failure with status 57604
                // instead of the creation event.
                jcNotify = JCNotify.create("MtcCliServerLoginDidFailNotification", cookie,
                        String.format(Locale.US, "{\"%s\":%d}",
                                "MtcCliStatusCodeKey", 57604));
                stopLoginTimer();
            } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")
                    || TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
                // conference join results need no extra handling here
            } else if (TextUtils.equals(name, "MtcImInfoDidReceiveNotification")) {
                // Label and id are captured now because the end notice is sent 200 ms later on the
                // client thread.
                if (jcNotify != null){
                    final String label = jcNotify.messageNotify.recvMessage.messageLabel;
                    final long id = jcNotify.messageNotify.recvMessage.messageId;
                    JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MtcIm.Mtc_ImNotifyEnd(label, id);
                        }
                    }, 200);
                }
            } else if (TextUtils.equals(name, "MtcImSystemDidReceiveNotification")) {
                // System messages are marked read immediately, with cookie -1 because no request
                // is waiting for the result.
                MtcIm.Mtc_ImSetReadStatus(-1, jcNotify.messageNotify.recvMessage.uid,
                        jcNotify.messageNotify.recvMessage.messageId);
            } else if (TextUtils.equals(name, "MtcCallIncomingNotification") && sendAlert) {
                // The alert code depends on whether another call is already active: 2002 with
                // calls, 2001 without.
                if (hasCalls) {
                    MtcCall.Mtc_CallAlert((int) jcNotify.callNotify.incoming.callId, 0, 2002, false);
                } else {
                    MtcCall.Mtc_CallAlert((int) jcNotify.callNotify.incoming.callId, 0, 2001, false);
                }
            }
        }

        // A listener may be visited even when dealNotify took no special action; only a null
        // jcNotify, such as an unfinished wrap operation, skips delivery.
        if (jcNotify != null) {
            for (MtcNotifyListener listener : mMtcNotifyListeners) {
                listener.onNotify(jcNotify);
            }
        }
    }

    /**
     * Implemented by SDK components that want every JCNotify produced from native events.
     */
    interface MtcNotifyListener {
        void onNotify(JCNotify notify);
    }

    private void addWrapOperation(int cookie, MtcWrapOperation wrapOperation) {
        mWrapOperationMap.put(cookie, wrapOperation);
    }

    /**
     * Synchronized with dealWrapOperation, so an operation cannot be removed while another thread
     * is feeding it a notification.
     */
    private synchronized void removeWrapOperation(int cookie) {
        mWrapOperationMap.remove(cookie);
    }

    /**
     * Returns the operation only when it recognises the notification; an unknown cookie, or one
     * the operation rejects, yields null so normal handling runs.
     */
    private synchronized MtcWrapOperation dealWrapOperation(String name, int cookie, String info) {
        MtcWrapOperation operation = mWrapOperationMap.get(cookie);
        if (operation == null) return null;
        if (operation.deal(cookie, name, info)) {
            return operation;
        }
        return null;
    }

    /**
     * Forms a URI with id type 3; if the native call returns empty, the input is returned
     * unchanged, so a value that is already a URI passes through.
     */
    protected String userIdToUserUri(String userId) {
        String user = MtcUser.Mtc_UserFormUri(3, userId);
        if (TextUtils.isEmpty(user)) {
            return userId;
        }
        return user;
    }

    /**
     * Inverse of userIdToUserUri; an empty id from the native call means the original URI is
     * returned.
     */
    protected String userUriToUserId(String uri) {
        String userId = MtcUser.Mtc_UserGetId(uri);
        if (TextUtils.isEmpty(userId)) {
            return uri;
        }
        return userId;
    }
}
