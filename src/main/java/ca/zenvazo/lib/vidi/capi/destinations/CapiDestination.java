/*
 * Maps one destination from the JSON, with its description, code, channel name, channel id and
 * images. Gson builds it through the private constructor, and toString prints every field followed
 * by the superclass text.
 */
package ca.zenvazo.lib.vidi.capi.destinations;

import ca.zenvazo.lib.vidi.capi.AbstractCapiItem;
import ca.zenvazo.lib.vidi.capi.common.CapiImage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CapiDestination extends AbstractCapiItem {

  @SerializedName("Desc")
  public final String desc = null;

  @SerializedName("Code")
  public final String code = null;

  @SerializedName("Channel")
  public final String channel = null;

  @SerializedName("ChannelId")
  public final int channelId ;

  @SerializedName("Images")
  public final List<CapiImage> images;

  /**
   * images starts as an empty list, so it is empty rather than null when the JSON has no Images
   * key; channelId falls back to 0 in the same way.
   */
  private CapiDestination() {
    channelId=0;
    images = new ArrayList<>();
  }

  @Override
  public String toString() {
    // channelId is printed inside quotes even though it is an int, for example channelId='42'.
    return "CapiDestination{" +
        "desc='" + desc + '\'' +
        ", code='" + code + '\'' +
        ", channel='" + channel + '\'' +
        ", channelId='" + channelId + '\'' +
        ", images=" + images +
        "} " + super.toString();
  }
}
