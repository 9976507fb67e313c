/*
 * Bundles one class that implements six interfaces with a companion object of static helpers. Each
 * instance carries a type number that only c reads, to pick which TransportRegistrar factory it
 * returns; the other callbacks ignore it. apply and d hand their input to b_2, g logs only
 * successful results, and a and b do nothing. The companion helpers keep no state and do not
 * depend on each other: pixel conversion behind a null check, string building, and a descriptor
 * builder that writes into the builder it is given before taking a copy of it.
 */
package app.billing.util

import A4.c_2
import S1.f_2
import S1.j_2
import android.util.JsonReader
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.pxInt
import billing.BillingResults
import com.android.billingclient.api.BillingResult
import com.google.firebase.datatransport.TransportRegistrar
import j4.d_2
import j4.s_2
import kotlin.jvm.internal.Intrinsics
import r4.F_2
import app.billing.util.b_2
import w2.g_2
import app.ui.StyledTextView
import java.io.IOException
import java.nio.charset.Charset
import java.util.Collections

/**
 * type is fixed at construction; in c, 11 and 12 select specific factories and every other value
 * falls to the default branch.
 */
class BillingHelper(@JvmField val type: Int) : b_2.a_2, g_2, f_2, j_2, d_2, w2.j_2 {

    override fun a(e: Exception?) {}

    override fun apply(o: Any?): Any? {
        val report = o as F_2
        // The string from b_2.a.a is encoded as UTF-8 bytes; an argument that is not an F_2 throws
        // ClassCastException at the cast above.
        return b_2.a.a(report).toByteArray(Charset.forName("UTF-8"))
    }

    override fun b(result: BillingResult, list: List<*>?) {}

    override fun c(container: s_2): Any? {
        // One instance serves several component factories, chosen by type
        return when (type) {
            11 -> TransportRegistrar.c(container)
            12 -> TransportRegistrar.b(container)
            else -> TransportRegistrar.a(container)
        }
    }

    @Throws(IOException::class)
    override fun d(reader: JsonReader): Any? {
        return b_2.a(reader)
    }

    override fun g(result: BillingResult, s: String) {
        // Only a successful result is logged; failures and the string argument are ignored.
        if (BillingResults.isSuccess(result)) {
            Log.d("inner-log", "consum success")
        }
    }

    companion object {
        @JvmStatic
        fun dpForImageView(view: ImageView?, name: String, value: Int): Int {
            // Throws when view is null, using name as the reported parameter name; the view is
            // otherwise unused, so the result depends only on value.
            Intrinsics.checkNotNullParameter(view, name)
            return value.pxInt
        }

        @JvmStatic
        fun dpForTextView(view: TextView?, name: String, value: Int): Int {
            // Same check and conversion as dpForImageView, applied to a TextView.
            Intrinsics.checkNotNullParameter(view, name)
            return value.pxInt
        }

        @JvmStatic
        fun hashWith(s: String, offset: Int, factor: Int): Int {
            // Int arithmetic wraps on overflow; for example "a" hashes to 97, so offset 3 and
            // factor 31 give (97 + 3) * 31 = 3100.
            return (s.hashCode() + offset) * factor
        }

        // Attaches the protobuf tag as a property and builds the descriptor
        @JvmStatic
        fun buildDescriptor(protobuf: D4.a_2, builder: c_2.b_2): c_2 {
            val tag = protobuf.a
            val encoding = protobuf.b
            val annotation = D4.a_2.a_3(tag, encoding)
            // The property map is created on first use so the tag annotation can always be stored;
            // this changes the caller's builder.
            if (builder.b == null) {
                builder.b = HashMap()
            }
            builder.b.put(D4.d_2::class.java, annotation)
            val map: Map<*, *> = if (builder.b == null) {
                Collections.emptyMap<Any, Any>()
            } else {
                // Copying into a fresh HashMap before wrapping means later changes to builder.b do
                // not show up in the returned descriptor.
                Collections.unmodifiableMap(HashMap(builder.b))
            }
            val name = builder.a
            return c_2(name, map, null)
        }

        @JvmStatic
        fun appendLabel(view: RecyclerView, builder: StringBuilder): String {
            // Appends view.C() to the caller's builder in place and returns all of its accumulated
            // text, not just the appended part.
            builder.append(view.C())
            return builder.toString()
        }

        @JvmStatic
        fun concat(s: String, s1: String?): String {
            // A null s1 is appended as the text "null".
            return StringBuilder(s).append(s1).toString()
        }

        @JvmStatic
        fun builderOf(s: String?): StringBuilder {
            return StringBuilder().append(s)
        }

        @JvmStatic
        fun builderOfPair(s: String?, s1: String?): StringBuilder {
            return StringBuilder().append(s).append(s1)
        }

        @JvmStatic
        fun alignTo(anchor: StyledTextView, total: Int, target: StyledTextView, first: Int, last: Int) {
            // The middle argument is total minus the anchor's heightWithMargins; for example,
            // total 500 and an anchor of 120 give 380.
            target.layoutAligned(first, total - anchor.heightWithMargins, last)
        }
    }
}
