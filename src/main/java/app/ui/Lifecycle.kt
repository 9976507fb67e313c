package app.ui

import android.content.Context
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import b.h_2
import l7.C_2
import l7.E_2
import l7.I_2
import l7.U_2
import S6.a_2

/**
 * 注册生命周期回调，在销毁时执行回调函数
 *
 * @param onDestroy 生命周期回调函数
 */
fun LifecycleOwner.doOnDestroy(onDestroy: () -> Unit) {
    lifecycle.a(
        object : DefaultLifecycleObserver {
            // Runs when the owner is destroyed; each call to doOnDestroy adds another observer.
            override fun onDestroy(owner: LifecycleOwner) {
                onDestroy.invoke()
            }
        },
    )
}

/**
 * 启动协程
 * @param action 要在协程中执行的代码块，在 Dispatchers.IO 调度器上执行
 */
fun Context.launchInActivity(action: suspend E_2.() -> Unit) {
    // When the context is not an h_2, action never runs.
    val activity = this as? h_2
    if (activity != null) {
        activity.lifecycleScope.launchWithScope(action)
    }
}

fun ViewModel.launchInViewModelScope(action: suspend E_2.() -> Unit) =
    viewModelScope.launchWithScope(action)

fun E_2.launchWithScope(action: suspend E_2.() -> Unit) {
    I_2.h(
        this,
        U_2.b + object : a_2(C_2.A), C_2 {
                override fun u0(e: Throwable) {
                }
            },
        action,
        2,
    )
}

/**
 * Does nothing unless the view's context is an h_2.
 */
fun View.launchInViewScope(action: suspend E_2.() -> Unit) {
    (context as? h_2)?.lifecycleScope?.launchInLifecycleScope(action)
}

fun LifecycleCoroutineScope.launchInLifecycleScope(action: suspend E_2.() -> Unit) {
    I_2.h(
        this,
        q7.u_2.a + LaunchExceptionHandler(C_2.A),
        action,
        2,
    )
}
