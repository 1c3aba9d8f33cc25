package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

/** One call: its merged parameters (query, form or JSON body), the signed-in user and paging helpers. */
final class Req {
    final Store s;
    final String path;
    final JsonObject p;
    final JsonObject user;
    final String contentType;
    final byte[] body;

    Req(Store s, String path, JsonObject p, JsonObject user, String contentType, byte[] body) {
        this.s = s;
        this.path = path;
        this.p = p;
        this.user = user;
        this.contentType = contentType;
        this.body = body;
    }

    String str(String k) {
        return J.s(p, k);
    }

    int num(String k) {
        return J.i(p, k);
    }

    int num(String k, int def) {
        return has(k) ? J.i(p, k) : def;
    }

    double dbl(String k) {
        return J.d(p, k);
    }

    boolean has(String k) {
        return !J.s(p, k).isEmpty();
    }

    JsonArray arr(String k) {
        return J.array(p, k);
    }

    /** The signed-in user's id, 0 when signed out. */
    int uid() {
        return user == null ? 0 : J.i(user, "id");
    }

    JsonObject me() {
        if (user == null) throw new Fail(401, "登录已过期，请重新登录");
        return user;
    }

    /** Requires a non-empty parameter. */
    String need(String k, String msg) {
        String v = str(k).trim();
        if (v.isEmpty()) throw new Fail(201, msg);
        return v;
    }

    /** One page of items as the callers read it: records, total, plus the page numbers. */
    <T> JsonObject page(List<T> all, Function<T, JsonElement> f) {
        int num = Math.max(1, num("pageNum", 1)), size = Math.max(1, num("pageSize", 10));
        JsonArray recs = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) recs.add(f.apply(all.get(i)));
        return J.o("records", recs, "total", all.size(), "size", size, "current", num, "pageNum", num,
                "pageSize", size, "pages", (all.size() + size - 1) / size);
    }

    /** Keyword filter over some fields (empty keyword keeps all). */
    boolean matches(JsonObject o, String... fields) {
        String kw = str("keyword").trim();
        if (kw.isEmpty()) return true;
        for (String f : fields) if (J.s(o, f).contains(kw)) return true;
        return false;
    }
}
