/*
 * Builds a full-screen prompt asking the user to enable notifications: a back icon, a title and
 * description, an illustration overlaid by three label lines, an action button and a hint. Both
 * the back icon and the action button end by calling notifyDismissed. The button first requests
 * POST_NOTIFICATIONS through MainActivity's launcher when the conditions allow. onMeasure measures
 * every child with margins, and onLayout then positions them by hand: the top group from the top
 * edge, the button and hint from the bottom edge, and the illustration and labels in the space
 * between. The labels depend on the illustration having been placed first, so the layout order
 * matters.
 */
package app.generating

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.ui.ViewBuilders
import app.ui.applyActionBarItemBackground
import app.ui.centerY
import app.ui.getHeightWithMargins
import app.ui.layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setGradientFromResources
import app.ui.setMargins
import app.ui.toPxInt
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.main.MainActivity
import kotlin.math.roundToInt

/**
 * 通知权限引导页面
 *
 * 布局:
 * - 返回按钮，靠左上，有 item 背景点击效果
 * - 顶部标题与说明文字，白色居中
 * - 插图，以及围绕插图中心排列的三行文字（两行渐变色、一行白色）
 * - 按钮，距底部 80dp
 * - 按钮下方的提示文字
 */
class NotificationPromptView(context: Context) : SkuProvider(context) {

    val iconView: ImageView
    val titleView: TextView
    val descriptionView: TextView
    val illustrationView: ImageView
    val firstLabel: TextView
    val secondLabel: TextView
    val footerLabel: TextView
    val actionButton: TextView
    val hintView: TextView

    init {
        val iconSize = 44

        iconView = ViewBuilders.createImageDefault(this, iconSize.toPxInt(), iconSize.toPxInt(), object : (ImageView)-> Unit {
                override fun invoke(p1: ImageView) {
                    p1.scaleType = ImageView.ScaleType.CENTER
                    p1.setImageResource(R.drawable.icon_back)
                    p1.applyActionBarItemBackground()
                    // The back icon only dismisses; it makes no permission request.
                    p1.setDebouncedClickListener(PromptDismissClickHandler(this@NotificationPromptView))
                }
            })

        titleView = ViewBuilders.createCustomViewDefault(this, MATCH_PARENT, WRAP_CONTENT, PromptLabelStyler)

        descriptionView = ViewBuilders.createCustomViewDefault(this, MATCH_PARENT, WRAP_CONTENT, PromptCaptionStyler)

        illustrationView = ViewBuilders.createImageDefault(this, WRAP_CONTENT, WRAP_CONTENT, PromptIconStyler)

        firstLabel = ViewBuilders.createCustomViewDefault(this, WRAP_CONTENT, WRAP_CONTENT, PromptTitleStyler)

        secondLabel = ViewBuilders.createCustomViewDefault(this, WRAP_CONTENT, WRAP_CONTENT, PromptHeadlineStyler)

        footerLabel = ViewBuilders.createCustomViewDefault(this, WRAP_CONTENT, WRAP_CONTENT).also { view ->
            view.setMargins(
                top = 4.toPxInt()
            )
            // Fills the template's format argument with the number 10.
            view.text = context.getString(R.string.notification_line_three_template, 10)
            view.setTextColor(0xFFFFFFFF.toInt())
            view.textSize = 18f
            view.setFontWeight(600)
        }

        // Built by a different ViewBuilders, the app.ui.base one, than the other children.
        actionButton = app.ui.base.ViewBuilders.createTitledText(this,
            R.string.go_to_settings,
            R.drawable.bg_action_btn_plus)
        // The 80dp bottom margin reserves the gap in which hintView is later placed.
        actionButton.setMargins(16.toPxInt(), right = 16.toPxInt(), bottom = 80.toPxInt())

        actionButton.setDebouncedClickListener {
            // 尝试请求通知权限 (POST_NOTIFICATIONS, Android 13+)
            val mainActivity = context as? MainActivity
            if(mainActivity != null) {
                // Below Android 13 there is no runtime notification permission to request, so only
                // the dismissal runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val notifPerm = android.Manifest.permission.POST_NOTIFICATIONS
                    // 仅在未授权且无需展示理由时发起请求
                    if (ContextCompat.checkSelfPermission(mainActivity, notifPerm) != PackageManager.PERMISSION_GRANTED
                        && !mainActivity.shouldShowRequestPermissionRationale(notifPerm)) {
                        // The result goes to MainActivity's launcher; this view does not wait for
                        // it.
                        mainActivity.permissionLauncher.launch(notifPerm)
                    }
                }
            }
            // Runs on every tap, whether or not a request was launched.
            notifyDismissed()
        }

        hintView = ViewBuilders.createCustomViewDefault(this, MATCH_PARENT, WRAP_CONTENT, PromptActionStyler)

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Height of this view in its own coordinates, the reference for the bottom-anchored
        // button.
        val h = b - t

