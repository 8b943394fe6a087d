package com.zenrimex.cloud.juphooncommon;

import com.zenrimex.cloud.juphooncommon.utils.CommonUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/** Test helper: runs the account server stand-in on the app's address and talks to it directly. */
public final class Accounts {
    static final String SALTS = "SIGN_SALT_PLACEHOLDER,YOUR_LOGIN_SALT,REGISTER_SIGN_SALT";
    private static final String SERVER = "http://127.0.0.1:8089";
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private static Process sServer;

    private Accounts() {
    }

    /** Starts the server once for the whole test run. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dsalts=" + SALTS, "stubs/account-server/AccountServer.java", "8089")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(sServer.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("account server on")) {
                break;
            }
        }
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the SMS lines are read back through /sms/last
                }
            } catch (IOException e) {
                // the server has stopped
            }
        }).start();
    }

    /** A phone number no account has yet. */
    public static String newPhone() {
        return "13" + String.format("%09d", PHONES.incrementAndGet() % 1000000000L);
    }

    public static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return new JSONObject(in.readLine());
        }
    }

    /** The last SMS code the server texted to the phone, or null. */
    public static String sms(String phone) throws Exception {
        return call("/sms/last", "phone=" + phone).optString("code", null);
    }

    /** Registers the account as the app does; returns its login token. */
    public static String register(String phone, String password) throws Exception {
        String time = "1";
        String token = call("/register/token", "phone=" + phone + "&timestamp=" + time
                + "&sign=" + CommonUtils.INSTANCE.encode(phone + time + "REGISTER_SIGN_SALT")).getString("token");
        call("/sms/send", "phone=" + phone + "&token=" + token + "&type=register");
        return call("/user/register", "phone=" + phone + "&password=" + password + "&nickname=N" + phone
                + "&token=" + token + "&code=" + sms(phone)).getString("login_token");
    }

    /** Registers the account and gives it the SDK server uid, as the app does after its first SDK login. */
    public static void registerWithUid(String phone, String serverUid) throws Exception {
        register(phone, "secret1");
        String sign = CommonUtils.INSTANCE.encode(phone + CommonUtils.INSTANCE.encode("secret1") + "1SIGN_SALT_PLACEHOLDER");
        String token = call("/user/login", "account=" + phone + "&timestamp=1&sign=" + sign).getString("login_token");
        call("/user/update_server_uid", "serverUid=" + serverUid + "&loginToken=" + token);
    }
}
