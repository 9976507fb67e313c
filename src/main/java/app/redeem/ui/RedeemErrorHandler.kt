/*
 * Turns any failure that reaches it into one fixed error toast on the given activity.
 */
package app.redeem.ui

import android.app.Activity
import com.cydetro.common.ToastUtils
import com.cydetro.ralnerix.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A redeem request that throws tells the user it failed.
 */
class RedeemErrorHandler(
    key: CoroutineContext.Key<CoroutineExceptionHandler>,
    private val activity: Activity,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Every throwable gives the same toast, and its type and message are not used. The element is
     * registered under the key passed in, so coroutines look it up there.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        ToastUtils.showToast(activity, R.string.redeem_error_failed)
    }
}
