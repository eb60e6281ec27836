/*
 * Stand-in for the app's backend: one SOAP call as stubs/server reads it (action, identity pair,
 * properties) and the JSON reply wrapper it answers (result, msg, object, list, count, time).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

final class Call {
    private static final Map<Integer, String> MESSAGES = Map.ofEntries(
            Map.entry(200, "操作数据成功"), Map.entry(400001, "该手机号码已被绑定"), Map.entry(400002, "格式错误"),
            Map.entry(400003, "验证码错误！"), Map.entry(400006, "该用户不存在！"), Map.entry(400007, "取不到数据！"),
            Map.entry(400009, "参数错误"), Map.entry(400010, "未登录"), Map.entry(400011, "该手机号已被绑定"),
            Map.entry(400014, "权限限制"), Map.entry(400016, "密码错误"), Map.entry(400017, "账号不存在"),
            Map.entry(400018, "手机号码已经被注册"), Map.entry(400019, "密码长度不规范"), Map.entry(400020, "昵称长度不规范"),
            Map.entry(400022, "头像不能为空"), Map.entry(400023, "邮箱格式错误"), Map.entry(400024, "邮箱已经被注册"),
            Map.entry(400025, "该邮箱已被绑定"), Map.entry(410001, "系统错误"), Map.entry(510002, "没有绑定"),
            Map.entry(510004, "该帐号已被绑定"), Map.entry(600001, "该兴趣组已删除"), Map.entry(600002, "该内容已删除"),
            Map.entry(600004, "该组员已被邀请"), Map.entry(600005, "操作无效"), Map.entry(600006, "组长不能退出兴趣组"),
            Map.entry(600008, "已经关注过了"));

    final State s;
    final String action, user, credential;
    final Map<String, String> props;
    /** The caller's user id, 0 for a guest. */
    final int me;

    Call(State s, String action, String user, String credential, Map<String, String> props) {
        this.s = s;
        this.action = action;
        this.user = user;
        this.credential = credential;
        this.props = props;
        int id = number(credential == null ? "" : credential.split("\\|", 2)[0]);
        if (s.user(id) == null) id = number(user);
        me = s.user(id) == null ? 0 : id;
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A property, "" when missing; the app sends "null" for a null value. */
    String p(String key) {
        String v = props.get(key);
        return v == null || v.trim().equals("null") ? "" : v.trim();
    }

    int i(String key) {
        return number(p(key));
    }

    long l(String key) {
        try {
            return Long.parseLong(p(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    float f(String key) {
        try {
            return Float.parseFloat(p(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object property (dataStr, jsonStr…), empty when it is missing or malformed. */
    static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Ends the action with this result code (caught by BackendServer). */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    static void check(boolean condition, int code) {
        if (!condition) throw new Refused(code);
    }

    static <T> T need(T value, int code) {
        check(value != null, code);
        return value;
    }

    /** The caller's id; a guest ends the action with 400010 (not logged in). */
    int login() {
        check(me != 0, 400010);
        return me;
    }

    /** A standing group the caller created: 400010 guest, 600001 removed, 400014 someone else's. */
    State.Group managedGroup() {
        login();
        State.Group g = need(s.group(i("groupId")), 600001);
        check(g.creator == me, 400014);
        return g;
    }

    State.User meUser() {
        return s.user(me);
    }

    static JsonObject reply(int code) {
        JsonObject o = State.obj("result", code, "msg", MESSAGES.getOrDefault(code, ""));
        o.add("list", new JsonArray());
        o.addProperty("time", System.currentTimeMillis());
        return o;
    }

    static JsonObject ok() {
        return reply(200);
    }

    static JsonObject ok(JsonElement object) {
        JsonObject o = ok();
        o.add("object", object);
        return o;
    }

    /** 200 with list = the page and count = total. */
    static JsonObject page(JsonArray list, int total) {
        JsonObject o = ok();
        o.add("list", list);
        o.addProperty("count", total);
        return o;
    }

    static <T> List<T> limit(List<T> list, int size) {
        return list.subList(0, Math.min(list.size(), size <= 0 ? 20 : size));
    }
}
