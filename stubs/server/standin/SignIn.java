// Stands in for the TV-provider sign-in (Akamai identity service called by AkamaiHelper and
// PullJsonTask: init, identity, identity/resourceAccess/{code}, slo) and for the provider's web
// sign-in page (WebAuthUrl). A plain stand-in: no credentials are checked. The one stand-in user
// is signed out until the page's Sign in button (POST /akamai/signin) or
// StandInServers.setSignedIn(true); then identity and resource access answer for the networks.
package standin;

import static standin.StandInServers.json;
import static standin.StandInServers.o;
import static standin.StandInServers.send;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;

final class SignIn {

    static volatile boolean sSignedIn = Boolean.getBoolean("standin.signedIn");
    static volatile boolean sSubscribed = true;

    private static final String AISUID = "standin-user-1";

    private final String mBase;
    private final List<String> mResourceCodes;

    SignIn(String base, List<String> resourceCodes) {
        mBase = base;
        mResourceCodes = resourceCodes;
    }

    void handle(HttpExchange x, String path) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/login")) {
            JsonObject resources = new JsonObject();
            mResourceCodes.forEach(code -> resources.addProperty(code, true));
            JsonObject message = o("type", "fullfiled_authenticated", "authenticated", true, "passedAuthNStep", true,
                    "passedAuthZStep", true, "authZ_resources", resources, "identity_token", identity(), "cmd", "close");
            send(x, 200, "text/html", "<html><body><h2>Stand-in TV provider</h2>"
                    + "<button onclick=\"signIn()\">Sign in</button> <button onclick=\"send({type:'userClose'})\">Cancel</button><script>"
                    + "function send(m){androidInterface.sendMessage(JSON.stringify(m))}"
                    + "function signIn(){var r=new XMLHttpRequest();r.open('POST','signin');r.onload=function(){send(" + message + ")};r.send()}"
                    + "</script></body></html>");
        } else if (path.equals("/signin") || path.equals("/signout")) {
            sSignedIn = path.equals("/signin");
            json(x, o("authenticated", sSignedIn));
        } else if (path.endsWith("/init/")) {
            json(x, o("authenticated", sSignedIn, "aisuid", sSignedIn ? AISUID : null, "idps",
                    o("standin", o("url", mBase + "/akamai/login", "display_name", "Stand-in TV", "name", "standin"))));
        } else if (path.endsWith("/identity/")) {
            json(x, sSignedIn ? identity() : o("authenticated", false));
        } else if (path.contains("/identity/resourceAccess/")) {
            String code = path.substring(path.lastIndexOf('/') + 1);
            json(x, o("resource", code, "authorization", sSignedIn && sSubscribed && mResourceCodes.contains(code), "platform_id", "standin",
                    "jsig_block", new JsonObject(), "security_token", "standin-" + code, "message", "",
                    "expires", now + 4 * 3600, "servertime", now));
        } else if (path.endsWith("/slo/")) {
            sSignedIn = false;
            json(x, o("logout", true));
        } else {
            send(x, 404, "text/plain", "Not found");
        }
    }

    private static JsonObject identity() {
        return o("identity", o("name_id", AISUID, "aisuid", AISUID,
                "attributes", o("province", "ON", "ais_comment", "stand-in", "postal_code", "M5V", "aisuid", AISUID)));
    }
}
