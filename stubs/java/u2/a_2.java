// Stand-in for the OAID SDK (the device advertising-id library) that DeviceInfo calls under its shrunk names u2.*,
// which is not available here. Only the members DeviceInfo calls: registering does nothing and no id or channel is
// ever known, so DeviceInfo falls back to its own values.
package u2;

import android.content.Context;

public class a_2 {
    /** Registers the SDK with the application. */
    public static void d(Context context) {
    }

    /** The SDK's state; b is the channel it read, null here. */
    public static class b_2 {
        public static final b_2 a = new b_2();

        public String b;
    }
}
