package app.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge

/**
 * Extension functions for [View] to enable background decor.
 */
object ViewDecorUtils {
    /**
     * Extension function: Enable edge-to-edge display of the window and apply padding to the top and bottom of the view.
     *
     * @param edgeFlags The edges to which the paddings are applied. Flag `4` applies the padding to the top edge, flag `0x10` to the bottom edge.
     *
     * Adjusts the padding based on the insets (system bars) and applies it to the specified edges.
     */
    fun ComponentActivity.enableEdgeToEdge(edgeFlags: Int = 0) {
        // Apply top or bottom paddings based on the edgeFlags provided
        val applyTop = edgeFlags and 4 != 0
        // Flags combine by bits: 0x14 pads both top and bottom, and any other bits are ignored.
        val applyBottom = edgeFlags and 0x10 != 0

        // The same dark style is used for the status bar and the navigation bar
        val barStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        enableEdgeToEdge(barStyle, barStyle)

        // Set an OnApplyWindowInsetsListener to dynamically apply padding to the top and bottom
        window?.decorView?.setOnApplyWindowInsetsListener(InsetsPaddingListener(applyTop, applyBottom))
    }

    /** The static form, `ViewDecorUtils.enableEdgeToEdge(activity, flags)`. */
    @JvmName("enableEdgeToEdgeOf")
    fun enableEdgeToEdge(activity: ComponentActivity, edgeFlags: Int) = activity.enableEdgeToEdge(edgeFlags)

    /**
     * Extension function: Applies DecorInsetsListener to the ViewGroup to handle the insets and dynamically adjust padding.
     *
     * This function applies the [DecorPaddingListener] with the root view of the hosting Activity to this ViewGroup to dynamically adjust its padding based on insets.
     */
    fun ViewGroup.applyDecorInsets() {
        // Get the Activity that hosts this ViewGroup
        val activity = context as? Activity
        // Does nothing when the context is not itself an Activity, for example a ContextWrapper
        // around one.
        if (activity != null) {
            // Get the root view of the window
            val decorView = activity.window?.decorView
            decorView?.let {
                setOnApplyWindowInsetsListener(DecorPaddingListener(this, it))
            }
        }
    }

    /**
     * 将面板背景设置为 `drawable`，避免修改内边距（padding）
     *
     * @param drawable 要设置的背景 `drawable`
     */
    fun View.setBackgroundKeepPadding(drawable: Drawable?) {
        // Setting a background can replace the padding with the drawable's own padding, so the
        // current values are captured first and reapplied afterwards.
        val rect = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
        background = drawable
        setPadding(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * 将资源 ID 对应的图片作为当前 Activity 的 `DecorView` 背景。
     *
     * @param resId：资源标识符
     */
    fun View.setBackgroundFromResource(resId: Int) {
        // 解码指定资源 ID 的 Bitmap
        val bitmap = BitmapFactory.decodeResource(resources, resId)
        //  将新的背景设置为该 Bitmap 的 Drawable
        setBackgroundWhenAttached(ScaledBitmapDrawable(bitmap!!, true))
    }


    /**
     * 获取当前 [Activity] 的根布局 `DecorView`，
     *
     * 动态设置 [drawable] 为 `DecorView` 的背景，当前布局脱离 Window 时恢复原背景
     */
    fun View.setBackgroundWhenAttached(drawable: Drawable) {
        // 获取宿主 Activity
        val context = context as? Activity
        if (context != null) {
            // 获取当前 Activity 的根布局 DecorView
            val decorView = context.window?.decorView
            if (decorView != null) {
                // If already attached, the DecorView background is swapped now; otherwise the swap
                // waits for the first attach.
                if (this.isAttachedToWindow) {
                    // 当前布局已关联到 Window，直接设置 DecorView 的背景
                    // 获取 DecorView 原背景
                    val oldBackground = decorView.background
                    // 将 DecorView 的背景设置为 drawable
                    decorView.setBackgroundKeepPadding(drawable)
                    // Checked again after the swap; when this view is no longer attached, the old
                    // background goes back at once and no restore listener is added.
                    if (!this.isAttachedToWindow) {
                        decorView.setBackgroundKeepPadding(oldBackground)
                        return
                    }
                    // 当前布局脱离 Window 时，恢复 DecorView 的原背景
                    addOnAttachStateChangeListener(
                        BackgroundRestoreListener(
                            this,
                            decorView,
                            oldBackground,
                        ),
                    )
                } else {
                    /**
                     * 如果当前布局尚未关联到 Window，需监听当前布局是否已关联到 Window，
                     * 关联后再设置 `decorView` 的背景
                     */
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        // The listener removes itself first, so only the first attach swaps the
                        // background.
                        override fun onViewAttachedToWindow(v: View) {
                            // 已关联到 Window，移除该监听
                            v.removeOnAttachStateChangeListener(this)

                            // 获取 DecorView 原背景
                            val oldBackground = decorView.background
                            // 将 DecorView 的背景设置为 drawable
                            decorView.setBackgroundKeepPadding(drawable)

                            // Same re-check as the attached path: undo the swap and skip the
                            // restore listener if the view has already detached.
                            if (!this@setBackgroundWhenAttached.isAttachedToWindow) {
                                decorView.setBackgroundKeepPadding(oldBackground)
                                return
                            }
                            // 当前布局脱离 Window 时，恢复 DecorView 的原背景
                            this@setBackgroundWhenAttached.addOnAttachStateChangeListener(
                                BackgroundRestoreListener(
                                    this@setBackgroundWhenAttached,
                                    decorView,
                                    oldBackground,
                                ),
                            )
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            // no-op
                        }
                    })
                }
            }
        }
    }

    /**
     * Restores the DecorView background saved before the swap, which may be null, on the first
     * detach of view, then unregisters itself so it runs once.
     */
    private class BackgroundRestoreListener(
        private val view: View,
        private val decorView: View,
        private val oldBackground: Drawable?,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // no-op
        }

        override fun onViewDetachedFromWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            decorView.setBackgroundKeepPadding(oldBackground)
        }
    }
}
