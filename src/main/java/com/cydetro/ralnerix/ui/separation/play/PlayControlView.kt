/*
 * Lays out a custom ViewGroup holding a seek bar, an elapsed-time label, a total-time label, and
 * play/pause, rewind and forward buttons, all driven by the activity-scoped PlayerViewModel.
 * onReady observes the view model's position, duration and playing state to update the labels, the
 * seek bar and the play/pause icon. While the user drags the seek bar, incoming positions are
 * ignored, and releasing the bar hands the chosen progress to seekToPosition. onMeasure stacks
 * three rows vertically, and onLayout places each child relative to children already laid out, so
 * the order of its steps matters.
 */
package com.cydetro.ralnerix.ui.separation.play

import app.play.PlayTime as EventTracker
import app.play.PlayerViewModel
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import app.ui.DimenConverter
import app.ui.DrawableHelper
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import com.cydetro.common.LifecycleViewGroup

class PlayControlView(context: Context):LifecycleViewGroup(context){

    /**
     * The cast throws unless the view's context is a ComponentActivity, and the view model is the
     * one shared by that activity's other users.
     */
    private val viewModel: PlayerViewModel by (this.context as ComponentActivity).viewModels()

    private val seekBar:SeekBar
    /**
     * True from touch start to touch stop on the seek bar, so the position observer leaves the
     * thumb under the user's finger.
     */
    var seekbarActive=false

    private val currentTimeView:AppCompatTextView
    private val durationView:AppCompatTextView

    private val playPauseButton:AppCompatImageView
    private val rewindButton:AppCompatImageView
    private val forwardButton:AppCompatImageView

    val vm  get() = viewModel

