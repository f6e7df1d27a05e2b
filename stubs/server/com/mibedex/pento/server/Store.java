package com.mibedex.pento.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Stands in for the data behind the app's backend server: the one in-memory store that
 * {@link PentoServer} works on. It starts from seed.json beside this file. Tests read and change
 * its public maps directly.
 */
public class Store {
    static final String SEED = "stubs/server/com/mibedex/pento/server/seed.json";

    /** Every stored row has an id from one sequence and a creation time ("yyyy-MM-dd HH:mm:ss", UTC+8). */
    public static class Row {
        public long id;
        public String created_at;
    }

    public static class User extends Row {
        public String nick = "", email, password, icon_url = "", intro = "", weibo_id, qq_id, weixin_id;
        public int gender = 1, registered = 1, registered_v = 3, level;
        public List<Long> interests = new ArrayList<>();
        public List<String> cats = new ArrayList<>();
        public Map<String, Integer> push = new LinkedHashMap<>();
        public Set<String> devices = new LinkedHashSet<>(), read = new LinkedHashSet<>();
        /** Imported Weibo friends: weibo id -> friend type ("1" mutual, "2" one-way). */
        public Map<String, String> weibo_friends = new LinkedHashMap<>();
    }

    /** An account on Weibo, reached through its friendship API: its token and the Weibo ids it follows. */
    public static class WeiboAccount {
        public String uid, token;
        public List<String> follows = new ArrayList<>();
    }

    public static class Interest extends Row {
        public String name, display_name, full_name, cat, color, cover_url, icon_url;
        public int position, enable = 1, gender;
    }

    public static class Board extends Row {
        public long user_id, category_id;
        public String name = "", intro = "", cover_url = "", recommend_date;
        public int is_private, visible = 1;
        public boolean recommended;
        public Set<Long> subscribers = new LinkedHashSet<>();
    }

    /** An original pin has root_id 0; a repin has root_id (the original) and reply_id (the pin it was collected from). */
    public static class Pin extends Row {
        public long user_id, board_id, root_id, reply_id;
        public String text = "", short_content = "", content = "", image_url = "", source = "", domain = "";
        public String recommend_date, updated_at;
        public boolean recommended;
        public int visible = 1;
        public Set<Long> likers = new LinkedHashSet<>();
    }

    public static class Comment extends Row {
        public long pin_id, user_id, reply_id;
        public String text = "", reply_text = "";
        public Set<Long> likers = new LinkedHashSet<>();
    }

    /** A banner (banner true) or a topic in the recommended feed; type pin, board or url, value its target. */
    public static class Topic extends Row {
        public String title = "", type = "url", value = "", image_url = "";
        public int subscription;
        public boolean banner;
    }

    /** A notification; target names what target_id is: pin, board, comment or rec. */
    public static class Notice extends Row {
        public long user_id, from_user_id, pin_id, target_id;
        public int type;
        public String content = "", target;
        public boolean read;
    }

    public static class Message extends Row {
        public long from_id, to_id;
        public String content = "";
        public boolean read, hidden_from, hidden_to;
    }

    /** A master's recommendation of a pin. */
    public static class Rec extends Row {
        public long pin_id, user_id;
        public String title = "";
        public Set<Long> likers = new LinkedHashSet<>();
    }

    public static class BindEmail extends Row {
        public long user_id;
        public String email;
        public int verified;
    }

    /** An editor's column of boards on the discovery page. */
    public static class Column {
        public String name;
        public List<Long> boards = new ArrayList<>();
    }

    /** A list reached by a topic:// link: its arg, and the pins or boards it holds (or "recommended" pins when ids is empty). */
    public static class CustomTopic {
        public String arg, type = "pin";
        public List<Long> ids = new ArrayList<>();
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Interest> interests = new LinkedHashMap<>();
    public final Map<Long, Board> boards = new LinkedHashMap<>();
    public final Map<Long, Pin> pins = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Topic> topics = new LinkedHashMap<>();
    public final Map<Long, Notice> notices = new LinkedHashMap<>();
    public final Map<Long, Message> messages = new LinkedHashMap<>();
    public final Map<Long, Rec> recs = new LinkedHashMap<>();
    public final Map<Long, BindEmail> emails = new LinkedHashMap<>();
    /** Category names (the interests' cat) in display order. */
    public final List<String> categories = new ArrayList<>();
    public final List<Column> columns = new ArrayList<>();
    /** Weibo accounts by uid. */
    public final Map<String, WeiboAccount> weibo = new LinkedHashMap<>();
    public final List<CustomTopic> customTopics = new ArrayList<>();
    /** session token -> user id */
    public final Map<String, Long> sessions = new LinkedHashMap<>();
    /** captcha key -> code */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** upload name (as in its url) -> bytes */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Append-only records: feedback {user_id, content, contact}, reports {user_id, pin_id, issue_type}, mails sent {to, subject}. */
    public final List<Map<String, String>> feedback = new ArrayList<>(), reports = new ArrayList<>(), mails = new ArrayList<>();
    public final List<String> searches = new ArrayList<>();
    public JsonArray apps = new JsonArray();
    public String css = "";
    private long nextId = 1;

    private static class Seed {
        List<User> users;
        List<Interest> interests;
        List<String> categories;
        List<Board> boards;
        List<Pin> pins;
        List<Comment> comments;
        List<Topic> topics;
        List<Notice> notices;
        List<Message> messages;
        List<Rec> recs;
        List<BindEmail> emails;
        List<Column> columns;
        List<CustomTopic> custom_topics;
        List<WeiboAccount> weibo;
        JsonArray apps;
        String css;
    }

