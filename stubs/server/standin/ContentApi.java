// Stands in for the VCMS content API (NetworkRequestBuilder through Brand's URL builders) and the
// capi video API (vidi Capi and VideoMetadataWorker), which share Axis-style JSON: destinations,
// collections, contents, medias, seasons, channel affiliates and schedules, content packages,
// constraints and DASH manifests. Everything is computed from stubs/data/catalog.json: filters,
// $search, $count, $group, $sort/$order, $page/$top and id lookups are done on the data set, and
// schedules are laid out relative to the current time.
package standin;

import static standin.StandInServers.a;
import static standin.StandInServers.json;
import static standin.StandInServers.o;
import static standin.StandInServers.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ContentApi {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final LocalDateTime EPOCH = LocalDateTime.of(2000, 1, 1, 0, 0);

    private final String mBase;
    private final JsonArray mNetworks;
    private final Map<Integer, JsonObject> mNetworkRefs = new HashMap<>();
    private final Map<Integer, JsonObject> mCollections = new LinkedHashMap<>();
    private final List<JsonObject> mContents = new ArrayList<>();
    private final List<JsonObject> mMedias = new ArrayList<>();
    private final Map<Integer, JsonArray> mSeasons = new HashMap<>();
    private final List<JsonObject> mChannels = new ArrayList<>();
    private final List<String> mGenres = new ArrayList<>();
    private final List<Integer> mPlus = new ArrayList<>();

    ContentApi(JsonObject data, String base) {
        mBase = base;
        mNetworks = data.getAsJsonArray("networks");
        for (JsonElement e : mNetworks) {
            int id = i(e, "id");
            mNetworkRefs.put(id, o("Id", id, "Name", s(e, "name"), "Images", a(image("logo-na", "net" + id))));
        }
        for (JsonElement e : data.getAsJsonArray("collections")) {
            mCollections.put(i(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("shows")) {
            int id = i(e, "id");
            JsonObject media = media(id, s(e, "name"), "series", s(e, "desc"), i(e, "net"), s(e, "genre"));
            JsonArray seasons = new JsonArray();
            JsonArray episodes = e.getAsJsonObject().getAsJsonArray("seasons");
            LocalDate date = LocalDate.of(2023, 9, 7);
            for (int sn = 1; sn <= episodes.size(); sn++, date = date.plusWeeks(40)) {
                JsonObject season = o("Id", 5000 + id * 10 + sn, "Name", "Season " + sn, "Number", sn);
                seasons.add(season);
                JsonArray titles = episodes.get(sn - 1).getAsJsonArray();
                for (int ep = 1; ep <= titles.size(); ep++, date = date.plusWeeks(1)) {
                    String title = titles.get(ep - 1).getAsString();
                    JsonObject c = content(id * 100 + sn * 10 + ep, title, s(media, "Name") + ", season " + sn + " episode " + ep + ": " + title + ".",
                            "episode", media, 2640, date, sn > 1);
                    c.add("Season", season);
                    c.addProperty("Episode", ep);
                }
            }
            mSeasons.put(id, seasons);
            media.addProperty("ContainsSeasons", seasons.size() > 0);
            if (e.getAsJsonObject().has("plus")) {
                mPlus.add(id);
            }
            int k = 91;
            for (JsonElement clip : e.getAsJsonObject().getAsJsonArray("clips")) {
                String[] typeName = clip.getAsString().split(":", 2);
                content(id * 100 + k++, typeName[1], typeName[1] + " from " + s(media, "Name") + ".", typeName[0], media, 120, date, false);
            }
        }
        for (JsonElement e : data.getAsJsonArray("movies")) {
            int id = i(e, "id");
            JsonObject media = media(id, s(e, "name"), "movie", s(e, "desc"), i(e, "net"), s(e, "genre"));
            content(id * 100 + 1, s(e, "name"), s(e, "desc"), "feature", media, i(e, "min") * 60, LocalDate.of(i(e, "year"), 6, 1), true)
                    .getAsJsonArray("Images").add(image("poster", "c" + (id * 100 + 1)));
        }
        JsonArray channels = data.getAsJsonArray("channels");
        for (int n = 0; n < channels.size(); n++) {
            JsonObject ch = channels.get(n).getAsJsonObject();
            JsonObject media = media(41 + n, s(ch, "name"), "linear", "Live on " + s(ch, "name") + ".", i(ch, "net"), null);
            JsonObject stream = content(4001 + n, s(ch, "name"), "Live TV from " + s(ch, "name") + ".", "stream", media, 0, null, true);
            stream.getAsJsonArray("Images").add(image("logo", "ch" + n));
            stream.getAsJsonArray("Images").add(image("logo-na", "ch" + n));
            stream.add("Tags", a(o("Id", i(ch, "id"), "Name", s(ch, "code"))));
            if (ch.has("geo")) {
                stream.getAsJsonArray("ContentPackages").get(0).getAsJsonObject()
                        .add("Constraints", o("Geo", o("Allowed", true, "PostalCodes", ch.get("geo"))));
            }
            ch.addProperty("content", 4001 + n);
            mChannels.add(ch);
        }
    }

    List<String> resourceCodes() {
        List<String> codes = new ArrayList<>();
        mNetworks.forEach(n -> codes.add(s(n, "res")));
        return codes;
    }

    /** The Networks section of the remote destination configuration. */
    JsonArray configNetworks() {
        JsonArray result = new JsonArray();
        for (JsonElement n : mNetworks) {
            String name = s(n, "name");
            result.add(o("TabCollection", i(n, "tabs"), "ChannelAffiliate", s(n, "code"), "ResourceAccess", s(n, "res"),
                    "BrandColor", s(n, "color"), "AdBrand", name.toLowerCase(), "AnalyticsName", name.toLowerCase(),
                    "BroadcastNetworks", String.valueOf(i(n, "id")), "ShareURL", mBase + "/web/" + name.toLowerCase(),
                    "EnableNetworkLogosInTabs", true, "AllShows", i(n, "allShows")));
        }
        return result;
    }

    void handle(HttpExchange x, String rest, Map<String, String> q) throws IOException {
        List<String> p = Arrays.asList(rest.replaceFirst("^/", "").split("/"));
        Object answer = null;
        if (p.get(0).equals("serverinfo")) {
            answer = o("DateTime", ISO.format(OffsetDateTime.now(ZoneOffset.UTC)));
        } else if (p.get(0).equals("featured")) {
            answer = featured();
        } else if (p.size() == 2 && p.get(0).equals("destinations")) {
            JsonObject network = mNetworks.get(0).getAsJsonObject();
            answer = o("Id", 1, "Name", s(network, "name"), "Desc", s(network, "name") + " on mobile", "Code", p.get(1),
                    "Channel", s(network, "code"), "ChannelId", 1, "Images", a(image("logo", "dest")));
        } else if (p.size() > 4 && p.get(0).equals("destinations") && p.get(2).equals("platforms")) {
            p = p.subList(p.get(4).equals("bond") ? 5 : 4, p.size());
            if (p.size() == 5 && p.get(0).equals("contents") && p.get(4).startsWith("manifest.")) {
                manifest(x, find(mContents, p.get(1)), p.get(4), q);
                return;
            }
            answer = route(p, q);
        }
        if (answer instanceof Integer) {
            send(x, 200, "text/plain", answer.toString());
        } else if (answer != null) {
            json(x, (JsonElement) answer);
        } else {
            send(x, 404, "application/json", o("code", 404, "message", "Not found").toString());
        }
    }

    private Object route(List<String> p, Map<String, String> q) {
        String id = p.size() > 1 ? p.get(1) : null;
        String sub = p.size() > 2 ? p.get(2) : null;
        switch (p.get(0)) {
            case "collections": {
                JsonObject c = mCollections.get(number(id, -1));
                if (c == null) {
                    return null;
                }
                if (sub != null) {
                    return list(members(c), q);
                }
                JsonObject result = collection(c);
                result.add("Items", c.has("kids") ? kids(c) : ((JsonObject) list(members(c), q)).get("Items"));
                return result;
            }
            case "contents": {
                if (id == null) {
                    return list(mContents.stream(), q);
                }
                JsonObject c = find(mContents, id);
                if (c == null || sub == null) {
                    return c;
                }
                if (sub.equals("nextContent")) {
                    return next(c);
                }
                JsonObject pkg = c.getAsJsonArray("ContentPackages").get(0).getAsJsonObject();
                if (!sub.equals("contentPackages")) {
                    return null;
                } else if (p.size() == 3) {
                    return o("Items", a(pkg));
                } else if (!p.get(3).equals(s(pkg, "Id"))) {
                    return null;
                }
                JsonObject constraints = constraints(c, q.getOrDefault("postalcode", ""));
                if (p.size() == 5) {
                    return p.get(4).equals("constraints") ? constraints : null;
                }
                JsonObject details = pkg.deepCopy();
                details.add("Constraints", constraints);
                details.addProperty("HasClosedCaptions", false);
                return details;
            }
            case "medias": {
                if (id == null) {
                    return list(mMedias.stream(), q);
                }
                JsonObject m = find(mMedias, id);
                if (m == null || sub == null) {
                    return m;
                }
                Stream<JsonObject> contents = mContents.stream().filter(c -> i(c.get("Media"), "Id") == i(m, "Id"));
                switch (sub) {
                    case "contents":
                        return list(contents, q);
                    case "seasons":
                        JsonArray seasons = mSeasons.getOrDefault(i(m, "Id"), new JsonArray());
                        if (p.size() == 3) {
                            return o("Items", seasons);
                        }
                        for (JsonElement season : seasons) {
                            if (p.size() == 5 && (p.get(3).equals(s(season, "Id")) || p.get(3).equals(s(season, "Number")))) {
                                return list(contents.filter(c -> season.equals(c.get("Season"))), q);
                            }
                        }
                        return null;
                    case "relatedCollections":
                        JsonArray related = new JsonArray();
                        for (JsonObject c : mCollections.values()) {
                            if (!c.has("kids") && members(c).anyMatch(j -> j == m || j.has("Media") && j.getAsJsonObject("Media").get("Id").equals(m.get("Id")))) {
                                related.add(o("Id", i(c, "id"), "Name", s(c, "name")));
                            }
                        }
                        return o("Items", related);
                    case "externalContents":
                        // Shows marked "plus" in the data have the show in the companion app.
                        return o("Items", mPlus.contains(i(m, "Id")) ? a(o("Id", i(m, "Id"), "Name", s(m, "Name"))) : new JsonArray());
                    default:
                        return null;
                }
            }
            case "channelAffiliates": {
                if (id == null) {
                    JsonArray items = new JsonArray();
                    mChannels.forEach(ch -> items.add(affiliate(ch)));
                    return o("Items", items);
                }
                for (JsonObject ch : mChannels) {
                    if (s(ch, "code").equals(id) && "schedules".equals(sub)) {
                        OffsetDateTime start = time(q.get("starttime"), OffsetDateTime.now());
                        return o("Items", schedule(ch, start, time(q.get("endtime"), start.plusDays(1))));
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** Filters, counts, groups, sorts and pages a list the way the query asks. */
    private Object list(Stream<JsonObject> items, Map<String, String> q) {
        String types = q.getOrDefault("type", q.get("$type"));
        String ids = q.get("id");
        String search = q.get("$search");
        String postalCode = q.get("contentpackages.constraints.geo.postalcode");
        List<JsonObject> result = items
                .filter(j -> types == null || types.isEmpty() || Arrays.asList(types.toLowerCase().split(",")).contains(s(j, "Type")))
                .filter(j -> ids == null || Arrays.asList(ids.replaceAll("[^0-9,]", "").split(",")).contains(s(j, "Id")))
                .filter(j -> search == null || (s(j, "Name") + " " + s(j, "Desc") + " " + s(j.get("Media"), "Name")).toLowerCase().contains(search.toLowerCase()))
                .filter(j -> postalCode == null || geoAllows(j, postalCode))
                .collect(Collectors.toList());
        if (q.containsKey("$count")) {
            return result.size();
        }
        JsonArray out = new JsonArray();
        if ("type".equalsIgnoreCase(q.get("$group"))) {
            Map<String, Long> counts = result.stream().collect(Collectors.groupingBy(j -> s(j, "Type"), LinkedHashMap::new, Collectors.counting()));
            counts.forEach((type, count) -> out.add(o("Type", type, "Count", count)));
            return o("Items", out);
        }
        if (q.containsKey("$sort") || q.containsKey("$order")) {
            String key = q.getOrDefault("$sort", "BroadcastDate");
            Comparator<JsonObject> order = Comparator.comparing(j -> sortKey(j, key));
            result.sort("desc".equalsIgnoreCase(q.get("$order")) ? order.reversed() : order);
        }
        int top = number(q.get("$top"), 0);
        int from = top > 0 ? Math.min((number(q.get("$page"), 1) - 1) * top, result.size()) : 0;
        result.subList(from, top > 0 ? Math.min(from + top, result.size()) : result.size()).forEach(out::add);
        return o("Items", out);
    }

    private static String sortKey(JsonObject j, String key) {
        for (Map.Entry<String, JsonElement> e : j.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsJsonPrimitive().isNumber()
                        ? String.format("%015.3f", e.getValue().getAsDouble()) : e.getValue().getAsString().toLowerCase();
            }
        }
        return "";
    }

    private Stream<JsonObject> members(JsonObject c) {
        if (c.has("kids")) {
            return Stream.empty();
        }
        List<String> types = c.has("of") ? Arrays.asList(s(c, "of").split(",")) : null;
        return (s(c, "type").equals("Media") ? mMedias : mContents).stream()
                .filter(j -> !c.has("net") || i(j.getAsJsonArray("BroadcastNetworks").get(0), "Id") == i(c, "net"))
                .filter(j -> types == null || types.contains(s(j, "Type")))
                .filter(j -> !c.has("genre") || j.get("Genres").toString().contains("\"" + s(c, "genre") + "\""));
    }

    private JsonObject collection(JsonObject c) {
        String key = "col" + i(c, "id");
        return o("Id", i(c, "id"), "Name", s(c, "name"), "ItemsType", s(c, "type"), "Images", s(c, "type").equals("Tabs")
                ? a(image("logo-na", key), image("logo-clr", key), image("logo-bw", key)) : a(image("thumbnail", key)));
    }

    private JsonArray kids(JsonObject c) {
        JsonArray items = new JsonArray();
        c.getAsJsonArray("kids").forEach(kid -> items.add(collection(mCollections.get(kid.getAsInt()))));
        return items;
    }

    private JsonObject next(JsonObject c) {
        List<JsonObject> episodes = mContents.stream()
                .filter(j -> j.has("Season") && j.get("Media").equals(c.get("Media")))
                .sorted(Comparator.comparing(j -> i(j.get("Season"), "Number") * 1000 + i(j, "Episode")))
                .collect(Collectors.toList());
        int index = episodes.indexOf(c);
        return index >= 0 && index + 1 < episodes.size() ? episodes.get(index + 1) : null;
    }

    private JsonObject constraints(JsonObject c, String postalCode) {
        return o("Authentication", c.get("Authentication"), "Geo", o("Allowed", geoAllows(c, postalCode)), "Blackouts", o("Allowed", true));
    }

    private static boolean geoAllows(JsonObject c, String postalCode) {
        JsonObject pkg = c.getAsJsonArray("ContentPackages").get(0).getAsJsonObject();
        if (postalCode.isEmpty() || !pkg.has("Constraints")) {
            return true;
        }
        for (JsonElement prefix : pkg.getAsJsonObject("Constraints").getAsJsonObject("Geo").getAsJsonArray("PostalCodes")) {
            if (postalCode.toUpperCase().startsWith(prefix.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * manifest.mpd: a small DASH manifest, or with action=reference its direct URL; a locked content's
     * manifest without the sign-in's ai/az (or a jwt) answers 401 with an error body.
     */
    private void manifest(HttpExchange x, JsonObject c, String file, Map<String, String> q) throws IOException {
        if (c == null || !file.equals("manifest.mpd")) {
            send(x, 404, "application/json", o("code", 404, "message", "No such manifest").toString());
        } else if (c.getAsJsonObject("Authentication").get("Required").getAsBoolean() && !q.containsKey("jwt")
                && !(q.containsKey("ai") && q.containsKey("az"))) {
            send(x, 401, "application/json", o("code", 401, "message", "Sign-in required").toString());
        } else if ("reference".equals(q.get("action"))) {
            send(x, 200, "text/plain", mBase + x.getRequestURI().getRawPath());
        } else {
            int seconds = Math.max(i(c.getAsJsonArray("ContentPackages").get(0), "Duration"), 3600 * (s(c, "Type").equals("stream") ? 1 : 0));
            send(x, 200, "application/dash+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\""
                    + " minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT" + seconds + "S\">\n"
                    + " <Period><AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
                    + "<Representation id=\"v1\" bandwidth=\"800000\" width=\"640\" height=\"360\">\n"
                    + "  <BaseURL>" + mBase + "/capi/media/" + s(c, "Id") + ".mp4</BaseURL><SegmentBase indexRange=\"0-999\"/>\n"
                    + " </Representation></AdaptationSet></Period>\n</MPD>\n");
        }
    }

    private JsonObject affiliate(JsonObject ch) {
        return o("Id", i(ch, "id"), "Code", s(ch, "code"), "Name", s(ch, "name"), "Channel", s(network(i(ch, "net")), "code"),
                "TimeZoneName", s(ch, "tz"), "TimeZoneOffset", OffsetDateTime.now(ZoneId.of(s(ch, "tz"))).getOffset().getId(),
                "Content", o("Id", i(ch, "content"), "Name", s(ch, "name")));
    }

    /**
     * The channel's network plays its episodes and movies in a loop, in half-hour steps, from local
     * midnight of 2000-01-01 in the channel's time zone; listings are published a week ahead.
     */
    private JsonArray schedule(JsonObject ch, OffsetDateTime start, OffsetDateTime end) {
        ZoneId zone = ZoneId.of(s(ch, "tz"));
        List<JsonObject> programmes = mContents.stream()
                .filter(c -> c.has("BroadcastDate") && (s(c, "Type").equals("episode") || s(c, "Type").equals("feature")))
                .filter(c -> i(c.getAsJsonArray("BroadcastNetworks").get(0), "Id") == i(ch, "net"))
                .collect(Collectors.toList());
        int[] minutes = programmes.stream().mapToInt(c -> (i(c.getAsJsonArray("ContentPackages").get(0), "Duration") / 1800 + 1) * 30).toArray();
        long from = ChronoUnit.MINUTES.between(EPOCH, start.atZoneSameInstant(zone).toLocalDateTime());
        long to = Math.min(ChronoUnit.MINUTES.between(EPOCH, end.atZoneSameInstant(zone).toLocalDateTime()),
                ChronoUnit.MINUTES.between(EPOCH, LocalDateTime.now(zone).plusDays(7)));
        long t = from - Math.floorMod(from, Arrays.stream(minutes).sum());
        JsonArray items = new JsonArray();
        for (int n = 0; t < to; t += minutes[n], n = (n + 1) % minutes.length) {
            if (t + minutes[n] > from) {
                JsonObject c = programmes.get(n);
                items.add(o("Id", (int) t, "Name", s(c.get("Media"), "Name"), "Title", s(c, "Name"), "Desc", s(c, "Desc"),
                        "StartTime", ISO.format(EPOCH.plusMinutes(t).atZone(zone)), "EndTime", ISO.format(EPOCH.plusMinutes(t + minutes[n]).atZone(zone)),
                        "IsBlackedOut", false, "Duration", minutes[n] * 60, "Images", c.get("Images")));
            }
        }
        return items;
    }

    /** The featured feed: the first live channel and what it airs now. */
    private JsonObject featured() {
        JsonObject ch = mChannels.get(0);
        JsonObject now = schedule(ch, OffsetDateTime.now(), OffsetDateTime.now().plusMinutes(1)).get(0).getAsJsonObject();
        String key = "featured" + i(ch, "id");
        return o("title", s(ch, "name"), "subtitle", "On now: " + s(now, "Name") + " - " + s(now, "Title"), "flag", "LIVE",
                "action", o("type", "media", "valueAndroid", "media?id=" + (41 + mChannels.indexOf(ch))),
                "images", a(o("url", image("thumbnail", key).get("Url"), "type", "16x9"), o("url", image("poster", key).get("Url"), "type", "2x3")));
    }

    private JsonObject media(int id, String name, String type, String desc, int net, String genre) {
        JsonArray genres = new JsonArray();
        if (genre != null) {
            if (!mGenres.contains(genre)) {
                mGenres.add(genre);
            }
            genres.add(o("Id", 71 + mGenres.indexOf(genre), "Name", genre));
        }
        JsonObject media = o("Id", id, "Name", name, "DFPName", name.toLowerCase().replaceAll("[^a-z0-9]+", "_"), "Desc", desc,
                "ShortDesc", desc, "Type", type, "ContainsSeasons", type.equals("series"), "Genres", genres, "Images", a(image("thumbnail", "m" + id), image("poster", "m" + id)),
                "BroadcastNetworks", a(mNetworkRefs.get(net)), "Owner", o("Id", net, "Name", s(mNetworkRefs.get(net), "Name")));
        mMedias.add(media);
        return media;
    }

    private JsonObject content(int id, String name, String desc, String type, JsonObject media, int seconds, LocalDate date, boolean locked) {
        int net = i(media.getAsJsonArray("BroadcastNetworks").get(0), "Id");
        JsonObject content = o("Id", id, "Name", name, "Desc", desc, "ShortDesc", desc, "Type", type,
                "Media", o("Id", i(media, "Id"), "Name", s(media, "Name"), "Type", s(media, "Type")), "Owner", media.get("Owner"),
                "Genres", media.get("Genres"), "BroadcastNetworks", media.get("BroadcastNetworks"),
                "Images", a(image("thumbnail", "c" + id)), "BroadcastDate", date, "BroadcastTime", date == null ? null : "21:00:00",
                "ContentPackages", a(o("Id", id, "Name", name, "Duration", seconds)),
                "Authentication", o("Required", locked, "Resources", a(o("ResourceCode", s(network(net), "res")))));
        mContents.add(content);
        return content;
    }

    private JsonObject image(String type, String key) {
        int[] size = StandInServers.imageSize(type);
        return o("Type", type, "Url", mBase + "/img/" + type + "/" + key + ".png", "Width", size[0], "Height", size[1]);
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        return items.stream().filter(j -> s(j, "Id").equals(id)).findFirst().orElse(null);
    }

    private static OffsetDateTime time(String value, OffsetDateTime fallback) {
        try {
            return OffsetDateTime.parse(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private JsonObject network(int id) {
        for (JsonElement n : mNetworks) {
            if (i(n, "id") == id) {
                return n.getAsJsonObject();
            }
        }
        return null;
    }

    static String s(JsonElement j, String key) {
        JsonElement v = j == null ? null : j.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static int i(JsonElement j, String key) {
        return j.getAsJsonObject().get(key).getAsInt();
    }
}
