// Stand-in for the usage-statistics SDK that BaseApplication.initStats sets up (the app.stats packages), which is not
// available here. Only the members the app calls. It sends nothing anywhere: events are written to the Android log,
// and only once the app has marked the SDK initialized (initStats runs only after the privacy consent in production).
package app.stats.store;

import com.tencent.mmkv.MMKV;

/** The SDK's own small store; the stand-in keeps its values in the default MMKV. */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    public String getString(String key) {
        return MMKV.defaultMMKV().getString(key, null);
    }

    public void putString(String key, String value) {
        MMKV.defaultMMKV().putString(key, value);
    }
}
