/*
 * Builds a full-screen song player as a custom view group. It observes the song LiveData of a
 * GenerationViewModel taken from the hosting activity. Each new song resets the title, artist,
 * artwork and a fresh MediaPlayer, which is prepared asynchronously and then started. A runnable
 * that reposts itself every 160 ms keeps the seek bar, the elapsed time and the play icon in step
 * with playback. Measuring sums the heights of the stacked views, and layout places each view
 * below the previous one's bottom, with the save and share buttons beside the play button.
 */
package app.generation

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.ComponentActivity
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseDialog
import app.ui.base.createIconButton
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.singwake.R
import com.cydetro.singwake.generation.GenerationResultActivity
import app.ui.minimumHeightOf
import app.ui.screenWidthOf
import app.generating.GenerationViewModel
import generating.MediaPlayerCompat
import app.ui.distributeWeights as applyWeights
import app.ui.createCustomView
import app.ui.createImage
import app.ui.createImageWithScale
import app.ui.dp
import app.ui.getDrawableRes
import app.ui.heightWithMargins
import app.ui.horizontalMargins
import app.ui.launchWithScope
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.widthWithMargins
import app.util.millisToLimitTime as formatMillis
import app.util.isPermissionGranted
import app.util.loadImage
import app.util.setCornerRadius
import java.io.File
import kotlin.math.roundToInt

/**
 * The context must be a ComponentActivity and a LifecycleOwner, and the save button also casts it
 * to GenerationResultActivity, so any other host throws a ClassCastException.
 */
class PlayerView(context: Context) : BaseDialog(context) {
    var currentSong: SongEntity? = null

    /**
     * Null until the first song arrives; setData releases the previous instance before it creates
     * the next one.
     */
    var player: MediaPlayer? = null

    /**
     * When true, onWindowVisibilityChanged leaves the player alone.
     */
    var suspended = false

    /**
     * Resolves the view model from the hosting activity's store, so this view shares the
     * activity's GenerationViewModel instance; the store is first looked up when init reads
     * viewModel.
     */
    val viewModelLazy =
        ViewModelLazy(
            GenerationViewModel::class,
            { (context as ComponentActivity).viewModelStore },
            { (context as ComponentActivity).defaultViewModelProviderFactory },
            { (context as ComponentActivity).defaultViewModelCreationExtras }
        )

    val viewModel by viewModelLazy

    val cover = createIconButton(R.drawable.back)

    /**
     * A square sized from the screen width minus the 16 dp side margins; e.g. a 360 dp screen
     * gives a 328 dp square.
     */
    val artwork = (screenWidthOf() - 32.dp).let { size ->
        createImageWithScale(size, size, this) {
            setMarginsDefaulted(left = 16.dp, top = 44.dp, right = 16.dp)
            setCornerRadius(16.toPx())
        }
    }

    val header = ActionBarLayout(context).apply {
        setMarginsDefaulted(top = 16.dp)
        this@PlayerView.addView(this)
    }

    val songTitle = createCustomView(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargins(36.dp, 36.dp, 36.dp, 0)
        setTextColor(Color.WHITE)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.MARQUEE
        textSize = 24f
        // Selection is what lets the MARQUEE ellipsize scroll, and a repeat limit of -1 keeps it
        // scrolling indefinitely.
        isSelected = true
        marqueeRepeatLimit = -1
        setFontWeight(600)
    }

    val artistName = createCustomView(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMarginsDefaulted(top = 4.dp)
        setTextStyle(16f, R.color.pink, 400)
    }

    val seekBar =
        SeekBar(context)
            .apply {
                layoutParams = android.view.ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                setMarginsDefaulted(top = 24.dp)
                thumbTintList = ColorStateList.valueOf(Color.WHITE)
                progressDrawable = getDrawableRes(R.drawable.seekbar)
                this@PlayerView.addView(this)

                setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

                        // Pausing during the drag keeps progressUpdater from moving the thumb,
                        // because run returns early while the player is not playing.
                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            if (player?.isPlaying == true) {
                                player?.pause()
                            }
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            val progress = seekBar?.progress ?: 0
                            // Clamps the value into 0..duration, and with no player the upper
                            // bound is 0; e.g. progress 95000 against a 90000 ms duration seeks to
                            // 90000.
                            val validProgress = progress.coerceAtLeast(0).coerceAtMost(player?.duration ?: 0)

                            // API 26 and later seeks through MediaPlayerCompat with a Long
                            // position; older releases use the Int overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                player?.let { MediaPlayerCompat.seekTo(it, validProgress.toLong()) }
                            } else {
                                player?.seekTo(validProgress)
                            }

