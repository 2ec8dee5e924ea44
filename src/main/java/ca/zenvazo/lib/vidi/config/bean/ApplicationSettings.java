/*
 * Gson-mapped application settings. The cellular-message flag arrives from JSON as an int and is
 * exposed as a boolean.
 */
package ca.zenvazo.lib.vidi.config.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApplicationSettings implements Serializable {
    @SerializedName("UpNextStartTime")
    private int upNextStartTime;
    @SerializedName("ShowCellularStreamingMessage")
    private int showCellularStreamingMessage;

    public int getUpNextStartTime() {
        return upNextStartTime;
    }

    /**
     * Only the value 1 counts as true, so 0, 2 or a missing key (int default 0) all give false.
     */
    public boolean showCellularStreamingMessage() {
        return showCellularStreamingMessage == 1;
    }
}
