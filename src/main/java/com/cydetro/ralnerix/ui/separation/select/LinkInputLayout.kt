/*
 * Sheet where the user enters a link, with a back button and title on the top row, a URL field
 * below them and an extract button anchored to the bottom. The button stays hidden until the field
 * holds non-blank text. When it is tapped, the text is checked against an http or https pattern. A
 * failed check shows a toast; a match writes mode and url into the activity-scoped
 * LinkInputViewModel and then calls SeparationLauncher.start. The view must be built with a
 * ComponentActivity context.
 */
package com.cydetro.ralnerix.ui.separation.select

import androidx.core.view.children
import T5.SeparationLauncher
import X5.LinkInputViewModel
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelLazy
import app.ui.setDebouncedClickListener as bindClick
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.dpFloat
import app.ui.editText
import app.ui.imageView
import app.ui.layoutAt as placeChild
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.applyRippleBackground as setSelectableBackground
import app.ui.setStrokedBackground as strokedBackground
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import r.placePositionBottom
import app.ui.setVisibility
import app.ui.base.textButton

@SuppressLint("ViewConstructor")
class LinkInputLayout(context: Context) : BaseSheetLayout(context) {
    /**
     * The cast throws ClassCastException during construction if the context is not a
     * ComponentActivity. The ViewModel lives in that activity's ViewModelStore and is created only
     * on the first read of viewModel, which happens in the submit click.
     */
    private val viewModelLazy: ViewModelLazy<LinkInputViewModel> =
        (this.context as ComponentActivity).let { activity ->
            ViewModelLazy(
                LinkInputViewModel::class,
                { activity.viewModelStore },
                { activity.defaultViewModelProviderFactory },
                { activity.defaultViewModelCreationExtras }
            )
        }
    private val viewModel: LinkInputViewModel
        get() = viewModelLazy.value

    val titleLabel: AppCompatTextView = textView(
        width = WRAP_CONTENT,
        height = 44.dp,
        styler = TitleStyle
    )
    val backButton: AppCompatImageView = imageView(
        width = 44.dp,
        height = 44.dp,
        styler = {
            setMargins(top = 16.dp)
            setImageResource(R.drawable.ic_back_24)
            scaleType = ImageView.ScaleType.CENTER
            setSelectableBackground()
            bindClick(BackClickListener(this@LinkInputLayout))
        }
    )
    val urlInput: AppCompatEditText = editText(
        width = MATCH_PARENT,
        height = WRAP_CONTENT,
        styler = UrlInputStyle
    )

    /**
     * Hidden at first; the watcher in init shows it only while the field holds non-blank text.
     */
    val submitButton: AppCompatTextView =
        textButton(R.string.talent_extract).apply {
            setMargins(left = 16.dp, right = 16.dp, bottom = 24.dp)
            setVisibility(false)
        }

    /**
     * This block comes after urlInput and submitButton so both are already initialized when the
     * listeners are attached.
     */
    init {
        urlInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as blank, so typing only spaces leaves the button
                // hidden.
                val isVisible = !(s === null || s.isBlank())
                submitButton.setVisibility(isVisible)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        submitButton.bindClick {
            val url = urlInput.text?.toString() ?: ""
            // Only http and https links are accepted
            val matched = url.matches("^(http|https)://[a-zA-Z0-9-.]+(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9-._?,'/\\\\+&%\$#=~])*\$".toRegex())
            if (url.isEmpty() || !matched) {
                Toast.makeText(this@LinkInputLayout.context, R.string.talent_invalid_link, Toast.LENGTH_LONG).show()
            } else {
                // Both fields are set before the launch call; any other ViewModelLazy on this
                // activity's store gets this same instance.
                viewModel.mode = 0
                viewModel.url = url
                SeparationLauncher.start(context)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val backLayoutParams = backButton.layoutParams as? MarginLayoutParams
        val backChildTop = backLayoutParams?.topMargin ?: 0
        // The back button and title both get x offset 0 and differ only in gravity, so they share
        // the top row; the title's 44dp height matches the button's.
        backButton.placeChild(0, backChildTop, Gravity.START)
        val titleLayoutParams = titleLabel.layoutParams as? MarginLayoutParams
        val titleChildTop = titleLayoutParams?.topMargin ?: 0
        titleLabel.placeChild(0, titleChildTop, Gravity.CENTER_HORIZONTAL)
        val urlInputLayoutParams = urlInput.layoutParams as? MarginLayoutParams
        val urlInputChildLeft = urlInputLayoutParams?.leftMargin ?: 0
        // With the title's 16dp top margin and 44dp height, titleLabel.bottom is 60dp, and the
        // input's 24dp margin puts the input's top at 84dp.
        val urlInputChildTop = (urlInputLayoutParams?.topMargin ?: 0) + titleLabel.bottom
        urlInput.placeChild(urlInputChildLeft, urlInputChildTop, Gravity.START)
        val submitLayoutParams = submitButton.layoutParams as? MarginLayoutParams
        val submitChildLeft = submitLayoutParams?.leftMargin ?: 0
        // b - t is this view's own height, and it is passed to placePositionBottom together with
        // the button's 16dp left margin.
        submitButton.placePositionBottom(b - t, submitButton, submitChildLeft, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured against the full parent specs with nothing marked as used, so the
        // input and the bottom button are sized without regard to each other.
        for (child in children) {
            measureChildWithMargins(
                /* child = */ child,
                /* parentWidthMeasureSpec = */ widthMeasureSpec,
                /* widthUsed = */ 0,
                /* parentHeightMeasureSpec = */ heightMeasureSpec,
                /* heightUsed = */ 0
            )
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object TitleStyle : (TextView) -> Unit {
        override fun invoke(view: TextView) {
            view.setMargins(top = 16.dp)
            view.setText(R.string.talent_input_url)
            view.setTextColor(Color.WHITE)
            view.textSize = 16f
            view.setFontWeight(600)
            view.gravity = Gravity.CENTER_VERTICAL
        }
    }

    private object UrlInputStyle : (EditText) -> Unit {
        override fun invoke(view: EditText) {
            view.setMargins(16.dp, 24.dp, 16.dp)
            view.setPadding(16.dp, 20.dp, 16.dp, 20.dp)
            view.setHint(R.string.talent_link_tip)
            view.setHintTextColor(view.colorOf(R.color.talent_text_hint_color))
            view.setTextColor(Color.WHITE)
            view.textSize = 16f
            view.strokedBackground(
                cornerRadius = 12.dpFloat,
                solidColor = view.colorOf(R.color.talent_bg_black)
            )
        }
    }
}
