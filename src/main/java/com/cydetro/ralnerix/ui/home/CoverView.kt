/*
 * CoverView shows one voice cover as a square image with a one-line title under it, an edit icon
 * over its top-start corner and a hidden label, and it reads and writes edit mode and selection
 * through the activity's VoiceViewModel. Content arrives in two steps: bindCover sets title and
 * image, then applyCoverState stores the item and sets the highlight and the edit icon. The stored
 * item drives clicks, so taps do nothing until applyCoverState has run once. A long press turns on
 * edit mode, and the editMode observer then redraws every view that watches it.
 */
package com.cydetro.ralnerix.ui.home

import app.analytics.Analytics as AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope
import com.google.android.material.imageview.ShapeableImageView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.ZenvoNixActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.common.LifecycleViewGroup
import app.util.loadImage
import app.util.setCornerRadius as roundCorners
import app.ui.setIcon
import extensions.update
import app.ui.layoutAtBottom
import model.CoverItem
import viewmodel.VoiceViewModel
import app.ui.dp
import app.ui.dpFloat
import app.ui.fontWeight
import app.ui.imageView
import app.ui.launchInLifecycleScope as launchTask
import app.ui.layoutAt
import app.ui.layoutAt as layoutWithGravity
import app.ui.setMarginsDefaulted as margins
import app.ui.occupiedHeight
import app.ui.setDebouncedClickListener as onClick
import app.ui.shapeableImageView
import app.ui.textView

class CoverView(context: Context) : LifecycleViewGroup(context) {
    /**
     * The cast requires the view to be created with a ComponentActivity context, and the ViewModel
     * is scoped to that activity, so every CoverView in it shares one edit mode.
     */
    private val viewModel: VoiceViewModel by (this.context as ComponentActivity).viewModels()

    /**
     * Only applyCoverState sets this, not bindCover.
     */
    private var cover: CoverItem? = null
    /**
     * Shown as the image foreground while the cover is selected or edit mode is on.
     */
    private val highlightDrawable = GradientDrawable().apply {
        cornerRadius = 12.dpFloat
        setColor(Color.parseColor("#4DFFFFFF"))
        setStroke(3.dp, Color.WHITE)
    }

    private val coverImage: ShapeableImageView = shapeableImageView(-1, -1) {
        scaleType = ImageView.ScaleType.CENTER
        roundCorners(12.dpFloat)
    }

    private val label: AppCompatTextView = textView {
        margins(bottom = 8.dp)
        textSize = 12f
        fontWeight(400)
        visibility = View.GONE
    }

    private val titleView: AppCompatTextView = textView(-1, -2) {
        margins(top = 4.dp)
        setTextColor(Color.WHITE)
        textSize = 12f
        fontWeight(400)
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * onLayout positions the icon at its left and top margins, so negative values push it past the
     * cover's corner. Its click passes the stored cover, which may still be null.
     */
    private val editIcon: AppCompatImageView = imageView(40.dp, 40.dp) {
        val margin = -16.dp
        margins(margin, margin)
        scaleType = ImageView.ScaleType.CENTER
        setIcon(R.drawable.ic_edit)
        visibility = View.GONE
        onClick { viewModel.deleteVoice(context, cover) }
    }

    init {
        layoutParams = MarginLayoutParams(-1, -2)
        onClick {
            val cover = cover ?: return@onClick
            // In edit mode any tap only leaves edit mode and never selects.
            if (isEditMode) {
                viewModel.editMode.update(false)
            } else if (cover == CoverItem.CREATE_VOICE) {
                val intent = Intent(context, ZenvoNixActivity::class.java)
                (context as? MainActivity)?.zenvoNixLauncher?.launch(intent)
                AnalyticsTracker.track("home_createYourVoice_click")
            } else {
                // Covers with an empty id ignore taps, and a trained voice stays unselectable
                // until its training is complete.
                if (cover.id.isEmpty()) return@onClick
                val train = cover.train
                if (train != null) {
                    if (!train.isCompleted()) return@onClick
                    AnalyticsTracker.track("home_selectMyVoice_click")
                } else {
                    AnalyticsTracker.track("home_selectVoice_click", extras = cover.trackParams())
                }
                // An already selected cover is not selected again.
                if (!cover.isSelected) {
                    lifecycleScope.launchTask { viewModel.selectVoice(cover) }
                }
            }
        }
        // isEditMode also needs isLongClickable, so turning long click off keeps this view out of
        // the edit state.
        setOnLongClickListener {
            viewModel.editMode.update(true)
            true
        }
    }

    override fun onReady() {
        // Observed with this view as lifecycle owner; a change before any applyCoverState call
        // does nothing, because cover is still null.
        viewModel.editMode.observe(this) {
            applyCoverState(cover)
        }
    }

    /**
     * This clears the image foreground, so the highlight is gone until applyCoverState runs again;
     * call it after bindCover.
     */
    fun bindCover(cover: CoverItem) {
        titleView.text = cover.title()
        val url = cover.imageUrl()
        coverImage.run {
            loadImage(url)
            background = null
            foreground = null
        }
        label.visibility = View.GONE
    }

    val isEditMode: Boolean get() = isLongClickable && viewModel.editMode.value == true

    fun applyCoverState(cover: CoverItem?) {
        if (cover == null) return
        this.cover = cover
        val isEdit = isEditMode
        editIcon.visibility = if (isEdit) View.VISIBLE else View.GONE
        coverImage.foreground = if (cover.isSelected || isEdit) highlightDrawable else null
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, rr: Int, bb: Int) {
        layoutWithGravity(editIcon.marginLeft, editIcon.marginTop, Gravity.START, editIcon)
        // The cover must be placed first, because the title and the label are positioned from
        // coverImage.bottom.
        layoutAt(coverImage, 0, 0)
        layoutWithGravity(0, coverImage.bottom + titleView.marginTop, Gravity.START, titleView)
        layoutAtBottom(label, coverImage.bottom, label, 0, 1)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cover is square: its height spec is the available width.
        val coverHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        // The cover's height spec equals the width, so a 100dp wide view gets a 100dp tall cover.
        // Only the cover and the title count toward the height, and resolveSize keeps the result
        // within the parent's limit.
        measureChild(editIcon, widthMeasureSpec, heightMeasureSpec)
        measureChild(coverImage, widthMeasureSpec, coverHeight)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(label, widthMeasureSpec, heightMeasureSpec)
        val h = occupiedHeight(coverImage) + occupiedHeight(titleView)
        setMeasuredDimension(widthMeasureSpec, resolveSize(h, heightMeasureSpec))
    }
}
