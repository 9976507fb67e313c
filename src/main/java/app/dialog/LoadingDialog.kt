/*
 * A dialog that cannot be cancelled hosts a LoadingView and records when it was shown. dismiss
 * uses that time to keep the dialog visible for a minimum period, while dismissNow closes it at
 * once.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog

open class LoadingDialog(private val context: Context) : AppCompatDialog(context) {

    val loadingView = LoadingView(context)
    var shownAt = 0L
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(loadingView)
        window?.setBackgroundDrawable(null)
        setCancelable(false)
    }

    override fun show() {
        // A finishing Activity is skipped here, so shownAt keeps its earlier value.
        if (context is Activity && context.isFinishing) return
        super.show()
        shownAt = System.currentTimeMillis()
    }

    // Keeps the dialog on screen for at least minShowTime before closing it
    override fun dismiss() {
        if (!isShowing) return
        val minShowTime = 800L
        val elapsedTime = System.currentTimeMillis() - shownAt
        // Example: a dismiss 300 ms after show waits 500 ms; a dismiss after 1000 ms waits 0.
        val delayTime = (minShowTime - elapsedTime).coerceAtLeast(0L)

        loadingView.postDelayed({
            // The dialog or Activity may have closed during the delay, so both are checked again
            // here.
            if (isShowing && (context as? Activity)?.isFinishing != true) {
                super.dismiss()
            }
        }, delayTime)
    }

    fun dismissNow() {
        if (!isShowing) return
        super.dismiss()
    }

    fun setMessage(message: String): Unit = loadingView.setMessage(message)
    fun setMessage(message: Int): Unit = loadingView.setMessage(message)
}
