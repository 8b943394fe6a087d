/*
 * Gates startCall behind the camera and record-audio permissions. startCallWithPermissionCheck
 * calls it at once when both are held. Otherwise it stores a pending request holding the video
 * flag in a static field and asks the system. When the activity forwards the result, the pending
 * request is granted only if all results are granted, and the field is cleared whatever the
 * outcome.
 */
package com.zenrimex.cloud.chat;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ContactInfoActivityPermissionsDispatcher {
    private static final int REQUEST_STARTCALL = 0;
    private static final String[] PERMISSION_STARTCALL = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    /**
     * Holds at most one pending request; a second check before the result arrives replaces the
     * first, so only the latest video flag survives.
     */
    private static GrantableRequest PENDING_STARTCALL;
    private ContactInfoActivityPermissionsDispatcher() { }

    static void startCallWithPermissionCheck(ContactInfoActivity target, boolean isVideo) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCALL)) {
            target.startCall(isVideo);
        } else {
            PENDING_STARTCALL = new ContactInfoActivityStartCallPermissionRequest(target, isVideo);
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCALL, REQUEST_STARTCALL);
        }
    }

    static void onRequestPermissionsResult(ContactInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTCALL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_STARTCALL != null) {
                        PENDING_STARTCALL.grant();
                    }
                }
                // Cleared even on denial, so a denied request is dropped with no callback and a
                // later tap starts over.
                PENDING_STARTCALL = null;
                break;
            default:
                break;
        }
    }

    private static final class ContactInfoActivityStartCallPermissionRequest implements GrantableRequest {
        /**
         * A weak reference lets a destroyed activity be collected while the request waits; grant
         * and proceed then do nothing.
         */
        private final WeakReference<ContactInfoActivity> weakTarget;
        private final boolean video;

        private ContactInfoActivityStartCallPermissionRequest(ContactInfoActivity target, boolean video) {
            this.weakTarget = new WeakReference<>(target);
            this.video = video;
        }

        @Override public void grant() {
            ContactInfoActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.startCall(video);
        }

        /**
         * Left empty, so cancelling simply abandons the call.
         */
        @Override public void cancel() {
        }

        @Override public void proceed() {
            ContactInfoActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks again with the same request code, so the result returns through the
            // REQUEST_STARTCALL case of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCALL, REQUEST_STARTCALL);
        }
    }
}
