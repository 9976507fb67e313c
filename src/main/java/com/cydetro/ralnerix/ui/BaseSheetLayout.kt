package com.cydetro.ralnerix.ui

import android.content.Context
import com.cydetro.common.LifecycleViewGroup

/**
 * Abstract base for layouts shown in a bottom sheet.
 *
 * The [dismissCallback] is invoked when the layout calls [dismiss].
 */
abstract class BaseSheetLayout(context: Context) : LifecycleViewGroup(context) {

    companion object {
        /** Instantiates the layout class whose name is stored in the given string resource. */
        fun fromClassNameRes(context: Context, classNameRes: Int): BaseSheetLayout {
            // The class name comes from a string resource, so the layout can be picked per
            // resource configuration without a compile-time reference.
            val className = context.getString(classNameRes)
            val clazz = Class.forName(className)
            // The class must have a public constructor taking only a Context. Otherwise this
            // throws, as it does for an unknown name or a non-BaseSheetLayout class.
            val constructor = clazz.getConstructor(Context::class.java)
            return constructor.newInstance(context) as BaseSheetLayout
        }
    }

    /**
     * Subclasses need no ready-time setup by default.
     */
    override fun onReady() {}

    /**
     * Callback to dismiss the enclosing sheet; no-op until set.
     */
    var dismissCallback: () -> Unit = {}

    /** Requests dismissal of the enclosing sheet. */
    fun dismiss() {
        dismissCallback.invoke()
    }
}
