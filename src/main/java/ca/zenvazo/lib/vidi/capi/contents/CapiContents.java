/*
 * Gson target for a contents page; items stays null without "Items".
 */
package ca.zenvazo.lib.vidi.capi.contents;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON class: a page of contents.
 */
public class CapiContents {

    @SerializedName("Items")
    public List<CapiContent> items;

}
