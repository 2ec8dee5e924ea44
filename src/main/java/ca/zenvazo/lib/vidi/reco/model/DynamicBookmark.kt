/*
 * Gson-mapped serializable holder for the "global_interval" JSON value.
 */
package ca.zenvazo.lib.vidi.reco.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DynamicBookmark(
    @SerializedName("global_interval")
    val interval: Int
) : Serializable
