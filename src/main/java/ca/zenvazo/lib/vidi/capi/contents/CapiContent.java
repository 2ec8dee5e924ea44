/*
 * Maps one content item from the content JSON, with its description, season, episode, images,
 * media, owner, content packages, ratings, broadcast date and time, genres and tags. Gson creates
 * it through the private constructor and then overwrites each field whose key appears in the JSON,
 * so a key that is absent keeps its constructor value: null, or 0 for episode. The nested classes
 * model the small sub-objects, and three of them add little or nothing to AbstractCapiItem.
 */
package ca.zenvazo.lib.vidi.capi.contents;

import ca.zenvazo.lib.vidi.capi.AbstractCapiItem;
import ca.zenvazo.lib.vidi.capi.common.CapiAuthentication;
import ca.zenvazo.lib.vidi.capi.common.CapiImage;
import ca.zenvazo.lib.vidi.capi.common.CapiOwner;
import ca.zenvazo.lib.vidi.capi.medias.CapiMedia;
import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CapiContent extends AbstractCapiItem {

  @SerializedName("Desc")
  public final String description = null;

  @SerializedName("Season")
  public final Season season = null;

  @SerializedName("Episode")
  public final int episode;

  @SerializedName("Images")
  public final List<CapiImage> images;

  @SerializedName("Media")
  public final CapiMedia media;

  @SerializedName("Owner")
  public final CapiOwner owner;

  @SerializedName("ContentPackages")
  public final List<CapiContentPackage> content_packages;

  @SerializedName("Authentication")
  public final CapiAuthentication authentication;

  @SerializedName("Type")
  public final String type;

  @SerializedName("AgvotDisclaimer")
  public final String agvotDisclaimer;

  @SerializedName("AgvotCode")
  public final String agvotRating;

  @SerializedName("QfrCode")
  public final String qfrRating;

  @SerializedName("RatingWarnings")
  public final List<RatingWarning> ratingsWarning;

  @SerializedName("BroadcastDate")
  public final String broadcastDate;

  @SerializedName("BroadcastTime")
  public final String broadcastTime;

  @SerializedName("Genres") public final List<Genre> genres;

  @SerializedName("Omniture") public final String omniture;

  @SerializedName("Tags") public final List<Tag> tags;

  /**
   * The final fields are assigned here rather than at their declarations. This keeps episode, a
   * final int, from becoming a compile-time constant, so reads see the value Gson writes by
   * reflection instead of an inlined 0.
   */
  private CapiContent() {
    episode = 0;
    images = null;
    media = null;
    owner = null;
    content_packages = null;
    authentication = null;
    type = null;
    agvotDisclaimer = null;
    agvotRating = null;
    qfrRating = null;
    ratingsWarning = null;
    broadcastDate = null;
    broadcastTime = null;
    genres = null;
    omniture = null;
    tags = null;
  }

  public static class Genre extends AbstractCapiItem{
    /**
     * Returns the inherited name field, so a list of genres prints as their names, for example
     * [Drama, Comedy].
     */
    @Override public String toString() {
      return name;
    }
  }

  public static class Season extends AbstractCapiItem{

    @SerializedName("Number")
    public int number;
  }

  public static class RatingWarning implements Serializable {
    public String Code;
  }

  /**
   * Adds no fields, so a Tag holds only what AbstractCapiItem maps.
   */
  public static class Tag extends AbstractCapiItem{

  }

}
