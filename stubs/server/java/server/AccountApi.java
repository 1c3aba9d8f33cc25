/*
 * Registers the account routes on a BackendServer and answers them from the shared Store's JSON
 * tables, token map and SMS-code map; handlers read the request, change the store in place and
 * return a value or throw Fail with code 201 and a message. Sign-in runs in order: /auth/sendSms
 * keeps a fresh code per phone, /auth/validSms checks it without using it up, and /auth/phoneLogin
 * or /user/editPhone consume it. signIn creates a user on the first sign-in of a phone and maps a
 * new token to that user's id. Profile, daily sign-in with a seven-day score cycle, tasks, the
 * points ranking and the message pages are all computed from those same tables.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sign-in, profile, app config, daily sign-in, tasks and points, and the message centre. */
final class AccountApi {
    private AccountApi() {}

    static void register(BackendServer b) {
        // ---- sign-in ----
        b.pub("/auth/sendSms", r -> {
            String phone = r.need("phone", "请输入手机号");
            if (!phone.matches("1\\d{10}")) throw new Fail(201, "请输入正确的手机号");
            if (r.num("smsType") == 34 && r.user != null && r.s.userByPhone(phone) != null
                    && !phone.equals(J.s(r.user, "phone"))) throw new Fail(201, "该手机号已被绑定");
            String code = BackendServer.sixDigits();
            r.s.smsCodes.put(phone, code);
            // The code only goes to standard output, so it must be read from the server console;
            // no text message reaches the phone, unlike the real service behind sendSms.
            System.out.println("[backend stand-in] SMS code for " + phone + " (smsType " + r.str("smsType") + "): " + code);
            return null;
        });
        b.pub("/auth/validSms", r -> {
            checkCode(r.s, r.str("phone"), r.str("code"), false);
            return true;
        });
        b.pub("/auth/phoneLogin", r -> {
            String phone = r.need("username", "请输入手机号");
            checkCode(r.s, phone, r.str("code"), true);
            String[] t = signIn(r.s, phone);
            return J.o("access_token", t[0], "token_type", "", "isNew", Integer.parseInt(t[1]), "expires_in", 2592000);
        });
        b.pub("/auth/nvsLogin", r -> {
            // Always fails, so carrier one-click login never signs anyone in here and phone plus
            // code through /auth/phoneLogin is the only way in, whereas the real backend accepts
            // the carrier token.
            throw new Fail(201, "本机号码一键登录不可用，请使用验证码登录");
        });
        b.auth("/auth/refresh", r -> J.o("expires_in", 2592000));
        b.pub("/auth/logout", r -> {
            r.s.tokens.values().removeIf(v -> v == r.uid());
            return null;
        });
        b.auth("/user/logoff", r -> {
            int uid = r.uid();
            r.s.tokens.values().removeIf(v -> v == uid);
            r.s.remove("users", u -> J.i(u, "id") == uid);
            for (String t : new String[]{"likes", "favorites", "follows", "reminds"}) r.s.remove(t, o -> J.i(o, "userId") == uid);
            r.s.remove("follows", o -> J.i(o, "type") == 0 && J.i(o, "fromId") == uid);
            return null;
        });
        b.auth("/message/im/getSign", r -> {
            byte[] sig = (J.s(r.user, "phone") + ":" + BackendServer.newToken()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return J.o("userId", J.s(r.user, "phone"), "userSig", Base64.getEncoder().encodeToString(sig));
        });

        // ---- profile ----
        b.auth("/user/info", r -> info(r.s, r.user));
        b.auth("/user/editUser", r -> {
            JsonObject u = r.user;
            if (r.p.has("nickName") && r.str("nickName").trim().length() < 2) throw new Fail(201, "昵称至少2个字");
            for (String k : new String[]{"sex", "avatar", "nickName", "zodiac", "levelId", "signName", "birthType", "provinceId", "cityId", "areaId"})
                if (r.p.has(k)) u.add(k, r.p.get(k));
            if (r.p.has("birthDt")) u.addProperty("birthDt", r.str("birthDt").length() >= 10 ? r.str("birthDt").substring(0, 10) : r.str("birthDt"));
            if (r.p.has("zodiac")) u.addProperty("zodiac", r.str("zodiac"));
            if (!u.has("novice2")) u.addProperty("novice2", 1);
            return null;
        });
        b.auth("/user/editPhone", r -> {
            String phone = r.need("phone", "请输入手机号");
            checkCode(r.s, phone, r.str("code"), true);
            JsonObject other = r.s.userByPhone(phone);
            if (other != null && other != r.user) throw new Fail(201, "该手机号已被绑定");
            r.user.addProperty("phone", phone);
            return null;
        });
        b.auth("/user/feedback", r -> r.s.add("feedbacks", J.o("userId", r.uid(), "content", r.need("content", "请输入反馈内容"))).get("id"));
        b.auth("/user/conversionHandle", r -> {
            r.user.addProperty("vcertImg", r.need("vcertImg", "请上传证件"));
            return null;
        });
        b.auth("/user/authFaceid", r -> {
            r.need("idcNo", "请上传身份证");
            for (String k : new String[]{"userName", "idcNo", "idcImgs", "idcValiddate", "idcAddress", "idcIssuing", "idcNation"})
                r.user.addProperty(k, r.str(k));
            return null;
        });

        // ---- common ----
        b.pub("/common/config", r -> {
            JsonObject c = J.copy(r.s.cfg.getAsJsonObject("config"));
            c.addProperty("cosUrl", J.s(r.s.cfg, "cosUrl"));
            return c;
        });
        b.pub("/common/agree", r -> {
            for (JsonElement e : r.s.dict("agreements"))
                if (J.i(e.getAsJsonObject(), "type") == r.num("type", 1)) return J.s(e.getAsJsonObject(), "html");
            return "";
        });
        b.pub("/common/buddha", r -> r.s.dict("buddhas"));
        b.pub("/common/firstOpen", r -> null);
        b.pub("/common/dictOption", r -> {
            JsonObject o = new JsonObject();
            for (String t : r.str("dictTypes").split(",")) if (!t.isEmpty()) o.add(t, r.s.dict(t));
            return o;
        });
        b.pub("/common/ad", r -> J.arr(ads(r.s, r.num("adSite"))));
        b.pub("/common/buriedBrowseBegin", r -> r.s.add("browseLogs", J.o("userId", r.uid(), "pageNo", r.str("pageNo"), "pageId", r.str("pageId"), "sourceName", r.str("sourceName"))).get("id"));
        b.pub("/common/buriedBrowseEnd", r -> {
            JsonObject l = r.s.get("browseLogs", r.num("id"));
            if (l != null) l.addProperty("endDt", Store.now());
            return null;
        });

        // ---- daily sign-in, tasks, points ----
        b.auth("/user/signIn", r -> {
            if (!signedToday(r.s, r.uid())) {
                int n = streak(r.s, r.uid(), false);
                int score = signScore(r.s, n % 7);
                r.s.add("signins", J.o("userId", r.uid(), "day", Store.today(), "score", score));
                r.s.score(r.uid(), score, "每日签到");
            }
            JsonObject si = r.s.find("signins", o -> J.i(o, "userId") == r.uid() && J.s(o, "day").equals(Store.today()));
            Date now = new Date();
            JsonObject daily = r.s.cfg.getAsJsonObject("daily");
            JsonArray quotes = daily.getAsJsonArray("quotes");
            return J.o("dailyImg", "img/daily/" + Store.fmt(now, "MMdd") + ".png", "score", J.i(si, "score"),
                    "fotoDate", Store.fmt(now, "yyyy年MM月dd日"), "fotoWeek", Cal.week(now), "fotoGanZhiExact", Cal.ganZhi(now),
                    "fotoMD", Cal.lunarText(now), "fotoDay", Cal.fotoYear(now),
                    "dailyQuotation", quotes.get(dayOfYear(now) % quotes.size()).getAsString(),
                    "almanacYI", J.s(daily, "yi"), "almanacJI", J.s(daily, "ji"));
        });
        b.auth("/user/taskHome", r -> taskHome(r));
        b.auth("/user/taskDraw", r -> {
            int id = r.num("id");
            int got = 0;
            if (id == 1 || id == 2) {
                if (novice(r.s, r.user, id) != 1) throw new Fail(201, "任务未完成");
                r.user.addProperty("noviceDrawn" + id, 1);
                got = novScore(r.s, id);
                r.s.score(r.uid(), got, id == 1 ? "新手任务：登录" : "新手任务：完善资料");
                return got;
            }
            for (JsonObject t : r.s.t("tasks")) {
                if ((id == 0 || J.i(t, "id") == id) && taskStatus(r.s, r.uid(), t) == 1) {
                    r.s.add("taskDraws", J.o("userId", r.uid(), "taskId", J.i(t, "id"), "day", Store.today()));
                    r.s.score(r.uid(), J.i(t, "score"), "完成任务：" + J.s(t, "name"));
                    got += J.i(t, "score");
                }
            }
            if (got == 0) throw new Fail(201, "暂无可领取的功德分");
            return got;
        });
        b.auth("/user/scoreRanking", r -> {
            int type = r.num("type");
            String from = type == 0 ? Store.day(-6) : type == 1 ? Store.fmt(new Date(), "yyyy") + "-01-01" : "0000";
            Map<Integer, Integer> sum = new LinkedHashMap<>();
            for (JsonObject u : r.s.t("users")) sum.put(J.i(u, "id"), 0);
            for (JsonObject l : r.s.t("scoreLogs"))
                if (J.i(l, "status") == 1 && J.s(l, "createDt").compareTo(from) >= 0 && sum.containsKey(J.i(l, "userId")))
                    sum.merge(J.i(l, "userId"), J.i(l, "score"), Integer::sum);
            if (type == 2) for (JsonObject u : r.s.t("users")) sum.put(J.i(u, "id"), J.i(u, "totalScore"));
            List<Map.Entry<Integer, Integer>> l = new ArrayList<>(sum.entrySet());
            l.sort((a, c) -> c.getValue() - a.getValue());
            JsonArray list = new JsonArray();
            int mine = 0;
            for (int i = 0; i < l.size(); i++) {
                JsonObject u = r.s.user(l.get(i).getKey());
                if (l.get(i).getKey() == r.uid()) mine = i + 1;
                if (i < 50) list.add(J.o("id", J.i(u, "id"), "nickName", J.s(u, "nickName"), "avatar", J.s(u, "avatar"),
                        "score", l.get(i).getValue(), "rankNum", i + 1));
            }
            return J.o("avatar", J.s(r.user, "avatar"), "nickName", J.s(r.user, "nickName"), "rankNum", mine,
                    "score", sum.getOrDefault(r.uid(), 0), "rankingList", list);
        });
        b.auth("/user/scorePage", r -> r.page(Store.newestFirst(r.s.where("scoreLogs", o -> J.i(o, "userId") == r.uid()
                && (!r.has("status") || J.i(o, "status") == r.num("status")))), o -> J.o("id", J.i(o, "id"),
                "title", J.s(o, "title"), "createDt", J.s(o, "createDt"), "score", J.s(o, "score"), "status", J.i(o, "status"))));
        b.auth("/user/taskFortune", r -> fortune(r.s, r.user));
        b.auth("/user/medalWall", r -> {
            JsonObject cur = r.s.level(r.user);
            int use = J.i(r.user, "levelId") == 0 ? J.i(cur, "id") : J.i(r.user, "levelId");
            JsonArray list = new JsonArray();
            for (JsonObject l : r.s.t("levels")) {
                JsonObject o = J.copy(l);
                o.addProperty("isHave", J.i(r.user, "totalScore") >= J.i(l, "minScore") ? 1 : 0);
                o.addProperty("isUse", J.i(l, "id") == use ? 1 : 0);
                list.add(o);
            }
            JsonObject used = r.s.get("levels", use);
            return J.o("level", J.i(cur, "level"), "name", J.s(cur, "name"), "logoImg", J.s(used == null ? cur : used, "logoImg"),
                    "levelUpdateDt", J.s(r.user, "createDt").isEmpty() ? Store.now() : J.s(r.user, "createDt"),
                    "incScore", J.i(r.user, "totalScore"), "levelList", list);
        });

        // ---- message centre ----
        b.auth("/platform/msgSysPage", r -> msgPage(r, "sys"));
        b.auth("/platform/msgComtPage", r -> msgPage(r, "comt"));
        b.auth("/platform/msgLikePage", r -> msgPage(r, "like"));
        b.auth("/platform/msgUserLikePage", r -> msgPage(r, "follow"));
        b.auth("/platform/msgRead", r -> {
            String kind = new String[]{"sys", "comt", "like", "follow"}[Math.max(0, Math.min(3, r.num("userMsgType")))];
            for (JsonObject m : r.s.t("msgs"))
                if (J.i(m, "userId") == r.uid() && (J.s(m, "kind").equals(kind) || !r.has("userMsgType"))) m.addProperty("isRead", 1);
            return null;
        });
        b.auth("/platform/msgFromCheck", r -> {
            JsonObject m = r.s.need("msgs", r.num("id"));
            m.addProperty("isRead", 1);
            return CommunityApi.target(r.s, J.i(m, "userMsgFromType"), J.i(m, "userMsgFromId")) != null;
        });
        b.auth("/platform/msgUnreadRemind", r -> {
            int[] n = unread(r);
            return n[0] + n[1] + n[2] + n[3];
        });
        b.auth("/platform/msgIndex", r -> {
            int[] n = unread(r);
            JsonObject last = null;
            for (JsonObject m : r.s.t("msgs")) if (J.i(m, "userId") == r.uid() && J.s(m, "kind").equals("sys")) last = m;
            return J.o("sysNum", n[0], "commentNum", n[1], "likesNum", n[2], "followNum", n[3], "sysMsg",
                    last == null ? null : J.o("id", J.i(last, "id"), "title", J.s(last, "title"), "des", J.s(last, "des"), "createDt", J.s(last, "createDt")));
        });
        b.auth("/message/userInfo", r -> {
            JsonObject u = r.s.userByPhone(r.str("phone"));
            if (u == null) return null;
            int follow = r.s.has("follows", r.uid(), 0, J.i(u, "id"));
            return J.o("id", J.i(u, "id"), "nickName", J.s(u, "nickName"), "avatar", J.s(u, "avatar"), "phone", J.s(u, "phone"),
                    "interestStatus", follow == 1 ? 1 : 0,
                    "msgDisturbEnable", r.s.has("mutes", r.uid(), 0, J.i(u, "id")));
        });
        b.auth("/message/relationStatusUpdate", r -> {
            JsonObject u = r.s.userByPhone(r.str("phone"));
            if (u == null) throw new Fail(201, "用户不存在");
            boolean on = r.s.has("mutes", r.uid(), 0, J.i(u, "id")) == 1;
            if (on != (r.num("msgDisturbEnable") == 1)) r.s.toggle("mutes", r.uid(), 0, J.i(u, "id"));
            return null;
        });
    }

    // ---- sign-in helpers ----
    static void checkCode(Store s, String phone, String code, boolean consume) {
        String want = s.smsCodes.get(phone);
        if (want == null || !want.equals(code)) throw new Fail(201, "验证码错误或已失效");
        if (consume) s.smsCodes.remove(phone);
    }

    /** Signs a phone in; returns {token, isNew "1"/"0"}. */
    static String[] signIn(Store s, String phone) {
        JsonObject u = s.userByPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = s.add("users", J.o("phone", phone, "nickName", "善信" + phone.substring(Math.max(0, phone.length() - 4)),
                    "avatar", "", "sex", 0, "zodiac", "", "identity", 0, "score", 0, "totalScore", 0, "signName", "",
                    "loginCity", "杭州市", "birthDt", "", "birthType", 1, "provinceId", 0, "cityId", 0, "areaId", 0,
                    "province", "", "city", "", "area", "", "roles", J.arr(4), "chatStatus", 0));
            u.addProperty("account", String.valueOf(100000 + J.i(u, "id")));
        }
        String token = BackendServer.newToken();
        s.tokens.put(token, J.i(u, "id"));
        return new String[]{token, isNew ? "1" : "0"};
    }

