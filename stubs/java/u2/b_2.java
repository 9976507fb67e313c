// Stand-in for the OAID SDK (the device advertising-id library) that DeviceInfo calls under its shrunk names u2.*,
// which is not available here. Only the members DeviceInfo calls: registering does nothing and no id or channel is
// ever known, so DeviceInfo falls back to its own values.
package u2;

public class b_2 {
    /** Whether DeviceInfo has registered the SDK. */
    public static boolean a;
}
