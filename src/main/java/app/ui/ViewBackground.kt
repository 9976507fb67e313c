package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * 应用 ActionBar Item 背景样式
 */
fun View.applyActionBarItemBackground() {
    // The background follows the current theme's actionBarItemBackground attribute.
    setBackgroundResource(context.resolveAttrResId(android.R.attr.actionBarItemBackground))
}

/**
 * 设置渐变背景
 * @param cornerRadiusPx 圆角
 * @param colors 渐变色
 * @param orientation 渐变方向
 */
fun View.setGradientBackground(
    cornerRadiusPx: Float,
    colors: IntArray,
    orientation: GradientDrawable.Orientation,
) {
    val gradient = GradientDrawable().apply {
        cornerRadius = cornerRadiusPx
        this.colors = colors
        this.orientation = orientation
    }
    // The gradient is wrapped so touches show a ripple whose mask uses the same corner radius.
    background = gradient.createRippleDrawable(context, cornerRadiusPx)
}

/**
 * 为 View 设置水平渐变背景（如按钮、头像边框等）
 *
 * 使用统一函数 [View.setGradientBackground]，固定方向为从左到右。
 *
 * @param cornerRadiusPx 圆角半径
 * @param gradientColors 渐变色数组，例如 intArrayOf(Color.RED, Color.BLUE)
 */
fun View.setHorizontalGradientBackground(
    cornerRadiusPx: Float,
    gradientColors: IntArray,
) {
    setGradientBackground(
        cornerRadiusPx = cornerRadiusPx,
        colors = gradientColors,
        orientation = GradientDrawable.Orientation.LEFT_RIGHT // 从左到右
    )
}

/**
 * 设置 View 的圆角背景 + 可选描边 + 点击 ripple 效果
 *
 * 适用于快速统一 View 的背景样式，例如商品卡片、按钮等。
 *
 * @param cornerRadiusPx 圆角大小
 * @param color 背景填充颜色，可为 null 表示不设置
 * @param strokeWidthPx 描边宽度（可选）
 * @param strokeColor 描边颜色（可选）
 */
fun View.setRoundedBackground(
    cornerRadiusPx: Float = 0f,
    color: Int? = null,
    strokeWidthPx: Int = 0,
    @ColorInt strokeColor: Int? = null,
) {
    // A null color or null strokeColor leaves that part unset. The result is then wrapped in a
    // ripple with a matching mask radius.
    val drawable = createStrokedRoundRect(
        cornerRadius = cornerRadiusPx,
        strokeWidthPx = strokeWidthPx,
        strokeColor = strokeColor,
        fillColor = color
    )
    background = drawable.createRippleDrawable(context, cornerRadiusPx)
}

/**
 * 应用水波纹背景样式
 */
fun View.applyRippleBackground() {
    setBackgroundResource(context.resolveAttrResId(android.R.attr.selectableItemBackground))
}

/**
 * 设置带圆角矩形边框和填充色的背景
 * 适用于需要自定义描边与填充颜色的圆角控件
 *
 * ⚠特别注意：此方法会覆盖原有的 background，如你需要保留 RippleDrawable 或 forGround 等特性，请手动管理背景层。
 *
 * @param cornerRadius 圆角
 * @param strokeWidthPx 描边宽度
 * @param strokeColor 描边颜色
 * @param fillColor 填充颜色（可为空）
 */
fun View.setStrokedRoundBackground(
    cornerRadius: Float,
    strokeWidthPx: Int = 0,
    @ColorInt strokeColor: Int? = null,
    @ColorInt fillColor: Int? = null,
) {
    // Unlike setRoundedBackground, this adds no ripple wrapper. The background is the plain
    // GradientDrawable.
    background = createStrokedRoundRect(
        cornerRadius = cornerRadius,
        strokeWidthPx = strokeWidthPx,
        strokeColor = strokeColor,
        fillColor = fillColor
    )
}

/**
 * 创建带描边与填充的圆角矩形 Drawable
 *
 * 适用于按钮、卡片、浮层等背景定制。
 *
 * @param cornerRadius 圆角半径
 * @param strokeWidthPx 描边宽度，默认 0（无描边）
 * @param strokeColor 描边颜色（可空）
 * @param fillColor 填充颜色（可空）
 * @return 带圆角与描边的 GradientDrawable
 */
fun createStrokedRoundRect(
    cornerRadius: Float,
    strokeWidthPx: Int = 0,
    @ColorInt strokeColor: Int? = null,
    @ColorInt fillColor: Int? = null,
): GradientDrawable {
    return GradientDrawable().apply {
        // A fill or stroke is applied only when its color is non-null. With a null strokeColor
        // there is no stroke, even if strokeWidthPx is greater than 0.
        fillColor?.let { setColor(it) }
        strokeColor?.let { setStroke(strokeWidthPx, it) }
        this.cornerRadius = cornerRadius
    }
}

/**
 * 创建 StateListDrawable（选中/未选中）
 * @param normalId 普通状态 drawable 资源 id
 * @param selectedId 选中状态 drawable 资源 id
 */
fun View.createStateListBackground(@DrawableRes normalId: Int, @DrawableRes selectedId: Int) =
    createSelectedStateDrawable(getDrawableRes(normalId), getDrawableRes(selectedId))

/**
 * 创建区分选中/未选中的 StateListDrawable 背景
 *
 * 仅支持 state_selected 状态（适用于 Checkable View 或卡片）
 *
 * @param normal 普通状态背景 drawable
 * @param selected 选中状态背景 drawable
 * @return 含选中状态的 StateListDrawable
 */
fun View.createSelectedStateDrawable(normal: Drawable, selected: Drawable): StateListDrawable {
    return StateListDrawable().apply {
        // Order matters here. StateListDrawable uses the first state set that matches, and the
        // empty set matches every state, so the selected entry must be added before it.
        addState(intArrayOf(android.R.attr.state_selected), selected)
        addState(intArrayOf(), normal)
    }
}

/**
 * 将当前 Drawable 包装为支持波纹效果的 RippleDrawable。
 *
 * 特点：
 * - 使用圆角矩形作为 mask 遮罩；
 * - 保留原始图层（内容不变，不会被矩形遮罩挡住）；
 * - 适用于本身已带圆角或裁剪的 Drawable（如 GradientDrawable、StateListDrawable）；
 * - 自动跟随主题的 colorControlHighlight 颜色。
 *
 * @param context 上下文，用于读取主题颜色
 * @param radius 波纹范围的圆角半径，通常与 Drawable 自身圆角一致
 * @return 可直接用于 `setBackground(...)` 的 RippleDrawable
 */
fun Drawable.createRippleDrawable(context: Context, radius: Float): RippleDrawable {
    // 读取主题中的波纹颜色
    val colorAttr = context.resolveAttrResId(android.R.attr.colorControlHighlight)
    val color = ContextCompat.getColorStateList(context, colorAttr)!!

    // 创建纯色矩形作为 mask
    val mask = GradientDrawable().apply {
        cornerRadius = radius
        // Any opaque color works here. The mask only limits the ripple to the rounded shape.
        setColor(Color.WHITE) // 用于 mask 时颜色不影响 alpha
    }

    // The ripple draws over `this`, and the content stays unclipped. The mask bounds only the
    // ripple.
    return RippleDrawable(color, this, mask)
}
