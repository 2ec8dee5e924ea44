// Stands in for the servers the app talks to that are not part of this project: the remote
// configuration (/config), the VCMS content API (/vcms), the capi video API (/capi), UserDAL
// (/userdal), the opt-in service (/optin), the TV-provider sign-in (/akamai) and ads (/ads), plus
// plain web pages (/web) and images (/img). One HTTP server on 127.0.0.1; answers are computed
// from the data set in stubs/data (system property standin.data).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

public final class StandInServers {

    private static volatile String sLatestVersion = System.getProperty("standin.latestVersion", "3.0");
    private static volatile String sMinimumVersion = System.getProperty("standin.minimumVersion", "3.0");
    private static volatile Consumer<JsonObject> sConfigEdit;
    private static volatile String sOutage;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(8);
    private final String mHost;
    private final String mBase;
    private final JsonObject mConfig;
    private final ContentApi mContent;
    private final UserDal mUserDal = new UserDal();
    private final SignIn mSignIn;
    private final OptInService mOptIn = new OptInService();

    private StandInServers(int port) throws IOException {
        String dataDir = System.getProperty("standin.data", "stubs/data");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHost = "localhost:" + mServer.getAddress().getPort();
        mBase = "http://" + mHost;
        mConfig = parse(new String(Files.readAllBytes(Paths.get(dataDir, "config.json")), StandardCharsets.UTF_8));
        mContent = new ContentApi(parse(new String(Files.readAllBytes(Paths.get(dataDir, "catalog.json")), StandardCharsets.UTF_8)), mBase);
        mSignIn = new SignIn(mBase, mContent.resourceCodes());
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts the stand-ins on the given port (0 picks a free one) and points the app's fixed hosts
     * at them through the spacego.* system properties.
     */
    public static StandInServers start(int port) throws IOException {
        StandInServers servers = new StandInServers(port);
        servers.mServer.start();
        String base = servers.mBase;
        System.setProperty("spacego.api_host", base + "/capi/");
        System.setProperty("spacego.akamai_base_url", base + "/akamai/");
        System.setProperty("spacego.genre_movies_url", base + "/vcms/destinations/ctv_android/platforms/android/collections/%d?$include=*");
        System.setProperty("spacego.license_url", base + "/capi/widevine");
        System.setProperty("spacego.featured_feed_url", base + "/vcms/featured");
        return servers;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Versions the remote config announces; a value above "3.0" makes the app prompt for an update. */
    public static void setVersions(String latestVersion, String minimumVersion) {
        sLatestVersion = latestVersion;
        sMinimumVersion = minimumVersion;
    }

    /** Changes each remote config served from now on (null: as the data has it), e.g. to one the app must refuse. */
    public static void setConfigEdit(Consumer<JsonObject> edit) {
        sConfigEdit = edit;
    }

    /** Forgets every subscriber's opt-in decision, as for a subscriber who never decided. */
    public static void forgetOptInDecisions() {
        OptInService.DECISIONS.clear();
    }

    /** Answers 503 to every request whose URI contains the text, as a service in an outage does (null: none). */
    public static void setOutage(String uriPart) {
        sOutage = uriPart;
    }

    /** Signs the single stand-in TV-provider user in or out, as the sign-in page does. */
    public static void setSignedIn(boolean signedIn) {
        SignIn.sSignedIn = signedIn;
    }

    /** Whether the stand-in user's TV package includes the networks: resource access answers so. */
    public static void setSubscribed(boolean subscribed) {
        SignIn.sSubscribed = subscribed;
    }

    public static void main(String[] args) throws IOException {
        StandInServers servers = start(Integer.getInteger("standin.port", 18080));
        System.out.println("Stand-in servers on " + servers.mBase);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath();
        try {
            if (Boolean.getBoolean("standin.log")) {
                System.err.println("standin: " + x.getRequestMethod() + " " + x.getRequestURI());
            }
            if (sOutage != null && x.getRequestURI().toString().contains(sOutage)) {
                send(x, 503, "text/plain", "Service unavailable");
                return;
            }
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            String[] parts = path.split("/", 3);
            String rest = parts.length > 2 ? "/" + parts[2] : "";
            switch (parts.length > 1 ? parts[1] : "") {
                case "config":
                    config(x, rest);
                    break;
                case "vcms":
                case "capi":
                    mContent.handle(x, rest, q);
                    break;
                case "userdal":
                    mUserDal.handle(x, rest, q);
                    break;
                case "akamai":
                    mSignIn.handle(x, rest);
                    break;
                case "optin":
                    mOptIn.handle(x, rest, q);
                    break;
                case "ads":
                    // Every ad request gets an empty VAST 3.0 document with no Ad element, so the
                    // app never receives an ad to play, whereas a VAST response that serves ads
                    // carries one or more Ad elements.
                    send(x, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"/>");
                    break;
                case "web":
                    String name = rest.replaceAll("[^A-Za-z0-9-]", " ").trim();
                    send(x, 200, "text/html", "<html><body><h1>" + name + "</h1><p>Stand-in page.</p></body></html>");
                    break;
                case "img":
                    image(x, rest);
                    break;
                default:
                    send(x, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e));
        } finally {
            x.close();
        }
    }

    private void config(HttpExchange x, String rest) throws IOException {
        String part = rest.equals("/global.json") ? "global" : rest.equals("/navwebtile.json") ? "navwebtile" : null;
        if (part == null) {
            send(x, 404, "text/plain", "Not found");
            return;
        }
        JsonObject root = parse(mConfig.get(part).toString().replace("{base}", mBase).replace("{host}", mHost)
                .replace("{latest}", sLatestVersion).replace("{minimum}", sMinimumVersion));
        if (part.equals("global")) {
            root.getAsJsonObject("Configuration").getAsJsonObject("DestinationConfiguration").add("Networks", mContent.configNetworks());
            if (sConfigEdit != null) {
                sConfigEdit.accept(root);
            }
        }
        json(x, root);
    }

    /** A plain coloured PNG; /img/{type}/{key}.png, sized by type. */
    private void image(HttpExchange x, String rest) throws IOException {
        String type = rest.split("/")[1];
        int[] size = imageSize(type);
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((rest.hashCode() & 0xff) / 255f, 0.5f, 0.6f));
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(Color.WHITE);
        g.fillRect(size[0] / 10, size[1] * 3 / 4, size[0] * 8 / 10, size[1] / 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        sendBytes(x, 200, "image/png", out.toByteArray());
    }

    static int[] imageSize(String type) {
        return type.equals("poster") ? new int[] {400, 600} : type.startsWith("logo") ? new int[] {300, 100} : new int[] {640, 360};
    }

    // ---- helpers shared by the stand-ins ----

    static JsonObject parse(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Builds a JSON object from name/value pairs; null values are left out. */
    static JsonObject o(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static JsonArray a(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            if (item instanceof JsonElement) {
                a.add((JsonElement) item);
            } else {
                a.add(item.toString());
            }
        }
        return a;
    }

    /** Parses a query string or form body; keys are lower-cased. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                map.put(decode(k).toLowerCase(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String body(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void json(HttpExchange x, JsonElement body) throws IOException {
        send(x, 200, "application/json", body.toString());
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        sendBytes(x, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    static void noContent(HttpExchange x) throws IOException {
        x.sendResponseHeaders(204, -1);
    }
}
