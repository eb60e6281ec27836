/*
 * Stand-in for the ad server that com.es.exchange.AdRequest asks (it can't be had): a plain
 * list of stand-in promoters in the JSON shape AdRequest.parsePromoters reads, paged by
 * more=1 with the sid of the first page, one of each action type in turn (0 download dialog,
 * 1 direct download, 2 landing page, 3 browser link; promoter 5 links the full-screen list of
 * slot "apps"), the first page to be preloaded. POST base + "/exchange" (form-encoded AdRequest
 * params); POST base + "/exchange/report" records an event report (State.adReports).
 */
package backend;

import static backend.State.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class AdServer {
    static final int PROMOTERS = 10, PAGE = 7;
    static final int[] COLORS = {0xE53935, 0x3949AB, 0x7CB342, 0xFB8C00, 0x6D4C41};

    static void handle(HttpExchange ex, State s) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        JsonObject reply;
        synchronized (s) {
            s.base = BackendServer.base(ex);
            reply = ex.getRequestURI().getPath().endsWith("/report") ? report(s, params) : promoters(s, params);
        }
        BackendServer.send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject report(State s, Map<String, String> params) {
        s.adReports.add(params);
        return obj("status", "1");
    }

    /** The first page opens a session (sid); more=1 with that sid answers the next page. */
    static JsonObject promoters(State s, Map<String, String> params) {
        String sid = params.get("sid");
        boolean more = "1".equals(params.get("more")) && sid != null && s.adSessions.containsKey(sid);
        if (!more) {
            sid = "s" + (++s.lastId);
            s.adSessions.put(sid, 0);
        }
        int from = s.adSessions.get(sid), to = Math.min(PROMOTERS, from + PAGE);
        s.adSessions.put(sid, to);
        JsonArray list = new JsonArray();
        for (int i = from + 1; i <= to; i++) {
            String icon = "ad" + (i % COLORS.length) + ".png", apk = "app" + i + ".apk";
            s.files.computeIfAbsent(icon, k -> State.png(COLORS[k.charAt(2) - '0']));
            byte[] app = s.files.computeIfAbsent(apk, k -> ("stand-in app " + k).getBytes(StandardCharsets.UTF_8));
            int type = (i - 1) % 4;
            String page = "ad" + i + ".html", url = i == 5 ? "sdk://apps" : s.url(type >= 2 ? page : apk);
            if (type >= 2) s.files.put(page, ("<html><body><h1>Stand-in app " + i + "</h1><a href=\"" + s.url(apk) + "\">Download</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            list.add(obj("adId", "standin" + i, "title", "Stand-in app " + i, "name", "Stand-in app " + i,
                    "developer", "Local ad server", "description", "Stand-in promoter " + i + " of the local ad server.",
                    "iconUrl", s.url(icon), "url", url, "packageName", "com.standin.app" + i,
                    "launchTarget", "", "size", app.length, "actionType", type, "adType", 0, "status", 0));
        }
        return obj("status", "1", "promoters", list, "sid", sid, "interval", 60, "preload", 1, "filter", "0",
                "show_size", "1", "landing_image", s.url("ad0.png"));
    }
}
