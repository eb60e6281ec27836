/*
 * Stand-in for the app's backend: contentService (posting words, pictures and audio, the
 * feeds with their cursors, detail, love, delete) and shareService (share state, platform
 * binding, share counts), computed from State.
 */
package backend;

import static backend.Call.check;
import static backend.Call.need;
import static backend.Call.ok;
import static backend.State.obj;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Registers handlers by action name; each reads request parameters through Call and reads or
 * changes the shared State. The feed handlers filter and sort contents, page them with an id or
 * time cursor, and count what arrived since the caller last loaded a first page, using listSeen.
 * Posting requires membership, or a love of a public group. It stores any uploaded file and reads
 * a picture's size from its bytes when the app sent none.
 */
final class Contents {
    static final int TENCENT = 1, SINA = 2, RENREN = 3;
    /** How far "side" (nearby) contents may be, in km. */
    static final double SIDE_KM = 50;

    static void register(Map<String, BackendServer.Handler> m) {
        m.put("getLikeContentList", c -> {
            c.login();
            return list(c, x -> State.find(c.s.groupLoves, c.me, x.group) != null || c.s.isMember(c.me, x.group),
                    c.s.contents);
        });
        m.put("loadMyInterests", c -> list(c, x -> State.find(c.s.contentLoves,
                c.i("curUserId") == 0 ? c.me : c.i("curUserId"), x.id) != null, c.s.contents));
        m.put("getGroupContents", Contents::groupContents);
        m.put("getHotContentList", Contents::hot);
        m.put("getNewContentList", c -> list(c, x -> c.s.hasTag(c.s.group(x.group), c.i("tagId")), c.s.visibleContents()));
        m.put("getSideContentList", Contents::side);
        m.put("loadContent", c -> ok(c.s.jsonContent(need(c.s.content(c.i("contentId")), 600002), c.me)));
        m.put("loveContent", Contents::love);
        m.put("removeContent", Contents::remove);
        m.put("addWordContent", c -> add(c, State.WORD));
        m.put("addImageContent", c -> add(c, State.PICTURE));
        m.put("addAudioContent", c -> add(c, State.AUDIO));
        m.put("getShareState", c -> {
            State.User u = need(c.meUser(), 400010);
            return ok(obj("tencent", bound(u, TENCENT), "sina", bound(u, SINA), "renren", bound(u, RENREN)));
        });
        m.put("bindTencent", c -> bind(c, TENCENT));
        m.put("bindSinaV2", c -> bind(c, SINA));
        m.put("bindRenren", c -> bind(c, RENREN));
        m.put("share", Contents::share);
        m.put("incrShareNum", c -> {
            need(c.s.content(c.i("contentId")), 600002).shares++;
            return ok();
        });
    }

    static boolean mayPost(Call c, State.Group g) {
        return c.s.isMember(c.me, g.id) || g.isPrivate == 0 && State.find(c.s.groupLoves, c.me, g.id) != null;
    }

    /** A page of the standing contents that match, newest first, by content id (minContentId, maxContentId). */
    static JsonObject list(Call c, Predicate<State.Content> match, List<State.Content> from) {
        int min = c.i("minContentId"), max = c.i("maxContentId");
        List<State.Content> all = State.where(from, x -> c.s.content(x.id) != null && match.test(x));
        all.sort((a, b) -> b.id - a.id);
        List<State.Content> page = Call.limit(State.where(all, x -> (min <= 0 || x.id < min) && x.id > max), c.i("pageSize"));
        JsonObject o = Call.page(State.array(page, x -> c.s.jsonContent(x, c.me)), all.size());
        o.addProperty("updateNum", min <= 0 ? updates(c, all) : 0);
        return o;
    }

    /** How many of these contents came since the caller last loaded this list's first page. */
    static int updates(Call c, List<State.Content> all) {
        Long seen = c.s.listSeen.put(c.me + ":" + c.action + ":" + c.i("tagId"), c.s.now());
        return seen == null ? 0 : State.where(all, x -> x.time > seen).size();
    }

    static JsonObject groupContents(Call c) {
        State.Group g = need(c.s.group(c.i("groupId")), 600001);
        JsonObject o = list(c, x -> x.group == g.id, c.s.contents);
        o.add("object", State.merge(c.s.jsonGroup(g, c.me), obj("contentList", o.get("list"))));
        return o;
    }

