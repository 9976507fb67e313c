/*
 * Builds an upload screen as a hand-laid-out ViewGroup: a header icon button, a size label, a
 * hint, a row of record and upload buttons, a file list, a disk-usage note and a continue button.
 * The two buttons launch the hosting ZenvoNixActivity's result launchers to record or pick audio
 * files. refreshSize runs on every attach: it reloads the list from AudioCache, updates the
 * continue button's dimmed state and rewrites the usage note. Continue compares AudioCache's total
 * bytes with the byte limit, then either shows a toast or switches the view model to edit mode.
 * onMeasure and onLayout stack the children top to bottom, and the list gets whatever height
 * remains.
 */
package app.zenvonix

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop

import app.ui.layoutAligned
import app.ui.getHeightWithMargins
import app.ui.getHorizontalMargins
import app.ui.createCustomViewDefault
import app.ui.createRecyclerView
import app.ui.dp
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMargins
import app.ui.setMarginsDefaulted
import app.ui.setStrokedRoundBackground
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.base.createIconButton
import app.ui.base.createTitledText
import app.ui.base.setDimmed

import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.common.ToastUtils
import com.cydetro.singwake.R
import com.cydetro.singwake.custom.ZenvoNixActivity

import app.custom.voice.VoiceMode
import app.util.MimeTypes

import app.menu.MenuItem

import app.analytics.Analytics

import app.audio.AudioCache

private const val MAX_FILE_SIZE_MB = 45
/**
 * Decimal megabytes (45 × 1,000,000), the same unit refreshSize uses when it divides by 1000 ×
 * 1000 for display.
 */
private const val MAX_FILE_SIZE_B = 45_000_000L

/**
 * header: back button
 * record and upload button
 * list of files
 * disk usage of the files
 * continue title view
 */
class UploadPanelView(context: Context) : ViewGroup(context) {

