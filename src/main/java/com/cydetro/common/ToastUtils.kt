/*
 * Shows short toasts from a string resource or from text. Every helper ends in ToastUtils.show
 * with a Context, which calls Toast.makeText with LENGTH_SHORT; only centerToast and showToastL
 * build their toast themselves. The forms without a context or view use BaseApplication.app, so
 * the application object must exist before they are called. The other names, objects and
 * extensions only forward to these.
 */
package com.cydetro.common

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import app.core.BaseApplication

/**
 * Short toasts. The forms without a context use the application context.
 */
object ToastUtils {
    @JvmStatic
    fun show(@StringRes res: Int) = show(BaseApplication.app, res)

    @JvmStatic
    fun show(message: CharSequence) = show(BaseApplication.app, message)

    @JvmStatic
    fun show(context: Context, @StringRes res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun show(context: Context, message: CharSequence) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    /**
     * Uses the view's own context, so the toast takes that context's resources and theme.
     */
    @JvmStatic
    fun show(view: View, @StringRes res: Int) = show(view.context, res)

    @JvmStatic
    fun showToast(@StringRes res: Int) = show(res)

    @JvmStatic
    fun showToast(context: Context, @StringRes res: Int) = show(context, res)

    @JvmStatic
    fun showToast(view: View, @StringRes res: Int) = show(view, res)

    @JvmStatic
    fun showInView(view: View, @StringRes res: Int) = show(view, res)

    @JvmStatic
    fun showViewToast(view: View, @StringRes res: Int) = show(view, res)

    @JvmStatic
    fun showToastMessage(message: CharSequence) = show(message)

    /**
     * Shows the text as an ordinary short toast, with no styling of its own.
     */
    @JvmStatic
    fun showError(message: CharSequence) = show(message)
}

object Toaster {
    fun show(@StringRes res: Int) = ToastUtils.show(res)

    fun showIn(view: View, @StringRes res: Int) = ToastUtils.show(view, res)
}

object ToastHelper {
    fun show(view: View, @StringRes res: Int) = ToastUtils.show(view, res)
}

fun showToast(@StringRes res: Int) = ToastUtils.show(res)

fun showToast(message: CharSequence) = ToastUtils.show(message)

fun Context.showToast(@StringRes res: Int) = ToastUtils.show(this, res)

fun Context.showToast(message: CharSequence) = ToastUtils.show(this, message)

fun View.showToast(@StringRes res: Int) = ToastUtils.show(this, res)

/**
 * ToastUtils has no form that takes a view and text, so this calls the context form directly.
 */
fun View.showToast(message: CharSequence) = ToastUtils.show(context, message)

fun View.showViewToast(@StringRes res: Int) = ToastUtils.show(this, res)

fun View.toast(@StringRes res: Int) = ToastUtils.show(this, res)

fun Context.toast(@StringRes res: Int) = ToastUtils.show(this, res)

fun View.showTip(@StringRes res: Int) = ToastUtils.show(this, res)

fun View.showTip(message: CharSequence) = ToastUtils.show(context, message)

/** A short toast shown in the middle of the screen. */
fun View.centerToast(message: CharSequence) {
    // Centred with zero x and y offsets; otherwise the same short toast.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
}

/**
 * The only helper that uses LENGTH_LONG; it does not go through ToastUtils.
 */
fun Context.showToastL(@StringRes res: Int) = Toast.makeText(this, res, Toast.LENGTH_LONG).show()
