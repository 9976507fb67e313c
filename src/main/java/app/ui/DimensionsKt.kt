package app.ui

import android.content.res.Resources
import android.graphics.Color
import util.MathUtils

/**
 * 把数字按屏幕密度转化为Px（取整）
 */
inline val Number.pxInt: Int get() = MathUtils.roundToInt(toFloat() * Resources.getSystem().displayMetrics.density)

/**
 * 把数字按屏幕密度转化为Px
 */
inline val Number.px: Float get() = toFloat() * Resources.getSystem().displayMetrics.density

/**
 * 返回带有指定透明度的颜色
 */
fun withAlpha(color: Int, percent: Float): Int = Color.argb(
    MathUtils.roundToInt(percent * 0xff),
    Color.red(color),
    Color.green(color),
    Color.blue(color)
)
