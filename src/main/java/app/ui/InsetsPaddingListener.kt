package app.ui

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat

/**
 * 通用的 WindowInsets padding 应用监听器：把系统栏 insets 设为所监听 View 的 padding，
 * 使内容不会被状态栏、导航栏等系统区域遮挡。
 *
 * left/right 始终应用，top/bottom 由参数决定是否生效。
 *
 * @property applyTop 是否应用 `insets.top` 到 padding（默认 false）
 * @property applyBottom 是否应用 `insets.bottom` 到 padding（默认 false）
 */
class InsetsPaddingListener(
    private val applyTop: Boolean = false,
    private val applyBottom: Boolean = false,
) : View.OnApplyWindowInsetsListener {

    /**
     * The padding is replaced, not added to, so padding from the layout is lost. Top and bottom
     * become 0 when not applied.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // 转换为兼容版 insets
        val compat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        // 7 = 状态栏 | 导航栏 | 标题栏
        val systemInsets = compat.getInsets(WindowInsetsCompat.Type.systemBars())

        // 将 left/right 始终应用，top/bottom 按参数决定是否生效
        v.setPadding(
            systemInsets.left,
            if (applyTop) systemInsets.top else 0,
            systemInsets.right,
            if (applyBottom) systemInsets.bottom else 0
        )

        // The insets are returned unconsumed for other listeners and child views.
        return insets
    }
}
