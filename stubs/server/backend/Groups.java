/*
 * Stand-in for the app's backend: groupService and groupMemberService (group lists by tag,
 * create/edit/delete, love, members, invitations, exit), computed from State.
 */
package backend;

import static backend.Call.check;
import static backend.Call.need;
import static backend.Call.ok;
import static backend.Call.reply;
import static backend.State.obj;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Registers handlers by action name; each reads parameters through Call and changes the shared
 * State lists of groups, loves and membership links. A membership link's kind holds its stage. An
 * invitation adds an INVITED link and a type 1 system message. Answering it turns the link into
 * MEMBER or removes it, so invite must run before answerInvitation. Most lists sort newest first
 * and cut at a time or id cursor, while the hot list pages by page number, with a default page
 * size of 10.
 */
final class Groups {
    static void register(Map<String, BackendServer.Handler> m) {
        m.put("getHotTagGroups", Groups::hotTagGroups);
        m.put("getNewTagGroups", Groups::newTagGroups);
        m.put("getGroupInfo", Groups::groupInfo);
        m.put("getUserLoveGroupList", c -> c.me == 0 ? reply(400010) : lovedGroups(c, c.me));
        m.put("getOtherLoveGroupList", c -> lovedGroups(c, c.i("otherUserId")));
        m.put("loveGroups", Groups::loveGroups);
        m.put("removeGroupInfo", Groups::removeGroup);
        m.put("getUserGroupSimpleList", Groups::postableGroups);
        m.put("getCreateGroupTags", c -> Call.page(State.array(c.s.tags, t -> obj("tagName", t.name)), c.s.tags.size()));
        m.put("saveGroupInfo", Groups::saveGroup);
        m.put("addLoveGroup", Groups::addLove);
        m.put("removeLoveGroup", Groups::removeLove);
        m.put("exitGroup", Groups::exitGroup);
        m.put("refuseOrAcceptJoinGroup", Groups::answerInvitation);
        m.put("getManagerGroupMemberList", Groups::managedMembers);
        m.put("cancelInviteUser", Groups::cancelInvitation);
        m.put("removeGroupMember", Groups::removeMember);
        m.put("inviteUser", Groups::invite);
        m.put("loadGroupLoveMember", Groups::lovers);
        m.put("loadGroupMemberList", Groups::members);
    }

    /** Public standing groups of a tag (0 = all). */
    static List<State.Group> tagGroups(Call c, Comparator<State.Group> order) {
        return c.s.groups.stream().filter(g -> !g.removed && g.isPrivate == 0 && c.s.hasTag(g, c.i("tagId")))
                .sorted(order).collect(Collectors.toList());
    }

    static int loveNum(Call c, State.Group g) {
        return State.where(c.s.groupLoves, l -> l.target == g.id).size();
    }

    static JsonObject hotTagGroups(Call c) {
        List<State.Group> all = tagGroups(c, Comparator.comparingInt((State.Group g) -> -loveNum(c, g))
                .thenComparing(g -> -g.lastUpdateTime));
        int size = c.i("pageSize") <= 0 ? 10 : c.i("pageSize"), from = Math.max(0, c.i("page") - 1) * size;
        List<State.Group> page = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
        return Call.page(State.array(page, g -> c.s.jsonGroup(g, c.me)), all.size());
    }

    static JsonObject newTagGroups(Call c) {
        long cursor = c.l("lastUpdateTime");
        List<State.Group> all = tagGroups(c, Comparator.comparingLong((State.Group g) -> -g.lastUpdateTime));
        List<State.Group> page = Call.limit(State.where(all, g -> cursor <= 0 || g.lastUpdateTime < cursor), c.i("pageSize"));
        return Call.page(State.array(page, g -> c.s.jsonGroup(g, c.me)), all.size());
    }

    static JsonObject groupInfo(Call c) {
        return ok(c.s.jsonGroup(need(c.s.group(c.i("groupId")), 600001), c.me));
    }

    /** JsonUserLoveGroup rows of the groups a user loves, newest group first, paged by createTime. */
    static JsonObject lovedGroups(Call c, int userId) {
        long cursor = c.l("minCreateTime");
        List<State.Group> all = c.s.groupLoves.stream().filter(l -> l.user == userId).map(l -> c.s.group(l.target))
                .filter(g -> g != null).sorted(Comparator.comparingLong((State.Group g) -> -g.createTime))
                .collect(Collectors.toList());
        List<State.Group> page = Call.limit(State.where(all, g -> cursor <= 0 || g.createTime < cursor), c.i("pageSize"));
        return Call.page(State.array(page, g -> c.s.jsonGroup(g, c.me)), all.size());
    }

    static JsonObject loveGroups(Call c) {
        c.login();
        for (String id : c.p("groupIds").split("[,;\\s]+")) {
            State.Group g = c.s.group(Call.number(id));
            if (g != null) c.s.loveGroup(c.me, g.id);
        }
        return ok();
    }

    static JsonObject addLove(Call c) {
        c.login();
        c.s.loveGroup(c.me, need(c.s.group(c.i("groupId")), 600001).id);
        return ok();
    }

    static JsonObject removeLove(Call c) {
        c.s.groupLoves.remove(need(State.find(c.s.groupLoves, c.login(), c.i("groupId")), 600005));
        return ok();
    }

    static JsonObject removeGroup(Call c) {
        c.managedGroup().removed = true;
        return ok();
    }

