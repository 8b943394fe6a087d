// Stand-in for androidx.emoji's EmojiCompat (not served; no bundled emoji font can be had here).
// init() reports onFailed to every registered callback, so text keeps the system font.
package androidx.emoji.text;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {

    public abstract static class Config {
        final List<InitCallback> mCallbacks = new ArrayList<>();

        public Config setReplaceAll(boolean replaceAll) {
            return this;
        }

        public Config registerInitCallback(InitCallback callback) {
            mCallbacks.add(callback);
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    private static EmojiCompat sInstance;

    public static EmojiCompat init(Config config) {
        sInstance = new EmojiCompat();
        Throwable noFont = new IllegalStateException("no emoji font available");
        for (InitCallback callback : config.mCallbacks) {
            callback.onFailed(noFont);
        }
        return sInstance;
    }
}
