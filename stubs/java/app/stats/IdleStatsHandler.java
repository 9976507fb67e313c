// Stand-in for the usage-statistics SDK that BaseApplication.initStats sets up (the app.stats packages), which is not
// available here. Only the members the app calls. It sends nothing anywhere: events are written to the Android log,
// and only once the app has marked the SDK initialized (initStats runs only after the privacy consent in production).
package app.stats;

import android.os.MessageQueue;

public class IdleStatsHandler implements MessageQueue.IdleHandler {
    /** Runs once, when the main thread first goes idle; there are no idle stats to send. */
    @Override
    public boolean queueIdle() {
        return false;
    }
}
