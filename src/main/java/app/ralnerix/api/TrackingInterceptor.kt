/*
 * Intercepts OkHttp calls tagged with an "api" header, strips that header, and reports each tagged
 * call's outcome to EventTracker with its start time, its form fields and, for selected APIs,
 * fields parsed from the JSON response. Untagged requests pass through untouched. For the two
 * event-track tags the URL scheme is rewritten from ws or wss to http or https, and the text after
 * the last "=" is recorded as a code. Response bodies are read through a peeked copy so the caller
 * still receives an unread body; exceptions are reported, apart from cancellations and
 * interruptions, and then rethrown.
 */
package app.ralnerix.api

import com.google.gson.JsonNull as q_2
import com.google.gson.JsonObject as r_2
import com.google.gson.JsonPrimitive as t_2
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

class TrackingInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    // Removing the header keeps the internal tag out of the sent request; apiName stays null for
    // untagged requests.
    val (apiName, request) = chain.request().let { original ->
      val apiName = original.header(TAG_API)
      val request = if (apiName == null) {
        null to original
      } else {
        apiName to original.newBuilder()
          .removeHeader(TAG_API)
          .build()
      }
      request
    }
    if (apiName == null) return chain.proceed(request)

    val eventParams = mutableMapOf<String, String>()

    val request2 = if (apiName == TAG_EVENT_TRACK || apiName == TAG_EVENT_TRACK_FB) {
      val url = request.url.toString()
      val builder = request.newBuilder()
      builder.url(
        when {
          url.startsWith("ws:", ignoreCase = true) -> "http:${url.substring(3)}"
          url.startsWith("wss:", ignoreCase = true) -> "https:${url.substring(4)}"
          else -> url
        }.toHttpUrl(),
      )
      // Takes the text after the last "=" of the original URL, "ab" in the example; a URL without
      // "=" yields the whole URL.
      eventParams += "code" to url.split("=").last()
      builder.build()
    } else {
      request
    }

    // url comes from the rewritten request, so reports show the http or https form.
    val url = request2.url.toString()
    val now = System.currentTimeMillis()
    var resp: Response? = null
    try {
      resp = chain.proceed(request2)
      val code = resp.code
      // 101, 200 and 201 count as success; any other status is reported as Failed with the peeked
      // body text, which leaves the body unread for the caller.
      if (code != 101 && code != 200 && code != 201) {
        EventTracker.report(
          apiName = apiName,
          since = now,
          outcome = Outcome.Failed,
          exception = "${code}_${url}_${resp.peekBody()?.string() ?: ""}",
          reportFields = request2.extractFormFields(),
          extraEventParams = eventParams,
        )
      } else {
        EventTracker.report(
          apiName = apiName,
          since = now,
          outcome = Outcome.Succeeded,
          reportFields = request2.extractFormFields(),
          responseFields = apiName.parseResponseFields(resp),
          extraEventParams = eventParams,
        )
      }
      return resp
    } catch (t: Exception) {
      // SocketTimeoutException extends InterruptedIOException, so it must be tested first, or the
      // next branch would silently drop timeouts.
      if (t is SocketTimeoutException) {
        EventTracker.report(
          apiName = apiName,
          since = now,
          outcome = Outcome.Timeout,
          exception = "${resp?.code}_${url}_${resp?.body?.string() ?: ""}",
          reportFields = request2.extractFormFields(),
          extraEventParams = eventParams,
        )
      } else if ((t is IOException && t.message == "Canceled") || t is InterruptedIOException) {
        // cancelled and interrupted calls are not reported
      } else {
        EventTracker.report(
          apiName = apiName,
          since = now,
          outcome = Outcome.Failed,
          exception = "${resp?.code}_${url}_${resp?.body?.string() ?: "$t"}",
          reportFields = request2.extractFormFields(),
          extraEventParams = eventParams,
        )
      }
      // Rethrowing means the caller sees the same exception whether or not it was reported.
      throw t
    }
  }

  /**
   * Each outcome is a singleton carrying a fixed text label.
   */
  sealed class Outcome(val label: String) {
    object Succeeded : Outcome("Succeed")
    object Failed : Outcome("Failed")
    object Timeout : Outcome("Timeout")
  }

  companion object {
    private const val TAG_API = "api"
    private const val TAG_EVENT_TRACK = "event-track"
    private const val TAG_EVENT_TRACK_FB = "event-track-fb"

    @JvmStatic
    fun Request.extractFormFields(): r_2 {
      val requestBody = body
      if (requestBody is FormBody) {
        val fields = r_2()
        val fieldCount = requestBody.size

        for (index in 0 until fieldCount) {
          val paddedName = requestBody.name(index)
          val paddedValue = requestBody.value(index)
          // Names listed in EventTracker.excludeReportFields are dropped; for a repeated name,
          // JsonObject.add keeps only the later value.
          if (paddedName !in EventTracker.excludeReportFields) {
            val fieldValue = if (paddedValue == null) {
              q_2.INSTANCE
            } else {
              t_2(paddedValue)
            }
            fields.add(paddedName, fieldValue ?: q_2.INSTANCE)
          }
        }
        return fields
      } else {
        return r_2()
      }
    }

    // Copies the whole body so the original stream stays unread
    @JvmStatic
    fun Response.peekBody(): ResponseBody? {
      val responseBody = body ?: return null
      // peek() reads ahead through the buffered source without consuming it; the loop pulls up to
      // 2048 bytes at a time until the end, so the whole body is held in memory.
      val source = responseBody.source().peek()
      val buffer = Buffer()
      while (!source.exhausted()) {
        source.read(buffer, 2048L)
      }
      // The copy keeps the original content type and the exact number of bytes read.
      return buffer.asResponseBody(responseBody.contentType(), buffer.size)
    }

    @JvmStatic
    @Suppress("CyclomaticComplexMethod")
    fun String.parseResponseFields(response: Response): LinkedHashMap<String, String>? {
      // Only APIs listed in EventTracker.recordResponseFieldApis are parsed; a listed API with no
      // case below yields an empty map rather than null.
      if (this !in EventTracker.recordResponseFieldApis) {
        return null
      }
      return response.peekBody()?.let {
        // A body that is not a JSON object yields null. A missing "data" object yields
        // null.
        val data = try {
          JSONObject(it.string())
        } catch (e: JSONException) {
          return null
        }.optJSONObject("data") ?: return null
        // The LinkedHashMap keeps the put order, so each branch fixes the order of fields in the
        // report.
        linkedMapOf<String, String>().apply {
          // optString returns "" for a missing key. Request APIs rewrite GENERATING to SUCCESS and
          // then map an empty value to FAILURE; status APIs only map an empty value to FAILURE.
          // For example "GENERATING" becomes "SUCCESS" and a missing status becomes "FAILURE".
          when (this@parseResponseFields) {
            "generate" -> {
              // replace works on substrings, so "GENERATING_X" would become "SUCCESS_X".
              put("generationStatus", data.optString("generationStatus").replace("GENERATING", "SUCCESS").ifEmpty { "FAILURE" })
              put("generationId", data.optString("generationId"))
            }

            "generation-status" -> {
              put("generationId", data.optString("generationId"))
              put("generationStatus", data.optString("generationStatus").ifEmpty { "FAILURE" })
              // statusReason holds a nested JSON string. Its "code" becomes errorCode only when it
              // is non-empty; a reason that is not a JSON object gives none.
              data.optString("statusReason").ifEmpty { null }?.let { reason ->
                try {
                  // For example a statusReason of {"code":"E12"} gives errorCode "E12"; an empty
                  // code or {} adds no errorCode.
                  JSONObject(reason).optString("code")
                } catch (e: JSONException) {
                  null
                }
              }?.ifEmpty { null }?.let { errorCode ->
                put("errorCode", errorCode)
              }
            }

            "payment-status" -> {
              put("vipStatus", data.optString("vipStatus"))
              put("orderId", data.optString("orderId"))
            }

            "closest-timbre" -> {
              put("generationStatus", data.optString("generationStatus").replace("GENERATING", "SUCCESS").ifEmpty { "FAILURE" })
              put("processId", data.optString("processId"))
            }

            "closest-timbre-status" -> {
              put("processId", data.optString("processId"))
              put("generationStatus", data.optString("generationStatus").ifEmpty { "FAILURE" })
            }

            "separation-request" -> {
              put("separationId", data.optString("separationId"))
              put("separationStatus", data.optString("separationStatus").replace("GENERATING", "SUCCESS").ifEmpty { "FAILURE" })
            }

            "separation-status" -> {
              put("separationId", data.optString("separationId"))
              put("separationStatus", data.optString("separationStatus").ifEmpty { "FAILURE" })
            }

            "train" -> {
              put("trainId", data.optString("trainId"))
              put("processStatus", data.optString("processStatus").replace("GENERATING", "SUCCESS").ifEmpty { "FAILURE" })
            }

            "train-status" -> {
              put("processStatus", data.optString("processStatus").ifEmpty { "FAILURE" })
              put("trainId", data.optString("trainId"))
            }

            else -> {}
          }
        }
      }
    }
  }
}
