/*
 * Builds a policy consent panel as a vertical stack of four views: a title, a text with one
 * coloured keyword, a statement text and a gradient confirm button. onMeasure measures every child
 * against the full specs and sums their heights with margins. onLayout walks the children in order
 * and places each one at its left margin, at the previous child's bottom plus its own top margin.
 * The confirm button calls notifyDismissed, and setConfirmCallback swaps in a listener that runs
 * the caller's block first.
 */
package app.dialog

import androidx.core.view.children
import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.ui.base.BaseDialog
import app.ui.createCustomView
import app.ui.dp
import app.ui.dpF
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setHorizontalGradientBackground
import app.ui.setMargins
import app.ui.setTextStyle

class PolicyView(context: Context) : BaseDialog(context) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    object TitleStyle : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            textView.apply {
                setMargins(top = 20.dp)
                setTextStyle(24f, R.color.text_color_primary, 600)
                setText(R.string.policy_title)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    private val titleText = createCustomView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        block = TitleStyle
    )

    val highlightText = createCustomView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        setMargins(20.dp, 16.dp, 20.dp)
        setTextStyle(14f, R.color.text_color_secondary, 400)
        setText(R.string.dep_ve_privacy_policy)

        // On API 28 and up the line height is set directly. Below that, extra spacing of 24dp
        // minus the text size gives about the same line height.
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.P) {
            setLineHeight(24.dp)
        } else setLineSpacing(24.dp - textSize, 1f)

        // Colors the keyword inside the policy text
        val text1 = getStringRes(R.string.privacy_policy_text)
        val text2 = getStringRes(R.string.privacy_policy_keyword)
        val color = resolveColor(R.color.themeC)
        // Example: the text "Read our Privacy Policy" with the keyword "Privacy Policy" gives
        // start 9 and end 23, and only those characters take the theme colour.
        val startIndex = text1.indexOf(text2)
        val endIndex = startIndex + text2.length
        val spannableText = SpannableString(text1).apply {
            setSpan(
                ForegroundColorSpan(color), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // This spanned text replaces the plain resource text set above.
        setText(spannableText)
    }

    val statementText = createCustomView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        setMargins(20.dp, 16.dp, 20.dp)
        setTextStyle(14f, R.color.text_color_secondary, 400)
        setText(R.string.dep_ve_privacy_policy)

        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.P) {
            setLineHeight(24.dp)
        } else setLineSpacing(24.dp - textSize, 1f)

        // The statement string replaces the privacy text set above, so only the shared margins,
        // style and line height carry over.
        setText(getStringRes(R.string.policy_statement))
    }

    val confirmButton = createCustomView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp) {
        setMargins(28.dp, 34.dp, 28.dp, 20.dp)
        setTextStyle(16f, R.color.text_color_primary, 600)
        setText(R.string.agree_continue)
        gravity = Gravity.CENTER

        val gradientColors = context.resources.getIntArray(R.array.gradient_blue_green)
        setHorizontalGradientBackground(22.dpF, gradientColors)

        // This is the default listener, and setConfirmCallback replaces it.
        setDebouncedClickListener {
            notifyDismissed()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var currentTop = 0
        for (child in children) {
            val params = child.layoutParams as? MarginLayoutParams
            val leftMargin = params?.leftMargin ?: 0
            val topMargin = params?.topMargin ?: 0

            val left = leftMargin
            val top = currentTop + topMargin

            child.layoutAligned(left, top, Gravity.START)
            // Each next child starts from this bottom, so the vertical order follows the child
            // order.
            currentTop = child.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) {
            // Zero used width and height give every child the whole parent spec, less padding and
            // its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        var totalHeight = 0
        for (child in children) {
            totalHeight += child.getHeightWithMargins()
        }

        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(totalHeight, heightMeasureSpec)
        )
    }

    fun setConfirmCallback(block: () -> Unit) {
        confirmButton.setDebouncedClickListener {
            // The caller's block runs before notifyDismissed is called.
            block()
            notifyDismissed()
        }
    }
}
