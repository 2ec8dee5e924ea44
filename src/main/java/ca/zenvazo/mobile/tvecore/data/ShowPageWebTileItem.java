/*
 * Reads a tile's type, destination URI, title and expiry from a JSON object in the constructor.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPageWebTileItem {

    private String type;
    private URI destinationUrl;
    private String title;
    private Long expiry;

    public ShowPageWebTileItem(JSONObject dataJSON){

        // Fields are read in order and the first missing key or bad URI stops the rest, leaving
        // them null; the error is only printed, never thrown.
        try {
            type = dataJSON.getString("type");
            destinationUrl = new URI(dataJSON.getString("destinationUrl"));
            title = dataJSON.getString("title");
            expiry = dataJSON.getLong("expiry");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
