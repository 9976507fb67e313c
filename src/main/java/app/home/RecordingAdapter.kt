/*
 * Binds a list of TrackItem into VoiceCardView cards and picks one of three looks for each card.
 * The CUSTOM entry gets a fixed title, cover and shadowed container. A track with no task, or with
 * a completed task, is handed to the card's bindVoice. A track whose task is still running shows a
 * progress label instead. Every full bind ends by refreshing selection and long-click state, while
 * a bind with payloads only refreshes selection.
 */
package app.home

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.diff.TrackItemDiffCallback
import com.cydetro.ralnerix.room.TrackItem
import app.ui.HeaderViewHolder
import app.ui.ShadowDrawable
import app.ui.createSolidRoundedDrawable
import app.ui.resolveColor
import app.ui.setRoundedBackground
import app.ui.toPx
import app.util.loadImage as loadResourceImage

/**
 * Shows [TrackItem]s as voice cards.
 */
class RecordingAdapter : ListAdapter<TrackItem, RecyclerView.ViewHolder>(TrackItemDiffCallback()) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
        RecyclerView.ViewHolder {
        // viewType is ignored, so every row, CUSTOM included, gets the same card class and can be
        // recycled into any other row.
        return HeaderViewHolder(VoiceCardView(parent.context))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewholder = (holder as HeaderViewHolder)
        val track = getItem(position)

        // currentItem is set before branching so that updateSelection and the long-click rule
        // below read this track; if the item view is not a VoiceCardView, binding stops here.
        val voiceItem = (viewholder.itemView as? VoiceCardView)
            ?.apply { currentItem = track } ?: return

        // The equals comparison against the CUSTOM entry picks the fixed custom look ahead of any
        // task state.
        val isCustom = track == TrackItem.CUSTOM

        with(voiceItem) {

            if (isCustom) {

                titleView.setText(R.string.custom)

                coverImage.loadResourceImage(R.drawable.ic_item_cover_custom)

                coverImage.setRoundedBackground(
                    12.toPx(),
                    coverImage.resolveColor(R.color.colorWindow)
                )

                // The eight values are the x and y radii of the four corners, so every corner gets
                // the same 12-unit rounding.
                val radius = 12.toPx()
                container.background = ShadowDrawable(
                    createSolidRoundedDrawable(
                        floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius),
                        0
                    ),
                    16.toPx(),
                    12.toPx(),
                    container.resolveColor(R.color.colorBackgroundShadow)
                )

                // Clipping is turned off on the card so that anything drawn past a child's bounds,
                // such as the container's shadow, is not cut off.
                clipChildren = false
                clipToPadding = false

                // The progress label and check mark are hidden here because the custom entry shows
                // neither.
                progressBar.visibility = View.GONE

                checkView.visibility = View.GONE

            }

            else if (track.task == null) {

                bindVoice(track)
            }

            else if (track.task!!.isCompleted()) {

                bindVoice(track)
            }

            else {
                titleView.text = track.displayName()

                coverImage.loadResourceImage(R.drawable.ic_item_cover)
                coverImage.setRoundedBackground(
                    12.toPx(),
                    coverImage.resolveColor(R.color.colorWindow)
                )

                // Cards are recycled, so the foreground and the shadow background that a custom
                // bind may have left are cleared here.
                coverImage.foreground = null
                container.background = null

                progressBar.visibility = View.VISIBLE

                // A generating task shows the gen_progress text formatted with the task's progress
                // in white. Any other unfinished task shows the fixed polling text in the hint
                // colour.
                if (track.task!!.isGenerating()) {

                    progressBar.setTextColor(Color.WHITE)

                    progressBar.text = context.getString(
                        R.string.gen_progress,
                        track.task!!.progress
                    )

                } else {

                    progressBar.setTextColor(progressBar.resolveColor(R.color.colorSubTextHint))

                    progressBar.setText(R.string.create_voice_result_progress_poll)
                }

            }

            // Runs after every branch, so selection styling always matches the bound track.
            updateSelection(track)

            // Long click is enabled only when the track has a task that is not generating; a null
            // task gives false.
            isLongClickable = currentItem?.task
                ?.let { !it.isGenerating() } ?: false

        }

    }

    /**
     * An empty payload list means a full rebind. Any payload means only the selection changed, so
     * the texts and images are left as they are.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
        position: Int, payloads: MutableList<Any>) {

        val groupViewHolder = (holder as HeaderViewHolder)

        if (payloads.isEmpty()) {

            onBindViewHolder(groupViewHolder, position)

            return
        }

        val voiceItem = (holder.itemView as? VoiceCardView) ?: return

        val track = getItem(position)

        voiceItem.updateSelection(track)
    }

}