    /** util.GroupSubmitter: groupId 0 creates a group, else edits the caller's group. */
    static JsonObject saveGroup(Call c) {
        c.login();
        check(c.i("groupId") != 0 || !c.p("groupName").isEmpty(), 400009);
        State.Group g = c.i("groupId") == 0 ? c.s.group(c.s.addGroup(c.me, c.p("groupName"), c.p("tag"), 0))
                : c.managedGroup();
        if (!c.p("groupName").isEmpty()) g.name = c.p("groupName");
        if (!c.p("tag").isEmpty()) g.tag = c.p("tag");
        g.templateId = Math.max(0, Math.min(11, c.i("templateId")));
        g.isPrivate = c.i("isPrivate") == 1 ? 1 : 0;
        String cover = c.s.saveFile(c.p("coverPic"), c.p("ext"));
        if (cover != null) g.cover = cover;
        g.lastUpdateTime = c.s.now();
        return ok(c.s.jsonGroup(g, c.me));
    }

    /** Groups the caller may post into: where it is a member, and public groups it loves. */
    static JsonObject postableGroups(Call c) {
        c.login();
        List<State.Group> list = State.where(c.s.groups, g -> c.s.group(g.id) != null && Contents.mayPost(c, g));
        return Call.page(State.array(list, g -> obj("id", g.id, "groupName", g.name,
                "coverPic", c.s.url(g.cover == null ? "cover.png" : g.cover), "templateId", g.templateId)), list.size());
    }

    static JsonObject exitGroup(Call c) {
        c.login();
        State.Group g = need(c.s.group(c.i("groupId")), 600001);
        check(g.creator != c.me, 600006);
        check(c.s.isMember(c.me, g.id), 600005);
        c.s.members.remove(State.find(c.s.members, c.me, g.id));
        return ok();
    }

    static JsonObject invite(Call c) {
        State.Group g = c.managedGroup();
        int invitee = c.i("inviteUserId");
        need(c.s.user(invitee), 400006);
        check(State.find(c.s.members, invitee, g.id) == null, 600004);
        c.s.invite(g.id, invitee);
        return ok();
    }

    /** state 1 accepts the invitation of system message smsId, 0 refuses it. */
    static JsonObject answerInvitation(Call c) {
        c.login();
        State.Message m = need(State.first(c.s.messages, x -> x.id == c.i("smsId") && x.to == c.me && x.type == 1), 600005);
        State.Group g = need(c.s.group(m.group), 600005);
        State.Link l = need(State.find(c.s.members, c.me, g.id), 600005);
        check(!m.handled && l.kind == State.INVITED, 600005);
        m.handled = true;
        if (c.i("state") == 1) {
            l.kind = State.MEMBER;
            c.s.act(c.me, g.creator, "joined the group " + g.name, "GROUP", g.id);
        } else {
            c.s.members.remove(l);
            c.s.message(0, m.actor, c.me, 3, c.s.nick(c.me) + " refused to join the group " + g.name);
        }
        return ok();
    }

    static JsonObject cancelInvitation(Call c) {
        State.Group g = c.managedGroup();
        int invitee = c.i("inviteUserId");
        State.Link l = need(State.find(c.s.members, invitee, g.id), 600005);
        check(l.kind == State.INVITED, 600005);
        c.s.members.remove(l);
        c.s.messages.stream().filter(m -> m.to == invitee && m.type == 1 && m.group == g.id).forEach(m -> m.handled = true);
        c.s.message(0, invitee, c.me, 2, c.s.nick(c.me) + " cancelled the invitation to the group " + g.name);
        return ok();
    }

    static JsonObject removeMember(Call c) {
        State.Group g = c.managedGroup();
        State.Link l = need(State.find(c.s.members, c.i("memberId"), g.id), 600005);
        check(l.kind == State.MEMBER && l.user != g.creator, 600005);
        c.s.members.remove(l);
        c.s.message(0, l.user, c.me, 5, "You were removed from the group " + g.name);
        return ok();
    }

    /** Members and pending invitations, for the creator's management screen. */
    static JsonObject managedMembers(Call c) {
        State.Group g = c.managedGroup();
        List<State.Link> rows = State.where(c.s.members, l -> l.target == g.id && l.user != g.creator);
        return Call.page(State.array(rows, l -> obj("id", l.id, "relation", String.valueOf(l.kind),
                "user", c.s.jsonUser(l.user))), rows.size());
    }

    static JsonObject members(Call c) {
        State.Group g = need(c.s.group(c.i("groupId")), 600001);
        List<State.Link> rows = State.where(c.s.members, l -> l.target == g.id && l.kind == State.MEMBER);
        return Call.page(State.array(rows, l -> c.s.jsonUserRow(l.id, l.user, c.me)), rows.size());
    }

    static JsonObject lovers(Call c) {
        State.Group g = need(c.s.group(c.i("groupId")), 600001);
        int minId = c.i("minId");
        List<State.Link> all = c.s.groupLoves.stream().filter(l -> l.target == g.id)
                .sorted(Comparator.comparingInt((State.Link l) -> -l.id)).collect(Collectors.toList());
        List<State.Link> page = Call.limit(State.where(all, l -> minId <= 0 || l.id < minId), c.i("pageSize"));
        return Call.page(State.array(page, l -> c.s.jsonUserRow(l.id, l.user, c.me)), all.size());
    }
}
