// Stands in for the UserDAL user-data service that UserDALClient (OkHttp 2) calls: login with the
// TV-provider sign-in token, profiles (list, create, remove) and watch history (LastPos list, set,
// remove, clear), kept in memory while the server runs.
package standin;

import static standin.StandInServers.json;
import static standin.StandInServers.noContent;
import static standin.StandInServers.o;
import static standin.StandInServers.send;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UserDal {

    private final Set<String> mTokens = new HashSet<>();
    private final Map<String, String> mProfiles = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<Long, Integer>> mLastPositions = new LinkedHashMap<>();
    private int mNextProfileId = 1;

    synchronized void handle(HttpExchange x, String path, Map<String, String> q) throws IOException {
        Map<String, String> form = StandInServers.form(StandInServers.body(x));
        form.putAll(q);
        if (path.equals("/Accounts/Login")) {
            Matcher aisuid = Pattern.compile("\"aisuid\"\\s*:\\s*\"([^\"]+)\"").matcher(form.getOrDefault("ait", ""));
            if (!"akamaiToken".equals(form.get("grant_type")) || !aisuid.find()) {
                send(x, 401, "application/json", o("error", "invalid_grant").toString());
                return;
            }
            if (mProfiles.isEmpty()) {
                addProfile(aisuid.group(1));
            }
            String token = UUID.randomUUID().toString();
            mTokens.add(token);
            json(x, o("access_token", token, "token_type", "bearer", "expires_in", 86400));
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !mTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            send(x, 401, "application/json", o("error", "invalid_token").toString());
            return;
        }
        String[] p = path.split("/");
        if (path.equals("/v3/Profiles")) {
            JsonArray profiles = new JsonArray();
            mProfiles.forEach((id, name) -> profiles.add(o("Name", name, "Id", id)));
            json(x, profiles);
        } else if (path.equals("/v3/Profiles/Create") && form.containsKey("name")) {
            String id = addProfile(form.get("name"));
            json(x, o("Name", form.get("name"), "Id", id));
        } else if (p.length < 5 || !mProfiles.containsKey(p[3])) {
            send(x, 404, "application/json", o("error", "not_found").toString());
        } else {
            LinkedHashMap<Long, Integer> positions = mLastPositions.get(p[3]);
            String action = p[p.length - 1];
            if (action.equals("Remove") && p.length == 5) {
                mProfiles.remove(p[3]);
                mLastPositions.remove(p[3]);
            } else if (action.equals("LastPos")) {
                List<Long> ids = new ArrayList<>(positions.keySet());
                JsonArray items = new JsonArray();
                for (int n = ids.size() - 1; n >= 0; n--) {
                    items.add(o("ContentId", ids.get(n), "Pos", positions.get(ids.get(n))));
                }
                json(x, items);
                return;
            } else if (action.equals("Set")) {
                Long contentId = Long.valueOf(form.get("contentid"));
                positions.remove(contentId);
                positions.put(contentId, Integer.valueOf(form.get("pos")));
            } else if (action.equals("Remove")) {
                positions.remove(Long.valueOf(form.get("contentid")));
            } else if (action.equals("Clear")) {
                positions.clear();
            } else {
                send(x, 404, "application/json", o("error", "not_found").toString());
                return;
            }
            noContent(x);
        }
    }

    private String addProfile(String name) {
        String id = String.valueOf(mNextProfileId++);
        mProfiles.put(id, name);
        mLastPositions.put(id, new LinkedHashMap<>());
        return id;
    }
}
