// Stand-in for the usage-statistics SDK that BaseApplication.initStats sets up (the app.stats packages), which is not
// available here. Only the members the app calls. It sends nothing anywhere: events are written to the Android log,
// and only once the app has marked the SDK initialized (initStats runs only after the privacy consent in production).
package app.stats;

import android.os.Handler;
import android.os.Looper;

public class StatsDispatcher {
    public static StatsConfig config;

    private static StatsDispatcher instance;

    /** Takes the SDK's messages (what = 10 starts a session) and does nothing with them. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized StatsDispatcher getInstance() {
        if (instance == null) instance = new StatsDispatcher();
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
