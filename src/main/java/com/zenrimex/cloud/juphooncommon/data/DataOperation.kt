package com.zenrimex.cloud.juphooncommon.data

import com.zenrimex.cloud.juphooncommon.database.CommonContactData

/**
 * Talks to the account server off the main thread. Each request's answer is posted as a
 * JCCommonEvent, or handed to its callback on the main thread.
 */
class DataOperation private constructor() {

    /** The server's answer: result 0 is success, otherwise message says why. */
    open class Response(val result: Int, val message: String?)

    class TokenResponse(result: Int, message: String?, val token: String?) : Response(result, message)

    class LoginResponse(result: Int, message: String?, val login_token: String?, val nickname: String?,
                        val serverUid: String?) : Response(result, message)

    interface BatchQueryServerUidCallback {
        fun success(list: MutableList<CommonContactData>)

        fun failed(reason: String)
    }

    /** Returns false when the request could not be sent. */
    fun userLogin(data: UserLoginData): Boolean {
        throw UnsupportedOperationException("[account]")
    }

    fun isUserLogin(data: IsUserLoginData) {
        throw UnsupportedOperationException("[main]")
    }

    fun updateServerUid(data: UpdateServerUidData) {
        throw UnsupportedOperationException("[main]")
    }

    fun batchQueryServerUid(data: BatchQueryServerUidData, callback: BatchQueryServerUidCallback) {
        throw UnsupportedOperationException("[main]")
    }

    fun getResetPasswordToken(data: GetResetPasswordTokenData) {
        throw UnsupportedOperationException("[account]")
    }

    fun changeNickName(data: ChangeNickNameData) {
        throw UnsupportedOperationException("[account]")
    }

    fun changePassword(data: ChangePasswordData) {
        throw UnsupportedOperationException("[account]")
    }

    fun resetPassword(data: ResetPasswordData) {
        throw UnsupportedOperationException("[account]")
    }

    /** Returns false when the request could not be sent. */
    fun getRegisterToken(data: GetRegisterTokenData): Boolean {
        throw UnsupportedOperationException("[account]")
    }

    companion object {
        private val instance = DataOperation()

        /** True once this process has logged in over HTTP. */
        var alreadyHttpLogin = false

        fun get(): DataOperation = instance
    }
}