    init {

        seekBar=SeekBar(context).apply{
            layoutParams= ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            ViewStyler.setMargins(this, left = DimenConverter.dp(4), top = DimenConverter.dp(16), right = DimenConverter.dp(4))
            thumbTintList= ColorStateList.valueOf(Color.WHITE)
            progressTintList=ColorStateList.valueOf(Color.WHITE)
            progressDrawable=ViewUtils.drawable(this, 2131230854)

            setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Runs for both user drags and programmatic setProgress calls, so the elapsed
                    // label follows the thumb during a drag even while observer updates are
                    // suppressed.
                    currentTimeView.text= EventTracker.formatDuration(progress)
                }

                override fun onStartTrackingTouch(bar: SeekBar?) {
                    seekbarActive=true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    seekbarActive=false
                    // A seek happens once, on release, rather than on every progress change.
                    seekToPosition(seekBar.progress)
                }
            })
        }.also { addView(it) }

        currentTimeView=ViewFactory.textView(this, init = StartTimeStyle)

        durationView=ViewFactory.textView(this, init = EndTimeStyle)

        playPauseButton=ViewFactory.imageView(this, width = DimenConverter.dp(60), height = DimenConverter.dp(60)).also { view ->
            ViewStyler.setMargins(view, top = DimenConverter.dp(16), bottom = DimenConverter.dp(30))
            view.setImageResource(2131231006)
            view.scaleType=ImageView.ScaleType.CENTER_CROP

            ViewClickBinder.setOnClick(view, PlayPauseClickListener(this@PlayControlView))
        }

        rewindButton=ViewFactory.imageView(this).also { view ->
            ViewStyler.setMargins(view, left = DimenConverter.dp(24))
            view.setImageResource(2131230941)
            ViewClickBinder.setOnClick(view, RewindClickListener(this@PlayControlView))
        }

        forwardButton=ViewFactory.imageView(this).also { view ->
            ViewStyler.setMargins(view, right = DimenConverter.dp(24))
            view.setImageResource(2131230907)
            ViewClickBinder.setOnClick(view, ForwardClickListener(this@PlayControlView))
        }

        layoutParams= ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        DrawableHelper.setRoundedBackground(this, radius = DimenConverter.dpFloat(22), color = ViewUtils.color(this, 2131099683))

    }

    override fun onReady(){

        // Observing with this view as LifecycleOwner means updates arrive only while its lifecycle
        // is active.
        viewModel.currentPosition.observe(this) { position ->
            if(!seekbarActive)
            {
                // Requires the view model never to post a null position; a null value would throw
                // here.
                currentTimeView.text=EventTracker.formatDuration(position!!)
                seekBar.setProgress(
                    position,
                    true
                )
            }
        }

        viewModel.duration.observe(this) { duration ->
            durationView.text= EventTracker.formatDuration(duration!!)
            // The seek bar's max becomes the duration, so its progress uses the same units as the
            // position values passed to setProgress and seekToPosition.
            seekBar.max=duration
        }

        viewModel.isPlaying.observe(this) { playing ->
            val imgId=if(playing!!) 2131231006 else  2131231011
            playPauseButton.setImageResource(imgId)
        }

    }



    private object StartTimeStyle: (TextView) -> Unit {
        override fun invoke(view: TextView) {
            ViewStyler.setMargins(view, left = DimenConverter.dp(16), top = DimenConverter.dp(4))
            view.setTextColor(ViewUtils.color(view, 2131100510))
            view.textSize=12f
        }
    }

    private object EndTimeStyle: (TextView) -> Unit{
        override fun invoke(view: TextView) {
            ViewStyler.setMargins(view, right = DimenConverter.dp(16))
            view.setTextColor(ViewUtils.color(view, 2131100510))
            view.textSize=12f
        }
    }

    fun seekToPosition(p:Int){
        // Without a known duration nothing is sought. Otherwise p is clamped into 0..duration:
        // with a duration of 5000, p = -300 becomes 0 and p = 7200 becomes 5000, before the view
        // model's player seeks to it.
        val totalTime=viewModel.duration.value ?: return
        val tp=if(p<0) 0 else if(p>totalTime) totalTime else p
        viewModel.player.seekTo(tp)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height=0
        // Only the seek bar is measured with its margins deducted from the available space; the
        // other children are measured without margin deductions.
        measureChildWithMargins(seekBar,widthMeasureSpec,0,heightMeasureSpec,0)

        children.filter { it != seekBar }.forEach {
            measureChild(it,widthMeasureSpec,heightMeasureSpec)
        }

        // The total height is the seek bar row, plus the time row, plus the button row. The
        // duration label shares the time row, and the rewind and forward buttons sit beside
        // play/pause, so none of them adds height.
        height+=ViewUtils.measuredHeightWithMargins(seekBar)+ViewUtils.measuredHeightWithMargins(currentTimeView)

        height+=ViewUtils.measuredHeightWithMargins(playPauseButton)

        setMeasuredDimension(widthMeasureSpec,View.resolveSize(height,heightMeasureSpec))

    }

    /**
     * Children are placed in this order because each later step reads the bounds of children
     * placed before it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        val lp=seekBar.layoutParams as? ViewGroup.MarginLayoutParams
        ViewUtils.layoutChild(lp?.leftMargin ?: 0, lp?.topMargin ?: 0,
                    Gravity.START, seekBar)

        val lp2=currentTimeView.layoutParams as? ViewGroup.MarginLayoutParams
        ViewUtils.layoutChild(lp2?.leftMargin ?: 0,
            seekBar.bottom+ (lp2?.topMargin ?: 0),
            Gravity.START, currentTimeView)


        val lpEnd=durationView.layoutParams as? ViewGroup.MarginLayoutParams
        ViewUtils.layoutChild(lpEnd?.rightMargin ?: 0,
            currentTimeView.top,
            Gravity.END, durationView)

        // Play/pause is centred horizontally below the time row, after its top margin.
        ViewUtils.layoutChild(0, currentTimeView.bottom + ((playPauseButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0), Gravity.CENTER_HORIZONTAL, playPauseButton)

        ViewUtils.layoutChild(
            playPauseButton.left - ((forwardButton.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0) - forwardButton.measuredWidth,
            ViewUtils.centerY(playPauseButton) - ViewUtils.halfMeasuredHeight(forwardButton),
            Gravity.START, forwardButton)

        // The rewind button starts its left margin past the play button's right edge, mirroring
        // the forward button on the other side.
        ViewUtils.layoutChild(playPauseButton.right + ((rewindButton.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            ViewUtils.centerY(playPauseButton) - ViewUtils.halfMeasuredHeight(rewindButton),
            Gravity.START, rewindButton)

    }

}
