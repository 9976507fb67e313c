package app.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * 把 decorView 的顶部 padding 置 0，并在 [container] 上挂一个 [PaddingRestoreListener]，
 * 用记录下来的原始 padding 在 attach 状态变化时恢复。
 */
class DecorPaddingListener(
    /**
     * 被监听 attach 状态变化的容器。
     */
    private val container: ViewGroup,
    /**
     * 需要调整 padding 的 decorView（Activity 的最外层 View）。
     */

    private val decorView: View,
) : View.OnApplyWindowInsetsListener {

    /**
     * 每次 WindowInsets 变化时调用。
     * 此方法不会对传入的 insets 做任何处理，
     * 只会把 decorView 的顶部 padding 设为 0，并注册恢复 padding 的监听。
     *
     * @return 原样返回 insets，不做变更，让后续组件仍可继续处理。
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {

        // 记录 decorView 当前 padding，后续用于恢复
        val rollbackInsets = Rect(
            decorView.paddingLeft,
            decorView.paddingTop,
            decorView.paddingRight,
            decorView.paddingBottom
        )

        // 设置 decorView 的顶部 padding 为 0，其余保持不变
        decorView.setPadding(
            rollbackInsets.left,
            0,
            rollbackInsets.right,
            rollbackInsets.bottom
        )

        // The padding was captured before the top was zeroed. Reading it after setPadding would
        // record a top of 0, and the original top could not be restored.
        container.addOnAttachStateChangeListener(
            PaddingRestoreListener(
                decorView,
                rollbackInsets,
                top = 0,
                bottom = rollbackInsets.bottom
            )
        )

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
