/*
 * Gson target for a package list; items stays null without "Items".
 */
package ca.zenvazo.lib.vidi.capi.packages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON class: the content packages of a content.
 */
public class CapiContentPackages {

    @SerializedName("Items")
    public List<CapiContentPackage> items;

}
