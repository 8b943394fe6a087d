/*
 * Reads and writes the account module's values in the private SharedPreferences file "common",
 * which is looked up again through CommonApplication.context on every access, so that context must
 * be set first. Every write goes through apply, so later reads see the new value at once while the
 * disk write finishes in the background. String getters for account fields fall back to "", while
 * the token and SMS-account getters fall back to null.
 */
package com.zenrimex.cloud.juphooncommon.helper

import android.content.Context
import android.content.SharedPreferences
import com.zenrimex.cloud.juphooncommon.CommonApplication

/**
 * The account module's saved state: the logged-in account, the pending SMS codes, the app version
 * and the media settings. Times are in seconds.
 */
object JCCommonUtils {
    private const val LOGIN_TOKEN = "login_token"
    private const val ACCOUNT = "account"
    private const val PASSWORD = "password"
    private const val NICKNAME = "nickname"
    private const val SERVER_UID = "server_uid"
    private const val VERSION_NAME = "version_name"
    private const val VERSION_CODE = "version_code"
    private const val RESET_TOKEN = "reset_token"
    private const val RESET_SMS_ACCOUNT = "reset_sms_account"
    private const val RESET_SMS_TIME = "reset_sms_time"
    private const val REGISTER_TOKEN = "register_token"
    private const val REGISTER_SMS_ACCOUNT = "register_sms_account"
    private const val REGISTER_SMS_TIME = "register_sms_time"
    private const val RESOLUTION = "resolution"
    private const val FRAMERATE = "framerate"

    /**
     * A getter rather than a stored value, so it never reads CommonApplication.context before the
     * host app has set it.
     */
    private val prefs: SharedPreferences
        get() = CommonApplication.context.getSharedPreferences("common", Context.MODE_PRIVATE)

    /**
     * The !! holds because the default is non-null; putting null removes a key in
     * SharedPreferences, so an absent value also reads as "".
     */
    val versionName: String
        get() = prefs.getString(VERSION_NAME, "")!!

    val versionCode: Int
        get() = prefs.getInt(VERSION_CODE, 0)

    /**
     * Unlike the register pair, the reset phone and its time are stored by separate setters, so
     * callers must set both.
     */
    var sendResetSmsCodeAccount: String?
        get() = prefs.getString(RESET_SMS_ACCOUNT, null)
        set(value) = prefs.edit().putString(RESET_SMS_ACCOUNT, value).apply()

    var sendResetSmsCodeTime: Long
        get() = prefs.getLong(RESET_SMS_TIME, 0)
        set(value) = prefs.edit().putLong(RESET_SMS_TIME, value).apply()

    val resetToken: String?
        get() = prefs.getString(RESET_TOKEN, null)

    fun saveVersionName(versionName: String) = prefs.edit().putString(VERSION_NAME, versionName).apply()

    fun saveVersionCode(versionCode: Int) = prefs.edit().putInt(VERSION_CODE, versionCode).apply()

    fun getLoginToken(): String? = prefs.getString(LOGIN_TOKEN, null)

    fun getAccount(): String = prefs.getString(ACCOUNT, "")!!

    fun getPassword(): String = prefs.getString(PASSWORD, "")!!

    fun getServerUid(): String = prefs.getString(SERVER_UID, "")!!

    fun getDisplayName(): String = prefs.getString(NICKNAME, "")!!

    /**
     * One editor commits all five keys together; a null token, nickname or server uid removes that
     * key, so getDisplayName and getServerUid then return "" and getLoginToken null.
     */
    fun saveAccountData(loginToken: String?, account: String, password: String, nickname: String?, serverUid: String?) {
        prefs.edit().putString(LOGIN_TOKEN, loginToken).putString(ACCOUNT, account).putString(PASSWORD, password)
                .putString(NICKNAME, nickname).putString(SERVER_UID, serverUid).apply()
    }

    fun clearAccountData() {
        // Removes only the login fields; version, SMS, reset and register tokens and media
        // settings remain.
        prefs.edit().remove(LOGIN_TOKEN).remove(ACCOUNT).remove(PASSWORD).remove(NICKNAME).remove(SERVER_UID).apply()
    }

    fun saveDisplayName(nickname: String) = prefs.edit().putString(NICKNAME, nickname).apply()

    fun savePassword(password: String) = prefs.edit().putString(PASSWORD, password).apply()

    fun saveResetToken(token: String) = prefs.edit().putString(RESET_TOKEN, token).apply()

    fun saveRegisterToken(token: String) = prefs.edit().putString(REGISTER_TOKEN, token).apply()

    fun getRegisterToken(): String? = prefs.getString(REGISTER_TOKEN, null)

    /** Remembers that a register SMS code went to this phone now. */
    fun saveSendRegisterSmsCode(account: String) {
        // Integer division drops the milliseconds: a clock of 1234567 ms is stored as 1234.
        prefs.edit().putString(REGISTER_SMS_ACCOUNT, account)
                .putLong(REGISTER_SMS_TIME, System.currentTimeMillis() / 1000).apply()
    }

    fun getSendRegisterSmsCodeAccount(): String? = prefs.getString(REGISTER_SMS_ACCOUNT, null)

    fun getSendRegisterSmsCodeTime(): Long = prefs.getLong(REGISTER_SMS_TIME, 0)

    /**
     * 0 when no resolution has been saved.
     */
    fun getResolution(): Int = prefs.getInt(RESOLUTION, 0)

    fun saveResolution(resolution: Int) = prefs.edit().putInt(RESOLUTION, resolution).apply()

    /**
     * 24 when no frame rate has been saved.
     */
    fun getFramerate(): Int = prefs.getInt(FRAMERATE, 24)

    fun saveFramerate(framerate: Int) = prefs.edit().putInt(FRAMERATE, framerate).apply()
}
