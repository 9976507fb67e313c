package app.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.StyledTextView
import com.cydetro.ralnerix.R

/*
 * The other forms callers use for helpers of AppExtKt.kt.
 */

fun ViewGroup.isLandscape(): Boolean = isLandscape

@JvmName("isLandscapeOf")
fun isLandscape(view: ViewGroup): Boolean = view.isLandscape

/** The receiver form of [formatDuration]. */
@JvmName("formatDurationOf")
fun Int.formatDuration(): String = formatDuration(this)

/** Two texts on two lines. */
fun TextView.setTwoLineText(first: CharSequence, second: CharSequence) {
    text = TextUtils.concat(first, "\n", second)
}

/** The static form, `openPayGuide(view, name)`. */
@JvmName("openPayGuideFrom")
fun openPayGuide(view: View, name: String) = view.openPayGuide(name)

// Static forms of the SpanUtils.kt helpers: the receiver passed first.

@JvmName("applyAbsoluteSizeTo")
fun applyAbsoluteSize(text: SpannableString, size: Float) = text.applyAbsoluteSize(size)

@JvmName("applyFontWeightTo")
fun applyFontWeight(text: SpannableString, weight: Int?) = text.applyFontWeight(weight)

@JvmName("setConcatenatedTextOf")
fun setConcatenatedText(view: StyledTextView, vararg texts: CharSequence) = view.setConcatenatedText(*texts)

/** The static form of lockPortraitIfPhone, for an activity that is not a BaseActivity. */
@JvmName("lockPortraitIfPhoneOf")
fun lockPortraitIfPhone(activity: Activity) {
    if (!activity.resources.getBoolean(R.bool.isTablet)) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

/** The same, for an activity that is not a BaseActivity calling it on itself. */
fun Activity.lockPortraitIfPhone() = lockPortraitIfPhone(this)
