/*
 * Supplies the pages of a style carousel from the styles array. Each page is a full-size
 * GradientCardView. On bind, its background becomes a decoded bitmap with a gradient drawn over
 * it, and its label shows the style's title.
 */
package app.paywall

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.graphics.BitmapBackground
import app.ui.HeaderViewHolder
import app.util.AppConfig
import com.cydetro.ralnerix.R

// 风格轮播 Adapter
class StyleAdapter : RecyclerView.Adapter<HeaderViewHolder>() {

    /**
     * The page count follows styles, so adding a GradientStyle adds a page.
     */
    override fun getItemCount() = styles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        // MATCH_PARENT in both directions makes each card fill the whole RecyclerView, one style
        // per page.
        val cardView = GradientCardView(parent.context)
        cardView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return HeaderViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // A holder whose view is not a GradientCardView is left unchanged.
        val cardView = holder.itemView as? GradientCardView ?: return
        val style = styles[position]
        // The bitmap is decoded again on every bind. If decoding returns null, the !! below
        // throws.
        val bitmap = BitmapFactory.decodeResource(cardView.resources, style.iconRes)

        // 背景图上叠一层渐变遮罩
        val gradient = GradientBackground(cardView.colors, style.gradientPositions)
        val backgrounds = arrayOf<Drawable>(BitmapBackground(bitmap!!), gradient)

        // LayerDrawable draws its layers in array order, so the gradient is painted over the
        // bitmap.
        cardView.background = LayerDrawable(backgrounds)
        cardView.label.setText(style.titleRes)
    }

    /**
     * Every stop array has four entries to match the four colours in GradientCardView.colors. The
     * first style's stops depend on AppConfig.TEST. The last four entries use the same strings and
     * drawables as the rows in IconRowLayout.
     */
    val styles = arrayOf(
        GradientStyle(
            R.string.paywall_bottom_12,
            R.drawable.paywall_ico_style_monkey,
            if (AppConfig.TEST) floatArrayOf(0.32f, 0.56f, 0.75f, 1f) else floatArrayOf(0.05f, 0.5f, 0.75f, 1.0f)
        ),
        GradientStyle(
            R.string.paywall_bottom_13,
            R.drawable.paywall_ico_style_3d,
            floatArrayOf(0.05f, 0.5f, 0.75f, 1.0f)
        ),
        GradientStyle(
            R.string.paywall_bottom_14,
            R.drawable.paywall_ico_style_night_11,
            floatArrayOf(0.05f, 0.5f, 0.75f, 1.0f)
        ),
        GradientStyle(
            R.string.paywall_bottom_15,
            R.drawable.paywall_ico_style_pig_21,
            floatArrayOf(0.32f, 0.56f, 0.84f, 1f)
        ),
        GradientStyle(
            R.string.paywall_bottom_16,
            R.drawable.paywall_ico_style_duck_3,
            floatArrayOf(0.32f, 0.56f, 0.84f, 1f)
        )
    )
}
