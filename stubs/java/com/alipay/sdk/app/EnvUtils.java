// Stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk.app), which is not available here. Only the member the app
// calls. The stand-in has no cashier to point at the online or the sandbox environment, so the choice changes nothing.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    public static void setEnv(EnvEnum env) {
    }
}
