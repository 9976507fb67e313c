/*
 * Builds a dialog panel that stacks a rotating dot spinner, a title and a message. It observes the
 * activity-scoped ProgressViewModel. When finishedEvent emits true, the panel dismisses itself and
 * finishes the host activity with RESULT_OK. The spinner rotates while the panel is attached to a
 * window and is cancelled on detach. Measuring and layout stack the children vertically, summing
 * their heights with margins.
 */
package app.info

import app.R
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import app.ui.base.BaseDialog
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.toPxInt
import viewmodel.ProgressViewModel

internal class LoadingPanel(
        context: Context
) : BaseDialog(context) {

    /**
     * The context must be a ComponentActivity, or this cast throws. The view model is the
     * activity's instance, shared with anything else that obtains it from the same activity.
     */
    private val viewModel: ProgressViewModel by (context as ComponentActivity).viewModels()

    private val spinner = createImageDefault(width = 44.toPxInt(), height = 44.toPxInt(), style = SpinnerImageStyle)

    private val titleView = createCustomViewDefault(style = TitleTextStyle)

    private val messageView = createCustomViewDefault(style = MessageTextStyle)

    /**
     * Rotates the whole ImageView one full turn every 1000 ms. The linear interpolator keeps the
     * speed constant, and the animation repeats until cancelled.
     */
    private val rotationAnimator = ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f).apply {
        duration = 1000
        interpolator = LinearInterpolator()
        repeatCount = ValueAnimator.INFINITE
    }

    override fun onLifecycleCreated() {
        // The observation uses this panel as the lifecycle owner. A false value is ignored, so the
        // panel stays up.
        viewModel.finishedEvent.observe(this) { success ->
            if (!success) return@observe

            // The panel is dismissed before the activity finishes. If the context is not an
            // Activity, the safe cast means the panel is only dismissed.
            notifyDismissed()

            val activity = context as? Activity

            activity?.apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * The animator starts here and is cancelled on detach, so it does not keep looping after the
     * view leaves the window. Each reattach restarts it at 0 degrees.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        rotationAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        rotationAnimator.cancel()
    }

    /**
     * As in the measure pass, each child sits below the previous child's bottom plus its own top
     * margin. This means the spinner, title and message must be laid out in that order.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // spinner
        spinner.apply {
            val lp = spinner.layoutParams as? ViewGroup.MarginLayoutParams

            layoutAligned(
                    top = lp?.topMargin ?: 0
            )
        }

        // title
        titleView.apply {
            val lp = titleView.layoutParams as? ViewGroup.MarginLayoutParams

            layoutAligned(
                    top = spinner.bottom + (lp?.topMargin ?: 0)
            )
        }

        // message
        messageView.apply {
            val lp = messageView.layoutParams as? ViewGroup.MarginLayoutParams

            layoutAligned(
                    top = titleView.bottom + (lp?.topMargin ?: 0)
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        val measuredHeight = children.map { child ->
            child.heightWithMargins
        }.sum()

        setMeasuredDimension(
                widthMeasureSpec,
                View.resolveSize(measuredHeight, heightMeasureSpec)
        )
    }

    /**
     * TitleTextStyle sets no text, so the title stays empty until this is called.
     */
    fun setTitle(resId: Int) {
        titleView.setText(resId)
    }

    /**
     * The ring reaches 17 dp from its centre, plus a 2 dp round cap, for 19 dp in total. This
     * stays inside the 22 dp half-width of the 44 dp view.
     */
    private object SpinnerImageStyle : (ImageView) -> Unit {

        override fun invoke(imageView: ImageView) {
            imageView.setMarginsDefaulted(top = 40.toPxInt())

            imageView.setImageDrawable(DotSpinnerDrawable(imageView.resolveColor(R.color.accent)))

            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * The 30 dp bottom margin adds space below the message, which is the last child in the stack.
     */
    private object MessageTextStyle : (TextView) -> Unit {

        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(top = 2.toPxInt(), bottom = 30.toPxInt())

            textView.setTextStyle(size = 14f, color = R.color.accent, weight = 400)

            textView.setText(R.string.progress_message)
        }
    }

    /**
     * Styles the title with a 20 dp gap below the spinner. Its text comes from setTitle.
     */
    private object TitleTextStyle : (TextView) -> Unit {

        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(top = 20.toPxInt())

            textView.setTextStyle(size = 14f, color = R.color.accent, weight = 400)
        }
    }
}
