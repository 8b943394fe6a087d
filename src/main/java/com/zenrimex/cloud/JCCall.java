package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class JCCall {

    static final String TAG = JCCall.class.getSimpleName();

    /**
     * SOURCE retention means the compiler discards the annotation. It only documents which int
     * constants a value takes, and nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    }

    /** 初始状态 */
    public static final int STATE_INIT = 0;
    /** 正在请求中 */
    public static final int STATE_PENDING = 1;
    /** 正在连接中 */
    public static final int STATE_CONNECTING = 2;
    /** 正在通话 */
    public static final int STATE_TALKING = 3;
    /** 通话成功 */
    public static final int STATE_OK = 4;
    /** 已经取消 */
    public static final int STATE_CANCEL = 5;
    /** 已经取消 */
    public static final int STATE_CANCELED = 6;
    /** 错过了 */
    public static final int STATE_MISSED = 7;
    /** 错误 */
    public static final int STATE_ERROR = 8;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallReason {
    }

    /** 无 */
    public static final int REASON_NONE = 0;
    /** 未登录 */
    public static final int REASON_NOT_LOGIN = 1;
    /** 呼叫失败 */
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    /** 超时失败 */
    public static final int REASON_TIMEOUT = 3;
    /** 网络失败 */
    public static final int REASON_NETWORK = 4;
    /** 转接超限 */
    public static final int REASON_OVER_LIMIT = 5;
    /** 自行终止 */
    public static final int REASON_TERM_BY_SELF = 6;
    /** 接听呼叫失败 */
    public static final int REASON_ANSWER_FAIL = 7;
    /** 用户忙 */
    public static final int REASON_BUSY = 8;
    /** 用户拒绝 */
    public static final int REASON_DECLINE = 9;
    /** 用户离线 */
    public static final int REASON_USER_OFFLINE = 10;
    /** 用户不存在 */
    public static final int REASON_NOT_FOUND = 11;
    /** 当存在一个呼叫时拒绝视频 */
    public static final int REASON_REJECT_VIDEO_WHEN_HAS_CALL = 12;
    /** 当存在一个视频呼叫时拒绝 */
    public static final int REASON_REJECT_WHEN_HAS_VIDEO_CALL = 13;
    /** 其他 */
    public static final int REASON_OTHER = 100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetStatus {
    }

    /**
     * Ordered scale where larger is better, 0 is normal and -3 is disconnected. NA sits far below
     * at -100, so it can never be read as a real grade.
     */
    public static final int NET_STATUS_VERY_GOOD = 2;
    public static final int NET_STATUS_GOOD = 1;
    public static final int NET_STATUS_NORMAL = 0;
    public static final int NET_STATUS_BAD = -1;
    public static final int NET_STATUS_VERY_BAD = -2;
    public static final int NET_STATUS_DISCONNECTED = -3;
    public static final int NET_STATUS_NA = -100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallDirection {
    }

    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    /**
     * 最大同时呼叫数目
     */
    public int maxCallNum = 1;
    /**
     * 网络断开时自动结束通话
     */
    public boolean termWhenNetDisconnected = false;

    public static class MediaConfig {

        @Retention(RetentionPolicy.SOURCE)
        public @interface Mode {
        }

        public static final int MODE_360P = 0;
        public static final int MODE_720P = 1;
        public static final int MODE_INTELLINGENT_HARDWARE_SMALL = 2;
        public static final int MODE_INTELLINGENT_HARDWARE_LARGE = 3;

        /**
         * Private, so outside code gets instances only through generateByMode.
         */
        private MediaConfig() {
        }

        @Override
        public String toString() {
            // Prints one "name:value" pair per line, each ending in a newline. A field added to
            // the class shows up here only if it is added by hand.
            return "audioEnableCodecs:" + audioEnableCodecs + "\n" + "audioAecEnable:" + audioAecEnable + "\n" + "audioAecMode:" + audioAecMode + "\n" + "audioArsEnable:" + audioArsEnable + "\n" + "audioArsBitrateMin:" + audioArsBitrateMin + "\n" + "audioArsBitrateMax:" + audioArsBitrateMax + "\n" + "audioVad:" + audioVad + "\n" + "audioRed:" + audioRed + "\n" + "audioRxAnr:" + audioRxAnr + "\n" + "audioRtx:" + audioRtx + "\n" + "audioRxAgc:" + audioRxAgc + "\n" + "audioQosAec:" + audioQosAec + "\n" + "audioQosAnr:" + audioQosAnr + "\n" + "audioQosAgc:" + audioQosAgc + "\n" + "audioQosVad:" + audioQosVad + "\n" + "videoEnableCodecs:" + videoEnableCodecs + "\n" + "videoResolutionRecvWidth:" + videoResolutionRecvWidth + "\n" + "videoResolutionRecvHeight:" + videoResolutionRecvHeight + "\n" + "videoResolutionSendWidth:" + videoResolutionSendWidth + "\n" + "videoResolutionSendHeight:" + videoResolutionSendHeight + "\n" + "videoBitrate:" + videoBitrate + "\n" + "videoSendFramerate:" + videoSendFramerate + "\n" + "videoArsEnable:" + videoArsEnable + "\n" + "videoArsBitrateMin:" + videoArsBitrateMin + "\n" + "videoArsBitrateMax:" + videoArsBitrateMax + "\n" + "videoArsFramerateMin:" + videoArsFramerateMin + "\n" + "videoArsFramerateMax:" + videoArsFramerateMax + "\n" + "videoRedFec:" + videoRedFec + "\n" + "videoRecvFullScreen:" + videoRecvFullScreen + "\n" + "videoSmallNalu:" + videoSmallNalu + "\n" + "videoResolutionControl:" + videoResolutionControl + "\n";
        }

        /**
         * Starts from the field defaults and overrides only what the mode lists. MODE_360P and any
         * unknown value return the defaults unchanged: 640x360 both ways, video bitrate 800, 24
         * fps.
         */
        public static MediaConfig generateByMode(@Mode int mode) {
            MediaConfig mediaConfig = new MediaConfig();

            switch (mode) {
                case MODE_360P:
                    break;
                case MODE_720P:
                    // 720P changes only the four resolution fields; bitrate, frame rate and the
                    // video ARS range (50 to 1500) keep their defaults.
                    mediaConfig.videoResolutionRecvWidth = 1280;
                    mediaConfig.videoResolutionRecvHeight = 720;
                    mediaConfig.videoResolutionSendWidth = 1280;
                    mediaConfig.videoResolutionSendHeight = 720;
                    break;
                // Narrows audio to AMR and drops VP9, H263 and H265 from the video list, with
                // audio ARS lowered to 2 to 12 from the default 20 to 75.
                case MODE_INTELLINGENT_HARDWARE_SMALL:
                    mediaConfig.audioEnableCodecs = "AMR";
                    mediaConfig.audioArsBitrateMin = 2;
                    mediaConfig.audioArsBitrateMax = 12;
                    mediaConfig.audioVad = true;
                    mediaConfig.audioRed = false;
                    mediaConfig.audioQosAec = true;
                    mediaConfig.audioQosAnr = false;
                    mediaConfig.audioQosAgc = true;
                    mediaConfig.audioQosVad = true;
                    mediaConfig.videoEnableCodecs = "H264-SVC;H264;VP8";
                    mediaConfig.videoSendFramerate = 10;
                    mediaConfig.videoBitrate = 50;
                    mediaConfig.videoRedFec = false;
                    mediaConfig.videoResolutionControl = false;
                    mediaConfig.videoResolutionRecvWidth = 240;
                    mediaConfig.videoResolutionRecvHeight = 240;
                    // Send and receive sizes differ in this mode: it sends 352x288 and receives
                    // 240x240.
                    mediaConfig.videoResolutionSendWidth = 352;
                    mediaConfig.videoResolutionSendHeight = 288;
                    mediaConfig.videoArsBitrateMin = 10;
                    mediaConfig.videoArsBitrateMax = 200;
                    mediaConfig.videoArsFramerateMax = 10;
                    // Only the small profile turns videoRecvFullScreen off; the large one keeps
                    // the default true.
                    mediaConfig.videoRecvFullScreen = false;
                    break;
                // Same settings as the small profile except 640x360 both ways, a video ARS ceiling
                // of 2000 instead of 200, and videoRecvFullScreen left true.
                case MODE_INTELLINGENT_HARDWARE_LARGE:
                    mediaConfig.audioEnableCodecs = "AMR";
                    mediaConfig.audioArsBitrateMin = 2;
                    mediaConfig.audioArsBitrateMax = 12;
                    mediaConfig.audioVad = true;
                    mediaConfig.audioRed = false;
                    mediaConfig.audioQosAec = true;
                    mediaConfig.audioQosAnr = false;
                    mediaConfig.audioQosAgc = true;
                    mediaConfig.audioQosVad = true;
                    mediaConfig.videoEnableCodecs = "H264-SVC;H264;VP8";
                    mediaConfig.videoSendFramerate = 10;
                    mediaConfig.videoBitrate = 50;
                    mediaConfig.videoRedFec = false;
                    mediaConfig.videoResolutionControl = false;
                    mediaConfig.videoResolutionRecvWidth = 640;
                    mediaConfig.videoResolutionRecvHeight = 360;
                    mediaConfig.videoResolutionSendWidth = 640;
                    mediaConfig.videoResolutionSendHeight = 360;
                    mediaConfig.videoArsBitrateMin = 10;
                    // This ceiling is above the default 1500, while the starting videoBitrate
                    // stays at 50.
                    mediaConfig.videoArsBitrateMax = 2000;
                    mediaConfig.videoArsFramerateMax = 10;
                    break;
                default:
                    break;
            }

            return mediaConfig;
        }

        /**
         * Codec lists are semicolon-separated names held in one string.
         */
        public String audioEnableCodecs = "opus;AMR;iLBC;PCMU;PCMA;G729;G722;AMR-WB";

        public boolean audioAecEnable = true;

        @Retention(RetentionPolicy.SOURCE)
        public @interface AecMode {
        }

        public static final int AEC_MODE_AEC = 0;
        public static final int AEC_MODE_OS = 1;
        public static final int AEC_MODE_AES = 2;
        public static final int AEC_MODE_FDE = 3;
        public static final int AEC_MODE_SDE = 4;

        /**
         * Defaults to SDE (4), the last of the AEC modes listed above.
         */
        public int audioAecMode = AEC_MODE_SDE;

        public boolean audioArsEnable = true;

        public int audioArsBitrateMin = 20;

        public int audioArsBitrateMax = 75;

        public boolean audioVad = false;

        public boolean audioRed = true;

        public boolean audioRxAnr = false;

        public boolean audioRtx = false;

        public boolean audioRxAgc = false;

        public boolean audioQosAec = true;

        public boolean audioQosAnr = true;

        public boolean audioQosAgc = true;

        public boolean audioQosVad = false;

        public String videoEnableCodecs = "H264-SVC;H264;VP8;VP9;H263;H265";

        /**
         * These defaults, 640x360 both ways, are exactly what MODE_360P returns.
         */
        public int videoResolutionRecvWidth = 640;

        public int videoResolutionRecvHeight = 360;

        public int videoResolutionSendWidth = 640;

        public int videoResolutionSendHeight = 360;

        public int videoBitrate = 800;

        public int videoSendFramerate = 24;

        public boolean videoArsEnable = true;

        public int videoArsBitrateMin = 50;

        public int videoArsBitrateMax = 1500;

        public int videoArsFramerateMin = 1;

        public int videoArsFramerateMax = 30;

        public boolean videoRedFec = true;

        public boolean videoRecvFullScreen = true;

        public boolean videoSmallNalu = true;

        public boolean videoResolutionControl = true;
    }

    /**
     * Single shared instance, set by create and cleared by destroy.
     */
    private static JCCall sCall;

    /**
     * 创建 JCCall
     *
     * @param client      {@link JCClient}
     * @param mediaDevice {@link JCMediaDevice}
     * @param callback    {@link JCCallCallback}
     * @return {@link JCCall}
     */
    public static synchronized JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        // create is idempotent. Once an instance exists, later calls return it unchanged and
        // ignore the client, media device and callback passed in.
        if (sCall != null) {
            return sCall;
        }

        sCall = new JCCallImpl(client, mediaDevice, callback);

        return sCall;
    }

    /**
     * 销毁 JCCall
     */
    public static synchronized void destroy() {
        // sCall is cleared at once, so a create made after destroy returns builds a fresh
        // JCCallImpl. Teardown of the old instance runs as a task posted to the client thread.
        final JCCall call = sCall;
        sCall = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Repeated destroy calls are harmless: only the first one finds an instance.
                if (call != null) {
                    call.destroyObj();
                }
            }
        });
    }

    /**
     * 获取当前通话（成功的通话），如果没有则返回 null
     *
     * @return {@link JCCallItem}
     */
    public abstract JCCallItem getActiveCallItem();

    /**
     * 获取所有通话，如果没有则返回空 List
     *
     * @return {@link JCCallItem}
     */
    public abstract List<JCCallItem> getCallItems();

    /**
     * 添加回调
     *
     * @param callback {@link JCCallCallback}
     */
    protected abstract void addCallback(JCCallCallback callback);

    /**
     * 删除回调
     *
     * @param callback {@link JCCallCallback}
     */
    protected abstract void removeCallback(JCCallCallback callback);

    /**
     * Called from the task destroy posts, on the client thread; the instance is dropped right
     * after.
     */
    protected abstract void destroyObj();

    /**
     * 呼叫用户
     *
     * @param userId     要呼叫的被叫 userId
     * @param video      是否是视频
     * @param extraParam 效验参数，16 进制字符串表征的数据 (如: "01AF")
     * @return 成功返回 true，否则 false
     */
    public abstract boolean call(String userId, boolean video, String extraParam);

    /**
     * 接听
     *
     * @param callItem {@link JCCallItem}
     * @param video    whether video on or not
     * @return 成功返回 true，否则 false
     */
    public abstract boolean answer(JCCallItem callItem, boolean video);

    /**
     * 挂断
     *
     * @param callItem {@link JCCallItem}
     * @param reason   挂断原因，取值详见 {@link JCCall#REASON_NONE} 到 {@link JCCall#REASON_OTHER}
     * @return 成功返回 true，否则 false
     */
    public abstract boolean term(JCCallItem callItem, @CallReason int reason, String extraParam);

    /**
     * 发送消息
     *
     * @param callItem      {@link JCCallItem}
     * @param messageType   消息类型
     * @param messageString 消息内容
     * @return 成功返回 true，否则 false
     */
    public abstract boolean sendMessage(JCCallItem callItem, String messageType, String messageString);

    /**
     * 保持/恢复
     *
     * @param callItem {@link JCCallItem}
     * @return 成功返回 true，否则 false
     */
    public abstract boolean hold(JCCallItem callItem);

    /**
     * 开启本地录制
     *
     * @param callItem 通话对象 {@link JCCallItem}
     * @param enable   是否开启录制
     * @param filePath 录制文件路径
     * @return 成功返回 true，否则 false
     */
    public abstract boolean audioRecord(JCCallItem callItem, boolean enable, String filePath);

    /**
     * 视频录制
     *
     * @param callItem    通话对象 {@link JCCallItem}
     * @param localEnable 是否开启本地视频录制，相机采集到的视频
     * @param dstEnable   是否开启对方(远端)视频录制
     * @param width       录制视频宽度
     * @param height      录制视频高度
     * @param filePath    录制文件路径
     * @param audioOn     是否录制音频数据
     * @return 成功返回 true，否则 false
     */
    public abstract boolean videoRecord(JCCallItem callItem, boolean localEnable, boolean dstEnable, int width, int height, String filePath, boolean audioOn);

    /**
     * 静音
     *
     * @param callItem {@link JCCallItem}
     * @return 成功返回 true，否则 false
     */
    public abstract boolean mute(JCCallItem callItem);

    /**
     * （IOS专有）仅支持 IOS ，当 IOS 端把视频流从外部发送到 SDK ，进行编码发送，需要开启
     *
     * @param callItem {@link JCCallItem}
     */
    public abstract boolean enableUploadVideoStream(JCCallItem callItem);

    /**
     * 切换活跃的呼叫，只能在拥有多个呼叫时，才能执行
     *
     * @param callItem {@link JCCallItem}
     * @return 成功返回 true，否则 false
     */
    public abstract boolean becomeActive(JCCallItem callItem);

    public abstract String getStatistics();

    public abstract MediaConfig getMediaConfig();

    public abstract void updateMediaConfig(MediaConfig mediaConfig);
}
