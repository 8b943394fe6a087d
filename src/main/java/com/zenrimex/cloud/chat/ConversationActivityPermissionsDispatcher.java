/*
 * Gates several ConversationActivity actions behind Android runtime permissions. Each
 * *WithPermissionCheck method runs its action at once when every permission in its array is
 * already held. Otherwise it asks the system, passing a request code. The activity must forward
 * the system's answer to onRequestPermissionsResult, which maps the code back to the action and
 * runs it only when verifyPermissions accepts the results. Actions that need arguments (the video
 * flag, the MotionEvent) cannot pass them through the system request, so they park a
 * GrantableRequest in a static pending field that holds the activity weakly. The result handler
 * grants that request and then clears the field.
 */
package com.zenrimex.cloud.chat;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ConversationActivityPermissionsDispatcher {

    /**
     * Request codes 1 to 6 tell onRequestPermissionsResult which action a result belongs to, so
     * each must stay distinct.
     */
    private static final int REQUEST_CAPTUREPICTURE = 1;

    private static final int REQUEST_CAPTUREVIDEO = 2;

    private static final int REQUEST_CHOOSEPICTUREORVIDEO = 3;

    /**
     * Picture and video capture both need only CAMERA, but their separate request codes let the
     * result resume the right action.
     */
    private static final String[] PERMISSION_CAPTUREPICTURE = new String[] {"android.permission.CAMERA"};

    private static final String[] PERMISSION_CAPTUREVIDEO = new String[] {"android.permission.CAMERA"};

    private static final String[] PERMISSION_CHOOSEPICTUREORVIDEO = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_STARTCALL = 4;

    /**
     * A call needs camera and microphone together, and verifyPermissions checks every result, so
     * one denial blocks even a non-video call.
     */
    private static final String[] PERMISSION_STARTCALL = new String[] {"android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    private ConversationActivityPermissionsDispatcher() {
    }

    /**
     * If CAMERA is already held, the picture is taken now; otherwise it is taken later from
     * onRequestPermissionsResult, once the user grants.
     */
    static void capturePictureWithPermissionCheck(@NonNull ConversationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREPICTURE)) {
            target.capturePicture();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREPICTURE, REQUEST_CAPTUREPICTURE);
        }
    }

    static void captureVideoWithPermissionCheck(@NonNull ConversationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREVIDEO)) {
            target.captureVideo();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREVIDEO, REQUEST_CAPTUREVIDEO);
        }
    }

    static void choosePictureOrVideoWithPermissionCheck(@NonNull ConversationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHOOSEPICTUREORVIDEO)) {
            target.choosePictureOrVideo();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHOOSEPICTUREORVIDEO, REQUEST_CHOOSEPICTUREORVIDEO);
        }
    }

    /**
     * The activity must call this from its permission callback. Example: code 2 with grantResults
     * {PERMISSION_GRANTED} calls captureVideo, while an unknown code reaches default and does
     * nothing.
     */
    static void onRequestPermissionsResult(@NonNull ConversationActivity target, int requestCode,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREPICTURE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.capturePicture();
                }
                break;
            case REQUEST_CAPTUREVIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureVideo();
                }
                break;
            case REQUEST_CHOOSEPICTUREORVIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.choosePictureOrVideo();
                }
                break;
            case REQUEST_STARTCALL:
                // The null check covers a result that arrives with no request parked.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_STARTCALL != null) {
                    PENDING_STARTCALL.grant();
                }
                // The pending request is cleared on grant and on denial alike, so a later result
                // for code 4 cannot replay an old call.
                PENDING_STARTCALL = null;
                break;
            case REQUEST_STARTLOCATIONACTIVITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocationActivity();
                }
                break;
            case REQUEST_STARTRECORD:
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_STARTRECORD != null) {
                    PENDING_STARTRECORD.grant();
                }
                PENDING_STARTRECORD = null;
                break;
            default:
                break;
        }
    }

    /**
     * The video flag is kept in PENDING_STARTCALL until the result arrives, because the system
     * request carries only permissions and a code.
     */
    static void startCallWithPermissionCheck(@NonNull ConversationActivity target, boolean video) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCALL)) {
            target.startCall(video);
        } else {
            // A new request overwrites any request still pending, so only the latest call attempt
            // can resume.
            PENDING_STARTCALL = new ConversationActivityStartCallPermissionRequest(target, video);
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCALL, REQUEST_STARTCALL);
        }
    }

    private static final class ConversationActivityStartCallPermissionRequest implements GrantableRequest {

        /**
         * The activity is held weakly, so the static pending field does not keep a finished
         * activity alive.
         */
        private final WeakReference<ConversationActivity> weakTarget;

        private final boolean video;

        private ConversationActivityStartCallPermissionRequest(@NonNull ConversationActivity target, boolean video) {
            this.weakTarget = new WeakReference<>(target);
            this.video = video;
        }

        /**
         * Asks the system again with the same permissions and code, so the answer comes back
         * through the same result branch.
         */
        @Override
        public void proceed() {
            ConversationActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCALL, REQUEST_STARTCALL);
        }

        @Override
        public void cancel() {
        }

        /**
         * The result handler calls this after a grant. If the activity has already been collected,
         * nothing happens.
         */
        @Override
        public void grant() {
            ConversationActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.startCall(video);
        }
    }

    /**
     * Static, so all activity instances share it; it lives until onRequestPermissionsResult
     * handles code 4.
     */
    @Nullable
    private static GrantableRequest PENDING_STARTCALL;

    private static final int REQUEST_STARTLOCATIONACTIVITY = 5;

    private static final String[] PERMISSION_STARTLOCATIONACTIVITY = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

    static void startLocationActivityWithPermissionCheck(@NonNull ConversationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATIONACTIVITY)) {
            target.startLocationActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATIONACTIVITY, REQUEST_STARTLOCATIONACTIVITY);
        }
    }

    private static final int REQUEST_STARTRECORD = 6;

    private static final String[] PERMISSION_STARTRECORD = new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * The touch event that began recording is kept so that startRecord receives the same event
     * after the grant.
     */
    static void startRecordWithPermissionCheck(@NonNull ConversationActivity target, @NonNull MotionEvent event) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECORD)) {
            target.startRecord(event);
        } else {
            // Replaces any record request still pending, just as the call path does.
            PENDING_STARTRECORD = new ConversationActivityStartRecordPermissionRequest(target, event);
            ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORD, REQUEST_STARTRECORD);
        }
    }

    private static final class ConversationActivityStartRecordPermissionRequest implements GrantableRequest {

        private final WeakReference<ConversationActivity> weakTarget;

        private final MotionEvent event;

        /**
         * The MotionEvent reference is stored as given, for grant to hand it to startRecord.
         */
        private ConversationActivityStartRecordPermissionRequest(@NonNull ConversationActivity target, @NonNull MotionEvent event) {
            this.weakTarget = new WeakReference<>(target);
            this.event = event;
        }

        @Override
        public void proceed() {
            ConversationActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORD, REQUEST_STARTRECORD);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            ConversationActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.startRecord(event);
        }
    }

    /**
     * Set only by startRecordWithPermissionCheck and cleared by the code 6 branch of the result
     * handler.
     */
    @Nullable
    private static GrantableRequest PENDING_STARTRECORD;

}
