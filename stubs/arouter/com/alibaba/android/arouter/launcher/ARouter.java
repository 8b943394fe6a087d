// Stand-in for ARouter (the served 1.5.2 finds its routes by scanning dex files, which do not
// exist on the JVM). init() reads the @Route path of every activity the manifest declares from
// its class file (the annotation has CLASS retention), and build(path) opens that activity.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.facade.Postcard;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final ARouter INSTANCE = new ARouter();
    private static Application sApplication;
    private static final Map<String, Class<?>> sRoutes = new HashMap<>();

    public static void init(Application application) {
        sApplication = application;
        sRoutes.clear();
        try {
            ActivityInfo[] activities = application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // Only activities declared in the manifest get routes here, whereas ARouter also
            // registers other @Route targets it finds at init.
            for (ActivityInfo info : activities) {
                String path = routeOf(info.name);
                if (path != null) {
                    sRoutes.put(path, Class.forName(info.name, false, application.getClassLoader()));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | IOException e) {
            throw new IllegalStateException("ARouter init failed", e);
        }
    }

    /**
     * The instance is returned even before init(), unlike ARouter, which throws until init() has
     * run.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(sApplication, sRoutes.get(path));
    }

    /** Reads the path of a class's @Route annotation from its class file, or null. */
    private static String routeOf(String className) throws IOException {
        InputStream in = sApplication.getClassLoader()
                .getResourceAsStream(className.replace('.', '/') + ".class");
        if (in == null) {
            return null;
        }
        try (DataInputStream data = new DataInputStream(in)) {
            data.skipBytes(8);
            String[] utf8 = new String[data.readUnsignedShort()];
            for (int i = 1; i < utf8.length; i++) {
                int tag = data.readUnsignedByte();
                if (tag == 1) {
                    utf8[i] = data.readUTF();
                } else if (tag == 5 || tag == 6) {
                    data.skipBytes(8);
                    // Long and double constants take two constant-pool slots, as the class-file
                    // format defines, so the index skips one.
                    i++;
                } else {
                    data.skipBytes(tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2
                            : tag == 15 ? 3 : 4);
                }
            }
            data.skipBytes(6);
            data.skipBytes(2 * data.readUnsignedShort());
            for (int members = 0; members < 2; members++) {
                for (int n = data.readUnsignedShort(); n > 0; n--) {
                    data.skipBytes(6);
                    skipAttributes(data);
                }
            }
            for (int n = data.readUnsignedShort(); n > 0; n--) {
                String name = utf8[data.readUnsignedShort()];
                int length = data.readInt();
                if (!"RuntimeInvisibleAnnotations".equals(name)) {
                    data.skipBytes(length);
                    continue;
                }
                for (int a = data.readUnsignedShort(); a > 0; a--) {
                    boolean route = ROUTE.equals(utf8[data.readUnsignedShort()]);
                    for (int p = data.readUnsignedShort(); p > 0; p--) {
                        String element = utf8[data.readUnsignedShort()];
                        int valueTag = data.readUnsignedByte();
                        int value = data.readUnsignedShort();
                        if (route && "path".equals(element) && valueTag == 's') {
                            return utf8[value];
                        }
                    }
                }
            }
        }
        return null;
    }

    private static void skipAttributes(DataInputStream data) throws IOException {
        for (int n = data.readUnsignedShort(); n > 0; n--) {
            data.skipBytes(2);
            data.skipBytes(data.readInt());
        }
    }
}
