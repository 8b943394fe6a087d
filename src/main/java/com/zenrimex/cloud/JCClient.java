package com.zenrimex.cloud;

import android.content.Context;

import com.justalk.cloud.lemon.MtcCli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A client represent a user.<br/>
 * verify user is valid, user can login and logout.
 * @see JCClientCallback
 */
public abstract class JCClient {
    /**
     * Source-only marker for the STATE_* values below; it has no runtime effect and is not
     * enforced by the compiler.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {}

    /** Status: not initialized***/
    public static final int STATE_NOT_INIT = 0;
    /** Status: current idle, or logged in failed*/
    public static final int STATE_IDLE = 1;
    /** Status: login in progress*/
    public static final int STATE_LOGINING = 2;
    /** Status: log in properly*/
    public static final int STATE_LOGINED = 3;
    /** Status: logout in progress*/
    public static final int STATE_LOGOUTING = 4;

    /**
     * Source-only marker for the REASON_* values passed to login and logout callbacks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientReason {}

    /** Reason: no reason**/
    public static final int REASON_NONE = 0;
    /** Reason: SDK is not intialized**/
    public static final int REASON_SDK_NOT_INIT                     = 1;
    /** Reason: api contain invalid parameters**/
    public static final int REASON_INVALID_PARAM                    = 2;
    /** Reason: call function error**/
    public static final int REASON_CALL_FUNCTION_ERROR              = 3;
    /** Reason: status is not allowed to login**/
    public static final int REASON_STATE_CANNOT_LOGIN               = 4;
    /** Reason: timeout**/
    public static final int REASON_TIMEOUT                          = 5; //timeout
    /** Reason: network error**/
    public static final int REASON_NETWORK                          = 6;
    /** Reason: appkey error**/
    public static final int REASON_APPKEY                           = 7;
    /** Reason: auth failed**/
    public static final int REASON_AUTH                             = 8;
    /** Reason: user does not exist**/
    public static final int REASON_NOUSER                           = 9;
    /** Reason: server logged out**/
    public static final int REASON_SERVER_LOGOUT                    = 10;
    /** Reason: another device logged in***/
    public static final int REASON_ANOTHER_DEVICE_LOGINED           = 11;
    /** Reason: local request**/
    public static final int REASON_LOCAL_REQUEST                    = 12;
    /** Reason: send message error**/
    public static final int REASON_SEND_MESSAGE                     = 13;
    /** Reason: server busy**/
    public static final int REASON_SERVER_BUSY                      = 14;
    /** Reason: server unable to reach**/
    public static final int REASON_SERVER_NOT_REACH                 = 15;
    /** Reason: server does not allow**/
    public static final int REASON_SERVER_FORBIDDEN                 = 16;
    /** Reason: server unavailable**/
    public static final int REASON_SERVER_UNAVAILABLE               = 17;
    /** Reason: DNS parsing failed**/
    public static final int REASON_DNS_QUERY                        = 18;
    /** Reason: internal error**/
    public static final int REASON_INTERNAL                         = 19;
    /** Reason: no resource**/
    public static final int REASON_NO_RESOURCE                      = 20;
    /** Reason: no nonce value**/
    public static final int REASON_NO_NONCE                         = 21;
    /** Reason: invalid auth code**/
    public static final int REASON_INVALID_AUTH_CODE                = 22;
    /** Reason: token mismatch**/
    public static final int REASON_TOKEN_MISMATCH                   = 23;
    /** Reason: other reasons**/
    public static final int REASON_OTHER                            = 100; //Log in failure and other reasons

    /**
     * Source-only marker for the LOG_LEVEL_* values used by CreateParam.sdkLogLevel.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {}

    /** Log Level: disabled**/
    public static final int LOG_LEVEL_DISABLE = 0;
    /** Log Level: errors**/
    public static final int LOG_LEVEL_ERROR = 1;
    /** Log Level: general**/
    public static final int LOG_LEVEL_INFO = 2;
    /** Log Level: debug**/
    public static final int LOG_LEVEL_DEBUG = 3;

    static final String TAG = JCClient.class.getSimpleName();

    /**
     * The single client instance shared by create and destroy; at most one exists per process.
     */
    private static JCClient sClient;

    /**
     * The teardown that destroy posted and that has not run yet. A create runs it first, so the
     * old client never tears down the engine under the new one.
     */
    private static Runnable sTeardown;

    /**
     * Create clients
     * @param context application context for initialization
     * @param appKey application key
     * @param callback login callback
     * @param param optional parameters for initialization
     * @return return a JCClient object, a client represent a user
     */
    public static synchronized JCClient create(Context context,String appKey,JCClientCallback callback,CreateParam param) {
        // A second create returns the existing client, and its context, appKey, callback and param
        // are ignored. Use addCallback to add more listeners.
        if(sClient != null) {
            return sClient;
        }
        if(sTeardown != null) {
            sTeardown.run();
        }

        // The constructor throws on a null context, an empty appKey or a null callback, and
        // sClient stays null in that case.
        sClient = new JCClientImpl(context,appKey,callback,param);
        return sClient;
    }

