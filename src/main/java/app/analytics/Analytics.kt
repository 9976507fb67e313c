package app.analytics

import app.stats.StatsEvents

/**
 * The app's one way to record a usage event. Every form hands the event to the stats SDK
 * (StatsEvents), with the values that were given as its parameters; null values are left out.
 */
object Analytics {

    /**
     * Two free values, then named ones. The name may be left out, as the pay screen does when it
     * reports a confirmed order by orderId alone.
     */
    fun logEvent(
        name: String = "",
        label: Any? = null,
        detail: Any? = null,
        url: String? = null,
        id: Any? = null,
        groups: Any? = null,
        orderId: String? = null,
        extraParams: String? = null,
    ) {
        send(
            name,
            "label" to label, "detail" to detail, "url" to url, "id" to id,
            "groups" to groups, "orderId" to orderId, "extraParams" to extraParams,
        )
    }

    fun track(
        name: String,
        label: Any? = null,
        extra: Any? = null,
        value: Any? = null,
        voice: Any? = null,
    ) {
        send(name, "label" to label, "extra" to extra, "value" to value, "voice" to voice)
    }

    fun onEvent(name: String) {
        send(name)
    }

    fun log(name: String) {
        send(name)
    }

    /**
     * An event relayed to the ad platform, with the click id it was attributed to and the vendor
     * that brought the install.
     */
    fun report(event: String, fbc: String, vendor: String) {
        send(event, "fbc" to fbc, "vendor" to vendor)
    }

    private fun send(name: String, vararg params: Pair<String, Any?>) {
        val values = HashMap<String, String>()
        for ((key, value) in params) {
            if (value != null) values[key] = value.toString()
        }
        StatsEvents.onEvent(name, values)
    }
}

/**
 * The same as Analytics.logEvent(name), for callers that import the function on its own.
 */
fun logEvent(name: String) = Analytics.logEvent(name)
