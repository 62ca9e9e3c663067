/*
 * Drives a RecyclerView grid of GalleryItem entries, choosing the holder by each item's type and
 * binding either a Glide thumbnail or an ad view built from a NativeAdStyle. Selection is kept as
 * a set of file paths rather than positions, and submit does not clear it, so a selected path
 * stays selected when it appears in a new list. selectedItems and selectedCount are recomputed
 * from that set on each read. Every bind reports its position to the AlbumListener, and a tap
 * toggles selection before the listener hears of it.
 */
package app.adfree

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.model.FilesInfo

/**
 * The 2-column album grid: type 0 items show a file's thumbnail, type 1 items host an ad view.
 */
class AlbumAdapter(ctx: Context?, private val listener: AlbumListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val activity: Context? = ctx
    /**
     * Replaced wholesale by submit; the ArrayList copy keeps later changes to the caller's list
     * from altering what the adapter shows.
     */
    private var items: List<GalleryItem> = ArrayList()
    private var selecting = false
    // Paths of the selected files.
    private val selectedPaths = HashSet<String>()

    /**
     * The selected files, in list order.
     */
    val selectedItems: List<FilesInfo>
        get() = items.filter { it.type == 0 && selectedPaths.contains(it.media.path) }.map { it.media }

    /**
     * Filters the whole list on each read, so it costs a pass over the items rather than reading a
     * stored counter.
     */
    val selectedCount: Int
        get() = selectedItems.size

    fun submit(items: List<GalleryItem>) {
        this.items = ArrayList(items)
        // A full refresh without diffing, so every visible cell rebinds and reports onScrolled
        // again.
        notifyDataSetChanged()
    }

    /**
     * Shows or hides the check marks; leaving selection mode clears the selection.
     */
    fun setSelectionMode(on: Boolean) {
        selecting = on
        if (!on) {
            selectedPaths.clear()
        }
        notifyDataSetChanged()
    }

    fun selectAll(select: Boolean) {
        // Cleared first in both cases, so false empties the selection and true rebuilds it from
        // scratch; ad items (type 1) are skipped because they carry no media.
        selectedPaths.clear()
        if (select) {
            for (item in items) {
                if (item.type == 0) {
                    selectedPaths.add(item.media.path)
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The stored type feeds onCreateViewHolder, where 1 gets the ad layout and any other value the
     * media layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            AdHolder(inflater.inflate(R.layout.item_album_ad, parent, false))
        } else {
            MediaHolder(inflater.inflate(R.layout.item_album_media, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        listener.onScrolled(position)
        val item = items[position]
        if (holder is MediaHolder) {
            val media = item.media
            // Glide cancels any earlier load into the recycled ImageView, so a fast scroll does
            // not leave a stale thumbnail in this cell.
            Glide.with(holder.itemView.context).load(media.path).into(holder.thumb)
            holder.play.visibility = if (media.isVideo) View.VISIBLE else View.GONE
            holder.check.visibility = if (selecting) View.VISIBLE else View.GONE
            holder.check.isSelected = selectedPaths.contains(media.path)
            // The listener captures this bind's position and media; a later rebind sets a new
            // listener, so the captured values match the item shown.
            holder.itemView.setOnClickListener { v ->
                if (selecting) {
                    // remove returns false when the path was absent, so this pair toggles: an
                    // unselected file is added, a selected one dropped.
                    if (!selectedPaths.remove(media.path)) {
                        selectedPaths.add(media.path)
                    }
                    holder.check.isSelected = selectedPaths.contains(media.path)
                }
                // Runs in and out of selection mode, after the toggle, so the listener can read an
                // already updated selectedCount.
                listener.onItemClick(v, position)
            }
            holder.itemView.setOnLongClickListener { v -> listener.onItemLongClick(v, position) }
        } else if (holder is AdHolder) {
            // A recycled ad cell may still hold the previous ad's view, so the container is
            // emptied first; an item with no ad leaves it empty.
            holder.container.removeAllViews()
            val style = NativeAdStyle.Builder(R.layout.layout_native_cover)
                .setHeadlineId(R.id.ad_headline)
                .setBodyId(R.id.ad_body)
                .setAdvertiserId(R.id.ad_advertiser)
                .setPriceId(R.id.ad_price)
                .setCallToActionId(R.id.ad_action)
                .setIconId(R.id.ad_icon)
                .setMediaId(R.id.ad_media)
                .build()
            // Uses the cell's context when the adapter was built with a null context.
            val adView = item.ad?.createView(activity ?: holder.itemView.context, style)
            if (adView != null) {
                holder.container.addView(adView)
            }
        }
    }

    class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.album_thumb)
        val play: ImageView = view.findViewById(R.id.album_play)
        val check: ImageView = view.findViewById(R.id.album_check)
    }

    class AdHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ViewGroup = view.findViewById(R.id.album_ad_container)
    }
}
