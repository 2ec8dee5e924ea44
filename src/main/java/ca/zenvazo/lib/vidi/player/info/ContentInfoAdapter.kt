/*
 * Shows content info entries, each a ContentInfoType paired with its text, in a RecyclerView. The
 * type's layout resource id serves as the view type, so each entry is inflated with its own
 * layout, and the holder puts the text into that layout's title view. DiffCallback matches entries
 * by type and treats them as unchanged only when the text also matches.
 */
package ca.zenvazo.lib.vidi.player.info

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ca.zenvazo.lib.vidi.player.R

/**
 * Default Adapter for the content info list items
 */
class ContentInfoAdapter : ListAdapter<Pair<ContentInfoType, String>, ContentInfoAdapter.ContentInfoViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentInfoViewHolder {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ContentInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContentInfoViewHolder, position: Int) =
        holder.bind(getItem(position))

    override fun getItemViewType(position: Int): Int = getItem(position).first.layoutResId

    /**
     * Default [RecyclerView.ViewHolder] for the default [ContentInfoAdapter]
     */
    class ContentInfoViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each layout named by ContentInfoType needs a TextView with id title.
         */
        private val title: TextView = view.findViewById(R.id.title)

        fun bind(value: Pair<ContentInfoType, String>) {
            title.text = value.second
        }
    }

    /**
     * Default [DiffUtil.ItemCallback] for the default [ContentInfoAdapter]
     */
    class DiffCallback : DiffUtil.ItemCallback<Pair<ContentInfoType, String>>() {

        override fun areItemsTheSame(
            oldItem: Pair<ContentInfoType, String>,
            newItem: Pair<ContentInfoType, String>
        ) = oldItem.first == newItem.first

        override fun areContentsTheSame(
            oldItem: Pair<ContentInfoType, String>,
            newItem: Pair<ContentInfoType, String>
        ) = oldItem.first == newItem.first && oldItem.second == newItem.second
    }

}