    static JsonObject buddha(Store s, JsonObject u) {
        for (JsonElement e : s.dict("buddhas"))
            if (J.s(e.getAsJsonObject(), "zodiac").equals(J.s(u, "zodiac"))) return e.getAsJsonObject();
        return null;
    }

    /** The user object /user/info returns (Apps.userInfo). */
    static JsonObject info(Store s, JsonObject u) {
        JsonObject o = J.copy(u);
        o.remove("roles");
        o.remove("adminTemples");
        JsonObject lv = s.level(u), bu = buddha(s, u);
        JsonArray ids = new JsonArray();
        String[] roleNames = {"", "商家", "寺院管理", "运营管理", "个人中心"};
        for (JsonElement e : J.array(u, "roles")) ids.add(J.o("label", roleNames[e.getAsInt()], "value", e.getAsInt()));
        JsonArray labels = s.dict("identityLabels");
        J.put(o, "userName", J.s(u, "userName").isEmpty() ? J.s(u, "nickName") : J.s(u, "userName"),
                "sexLabel", J.i(u, "sex") == 1 ? "男" : J.i(u, "sex") == 2 ? "女" : "保密",
                "zodiacLabel", bu == null ? "" : J.s(bu, "zodiacLabel"), "buddha", bu == null ? "" : J.s(bu, "buddha"),
                "buddhaImg", bu == null ? "" : J.s(bu, "buddhaImg"), "interpretation", bu == null ? "" : J.s(bu, "interpretation"),
                "identityLabel", labels.get(Math.min(J.i(u, "identity"), labels.size() - 1)).getAsString(),
                "levelName", J.s(lv, "name"), "levelLogoImg", J.s(lv, "logoImg"), "levelId", J.i(u, "levelId"),
                "isTempleAdmin", J.array(u, "adminTemples").size() > 0 ? 1 : 0, "userIdentityList", ids,
                "templeAuthList", templeAuth(s, u, 0));
        for (String k : new String[]{"vcertImg", "idcImgs", "idcNo", "idcNation", "idcAddress", "idcIssuing", "idcValiddate"})
            if (!o.has(k)) o.addProperty(k, "");
        return o;
    }

