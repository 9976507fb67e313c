/*
 * Helpers for building styled text. One joins several CharSequences while keeping their spans; the
 * others apply a font weight or an absolute size to a whole SpannableString.
 */
package app.util

import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import font.FontWeightCompat
import app.ui.StyledTextView

fun StyledTextView.setConcatenatedText(vararg  texts: CharSequence) {
    // append keeps the spans of each part, so pieces styled beforehand keep their style in the
    // joined text.
    val spannableBuilder = SpannableStringBuilder()
    texts.forEach {
        spannableBuilder.append(it)
    }
    text = spannableBuilder
}

fun SpannableString.applyFontWeight(weight: Int?) {

    // From API 28 the weight goes through FontWeightCompat. Below that, only 400, 600 and 700 have
    // a mapping; for example, 500 or null adds no span.
    val fontWeightSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        FontWeightCompat.typefaceSpanOf(FontWeightCompat.typefaceOf(weight))
    } else {
        when (weight) {
            400 -> TypefaceSpan("sans-serif")
            600 -> TypefaceSpan("sans-serif-medium")
            700 -> StyleSpan(Typeface.BOLD)
            else -> null
        }
    }
    fontWeightSpan?.let { applySpans(it) }
}
fun SpannableString.applySpans(vararg spans: CharacterStyle) {
    // Each span covers the whole current text. Exclusive-exclusive means text inserted later at
    // either end is not covered.
    spans.forEach { span ->
        setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}


fun SpannableString.applyAbsoluteSize(size: Float) {
    // The size is truncated to whole dp (true marks it as dip); for example, 14.8 becomes 14.
    applySpans(AbsoluteSizeSpan(size.toInt(), true))
}
