/*
 * Shows an info panel listing either content details or a season's episodes in a RecyclerView, and
 * passes close and episode-selection events to registered listeners. setInfo sets the header and
 * installs a fresh adapter only when the info differs from the last one, then remembers it.
 * onStateChange turns bit flags into visibility. The overridden setVisibility then scrolls a
 * season list to the playing episode when shown, or clears a locked-episode error when hidden.
 */
package ca.zenvazo.lib.vidi.player.info

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import ca.zenvazo.lib.shared.util.AnimationUtil
import ca.zenvazo.lib.vidi.player.R
import ca.zenvazo.lib.vidi.player.utils.Language
import ca.zenvazo.lib.vidi.player.utils.setText

class InfoLayerView(context: Context) : FrameLayout(context), InfoLayer {

    // region Private vars

    private var previousInfo: Info? = null
    private val eventListeners = mutableListOf<InfoLayer.OnEventListener>()

    private val header: TextView
    private val recycler: RecyclerView

    // endregion

    init {
        inflate(getContext(), R.layout.bmlib_player_info_layer_view, this)
        header = findViewById(R.id.header)
        recycler = findViewById(R.id.info_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        findViewById<View>(R.id.close_button).setOnClickListener { handleInfoLayerDismiss() }
        // Taps on the background outside the container and on the close button both call every
        // listener's onClose; the view does not hide itself here.
        setOnClickListener { handleInfoLayerDismiss() }
        // Consume clicks on the container so they don't dismiss the layer
        findViewById<View>(R.id.info_container).setOnClickListener { }
    }

    // region Public

    fun setInfo(info: Info, language: Language) {
        // Compared with equals, so an equal info keeps the current adapter and its selection
        // state. A different info replaces the adapter, which resets that state.
        if (previousInfo != info) {
            when (info) {
                is Info.Content -> setViewForContentInfo(info.contentInfo, language)
                is Info.Season  -> setViewForSeasonInfo(info.seasonInfo, language)
            }
            previousInfo = info
        }
    }

    fun addOnEventListener(listener: InfoLayer.OnEventListener) {
        // Duplicates are ignored, so each listener gets each event once.
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener)
        }
    }

    // endregion

    // region Implements InfoLayer

    override fun release() {
        eventListeners.clear()
    }

    override fun onStateChange(state: Int) {
        var visibility = View.VISIBLE
        // Only bit 1 keeps the layer shown; with it clear the view is set to GONE. For example,
        // state 5 sets bits 1 and 4, so the view is animated toward VISIBLE and then set VISIBLE.
        // State 2 lacks bit 1, so it becomes GONE without animation.
        if (state.and(1) == 1) {
            if (state.and(4) == 4) {
                updateVisibility(true, View.VISIBLE)
            }
            else if (state.and(8) == 8) {
                updateVisibility(true, View.GONE)
            }
        } else {
            visibility = View.GONE
        }
        this.visibility = visibility
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (previousInfo is Info.Season) {
            val adapter = (recycler.adapter as SeasonInfoAdapter)
            if (visibility == View.VISIBLE) {
                // -1 means no playing row has been bound yet, as on first show, so the index is
                // searched in the episode list instead.
                val index = if (adapter.nowPlayingEpisodeIndex == -1) {
                    (previousInfo as Info.Season).seasonInfo.episodes.indexOfFirst { it.nowPlaying }
                } else {
                    adapter.nowPlayingEpisodeIndex
                }
                recycler.scrollToPosition(index)
            } else if (adapter.lastSelectedLockedItem != -1) {
                adapter.lastSelectedLockedItem = -1
                adapter.notifyDataSetChanged()
            }
        }
    }

    // endregion

    // region Private

    private fun updateVisibility(shouldAnimate: Boolean, targetVisibility: Int) {
        if (shouldAnimate) {
            AnimationUtil.animateView(context, this, targetVisibility, AnimationUtil.Side.RIGHT)
        } else {
            visibility = targetVisibility
        }
    }

    private fun handleInfoLayerDismiss() {
        eventListeners.forEach { it.onClose() }
    }

    private fun handleEpisodeClicked(episodeId: Int) {
        eventListeners.forEach { it.onEpisodeSelect(episodeId) }
    }

    private fun setViewForContentInfo(contentInfo: ContentInfo, language: Language) {
        setHeader(R.string.bml_player_info_info_header, language)
        val contentInfoAdapter = ContentInfoAdapter()
        recycler.adapter = contentInfoAdapter
        contentInfoAdapter.submitList(contentInfo.toListItems(recycler.context, language))
    }

    private fun setViewForSeasonInfo(seasonInfo: SeasonInfo, language: Language) {
        header.text = seasonInfo.season
        val seasonAdapter = SeasonInfoAdapter(language)
        recycler.adapter = seasonAdapter
        // The adapter reports only episode selection through this listener, so onClose stays empty
        // and each selection is passed on to this view's listeners.
        seasonAdapter.episodeClickListener = object : InfoLayer.OnEventListener {
            override fun onClose() {}
            override fun onEpisodeSelect(episodeId: Int) {
                handleEpisodeClicked(episodeId)
            }
        }
        seasonAdapter.submitList(seasonInfo.episodes)
    }

    private fun setHeader(resId: Int, language: Language) {
        header.setText(resId, language)
    }

    // endregion

}
