/*
 * Sends account requests as URL-encoded POST forms and turns each JSON answer into a typed
 * response. Every public request except batchQueryServerUid goes through send, which first checks
 * the network through JCCommon. send then runs post on one worker thread and posts the event built
 * by the request's lambda to EventBus, wrapped in JCCommonEvent and from that worker thread.
 * batchQueryServerUid runs post on the same worker, then moves to the main thread to store the
 * found contacts in CommonDatabase and call its callback. A successful login or login check sets
 * the shared alreadyHttpLogin flag. CommonApplication.context must be set before any request,
 * since the server address and the error text come from its resources.
 */
package com.zenrimex.cloud.juphooncommon.data

import android.os.Handler
import android.os.Looper
import com.zenrimex.cloud.juphooncommon.CommonApplication
import com.zenrimex.cloud.juphooncommon.R
import com.zenrimex.cloud.juphooncommon.database.CommonContactData
import com.zenrimex.cloud.juphooncommon.database.CommonDatabase
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Talks to the account server (address: the string resource common_server_url) off the main
 * thread. Each request's answer is posted as a JCCommonEvent, or handed to its callback on the main
 * thread. A request that gets no answer reports result false and no response.
 */
class DataOperation private constructor() {

    /** The server's answer: result 0 is success, otherwise message says why. */
    open class Response(val result: Int, val message: String?)

    /**
     * Built by tokenResponse; token is "" rather than null when the answer has no token field,
     * since optString fills in "".
     */
    class TokenResponse(result: Int, message: String?, val token: String?) : Response(result, message)

    /**
     * Built by loginResponse for both login and register answers; each string field is "" when
     * absent from the JSON.
     */
    class LoginResponse(result: Int, message: String?, val login_token: String?, val nickname: String?,
                        val serverUid: String?) : Response(result, message)

    /**
     * Both methods run on the main thread, posted through mainHandler after the worker finishes.
     */
    interface BatchQueryServerUidCallback {
        fun success(list: MutableList<CommonContactData>)

        fun failed(reason: String)
    }

    /**
     * A single thread, so requests run one at a time in the order they were made; a request
     * waiting on its timeouts delays every later one.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Used only by batchQueryServerUid, to hand its result to the callback on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Returns false when the request could not be sent (no network). */
    fun userLogin(data: UserLoginData): Boolean = send("/user/login",
            mapOf("account" to data.account, "timestamp" to data.timestamp, "sign" to data.sign)) {
        // A null JSON (no answer) gives a null response, and a missing result field reads as -1,
        // so neither sets the flag.
        val response = it?.let(::loginResponse)
        if (response?.result == 0) {
            alreadyHttpLogin = true
        }
        // result is true whenever a JSON answer arrived, even when the server's own result is not
        // 0.
        JCCommonEvent.UserLogin(it != null, response)
    }

    /**
     * send's Boolean is dropped here, so without network no IsUserLogin event is posted at all.
     */
    fun isUserLogin(data: IsUserLoginData) {
        send("/user/is_login", mapOf("account" to data.account, "loginToken" to data.loginToken)) {
            val response = it?.let(::response)
            if (response?.result == 0) {
                alreadyHttpLogin = true
            }
            JCCommonEvent.IsUserLogin(it != null, response)
        }
    }

    fun updateServerUid(data: UpdateServerUidData) {
        send("/user/update_server_uid", mapOf("serverUid" to data.serverUid, "loginToken" to data.loginToken)) {
            JCCommonEvent.UpdateServerUid(it != null, it?.let(::response))
        }
    }

    /** Looks up users by user id or server uid; those found are kept in CommonDatabase. */
    fun batchQueryServerUid(data: BatchQueryServerUidData, callback: BatchQueryServerUidCallback) {
        // Goes straight to the executor without the network check, so with no network post returns
        // null and the callback's failed runs.
        executor.execute {
            val json = post("/user/batch_query", mapOf("query" to data.query))
            // Both the database write and the callback happen on the main thread, after post has
            // returned.
            mainHandler.post {
                if (json == null || json.optInt("result", -1) != 0) {
                    // The resource text is the reason only when there was no JSON answer at all.
                    callback.failed(json?.optString("message") ?: CommonApplication.context.getString(R.string.common_http_error))
                } else {
                    val users = json.getJSONArray("users")
                    // One contact per element of users, in server order; missing fields become "".
                    val contacts = MutableList(users.length()) { i ->
                        val user = users.getJSONObject(i)
                        CommonContactData(user.optString("serverUid"), user.optString("userId"), user.optString("nickname"))
                    }
                    // the people the server resolved become the user's known contacts
                    CommonDatabase.saveContacts(contacts)
                    callback.success(contacts)
                }
            }
        }
    }