    static JsonArray templeAuth(Store s, JsonObject u, int selected) {
        JsonArray a = new JsonArray();
        JsonArray ids = J.array(u, "adminTemples");
        for (int i = 0; i < ids.size(); i++) {
            JsonObject t = s.get("temples", ids.get(i).getAsInt());
            if (t != null) a.add(J.o("templeId", J.i(t, "id"), "templeName", J.s(t, "templeName"), "logoImg", J.s(t, "logoImg"),
                    "isSelected", (selected == 0 ? i == 0 : J.i(t, "id") == selected) ? 1 : 0));
        }
        return a;
    }

    static List<JsonObject> ads(Store s, int site) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : s.t("ads")) if (J.i(a, "adSite") == site) l.add(a);
        return l;
    }

    static boolean signedToday(Store s, int uid) {
        return s.find("signins", o -> J.i(o, "userId") == uid && J.s(o, "day").equals(Store.today())) != null;
    }

    /** Consecutive signed days ending today (or yesterday when today is not signed yet). */
    static int streak(Store s, int uid, boolean includeToday) {
        int n = 0;
        for (int d = signedToday(s, uid) && includeToday ? 0 : -1; ; d--) {
            String day = Store.day(d);
            if (s.find("signins", o -> J.i(o, "userId") == uid && J.s(o, "day").equals(day)) == null) return n;
            n++;
        }
    }

    static int signScore(Store s, int indexInCycle) {
        return s.dict("signScores").get(indexInCycle % 7).getAsInt();
    }

    /** The 7-day sign calendar of the current cycle: {day, isSignin, score}. */
    static JsonArray signCal(Store s, int uid) {
        int done = streak(s, uid, true);
        int pos = signedToday(s, uid) ? (done - 1) % 7 : done % 7;
        JsonArray a = new JsonArray();
        for (int i = 0; i < 7; i++) {
            String day = Store.day(i - pos);
            boolean signed = s.find("signins", o -> J.i(o, "userId") == uid && J.s(o, "day").equals(day)) != null;
            a.add(J.o("day", day, "isSignin", signed ? 1 : 0, "score", signScore(s, i)));
        }
        return a;
    }

    static int dayOfYear(Date d) {
        java.util.Calendar c = java.util.Calendar.getInstance(Store.TZ);
        c.setTime(d);
        return c.get(java.util.Calendar.DAY_OF_YEAR);
    }

    static int novScore(Store s, int n) {
        return s.dict("noviceScores").get(n - 1).getAsInt();
    }

    /** Novice task status: 0 to do, 1 done and claimable, 2 claimed. */
    static int novice(Store s, JsonObject u, int n) {
        if (J.i(u, "noviceDrawn" + n) == 1) return 2;
        return n == 1 || J.i(u, "novice2") == 1 ? 1 : 0;
    }

    static int taskDone(Store s, int uid, JsonObject t) {
        int n = 0;
        for (JsonObject e : s.t("events"))
            if (J.i(e, "userId") == uid && J.s(e, "day").equals(Store.today()) && J.s(e, "action").equals(J.s(t, "action"))) n++;
        return Math.min(n, J.i(t, "taskNum"));
    }

    /** Daily task status: 0 to do, 1 done and claimable, 2 claimed today. */
    static int taskStatus(Store s, int uid, JsonObject t) {
        if (s.find("taskDraws", o -> J.i(o, "userId") == uid && J.i(o, "taskId") == J.i(t, "id") && J.s(o, "day").equals(Store.today())) != null) return 2;
        return taskDone(s, uid, t) >= J.i(t, "taskNum") ? 1 : 0;
    }

    static JsonObject taskHome(Req r) {
        JsonObject u = r.user;
        int uid = r.uid();
        Date now = new Date();
        JsonObject lv = r.s.level(u);
        List<JsonObject> levels = r.s.t("levels");
        JsonObject next = null;
        for (JsonObject l : levels) if (next == null && J.i(l, "minScore") > J.i(u, "totalScore")) next = l;
        JsonArray tasks = new JsonArray();
        int unclaimed = 0;
        for (JsonObject t : r.s.t("tasks")) {
            int st = taskStatus(r.s, uid, t);
            if (st == 1) unclaimed += J.i(t, "score");
            JsonObject o = J.copy(t);
            o.remove("action");
            J.put(o, "num", taskDone(r.s, uid, t), "userTaskStatus", st);
            tasks.add(o);
        }
        List<JsonObject> ad = ads(r.s, 4);
        return J.o("fotoDay", Cal.fotoYear(now), "fotoWeek", Cal.week(now), "fotoGanZhiExact", Cal.ganZhi(now), "fotoMD", Cal.lunarText(now),
                "avatar", J.s(u, "avatar"), "nickName", J.s(u, "nickName"), "levelLogoImg", J.s(lv, "logoImg"), "levelName", J.s(lv, "name"),
                "maxLevel", next == null ? 1 : 0, "score", J.i(u, "score"), "incScore", J.i(u, "totalScore"),
                "upgradeScore", next == null ? 0 : J.i(next, "minScore") - J.i(u, "totalScore"),
                "signContNum", streak(r.s, uid, true), "signIsSignin", signedToday(r.s, uid) ? 1 : 0, "signCalList", signCal(r.s, uid),
                "dayTaskList", tasks, "noviceTaskStatus1", novice(r.s, u, 1), "noviceTaskStatus2", novice(r.s, u, 2),
                "noviceTaskScore1", novScore(r.s, 1), "noviceTaskScore2", novScore(r.s, 2), "dayUnclaimedScore", unclaimed,
                "ad", ad.isEmpty() ? null : ad.get(0));
    }

    static JsonObject fortune(Store s, JsonObject u) {
        Date now = new Date();
        JsonObject f = s.cfg.getAsJsonObject("fortune");
        int seed = Math.abs((J.i(u, "id") * 31 + dayOfYear(now)) * 17);
        JsonObject bu = buddha(s, u);
        return J.o("avatar", J.s(u, "avatar"), "nickName", J.s(u, "nickName"), "buddha", bu == null ? "" : J.s(bu, "buddha"),
                "solarCal", Store.fmt(now, "yyyy年MM月dd日"), "lunarCal", Cal.ganZhi(now) + Cal.lunarText(now),
                "luckyJewelry", pick(f, "jewelry", seed), "luckyColor", pick(f, "colors", seed / 3), "luckyNum", String.valueOf(seed % 9 + 1),
                "luckyDirection", pick(f, "directions", seed / 5), "zodiacImg", bu == null ? "" : J.s(bu, "buddhaImg"),
                "zodiacLabel", bu == null ? "" : J.s(bu, "zodiacLabel"), "moneyTxt", pick(f, "money", seed / 7),
                "careerTxt", pick(f, "career", seed / 11), "loveTxt", pick(f, "love", seed / 13),
                "moneyStar", seed % 5 + 1, "careerStar", seed / 3 % 5 + 1, "loveStar", seed / 7 % 5 + 1);
    }

    private static String pick(JsonObject f, String k, int n) {
        JsonArray a = f.getAsJsonArray(k);
        return a.get(Math.abs(n) % a.size()).getAsString();
    }

    // ---- message centre ----
    /** Unread counts of the signed-in user: sys, comt, like, follow. */
    static int[] unread(Req r) {
        int[] n = new int[4];
        List<String> kinds = java.util.Arrays.asList("sys", "comt", "like", "follow");
        for (JsonObject m : r.s.t("msgs"))
            if (J.i(m, "userId") == r.uid() && J.i(m, "isRead") == 0 && kinds.contains(J.s(m, "kind"))) n[kinds.indexOf(J.s(m, "kind"))]++;
        return n;
    }

    /** A page of one kind; like, comment and follow rows count as read once listed (only SystemAct posts msgRead). */
    static JsonObject msgPage(Req r, String kind) {
        return r.page(Store.newestFirst(r.s.where("msgs", m -> J.i(m, "userId") == r.uid() && J.s(m, "kind").equals(kind))), m -> {
            JsonObject o = msgItem(r, m);
            if (!kind.equals("sys")) m.addProperty("isRead", 1);
            return o;
        });
    }

    static JsonObject msgItem(Req r, JsonObject m) {
        JsonObject o = J.copy(m);
        int from = J.i(m, "fromUserId");
        JsonObject fu = r.s.user(from);
        r.s.author(o, from);
        J.put(o, "phone", J.s(fu, "phone"), "interestStatus", r.s.relStatus(r.uid(), from),
                "isLikes", r.s.has("likes", r.uid(), 4, J.i(m, "commentId")));
        for (String k : new String[]{"title", "des", "remark", "msgImg", "msgVod", "parentDes"}) if (!o.has(k)) o.addProperty(k, "");
        for (String k : new String[]{"commentId", "userMsgFromId", "userMsgFromType"}) if (!o.has(k)) o.addProperty(k, 0);
        if (!o.has("commentParentId")) o.add("commentParentId", null);
        return o;
    }
}