    /**
     * destory client
     */
    public static synchronized void destroy() {
        // sClient is cleared at once, so a create made right after destroy builds a new client.
        // The old one is torn down on the client thread, or by that create if it comes first.
        final JCClient client = sClient;
        sClient = null;
        if(client == null) {
            return;
        }
        sTeardown = new Runnable() {
            @Override
            public void run() {
                synchronized (JCClient.class) {
                    if(sTeardown == this) {
                        sTeardown = null;
                        client.destroyObj();
                    }
                }
            }
        };
        JCClientThreadImpl.getInstance().post(sTeardown);
    }

    /**
     * @hide
     */
    protected abstract void destroyObj();

    /**
     * set display name
     * @param displayName display name
     */
    public abstract void setDisplayName(String displayName);

    /**
     * get display name
     * @return display name
     */
    public abstract String getDisplayName();

    /**
     * set whether SDK is running in the foreground
     *
     * @param foreground true if running in the foreground, false otherwise
     */
    public abstract void setForeground(boolean foreground);

    /**
     * get client login account user id
     * @return account user id
     */
    public abstract String getUserId();

    /**
     * get client status
     * @return {@link ClientState} client status
     */
    @ClientState
    public abstract int getState();

    /** SDK initialization parameters**/
    static public class CreateParam {
        /** True, the SDK's dynamic library is loaded by JCClient,
         * otherwise the app loads the dynamic library.*/
        public boolean needLoadLibrary = true;
        /** SDK data storage directory.*/
        public String sdkInfoDir;
        /** SDK running journal storage directory, default for sdkInfoDir + "/log".*/
        public String sdkLogDir;
        /** SDK log print level, {@link LogLevel}*/
        @LogLevel
        public int sdkLogLevel;

        /**
         * Defaults are info level and a log directory under sdkInfoDir. If sdkInfoDir is changed
         * afterwards, sdkLogDir keeps the old path unless it is also set.
         */
        public CreateParam(Context context) {
            this.sdkInfoDir = JCUtils.getSdkInfoDir(context);
            // For example, sdkInfoDir "/x/sdk" gives sdkLogDir "/x/sdk/log".
            this.sdkLogDir = this.sdkInfoDir + "/log";
            this.sdkLogLevel = LOG_LEVEL_INFO;
        }
    }

    /**
     * get creating client parameters
     * @return {@link CreateParam} creating client parameters
     */
    public abstract CreateParam getCreateParam();

    /** Login parameters**/
    static public class LoginParam {
        /** Server address**/
        public String serverAddress = "http:cn.router.justalkcloud.com:8080";
        /** Whether to automatically create account.**/
        public boolean autoCreateAccount = true;
        /** Whether to automatically fetch messages.*/
        public boolean autoFetchMessageMode = false;
        /** Terminal type.*/
        public String terminalType = "";
        /** true Cover login, false otherwise**/
        public boolean relogin = false;

        /**
         * Read from the engine each time a LoginParam is constructed, so creating one calls into
         * MtcCli.
         */
        public String deviceId = MtcCli.Mtc_CliGetDevId();
        /**
         * Null by default, and handed to the engine unchanged as the login proxy.
         */
        public String httpsProxy;
    }

    /**
     * get login parameters
     * @return {@link LoginParam} get login parameters
     */
    public abstract LoginParam getLoginParam();

    /**
     * login with user id and password
     * @param userId user account
     * @param password user password
     * @param param login parameters
     * @return false if exception occurs, or true
     * @see JCClientCallback#onLogin(boolean, int)
     * @see LoginParam
     */
    public abstract boolean login(String userId, String password, LoginParam param);

    /**
     * relogin override login
     * @param userId user account
     * @param password user password
     * @param param login parameters
     * @return false if exception occurs, or true
     * @see JCClientCallback#onLogin(boolean, int)
     * @see LoginParam
     */
    public abstract boolean relogin(String userId, String password, LoginParam param);

    /**
     * logout
     * @return false if exception occurs, or true
     * @see JCClientCallback#onLogout(int)
     */
    public abstract boolean logout();

    /**
     * set server uid
     * @param serverUid server uid allocated by server
     */
    public abstract void setServerUid(String serverUid);

    /**
     * get server uid.
     * @return server uid allocated by server, null if failed to get
    */
    public abstract String getServerUid();

    /**
     * add callback of the client
     * @param callback login callback
     */
    protected abstract void addCallback(JCClientCallback callback);
    /**
     * Removes a listener added by create or addCallback; removing one that is not registered has
     * no effect.
     */
    protected abstract void removeCallback(JCClientCallback callback);

    /**
     * get application context
     * @return application context
     */
    protected abstract Context getContext();
}