    /** Loads stubs/server/.../seed.json under the working directory. */
    public static Store load() {
        try (Reader in = Files.newBufferedReader(new File(SEED).toPath(), StandardCharsets.UTF_8)) {
            return load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeded rows without a time get one from their id: the highest id is an hour old, each lower one 50 minutes older. */
    public static Store load(Reader json) {
        Seed seed = new Gson().fromJson(json, Seed.class);
        Store s = new Store();
        List<Row> timed = new ArrayList<>();
        putAll(s.users, seed.users, timed);
        putAll(s.interests, seed.interests, null);
        putAll(s.boards, seed.boards, timed);
        putAll(s.pins, seed.pins, timed);
        putAll(s.comments, seed.comments, timed);
        putAll(s.topics, seed.topics, timed);
        putAll(s.notices, seed.notices, timed);
        putAll(s.messages, seed.messages, timed);
        putAll(s.recs, seed.recs, timed);
        putAll(s.emails, seed.emails, timed);
        timed.sort(Comparator.comparingLong(r -> r.id));
        long now = System.currentTimeMillis();
        for (int i = 0; i < timed.size(); i++) {
            Row r = timed.get(i);
            if (r.created_at == null) {
                r.created_at = time(now - 3600_000L - (timed.size() - 1 - i) * 3000_000L);
            }
        }
        for (Board b : s.boards.values()) {
            if (b.recommended && b.recommend_date == null) b.recommend_date = b.created_at;
        }
        for (Pin p : s.pins.values()) {
            if (p.updated_at == null) p.updated_at = p.created_at;
            if (p.recommended && p.recommend_date == null) p.recommend_date = p.created_at;
        }
        if (seed.categories != null) s.categories.addAll(seed.categories);
        if (seed.columns != null) s.columns.addAll(seed.columns);
        if (seed.custom_topics != null) s.customTopics.addAll(seed.custom_topics);
        if (seed.weibo != null) seed.weibo.forEach(a -> s.weibo.put(a.uid, a));
        if (seed.apps != null) s.apps = seed.apps;
        if (seed.css != null) s.css = seed.css;
        for (Map<Long, ? extends Row> m : List.of(s.users, s.interests, s.boards, s.pins, s.comments, s.topics,
                s.notices, s.messages, s.recs, s.emails)) {
            for (long id : m.keySet()) s.nextId = Math.max(s.nextId, id + 1);
        }
        return s;
    }

    private static <T extends Row> void putAll(Map<Long, T> map, List<T> rows, List<Row> timed) {
        if (rows == null) return;
        for (T r : rows) {
            map.put(r.id, r);
            if (timed != null) timed.add(r);
        }
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(millis));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** Gives a new row the next id and the current time, and files it. */
    public synchronized <T extends Row> T add(Map<Long, T> table, T row) {
        row.id = nextId++;
        row.created_at = now();
        table.put(row.id, row);
        return row;
    }

    public synchronized long nextId() {
        return nextId++;
    }

    // ---- queries the server and tests share ----

    public User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    public User userByNick(String nick) {
        return users.values().stream().filter(u -> u.nick.equals(nick)).findFirst().orElse(null);
    }

    /** Opens a session for the user and returns its token. */
    public synchronized String signIn(long userId) {
        String token = "t" + userId + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()) ^ System.nanoTime());
        sessions.put(token, userId);
        return token;
    }

    public Pin root(Pin p) {
        Pin r = p == null || p.root_id == 0 ? null : pins.get(p.root_id);
        return r != null ? r : p;
    }

    public List<Pin> livePins() {
        return pins.values().stream().filter(p -> p.visible < 2).collect(Collectors.toList());
    }

    public List<Pin> boardPins(long boardId) {
        return newestFirst(livePins().stream().filter(p -> p.board_id == boardId));
    }

    public int repinCount(Pin root) {
        return (int) livePins().stream().filter(p -> p.root_id == root.id).count();
    }

    public int commentCount(Pin root) {
        return (int) comments.values().stream().filter(c -> c.pin_id == root.id).count();
    }

    /** Whether the user holds the pin (or a repin of its original) on a board. */
    public boolean collected(long userId, Pin p) {
        Pin root = root(p);
        return userId != 0 && livePins().stream().anyMatch(x -> x.user_id == userId && root(x) == root);
    }

    public List<Board> boardsOf(long userId, boolean withPrivate) {
        return newestFirst(boards.values().stream()
                .filter(b -> b.user_id == userId && b.visible < 2 && (withPrivate || b.is_private == 0)));
    }

    public List<Board> subscriptionsOf(long userId) {
        return newestFirst(boards.values().stream().filter(b -> b.visible < 2 && b.subscribers.contains(userId)));
    }

    /** Readers of a user: everyone subscribed to one of the user's boards. */
    public List<User> readersOf(long userId) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Board b : boardsOf(userId, true)) ids.addAll(b.subscribers);
        ids.remove(userId);
        return ids.stream().map(users::get).filter(u -> u != null).collect(Collectors.toList());
    }

    static <T extends Row> List<T> newestFirst(java.util.stream.Stream<T> rows) {
        return rows.sorted(Comparator.comparingLong((Row r) -> r.id).reversed()).collect(Collectors.toList());
    }
}
