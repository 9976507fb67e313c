/*
 * Builds a full-screen sheet that shows a generated cover's artwork, title and subtitle, and plays
 * its audio with a seek bar and play, save and share buttons. The view model's cover LiveData
 * feeds setData, which fills the texts, loads the artwork and replaces the shared MediaPlayer. The
 * progressUpdater runnable, the seek bar listener, window-visibility changes and the button
 * listeners all act on that one mediaPlayer field. The field stays null until the first cover
 * arrives. Measuring and layout are done by hand: onMeasure sizes the square artwork first, and
 * onLayout stacks the children from coverImage downward.
 */
package com.cydetro.singwake.generation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.s_2
import app.ui.CoroutineLauncher
import app.ui.DimenConverter
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.ralnerix.ui.generate.GenerationViewModel
import d6.BottomSheetPeekHeight
import j6.ImageButtonFactory
import j6.PlaybackPreparedListener
import l3.MediaPlayerCompat
import app.ui.base.ImageTextViewFactory
import Z5.EventTracker
import Z5.ImageLoader
import kotlin.math.max
import kotlin.math.roundToInt

class GenerationResultLayout(context: Context) : BaseSheetLayout(context) {

    /**
     * Resolved lazily from the hosting activity, so the context given to this layout must be a
     * ComponentActivity; init also casts the same context to LifecycleOwner.
     */
    private val viewModel: GenerationViewModel by (this.context as ComponentActivity).viewModels()

    /**
     * When true, onWindowVisibilityChanged returns early and neither starts nor pauses the player.
     */
    var suppressAutoPlay: Boolean = false
    /**
     * Replaced on each setData call and released there and in onDetachedFromWindow; readers use
     * safe calls because it is null before the first cover.
     */
    var mediaPlayer: MediaPlayer? = null
    val coverImage = ImageTextViewFactory.createImageView(this, R.drawable.ic_main_logo).apply {
        ViewUtils.verticalPadding(this, top = true)
    }

    /**
     * The square side is the screen width minus 32dp, matching the 16dp left and right margins set
     * below; e.g. a 1080px screen at 3x density gives 1080 - 96 = 984px.
     */
    val albumArt = (BottomSheetPeekHeight.screenWidth(this) - DimenConverter.dpToPx(32)).let { size ->
        ViewFactory.shapeableImageView(this, size, size) {
            ViewStyler.margins(this, DimenConverter.dpToPx(16), DimenConverter.dpToPx(44), DimenConverter.dpToPx(16))
            ImageLoader.setCornerRadius(this, DimenConverter.dpToPxFloat(16))
        }
    }
    /**
     * onLayout places it from coverImage.bottom plus its 16dp top margin, but it is left out of
     * both height lists, so it never adds to the measured height.
     */
    val warningCard: WarningCardLayout = WarningCardLayout(context).apply {
        ViewStyler.margins(this, top = DimenConverter.dpToPx(16))
        this@GenerationResultLayout.addView(this)
    }
    val titleText = ViewFactory.textView(
        this,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        ViewStyler.padding(this, DimenConverter.dpToPx(36), DimenConverter.dpToPx(36), DimenConverter.dpToPx(36), 0)
        setTextColor(Color.WHITE)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.MARQUEE
        textSize = 24F
        // Marquee scrolling only runs while the view is selected; a repeat limit of -1 keeps it
        // scrolling indefinitely, and maxLines 1 keeps long titles on one line.
        isSelected = true
        marqueeRepeatLimit = -1
        ViewStyler.textStyle(this, 600)
    }
    val subtitleText = ViewFactory.textView(
        this,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        ViewStyler.margins(this, top = DimenConverter.dpToPx(4))
        ViewStyler.textSizeAndColor(this, 16F, 2131099725, 400)
    }
    /**
     * Progress is handled in milliseconds: progressUpdater sets it from currentPosition, and
     * onStopTrackingTouch seeks straight to the value.
     */
    val progressBar = SeekBar(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        ViewStyler.margins(this, top = DimenConverter.dpToPx(24))
        thumbTintList = ColorStateList.valueOf(Color.WHITE)
        progressDrawable = ViewUtils.drawableOf(this, R.drawable.seek_bar_progress)
        this@GenerationResultLayout.addView(this)
    }
    /**
     * progressUpdater overwrites this with EventTracker.formatTime of the current position; it
     * starts at 00:00.
     */
    val positionText = ViewFactory.textView(this) {
        ViewStyler.margins(this, DimenConverter.dpToPx(16), DimenConverter.dpToPx(16))
        setTextColor(ViewUtils.colorOf(this, R.color.black))
        textSize = 12F
        text = "00:00"
    }
    val durationText = ViewFactory.textView(this) {
        ViewStyler.margins(this, end = DimenConverter.dpToPx(16))
        setTextColor(ViewUtils.colorOf(this, R.color.black))
        textSize = 12F
        text = "00:00"
    }
    /**
     * Starts with the pause icon; each progressUpdater tick switches it between play and pause to
     * match the player state.
     */
    val playPauseButton = ViewFactory.imageView(this) {
        ViewStyler.margins(this, top = DimenConverter.dpToPx(60), bottom = DimenConverter.dpToPx(50))
        setImageResource(R.drawable.ic_pause_large)
        ViewUtils.verticalPadding(this, bottom = true)
        ViewClickBinder.setOnClick(this, PlayButtonClickListener(this@GenerationResultLayout, this))
    }
    /**
     * The lambda receives the file to act on and runs the save as a coroutine via
     * CoroutineLauncher in the scope obtained for this layout; unlike sharing, saving is also
     * handed this layout.
     */
    val saveButton = ViewFactory.imageView(
        this,
        init = ImageButtonFactory(R.drawable.ic_save_large, this@GenerationResultLayout, 0) { file ->
            val scope = s_2.a(this@GenerationResultLayout)
            val saveRunnable = SaveAudioCoroutine(context, file, this@GenerationResultLayout)
            CoroutineLauncher.launch(scope, saveRunnable)
        }
    )
    val shareButton = ViewFactory.imageView(
        this,
        init = ImageButtonFactory(R.drawable.ic_share_large, this@GenerationResultLayout, 1) { file ->
            val scope = s_2.a(this@GenerationResultLayout)
            val shareRunnable = ShareAudioCoroutine(context, file)
            CoroutineLauncher.launch(scope, shareRunnable)
        }
    )