        // iconView: top-left at its margins
        iconView.layoutAligned(
            (iconView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            (iconView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )

        // titleView: at its own top margin
        titleView.layoutAligned(
            (titleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            (titleView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
            Gravity.START
        )

        // descriptionView: below titleView
        descriptionView.layoutAligned(
            (descriptionView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            titleView.bottom + ((descriptionView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )

        // actionButton: at bottom
        actionButton.layoutAligned(
            (actionButton.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            h - actionButton.getHeightWithMargins(),
            Gravity.START
        )

        // hintView: below actionButton
        hintView.layoutAligned(
            (hintView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            actionButton.bottom + ((hintView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )

        // illustrationView: at 60% of the free space between icon and action
        val availableTop = iconView.bottom.toFloat()
        // The free band runs from the back icon's bottom to the button's top; the hint under the
        // button lies outside it.
        val availableBottom = actionButton.top.toFloat()
        val availableHeight = availableBottom - availableTop

        val illustrationHeight = illustrationView.getHeightWithMargins().toFloat()
        // Places the illustration 60% of the way down the leftover space. E.g. top 132, bottom
        // 1700 and illustration 600 give (1568 - 600) * 0.6 = 580.8, so its top is at 712.8,
        // rounded to 713. If the illustration is taller than the band, the offset goes negative
        // and the illustration starts above the icon's bottom.
        val alignY = (availableHeight - illustrationHeight) * 0.6f
        val illustrationTop = (availableTop + alignY)
        illustrationView.layoutAligned(
            (illustrationView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            illustrationTop.roundToInt(),
            Gravity.CENTER_HORIZONTAL
        )

        // Stack the three labels vertically centered on the illustration's center
        val illustrationBottomY = illustrationView.centerY
        // The three labels are treated as one block whose height includes each label's margins.
        val totalTextHeight =
            firstLabel.getHeightWithMargins() + secondLabel.getHeightWithMargins() +
                footerLabel.getHeightWithMargins()
        // Starting half the block above the illustration's center centers the block on it, e.g. a
        // 180px block starts 90px above the center; integer division truncates, so 181 also gives
        // -90.
        val titleOffset = -totalTextHeight / 2

        firstLabel.layoutAligned(
            0,
            illustrationBottomY + titleOffset,
            Gravity.CENTER_HORIZONTAL
        )
        secondLabel.layoutAligned(
            0,
            firstLabel.bottom,
            Gravity.CENTER_HORIZONTAL
        )
        footerLabel.layoutAligned(
            0,
            secondLabel.bottom,
            Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with margins so that onLayout can read their measured heights for
        // the bottom anchor, the free band and the label block.
        children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}

/**
 * Second gradient line, sharing size, weight and color arrays with PromptTitleStyler.
 */
private object PromptHeadlineStyler : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setText(R.string.notification_line_two_headline)
        view.textSize = 24f
        view.setFontWeight(700)
        view.setGradientFromResources(
            R.array.start_to_end_color_notification_colors,
            R.array.end_to_start_color_notification_colors
        )
    }
}

private object PromptIconStyler: (ImageView)-> Unit {
    override fun invoke(view: ImageView) {
        view.setImageResource(R.drawable.ic_notification_icon)
    }
}

/**
 * First gradient line; both the start-to-end and end-to-start color arrays are passed to
 * setGradientFromResources.
 */
private object PromptTitleStyler: (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setText(R.string.notification_line_one_label)
        view.textSize = 24f
        view.setFontWeight(700)
        view.setGradientFromResources(
            R.array.start_to_end_color_notification_colors,
            R.array.end_to_start_color_notification_colors
        )
    }
}

/**
 * Styles descriptionView: 48dp side margins and centered 12sp white text.
 */
private object PromptCaptionStyler : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setMargins(48.toPxInt(), 0, 48.toPxInt(), 0)
        view.setTextColor(0xFFFFFFFF.toInt())
        view.textSize = 12f
        view.setFontWeight(400)
        view.gravity = Gravity.CENTER
    }
}

/**
 * Styles titleView, whose 2dp top margin is its offset from the top edge in onLayout.
 */
private object PromptLabelStyler : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setMargins(48.toPxInt(), 2.toPxInt(), 48.toPxInt(), 0)
        view.setTextColor(0xFFFFFFFF.toInt())
        view.textSize = 18f
        view.setFontWeight(600)
        view.gravity = Gravity.CENTER
    }
}

/**
 * Styles hintView; its 20dp top margin is the gap below the action button that onLayout applies.
 */
private object PromptActionStyler : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setMargins(16.toPxInt(), 20.toPxInt(), 16.toPxInt())
        view.setText(R.string.notification_line_four)
        view.setTextColor(0xFFFFFFFF.toInt())
        view.textSize = 12f
        view.setFontWeight(400)
        view.gravity = Gravity.CENTER
    }
}
