package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Temple staff console (/manage/*) and operator console (/oamanage/*), over the same store as the app. */
final class ManageApi {
    private ManageApi() {}

    static void register(BackendServer b) {
        b.auth("/manage/index", r -> {
            int tid = temple(r);
            List<JsonObject> paid = ritualOrders(r, tid, false);
            double today = 0, sum = 0;
            int unfb = 0, unfbLong = 0;
            for (JsonObject o : paid) {
                sum += J.d(o, "amount");
                if (J.s(o, "payDt").startsWith(Store.today())) today += J.d(o, "amount");
                if (J.i(o, "orderStatus") == 1) {
                    unfb++;
                    if (Store.millis(J.s(o, "payDt")) + TempleApi.FEEDBACK_TIMEOUT_DAY * 86400000L < System.currentTimeMillis()) unfbLong++;
                }
            }
            int rioUnfb = ritmakeOrders(r, tid).stream().filter(o -> J.i(o, "orderStatus") == 1).mapToInt(o -> 1).sum();
            return J.o("id", tid, "roTodayAmount", J.money(today), "roSumAmount", J.money(sum), "roUnFeedBackCnt", unfb,
                    "rioUnFeedBackCnt", rioUnfb, "roUnFeedBackLongCnt", unfbLong, "menuList", J.arr(r.s.t("menus")),
                    "templeAuthList", AccountApi.templeAuth(r.s, r.user, tid));
        });
        b.auth("/manage/ritualOrderPage", r -> r.page(ritualOrders(r, temple(r), true), o -> TempleApi.ritualOrder(r.s, o)));
        b.auth("/manage/ritualOrderFeedbackPage", r -> r.page(ritualOrders(r, temple(r), true).stream().filter(o -> J.i(o, "orderStatus") == 1)
                .collect(Collectors.toList()), o -> TempleApi.ritualOrder(r.s, o)));
        b.auth("/manage/ritualOrderStat", r -> stat(ritualOrders(r, temple(r), true)));
        b.auth("/manage/ritmakeOrderPage", r -> r.page(filter(r, ritmakeOrders(r, temple(r))), o -> TempleApi.ritmakeOrder(r.s, o)));
        b.auth("/manage/ritmakeOrderStat", r -> stat(filter(r, ritmakeOrders(r, temple(r)))));
        b.auth("/manage/feedback", r -> {
            JsonObject o = staffOrder(r, "ritualOrders");
            String imgs = r.need("feedbackImgs", "请上传反馈图片");
            J.array(o, "feedbackList").add(J.o("feedbackDt", Store.now(), "feedbackImgs", imgs, "remark", r.str("remark"),
                    "feedbackName", J.s(r.user, "nickName")));
            o.add("feedbackList", J.array(o, "feedbackList"));
            o.addProperty("orderStatus", 2);
            r.s.msg(J.i(o, "userId"), r.uid(), "sys", J.o("title", "法事反馈", "des", "您参加的法事已有反馈，请查看。", "userMsgFromType", 5,
                    "userMsgFromId", J.i(o, "id")));
            return null;
        });
        b.auth("/manage/ritmakeOrderFeedback", r -> {
            JsonObject o = staffOrder(r, "ritmakeOrders");
            J.put(o, "feedbackImgs", r.need("feedbackImgs", "请上传反馈图片"), "feedbackDt", Store.now(), "feedbackName", J.s(r.user, "nickName"), "orderStatus", 2);
            return null;
        });
        b.auth("/manage/deptTree", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : J.objs(AccountApi.templeAuth(r.s, r.user, 0)))
                a.add(J.o("value", J.i(t, "templeId"), "label", J.s(t, "templeName"), "children", new JsonArray()));
            return a;
        });
        b.auth("/manage/deptOption", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : J.objs(AccountApi.templeAuth(r.s, r.user, 0))) a.add(J.o("value", J.i(t, "templeId"), "label", J.s(t, "templeName")));
            return a;
        });
        b.auth("/manage/ritualOption", r -> {
            int tid = temple(r);
            JsonArray a = new JsonArray();
            for (JsonObject x : r.s.where("rituals", x -> J.i(x, "templeId") == tid)) a.add(J.o("value", J.i(x, "id"), "label", J.s(x, "ritualName")));
            return a;
        });
        b.auth("/manage/dataStatist", r -> {
            int tid = r.has("deptId") ? r.num("deptId") : temple(r);
            temple(r);
            String today = Store.today(), yesterday = Store.day(-1);
            List<JsonObject> fol = r.s.where("follows", f -> J.i(f, "type") == 1 && J.i(f, "fromId") == tid);
            List<JsonObject> br = r.s.where("browses", f -> J.i(f, "type") == 5 && J.i(f, "fromId") == tid);
            List<JsonObject> paid = ritualOrders(r, tid, false);
            List<JsonObject> todayPaid = paid.stream().filter(o -> J.s(o, "payDt").startsWith(today)).collect(Collectors.toList());
            Set<Integer> buyers = paid.stream().map(o -> J.i(o, "userId")).collect(Collectors.toSet());
            long men = buyers.stream().filter(u -> J.i(r.s.user(u), "sex") == 1).count(), women = buyers.stream().filter(u -> J.i(r.s.user(u), "sex") == 2).count();
            double sum = paid.stream().mapToDouble(o -> J.d(o, "amount")).sum();
            List<JsonObject> rituals = r.s.where("rituals", x -> J.i(x, "templeId") == tid);
            return J.o("inThisDCnt", since(fol, today), "inLastDCnt", on(fol, yesterday), "inAllCnt", fol.size(),
                    "brThisDCnt", since(br, today), "brLastDCnt", on(br, yesterday), "brAllCnt", br.size(),
                    "roThisDCnt", todayPaid.size(), "roUnFeedBackCnt", paid.stream().filter(o -> J.i(o, "orderStatus") == 1).count(),
                    "roThisDAmount", J.money(todayPaid.stream().mapToDouble(o -> J.d(o, "amount")).sum()),
                    "roUserAvgAmount", J.money(buyers.isEmpty() ? 0 : sum / buyers.size()),
                    "roManCnt", buyers.isEmpty() ? 0.0 : Math.round(men * 1000.0 / buyers.size()) / 10.0,
                    "roWomanCnt", buyers.isEmpty() ? 0.0 : Math.round(women * 1000.0 / buyers.size()) / 10.0,
                    "riProgressCnt", rituals.stream().filter(x -> J.i(x, "ritualStatus") <= 1).count(), "riAuditCnt", 0,
                    "riCompleteCnt", rituals.stream().filter(x -> J.i(x, "ritualStatus") >= 2).count());
        });
        b.auth("/manage/fmsOverview", r -> overview(r, ritualOrders(r, temple(r), false)));
        b.auth("/manage/fmsStat", r -> {
            int tid = r.has("deptId") ? r.num("deptId") : temple(r);
            temple(r);
            List<JsonObject> all = ritualOrders(r, tid, false);
            // A sent dtType picks the window: 1 the last three days, 2 the last seven, 3 this month, 4 next month;
            // dates apply only when none is sent.
            int dt = r.num("dtType");
            String month = Store.month(dt - 3), from = dt == 1 ? Store.day(-2) : dt == 2 ? Store.day(-6) : dt == 3 || dt == 4 ? month + "-01" : r.str("beginDt"),
                    to = dt == 3 || dt == 4 ? month + "-31" : dt == 1 || dt == 2 ? "" : r.str("endDt");
            List<JsonObject> l = all.stream().filter(o -> (from.isEmpty() || J.s(o, "payDt").compareTo(from) >= 0)
                    && (to.isEmpty() || J.s(o, "payDt").substring(0, 10).compareTo(to.substring(0, Math.min(10, to.length()))) <= 0)
                    && (!r.has("ritualId") || J.i(o, "ritualId") == r.num("ritualId"))).collect(Collectors.toList());
            Map<String, double[]> chart = new LinkedHashMap<>(), top = new LinkedHashMap<>();
            for (JsonObject o : l) {
                double[] c = chart.computeIfAbsent(J.s(o, "payDt").substring(5, 10), k -> new double[2]);
                c[0] += J.d(o, "amount");
                c[1]++;
                double[] t = top.computeIfAbsent(J.s(TempleApi.ritualOrder(r.s, o), "tributeName"), k -> new double[2]);
                t[0] += J.i(o, "qty");
                t[1] += J.d(o, "amount");
            }
            JsonArray chartA = new JsonArray(), topA = new JsonArray();
            chart.forEach((k, v) -> chartA.add(J.o("x", k, "y", v[0], "y1", v[0], "y2", v[1])));
            top.entrySet().stream().sorted((x, y) -> Double.compare(y.getValue()[1], x.getValue()[1]))
                    .forEach(e -> topA.add(J.o("tributeName", e.getKey(), "qtya", (int) e.getValue()[0], "amount", J.money(e.getValue()[1]))));
            JsonObject o = overview(r, all);
            String sum = J.money(l.stream().mapToDouble(x -> J.d(x, "amount")).sum());
            return J.put(o, "accruedAmount", sum, "orderStatAmount", sum, "billChartList", chartA,
                    "orderTributeTopList", topA, "orderPage", r.page(l, x -> {
                        String tribute = J.s(TempleApi.ritualOrder(r.s, x), "tributeName");
                        return J.o("id", J.i(x, "id"), "payDt", J.s(x, "payDt"), "tributeName", tribute, "meritName", tribute,
                                "nickName", r.s.nick(J.i(x, "userId")), "amount", J.s(x, "amount"));
                    }));
        });
        b.auth("/manage/fmsStatShare", r -> {
            int tid = temple(r);
            return J.s(r.s.cfg, "cosUrl") + "report/fms-" + tid + "-" + r.str("beginDt").replaceAll("\\D", "") + "-" + r.str("endDt").replaceAll("\\D", "") + ".pdf";
        });
        b.auth("/manage/fmsStatSendMail", r -> {
            String mail = r.need("email", "请输入邮箱");
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(201, "请输入正确的邮箱");
            temple(r);
            r.s.add("mails", J.o("userId", r.uid(), "email", mail, "beginDt", r.str("beginDt"), "endDt", r.str("endDt")));
            System.out.println("[backend stand-in] finance report mailed to " + mail);
            return null;
        });
        b.auth("/manage/userWhitePage", r -> {
            int tid = temple(r);
            return r.page(Store.newestFirst(r.s.where("userWhites", w -> J.i(w, "templeId") == tid)), w -> J.put(J.copy(w), "mobile", J.s(w, "phone")));
        });
        b.auth("/manage/userWhiteAdd", r -> {
            int tid = temple(r);
            String phone = r.need("phone", "请输入手机号");
            if (!phone.matches("1\\d{10}")) throw new Fail(201, "请输入正确的手机号");
            if (r.s.find("userWhites", w -> J.i(w, "templeId") == tid && J.s(w, "phone").equals(phone)) != null) return false;
            r.s.add("userWhites", J.o("templeId", tid, "phone", phone, "status", 1));
            return true;
        });
        b.auth("/manage/userWhiteRemove", r -> {
            int tid = temple(r);
            Set<String> ids = new HashSet<>(J.split(r.str("ids")));
            if (!r.s.remove("userWhites", w -> J.i(w, "templeId") == tid && ids.contains(J.s(w, "id")))) throw new Fail(201, "记录不存在");
            return null;
        });
        b.auth("/manage/productOrder/page", r -> {
            int tid = temple(r);
            return r.page(Store.newestFirst(r.s.where("productOrders", o -> J.i(o, "templeId") == tid
                    && (!r.has("productOrderStatus") || J.i(o, "productOrderStatus") == r.num("productOrderStatus")))), o -> J.copy(o));
        });
        b.auth("/manage/productOrder/detail", r -> {
            JsonObject o = staffOrder(r, "productOrders");
            return J.put(J.copy(o), "itemList", o.get("items"), "templeName", J.s(r.s.get("temples", J.i(o, "templeId")), "templeName"));
        });
        b.auth("/manage/productOrder/received", r -> {
            JsonObject o = staffOrder(r, "productOrders");
            if (J.i(o, "productOrderStatus") != 2) throw new Fail(201, "当前状态不能确认收货");
            J.put(o, "productOrderStatus", 3, "logisticsReceiveDt", Store.now());
            return null;
        });
        b.auth("/manage/productOrder/open", r -> {
            JsonObject o = staffOrder(r, "productOrders");
            if (J.i(o, "productOrderStatus") != 3) throw new Fail(201, "请先确认收货");
            J.put(o, "productOrderStatus", 4, "openImgs", r.need("openImgs", "请上传开光图片"), "openMaster", r.need("openMaster", "请输入开光法师"));
            return null;
        });
        b.auth("/manage/goodsOrder/page", r -> {
            int tid = temple(r);
            List<JsonObject> l = r.s.where("goodsOrders", o -> J.i(o, "orderStatus") >= 1 && J.i(r.s.get("goods", J.i(o, "goodsId")), "templeId") == tid
                    && (!r.has("status") || r.num("status") < 0 || J.i(o, "orderStatus") == r.num("status"))
                    && (!r.has("payDtB") || J.s(o, "payDt").compareTo(r.str("payDtB")) >= 0)
                    && (!r.has("payDtE") || J.s(o, "payDt").substring(0, 10).compareTo(r.str("payDtE")) <= 0));
            l.sort((x, y) -> J.s(y, "payDt").compareTo(J.s(x, "payDt")));
            if ("asc".equalsIgnoreCase(r.str("order"))) java.util.Collections.reverse(l);
            return r.page(l, o -> ShopApi.goodsOrder(r.s, o));
        });
        b.auth("/manage/goodsOrder/detail", r -> ShopApi.goodsOrder(r.s, staffGoodsOrder(r)));
        b.auth("/manage/logisticsOption", r -> r.s.dict("logistics"));
        b.auth("/manage/goodsOrder/shipped", r -> {
            JsonObject o = staffGoodsOrder(r);
            if (J.i(o, "orderStatus") != 1) throw new Fail(201, "当前状态不能发货");
            String name = r.s.label("logistics", r.num("logisticsId"));
            if (name.isEmpty()) throw new Fail(201, "请选择物流公司");
            J.put(o, "orderStatus", 2, "logisticsId", r.num("logisticsId"), "logisticsName", name, "logisticsNum", r.need("logisticsNum", "请输入物流单号"),
                    "logisticsImgs", r.str("logisticsImgs"), "logisticsHandleDt", Store.now(), "shippingDt", Store.now(),
                    "countdownShippingDt", Store.plusMinutes(Store.now(), 10 * 1440));
            return null;
        });

        // ---- operators ----
        b.auth("/oamanage/index", r -> {
            operator(r);
            List<JsonObject> prayerPaid = r.s.where("prayerOrders", o -> J.i(o, "orderStatus") >= 1);
            return J.o("charitableUserCnt", r.s.t("donations").stream().map(d -> J.i(d, "userId")).distinct().count(),
                    "charitableScore", r.s.t("donations").stream().mapToInt(d -> J.i(d, "score")).sum(),
                    "prayerUserCnt", prayerPaid.stream().map(o -> J.i(o, "userId")).distinct().count(),
                    "prayerAmount", J.money(prayerPaid.stream().mapToDouble(o -> J.d(o, "amount")).sum()),
                    "prayerTobeginCnt", r.s.where("prayers", p -> J.i(p, "prayerStatus") == 0).size(),
                    "prayerProgressCnt", r.s.where("prayers", p -> J.i(p, "prayerStatus") == 1).size(),
                    "prayerCompleteCnt", r.s.where("prayers", p -> J.i(p, "prayerStatus") == 2).size());
        });
        b.auth("/oamanage/prayer/page", r -> {
            operator(r);
            return r.page(r.s.where("prayers", p -> !r.has("prayerStatus") || J.i(p, "prayerStatus") == r.num("prayerStatus")), p -> ShopApi.prayer(r, p));
        });
        b.auth("/oamanage/prayer/joinPage", r -> {
            operator(r);
            return r.page(Store.newestFirst(prayerJoins(r).stream().filter(o -> (!r.has("prayerFeedbackStatus") || J.i(o, "prayerFeedbackStatus") == r.num("prayerFeedbackStatus"))
                    && (r.matches(o, "content", "toPrayer") || r.matches(r.s.user(J.i(o, "userId")), "nickName", "phone"))).collect(Collectors.toList())),
                    o -> ShopApi.prayerOrder(r.s, o));
        });
        b.auth("/oamanage/prayer/joinStat", r -> {
            operator(r);
            List<JsonObject> l = prayerJoins(r);
            long done = l.stream().filter(o -> J.i(o, "prayerFeedbackStatus") == 1).count();
            return J.o("allCnt", l.size(), "completeCnt", done, "unFeedbackCnt", l.size() - done);
        });
        b.auth("/oamanage/prayer/userFeedback", r -> {
            operator(r);
            JsonObject o = r.s.need("prayerOrders", r.num("id"));
            if (J.i(o, "orderStatus") < 1) throw new Fail(201, "订单未支付");
            J.put(o, "prayerFeedbackImgs", r.need("prayerFeedbackImgs", "请上传反馈图片"), "prayerFeedbackStatus", 1, "prayerFeedbackDt", Store.now());
            r.s.msg(J.i(o, "userId"), r.uid(), "sys", J.o("title", "祈福反馈", "des", "您参与的祈福已有反馈，请查看。", "userMsgFromType", 6,
                    "userMsgFromId", J.i(o, "id")));
            return null;
        });
    }

    /** The temple the signed-in staff member manages (the first of theirs, or deptId/templeId when theirs). */
    static int temple(Req r) {
        JsonArray mine = J.array(r.user, "adminTemples");
        if (mine.size() == 0) throw new Fail(201, "您不是寺院管理人员");
        int asked = r.num("templeId");
        for (int i = 0; i < mine.size(); i++) if (mine.get(i).getAsInt() == asked) return asked;
        return mine.get(0).getAsInt();
    }

    static void operator(Req r) {
        if (!J.array(r.user, "roles").contains(new com.google.gson.JsonPrimitive(3))) throw new Fail(201, "您不是运营人员");
    }

    /** Paid ritual orders of a temple; with filters, also keyword/status/ritual/date filters. */
    static List<JsonObject> ritualOrders(Req r, int tid, boolean filtered) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : Store.newestFirst(r.s.t("ritualOrders"))) {
            JsonObject x = r.s.get("rituals", J.i(o, "ritualId"));
            if (x == null || J.i(x, "templeId") != tid || J.i(o, "orderStatus") < 1) continue;
            if (filtered && r.has("ritualId") && J.i(o, "ritualId") != r.num("ritualId")) continue;
            l.add(o);
        }
        return filtered ? filter(r, l) : l;
    }

    static List<JsonObject> ritmakeOrders(Req r, int tid) {
        return Store.newestFirst(r.s.where("ritmakeOrders", o -> J.i(o, "templeId") == tid && J.i(o, "orderStatus") >= 1));
    }

    static List<JsonObject> filter(Req r, List<JsonObject> l) {
        String b = r.str("createDtB"), e = r.str("createDtE"), kw = r.str("keyword").trim();
        return l.stream().filter(o -> (b.isEmpty() || J.s(o, "createDt").compareTo(b) >= 0)
                && (e.isEmpty() || J.s(o, "createDt").substring(0, 10).compareTo(e.substring(0, Math.min(10, e.length()))) <= 0)
                && (!r.has("orderStatus") || r.num("orderStatus") < 0 || J.i(o, "orderStatus") == r.num("orderStatus"))
                && (kw.isEmpty() || J.s(o, "orderNum").contains(kw) || r.s.nick(J.i(o, "userId")).contains(kw) || J.s(o, "userName").contains(kw)
                    || J.s(o, "phone").contains(kw) || o.toString().contains(kw))).collect(Collectors.toList());
    }

    static JsonObject stat(List<JsonObject> l) {
        return J.o("cnt", l.size(), "feedbackCnt", l.stream().filter(o -> J.i(o, "orderStatus") == 1).count(),
                "completeCnt", l.stream().filter(o -> J.i(o, "orderStatus") == 2).count());
    }

    static JsonObject staffOrder(Req r, String table) {
        JsonObject o = r.s.need(table, r.num("id"));
        int tid = J.i(o, "templeId") != 0 ? J.i(o, "templeId") : J.i(r.s.get("rituals", J.i(o, "ritualId")), "templeId");
        if (!J.array(r.user, "adminTemples").contains(new com.google.gson.JsonPrimitive(tid))) throw new Fail(201, "无权操作该订单");
        return o;
    }

    static JsonObject staffGoodsOrder(Req r) {
        JsonObject o = r.s.need("goodsOrders", r.num("id"));
        int tid = J.i(r.s.get("goods", J.i(o, "goodsId")), "templeId");
        if (!J.array(r.user, "adminTemples").contains(new com.google.gson.JsonPrimitive(tid)) || J.i(o, "orderStatus") < 1)
            throw new Fail(201, "无权操作该订单");
        return o;
    }

    static JsonObject overview(Req r, List<JsonObject> paid) {
        String year = Store.today().substring(0, 4), month = Store.today().substring(0, 7);
        double y = paid.stream().filter(o -> J.s(o, "payDt").startsWith(year)).mapToDouble(o -> J.d(o, "amount")).sum();
        double m = paid.stream().filter(o -> J.s(o, "payDt").startsWith(month)).mapToDouble(o -> J.d(o, "amount")).sum();
        double all = paid.stream().mapToDouble(o -> J.d(o, "amount")).sum();
        return J.o("yaerOrderAmount", J.money(y), "monthOrderAmount", J.money(m), "yearCashAmount", J.money(0), "accountBalance", J.money(all));
    }

    static int since(List<JsonObject> l, String day) {
        return (int) l.stream().filter(o -> J.s(o, "createDt").compareTo(day) >= 0).count();
    }

    static int on(List<JsonObject> l, String day) {
        return (int) l.stream().filter(o -> J.s(o, "createDt").startsWith(day)).count();
    }

    static List<JsonObject> prayerJoins(Req r) {
        return r.s.where("prayerOrders", o -> J.i(o, "orderStatus") >= 1 && (!r.has("prayerId") || J.i(o, "prayerId") == r.num("prayerId")));
    }
}
