// Stand-in for the lemon engine's log archive upload (see Lemon): packs the listed paths, and the
// request's memo, device id and app info as info.json, into the named .tgz archive in the upload
// folder beside the profiles folder.
package com.justalk.cloud.lemon;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class MtcAcv implements MtcConstants {
    public static int Mtc_AcvCommitJ(long cookie, String json) {
        if (Lemon.profileDir == null) {
            return ZFAILED;
        }
        File upload = new File(Lemon.profileDir.getParentFile(), "upload");
        try {
            JSONObject request = new JSONObject(json);
            JSONArray paths = request.getJSONArray("Paths");
            upload.mkdirs();
            File archive = new File(upload, request.getString("ArchiveName"));
            try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                    new GZIPOutputStream(new FileOutputStream(archive)))) {
                tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                for (int i = 0; i < paths.length(); i++) {
                    add(tar, new File(paths.getString(i)), new File(paths.getString(i)).getName());
                }
                byte[] info = Lemon.json("Memo", request.optString("Memo"), "DeviceId", request.optString("DeviceId"),
                        "AppInfo", request.optString("AppInfo")).toString().getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry("info.json");
                entry.setSize(info.length);
                tar.putArchiveEntry(entry);
                tar.write(info);
                tar.closeArchiveEntry();
            }
            return ZOK;
        } catch (JSONException | IOException e) {
            return ZFAILED;
        }
    }

    private static void add(TarArchiveOutputStream tar, File file, String name) throws IOException {
        tar.putArchiveEntry(tar.createArchiveEntry(file, name));
        if (file.isFile()) {
            Files.copy(file.toPath(), tar);
        }
        tar.closeArchiveEntry();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(tar, child, name + "/" + child.getName());
            }
        }
    }
}
