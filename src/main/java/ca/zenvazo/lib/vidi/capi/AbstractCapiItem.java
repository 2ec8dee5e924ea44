/*
 * Base for Content API items that Gson fills: Id and Name map onto the public fields, an absent Id
 * leaves id at 0, and Serializable lets subclasses be written with Java serialization.
 */
package ca.zenvazo.lib.vidi.capi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Id and name shared by the Content API items; filled by Gson.
 */
public abstract class AbstractCapiItem implements Serializable {

    @SerializedName("Id")
    public int id;

    @SerializedName("Name")
    public String name;

    @Override
    public String toString() {
        return "AbstractCapiItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
