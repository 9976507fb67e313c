/*
 * Extensions for running code on lifecycle-bound coroutine scopes and for reacting to destruction.
 * Launches go through launchWithScope on IO or launchInLifecycleScope on Main, each adding a
 * handler that logs uncaught failures.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 注册生命周期回调，在销毁时执行回调函数
 *
 * @param onDestroy 生命周期回调函数
 */
fun LifecycleOwner.doOnDestroy(onDestroy: () -> Unit) {
    // If the owner is already destroyed, the registry starts the new observer at DESTROYED and
    // never dispatches ON_DESTROY to it.
    lifecycle.addObserver(
        object : DefaultLifecycleObserver {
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
fun Context.launchInActivity(action: suspend CoroutineScope.() -> Unit) {
    // When the context is not a ComponentActivity, action never runs.
    val activity = this as? ComponentActivity
    if (activity != null) {
        activity.lifecycleScope.launchWithScope(action)
    }
}

/**
 * Runs on Dispatchers.IO, so the action must switch to Main before touching views.
 */
fun ViewModel.launchInViewModelScope(action: suspend CoroutineScope.() -> Unit) =
    viewModelScope.launchWithScope(action)

fun CoroutineScope.launchWithScope(action: suspend CoroutineScope.() -> Unit) {
    // The block is passed by name because launch's second parameter is the start mode.
    launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Log.e("launchWithScope", "Coroutine failed", e) }, block = action)
}

/**
 * Does nothing unless the view's context is a ComponentActivity.
 */
fun View.launchInViewScope(action: suspend CoroutineScope.() -> Unit) {
    (context as? ComponentActivity)?.lifecycleScope?.launchInLifecycleScope(action)
}

fun LifecycleCoroutineScope.launchInLifecycleScope(action: suspend CoroutineScope.() -> Unit) {
    // Same as launchWithScope but on Main, for work that touches views.
    launch(Dispatchers.Main + CoroutineExceptionHandler { _, e -> Log.e("launchInLifecycleScope", "Coroutine failed", e) }, block = action)
}
