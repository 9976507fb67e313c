/*
 * A dialog offering three ways to supply audio: pick a video, pick a document, or use the bundled
 * sample. The two option tiles share one row at half width each, with the sample button below
 * them. Each choice closes the dialog. The sample path first copies a raw resource into the cache
 * and then passes that file to the MainViewModel shared with the hosting activity.
 */
package audiosample

import android.content.Context
import app.R
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginTop
import app.ui.ShadowDrawable
import app.ui.base.BaseDialog
import app.ui.base.textButton as createPromotionalButton
import app.ui.resolveColor as getColorCompat
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.main.MainViewModel
import app.ui.setDebouncedClickListener
import app.ui.setMargins
import app.ui.setRoundedBackground
import app.ui.textView
import app.ui.toPx
import app.ui.toPxInt
import java.io.File
import java.io.FileOutputStream

class AudioExampleView(context: Context) : BaseDialog(context) {
    /**
     * The cast only works if the dialog is built with a ComponentActivity context. The delegate is
     * lazy, so the model is first fetched when the sample button runs loadExampleAudio.
     */
    private val viewModel by (context as ComponentActivity).viewModels<MainViewModel>()

    private val topOption = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(bottom = 22.toPxInt())
        setPadding(0, 54.toPxInt(), 0, 0)
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video, 0, 0)
        compoundDrawablePadding = 8.toPxInt()
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setText(R.string.frames_to_video_title)
        setRoundedBackground(8.toPx(), 0)
        // The dialog closes before the picker starts, so it is gone by the time the picker result
        // comes back.
        setDebouncedClickListener {
            dismiss()
            MainViewModel.pickVideo(context)
        }
    }

    private val bottomOption = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(bottom = 22.toPxInt())
        setPadding(0, 54.toPxInt(), 0, 0)
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.audio, 0, 0)
        compoundDrawablePadding = 8.toPxInt()
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setText(R.string.use_audio_file)
        setRoundedBackground(8.toPx(), 0)
        setDebouncedClickListener {
            dismiss()
            MainViewModel.pickDocument(context)
        }
    }

    private val playButton = createPromotionalButton(R.string.use_example, height = 44.toPxInt()).apply {
        setMargins(32.toPxInt(), 22.toPxInt(), 32.toPxInt(), 28.toPxInt())
        // This wraps whatever background createPromotionalButton already set, so it must run after
        // that builder has finished.
        background = ShadowDrawable(background, 2.toPx(), 22.toPx(), getColorCompat(2131099745))
        setDebouncedClickListener {
            loadExampleAudio(this@AudioExampleView)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val usableTop = 0

        topOption.layoutStart(0, usableTop)
        // Despite the names, the second tile starts at the first tile's right edge, so the two sit
        // side by side at the same top.
        bottomOption.layoutStart(topOption.right, usableTop)

        // The button sits below the tile row, offset by its own top margin.
        playButton.layoutAligned(
            startY = bottomOption.bottom + playButton.marginTop
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both options share the row, each taking half of the available width
        val cellWidth = MeasureSpec.getSize(widthMeasureSpec) / 2

        // Each tile is forced to exactly half the width. For example, 1081px gives 540px each and
        // drops one pixel.
        measureChild(topOption, MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        measureChild(bottomOption, MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        measureChildWithMargins(playButton, widthMeasureSpec, 0, heightMeasureSpec, 0)

        // Only topOption's height is counted for the row, so this assumes both tiles measure the
        // same height.
        val remainingHeight = topOption.heightWithMargins + playButton.heightWithMargins
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(remainingHeight, heightMeasureSpec))
    }

    /**
     * Closes the sheet.
     */
    private fun dismiss() = notifyDismissed()

     companion object {
         // The raw resource is opened on every call but copied only when the cache file is
         // missing. The file is then given to the view model, and the dialog closes.
         fun loadExampleAudio(exampleView: AudioExampleView) {
             val context = exampleView.context
             val inputStream = context.resources.openRawResource(R.raw.example)
             val f = File(context.cacheDir, "example.m4a")

             // The bundled sample is copied to the cache only once
             inputStream.use {
                 // An existing cache file is reused as it is, and the stream opened above is still
                 // closed by use.
                 if (!f.exists()) {
                     FileOutputStream(f).use { output -> inputStream.copyTo(output) }
                 }
             }

             exampleView.viewModel.selectAudioFile(context, f)
             exampleView.dismiss()
         }
     }
}
