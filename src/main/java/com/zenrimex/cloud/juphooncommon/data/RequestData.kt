package com.zenrimex.cloud.juphooncommon.data

// Requests to the account server. Timestamps are in seconds; each sign is CommonUtils.encode of
// the request's fields and a salt, as the screens build it.

class UserLoginData(val account: String, val timestamp: String, val sign: String)

class IsUserLoginData(val account: String, val loginToken: String?)

class UpdateServerUidData(val serverUid: String, val loginToken: String)

/** One user id (without "chat_"), one server uid, or server uids joined by commas. */
class BatchQueryServerUidData(val query: String)

class GetResetPasswordTokenData(val account: String, val timestamp: String, val sign: String)

class ChangeNickNameData(val nickname: String, val loginToken: String)

class ChangePasswordData(val newPassword: String, val loginToken: String)

class ResetPasswordData(val phone: String, val password: String, val timestamp: String, val verifyCode: String)

class GetRegisterTokenData(val phone: String, val timestamp: String, val sign: String)
