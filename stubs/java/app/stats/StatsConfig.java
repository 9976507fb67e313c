// Stand-in for the usage-statistics SDK that BaseApplication.initStats sets up (the app.stats packages), which is not
// available here. Only the members the app calls. It sends nothing anywhere: events are written to the Android log,
// and only once the app has marked the SDK initialized (initStats runs only after the privacy consent in production).
package app.stats;

import android.content.Context;

import app.stats.server.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class StatsConfig {
    public static String reportUrl;

    public String user;
    private String userId;

    private StatsConfig() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static class StatsConfigBuilder {
        /** Starts with the SDK's own reporter under its default key. */
        public final Map<String, StatsReporter> statsReporterCollection = new HashMap<>();
        public String appSource;
        public String uaChannel;
        public int waitSendTimeInterval;
        public int waitSendTimeTotal;
        public String firstVendor;

        public StatsConfigBuilder(Context context) {
            statsReporterCollection.put("com.youdao.logstats.default_server", new StatsReporter(reportUrl));
        }

        public StatsConfig build() {
            return new StatsConfig();
        }
    }
}