    /** Hot: public contents someone loved, commented or shared, newest first, paged by createTime. */
    static JsonObject hot(Call c) {
        long cursor = c.l("minRecommendTime");
        List<State.Content> all = State.where(c.s.visibleContents(), x -> c.s.hasTag(c.s.group(x.group), c.i("tagId"))
                && isHot(c, x));
        List<State.Content> page = Call.limit(State.where(all, x -> cursor <= 0 || x.time < cursor), c.i("pageSize"));
        JsonObject o = Call.page(State.array(page, x -> c.s.jsonContent(x, c.me)), all.size());
        o.addProperty("updateNum", cursor <= 0 ? updates(c, all) : 0);
        return o;
    }

    static boolean isHot(Call c, State.Content x) {
        return x.shares + x.guestLoves + State.where(c.s.contentLoves, l -> l.target == x.id).size()
                + State.where(c.s.comments, m -> m.content == x.id && !m.removed).size() > 0;
    }

    /** Side: public contents within SIDE_KM of the given point, nearest first, all at once. */
    static JsonObject side(Call c) {
        float lon = c.f("longitude"), lat = c.f("latitude");
        List<State.Content> all = State.where(c.s.visibleContents(),
                x -> c.s.hasTag(c.s.group(x.group), c.i("tagId")) && km(x, lon, lat) <= SIDE_KM);
        all.sort((a, b) -> Double.compare(km(a, lon, lat), km(b, lon, lat)));
        JsonObject o = Call.page(State.array(all, x -> c.s.jsonContent(x, c.me)), all.size());
        o.addProperty("updateNum", updates(c, all));
        return o;
    }

    static double km(State.Content x, float lon, float lat) {
        double dx = (x.lon - lon) * Math.cos(Math.toRadians((x.lat + lat) / 2)) * 111.32, dy = (x.lat - lat) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static JsonObject love(Call c) {
        State.Content x = need(c.s.content(c.i("contentId")), 600002);
        if (c.me == 0) x.guestLoves++;
        else c.s.loveContent(c.me, x.id);
        return ok();
    }

    static JsonObject remove(Call c) {
        c.login();
        State.Content x = need(c.s.content(c.i("contentId")), 600005);
        check(x.creator == c.me || c.s.group(x.group).creator == c.me, 400014);
        x.removed = true;
        return ok();
    }

    /** The first of these properties (or dataStr keys) that is set. */
    static String value(Call c, JsonObject data, String... keys) {
        for (String key : keys) {
            for (String v : new String[] {c.p(key), Call.text(data, key)}) {
                if (!v.isEmpty()) return v;
            }
        }
        return null;
    }

    static JsonObject add(Call c, int type) {
        c.login();
        State.Group g = need(c.s.group(c.i("groupId")), 600001);
        check(mayPost(c, g), 400014);
        JsonObject data = Call.json(c.p("dataStr"));
        String file = c.s.saveFile(c.p(type == State.PICTURE ? "image" : "audio"), c.p("ext"));
        check(type == State.WORD || file != null, 400007);
        State.Content x = c.s.newContent(c.me, g, type);
        x.title = value(c, data, "title");
        x.text = value(c, data, "textContent", "description", "content");
        x.location = value(c, data, "location");
        x.lon = Call.num(data, "longitude") != 0 ? (float) Call.num(data, "longitude") : c.f("longitude");
        x.lat = Call.num(data, "latitude") != 0 ? (float) Call.num(data, "latitude") : c.f("latitude");
        x.playTime = (int) Call.num(data, "playTime");
        x.width = (int) Call.num(data, "width");
        x.height = (int) Call.num(data, "height");
        if (type == State.AUDIO) x.audio = file;
        if (type == State.PICTURE) {
            x.pic = file;
            if (x.width <= 0 || x.height <= 0) size(x, c.s.files.get(file));
        }
        return ok(c.s.jsonContent(x, c.me));
    }

    /** Width and height read from the picture when the app sent none. */
    static void size(State.Content x, byte[] picture) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            if (image != null) {
                x.width = image.getWidth();
                x.height = image.getHeight();
            }
        } catch (IOException ignored) {
            // not a picture ImageIO reads: the size stays as sent
        }
    }

    static int bound(State.User u, int type) {
        return u.shares.containsKey(type) || u.logins.containsKey(type) ? 1 : 0;
    }

    static JsonObject bind(Call c, int type) {
        State.User u = need(c.meUser(), 400010), owner = c.s.userByLogin(type, c.p("apiUserId"));
        check(owner == null || owner == u, 510004);
        u.shares.put(type, c.p("apiUserId"));
        return ok();
    }

    static JsonObject share(Call c) {
        State.User u = need(c.meUser(), 400010);
        State.Content x = need(c.s.content(c.i("contentid")), 600002);
        check(bound(u, c.i("apiType")) == 1, 510002);
        x.shares++;
        return ok();
    }
}