                            // Playback resumes after every drag, even if it was paused before the
                            // drag started.
                            if (player?.isPlaying == false) {
                                player?.start()
                            }
                        }
                    }
                )
            }

    val currentTime = createCustomView {
        setMarginsDefaulted(left = 16.dp, top = 16.dp)
        setTextColor(resolveColor(R.color.gray))
        textSize = 12f
        text = "00:00"
    }

    val totalTime = createCustomView {
        setMarginsDefaulted(right = 16.dp)
        setTextColor(resolveColor(R.color.gray))
        textSize = 12f
        text = "00:00"
    }

    val playButton = createImage {
        setMarginsDefaulted(top = 60.dp, bottom = 50.dp)
        // Starts as the pause icon because playback begins as soon as the player is prepared.
        setImageResource(R.drawable.pause)
        setDebouncedClickListener(PlayPauseClickHandler(this@PlayerView, this))
    }

    val saveButton = createImage {
        // On Android Q and later, or once WRITE_EXTERNAL_STORAGE is granted, the save task runs
        // immediately.
        val onFileLoaded = { file: File ->
            val context = context as GenerationResultActivity
            val saveFileTask = SaveFileTask(context, file, null)
            val hasPermission = context.isPermissionGranted(WRITE_EXTERNAL_STORAGE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasPermission) {
                saveFileTask()
            } else {
                // run the save once the permission request returns
                context.resultView = saveFileTask
                context.resultLauncher.launch(WRITE_EXTERNAL_STORAGE)
            }
        }
        load(R.drawable.download, onFileLoaded)
    }

    val shareButton = createImage {
        val onFileLoaded = { file: File ->
            lifecycleScope.launchWithScope(ShareFileTask(context, file, null))
        }
        load(R.drawable.send, onFileLoaded)
    }

    val progressUpdater =
        object : Runnable {
            override fun run() {
                // Reposts itself first, so the loop goes on even on the early-return path; only
                // removeCallbacks in setData or onDetachedFromWindow stops it.
                postDelayed(this, 160)
                if (player?.isPlaying == false) return with(playButton) { setImageResource(R.drawable.play) }

                with(playButton) { setImageResource(R.drawable.pause) }
                // The position is in ms, like seekBar.max, so progress maps one to one onto
                // playback time.
                val position = player?.currentPosition ?: 0
                with(currentTime) { text = position.formatMillis() }
                with(seekBar) { setProgress(position, true) }
            }
        }

    init {
        layoutParams = android.view.ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)

        // The activity is the owner, so updates arrive only while it is at least started, and a
        // null song is ignored.
        viewModel.songLiveData.observe(context as LifecycleOwner) {
            setData(it ?: return@observe)
        }
    }

    private fun setData(song: SongEntity) {
        currentSong = song
        with(songTitle) { text = song.title() }
        with(artistName) { text = song.artist }
        artwork.loadImage(song.coverUrl)

        player?.release()
        // Stopping the updater before the new player exists keeps it idle until onPrepared posts
        // it again.
        removeCallbacks(progressUpdater)
        player = MediaPlayer()
        player?.setDataSource(song.audioUrl())
        player?.prepareAsync()
        // Once prepared, the seek bar range becomes the duration in ms and is reset to 0, then
        // playback and the updater loop start.
        player?.setOnPreparedListener { mediaPlayer ->
            val durationStr = mediaPlayer.duration.formatMillis()
            with(totalTime) { text = durationStr }
            with(seekBar) {
                max = mediaPlayer.duration
                progress = 0
            }
            mediaPlayer.start()
            this.post(progressUpdater)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        player?.release()
        removeCallbacks(progressUpdater)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val width = MeasureSpec.getSize(widthMeasureSpec)

        val widthSpec =
            MeasureSpec.makeMeasureSpec(
                width - artwork.horizontalMargins,
                MeasureSpec.EXACTLY
            )

        // the exact artwork width is also passed as the parent height spec
        measureChildWithMargins(artwork, widthMeasureSpec, 0, widthSpec, 0)

        // The header, totalTime and the side buttons are measured here against the incoming specs.
        children.asSequence().filterNot { it == artwork }.forEach { child -> measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0) }

        // Only these seven heights are summed; the header, totalTime and the side buttons sit at
        // tops that onLayout derives from views already counted.
        val allViews = listOf(cover, artwork, songTitle, artistName, currentTime, seekBar, playButton)

        val intrinsicHeight =
            allViews.asSequence()
                .map { it.heightWithMargins }
                .sum()

        // The sum is raised to minimumHeightOf(), then resolveSize caps it at the spec size under
        // AT_MOST or uses the spec size under EXACTLY.
        val minimumHeight = Math.max(intrinsicHeight, minimumHeightOf())
        val height = View.resolveSize(minimumHeight, heightMeasureSpec)

        setMeasuredDimension(widthMeasureSpec, height)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        val allViews = listOf(cover, artwork, songTitle, artistName, seekBar, currentTime, playButton)

        allViews.applyWeights(bottom - top, true)

        // Each top is the previous view's bottom plus a top margin, so this order matters: each
        // call reads a bottom set by the call before it.
        cover.layoutAligned(cover.marginLeft, cover.marginTop, Gravity.START)
        header.layoutAligned(header.marginLeft, cover.bottom + header.marginTop, Gravity.START)
        artwork.layoutAligned(0, cover.bottom + artwork.marginTop, Gravity.CENTER_HORIZONTAL)
        songTitle.layoutAligned(0, artwork.bottom + songTitle.marginTop, Gravity.CENTER_HORIZONTAL)
        artistName.layoutAligned(0, songTitle.bottom + artistName.marginTop, Gravity.CENTER_HORIZONTAL)
        seekBar.layoutAligned(seekBar.marginLeft, artistName.bottom + seekBar.marginTop, Gravity.START)
        currentTime.layoutAligned(currentTime.marginLeft, seekBar.bottom + currentTime.marginTop, Gravity.START)
        // totalTime reuses currentTime.top, so the two labels share a row at opposite edges.
        totalTime.layoutAligned(totalTime.marginRight, currentTime.top, Gravity.END)
        playButton.layoutAligned(0, seekBar.bottom + playButton.marginTop, Gravity.CENTER_HORIZONTAL)

        // side buttons sit at 34% of the free width, inset from either edge
        val saveLeft = right - left - playButton.widthWithMargins - saveButton.widthWithMargins - shareButton.widthWithMargins
        // E.g. a 1080 px wide view with a 200 px play button and two 120 px side buttons, margins
        // included, leaves 640 px. 0.34 of that rounds to 218 px, which insets save from the left
        // edge and share from the right.
        val saveOffset = (saveLeft * 0.34f).roundToInt()
        saveButton.layoutAligned(saveOffset, playButton.top + saveButton.marginTop, Gravity.START)
        shareButton.layoutAligned(saveOffset, playButton.top + shareButton.marginTop, Gravity.END)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // While suspended, neither branch runs, so playback is left as it is.
        if (suspended) return
        when (visibility) {
            // Starts the player again when the window becomes visible and pauses it whenever the
            // window is hidden.
            VISIBLE -> player?.start()
            else -> player?.pause()
        }
    }

    /** The song shown, as the save and share buttons read it. */
    val song: SongEntity?
        get() = currentSong

    /**
     * Makes this image the save button (the download icon) or the share button: a click exports
     * the song and passes the file to [onFileLoaded].
     */
    private fun ImageView.load(iconRes: Int, onFileLoaded: (File) -> Unit) {
        setImageResource(iconRes)
        // Index 0 marks the download icon and 1 marks any other icon; ShareSaveClickHandler
        // receives it along with the callback.
        val index = if (iconRes == R.drawable.download) 0 else 1
        setDebouncedClickListener(ShareSaveClickHandler(this@PlayerView, this, index, onFileLoaded))
    }

    companion object {
        const val INDEX_NONE = 0
    }
}
