package app.ui.base

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.TextView
import app.ui.getStringRes
import app.ui.setFontWeight
import app.ui.toPx
import app.util.PrivacyPolicySpan

/**
 * Factory that formats a block of text by linking a specific phrase within it
 * to the privacy policy document.
 *
 * @param fullTextRes The complete string resource containing the link phrase.
 * @param linkTextRes The string resource identifying the specific portion to be linked.
 */
class LinkTextStyle(
    private val fullTextRes: Int,
    private val linkTextRes: Int
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        textView.setTextColor(Color.WHITE)

        val linkTargetText = textView.getStringRes(linkTextRes)
        val fullText = textView.getStringRes(fullTextRes)

        // Only the first occurrence of the phrase is linked. indexOf returns -1 when the phrase is
        // absent, so endIndex is only used when startIndex >= 0.
        val startIndex = fullText.indexOf(linkTargetText)
        val endIndex = startIndex + linkTargetText.length

        val styledText: CharSequence = if (startIndex >= 0) {
            SpannableString(fullText).apply {
                setSpan(
                    PrivacyPolicySpan(textView),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            // Fallback if the target text is missing from the full string
            fullText
        }

        textView.text = styledText
        // The movement method is set in both branches, including the plain-text fallback.
        textView.movementMethod = LinkMovementMethod.getInstance() // Makes span clickable
        textView.textSize = 16f
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.setFontWeight(400)
        // This adds 2dp of extra space between lines and keeps the multiplier at 1, so the font's
        // own line height is not scaled.
        textView.setLineSpacing(2.toPx(), 1f)
    }
}
