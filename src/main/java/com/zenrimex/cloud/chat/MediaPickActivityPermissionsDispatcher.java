/*
 * Runs MediaPickActivity.startLoad only once read-external-storage permission is held.
 * startLoadWithPermissionCheck calls it at once when the permission is already granted, or
 * otherwise asks for it with request code 7. The activity must pass its permission result to
 * onRequestPermissionsResult, which then calls startLoad only if the grants are verified.
 */
package com.zenrimex.cloud.chat;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MediaPickActivityPermissionsDispatcher {

    /**
     * Results with any other request code fall to the default branch and are ignored.
     */
    private static final int REQUEST_STARTLOAD = 7;

    private static final String[] PERMISSION_STARTLOAD = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE"};


    private MediaPickActivityPermissionsDispatcher() {
    }

    static void startLoadWithPermissionCheck(MediaPickActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOAD)) {
            target.startLoad();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOAD, REQUEST_STARTLOAD);
        }
    }

    static void onRequestPermissionsResult(MediaPickActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTLOAD:
                // On denial nothing happens: startLoad is skipped and no explanation is shown.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLoad();
                }
                break;
            default:
                break;
        }
    }

}
