package com.zenrimex.cloud;

import com.justalk.cloud.lemon.MtcAcv;
import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcCliCfg;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcUeDb;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All messages are written through MtcEngine rather than android.util.Log.
 */
public class JCLog {
    /**
     * Upload log.
     * @param memo memo attached to the uploaded log archive
     * @return true if the upload request was committed
     */
    public static boolean uploadLog(String memo) {
        boolean ret = false;
        try {
            JSONObject json = new JSONObject();
            json.put("Memo", memo);
            json.put("DeviceId", MtcCli.Mtc_CliGetDevId());
            // The archive name is "JCLog-", the engine user name, a yyyyMMddHHmmss timestamp and
            // ".tgz".
            json.put("ArchiveName", "JCLog-"+ MtcUeDb.Mtc_UeDbGetUserName() +"-"
                    + JCUtils.formatDate(new Date(System.currentTimeMillis()),"yyyyMMddHHmmss",null) + ".tgz");
            JSONArray paths = new JSONArray();
            paths.put(MtcCliCfg.Mtc_CliCfgGetLogDir());
            json.put("Paths", paths);
            json.put("AppInfo", MtcCliCfg.Mtc_CliCfgGetAppVer());

            // True only when the engine accepts the commit. A JSON error also yields false.
            if (MtcAcv.Mtc_AcvCommitJ(0L, json.toString()) == MtcConstants.ZOK) {
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void info(final String tag,final String log,Object... args) {
        JCParam.Log entry = new JCParam.Log();
        entry.type = 0;
        //main flow log use special format
        entry.log = String.format(Locale.getDefault(),"JCLogInfo-%s:%s %s", "2.1", tag,String.format(Locale.getDefault(),log,args));
        MtcEngine.getInstance().log(entry);
    }

    public static void error(final String tag,final String log,Object... args) {
        JCParam.Log entry = new JCParam.Log();
        entry.type = 1;
        //main flow log use special format
        entry.log = String.format(Locale.getDefault(),"JCLogError-%s:%s %s", "2.1", tag,String.format(Locale.getDefault(),log,args));
        MtcEngine.getInstance().log(entry);
    }

    public static void debug(final String tag,final String log,Object... args) {
        JCParam.Log entry = new JCParam.Log();
        // Type 2 marks debug level, but the text keeps the JCLogInfo prefix.
        entry.type = 2;
        //main flow log use special format
        entry.log = String.format(Locale.getDefault(),"JCLogInfo-%s:%s %s", "2.1", tag,String.format(Locale.getDefault(),log,args));
        MtcEngine.getInstance().log(entry);
    }
}
