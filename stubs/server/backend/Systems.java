/*
 * Stand-in for the app's backend: systemService (version check, tips counts, notification
 * settings, feedback, address book) and tagService (tags, update counts, my interests).
 */
package backend;

import static backend.Call.check;
import static backend.Call.need;
import static backend.Call.ok;
import static backend.State.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Systems {
    static void register(Map<String, BackendServer.Handler> m) {
        m.put("getNewestVersion", c -> ok(obj("version", c.s.version, "url", c.s.url(c.s.packageName),
                "isUpdate", c.s.isUpdate)));
        m.put("loadTips", Systems::tips);
        m.put("updatedAllMessageSettings", Systems::settings);
        m.put("addSuggest", c -> {
            check(!c.p("content").isEmpty(), 400007);
            c.s.suggestions.add(c.p("content"));
            return ok();
        });
        m.put("uploadAddressBook", Systems::uploadAddressBook);
        m.put("getMatchingAddressBook", Systems::matchAddressBook);
        m.put("loadAllSimpleInterest", c -> {
            State.User u = c.meUser();
            return Call.page(State.array(c.s.tags, t -> State.merge(c.s.jsonTag(t),
                    obj("isCheck", u != null && u.tags.contains(t.id) ? "yes" : "no"))), c.s.tags.size());
        });
        m.put("loadAllInterestAdvanced", Systems::tagsAdvanced);
        m.put("setMyInterest", Systems::setMyInterest);
    }

    static List<JsonObject> objects(String json) {
        List<JsonObject> list = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> list.add(x.isJsonObject() ? x.getAsJsonObject() : new JsonObject()));
        } catch (RuntimeException ignored) {
            // not a JSON array: nothing
        }
        return list;
    }

    /** Badge counts of what is new since the ids and times the app holds. */
    static JsonObject tips(Call c) {
        State.User u = c.meUser();
        int newest = c.i("newMaxContentId"), liked = c.i("likeMaxContentId"), action = c.i("maxActionId");
        long hot = c.l("hotLastUpdateTime");
        List<State.Content> visible = State.where(c.s.visibleContents(), x -> c.s.hasTag(c.s.group(x.group), c.i("tagId")));
        return ok(obj("newestNum", State.where(visible, x -> x.id > newest).size(),
                "hotestNum", State.where(visible, x -> x.time > hot && Contents.isHot(c, x)).size(),
                "likeNum", u == null ? 0 : State.where(c.s.contents, x -> x.id > liked && c.s.content(x.id) != null
                        && (State.find(c.s.groupLoves, u.id, x.group) != null || c.s.isMember(u.id, x.group))).size(),
                "noticeNum", State.where(Messages.feed(c), a -> a.id > action).size(),
                "commentNum", u == null ? 0 : State.where(c.s.comments, m -> m.receiver == u.id && m.sender != u.id
                        && !m.removed && m.time > u.commentsSeen).size(),
                "messageNum", u == null ? 0 : State.where(Messages.mine(c), m -> m.to == u.id && !m.read).size()));
    }

    /** dataJson = NotifiSetData{userId, messageTips, commentTips, noticeTips}. */
    static JsonObject settings(Call c) {
        State.User u = need(c.meUser(), 400010);
        JsonObject j = Call.json(c.p("dataJson"));
        u.messageTips = (int) Call.num(j, "messageTips");
        u.commentTips = (int) Call.num(j, "commentTips");
        u.noticeTips = (int) Call.num(j, "noticeTips");
        return ok();
    }

    /** jsonStr = [{name, mobile}] from the phone book; kept per caller. */
    static JsonObject uploadAddressBook(Call c) {
        State.User u = need(c.meUser(), 400010);
        u.phoneBook.clear();
        for (JsonObject o : objects(c.p("jsonStr"))) {
            String digits = Call.text(o, "mobile").replaceAll("\\D", "");
            if (!digits.isEmpty()) u.phoneBook.add(digits.substring(Math.max(0, digits.length() - 11)));
        }
        return ok();
    }

    /** Registered users whose phone is in the caller's phone book; count = rows in this page. */
    static JsonObject matchAddressBook(Call c) {
        State.User u = need(c.meUser(), 400010);
        List<State.User> all = State.where(c.s.users, x -> x != u && x.mobile != null && u.phoneBook.contains(x.mobile));
        List<State.User> page = all.subList(Math.min(c.i("start"), all.size()),
                Math.min(c.i("start") + Math.max(1, c.i("pageSize")), all.size()));
        return Call.page(State.array(page, x -> obj("mobileUserId", x.id, "nickName", x.nickName,
                "head", c.s.jsonUser(x.id).get("head"), "mobile", x.mobile)), page.size());
    }

    /** All tags; updateNum = groups of the tag updated since the tag's time the app sent (jsonStr) or lastUpdateTime. */
    static JsonObject tagsAdvanced(Call c) {
        List<JsonObject> times = objects(c.p("jsonStr"));
        JsonArray list = State.array(c.s.tags, t -> {
            long since = c.l("lastUpdateTime");
            for (JsonObject o : times) {
                if ((int) Call.num(o, "tagId") == t.id) {
                    for (String key : new String[] {"time", "lastUpdateTime", "updateTime"}) since = Math.max(since, (long) Call.num(o, key));
                }
            }
            long from = since;
            return State.merge(c.s.jsonTag(t), obj("updateNum", from <= 0 ? 0 : State.where(c.s.groups,
                    g -> !g.removed && g.isPrivate == 0 && c.s.hasTag(g, t.id) && g.lastUpdateTime > from).size()));
        });
        return Call.page(list, list.size());
    }

    /** tags = [{tagId, tagName}]: saves the interests, answers public groups of them to love. */
    static JsonObject setMyInterest(Call c) {
        State.User u = need(c.meUser(), 400010);
        u.tags.clear();
        for (JsonObject o : objects(c.p("tags"))) {
            State.Tag t = State.first(c.s.tags, x -> x.id == (int) Call.num(o, "tagId") || x.name.equals(Call.text(o, "tagName")));
            if (t != null) u.tags.add(t.id);
        }
        List<State.Group> groups = State.where(c.s.groups, g -> !g.removed && g.isPrivate == 0 && g.creator != u.id
                && State.find(c.s.groupLoves, u.id, g.id) == null && u.tags.stream().anyMatch(t -> c.s.hasTag(g, t)));
        groups.sort((a, b) -> Groups.loveNum(c, b) - Groups.loveNum(c, a));
        return Call.page(State.array(Call.limit(groups, 20), g -> c.s.jsonGroup(g, u.id)), groups.size());
    }
}
