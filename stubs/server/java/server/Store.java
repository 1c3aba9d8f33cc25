/*
 * Builds every table in memory when the object is constructed, from the seed JSON read off the
 * class path. A top-level array counts as a table when its first element is an object with an
 * "id"; all other entries go to cfg, and dict and label read lists from there. Each lookup scans a
 * table's list in order. Ids are one more than the largest id present, and add also stamps a
 * missing createDt with the current time. The relation helpers key rows on userId, type and
 * fromId. The time helpers format and parse in the fixed GMT+08:00 zone, and millis gives 0 for
 * text it cannot parse.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * In-memory state of the backend stand-in, loaded from /server/seed.json. Every array of objects in
 * the seed becomes a table (rows carry an int "id"); everything else stays in {@link #cfg}.
 */
final class Store {
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final JsonObject cfg = new JsonObject();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Store() {
        InputStream in = Store.class.getResourceAsStream("/server/seed.json");
        if (in == null) throw new IllegalStateException("/server/seed.json not on the class path");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray() && v.getAsJsonArray().size() > 0 && v.getAsJsonArray().get(0).isJsonObject()
                    && v.getAsJsonArray().get(0).getAsJsonObject().has("id")) {
                tables.put(e.getKey(), J.objs(v.getAsJsonArray()));
            } else {
                cfg.add(e.getKey(), v);
            }
        }
    }

    // ---- tables ----
    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject get(String table, int id) {
        for (JsonObject o : t(table)) if (J.i(o, "id") == id) return o;
        return null;
    }

    JsonObject need(String table, int id) {
        JsonObject o = get(table, id);
        if (o == null) throw new Fail(201, "数据不存在或已删除");
        return o;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    JsonObject find(String table, Predicate<JsonObject> p) {
        for (JsonObject o : t(table)) if (p.test(o)) return o;
        return null;
    }

    int nextId(String table) {
        int m = 0;
        for (JsonObject o : t(table)) m = Math.max(m, J.i(o, "id"));
        return m + 1;
    }

    JsonObject add(String table, JsonObject o) {
        o.addProperty("id", nextId(table));
        if (!o.has("createDt")) o.addProperty("createDt", now());
        t(table).add(o);
        return o;
    }

    boolean remove(String table, Predicate<JsonObject> p) {
        return t(table).removeIf(p);
    }

    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort((a, b) -> Integer.compare(J.i(b, "id"), J.i(a, "id")));
        return c;
    }

    // ---- relations: rows {id, userId, type, fromId, createDt} in likes, favorites, follows, reminds ----
    JsonObject rel(String table, int uid, int type, int fromId) {
        return find(table, o -> J.i(o, "userId") == uid && J.i(o, "type") == type && J.i(o, "fromId") == fromId);
    }

    int has(String table, int uid, int type, int fromId) {
        return uid != 0 && rel(table, uid, type, fromId) != null ? 1 : 0;
    }

    /** Flips a relation; returns true when it is now on. */
    boolean toggle(String table, int uid, int type, int fromId) {
        JsonObject r = rel(table, uid, type, fromId);
        if (r != null) {
            t(table).remove(r);
            return false;
        }
        add(table, J.o("userId", uid, "type", type, "fromId", fromId));
        return true;
    }

    int count(String table, int type, int fromId) {
        int n = 0;
        for (JsonObject o : t(table)) if (J.i(o, "type") == type && J.i(o, "fromId") == fromId) n++;
        return n;
    }

    /** Follow state between two users: 0 none, 1 I follow, 2 they follow me, 3 mutual. */
    int relStatus(int me, int other) {
        int a = has("follows", me, 0, other), b = has("follows", other, 0, me);
        return a == 1 && b == 1 ? 3 : a == 1 ? 1 : b == 1 ? 2 : 0;
    }

    /** Ids the user holds in a relation table, most recent first. */
    List<Integer> relIds(String table, int uid, int type) {
        List<Integer> l = new ArrayList<>();
        for (JsonObject o : newestFirst(t(table)))
            if (J.i(o, "userId") == uid && J.i(o, "type") == type) l.add(J.i(o, "fromId"));
        return l;
    }

    /** Records a view in the browse history (one row per user/type/item, refreshed). */
    void browse(int uid, int type, int fromId) {
        if (uid == 0) return;
        remove("browses", o -> J.i(o, "userId") == uid && J.i(o, "type") == type && J.i(o, "fromId") == fromId);
        add("browses", J.o("userId", uid, "type", type, "fromId", fromId));
    }

    // ---- users ----
    JsonObject user(int id) {
        return get("users", id);
    }

    JsonObject userByPhone(String phone) {
        return find("users", o -> J.s(o, "phone").equals(phone));
    }

    String nick(int uid) {
        JsonObject u = user(uid);
        return u == null ? "已注销用户" : J.s(u, "nickName");
    }

    JsonObject level(JsonObject u) {
        int score = J.i(u, "totalScore");
        JsonObject best = null;
        for (JsonObject l : t("levels")) if (score >= J.i(l, "minScore")) best = l;
        return best != null ? best : t("levels").get(0);
    }

    /** Author fields every list item about a user carries. */
    JsonObject author(JsonObject target, int uid) {
        JsonObject u = user(uid);
        J.put(target, "userId", uid, "nickName", u == null ? "已注销用户" : J.s(u, "nickName"),
                "avatar", u == null ? "" : J.s(u, "avatar"), "identity", u == null ? 0 : J.i(u, "identity"),
                "levelLogoImg", u == null ? "" : J.s(level(u), "logoImg"), "city", u == null ? null : J.s(u, "loginCity"));
        return target;
    }

    /** Adds points to a user and writes the score record (status 1 income, 2 spent). */
    void score(int uid, int delta, String title) {
        JsonObject u = user(uid);
        if (u == null || delta == 0) return;
        u.addProperty("score", J.i(u, "score") + delta);
        if (delta > 0) u.addProperty("totalScore", J.i(u, "totalScore") + delta);
        add("scoreLogs", J.o("userId", uid, "title", title, "score", (delta > 0 ? "+" : "") + delta, "status", delta > 0 ? 1 : 2));
    }

    /** Counts a task action for today (japa, fish, like, comment, share, dynamic, answer, browse...). */
    void event(int uid, String action) {
        if (uid != 0) add("events", J.o("userId", uid, "action", action, "day", today()));
    }

    /** Adds an entry to a user's message centre (kind: sys, comt, like, follow). */
    void msg(int toUid, int fromUid, String kind, JsonObject fields) {
        if (toUid == 0 || toUid == fromUid) return;
        JsonObject m = J.o("userId", toUid, "fromUserId", fromUid, "kind", kind, "isRead", 0);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) m.add(e.getKey(), e.getValue());
        add("msgs", m);
    }

    // ---- time ----
    static final String DT = "yyyy-MM-dd HH:mm:ss";
    /** The service's clock zone (China Standard Time), as the app assumes. */
    static final TimeZone TZ = TimeZone.getTimeZone("GMT+08:00");

    static SimpleDateFormat format(String p) {
        SimpleDateFormat f = new SimpleDateFormat(p);
        f.setTimeZone(TZ);
        return f;
    }

    static String fmt(Date d, String p) {
        return format(p).format(d);
    }

    static String now() {
        return fmt(new Date(), DT);
    }

    static String today() {
        return fmt(new Date(), "yyyy-MM-dd");
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance(TZ);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return fmt(c.getTime(), "yyyy-MM-dd");
    }

    static String month(int offset) {
        Calendar c = Calendar.getInstance(TZ);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return fmt(c.getTime(), "yyyy-MM");
    }

    static long millis(String dt) {
        try {
            return format(dt.length() > 10 ? DT : "yyyy-MM-dd").parse(dt).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String plusMinutes(String dt, int minutes) {
        return fmt(new Date(millis(dt) + minutes * 60000L), DT);
    }

    JsonArray dict(String name) {
        JsonElement e = cfg.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    String label(String dict, Object value) {
        for (JsonElement e : dict(dict))
            if (J.s(e.getAsJsonObject(), "value").equals(String.valueOf(value))) return J.s(e.getAsJsonObject(), "label");
        return "";
    }
}
