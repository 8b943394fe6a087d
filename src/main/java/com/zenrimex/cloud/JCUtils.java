/*
 * Static helpers for the SDK wrapper: the SDK info path, the app version, date formatting, and
 * conversion between maps and JSON text through org.json.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class JCUtils {

    static String getSdkInfoDir(Context context) {
        // Joins the app's private files directory with the MtcEngine.JCSDK name, giving a path in
        // internal storage.
        return context.getFilesDir().getPath() + "/" + MtcEngine.JCSDK;
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found yields an empty string instead of an exception.
            return "";
        }
    }

    /** Formats the date with the pattern, in the given time zone (null: the default one). */
    static String formatDate(Date date, String pattern, TimeZone timeZone) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe, and
        // setTimeZone would otherwise change a shared one.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static String mapToJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** Every value comes back as a String; text that is not a JSON object gives null. */
    public static Map<String, String> jsonToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // JSON null becomes Java null, and other values go through String.valueOf. So
                // {"n":1,"ok":true} yields "1" and "true", and a nested object yields its JSON
                // text.
                map.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
