package ca.zenvazo.lib.vidi.player.info

import android.support.annotation.LayoutRes

import ca.zenvazo.lib.vidi.player.R

/**
 * Defines the type of value that will be used to bind on the default
 * [ContentInfoAdapter.ContentInfoViewHolder] for the default [ContentInfoAdapter]
 * and used to differentiate the layout view type
 */
enum class ContentInfoType(@LayoutRes val layoutResId: Int) {
    /**
     * Declaration order does not set row order; toListItems does.
     */
    HEADER(R.layout.bmlib_player_info_content_header),
    BROADCAST_DATE(R.layout.bmlib_player_info_content_broadcast_date),
    DESCRIPTION(R.layout.bmlib_player_info_content_description),
    DURATION(R.layout.bmlib_player_info_content_duration),
    /**
     * Each layout resource here must be distinct, since it doubles as the adapter view type.
     */
    AGVOT_RATING(R.layout.bmlib_player_info_content_agvot_rating),
    QFR_RATING(R.layout.bmlib_player_info_content_qfr_rating)
}
