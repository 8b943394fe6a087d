// Stand-in for the lemon engine's file store calls (see Lemon): an upload copies the file into the
// cloud's store (a folder beside the profiles folder) and answers with its uri ("fs:<name>"); a
// download copies a stored file to the path. Each reports progress at 50%, then the end, with the
// request's cookie. The app never cancels: cancelling fails.
package com.justalk.cloud.lemon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MtcFs2 implements MtcConstants {
    private static int sTransfers;

    private static File store() {
        File store = new File(Lemon.profileDir.getParentFile(), "cloudfs");
        store.mkdirs();
        return store;
    }

    private static int transfer(int cookie, File from, File to, String okName, String failName, String uri) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZINVALIDID;
        }
        if (!from.isFile()) {
            Lemon.send(failName, cookie, Lemon.json("MtcFs2ReasonKey", "no such file"));
            return ++sTransfers;
        }
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Lemon.send(failName, cookie, Lemon.json("MtcFs2ReasonKey", e.getMessage()));
            return ++sTransfers;
        }
        Lemon.send("MtcFs2TransferProgressNotification", cookie, Lemon.json("MtcFs2ProgressKey", 50));
        Lemon.send(okName, cookie, Lemon.json("MtcFs2UriKey", uri));
        return ++sTransfers;
    }

    /** Stores a copy of the file; it keeps its name, made unique, and its extension. */
    public static int Mtc_Fs2Upload(int cookie, String uid, String path, int expireTime) {
        File from = new File(path);
        String name = (sTransfers + 1) + "-" + System.nanoTime() + "-" + from.getName();
        if (Lemon.profileDir == null) {
            return ZINVALIDID;
        }
        return transfer(cookie, from, new File(store(), name), "MtcFs2UploadOkNotification",
                "MtcFs2UploadDidFailNotification", "fs:" + name);
    }

    public static int Mtc_Fs2Download(int cookie, String uri, String path, int flag) {
        if (Lemon.profileDir == null || uri == null || !uri.startsWith("fs:")) {
            return ZINVALIDID;
        }
        return transfer(cookie, new File(store(), uri.substring(3)), new File(path), "MtcFs2DownloadOkNotification",
                "MtcFs2DownloadDidFailNotification", uri);
    }

    public static int Mtc_Fs2CancelUpload(int cookie, String path) {
        return ZFAILED;
    }

    public static int Mtc_Fs2CancelDownload(int cookie, String uri) {
        return ZFAILED;
    }
}
