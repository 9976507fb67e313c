/*
 * Shows one role as a hand-laid-out card: a top image, a bottom panel, a corner image, a badge and
 * a title. Tapping an unlocked role asks the activity's shared view model to select it, in a
 * coroutine tied to this view's lifecycle scope. Once the view is ready, it observes the selected
 * id and sets the selected state of the card, panel and badge images. Measuring sizes every child
 * first, and layout then places each child from those measured sizes.
 */
package com.cydetro.singwake.home.role

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.singwake.R
import model.Role
import app.ui.CoroutineStarter
import app.ui.DimenConverter
import app.ui.ViewClickBinder
import app.ui.ViewStyler
import app.ui.ViewUtils
import app.ui.addImage
import app.ui.addText
import viewmodel.VoiceViewModel

class RoleCardLayout(context: Context) : LifecycleViewGroup(context) {
    /**
     * Taken from the hosting activity, so the context must be a ComponentActivity, or the cast
     * fails. Every card in that activity shares one view model and one selected id.
     */
    private val viewModel: VoiceViewModel by (this.context as ComponentActivity).viewModels()
    /**
     * One 16dp value for each of the eight slots, which are the x and y radius pairs of the four
     * corners.
     */
    private val cornerRadii = DimenConverter.dpFloat(16).let { radius -> FloatArray(8) { radius } }
    /**
     * The 28dp top margin is read back in onLayout as the card's top offset, and this image's
     * height plus margins sets the whole view's height.
     */
    private val cardImage = addImage(-1, DimenConverter.dp(166)) { img ->
        ViewStyler.margins(
            img,
            top = DimenConverter.dp(28)
        )
    }
    private val badgeImage = addImage { img ->
        ViewStyler.margins(
            img,
            bottom = DimenConverter.dp(26)
        )
    }
    private val bottomPanelImage = addImage(-1, DimenConverter.dp(114)) { img ->
        ViewStyler.margins(
            img,
            left = DimenConverter.dp(8),
            right = DimenConverter.dp(8),
            bottom = DimenConverter.dp(48)
        )
    }
    private val bottomCornerImage = addImage { img ->
        ViewStyler.margins(
            img,
            left = DimenConverter.dp(8),
            right = DimenConverter.dp(8),
            bottom = DimenConverter.dp(48)
        )
        img.scaleType = ImageView.ScaleType.FIT_END
    }
    private val titleText = addText { textView ->
        ViewStyler.margins(
            textView,
            top = DimenConverter.dp(12),
            bottom = DimenConverter.dp(16)
        )
        ViewStyler.textStyle(
            textView, 16f, R.color.color_333333, 700
        )
    }
    /**
     * Set by the caller; while it is null, taps are ignored.
     */
    var currentRole: Role? = null

    init {
        ViewClickBinder.onClick(this) {
            val role = currentRole ?: return@onClick
            // Locked roles cannot be selected
            if (!role.locked) {
                CoroutineStarter.launch(lifecycleScope) { viewModel.selectRole(role) }
            }
        }
    }

    override fun onReady() {
        // Observed with this view as the lifecycle owner, so updates arrive only while the view's
        // lifecycle is active.
        viewModel.selectedRoleId.observe(this) { roleId ->
            val selected = roleId == currentRole?.roleId()
            cardImage.isSelected = selected
            bottomPanelImage.isSelected = selected
            badgeImage.isSelected = selected
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Card at the top, panel, corner image and badge aligned to the bottom, title below the panel
        ViewUtils.place(0, cardImage.marginTop, Gravity.START, cardImage)
        val height = bottom - top
        ViewUtils.place(
            0,
            height - ViewUtils.measuredHeightWithMargins(bottomPanelImage),
            Gravity.CENTER_HORIZONTAL,
            bottomPanelImage
        )
        ViewUtils.place(
            0,
            height - ViewUtils.measuredHeightWithMargins(bottomCornerImage),
            Gravity.CENTER_HORIZONTAL,
            bottomCornerImage
        )
        // Reads bottomPanelImage.bottom, so the panel must be placed before the title.
        ViewUtils.place(
            0,
            bottomPanelImage.bottom + titleText.marginTop,
            Gravity.CENTER_HORIZONTAL,
            titleText
        )
        ViewUtils.place(
            0,
            height - ViewUtils.measuredHeightWithMargins(badgeImage),
            Gravity.CENTER_HORIZONTAL,
            badgeImage
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // No space is counted as used, so each child is measured against the full parent specs.
        children.forEach { child -> measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        // The card's height plus its margins is clamped by the spec: with 166dp plus 28dp = 194dp
        // and an AT_MOST limit of 150dp, the height is 150dp.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(
                ViewUtils.measuredHeightWithMargins(cardImage),
                heightMeasureSpec
            )
        )
    }
}
