/*
 * The list is replaced whole by update or setArtists and redrawn in full, and each bound card gets
 * its name and a Glide load of its cover.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.HeaderViewHolder
import com.bumptech.glide.Glide
import com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result.ArtistCoverView
import model.Artist

/** The matched singers as a grid of cover cards. */
class ArtistGridAdapter : RecyclerView.Adapter<HeaderViewHolder>() {

    /**
     * Empty until the first update, so the grid starts with no cards.
     */
    private var artists: List<Artist> = emptyList()

    fun update(items: List<Artist>) {
        artists = items
        notifyDataSetChanged()
    }

    /** The same as [update], under the name the share card uses. */
    fun setArtists(items: List<Artist>) = update(items)

    override fun getItemCount() = artists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(ArtistCoverView(parent.context))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val artist = artists[position]
        (holder.itemView as ArtistCoverView).apply {
            nameView.text = artist.name
            // Bound to the image view, the load ends with the view, and a new load into a recycled
            // card replaces the old one.
            Glide.with(coverImage).load(artist.coverUrl).into(coverImage)
        }
    }
}
