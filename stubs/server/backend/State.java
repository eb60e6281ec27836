/*
 * Stand-in for the app's backend (the real server can't be had): the in-memory state of
 * stubs/server. One instance per BackendServer; tests read and seed it through the public methods.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class State {
    static final class User {
        int id, status = 1, messageTips, commentTips, noticeTips;
        String mobile, email, password, nickName, head;
        long createTime, commentsSeen;
        final Map<Integer, String> logins = new HashMap<>(), shares = new HashMap<>();
        final Set<Integer> tags = new LinkedHashSet<>();
        final Set<String> phoneBook = new LinkedHashSet<>();
        final Map<Integer, Long> deletedBefore = new HashMap<>();
    }

    static final class Tag {
        int id;
        String name, pic;
    }

    static final class Group {
        int id, creator, isPrivate, templateId;
        String name, cover, tag;
        long createTime, lastUpdateTime;
        boolean removed;
    }

    /** A relation row: a follow (target = user), a love (target = group or content), a membership. */
    static final class Link {
        int id, user, target, kind;
        long time;
    }

    static final class Content {
        int id, type, group, creator, width, height, playTime, shares, guestLoves;
        String title, text, pic, audio, location;
        float lon, lat;
        long time;
        boolean removed;
    }

    static final class Comment {
        int id, content, group, sender, receiver, parent;
        String text;
        long time;
        boolean removed;
    }

    /** from = 0 for a system message; actor is the user shown with it. */
    static final class Message {
        int id, from, to, actor, type, group;
        String text;
        long time;
        boolean read, handled;
    }

    static final class Action {
        int id, actor, target, objectId;
        String text, objectType;
        long time;
    }

    static final int MEMBER = 4, INVITED = 3;
    static final int WORD = 1, PICTURE = 2, AUDIO = 3;

    final List<User> users = new ArrayList<>();
    final List<Tag> tags = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final List<Content> contents = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Action> actions = new ArrayList<>();
    final List<Link> follows = new ArrayList<>(), groupLoves = new ArrayList<>(),
            members = new ArrayList<>(), contentLoves = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new LinkedHashSet<>();
    final Map<String, Long> listSeen = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    public final List<String> suggestions = new ArrayList<>();
    public final List<Map<String, String>> adReports = new ArrayList<>();
    final Map<String, Integer> adSessions = new HashMap<>();
    String version, packageName;
    int isUpdate, lastId;
    long lastTime;
    /** Base address of the request being served; file URLs are built on it. */
    String base = "http://localhost:8080";
    private final Random random = new Random();

    State() {
        reset();
    }

    // ---- Java API for tests ----

    /** Clears everything and seeds the tags again, as a fresh server. */
    public synchronized void reset() {
        Stream.of(users, tags, groups, contents, comments, messages, actions, follows, groupLoves, members,
                contentLoves, suggestions, adReports).forEach(List::clear);
        Stream.of(codes, listSeen, files, adSessions).forEach(Map::clear);
        verified.clear();
        files.put("head.png", png(0x9E9E9E));
        files.put("cover.png", png(0x5C6BC0));
        String[] names = {"Fun", "Music", "Food", "Travel", "Pets", "Photos"};
        int[] colors = {0xF4511E, 0x8E24AA, 0x43A047, 0x1E88E5, 0xFDD835, 0x00897B};
        for (int i = 0; i < names.length; i++) {
            Tag t = new Tag();
            t.id = i + 1;
            t.name = names[i];
            t.pic = "tag" + t.id + ".png";
            files.put(t.pic, png(colors[i]));
            tags.add(t);
        }
        setNewestVersion("1.0", 0, "upgrade package".getBytes());
    }

    /** The last verification code sent to this mobile number (or e-mail for a password reset). */
    public synchronized String verificationCode(String mobileOrEmail) {
        return codes.get(mobileOrEmail);
    }

    /** Sets what getNewestVersion answers; the package is served as duanqu-VERSION.apk. */
    public synchronized void setNewestVersion(String newest, int forced, byte[] apk) {
        version = newest;
        isUpdate = forced;
        packageName = "duanqu-" + newest + ".apk";
        files.put(packageName, apk);
    }

    public synchronized int addUser(String mobile, String password, String nickName) {
        User u = newUser(nickName);
        u.mobile = mobile;
        u.password = password;
        return u.id;
    }

    /** Links a third-party account (apiType 1 QQ, 2 Sina, 3 Renren) to the user, as a binding does. */
    public synchronized void addLogin(int userId, int apiType, String apiUserId) {
        user(userId).logins.put(apiType, apiUserId);
    }

    /** tag: the group's tag names joined with ";". */
    public synchronized int addGroup(int creator, String name, String tag, int isPrivate) {
        Group g = new Group();
        g.id = ++lastId;
        g.creator = creator;
        g.name = name;
        g.tag = tag;
        g.isPrivate = isPrivate;
        g.createTime = g.lastUpdateTime = now();
        groups.add(g);
        link(members, creator, g.id, MEMBER);
        return g.id;
    }

    public synchronized int addWordContent(int creator, int groupId, String title, String text) {
        Content c = newContent(creator, group(groupId), WORD);
        c.title = title;
        c.text = text;
        return c.id;
    }

    /** The user loves the group (once); its creator hears of it. */
    public synchronized void loveGroup(int user, int groupId) {
        Group g = group(groupId);
        if (g == null || find(groupLoves, user, g.id) != null) return;
        link(groupLoves, user, g.id, 0);
        act(user, g.creator, "loved the group " + g.name, "GROUP", g.id);
        if (g.creator != user) message(0, g.creator, user, 4, nick(user) + " loved your group " + g.name);
    }

    /** The user follows the other one; the other one hears of it. */
    public synchronized void follow(int user, int other) {
        link(follows, user, other, 0);
        act(user, other, "followed " + nick(other), "USER", other);
    }

    public synchronized void loveContent(int user, int contentId) {
        if (find(contentLoves, user, contentId) == null) link(contentLoves, user, contentId, 0);
    }

    /** Where a content was posted from. */
    public synchronized void place(int contentId, float longitude, float latitude) {
        Content c = content(contentId);
        c.lon = longitude;
        c.lat = latitude;
    }

    public synchronized void removeGroup(int groupId) {
        group(groupId).removed = true;
    }

    /** The user joins the group as a member. */
    public synchronized void join(int user, int groupId) {
        Link l = find(members, user, groupId);
        if (l == null) link(members, user, groupId, MEMBER);
        else l.kind = MEMBER;
    }

    /** The group's creator invites the user: a pending membership and a system message, whose id is returned. */
    public synchronized int invite(int groupId, int user) {
        Group g = group(groupId);
        link(members, user, g.id, INVITED);
        Message m = message(0, user, g.creator, 1, nick(g.creator) + " invites you to join the group " + g.name);
        m.group = g.id;
        return m.id;
    }

    /** 0 none, 3 invited, 4 member. */
    public synchronized int relation(int user, int groupId) {
        Link l = find(members, user, groupId);
        return l == null ? 0 : l.kind;
    }

    /** The standing groups, as getGroupInfo shows them to the viewer. */
    public synchronized List<JsonObject> groupsSeenBy(int viewer) {
        return groups.stream().filter(g -> !g.removed).map(g -> jsonGroup(g, viewer)).collect(Collectors.toList());
    }

    /** How often a standing content was shared; -1 once it is removed (or never was). */
    public synchronized int shareNum(int contentId) {
        Content c = content(contentId);
        return c == null ? -1 : c.shares;
    }

    /** An audio clip of playTime seconds; its bytes are served as an .mp3 file. */
    public synchronized int addAudioContent(int creator, int groupId, byte[] audio, int playTime) {
        Content c = newContent(creator, group(groupId), AUDIO);
        c.audio = "a" + c.id + ".mp3";
        c.playTime = playTime;
        files.put(c.audio, audio);
        return c.id;
    }

    /** A 120 x 120 picture of one colour; its PNG is served. */
    public synchronized int addPictureContent(int creator, int groupId, int rgb) {
        Content c = newContent(creator, group(groupId), PICTURE);
        c.pic = "p" + c.id + ".png";
        c.width = c.height = 120;
        files.put(c.pic, png(rgb));
        return c.id;
    }

    /** The sender's comment on the content, to its creator. */
    public synchronized int addComment(int sender, int contentId, String text) {
        Content x = content(contentId);
        Comment m = new Comment();
        m.id = ++lastId;
        m.content = x.id;
        m.group = x.group;
        m.sender = sender;
        m.receiver = x.creator;
        m.text = text;
        m.time = now();
        comments.add(m);
        if (m.receiver != sender) act(sender, m.receiver, "commented on " + x.title, "CONTENT", x.id);
        return m.id;
    }

    /** A private letter from one user to another; its id is returned. */
    public synchronized int sendLetter(int from, int to, String text) {
        return message(from, to, from, 0, text).id;
    }

    /** The texts of the letters from one user to another, oldest first. */
    public synchronized List<String> letters(int from, int to) {
        return messages.stream().filter(m -> m.from == from && m.to == to).map(m -> m.text).collect(Collectors.toList());
    }

    /** The user's notification switches {commentTips, messageTips, noticeTips}. */
    public synchronized int[] tips(int user) {
        User u = user(user);
        return new int[] {u.commentTips, u.messageTips, u.noticeTips};
    }

    /** The bytes of a served file ("name" as in base + "/files/name"), null when unknown. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- model helpers ----

    /** Strictly increasing epoch ms, so time cursors never tie. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String newCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        return code;
    }

    User newUser(String nickName) {
        User u = new User();
        u.id = ++lastId;
        u.nickName = nickName;
        u.createTime = now();
        users.add(u);
        return u;
    }

    Content newContent(int creator, Group g, int type) {
        Content c = new Content();
        c.id = ++lastId;
        c.type = type;
        c.creator = creator;
        c.group = g.id;
        c.time = g.lastUpdateTime = now();
        contents.add(c);
        return c;
    }

    Link link(List<Link> list, int user, int target, int kind) {
        Link l = new Link();
        l.id = ++lastId;
        l.user = user;
        l.target = target;
        l.kind = kind;
        l.time = now();
        list.add(l);
        return l;
    }

    static Link find(List<Link> list, int user, int target) {
        return first(list, l -> l.user == user && l.target == target);
    }

    static <T> T first(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    static <T> List<T> where(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    User user(int id) {
        return first(users, u -> u.id == id);
    }

    User userByLogin(int apiType, String apiUserId) {
        return first(users, u -> apiUserId != null && apiUserId.equals(u.logins.get(apiType)));
    }

    User userByAccount(String account) {
        return first(users, u -> account != null && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email == null ? "" : u.email)));
    }

    /** A group that exists and was not removed, else null. */
    Group group(int id) {
        return first(groups, g -> g.id == id && !g.removed);
    }

    /** A content that exists, was not removed and whose group stands, else null. */
    Content content(int id) {
        return first(contents, c -> c.id == id && !c.removed && group(c.group) != null);
    }

    boolean isMember(int user, int group) {
        Link l = find(members, user, group);
        return l != null && l.kind == MEMBER;
    }

    boolean follows(int user, int other) {
        return find(follows, user, other) != null;
    }

    /** Public, standing contents, newest first. */
    List<Content> visibleContents() {
        return contents.stream().filter(c -> content(c.id) != null && group(c.group).isPrivate == 0)
                .sorted(Comparator.comparingLong((Content c) -> c.time).reversed()).collect(Collectors.toList());
    }

    boolean hasTag(Group g, int tagId) {
        Tag t = first(tags, x -> x.id == tagId);
        if (tagId == 0 || t == null) return tagId == 0;
        for (String part : (g.tag == null ? "" : g.tag).split("[;,\\s]+")) {
            if (part.equalsIgnoreCase(t.name)) return true;
        }
        return false;
    }

    void act(int actor, int target, String text, String objectType, int objectId) {
        Action a = new Action();
        a.id = ++lastId;
        a.actor = actor;
        a.target = target;
        a.text = text;
        a.objectType = objectType;
        a.objectId = objectId;
        a.time = now();
        actions.add(a);
    }

    /** An action's text as the viewer reads it. */
    String actionText(Action a, int viewer) {
        return a.objectType.equals("USER") && a.objectId == viewer ? "followed you" : a.text;
    }

    Message message(int from, int to, int actor, int type, String text) {
        Message m = new Message();
        m.id = ++lastId;
        m.from = from;
        m.to = to;
        m.actor = actor;
        m.type = type;
        m.text = text;
        m.time = now();
        messages.add(m);
        return m;
    }

    String saveFile(String base64, String ext) {
        byte[] data = java.util.Base64.getMimeDecoder().decode(base64 == null ? "" : base64.trim());
        if (data.length == 0) return null;
        String name = "f" + (++lastId) + (ext == null || ext.isEmpty() ? ".bin" : ext);
        files.put(name, data);
        return name;
    }

    /** A stored file name as an absolute URL; URLs the app sent stay as they are. */
    String url(String name) {
        return name == null || name.contains("://") ? name : base + "/files/" + name;
    }

    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- JSON views (keys = the app's getter names) ----

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static <T> JsonArray array(Collection<T> items, Function<T, JsonElement> view) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(view.apply(x)));
        return a;
    }

    JsonObject jsonUser(int id) {
        User u = user(id);
        if (u == null) return obj("userId", id, "nickName", id == 0 ? "System" : "", "head", url("head.png"));
        return obj("userId", u.id, "nickName", u.nickName, "head", url(u.head == null ? "head.png" : u.head));
    }

    /** User / DuanquLoginUser: the account as login answers it. */
    JsonObject account(User u) {
        JsonObject o = jsonUser(u.id);
        String apiUserId = u.mobile != null ? u.mobile : u.email != null ? u.email : u.logins.values().stream().findFirst().orElse(null);
        return merge(o, obj("createTime", u.createTime, "mobile", u.mobile, "status", u.status, "email", u.email,
                "apiUserId", apiUserId));
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    JsonObject jsonGroup(Group g, int viewer) {
        return obj("id", g.id, "groupName", g.name, "coverPic", url(g.cover == null ? "cover.png" : g.cover),
                "isPrivate", g.isPrivate, "loveNum", where(groupLoves, l -> l.target == g.id).size(),
                "isLove", find(groupLoves, viewer, g.id) != null ? 1 : 0, "creator", jsonUser(g.creator),
                "userId", g.creator, "templateId", g.templateId, "tag", g.tag, "createTime", g.createTime,
                "isMember", isMember(viewer, g.id) ? 1 : 0, "isRecommend", 0, "lastUpdateTime", g.lastUpdateTime);
    }

    JsonObject jsonContent(Content c, int viewer) {
        Group g = first(groups, x -> x.id == c.group);
        List<Comment> latest = where(comments, m -> m.content == c.id && !m.removed);
        List<Comment> last3 = latest.subList(Math.max(0, latest.size() - 3), latest.size());
        return obj("id", c.id, "type", c.type, "title", Objects.toString(c.title, ""), "description", Objects.toString(c.text, ""), "longitude", c.lon,
                "latitude", c.lat, "createTime", c.time,
                "loveNum", where(contentLoves, l -> l.target == c.id).size() + c.guestLoves,
                "commentNum", latest.size(), "shareNum", c.shares, "creator", jsonUser(c.creator),
                "group", obj("id", g.id, "groupName", g.name, "userId", g.creator, "templateId", g.templateId,
                        "coverPic", url(g.cover == null ? "cover.png" : g.cover)),
                "isLove", find(contentLoves, viewer, c.id) != null ? 1 : 0, "picUrl", url(c.pic),
                "volumUrl", url(c.audio), "playTime", c.playTime, "width", c.width, "height", c.height,
                "location", c.location, "isDel", 0, "status", 1,
                "comments", array(last3, m -> obj("id", m.id, "content", m.text, "createTime", m.time,
                        "isBak", m.parent > 0 ? 1 : 0, "senderId", m.sender, "senderName", nick(m.sender),
                        "receiverId", m.receiver, "receiverName", nick(m.receiver))));
    }

    String nick(int id) {
        User u = user(id);
        return u == null ? null : u.nickName;
    }

    JsonObject jsonComment(Comment m, int viewer) {
        return obj("id", m.id, "sender", jsonUser(m.sender), "receiver", jsonUser(m.receiver), "content", m.text,
                "createTime", m.time, "isBak", m.parent > 0 ? 1 : 0, "canBak", canBak(m, viewer));
    }

    /** 1 = the viewer can't reply: its own comment, or one that has a reply already. */
    int canBak(Comment m, int viewer) {
        return m.sender == viewer || first(comments, r -> r.parent == m.id && !r.removed) != null ? 1 : 0;
    }

    /** FansAttentionsContent / JsonGroupSeeMember: a row of a user list, seen by viewer. */
    JsonObject jsonUserRow(int rowId, int userId, int viewer) {
        User u = user(userId);
        String interests = tags.stream().filter(t -> u != null && u.tags.contains(t.id)).map(t -> t.name)
                .collect(Collectors.joining(" "));
        return obj("id", rowId, "userId", userId, "nickName", nick(userId), "userHead", jsonUser(userId).get("head"),
                "interests", interests, "isAttention", follows(viewer, userId) ? 1 : 0,
                "isFriend", follows(viewer, userId) && follows(userId, viewer) ? 1 : 0);
    }

    JsonObject jsonTag(Tag t) {
        return obj("tagId", t.id, "tagName", t.name, "picUrl", url(t.pic), "width", 120, "height", 120);
    }

    /** The tags offered after sign-up, those of u checked (isCheck "yes"/"no"). */
    JsonObject tagListInfo(User u) {
        return obj("totalNum", tags.size(), "time", now(), "tags",
                array(tags, t -> merge(jsonTag(t), obj("isCheck", u.tags.contains(t.id) ? "yes" : "no"))));
    }
}
