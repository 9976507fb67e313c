package app.ralnerix.api

import android.util.Log
import com.google.gson.JsonObject

/**
 * Receives TrackingInterceptor's report of each tagged call: its name, time taken, outcome, the
 * form fields sent and, for the calls listed in [recordResponseFieldApis], fields of the answer.
 */
object EventTracker {

    private const val TAG = "EventTracker"

    /** Form fields that hold personal data and are left out of reports. */
    val excludeReportFields: Set<String> = setOf("email", "ownerName", "legalName")

    /** Calls whose answer fields are reported (see TrackingInterceptor.parseResponseFields). */
    val recordResponseFieldApis: Set<String> = setOf(
        "generate",
        "generation-status",
        "payment-status",
        "closest-timbre",
        "closest-timbre-status",
        "separation-request",
        "separation-status",
        "train",
        "train-status",
    )

    fun report(
        apiName: String,
        since: Long,
        outcome: TrackingInterceptor.Outcome,
        exception: String? = null,
        reportFields: JsonObject,
        responseFields: Map<String, String>? = null,
        extraEventParams: Map<String, String>,
    ) {
        val cost = System.currentTimeMillis() - since
        Log.d(TAG, "api:$apiName ${outcome.label} ${cost}ms fields=$reportFields response=$responseFields " +
            "extra=$extraEventParams${exception?.let { " exception=$it" } ?: ""}")
    }
}
