/*
 * Stand-in for the app's backend: userService (accounts, verification codes, third-party
 * binding, log in, passwords, user centre, fans and follows), computed from State.
 */
package backend;

import static backend.Call.ok;
import static backend.Call.reply;
import static backend.State.obj;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Users {
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static void register(Map<String, BackendServer.Handler> m) {
        m.put("login", Users::login);
        m.put("localLogin", Users::localLogin);
        m.put("getRegisterVerificationCode", Users::registerCode);
        m.put("registUser", Users::registUser);
        m.put("resgisterUserWithTagList", Users::registerEmail);
        m.put("changePassword", Users::changePassword);
        m.put("updateMobile", Users::updateMobile);
        m.put("sendRegistrationCode", Users::bindingCode);
        m.put("checkTencentVerificationCode", Users::checkBindingCode);
        m.put("checkSinaVerificationCode", Users::checkBindingCode);
        m.put("checkRenRenVerificationCode", Users::checkBindingCode);
        m.put("tencentBindEmailWithTagList", Users::bindEmail);
        m.put("sinaBindEmailWithTagList", Users::bindEmail);
        m.put("renRenBindEmailWithTagList", Users::bindEmail);
        m.put("getVerificationCode", Users::resetCode);
        m.put("judgeVerificationCode", Users::judgeCode);
        m.put("resetPassword", Users::resetPassword);
        m.put("updateNickName", Users::updateNickName);
        m.put("userCenter", Users::userCenter);
        m.put("loadFans", c -> followRows(c, false));
        m.put("loadAttentions", c -> followRows(c, true));
        m.put("addAttention", Users::addAttention);
        m.put("delAttention", Users::delAttention);
    }

    static boolean badPassword(String password) {
        return password.length() < 6 || password.length() > 30;
    }

    static boolean badNickName(String nickName) {
        int length = nickName.getBytes(Charset.forName("GBK")).length;
        return length < 2 || length > 30;
    }

    static boolean codeMatches(Call c, String key) {
        String code = c.s.codes.get(key);
        return code != null && code.equals(c.p("code"));
    }

    static JsonObject login(Call c) {
        State.User u = c.s.userByLogin(c.i("apiType"), c.p("apiUserId"));
        return u == null ? reply(400006) : ok(c.s.account(u));
    }

    static JsonObject localLogin(Call c) {
        State.User u = c.s.userByAccount(c.p("mobile"));
        if (u == null) return reply(400017);
        return c.p("password").equals(u.password) ? ok(c.s.account(u)) : reply(400016);
    }

    static JsonObject registerCode(Call c) {
        String mobile = c.p("mobile");
        if (!mobile.matches("\\d{11}")) return reply(400002);
        if (c.s.userByAccount(mobile) != null) return reply(400018);
        c.s.newCode(mobile);
        return ok();
    }

    static JsonObject registUser(Call c) {
        JsonObject data = Call.json(c.p("dataStr"));
        String mobile = Call.text(data, "mobile"), nickName = Call.text(data, "nickName"), pwd = Call.text(data, "pwd");
        if (c.s.userByAccount(mobile) != null) return reply(400018);
        if (!Call.text(data, "code").equals(c.s.codes.get(mobile))) return reply(400003);
        if (badPassword(pwd)) return reply(400019);
        if (badNickName(nickName)) return reply(400020);
        String head = c.s.saveFile(c.p("avatar"), c.p("ext"));
        if (head == null) return reply(400022);
        c.s.codes.remove(mobile);
        State.User u = c.s.newUser(nickName);
        u.mobile = mobile;
        u.password = pwd;
        u.head = head;
        return ok(c.s.account(u));
    }

    static JsonObject registerEmail(Call c) {
        String email = c.p("email");
        if (!email.matches(EMAIL)) return reply(400023);
        if (c.s.userByAccount(email) != null) return reply(400024);
        if (badPassword(c.p("pwd"))) return reply(400019);
        if (badNickName(c.p("nickName"))) return reply(400020);
        State.User u = c.s.newUser(c.p("nickName"));
        u.email = email;
        u.password = c.p("pwd");
        return ok(obj("user", c.s.account(u), "tagListInfo", c.s.tagListInfo(u)));
    }

    static JsonObject changePassword(Call c) {
        State.User u = c.meUser();
        if (u == null) return reply(400010);
        if (!c.p("oldPassword").equals(u.password)) return reply(400016);
        if (badPassword(c.p("newPassword"))) return reply(400019);
        u.password = c.p("newPassword");
        return ok();
    }

    static JsonObject updateMobile(Call c) {
        State.User u = c.meUser(), owner = c.s.userByAccount(c.p("mobile"));
        if (u == null) return reply(400010);
        if (!codeMatches(c, c.p("mobile"))) return reply(400003);
        if (owner != null && owner != u) return reply(400018);
        c.s.codes.remove(c.p("mobile"));
        u.mobile = c.p("mobile");
        return ok();
    }

    /** Phone binding of a third-party account: 400011 asks the user to confirm (isMobileUse=1). */
    static JsonObject bindingCode(Call c) {
        String mobile = c.p("mobile");
        if (!mobile.matches("\\d{11}")) return reply(400002);
        State.User owner = c.s.userByAccount(mobile);
        if (owner != null && owner.logins.containsKey(c.i("apiType"))
                && !owner.logins.get(c.i("apiType")).equals(c.p("apiUserId"))) return reply(400001);
        if (owner != null && !"1".equals(c.p("isMobileUse"))) return reply(400011);
        c.s.newCode(mobile);
        return ok();
    }

    static JsonObject checkBindingCode(Call c) {
        String mobile = c.p("mobile");
        if (!mobile.matches("\\d{11}")) return reply(400002);
        if (!codeMatches(c, mobile)) return reply(400003);
        c.s.codes.remove(mobile);
        State.User u = c.s.userByLogin(c.i("apiType"), c.p("apiUserId"));
        if (u == null) u = c.s.userByAccount(mobile);
        if (u == null) u = newThirdPartyUser(c);
        u.mobile = mobile;
        u.logins.put(c.i("apiType"), c.p("apiUserId"));
        return ok(c.s.account(u));
    }

    static State.User newThirdPartyUser(Call c) {
        State.User u = c.s.newUser(c.p("nickName"));
        u.head = c.p("userFace").isEmpty() ? null : c.p("userFace");
        return u;
    }

    static JsonObject bindEmail(Call c) {
        String email = c.p("email");
        int apiType = c.i("apiType");
        if (!email.matches(EMAIL)) return reply(400023);
        State.User owner = c.s.userByAccount(email), u = c.s.userByLogin(apiType, c.p("apiUserId"));
        if (owner != null && owner != u && owner.logins.containsKey(apiType)) return reply(400025);
        if (owner != null && owner != u && !"1".equals(c.p("isEmailUse"))) return reply(400024);
        if (badNickName(c.p("nickName"))) return reply(400020);
        if (u == null) u = owner != null ? owner : newThirdPartyUser(c);
        u.email = email;
        u.logins.put(apiType, c.p("apiUserId"));
        return ok(obj("user", c.s.account(u), "tagListInfo", c.s.tagListInfo(u)));
    }

    static JsonObject resetCode(Call c) {
        if (c.s.userByAccount(c.p("mobile")) == null) return reply(400017);
        c.s.newCode(c.p("mobile"));
        return ok();
    }

    static JsonObject judgeCode(Call c) {
        if (!codeMatches(c, c.p("mobile"))) return reply(400003);
        c.s.codes.remove(c.p("mobile"));
        c.s.verified.add(c.p("mobile"));
        return ok(new JsonPrimitive(c.p("mobile")));
    }

    /** The account comes only in the identity's first part, verified by judgeVerificationCode. */
    static JsonObject resetPassword(Call c) {
        String account = c.user == null ? "" : c.user;
        if (!c.s.verified.contains(account)) return reply(400010);
        State.User u = c.s.userByAccount(account);
        if (u == null) return reply(410001);
        if (badPassword(c.p("password"))) return reply(400019);
        c.s.verified.remove(account);
        u.password = c.p("password");
        return ok(c.s.account(u));
    }

    static JsonObject updateNickName(Call c) {
        State.User u = c.meUser();
        if (u == null) return reply(400010);
        if (badNickName(c.p("nickName"))) return reply(400020);
        u.nickName = c.p("nickName");
        return ok();
    }

    static JsonObject userCenter(Call c) {
        int id = c.i("curUserId") == 0 ? c.me : c.i("curUserId");
        State.User u = c.s.user(id);
        if (u == null) return reply(400006);
        List<State.Group> mine = State.where(c.s.groups, g -> g.creator == id && !g.removed);
        JsonObject o = c.s.jsonUser(id);
        return ok(State.merge(o, obj("interestNum", State.where(c.s.contentLoves, l -> l.user == id).size(),
                "attentionNum", State.where(c.s.follows, l -> l.user == id).size(),
                "fansNum", State.where(c.s.follows, l -> l.target == id).size(),
                "loveGroupsNum", State.where(c.s.groupLoves, l -> l.user == id && c.s.group(l.target) != null).size(),
                "myGroupsNum", mine.size(),
                "isAttentioned", !c.s.follows(c.me, id) ? 0 : c.s.follows(id, c.me) ? 2 : 1,
                "groups", State.array(mine, g -> c.s.jsonGroup(g, c.me)))));
    }

    /** loadFans (who follows curUserId) and loadAttentions (whom it follows), paged by row id. */
    static JsonObject followRows(Call c, boolean attentions) {
        int id = c.i("curUserId") == 0 ? c.me : c.i("curUserId"), minId = c.i("minId");
        List<State.Link> rows = c.s.follows.stream().filter(l -> (attentions ? l.user : l.target) == id)
                .sorted(Comparator.comparingInt((State.Link l) -> l.id).reversed()).collect(Collectors.toList());
        List<State.Link> page = Call.limit(State.where(rows, l -> minId <= 0 || l.id < minId), c.i("pageSize"));
        return Call.page(State.array(page, l -> c.s.jsonUserRow(l.id, attentions ? l.target : l.user, c.me)), rows.size());
    }

    static JsonObject addAttention(Call c) {
        int target = c.i("curUserId");
        if (c.me == 0) return reply(400010);
        if (c.s.user(target) == null || target == c.me) return reply(400006);
        if (c.s.follows(c.me, target)) return reply(600008);
        c.s.follow(c.me, target);
        return ok(new JsonPrimitive(c.s.follows(target, c.me) ? 2 : 1));
    }

    static JsonObject delAttention(Call c) {
        if (c.me == 0) return reply(400010);
        State.Link l = State.find(c.s.follows, c.me, c.i("curUserId"));
        if (l == null) return reply(600005);
        c.s.follows.remove(l);
        return ok();
    }
}
