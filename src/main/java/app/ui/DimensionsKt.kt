package app.ui

import android.content.res.Resources
import android.graphics.Color
import kotlin.math.roundToInt

/**
 * 把数字按屏幕密度转化为Px（取整）
 */
inline val Number.pxInt: Int get() = (toFloat() * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * 把数字按屏幕密度转化为Px
 */
inline val Number.px: Float get() = toFloat() * Resources.getSystem().displayMetrics.density

/**
 * 返回带有指定透明度的颜色
 */
fun withAlpha(color: Int, percent: Float): Int = Color.argb(
    (percent * 0xff).roundToInt(),
    Color.red(color),
    Color.green(color),
    Color.blue(color)
)
