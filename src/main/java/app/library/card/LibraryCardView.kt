/*
 * A hand-laid-out card view for one song: a cover, a title and a subtitle, a status line above the
 * cover, a "more" icon and a read-only progress bar. bind() passes each SongEntity to the
 * activity-wide PlaybackViewModel and switches visibility, background and status text between the
 * generating, failed or interrupted, and finished states. Once the view's lifecycle is created,
 * the view model's progress LiveData moves the bar, but only while the bound song is generating.
 * Clicking a finished card opens the result screen, preparing its audio first behind a loading
 * dialog when its path is empty. The icon opens a bottom sheet and keeps the card selected until
 * the sheet closes.
 */
package app.library.card

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.R
import app.analytics.Analytics
import app.dialog.LoadingDialog
import app.ui.LifecycleViewGroup
import app.ui.createSelectedStateDrawable
import app.ui.createSolidRoundedDrawable
import app.ui.getCenterY
import app.ui.getDrawableRes
import app.ui.getHeightWithMargins
import app.ui.getWidthWithMargins
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.halfHeight as measuredHalfHeight
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setMarginsDefaulted
import app.ui.shapeableImageView
import app.ui.textView
import app.ui.toGradientBorderDrawable
import app.ui.toGradientConfig
import app.ui.toPx
import app.ui.toPxInt
import app.ui.withAlpha
import app.ui.base.DialogHelpers
import app.ui.base.icon
import app.ui.SeekBarListenerAdapter
import app.util.setCornerRadius
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.singwake.generation.GenerationResultActivity
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class LibraryCardView(context: Context) : LifecycleViewGroup(context) {

    /**
     * viewModels() is called on the hosting activity, so every card in that activity shares one
     * PlaybackViewModel; the cast throws if the context is not a ComponentActivity.
     */
    private val viewModel: PlaybackViewModel by (context as ComponentActivity).viewModels()

    private val placeholderText = createPlaceholderText()
    internal val coverImage = createCoverImage()
    private val durationText = createDurationText()
    private val subtitleText = createSubtitleText()
    private val iconView = createIconView()
    private val progressBar = createProgressBar()

    /**
     * The currently bound entity, read by both click listeners and the progress observer, and
     * compared by bind() with the incoming data.
     */
    private var song: SongEntity? = null

    /**
     * The record the list adapter last set; bind() keeps its own copy to tell a finished
     * generation.
     */
    var record: SongEntity? = null

    /** The title and subtitle rows, as the list adapter fills them. */
    internal val titleView get() = durationText
    internal val subtitleView get() = subtitleText

    init {

        setDebouncedClickListener {

            // Clicks do nothing until a song is bound and has succeeded; bind() also disables the
            // whole card while generation runs.
            val item = song ?: return@setDebouncedClickListener

            if (!item.isSuccess) return@setDebouncedClickListener

            Analytics.logEvent(
                "library_card_click",
                item.name,
                groups = item.groups,
            )

            when {
                item.audioPath.isEmpty() -> handleEmptyAudio(item)
                else -> GenerationResultActivity.Launcher.start(context, item.id)
            }
        }
    }

    override fun onLifecycleCreated() {

        // Observing needs this view as a LifecycleOwner, so it is registered here rather than in
        // init. Because the view model is shared, a progress value reaches every card, and only
        // cards bound to a generating song apply it.
        viewModel.progress.observe(this) { value ->

            val data = song ?: return@observe

            if (!data.isGenerating) {
                return@observe
            }

            progressBar.setProgress(value, true)
        }
    }

    private fun handleEmptyAudio(song: SongEntity) {

        // The dialog is shown before the coroutine starts and dismissed once prepareAudio returns;
        // the result screen opens only when it reports true.
        val dialog = LoadingDialog(context).apply {
            setMessage(R.string.cover_prepare_path)
            show()
        }

        (context as LifecycleOwner).lifecycleScope.launch {
            val ready = viewModel.prepareAudio(song)
            dialog.dismiss()
            if (ready) {
                GenerationResultActivity.Launcher.start(context, song.id)
            }
        }
    }

    fun bind(data: SongEntity) {

        // The old song is captured before it is replaced so the transition can be seen: if the old
        // id is 7 and generating and the new id is 7 and succeeded, progress updates are reset and
        // the bar jumps to 100 without animation.
        val previousSong = song
        val progress = progressBar

        // The same song just finished generating: stop the progress updates and fill the bar.
        if (previousSong != null && previousSong.id == data.id && previousSong.isGenerating && data.isSuccess) {
            viewModel.resetProcess()
            progress.setProgress(100, false)
        }
        song = data

        viewModel.changePlaybackState(data)

        // A disabled card ignores clicks while its song is generating.
        isEnabled = !data.isGenerating

        iconView.isVisible = !data.isGenerating
        progressBar.isVisible = data.isGenerating

        placeholderText.isVisible = !data.isSuccess

        // Only generating cards get the gradient border; setSelected() later replaces this
        // background with its own, until the next bind.
        background = when {

            data.isGenerating -> {
                createSolidRoundedDrawable(
                    color = resolveColor(R.color.gray_01),
                ).toGradientConfig(
                    gradientColors = intArrayOf(
                        resolveColor(R.color.gray_04),
                        resolveColor(R.color.gray_06),
                    ),
                    strokeWidthPx = 1.toPxInt(),
                    radius = 12.toPx(),
                )
            }

            else -> {
                createSolidRoundedDrawable(
                    color = resolveColor(R.color.gray_01),
                    radius = 12.toPx(),
                )
            }
        }

        when {
            data.isGenerating -> {
                placeholderText.setText(R.string.generating_text)
                placeholderText.setTextColor(resolveColor(R.color.broken_red))
            }

            // A succeeded song matches neither branch and keeps its old text, but the placeholder
            // is hidden for it above.
            !data.isSuccess && !data.isGenerating -> {
                placeholderText.setText(
                    if (data.isInterrupted) R.string.generation_interrupted
                    else R.string.generation_failed,
                )
                placeholderText.setTextColor(resolveColor(R.color.function_red))
            }
        }
    }

    /**
     * Selection adds a 1 px border of 60% white; the icon's selected-state drawable switches too,
     * since a ViewGroup passes its selected state to its children.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        background = when {
            selected -> createSolidRoundedDrawable(
                color = resolveColor(R.color.gray_01),
                radius = 12.toPx(),
            ).toGradientBorderDrawable(
                strokeWidthPx = 1.toPxInt(),
                radius = 12.toPx(),
                strokeColor = withAlpha(Color.WHITE, 0.6f),
            )

            else -> createSolidRoundedDrawable(
                color = resolveColor(R.color.gray_01),
                radius = 12.toPx(),
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Every child except the two text views is measured against the full specs; the text views
        // are measured below with the space taken by their neighbours subtracted.
        children
            .filter { it != durationText && it != subtitleText }
            .forEach { child ->
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
            }

        val progressWidth = progressBar.run {
            measureChildWithMargins(this, widthMeasureSpec, 0, heightMeasureSpec, 0)
            getWidthWithMargins()
        }

        // The title row gives up the cover (44 dp plus 10 dp and 8 dp margins, 62 dp) and the icon
        // with its margins. The subtitle row also loses the progress bar (180 dp plus a 16 dp
        // margin), because the bar is laid out on that row.
        val maxTextWidth =
            coverImage.getWidthWithMargins() + iconView.getWidthWithMargins()

        measureChildWithMargins(
            durationText,
            widthMeasureSpec,
            maxTextWidth,
            heightMeasureSpec,
            0,
        )

        measureChildWithMargins(
            subtitleText,
            widthMeasureSpec,
            maxTextWidth + progressWidth,
            heightMeasureSpec,
            0,
        )

        val placeHolderHeight = placeholderText.getHeightWithMargins()

        // The height is the status line plus the cover with its 8 dp top and bottom margins (60
        // dp), limited by the parent's height spec.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(
                placeHolderHeight + coverImage.getHeightWithMargins(),
                heightMeasureSpec,
            ),
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val offsetX = (coverImage.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0

        // Positions are relative to this view, so the cover is placed from the bottom: the view's
        // height minus the cover height minus its bottom margin.
        coverImage.layoutAligned(
            x = offsetX,
            y = (b - t) - coverImage.measuredHeight -
                    ((coverImage.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0),
            gravity = Gravity.START,
        )

        // The placeholder sits directly above the cover.
        placeholderText.layoutAligned(
            x = ((placeholderText.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
            y = coverImage.top - placeholderText.getHeightWithMargins(),
            gravity = Gravity.START,
        )

        // The title and subtitle block is centred on the cover's vertical centre, using the
        // combined heights of both rows including their margins.
        val textActiveY = coverImage.getCenterY() - (durationText.getHeightWithMargins() +
                subtitleText.getHeightWithMargins()) / 2

        durationText.layoutStart(
            offsetX = coverImage.getWidthWithMargins(), offsetY = textActiveY,
        )

        subtitleText.layoutAligned(
            x = coverImage.getWidthWithMargins(),
            y = durationText.bottom + ((subtitleText.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            gravity = Gravity.START,
        )

        // The icon is centred on the card's full height, while the bar below is centred on the
        // subtitle row instead.
        iconView.layoutAligned(
            x = (iconView.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
            y = (b - t) / 2 - iconView.measuredHalfHeight,
            gravity = Gravity.END,
        )

        progressBar.layoutAligned(
            x = (progressBar.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
            y = subtitleText.getCenterY() - progressBar.measuredHalfHeight,
            gravity = Gravity.END,
        )
    }

    /**
     * This view serves as the title row (titleView) and wraps to at most two lines before
     * ellipsizing.
     */
    private fun createDurationText() = textView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        setMarginsDefaulted(end = 10.toPxInt())
        setTextColor(Color.WHITE)
        textSize = 12.0f
        setFontWeight(600)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }

    private fun createSubtitleText() = textView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        setMarginsDefaulted(top = 4.toPxInt(), end = 10.toPxInt())
        setTextColor(resolveColor(R.color.text_secondary))
        textSize = 10f
        setFontWeight(400)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    private fun createIconView() = icon(R.drawable.ic_create_more, this) {
        setMarginsDefaulted(end = 16.toPxInt())
        setImageDrawable(
            createSelectedStateDrawable(
                getDrawableRes(R.drawable.ic_create_more),
                getDrawableRes(R.drawable.ic_create_more_active),
            ),
        )
        // The song is captured when the icon is clicked and handed to the sheet; the card stays
        // selected until the sheet's dismiss listener clears it.
        setDebouncedClickListener {
            this@LibraryCardView.isSelected = true
            val selectedRecord = song
            ResultsLayout.newInstance(context).apply {
                this@apply.selectedRecord = selectedRecord
                DialogHelpers.showBottomSheet(this, 3)
                    .setOnDismissListener { this@LibraryCardView.isSelected = false }
            }
        }
    }

    private fun createCoverImage() = shapeableImageView(
        44.toPxInt(),
        44.toPxInt(),
        this,
    ) {
        setMargins(
            start = 10.toPxInt(),
            top = 8.toPxInt(),
            end = 8.toPxInt(),
            bottom = 8.toPxInt(),
        )
        scaleType = ImageView.ScaleType.CENTER_CROP
        setCornerRadius(12.toPx())
        // The padding equals the 0.5 dp stroke width rounded to whole pixels (1 px at density 2),
        // which keeps the outline inside the view's bounds.
        strokeWidth = 0.5.toPx()
        val padding = strokeWidth.roundToInt()
        setPadding(padding, padding, padding, padding)
        strokeColor = ColorStateList.valueOf(resolveColor(R.color.text_secondary))
    }

    private fun createProgressBar() = SeekBar(context).apply {

        // This bar adds itself to the card and is disabled, so the user cannot drag it; its max of
        // 100 matches the value bind() sets when a generation finishes.
        layoutParams = MarginLayoutParams(180.toPxInt(), LayoutParams.WRAP_CONTENT)
        setMarginsDefaulted(end = 16.toPxInt())
        this@LibraryCardView.addView(this)
        setPadding(0, 0, 0, 0)
        max = 100
        clipChildren = false
        isEnabled = false

        val progressThumb = ProgressThumbDrawable().apply {
            setColor(resolveColor(R.color.broken_red_strong))
        }

        thumb = progressThumb
        progressDrawable = getDrawableRes(R.drawable.progress_bar)

        // onProgressChanged also fires for programmatic setProgress calls, so the custom thumb
        // follows every update from the observer and from bind().
        setOnSeekBarChangeListener(
            SeekBarListenerAdapter { _, progress, _ ->
                (thumb as? ProgressThumbDrawable)?.progress = progress
            },
        )
    }

    /**
     * The status line starts hidden; bind() shows it for any song that has not succeeded and sets
     * its text and color.
     */
    private fun createPlaceholderText() = textView {
        setMarginsDefaulted(start = 10.toPxInt(), bottom = 4.toPxInt())
        setText(R.string.generating_text)
        setTextColor(resolveColor(R.color.text_secondary))
        textSize = 10f
        setFontWeight(400)
        isVisible = false
    }
}
