package app.separation.guide

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.widget.doAfterTextChanged
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.recorditem.SeparationLauncher
import app.ui.applyActionBarItemBackground
import app.ui.base.BaseDialog
import app.ui.base.textButton
import app.ui.dp
import app.ui.dpFloat
import app.ui.editText
import app.ui.imageView
import app.ui.layoutAt as layoutAligned
import app.ui.layoutAtBottom
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.setVisibility
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

/**
 * The link sheet of the source picker: a link field and a button that, for an http(s) link, hands
 * the link to the view model and opens the style guide. Its context must be a
 * SeparationGuideActivity.
 */
class OptionSheetContent(context: Context) : BaseDialog(context) {

    private val viewModel by (this.context as ComponentActivity).viewModels<SeparationViewModel>()

    private val backButton = imageView(44.dp, 44.dp) {
        setMarginsDefaulted(top = 16.dp)
        setImageResource(R.drawable.ic_back_24)
        scaleType = ImageView.ScaleType.CENTER
        applyActionBarItemBackground()
        setDebouncedClickListener { notifyDismissed() }
    }

    private val titleView = textView(ViewGroup.LayoutParams.WRAP_CONTENT, 44.dp) {
        setMarginsDefaulted(top = 16.dp)
        setText(R.string.talent_input_url)
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER_VERTICAL
    }

    val urlInput = editText(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMarginsDefaulted(left = 16.dp, top = 24.dp, right = 16.dp)
        setPadding(16.dp, 20.dp, 16.dp, 20.dp)
        setHint(R.string.talent_link_tip)
        setHintTextColor(resolveColor(R.color.talent_text_hint_color))
        setTextColor(Color.WHITE)
        textSize = 16f
        setStrokedBackground(cornerRadius = 12.dpFloat, solidColor = resolveColor(R.color.talent_bg_black))
    }

    val submitButton = textButton(R.string.talent_extract).apply {
        setMarginsDefaulted(left = 16.dp, right = 16.dp, bottom = 24.dp)
        // Hidden until the field holds more than whitespace.
        setVisibility(false)
        setDebouncedClickListener { submit() }
    }

    init {
        urlInput.doAfterTextChanged { submitButton.setVisibility(!it.isNullOrBlank()) }
    }

    private fun submit() {
        val url = urlInput.text?.toString() ?: ""
        // Only http and https links are accepted; anything else shows the invalid-link toast.
        if (!url.matches(LINK_PATTERN)) {
            Toast.makeText(context, R.string.talent_invalid_link, Toast.LENGTH_LONG).show()
            return
        }
        // 0 separates from a link; set before the guide opens, so its start reads them.
        viewModel.state = 0
        viewModel.link = url
        notifyDismissed()
        SeparationLauncher.launch(context as SeparationGuideActivity)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        backButton.layoutAligned(0, backButton.marginTop, Gravity.START)
        titleView.layoutAligned(0, titleView.marginTop, Gravity.CENTER_HORIZONTAL)
        urlInput.layoutAligned(urlInput.marginLeft, titleView.bottom + urlInput.marginTop, Gravity.START)
        // Anchored to the bottom edge; b - t is this view's own height.
        submitButton.layoutAtBottom(b - t, submitButton.marginLeft, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object {
        val LINK_PATTERN =
            "^(http|https)://[a-zA-Z0-9-.]+(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9-._?,'/\\\\+&%\$#=~])*\$".toRegex()
    }
}