    /**
     * Posting itself first keeps the 160ms cycle going whichever branch runs; only removeCallbacks
     * in onDetachedFromWindow stops it.
     */
    val progressUpdater = object : Runnable {
        override fun run() {
            this@GenerationResultLayout.postDelayed(this, 160L)

            val player = mediaPlayer
            // A null player falls into the else branch, so before any cover loads the button shows
            // pause and position 0 is formatted and pushed to the bar.
            if (player != null && !player.isPlaying) {
                playPauseButton.setImageResource(R.drawable.ic_play_large)
            } else {
                playPauseButton.setImageResource(R.drawable.ic_pause_large)
                val currentPosition = mediaPlayer?.currentPosition ?: 0
                val formattedPosition = EventTracker.formatTime(currentPosition)
                positionText.text = formattedPosition
                // Passing true animates the bar toward the new value instead of jumping.
                progressBar.setProgress(currentPosition, true)
            }
        }
    }
    /**
     * Holds the last non-null cover given to setData; null emissions leave it unchanged.
     */
    var currentEntity: CoverEntity? = null

    init {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The activity is the lifecycle owner, so updates follow the activity's lifecycle rather
        // than this view's attachment.
        viewModel.coverLiveData.observe(context as LifecycleOwner) { entity ->
            setData(entity)
        }
        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            // Pausing during the drag stops the updater from moving the bar under the finger,
            // because the paused branch only swaps the icon.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Clamps the dragged value to 0..duration; e.g. progress 95000 on a 90000ms track
                // seeks to 90000. With no player, the upper bound falls back to 0.
                val seekTo = (seekBar?.progress ?: 0).coerceAtLeast(0).toLong()
                val safeSeekTo = if (seekTo > mediaPlayer?.duration ?: 0) (mediaPlayer?.duration
                    ?: 0).toLong() else seekTo
                // API 26 and above pass the Long through MediaPlayerCompat; older versions use the
                // Int seekTo. Narrowing to Int loses nothing, because the value never exceeds the
                // Int duration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer?.let {
                        MediaPlayerCompat.seekTo(
                            it,
                            safeSeekTo
                        )
                    }
                } else {
                    mediaPlayer?.seekTo(
                        safeSeekTo.toInt()
                    )
                }
                // Playback resumes after the drag whether or not the player was playing when the
                // touch began.
                if (mediaPlayer?.isPlaying == false) {
                    mediaPlayer?.start()
                }
            }
        })
    }

    /**
     * A null entity is ignored, and the current player and texts are kept.
     */
    private fun setData(entity: CoverEntity?) {
        if (entity == null) return
        currentEntity = entity

        titleText.text = entity.displayTitle()
        subtitleText.text = entity.subtitle
        val coverPath = entity.imagePath
        ImageLoader.load(albumArt, coverPath)

        // Each call releases the previous player and creates a new one for the entity's audio.
        mediaPlayer?.release()
        // The new player is stored in the field before setDataSource. prepareAsync returns at
        // once, and readiness goes to PlaybackPreparedListener, built with this layout and 0.
        MediaPlayer().also { mediaPlayer = it }.setDataSource(entity.audioPath())
        mediaPlayer?.prepareAsync()
        mediaPlayer?.setOnPreparedListener(PlaybackPreparedListener(this@GenerationResultLayout, 0))
    }

    /**
     * Releases the player and stops the recurring progress ticks when the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer?.release()
        removeCallbacks(progressUpdater)
    }

    /**
     * rootBelow first gets the vertical stack and the available height. Each child below is then
     * placed from the bottom edge of the child above plus its own top margin, so the order of the
     * layoutChild calls matters.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childHeight = b - t
        ViewUtils.rootBelow(
            sequenceOf(
                coverImage,
                albumArt,
                titleText,
                subtitleText,
                progressBar,
                positionText,
                playPauseButton
            ),
            childHeight,
            true
        )
        ViewUtils.layoutChild(coverImage.marginLeft, coverImage.marginTop, Gravity.START, coverImage)

        ViewUtils.layoutChild(
            warningCard.marginLeft,
            coverImage.bottom + warningCard.marginTop,
            Gravity.START,
            warningCard
        )

        // x is 0 because CENTER_HORIZONTAL centres albumArt; the same applies to the title,
        // subtitle and play button.
        ViewUtils.layoutChild(0, coverImage.bottom + albumArt.marginTop, Gravity.CENTER_HORIZONTAL, albumArt)

        ViewUtils.layoutChild(0, albumArt.bottom + titleText.marginTop, Gravity.CENTER_HORIZONTAL, titleText)
        ViewUtils.layoutChild(0, titleText.bottom + subtitleText.marginTop, Gravity.CENTER_HORIZONTAL, subtitleText)

        ViewUtils.layoutChild(
            progressBar.marginLeft,
            subtitleText.bottom + progressBar.marginTop,
            Gravity.START,
            progressBar
        )
        ViewUtils.layoutChild(
            positionText.marginLeft,
            progressBar.bottom + positionText.marginTop,
            Gravity.START,
            positionText
        )
        // durationText reuses positionText's top, so the two times sit on one row at opposite
        // ends.
        ViewUtils.layoutChild(durationText.marginRight, positionText.top, Gravity.END, durationText)

        // The play button is positioned from the progress bar, not from the time row, so its 60dp
        // top margin spans the time texts.
        ViewUtils.layoutChild(
            0,
            progressBar.bottom + playPauseButton.marginTop,
            Gravity.CENTER_HORIZONTAL,
            playPauseButton
        )

        // 저장/공유 버튼은 남는 가로 공간의 34%만큼 양쪽 가장자리에서 띄움
        val buttonSpacing = (r - l - ViewUtils.measuredWidthWithMargins(playPauseButton)) -
            ViewUtils.measuredWidthWithMargins(saveButton) - ViewUtils.measuredWidthWithMargins(shareButton)
        // e.g. a width of 1080, a play button of 200 and save and share buttons of 150 each leave
        // 580px free; 34% is 197px. That becomes the START offset of save and the END offset of
        // share.
        val remainingSpacing = (buttonSpacing * 0.34F).roundToInt()

        ViewUtils.layoutChild(
            remainingSpacing,
            playPauseButton.top + saveButton.marginTop,
            Gravity.START,
            saveButton
        )

        // Gravity.END applies the same offset from the right edge, and both side buttons take
        // their top from playPauseButton, so they share its row.
        ViewUtils.layoutChild(
            remainingSpacing,
            playPauseButton.top + shareButton.marginTop,
            Gravity.END,
            shareButton
        )
    }

    /**
     * The height is at least the display height. E.g. children summing to 1500px on a 2340px
     * display ask for 2340, which View.resolveSize then caps to an AT_MOST size or replaces with
     * an EXACTLY size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredContentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        // E.g. 1080 - 96 = 984 when albumArt's margins are 16dp each at 3x density.
        val innerWidth = measuredContentWidth - ViewUtils.horizontalMargins(albumArt)
        // This EXACTLY spec fixes albumArt's height to innerWidth, whatever mode the parent's
        // height spec has.
        val approxAlbumHeight = View.MeasureSpec.makeMeasureSpec(
            innerWidth,
            View.MeasureSpec.EXACTLY
        )

        // 1) albumArt를 먼저 측정: 높이는 가로 폭에서 좌우 여백을 뺀 값으로 고정
        measureChildWithMargins(
            albumArt,
            widthMeasureSpec,
            0,
            approxAlbumHeight,
            0
        )

        // 2) 나머지 자식들 측정 (albumArt 제외), 세로는 부모가 준 heightMeasureSpec 그대로 사용
        children
            .filter { it != albumArt }
            .forEach { child ->
                measureChildWithMargins(
                    child,
                    widthMeasureSpec,
                    0,
                    heightMeasureSpec,
                    0
                )
            }

        // 3) 필요한 최소 높이 계산: 지정된 뷰들의 높이 합
        val requiredHeight = listOf(
            coverImage,
            albumArt,
            titleText,
            subtitleText,
            positionText,
            progressBar,
            playPauseButton,
        ).sumOf { view -> ViewUtils.measuredHeightWithMargins(view) }

        // 4) 디스플레이 높이와 필요한 높이 중 큰 쪽을 선택
        val finalHeight = max(requiredHeight, resources.displayMetrics.heightPixels)

        // 5) setMeasuredDimension 호출 - 가로는 widthMeasureSpec 값을 그대로 사용
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(finalHeight, heightMeasureSpec)
        )
    }

    /**
     * Becoming visible starts playback and any other visibility pauses it, so returning to the
     * screen resumes the audio unless suppressAutoPlay is set.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (suppressAutoPlay) {
            return
        }
        if (visibility == View.VISIBLE) {
            mediaPlayer?.start()
        } else {
            mediaPlayer?.pause()
        }
    }
}
