// Stands in for the opt-in service that optinlibrary (OptIn, OptInActivity) calls: the terms HTML
// per language, the decision state per subscriber (GET, and POST to record a decision) and the
// BISP XML that gives the subscriber id.
package standin;

import static standin.StandInServers.json;
import static standin.StandInServers.noContent;
import static standin.StandInServers.o;
import static standin.StandInServers.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OptInService {

    static final Map<String, String> DECISIONS = new ConcurrentHashMap<>();

    void handle(HttpExchange x, String path, Map<String, String> q) throws IOException {
        String subscriber = q.getOrDefault("mdn", q.getOrDefault("subid", ""));
        if (path.startsWith("/terms/")) {
            boolean fr = path.endsWith("/fr");
            send(x, 200, "text/html", fr
                    ? "<html><body><h2>Conditions d'utilisation</h2><p>En acceptant, vous autorisez Space GO à utiliser vos données de visionnement pour personnaliser l'application.</p></body></html>"
                    : "<html><body><h2>Terms of use</h2><p>By agreeing, you allow Space GO to use your viewing data to personalise the app.</p></body></html>");
        } else if (path.equals("/decisionState") && x.getRequestMethod().equals("POST")) {
            Matcher decision = Pattern.compile("\"decisionState\"\\s*:\\s*\"(\\w+)\"").matcher(StandInServers.body(x));
            if (!decision.find()) {
                send(x, 400, "application/json", o("error", "decisionState missing").toString());
                return;
            }
            DECISIONS.put(subscriber, decision.group(1));
            noContent(x);
        } else if (path.equals("/decisionState")) {
            json(x, o("decisionState", DECISIONS.getOrDefault(subscriber, "Undecided")));
        } else if (path.equals("/bisp")) {
            send(x, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bisp><subId2>standin-sub-0001</subId2></bisp>");
        } else {
            send(x, 404, "text/plain", "Not found");
        }
    }
}
