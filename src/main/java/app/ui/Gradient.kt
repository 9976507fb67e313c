/*
 * Builds drawables and shaders for backgrounds: a LinearGradient running across a rect along one
 * of the eight GradientDrawable orientations, a ripple layer placed under a StateListDrawable, a
 * solid rounded GradientDrawable, and a GradientBorderDrawable wrapper around an existing
 * GradientDrawable. The ripple helper depends on createRippleDrawable, which takes the highlight
 * color from the theme.
 */
package app.ui

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.GradientDrawable.Orientation
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import kotlin.math.roundToInt

// 根据方向计算渐变的起点与终点
fun createLinearGradient(
    bounds: RectF,
    colors: IntArray?,
    orientation: GradientDrawable.Orientation,
): LinearGradient? {
    // With null colors, no shader is built, so callers must handle a null result.
    if (colors == null) return null
    // Each orientation maps to two corners of bounds; for example, TL_BR over (0,0,100,50) runs
    // from (0,0) to (100,50).
    val (start, end) = run {
        val topLeft = PointF(bounds.left, bounds.top)
        val bottomLeft = PointF(bounds.left, bounds.bottom)
        val topRight = PointF(bounds.right, bounds.top)
        val bottomRight = PointF(bounds.right, bounds.bottom)

        when (orientation) {
            Orientation.TOP_BOTTOM -> topLeft to bottomLeft
            Orientation.BOTTOM_TOP -> bottomLeft to topLeft
            Orientation.LEFT_RIGHT -> topLeft to topRight
            Orientation.RIGHT_LEFT -> topRight to topLeft
            Orientation.TL_BR -> topLeft to bottomRight
            Orientation.TR_BL -> topRight to bottomLeft
            Orientation.BL_TR -> bottomLeft to topRight
            Orientation.BR_TL -> bottomRight to topLeft
        }
    }
    // Null positions spread the colors evenly along the line, and CLAMP extends the end colors
    // beyond it.
    return LinearGradient(
        /* x0 */ start.x,
        /* y0 */ start.y,
        /* x1 */ end.x,
        /* y1 */ end.y,
        /* colors */ colors,
        /* positions */
        null, // 自动等间距分布
        /* tileMode */ Shader.TileMode.CLAMP
    )
}


/**
 * 构建带波纹背景的 LayerDrawable
 *
 * - 底层为波纹，上层为当前 StateListDrawable，并在左右各留出 inset；
 * - 波纹的圆角半径为当前 Drawable 宽度的一半；
 * - 可用于卡片按钮、分类标签、选中状态等控件。
 *
 */
fun StateListDrawable.createRippleLayerDrawable(context: Context): LayerDrawable {
    // The ripple layer is 2.2 times as wide as the drawable, and the inset splits the extra width
    // between the two sides; for example, a width of 40 gives an 88-wide mask and an inset of
    // (88-40)/2=24.
    val inset = ((this.intrinsicWidth * 2.2f).roundToInt() - this.intrinsicWidth) / 2
    val radius = this.intrinsicWidth / 2f
    val rippleMask = GradientDrawable().apply {
        setSize(
            (this@createRippleLayerDrawable.intrinsicWidth * 2.2f).roundToInt(),
            this@createRippleLayerDrawable.intrinsicHeight
        )
    }
    val rippleDrawable = rippleMask.createRippleDrawable(context, radius)
    // Layer 0 is the ripple and layer 1 is this drawable; it is inset only left and right, so it
    // stays at its own width, centred over the ripple.
    return LayerDrawable(arrayOf<Drawable>(rippleDrawable, this))
        .apply { setLayerInset(1, inset, 0, inset, 0) }
}

/**
 * 快速创建一个指定圆角和颜色的 [GradientDrawable]
 *
 * 支持四角独立圆角设置，常用于按钮、卡片、标签等背景。
 * 可用于实际显示或作为 RippleDrawable 的 mask 层。
 *
 * @param cornersDp 四个角的圆角值，共 8 个值：左上、右上、右下、左下各角的 x/y 半径
 * @param color 背景填充颜色（ARGB）
 * @return 构建好的 GradientDrawable 实例
 */
fun createSolidRoundedDrawable(
    cornersDp: FloatArray?,
    color: Int,
) = GradientDrawable().apply {
    setColor(color)
    orientation // 仅读取方向，不作修改
    cornerRadii = cornersDp // 设置控件四角圆角样式
}

/**
 * 将 GradientDrawable 转换为支持渐变边框的 GradientBorderDrawable。
 */
fun GradientDrawable.toGradientConfig(
    gradientColors: IntArray,
    padding: Int,
    strokeWidth: Float,
    orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
) = GradientBorderDrawable(this, padding, strokeWidth, 0, gradientColors, orientation)
