// Stand-in for the usage-statistics SDK that BaseApplication.initStats sets up (the app.stats packages), which is not
// available here. Only the members the app calls. It sends nothing anywhere: events are written to the Android log,
// and only once the app has marked the SDK initialized (initStats runs only after the privacy consent in production).
package app.stats.server;

import java.util.Map;

public class StatsReporter {
    public StatsReporter(String url) {
    }

    public void enable() {
    }

    public void setCustomData(Map<String, ?> data) {
    }
}
