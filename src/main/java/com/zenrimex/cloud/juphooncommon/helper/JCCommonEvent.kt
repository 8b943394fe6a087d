package com.zenrimex.cloud.juphooncommon.helper

import android.app.Activity
import com.zenrimex.cloud.juphooncommon.data.DataOperation

/**
 * An account-module event on EventBus. The HTTP events carry whether the request reached the
 * server (result) and the server's answer (response, null when there was none).
 */
class JCCommonEvent(val event: Any) {
    class IsUserLogin(val result: Boolean, val response: DataOperation.Response?)
    class UserLogin(val result: Boolean, val response: DataOperation.LoginResponse?)
    class UpdateServerUid(val result: Boolean, val response: DataOperation.Response?)
    class GetResetPasswordToken(val result: Boolean, val response: DataOperation.TokenResponse?)
    class GetRegisterToken(val result: Boolean, val response: DataOperation.TokenResponse?)
    class ChangedNickName(val result: Boolean, val response: DataOperation.Response?)
    class ChangedPassword(val result: Boolean, val response: DataOperation.Response?)
    class ResetPassword(val result: Boolean, val response: DataOperation.Response?)
    class SendSmsCode(val result: Boolean, val response: DataOperation.Response?)
    class UserRegister(val result: Boolean, val response: DataOperation.LoginResponse?)

    /** Asks the host app to log out; the activity is the screen that asked. */
    class CommonLogout(val activity: Activity)

    /** Tells the host app that the nickname changed. */
    class CommonChangeDisplayName(val activity: Activity)
}
