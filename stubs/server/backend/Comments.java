/*
 * Stand-in for the app's backend: commentService (comment, reply, a content's comments, the
 * comments a user received, delete), computed from State.
 */
package backend;

import static backend.Call.check;
import static backend.Call.need;
import static backend.Call.ok;
import static backend.State.obj;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Comments {
    static void register(Map<String, BackendServer.Handler> m) {
        m.put("comment", Comments::comment);
        m.put("loadContentCommentList", Comments::contentComments);
        m.put("removeComment", Comments::remove);
        m.put("getUserCommentList", Comments::received);
    }

    /** jsonStr = CommentJson{content, contentId, receiverId, groupId, userId, parentId}. */
    static JsonObject comment(Call c) {
        c.login();
        JsonObject j = Call.json(c.p("jsonStr"));
        State.Content x = State.first(c.s.contents, y -> y.id == (int) Call.num(j, "contentId"));
        check(x != null && !x.removed, 600002);
        check(c.s.group(x.group) != null, 600005);
        check(!Call.text(j, "content").isEmpty(), 400007);
        State.Comment parent = State.first(c.s.comments, y -> y.id == (int) Call.num(j, "parentId") && y.content == x.id);
        int receiver = (int) Call.num(j, "receiverId");
        State.Comment m = new State.Comment();
        m.id = ++c.s.lastId;
        m.content = x.id;
        m.group = x.group;
        m.sender = c.me;
        m.receiver = parent != null ? parent.sender : c.s.user(receiver) != null ? receiver : x.creator;
        m.parent = parent == null ? 0 : parent.id;
        m.text = Call.text(j, "content");
        m.time = c.s.now();
        c.s.comments.add(m);
        if (m.receiver != c.me) {
            c.s.act(c.me, m.receiver, "commented on " + (x.title == null ? "a post" : x.title), "CONTENT", x.id);
        }
        return ok(c.s.jsonComment(m, c.me));
    }

    /** Newest first, paged by comment id (minId); count = all comments of the content. */
    static JsonObject contentComments(Call c) {
        State.Content x = need(c.s.content(c.i("contentId")), 600002);
        int minId = c.i("minId");
        List<State.Comment> all = State.where(c.s.comments, m -> m.content == x.id && !m.removed);
        all.sort((a, b) -> b.id - a.id);
        List<State.Comment> page = Call.limit(State.where(all, m -> minId <= 0 || m.id < minId), c.i("pageSize"));
        return Call.page(State.array(page, m -> c.s.jsonComment(m, c.me)), all.size());
    }

    static JsonObject remove(Call c) {
        c.login();
        State.Comment m = need(State.first(c.s.comments, y -> y.id == c.i("commentId") && !y.removed), 600005);
        State.Content x = State.first(c.s.contents, y -> y.id == m.content);
        check(m.sender == c.me || x.creator == c.me, 400014);
        m.removed = true;
        return ok();
    }

    /** Comments on the caller's contents (its own ones too) or in reply to its comments, newest first. */
    static JsonObject received(Call c) {
        State.User me = need(c.meUser(), 400010);
        int minId = c.i("minId");
        List<State.Comment> all = State.where(c.s.comments,
                m -> m.receiver == me.id && !m.removed && c.s.content(m.content) != null);
        all.sort((a, b) -> b.id - a.id);
        List<State.Comment> page = Call.limit(State.where(all, m -> minId <= 0 || m.id < minId), c.i("pageSize"));
        me.commentsSeen = c.s.now();
        return Call.page(State.array(page, m -> {
            State.Comment parent = State.first(c.s.comments, y -> y.id == m.parent);
            State.Content x = c.s.content(m.content);
            return obj("id", m.id, "contentId", m.content, "groupId", m.group, "senderId", m.sender,
                    "senderName", c.s.nick(m.sender), "senderHead", c.s.jsonUser(m.sender).get("head"),
                    "content", m.text, "createTime", m.time, "isBak", parent != null ? 1 : 0, "canBak", c.s.canBak(m, me.id),
                    "preContent", parent != null ? parent.text : x.title != null ? x.title : x.text);
        }), all.size());
    }
}
