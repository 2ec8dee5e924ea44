/*
 * Navigation entry for a web link: it reads a title, URL, expiry and a webview flag from its data
 * object, keeping the URL both as java.net.URI and as android.net.Uri. On click it tries Chrome
 * first unless the flag asks for a webview, and otherwise, or when Chrome fails, opens the app's
 * own web view page.
 */
package ca.zenvazo.mobile.tvecore.data.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ca.zenvazo.mobile.tvecore.enums.NavigationId;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeblinkNavigationItem extends BaseNavigationItem {
    private String title;
    private URI websiteURI;
    private Uri websiteUri;
    private Long expiry;
    private boolean isWebview;


    public WeblinkNavigationItem(JSONObject navigationJSON){
        super(navigationJSON);

        try {
            title = data.getString("title");
            websiteURI = new URI(data.getString("url"));
            websiteUri = Uri.parse(data.getString("url"));
            // Keys are read in order, so a missing expiry also leaves isWebview false and Chrome
            // is tried on click.
            expiry = data.getLong("expiry");
            isWebview = data.getBoolean("isWebview");
        } catch (JSONException | URISyntaxException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public void onClick(Context context) {
        if(!isWebview()){
            Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limiting the intent to the Chrome package makes the launch throw when Chrome is
            // absent instead of offering other browsers.
            intent.setPackage("com.android.chrome");
            try {
                context.startActivity(intent);
                // Skips the web view fallback once Chrome has started.
                return;
            }catch (ActivityNotFoundException ex){
                LogUtils.LOGE(TAG, "Could not launch chrome: "+ex.getMessage());
            }
        }
        context.startActivity(IntentGenerator.getWebViewPage(context, websiteURI));
    }

    @Override
    public NavigationId getId() {

        return NavigationId.WEBLINK;
    }
    public boolean isWebview(){
        return isWebview;
    }
}
