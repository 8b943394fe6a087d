/*
 * Turns a count of seconds, or a millisecond timestamp, into a display string. It uses string
 * resources and Android's date formatting, both through CommonApplication.context. getTimeStringX
 * measures how far the timestamp lies before today's local midnight and picks either format flags
 * or a relative-time call from that.
 */
package com.zenrimex.cloud.juphooncommon.utils

import android.text.format.Time
import com.zenrimex.cloud.juphooncommon.CommonApplication
import com.zenrimex.cloud.juphooncommon.R
import android.text.format.DateUtils as AndroidDateUtils

object DateUtils {

    /**
     * 转成时分秒格式 15时20分10秒 20分10秒 30秒
     */
    fun formatTimeLen2(timeLength:Int):String{
        // Example: 3725 gives hour 1, minute 2 and second 5.
        val hour = timeLength / 3600
        val minute = timeLength % 3600 / 60
        val second = timeLength%60
        val timeStr:String
        if (hour>0) {
            // The arguments go in as hour, minute, second, so the joined patterns must expect them
            // in that order.
            timeStr = String.format(
                CommonApplication.context.getString(R.string.common_hour) + CommonApplication.context.getString(
                    R.string.common_minute
                ) + CommonApplication.context.getString(R.string.common_second),
                hour,
                minute,
                second
            )
        }
        else
            if (minute>0) {
                timeStr = String.format(
                    CommonApplication.context.getString(R.string.common_minute) + CommonApplication.context.getString(
                        R.string.common_second
                    ),
                    minute,
                    second
                )
            }
            else{
                // Input 0 also ends here and formats a second count of 0.
                timeStr = String.format(
                    CommonApplication.context.getString(R.string.common_second),
                    second
                )
            }
        return timeStr
    }

    fun getTimeStringX(milliseconds: Long, full: Boolean): String {
        val now = System.currentTimeMillis()
        // A positive diff is a future time; it skips the branch below and is shown as a date only.
        val diff = milliseconds - now
        var flags = AndroidDateUtils.FORMAT_SHOW_DATE

        // 不晚于当前时间
        if (diff <= 0) {
            // Time supplies the local clock fields of now.
            val t = Time()
            t.set(now)
            // 相对当天零点的偏移
            val dt =
                diff + (t.hour * 60 * 60 * 1000L + t.minute * 60 * 1000L + t.second * 1000L)

            // Example: at 10:00, a time 3 hours earlier gives dt = -3h + 10h = 7h, so only the
            // time is shown.
            if (dt >= 0) {
                // 当天的，只显示时间
                flags = AndroidDateUtils.FORMAT_SHOW_TIME
            }
            else if (dt >= -AndroidDateUtils.DAY_IN_MILLIS) {
                // 昨天的，显示相对时间
                return if (full) AndroidDateUtils.getRelativeDateTimeString(
                    CommonApplication.context,
                    milliseconds,
                    AndroidDateUtils.DAY_IN_MILLIS,
                    System.currentTimeMillis(),
                    AndroidDateUtils.FORMAT_SHOW_TIME
                ) as String
                else AndroidDateUtils.getRelativeTimeSpanString(
                    milliseconds,
                    System.currentTimeMillis(),
                    AndroidDateUtils.DAY_IN_MILLIS,
                    AndroidDateUtils.FORMAT_SHOW_DATE
                ) as String
            }
            else {
                // 还没到一周的，显示星期，否则显示日期
                flags = if (dt >= -1000L * 60 * 60 * 24 * 6) {
                    (if (full) AndroidDateUtils.FORMAT_SHOW_TIME else 0) or AndroidDateUtils.FORMAT_SHOW_WEEKDAY
                }
                else {
                    AndroidDateUtils.FORMAT_SHOW_DATE or (if (full) AndroidDateUtils.FORMAT_SHOW_TIME else 0)
                }
            }
        }
        // Reached by future times, today's times and anything older than yesterday, each with its
        // own flags.
        return AndroidDateUtils.formatDateTime(CommonApplication.context, milliseconds, flags)
    }
}
