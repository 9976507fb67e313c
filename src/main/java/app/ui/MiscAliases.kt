package app.ui

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Small view helpers callers use that had no implementation in the tree.
 */

fun View.screenWidthOf(): Int = resources.displayMetrics.widthPixels

val Context.screenHeight: Int get() = resources.displayMetrics.heightPixels

fun View.minimumHeightOf(): Int = minimumHeight

/** True on short screens, under 640dp high, where layouts stack their views more tightly. */
fun View.isCompactLayout(): Boolean =
    resources.displayMetrics.heightPixels / resources.displayMetrics.density < 640

val View.isRtl: Boolean get() = isRtl()

var View.visible: Boolean
    get() = isVisible
    set(value) {
        isVisible = value
    }

fun View.setVisibility(visible: Boolean) {
    isVisible = visible
}

fun ImageView.svg(@DrawableRes res: Int) = setImageResource(res)

fun ImageView.setIcon(@DrawableRes res: Int) = setImageResource(res)

/** A single-line input with its text centred vertically. */
fun EditText.setupInput() {
    isSingleLine = true
    gravity = Gravity.CENTER_VERTICAL or Gravity.START
}

fun EditText.setupEditText() = setupInput()

/** An OnSeekBarChangeListener that only reports progress changes. */
class SeekBarListenerAdapter(
    private val onProgressChanged: (SeekBar, Int, Boolean) -> Unit,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
        onProgressChanged.invoke(seekBar, progress, fromUser)

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}

fun SeekBar.doOnProgressChanged(listener: (SeekBar, Int, Boolean) -> Unit) =
    setOnSeekBarChangeListener(SeekBarListenerAdapter(listener))

/** Shows [dialog] while [block] runs, see [launchMainWithDialog]. */
fun CoroutineScope.launchWithDialog(dialog: Dialog, block: suspend CoroutineScope.() -> Unit) =
    launch { launchMainWithDialog(dialog, block) }

object ClickFeedback {
    fun attach(view: View) = view.applyPressEffect()
}

/** Runs [block] on the IO dispatcher in the hosting activity's scope, see [launchInActivity]. */
fun View.launchIO(block: suspend CoroutineScope.() -> Unit) = context.launchInActivity(block)
