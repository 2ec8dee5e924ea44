/*
 * Binds a season's episodes into rows with number and name, a play or lock icon, and an
 * authentication error. It tracks which row is playing and which locked row was last tapped. Both
 * positions live on the adapter and are set from onBind and onClick. Each change calls
 * notifyDataSetChanged, so every row rebinds and reads them again. Tapping an unlocked row other
 * than the playing one reports that episode's id through episodeClickListener.
 */
package ca.zenvazo.lib.vidi.player.info

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ca.zenvazo.lib.vidi.player.R
import ca.zenvazo.lib.vidi.player.utils.Language
import ca.zenvazo.lib.vidi.player.utils.setText

class SeasonInfoAdapter constructor(private val language: Language) : ListAdapter<EpisodeInfo, SeasonInfoAdapter.EpisodeViewHolder>(SeasonDiffCallback()) {

    /**
     * Must be assigned before any unlocked row is tapped, or onClick throws; InfoLayerView sets it
     * right after installing the adapter.
     */
    lateinit internal var episodeClickListener: InfoLayer.OnEventListener
    var nowPlayingContentId = 0
    var nowPlayingEpisodeIndex: Int = -1
    /**
     * Position whose authentication error is visible, or -1 for none. onBind shows the error only
     * where the position matches, so at most one row shows it. Tapping locked row 3 and then
     * locked row 5 moves the error from 3 to 5.
     */
    var lastSelectedLockedItem: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bml_player_view_episode_item, parent, false)
        return EpisodeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val item = getItem(position)
        holder.onBind(item)
    }

    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        // region Private vars

        lateinit var item: EpisodeInfo

        private val episodeName: TextView = itemView.findViewById(R.id.episode_name)

        private val nowPlayingIcon: ImageView = itemView.findViewById(R.id.now_playing_icon)

        private val authenticationError: TextView = itemView.findViewById(R.id.episode_authentication_error)

        init {
            itemView.setOnClickListener(this)
            authenticationError.setText(R.string.bml_player_info_episode_authentication_error, language)
        }

        // endregion

        // region Public

        fun onBind(content: EpisodeInfo) {
            this.item = content

            // Binding the playing row records its id and position, and the layer view's
            // setVisibility uses that position to scroll.
            if (content.nowPlaying) {
                nowPlayingContentId = content.id
                nowPlayingEpisodeIndex = adapterPosition
            }

            nowPlayingIcon.visibility = if (content.isLocked || content.nowPlaying) View.VISIBLE else View.GONE
            nowPlayingIcon.setImageResource(if (content.nowPlaying) R.drawable.bml_player_control_play else R.drawable.bml_player_control_info_episode_lock)
            with(episodeName.context) {
                with(resources) {
                    episodeName.setTextColor(getColor(if (content.nowPlaying) R.color.title_text else R.color.bml_color_info_light_white))
                    episodeName.text = getString(R.string.bml_player_loe_episode_title, content.number, content.name)
                }
            }
            authenticationError.visibility = if (lastSelectedLockedItem == adapterPosition) View.VISIBLE else View.GONE
        }

        override fun onClick(v: View) {
            if (item.isLocked){
                authenticationError.visibility = View.VISIBLE
                lastSelectedLockedItem = adapterPosition
                notifyDataSetChanged()
            } else if (nowPlayingEpisodeIndex != adapterPosition) {
                nowPlayingContentId = item.id
                nowPlayingEpisodeIndex = adapterPosition
                episodeClickListener.onEpisodeSelect(nowPlayingContentId)
                notifyDataSetChanged()
            }
        }

        // endregion

    }

    class SeasonDiffCallback : DiffUtil.ItemCallback<EpisodeInfo>() {

        /**
         * Rows are matched by id, and contents compare only the four displayed fields, so changes
         * to other EpisodeInfo fields do not rebind a row.
         */
        override fun areItemsTheSame(oldItem: EpisodeInfo, newItem: EpisodeInfo): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: EpisodeInfo, newItem: EpisodeInfo): Boolean {
            return oldItem.nowPlaying == newItem.nowPlaying &&
                   oldItem.name       == newItem.name &&
                   oldItem.number     == newItem.number &&
                   oldItem.isLocked   == newItem.isLocked
        }

    }

}
