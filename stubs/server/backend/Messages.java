/*
 * Stand-in for the app's backend: messageService (private and system messages, conversations,
 * notifications since a time) and userActionService (the actions feed), computed from State.
 */
package backend;

import static backend.Call.check;
import static backend.Call.need;
import static backend.Call.ok;
import static backend.State.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Messages {
    static void register(Map<String, BackendServer.Handler> m) {
        m.put("addMessage", Messages::send);
        m.put("loadSessionList", Messages::sessions);
        m.put("getUserReceivedMessages", Messages::conversation);
        m.put("deleteConversations", Messages::deleteConversations);
        m.put("loadNotifyMessages", Messages::notifications);
        m.put("loadActions", Messages::actions);
    }

    /** The other party of a message for user me; 0 is the system conversation. */
    static int partner(State.Message m, int me) {
        return m.from == me ? m.to : m.from;
    }

    /** The caller's messages, newest first, without the conversations it deleted. */
    static List<State.Message> mine(Call c) {
        State.User u = need(c.meUser(), 400010);
        return c.s.messages.stream().filter(m -> (m.to == u.id || m.from == u.id)
                && m.time > u.deletedBefore.getOrDefault(partner(m, u.id), 0L))
                .sorted(Comparator.comparingLong((State.Message m) -> -m.time)).collect(Collectors.toList());
    }

    /** jsonUser = the sender (user 0 for a system message): the app files each message under its sender's id. */
    static JsonObject jsonMessage(Call c, State.Message m) {
        return obj("id", m.id, "content", m.text, "createTime", m.time, "msgType", m.handled ? -1 : m.type,
                "jsonUser", c.s.jsonUser(m.from));
    }

    static JsonObject send(Call c) {
        c.login();
        int to = c.i("receiverId");
        check(c.s.user(to) != null && to != c.me, 400006);
        check(!c.p("content").isEmpty(), 400007);
        State.Message m = c.s.message(c.me, to, c.me, 0, c.p("content"));
        return ok(obj("id", m.id, "time", m.time));
    }

    /** One row per conversation whose last message came after time; updateNum = unread. */
    static JsonObject sessions(Call c) {
        long since = c.l("time");
        Map<Integer, List<State.Message>> byPartner = mine(c).stream()
                .collect(Collectors.groupingBy(m -> partner(m, c.me), LinkedHashMap::new, Collectors.toList()));
        JsonArray list = new JsonArray();
        byPartner.forEach((other, ms) -> {
            State.Message last = ms.get(0);
            if (last.time <= since) return;
            list.add(obj("id", other, "jsonUser", c.s.jsonUser(other), "content", last.text, "createTime", last.time,
                    "msgType", last.handled ? -1 : last.type,
                    "updateNum", State.where(ms, m -> m.to == c.me && !m.read).size()));
        });
        JsonObject o = Call.page(list, list.size());
        o.addProperty("time", c.s.now());
        return o;
    }

    /** Messages received from senderId (0 = system) newer than maxTime or older than minTime, newest first. */
    static JsonObject conversation(Call c) {
        long min = c.l("minTime"), max = c.l("maxTime");
        List<State.Message> page = Call.limit(State.where(mine(c), m -> m.to == c.me && m.from == c.i("senderId")
                && (max <= 0 || m.time > max) && (min <= 0 || m.time < min)), c.i("pageSize"));
        if (c.i("isRead") == 1) page.stream().filter(m -> m.to == c.me).forEach(m -> m.read = true);
        return Call.page(State.array(page, m -> jsonMessage(c, m)), page.size());
    }

    static JsonObject deleteConversations(Call c) {
        State.User u = need(c.meUser(), 400010);
        for (String id : c.p("ids").split(",")) {
            if (!id.isBlank()) u.deletedBefore.put(Call.number(id), c.s.now());
        }
        return ok();
    }

    /** What reached the caller after time (private messages 0, actions 1, comments 2), as its settings allow. */
    static JsonObject notifications(Call c) {
        State.User u = need(c.meUser(), 400010);
        long since = c.l("time");
        JsonArray list = new JsonArray();
        if (u.messageTips != 0) {
            State.where(c.s.messages, m -> m.to == u.id && m.from != 0 && m.time > since)
                    .forEach(m -> list.add(obj("msgType", 0, "content", m.text, "jsonUser", c.s.jsonUser(m.from))));
        }
        if (u.noticeTips != 0) {
            State.where(c.s.actions, a -> a.target == u.id && a.actor != u.id && a.time > since)
                    .forEach(a -> list.add(obj("msgType", 1, "content", c.s.actionText(a, u.id),
                            "jsonUser", c.s.jsonUser(a.actor))));
        }
        if (u.commentTips != 0) {
            State.where(c.s.comments, m -> m.receiver == u.id && m.sender != u.id && !m.removed && m.time > since)
                    .forEach(m -> list.add(obj("msgType", 2, "content", m.text, "jsonUser", c.s.jsonUser(m.sender))));
        }
        JsonObject o = Call.page(list, list.size());
        o.addProperty("time", c.s.now());
        return o;
    }

    /** The feed: what the people the caller follows did, and what others did to the caller. */
    static List<State.Action> feed(Call c) {
        return State.where(c.s.actions, a -> c.me != 0 && a.actor != c.me && (a.target == c.me || c.s.follows(c.me, a.actor)));
    }

    static JsonObject actions(Call c) {
        c.login();
        int max = c.i("maxActionId"), min = c.i("minActionId");
        List<State.Action> all = feed(c);
        all.sort((a, b) -> b.id - a.id);
        List<State.Action> page = Call.limit(State.where(all, a -> a.id > max && (min <= 0 || a.id < min)), c.i("pageSize"));
        return Call.page(State.array(page, a -> obj("id", a.id, "actionText", c.s.actionText(a, c.me), "createTime", a.time,
                "objectId", a.objectId, "objectType", a.objectType, "user", c.s.jsonUser(a.actor))), all.size());
    }
}