    private val headerView = createIconButton(R.drawable.ic_back_24dp)
    private val sizeLabel = createCustomViewDefault {
        text = "0 MB / $MAX_FILE_SIZE_MB MB"
    }
    private val hintLabel = createCustomViewDefault {
        setMarginsDefaulted(marginStart = 16.dp, marginTop = 26.dp)
        setTextStyle(18f, R.color.colorTint, 500)
        setText(R.string.text_upload_reference_file)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_21dp, 0, 0, 0)
        compoundDrawablePadding = 2.dp
    }
    /**
     * Order matters: recordButton binds entry 0 and uploadButton binds entry 1 through
     * setAsButton, whose click listener runs the entry's action.
     */
    private val menuItems = arrayOf(
        MenuItem(R.string.btn_record_audio, R.drawable.ic_chevron_right_24dp) {
            // Requires hosting in ZenvoNixActivity; with any other context this cast throws.
            val activity = context as ZenvoNixActivity
            activity.recordLauncher.launch(Intent(context, RecordActivity::class.java))
            Analytics.onEvent("myVoice_uploadPage_record_click")
        },
        MenuItem(R.string.btn_upload_files, R.drawable.ic_arrow_right_24dp) {
            val activity = context as ZenvoNixActivity
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "audio/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.AUDIO_TYPES)
            activity.pickFileLauncher.launch(intent)
            Analytics.onEvent("myVoice_uploadPage_upload_click")
        }
    )
    /**
     * The wrap-content width here is only a start value, because onMeasure overwrites both
     * buttons' widths with half of the row.
     */
    private val recordButton = createCustomViewDefault(width = -2, height = 48.dp) {
        menuItems[0].setAsButton(this)
    }
    private val uploadButton = createCustomViewDefault(width = -2, height = 48.dp) {
        menuItems[1].setAsButton(this)
    }
    private val adapter = FileListAdapter()
    // Hide first divider
    private val listLayoutManager = ListLayoutManager(context)
    /**
     * Width fills the parent, and onMeasure measures the list last so it gets the height left over
     * by the other children.
     */
    private val listView = createRecyclerView(width = -1) {
        setMarginsDefaulted(marginTop = 16.dp)
        adapter = this@UploadPanelView.adapter
        // The divider decoration is set up before addItemDecoration attaches it, so the first draw
        // already uses these insets, colour and thickness.
        listLayoutManager.run {
            val inset = 16.dp
            dividerInsetStart = inset
            dividerInsetEnd = inset
            dividerColor = resolveColor(R.color.colorStroke)
            dividerThickness = 0.5.dp
        }
        addItemDecoration(listLayoutManager)
        overScrollMode = View.OVER_SCROLL_NEVER
    }
    private val sizeText = createCustomViewDefault(-1, -2) {
        setMarginsDefaulted(marginStart = 40.dp, marginTop = 12.dp, marginEnd = 40.dp)
        setText(R.string.sign_custom_voice_upload_disk_usage_tips)
        setTextColor(resolveColor(R.color.hint_text))
        textSize = 12f
        setFontWeight(400)
        setLineSpacing(2.toPx(), 1f)
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val continueButton = createTitledText(R.string.text_continue)

    init {
        // Both vertical margins count in onMeasure's height sum. onLayout puts uploadButton at
        // recordButton.top, so uploadButton only needs its end margin.
        recordButton.setMargins(left = 16.dp, top = 20.dp, right = 8.dp, bottom = 24.dp)
        uploadButton.setMarginsDefaulted(marginEnd = 16.dp)
        continueButton.setMarginsDefaulted(marginStart = 16.dp, marginTop = 6.dp, marginEnd = 16.dp)
        continueButton.setDebouncedClickListener {
            Analytics.onEvent("myVoice_uploadPage_continue_click")
            val bytes = AudioCache.totalBytes()
            // The comparison is strict: exactly 45,000,000 bytes passes, while 45,000,001 shows
            // the size toast.
            if (bytes > MAX_FILE_SIZE_B) {
                ToastUtils.show(context.getString(R.string.check_upload_file_size_tips, "%dMB".format(MAX_FILE_SIZE_MB)))
            } else {
                (context as? ZenvoNixActivity)?.apply {
                    voiceViewModel.mode.value = VoiceMode.EDIT
                }
            }
        }
        // Initial state until refreshSize runs on attach.
        continueButton.setDimmed(false)
    }

    fun refreshSize() {
        val files = AudioCache.listFiles()
        adapter.submitList(files)
        // Update continue button
        continueButton.setDimmed(files.isNotEmpty())
        // Update `X MB / Y MB`
        val maxText = "%dMB".format(MAX_FILE_SIZE_MB)
        // Example: 12,345,678 bytes becomes 12.345678, shown as "12.35MB" with the default
        // locale's formatting.
        val usedText = "%.2fMB".format(AudioCache.totalBytes() / (1000f * 1000f))
        // The string resource receives maxText, usedText and maxText again as its format
        // arguments.
        sizeText.text = context.getString(R.string.sign_custom_voice_upload_disk_usage_tips, maxText, usedText, maxText)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reloading on every attach picks up files that were recorded or picked while this view
        // was detached.
        refreshSize()
    }
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Each child's top is the bottom of the child above it plus its own top margin, so this
        // order defines the vertical stack.
        headerView.layoutAligned(headerView.marginLeft, headerView.marginTop, Gravity.START)
        sizeLabel.layoutAligned(sizeLabel.marginLeft, headerView.bottom + sizeLabel.marginTop, Gravity.START)
        hintLabel.layoutAligned(hintLabel.marginLeft, sizeLabel.bottom + hintLabel.marginTop, Gravity.START)
        recordButton.layoutAligned(recordButton.marginLeft, hintLabel.bottom + recordButton.marginTop, Gravity.START)
        // uploadButton is aligned to the end edge by its right margin and shares recordButton's
        // top, forming one row.
        uploadButton.layoutAligned(uploadButton.marginRight, recordButton.top, Gravity.END)
        // The list starts under uploadButton, which has the same 48dp height as recordButton.
        listView.layoutAligned(listView.marginLeft, uploadButton.bottom + listView.marginTop, Gravity.START)
        sizeText.layoutAligned(sizeText.marginLeft, listView.bottom + sizeText.marginTop, Gravity.START)
        continueButton.layoutAligned(continueButton.marginLeft, sizeText.bottom + continueButton.marginTop, Gravity.START)
    }
    override fun onMeasure(origWidth: Int, origHeight: Int) {
        // Each of the two buttons takes half of the row
        val w1 = (View.MeasureSpec.getSize(origWidth) - recordButton.getHorizontalMargins() - uploadButton.getHorizontalMargins()) / 2
        // The widths must be set before measureChildWithMargins so that the buttons are measured
        // at half the row.
        recordButton.layoutParams.width = w1
        uploadButton.layoutParams.width = w1
        // Measure children
        children.filter { it != listView }.forEach { measureChildWithMargins(it, origWidth, 0, origHeight, 0) }
        // This sum is passed as heightUsed, so the list gets the rest. Example: in 2000 px, if
        // 1400 px is used, the list can take up to 600 px.
        val extraHeight = sequenceOf(headerView, hintLabel, sizeLabel, recordButton, continueButton, sizeText).sumOf { it.getHeightWithMargins() }
        measureChildWithMargins(listView, origWidth, 0, origHeight, extraHeight)
        setMeasuredDimension(origWidth, origHeight)
    }
}

/**
 * Styles a TextView as a stroked, rounded pill with the item's title and an end icon. A debounced
 * click runs the item's action with the view's context.
 */
private fun MenuItem.setAsButton(view: TextView) = with(view) {
    setPadding(16.dp, 0, 16.dp, 0)
    setText(title)
    setTextColor(Color.WHITE)
    textSize = 16f
    setFontWeight(600)
    gravity = Gravity.CENTER_VERTICAL
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
    setStrokedRoundBackground(12.toPx(), 0, resolveColor(R.color.colorStroke))
    setDebouncedClickListener { action(context) }
}
