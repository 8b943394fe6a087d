/*
 * Implements the client by driving the MtcEngine and JCNet singletons. The constructor checks its
 * arguments, initialises both, and registers itself as their listener only if engine
 * initialisation succeeds. login and relogin share subLogin, which checks mState and the user id,
 * sends a JCParam.Login and moves to LOGINING. Engine notifications reaching onNotify then finish
 * the flow through notifyLogin, notifyLogout and setState. mState is the state each public call
 * branches on, and every change of it is reported to all registered callbacks as a runnable posted
 * to JCClientThreadImpl.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcCliConstants;

import java.util.ArrayList;
import java.util.List;

class JCClientImpl extends JCClient implements MtcCliConstants, MtcEngine.MtcNotifyListener, JCNetCallback {
    /**
     * The constructor adds its callback only when engine initialisation succeeds, so a client
     * whose engine failed to start has an empty list and its notifications reach no listener.
     */
    private List<JCClientCallback> mCallbacks = new ArrayList<>();

    Context mContext;

    private CreateParam mCreateParam;

    private LoginParam mLoginParam;

    private String mAppKey;
    private String mUserId;
    private String mServerUid;
    private String mDisplayName;
    /**
     * Holds one of the STATE_* values. It stays STATE_NOT_INIT if engine initialisation fails,
     * which makes login report REASON_SDK_NOT_INIT and setForeground do nothing.
     */
    private int mState;

    JCClientImpl(Context context,String appKey,JCClientCallback callback, CreateParam param) {
        JCLog.info(TAG, "create");

        // These checks throw before JCNet or the engine is touched, so a bad argument leaves no
        // half-initialised SDK behind.
        if (context == null) {
            throw new RuntimeException("JCClient Context cannot be null!");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("JCClient app key cannot be empty!");
        }

        if (callback == null) {
            throw new RuntimeException("JCClient callback cannot be null!");
        }

        mContext = context.getApplicationContext();

        mState = STATE_NOT_INIT;

        mCreateParam = param;
        if(mCreateParam == null) {
            // A null param falls back to defaults: sdkInfoDir from JCUtils, the log directory as
            // sdkInfoDir plus "/log", and LOG_LEVEL_INFO.
            mCreateParam = new CreateParam(context);
        }

        JCParam.Init sdkInit = new JCParam.Init();
        sdkInit.context = mContext;
        sdkInit.needLoadLibrary = mCreateParam.needLoadLibrary;
        sdkInit.sdkInfoDir = mCreateParam.sdkInfoDir;
        sdkInit.sdkLogDir = mCreateParam.sdkLogDir;
        sdkInit.sdkLogLevel = translateToMtcSdkLog(mCreateParam.sdkLogLevel);
  
        // JCNet is initialised whatever the engine result is, and destroyObj later uninitialises
        // it in both cases.
        JCNet.getInstance().initialize(mContext);
  
        // On failure mAppKey stays null and no listener is registered, so no engine or network
        // event reaches this object.
        if (MtcEngine.getInstance().initialize(sdkInit).succ) {
            JCLog.info(TAG, "SDK initialized successfully");
            mState = STATE_IDLE;
            mCallbacks.add(callback);
            mAppKey = appKey;
            MtcEngine.getInstance().addMtcNotifyListener(this);
            JCNet.getInstance().addCallback(this);
        } else {
           JCLog.error(TAG, "SDK initialized failed");
        }
    }



    @Override
    protected void destroyObj() {
        // Runs from the teardown posted by JCClient.destroy, or from the next create. The posted
        // notify runnables read mCallbacks only when they run, so any still queued find an empty
        // list.
        mCallbacks.clear();
        mCreateParam = null;
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        JCNet.getInstance().removeCallback(this);
        JCNet.getInstance().uninitialize();
        MtcEngine.getInstance().uninitialize();
    }

    @Override
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public void setForeground(final boolean foreground) {
        // Coming to the foreground refreshes the network type at once. In both directions the type
        // is refreshed again after a 1000 ms delay, and only then does the engine get the
        // foreground flag.
        if (mState != STATE_NOT_INIT) {
            if(foreground) {
                JCNet.getInstance().updateNetType();
            }
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JCNet.getInstance().updateNetType();
                    MtcEngine.getInstance().setForeground(foreground);
                }
            },1000);
        }
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public CreateParam getCreateParam() {
        return mCreateParam;
    }

    @Override
    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    @Override
    public boolean login(String userId, String password, LoginParam param) {
        return subLogin(userId,password,param,false);
    }

    @Override
    public boolean relogin(String userId, String password, LoginParam param) {
        return subLogin(userId,password,param,true);
    }

    /**
     * The outcome depends on mState. NOT_INIT reports REASON_SDK_NOT_INIT and returns false. IDLE
     * validates and starts an engine login. LOGINED reports success again and returns true.
     * LOGINING only refreshes the engine and returns true with no callback. LOGOUTING logs and
     * returns false with no callback.
     */
    private boolean subLogin(String userId, String password, LoginParam param,boolean relogin) {
        if (mState == STATE_NOT_INIT) {
            JCLog.info(TAG, "login SDK is unintialized");
            notifyLogin(false,REASON_SDK_NOT_INIT,true);
        } else if (mState == STATE_IDLE) {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
                JCLog.error(TAG, "Account password content is invalid");
                notifyLogin(false,REASON_INVALID_PARAM,true);
                return false;
            }
            //Starts with a letter, digit or '+', at most 64 characters
            if (!userId.matches("^[A-Za-z0-9+][A-Za-z0-9_+.-]{0,63}$")) {
                // For example, "bob_1" passes, "_bob" fails on its first character, and a
                // 65-character id fails the {0,63} count.
                JCLog.error(TAG, "Account does not meet the rules");
                notifyLogin(false,REASON_INVALID_PARAM,true);
                return false;
            }

            // The param and mUserId are kept even if the engine call below fails, so getLoginParam
            // and getUserId reflect the last attempt that passed validation.
            mLoginParam = param;
            if (mLoginParam == null) {
                mLoginParam = new LoginParam();
            }

            mUserId = userId;

            JCParam.Login login = new JCParam.Login();
            login.username = userId;
            login.password = password;
            login.appkey = mAppKey;
            login.server = mLoginParam.serverAddress;
            login.deviceId = mLoginParam.deviceId;
            login.proxy = mLoginParam.httpsProxy;
            login.autoCreate = mLoginParam.autoCreateAccount;
            login.terminalType = mLoginParam.terminalType;
            // Apart from this flag, login and relogin build identical requests.
            login.relogin = relogin;

            if (MtcEngine.getInstance().login(login).succ) {
                JCLog.info(TAG, "Log in");
                // The final outcome is not known here; it arrives later as an engine notification
                // handled in onNotify.
                setState(STATE_LOGINING,true);
                return true;
            } else {
                JCLog.info(TAG, "login function call failed");
                // A failed call moves the state back to IDLE through notifyLogin, so the caller
                // may try again.
                notifyLogin(false,REASON_CALL_FUNCTION_ERROR,true);
            }
        } else if (mState == STATE_LOGINED) {
            JCLog.info(TAG, "loginned");
            notifyLogin(true,REASON_NONE,true);
            return true;
        } else if (mState == STATE_LOGINING) {
            MtcCli.Mtc_CliRefresh();
            return true;
        } else {
            JCLog.info(TAG, "Current status does not allow login");
        }

        return false;
    }

    @Override
    public boolean logout() {
        // mState greater than STATE_IDLE covers LOGINING, LOGINED and LOGOUTING (2 to 4). If the
        // engine accepts the logout, nothing is reported here, and notification types 3 or 4 in
        // onNotify finish it.
        if (mState > STATE_IDLE) {
            JCParam.Logout logout = new JCParam.Logout();
            if (MtcEngine.getInstance().logout(logout).succ) {
                JCLog.info(TAG, "log out");
            } else {
                notifyLogout(REASON_NONE,true);
            }
        } else {
            JCLog.info(TAG, "Currently logged out");
            notifyLogout(REASON_NONE,true);
        }

        return true;
    }

    @Override
    public void setServerUid(String uid) {
        mServerUid = uid;
    }

    @Override
    public String getServerUid() {
        return mServerUid;
    }

    @Override
    public void onNotify(JCNotify jcNotify) {
        // client module notifications
        if (jcNotify.type == JCNotify.TYPE_CLIENT) {
            // Only client-module notifications are handled. Types 1 to 4 finish login or logout, 5
            // and 6 set the state directly, and 7 syncs the display name. All of them report
            // synchronously (async false), and any other type is ignored.
            if (jcNotify.cliNotify.type == 1) {
                mServerUid = jcNotify.cliNotify.loginOk.uid;
                notifyLogin(true,REASON_NONE,false);
            } else if (jcNotify.cliNotify.type == 2) {
                // Login failures and forced logouts carry engine status codes, which
                // translateFromMtc turns into REASON_* values.
                notifyLogin(false,translateFromMtc(jcNotify.cliNotify.loginFail.statusCode),false);
            } else if (jcNotify.cliNotify.type == 3) {
                notifyLogout(REASON_NONE,false);
            } else if (jcNotify.cliNotify.type == 4) {
                notifyLogout(translateFromMtc(jcNotify.cliNotify.logouted.statusCode),false);
            } else if (jcNotify.cliNotify.type == 5) {
                setState(STATE_LOGINING, false);
            } else if (jcNotify.cliNotify.type == 6) {
                setState(STATE_LOGINED, false);
            } else if (jcNotify.cliNotify.type == 7) {
                dealName(jcNotify.cliNotify.propertyGetOk.name);
            }
        }
    }

    @Override
    public void onNetChange(int newState, int oldState) {
        JCLog.info(TAG, "onNetChange");
        JCParam.Net net = new JCParam.Net();
        // Network types that JCNet does not map arrive at the engine as -2.
        net.type = 0;
        net.newNetType = translateToMtcNetType(newState);
        net.oldNetType = translateToMtcNetType(oldState);
        MtcEngine.getInstance().netChange(net);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void addCallback(JCClientCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCClientCallback callback) {
        mCallbacks.remove(callback);
    }


    /**
     * The state is changed before the callbacks are posted, so getState already shows the new
     * value when onLogin runs. Success also refreshes the network type through setState.
     */
    void notifyLogin(final boolean result,final int reason, final boolean async){
        if(result) {
            setState(STATE_LOGINED,false);
        } else if (mState != STATE_NOT_INIT) {
            // A client whose engine never initialised stays NOT_INIT.
            setState(STATE_IDLE,false);
        }

        JCLog.info(TAG, "async:%b notifyLogin",async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Login result: %b Reason: %d", result, reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogin(result, reason);
                }
            }
        }, async);
    }

    void notifyLogout(final int reason,final boolean async){
        // Every logout outcome, whether reported by the engine or produced locally, leaves the
        // client IDLE.
        setState(STATE_IDLE,false);

        JCLog.info(TAG, "async:%b notifyLogout",async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Logout reason:%d", reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogout(reason);
                }
            }
        }, async);
    }

    void notifyStateChange(final int state,final int oldState,final boolean async){
        JCLog.info(TAG, "async:%b notifyStateChange",async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "status %d->%d", oldState, state);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onClientStateChange(state, oldState);
                }
            }
        }, async);
    }

    /**
     * Setting the current state again is a no-op, so a type 6 notification right after a
     * successful notifyLogin emits no second onClientStateChange. For example, moving from IDLE to
     * LOGINING reports onClientStateChange(2, 1).
     */
    void setState(int newState, boolean async) {
        if (mState != newState) {
            int oldState = mState;
            mState = newState;
            notifyStateChange(mState,oldState,async);
            if(mState == STATE_LOGINED) {
                JCNet.getInstance().updateNetType();
            }
        }
    }

    /**
     * If mDisplayName is null and the engine reports any name, setName is called with a null name.
     */
    private void dealName(String name) {
        // Pushes the display name to the engine only when the name the engine reports differs
        // from it.
        if (!TextUtils.equals(mDisplayName, name)) {
            JCParam.UeProperty uep = new JCParam.UeProperty();
            uep.name = mDisplayName;

            MtcEngine.getInstance().setName(uep);
        }
    }

    // maps JCNet network types to the engine's network types
    private int translateToMtcNetType(int type) {
        // Any input type other than wifi, mobile or ethernet maps to -2.
        int ret = -2;

        // Only these three JCNet types have engine values; for example, JCNet.TYPE_WIFI becomes
        // 256.
        if (type == JCNet.TYPE_MOBILE) {
            ret = 0;
        } else if (type == JCNet.TYPE_WIFI) {
            ret = 256;
        } else if (type == JCNet.TYPE_ETHERNET) {
            ret = 2304;
        }

        return ret;
    }

    /**
     * The values 0, 1 and 2 map to themselves. Any other value, including a negative or
     * out-of-range one such as 7, maps to 3.
     */
    private int translateToMtcSdkLog(int type) {
        int ret = 0;

        if(type == JCClient.LOG_LEVEL_DISABLE){
            ret = 0;
        } else if (type == JCClient.LOG_LEVEL_ERROR) {
            ret = 1;
        } else if (type == JCClient.LOG_LEVEL_INFO) {
            ret = 2;
        } else {
            ret = 3;
        }

        return ret;
    }

    // maps engine status codes to client reasons
    int translateFromMtc(int reason) {
        // Codes not listed become REASON_OTHER (100). For example, 57619 becomes REASON_APPKEY
        // (7), while 57600 becomes REASON_NONE, so a failed login can report reason 0.
        if (reason == 57600) {
            return REASON_NONE;
        } else if (reason == 57603) {
            return REASON_AUTH;
        } else if (reason == 57604) {
            return REASON_NOUSER;
        } else if (reason == 57605) {
            return REASON_TIMEOUT;
        } else if (reason == 57611) {
            return REASON_NETWORK;
        } else if (reason == 57612) {
            return REASON_SERVER_LOGOUT;
        } else if (reason == 57619) {
            return REASON_APPKEY;
        } else {
            return REASON_OTHER;
        }
    }

}
