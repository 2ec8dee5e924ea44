/*
 * Builds a web tile from JSON with a screen location, destination URI, image URL, optional title
 * and expiry, and provides a comparator that orders tiles by location. Parsing errors are printed
 * rather than thrown, so a tile can come back only partly filled.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTileItem
{
    private int Location;
    private URI DestinationURI;
    private URL ImageURL;
    private String Title;
    private Long Expiry;

    public WebTileItem(JSONObject jsonObject)
    {
        try
        {
            Location = jsonObject.getInt("location");
            DestinationURI = new URI(jsonObject.getString("destinationUri"));
            ImageURL = new URL(jsonObject.getString("imageUrl"));

            // A missing title is not an error: it falls back to an empty string and parsing goes
            // on to the expiry.
            try
            {
                Title = jsonObject.getString("title");
            }
            catch (JSONException e)
            {
                Title = "";
            }

            Expiry = jsonObject.getLong("expiry");
        }
        catch (MalformedURLException | JSONException | URISyntaxException e)
        {
            // A failure on location, destination or image stops parsing there, and later fields
            // keep their defaults, such as Location 0 or null URLs.
            e.printStackTrace();
        }
    }

    public int getLocation()
    {
        return Location;
    }
    public URI getDestinationUrl()
    {
        return DestinationURI;
    }
    public URL getImageUrl()
    {
        return ImageURL;
    }
    public String getTitle()
    {
        return Title;
    }

    public static class Comparators {

        public static class ByLocation implements Comparator<WebTileItem> {
            @Override
            public int compare(WebTileItem item1, WebTileItem item2) {

                // Negative when item1 has the lower location, e.g. 2 - 5 = -3 sorts location 2
                // before 5.
                return item1.getLocation() - item2.getLocation();

            }
        }
    }
}