    fun getResetPasswordToken(data: GetResetPasswordTokenData) {
        send("/reset/token", mapOf("account" to data.account, "timestamp" to data.timestamp, "sign" to data.sign)) {
            JCCommonEvent.GetResetPasswordToken(it != null, it?.let(::tokenResponse))
        }
    }

    fun changeNickName(data: ChangeNickNameData) {
        send("/user/change_nickname", mapOf("nickname" to data.nickname, "loginToken" to data.loginToken)) {
            JCCommonEvent.ChangedNickName(it != null, it?.let(::response))
        }
    }

    fun changePassword(data: ChangePasswordData) {
        send("/user/change_password", mapOf("newPassword" to data.newPassword, "loginToken" to data.loginToken)) {
            JCCommonEvent.ChangedPassword(it != null, it?.let(::response))
        }
    }

    fun resetPassword(data: ResetPasswordData) {
        send("/user/reset_password", mapOf("phone" to data.phone, "password" to data.password,
                "timestamp" to data.timestamp, "verifyCode" to data.verifyCode)) {
            JCCommonEvent.ResetPassword(it != null, it?.let(::response))
        }
    }

    /** Returns false when the request could not be sent (no network). */
    fun getRegisterToken(data: GetRegisterTokenData): Boolean = send("/register/token",
            mapOf("phone" to data.phone, "timestamp" to data.timestamp, "sign" to data.sign)) {
        JCCommonEvent.GetRegisterToken(it != null, it?.let(::tokenResponse))
    }

    /** Has the server text a code to the phone; type is "register" or "reset". */
    fun sendSmsCode(phone: String, token: String, type: String) {
        send("/sms/send", mapOf("phone" to phone, "token" to token, "type" to type)) {
            JCCommonEvent.SendSmsCode(it != null, it?.let(::response))
        }
    }

    fun userRegister(phone: String, password: String, nickname: String, token: String, code: String) {
        send("/user/register", mapOf("phone" to phone, "password" to password, "nickname" to nickname,
                "token" to token, "code" to code)) {
            JCCommonEvent.UserRegister(it != null, it?.let(::loginResponse))
        }
    }

    /** Posts the form off the main thread; the answer (null: none) becomes the event posted. */
    private fun send(path: String, form: Map<String, String?>, event: (JSONObject?) -> Any): Boolean {
        // A null JCNet and a false hasNet both count as no network, and nothing is queued.
        if (JCCommon.get().net?.hasNet() != true) {
            return false
        }
        // The event lambda runs on the worker thread, so subscribers get a JCCommonEvent and read
        // the specific event from its event field.
        executor.execute { EventBus.getDefault().post(JCCommonEvent(event(post(path, form)))) }
        return true
    }

    private fun post(path: String, form: Map<String, String?>): JSONObject? {
        // Keys go in as they are and values are encoded in UTF-8, with null sent as empty: {"a" to
        // "x y", "b" to null} gives "a=x+y&b=".
        val body = form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value ?: "", "UTF-8")}" }
        return try {
            // The path is appended to the resource text, e.g. the server address followed by
            // "/user/login".
            val url = URL(CommonApplication.context.getString(R.string.common_server_url) + path)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // HttpURLConnection throws IOException when reading the body of an error status, and a
            // non-JSON body throws JSONException, so both end up as null.
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * A missing result defaults to -1, so an answer without one is never taken for success.
     */
    private fun response(json: JSONObject) = Response(json.optInt("result", -1), json.optString("message"))

    private fun tokenResponse(json: JSONObject) =
            TokenResponse(json.optInt("result", -1), json.optString("message"), json.optString("token"))

    private fun loginResponse(json: JSONObject) = LoginResponse(json.optInt("result", -1), json.optString("message"),
            json.optString("login_token"), json.optString("nickname"), json.optString("serverUid"))

    companion object {
        // Applied separately to connecting and to reading, so one request can wait about 10 s in
        // each phase.
        private const val TIMEOUT_MS = 10000
        private val instance = DataOperation()

        /** True once this process has logged in over HTTP. */
        var alreadyHttpLogin = false

        // Every caller shares this one instance, and so shares its single worker thread.
        fun get(): DataOperation = instance
    }
}
