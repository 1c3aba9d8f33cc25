/*
 * Wires each path into the BackendServer through pub or auth, each with a handler that reads and
 * changes the shared Store held in r.s and returns the JSON to send back. Rejected input ends a
 * handler by throwing Fail with code 201. The static view helpers at the bottom turn stored rows
 * into response objects. Those helpers work out counts as they go, such as follower numbers, paid
 * orders, sold offerings and booked slots, so they never keep a tally. A ritual order counts as
 * paid once its orderStatus is 1 or more. booked also holds an unpaid booking's places for 30
 * minutes after its createDt.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Temples, rituals and their orders, online and offline bookings, volunteering, the temple directory, and practice (sutras, japa). */
final class TempleApi {
    private TempleApi() {}

    static final String[] RITUAL_STATUS = {"未开始", "报名中", "已结束", "已圆满"};
    static final int FEEDBACK_TIMEOUT_DAY = 3;

    static void register(BackendServer b) {
        // ---- temples ----
        b.pub("/platform/temple", r -> {
            JsonArray all = new JsonArray(), hot = new JsonArray();
            JsonObject page = r.page(r.s.t("temples"), t -> templeCard(r, t));
            for (JsonElement e : page.getAsJsonArray("records")) all.add(e);
            for (JsonObject t : r.s.t("temples")) if (J.i(t, "isHot") == 1) hot.add(templeCard(r, t));
            return J.o("templeList", all, "templeHotList", hot, "total", r.s.t("temples").size());
        });
        b.pub("/temple/index", r -> {
            JsonObject t = r.s.need("temples", r.num("id"));
            int id = J.i(t, "id");
            r.s.browse(r.uid(), 5, id);
            JsonArray types = new JsonArray(), rituals = new JsonArray(), news = new JsonArray(), merits = new JsonArray();
            for (JsonObject x : r.s.where("ritualTypes", x -> J.i(x, "templeId") == id)) types.add(J.o("id", J.i(x, "id"), "typeName", J.s(x, "typeName"), "logoImg", ""));
            for (JsonObject x : r.s.where("rituals", x -> J.i(x, "templeId") == id && J.i(x, "ritualStatus") <= 1)) rituals.add(ritualCard(r, x));
            for (JsonObject n : Store.newestFirst(r.s.where("news", n -> J.i(n, "templeId") == id))) if (news.size() < 3) news.add(newsCard(r, n));
            for (JsonObject o : merits(r.s, id)) if (merits.size() < 10) merits.add(merit(r.s, o));
            JsonObject o = templeCard(r, t);
            J.put(o, "noticesContent", J.s(t, "noticesContent"), "ritualTypeList", types, "ritualList", rituals, "newsList", news,
                    "ecologyItemList", t.get("ecologyItemList"), "isShowEcology", J.i(t, "isShowEcology"), "ritmakeType", J.i(t, "ritmakeType"),
                    "templeDirector", t.get("templeDirector"), "meritsList", merits, "faithCode", J.s(t, "faithCode"), "annual", J.s(t, "annual"),
                    "ritualSummary", rituals.size() == 0 ? null : J.o("annual", J.s(t, "annual") + "年度法会共" + rituals.size() + "场", "num", rituals.size(),
                            "thisItemList", yearRituals(r.s, id, J.i(t, "annual")), "nextItemList", yearRituals(r.s, id, J.i(t, "annual") + 1)),
                    "nickName", J.s(r.user, "nickName"), "payDt", "");
            return o;
        });
        b.pub("/temple/intro", r -> templeCard(r, r.s.need("temples", r.num("id"))));
        b.auth("/temple/interest", r -> {
            r.s.need("temples", r.num("id"));
            return r.s.toggle("follows", r.uid(), 1, r.num("id")) ? 1 : 0;
        });
        b.auth("/user/interestPage", r -> r.page(r.s.relIds("follows", r.uid(), 1).stream().map(id -> r.s.get("temples", id))
                .filter(t -> t != null && r.matches(t, "templeName", "city")).collect(Collectors.toList()), t -> templeCard(r, t)));
        b.pub("/platform/meritsPage", r -> r.page(merits(r.s, r.num("templeId")), o -> merit(r.s, o)));

        // ---- rituals ----
        b.pub("/temple/ritualDetail", r -> {
            JsonObject x = r.s.need("rituals", r.num("id"));
            JsonObject t = r.s.get("temples", J.i(x, "templeId"));
            r.s.browse(r.uid(), 6, J.i(x, "id"));
            JsonObject o = ritualCard(r, x);
            JsonArray joins = new JsonArray();
            for (JsonObject ord : paidOrders(r.s, J.i(x, "id"))) if (joins.size() < 10) joins.add(join(r.s, ord));
            JsonArray tribs = new JsonArray();
            for (JsonObject tr : J.objs(J.array(x, "tributes"))) {
                JsonObject c = J.copy(tr);
                if (J.i(tr, "isLimitNum") == 1) c.addProperty("num", Math.max(0, J.i(tr, "num") - soldTribute(r.s, J.i(tr, "id"))));
                tribs.add(c);
            }
            return J.put(o, "content", J.s(x, "content"), "contentTxt", J.s(x, "contentTxt"), "isPositepay", J.i(x, "isPositepay"),
                    "whiteTypes", J.s(x, "whiteTypes"), "latitude", J.d(t, "latitude"), "longitude", J.d(t, "longitude"),
                    "customerPhone", J.s(t, "customerPhone"), "positepayRange", J.d(x, "positepayRange"), "isPray", J.i(x, "isPray"),
                    "templelogoImg", J.s(t, "logoImg"), "bottomBtn", J.i(x, "ritualStatus") <= 1 ? "参加法事" : "法会已结束",
                    "ritualJoinUserList", joins, "ritualTributeList", tribs);
        });
        b.pub("/temple/ritualTributeForm", r -> {
            JsonObject form = r.s.get("ritualForms", r.num("id"));
            return form == null ? new JsonArray() : form.get("items");
        });
        b.auth("/temple/ritualOrderAdd", r -> {
            int tid = r.num("ritualTributeId");
            JsonObject x = null, tr = null;
            for (JsonObject rit : r.s.t("rituals"))
                for (JsonObject t : J.objs(J.array(rit, "tributes"))) if (J.i(t, "id") == tid) { x = rit; tr = t; }
            if (tr == null) throw new Fail(201, "供品不存在");
            if (J.i(x, "ritualStatus") > 1) throw new Fail(201, "法会已结束");
            int qty = Math.max(1, r.num("qty", 1));
            if (J.i(tr, "isLimitNum") == 1 && soldTribute(r.s, tid) + qty > J.i(tr, "num")) throw new Fail(201, "供品数量不足");
            double unit = r.has("unitPrice") ? r.dbl("unitPrice") : J.d(tr, "minAmount");
            if (unit < J.d(tr, "minAmount") || unit > J.d(tr, "maxAmount")) throw new Fail(201, "金额不在可选范围内");
            JsonArray form = new JsonArray();
            for (JsonObject f : J.objs(r.arr("ritualOrderFormList"))) {
                if (J.i(f, "isRequired") == 1 && J.s(f, "itemValue").trim().isEmpty()) throw new Fail(201, "请填写" + J.s(f, "itemName"));
                form.add(J.o("formItemType", J.i(f, "formItemType"), "isRequired", J.i(f, "isRequired"), "itemName", J.s(f, "itemName"),
                        "placeholder", J.s(f, "placeholder"), "itemValue", J.s(f, "itemValue")));
            }
            JsonObject o = J.o("id", b.nextOrderId(), "userId", r.uid(), "ritualId", J.i(x, "id"), "ritualTributeId", tid,
                    "unitPrice", J.money(unit), "qty", qty, "amount", J.money(unit * qty), "pray", r.str("pray"), "isOpenPray", r.num("isOpenPray"),
                    "orderStatus", 0, "orderNum", orderNum("RO"), "payDt", "", "createDt", Store.now(), "formList", form, "feedbackList", new JsonArray());
            r.s.t("ritualOrders").add(o);
            return J.i(o, "id");
        });
        b.pub("/temple/ritualHome", r -> {
            JsonObject t = r.s.need("temples", r.num("id"));
            // The ad is the newest open ritual's advert, linking to that ritual (banner linkType 2).
            JsonObject ad = Store.newestFirst(r.s.where("rituals", x -> J.i(x, "templeId") == J.i(t, "id") && J.i(x, "ritualStatus") <= 1
                    && !J.s(x, "advertImgs").isEmpty())).stream().findFirst()
                    .map(x -> J.o("adImgs", J.s(x, "advertImgs"), "linkWay", 2, "linkType", 2, "linkId", J.i(x, "id"), "linkUrl", "")).orElse(null);
            return J.o("ad", ad, "ritualTypeList", J.arr(r.s.where("ritualTypes", x -> J.i(x, "templeId") == J.i(t, "id"))));
        });
        b.pub("/temple/ritualPage", r -> r.page(r.s.where("rituals", x -> (!r.has("templeId") || J.i(x, "templeId") == r.num("templeId"))
                && (!r.has("ritualTypeId") || J.i(x, "ritualTypeId") == r.num("ritualTypeId"))), x -> ritualCard(r, x)));
        b.pub("/platform/ritualPage", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : r.s.t("rituals")) {
                JsonObject t = r.s.get("temples", J.i(x, "templeId"));
                if ((!r.has("provinceId") || J.i(t, "provinceId") == r.num("provinceId")) && (!r.has("cityId") || J.i(t, "cityId") == r.num("cityId"))
                        && (r.matches(x, "ritualName", "tagNames") || r.matches(t, "templeName"))) l.add(x);
            }
            l.sort(Comparator.comparing(x -> J.s(x, "createDt")));
            if (!"asc".equalsIgnoreCase(r.str("order"))) java.util.Collections.reverse(l);
            return r.page(l, x -> ritualCard(r, x));
        });
        b.pub("/temple/ritualJoinPage", r -> {
            List<JsonObject> l = paidOrders(r.s, r.num("ritualId"));
            if (r.num("isOpenPray") == 1) l.removeIf(o -> J.i(o, "isOpenPray") != 1);
            return r.page(l, o -> join(r.s, o));
        });

        // ---- ritual orders (user side) ----
        b.auth("/user/ritualOrderPage", r -> r.page(Store.newestFirst(r.s.where("ritualOrders", o -> J.i(o, "userId") == r.uid()
                && J.i(o, "userDeleted") == 0 && (!r.has("orderStatus") || r.num("orderStatus") < 0 || J.i(o, "orderStatus") == r.num("orderStatus")))),
                o -> ritualOrder(r.s, o)));
        // The temple's staff read the same detail (WorkDetailAct) as the buyer.
        b.auth("/user/ritualOrderDetail", r -> ritualOrder(r.s, mineOrStaff(r, "ritualOrders")));
        b.auth("/user/editRitualOrderForm", r -> {
            JsonObject o = mine(r, "ritualOrders");
            if (J.i(o, "orderStatus") == 2) throw new Fail(201, "订单已完成，无法修改");
            // The order's own items keep their kind and flags; only the values posted under their names change.
            JsonArray form = new JsonArray();
            for (JsonObject item : J.objs(J.array(o, "formList"))) {
                JsonObject c = J.copy(item);
                for (JsonObject f : J.objs(r.arr("ritualOrderFormList")))
                    if (J.s(f, "itemName").equals(J.s(item, "itemName"))) c.addProperty("itemValue", J.s(f, "itemValue"));
                if (J.i(c, "isRequired") == 1 && J.s(c, "itemValue").trim().isEmpty()) throw new Fail(201, "请填写" + J.s(c, "itemName"));
                form.add(c);
            }
            o.add("formList", form);
            return null;
        });
        b.auth("/user/ritualOrderFormUrge", r -> {
            JsonObject o = mine(r, "ritualOrders");
            if (J.i(o, "orderStatus") != 1) throw new Fail(201, "当前订单无需催单");
            if (Store.today().equals(J.s(o, "urgeDt"))) throw new Fail(201, "今日已催单，请耐心等待");
            o.addProperty("urgeDt", Store.today());
            return null;
        });
        b.auth("/user/ritualOrderRemove", r -> {
            JsonObject o = mine(r, "ritualOrders");
            if (J.i(o, "orderStatus") == 1) throw new Fail(201, "订单处理中，无法删除");
            o.addProperty("userDeleted", 1);
            return null;
        });
        b.auth("/user/ritualOrderReceipt", r -> {
            JsonObject o = mine(r, "ritualOrders");
            JsonObject x = r.s.get("rituals", J.i(o, "ritualId"));
            return receipt(r, o, r.s.get("temples", J.i(x, "templeId")));
        });

        // ---- online bookings (ritmake orders) and offline appointments ----
        b.pub("/temple/ritmakeInfo", r -> {
            JsonObject t = r.s.need("temples", r.num("id"));
            return J.o("ritualMakeRemark", "请提前一天预约，到寺后凭手机号登记。", "ritualTypeList",
                    J.arr(r.s.where("ritualTypes", x -> J.i(x, "templeId") == J.i(t, "id"))));
        });
        b.pub("/temple/ritmakeOnlineInfo", r -> {
            JsonObject t = r.s.need("temples", r.num("id"));
            List<JsonObject> items = r.s.where("ritmakes", m -> J.i(m, "templeId") == J.i(t, "id"));
            JsonArray cal = new JsonArray(), list = new JsonArray();
            String from = r.str("beginDt").isEmpty() ? Store.today() : r.str("beginDt"), to = r.str("endDt").isEmpty() ? Store.day(30) : r.str("endDt");
            for (int d = 1; d <= 60; d++) {
                String day = Store.day(d);
                if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
                int morn = 0, after = 0;
                for (JsonObject m : items) {
                    morn += Math.max(0, J.i(m, "mornNum") - booked(r.s, J.i(m, "id"), day, 1));
                    after += Math.max(0, J.i(m, "afternNum") - booked(r.s, J.i(m, "id"), day, 2));
                }
                cal.add(J.o("day", day, "mornNum", morn, "afternNum", after));
            }
            for (JsonObject m : items) list.add(J.copy(m));
            // The "are you at the temple" check: the temple's own switch and range (metres), beside its location.
            return J.o("calList", cal, "ritmakeList", list, "isPositepay", J.i(t, "isPositepay"), "whiteTypes", "", "latitude", J.d(t, "latitude"),
                    "longitude", J.d(t, "longitude"), "customerPhone", J.s(t, "customerPhone"), "positepayRange", J.d(t, "positepayRange"));
        });
        b.auth("/temple/ritmakeOrderAdd", r -> {
            JsonObject m = r.s.need("ritmakes", r.num("ritmakeId"));
            String day = r.need("day", "请选择日期");
            int times = r.num("timesType"), num = Math.max(1, r.num("num", 1));
            if (times != 1 && times != 2) throw new Fail(201, "请选择时段");
            if (day.compareTo(Store.today()) <= 0) throw new Fail(201, "请选择明天及以后的日期");
            if (booked(r.s, J.i(m, "id"), day, times) + num > J.i(m, times == 1 ? "mornNum" : "afternNum")) throw new Fail(201, "该时段余号不足");
            JsonObject o = J.o("id", b.nextOrderId(), "userId", r.uid(), "ritmakeId", J.i(m, "id"), "templeId", J.i(m, "templeId"), "day", day,
                    "timesType", times, "num", num, "phone", r.need("phone", "请输入手机号"), "userName", r.need("userName", "请输入姓名"),
                    "amount", J.money(J.d(m, "amount") * num), "orderStatus", 0, "orderNum", orderNum("RM"), "payDt", "", "createDt", Store.now(),
                    "feedbackImgs", "", "feedbackDt", "", "feedbackName", "");
            r.s.t("ritmakeOrders").add(o);
            return J.i(o, "id");
        });
        // The temple's staff read the same detail (WorkOnlineDetailAct) as the buyer.
        b.auth("/user/ritmakeOrderDetail", r -> ritmakeOrder(r.s, mineOrStaff(r, "ritmakeOrders")));
        b.auth("/user/ritmakeOrderPage", r -> r.page(Store.newestFirst(r.s.where("ritmakeOrders", o -> J.i(o, "userId") == r.uid()
                && (!r.has("orderStatus") || r.num("orderStatus") < 0 || J.i(o, "orderStatus") == r.num("orderStatus")))), o -> ritmakeOrder(r.s, o)));
        b.auth("/user/ritmakeOrderReceipt", r -> {
            JsonObject o = mine(r, "ritmakeOrders");
            return receipt(r, o, r.s.get("temples", J.i(o, "templeId")));
        });
        b.auth("/temple/ritmakeAdd", r -> {
            JsonObject t = r.s.need("temples", r.num("templeId"));
            JsonObject a = r.s.add("ritmakeApplies", J.o("userId", r.uid(), "templeId", J.i(t, "id"), "ritualTypeId", r.num("ritualTypeId"),
                    "makeDt", r.need("makeDt", "请选择预约时间"), "num", Math.max(1, r.num("num", 1)), "phone", r.need("phone", "请输入手机号"),
                    "userName", r.need("userName", "请输入姓名"), "remark", r.str("remark"), "status", 0));
            return J.i(a, "id");
        });
        b.auth("/user/ritmakePage", r -> r.page(Store.newestFirst(r.s.where("ritmakeApplies", a -> J.i(a, "userId") == r.uid()
                && (!r.has("status") || r.num("status") < 0 || J.i(a, "status") == r.num("status")))), a -> {
            JsonObject t = r.s.get("temples", J.i(a, "templeId"));
            JsonObject ty = r.s.get("ritualTypes", J.i(a, "ritualTypeId"));
            return J.put(J.copy(a), "templeName", J.s(t, "templeName"), "avatar", J.s(t, "logoImg"), "typeName", J.s(ty, "typeName"),
                    "statusLabel", new String[]{"待确认", "已确认", "已取消"}[Math.min(2, J.i(a, "status"))]);
        }));

        // ---- volunteering ----
        b.pub("/temple/activityPage", r -> r.page(Store.newestFirst(r.s.where("activities", a -> !r.has("templeId") || J.i(a, "templeId") == r.num("templeId"))),
                a -> activity(r.s, a)));
        b.pub("/temple/activityDetail", r -> {
            JsonObject a = r.s.need("activities", r.num("id"));
            JsonObject o = activity(r.s, a);
            JsonArray users = new JsonArray();
            for (JsonObject j : Store.newestFirst(r.s.where("actJoins", j -> J.i(j, "activityId") == J.i(a, "id"))))
                for (JsonObject u : J.objs(J.array(j, "users")))
                    if (users.size() < 10) users.add(J.o("userName", mask(J.s(u, "userName")), "createDtRel", relTime(J.s(j, "createDt"))));
            if (r.s.find("actJoins", j -> J.i(j, "activityId") == J.i(a, "id") && J.i(j, "userId") == r.uid()) != null) o.addProperty("activityStatus", 9);
            return J.put(o, "activityUserList", users, "createDt", J.s(a, "beginDt"));
        });
        b.auth("/temple/activityJoinAdd", r -> {
            JsonObject a = r.s.need("activities", r.num("activityId"));
            List<JsonObject> users = J.objs(r.arr("activityUserList"));
            int st = J.i(a, "activityStatus");
            if (st == 2 || (st == 1 && J.i(a, "isLongterm") != 1)) throw new Fail(201, "报名已截止");
            if (users.isEmpty()) throw new Fail(201, "最少需要一个参加人信息");
            for (JsonObject u : users)
                if (J.s(u, "userName").trim().isEmpty() || J.s(u, "mobile").trim().isEmpty()) throw new Fail(201, "请完善参与人信息");
            if (J.i(a, "num") > 0 && joinNum(r.s, J.i(a, "id")) + users.size() > J.i(a, "num")) throw new Fail(201, "报名人数已满");
            JsonArray list = new JsonArray();
            for (JsonObject u : users) list.add(J.o("userName", J.s(u, "userName"), "mobile", J.s(u, "mobile")));
            return J.i(r.s.add("actJoins", J.o("userId", r.uid(), "activityId", J.i(a, "id"), "users", list)), "id");
        });
        b.auth("/user/actJoinPage", r -> r.page(Store.newestFirst(r.s.where("actJoins", j -> J.i(j, "userId") == r.uid())), j -> {
            JsonObject o = activity(r.s, r.s.get("activities", J.i(j, "activityId")));
            return J.put(o, "id", J.i(j, "id"), "activityId", J.i(j, "activityId"));
        }));
        b.auth("/user/actJoinDetail", r -> {
            JsonObject j = mine(r, "actJoins");
            JsonObject o = activity(r.s, r.s.get("activities", J.i(j, "activityId")));
            return J.put(o, "id", J.i(j, "id"), "activityUserList", j.get("users"));
        });

        // ---- temple directory and temple applications ----
        b.pub("/platform/yunswPage", r -> {
            List<JsonObject> l = r.s.where("yunsw", y -> r.matches(y, "name", "city", "namePy")
                    && (!r.has("provinceId") || J.i(y, "provinceId") == r.num("provinceId"))
                    && (!r.has("religionType") || J.s(y, "religionType").equals(r.str("religionType")))
                    && (!r.has("factionType") || J.s(y, "factionType").equals(r.str("factionType"))));
            l.sort(Comparator.comparing(y -> J.s(y, "namePy")));
            return r.page(l, y -> J.copy(y));
        });
        b.pub("/platform/yunswRecommend", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : r.s.t("temples")) if (J.i(t, "isHot") == 1) a.add(templeCard(r, t));
            return a;
        });
        b.pub("/platform/yunswDetail", r -> {
            JsonObject y = r.s.need("yunsw", r.num("id"));
            return J.put(J.copy(y), "religionTypeLabel", r.s.label("religion_type", J.s(y, "religionType")),
                    "factionTypeLabel", r.s.label("faction_type", J.s(y, "factionType")));
        });
        b.auth("/user/regHandle", r -> {
            r.need("templeName", "请输入寺院名称");
            r.need("contactPhone", "请输入联系电话");
            JsonObject a = r.s.find("templeApplies", x -> J.i(x, "userId") == r.uid() && J.i(x, "processStatus") != 1);
            if (a == null) a = r.s.add("templeApplies", J.o("userId", r.uid()));
            for (String k : new String[]{"templeName", "settledTypes", "contactPerson", "contactPhone", "directorName", "creditCode", "address",
                    "faithServeCode", "directorPhone", "faithPlaceImg", "faithServeImg", "provinceId", "cityId", "areaId", "faithServeValidEndDt",
                    "faithServeValidBeginDt", "faithServeIsValid", "faithPlaceValidEndDt", "faithPlaceValidBeginDt", "faithPlaceIsValid", "religionId"})
                a.add(k, r.p.has(k) ? r.p.get(k) : new com.google.gson.JsonPrimitive(""));
            J.put(a, "processStatus", 0, "processRemark", "", "createDt", Store.now());
            return J.i(a, "id");
        });
        b.auth("/user/regTempleDetail", r -> {
            List<JsonObject> l = Store.newestFirst(r.s.where("templeApplies", x -> J.i(x, "userId") == r.uid()));
            if (l.isEmpty()) return null;
            JsonObject o = J.copy(l.get(0));
            int area = J.i(o, "areaId");
            return J.put(o, "provinceId", J.i(o, "provinceId"), "cityId", J.i(o, "cityId"), "areaId", area,
                    "province", ShopApi.region(r.s, J.i(o, "provinceId")), "city", ShopApi.region(r.s, J.i(o, "cityId")),
                    "area", area == 0 ? null : ShopApi.region(r.s, area), "faithPlaceIsValid", J.i(o, "faithPlaceIsValid"),
                    "faithServeIsValid", J.i(o, "faithServeIsValid"));
        });
        b.auth("/user/applytemplePage", r -> r.page(Store.newestFirst(r.s.where("templeApplies", x -> J.i(x, "userId") == r.uid())),
                x -> J.o("id", J.i(x, "id"), "templeName", J.s(x, "templeName"), "logoImg", J.s(x, "faithPlaceImg"),
                        "processStatus", J.i(x, "processStatus"), "status", J.i(x, "processStatus"),
                        "processStatusLabel", new String[]{"审核中", "审核通过", "审核未通过"}[Math.min(2, J.i(x, "processStatus"))])));
        b.auth("/user/offInfo", r -> J.o("isRegTemple", J.array(r.user, "adminTemples").size() > 0 ? 1 : 0, "templeStatus", 1));

        // ---- temple news ----
        b.pub("/temple/newsPage", r -> r.page(Store.newestFirst(r.s.where("news", n -> !r.has("templeId") || J.i(n, "templeId") == r.num("templeId"))),
                n -> newsCard(r, n)));
        b.auth("/user/newsPage", r -> {
            int type = r.num("type");
            String table = type == 2 ? "favorites" : type == 4 ? "likes" : "browses";
            int relType = type == 2 ? 3 : type == 4 ? 2 : 3;
            return r.page(r.s.relIds(table, r.uid(), relType).stream().map(id -> r.s.get("news", id)).filter(n -> n != null).collect(Collectors.toList()), n -> {
                JsonObject o = newsCard(r, n);
                JsonObject br = r.s.rel(table, r.uid(), relType, J.i(n, "id"));
                o.addProperty("browseDt", J.s(br, "createDt"));
                return o;
            });
        });
        b.pub("/temple/newsDetail", r -> {
            JsonObject n = r.s.need("news", r.num("id"));
            n.addProperty("readNum", J.i(n, "readNum") + 1);
            r.s.browse(r.uid(), 3, J.i(n, "id"));
            JsonObject o = newsCard(r, n);
            J.put(o, "summary", J.s(n, "summary"), "isFavorites", r.s.has("favorites", r.uid(), 3, J.i(n, "id")));
            return CommunityApi.focused(r, o, 3, J.i(n, "id"));
        });

        // ---- practice: scriptures, audio, japa, wooden fish ----
        b.pub("/platform/sutraIndex", r -> {
            JsonArray books = new JsonArray(), audios = new JsonArray();
            for (JsonObject x : r.s.t("sutras")) (J.i(x, "knwlmGroup") == 1 ? books : audios).add(sutra(r, x));
            return J.o("scriptureList", books, "audioList", audios);
        });
        b.pub("/platform/sutraAudioPage", r -> r.page(r.s.where("sutras", x -> J.i(x, "knwlmGroup") == r.num("knwlmGroup", 2)
                && r.matches(x, "knwlmName", "writer") && (!r.has("templeId") || J.i(x, "templeId") == r.num("templeId"))
                && (!r.has("knwlmTypeId") || r.num("knwlmTypeId") == 0 || J.i(x, "knwlmTypeId") == r.num("knwlmTypeId"))), x -> sutra(r, x)));
        b.pub("/temple/sutraAudio", r -> {
            JsonObject x = r.s.need("sutras", r.num("id"));
            if (J.i(x, "knwlmGroup") != 2 || J.s(x, "budAudio").isEmpty()) throw new Fail(201, "音频不存在");
            x.addProperty("browse", J.i(x, "browse") + 1);
            return sutra(r, x);
        });
        b.pub("/platform/sutraAudioType", r -> J.arr(r.s.where("sutraTypes", t -> J.i(t, "group") == 2).stream()
                .map(t -> J.o("id", J.i(t, "id"), "typeName", J.s(t, "typeName"), "name", J.s(t, "typeName"))).collect(Collectors.toList())));
        b.auth("/platform/sutraAudioLikePage", r -> r.page(favSutras(r, 2), x -> sutra(r, x)));
        b.pub("/platform/sutraBookIndex", r -> {
            JsonArray types = new JsonArray(), books = new JsonArray();
            for (JsonObject t : r.s.where("sutraTypes", t -> J.i(t, "group") == 1))
                types.add(J.o("id", J.i(t, "id"), "typeName", J.s(t, "typeName"), "name", J.s(t, "typeName")));
            for (JsonObject x : r.s.where("sutras", x -> J.i(x, "knwlmGroup") == 1)) books.add(sutra(r, x));
            return J.o("sutraTypeList", types, "sutraBookList", books);
        });
        b.pub("/platform/sutraBookPage", r -> r.page(r.s.where("sutras", x -> J.i(x, "knwlmGroup") == 1 && r.matches(x, "knwlmName", "writer")
                && (!r.has("knwlmTypeId") || J.i(x, "knwlmTypeId") == r.num("knwlmTypeId"))), x -> sutra(r, x)));
        b.auth("/platform/sutraBookLikePage", r -> r.page(favSutras(r, 1), x -> sutra(r, x)));
        b.pub("/platform/sutraBookDetail", r -> {
            JsonObject x = r.s.need("sutras", r.num("id"));
            x.addProperty("browse", J.i(x, "browse") + 1);
            JsonObject o = sutra(r, x);
            o.add("chapterList", x.get("chapters"));
            return o;
        });
        b.auth("/platform/sutraBookFoot", r -> {
            JsonObject x = r.s.need("sutras", r.num("id"));
            r.s.browse(r.uid(), 4, J.i(x, "id"));
            r.s.rel("browses", r.uid(), 4, J.i(x, "id")).addProperty("num", r.num("num"));
            return null;
        });
        b.auth("/platform/sutraBookFootPage", r -> r.page(r.s.relIds("browses", r.uid(), 4).stream().map(id -> r.s.get("sutras", id))
                .filter(x -> x != null).collect(Collectors.toList()), x -> sutra(r, x)));
        b.pub("/platform/sutraJapaPage", r -> r.page(r.s.t("japas"), j -> japa(r, j)));
        b.auth("/platform/sutraJapaFootPage", r -> r.page(r.s.relIds("browses", r.uid(), 7).stream().map(id -> r.s.get("japas", id))
                .filter(j -> j != null).collect(Collectors.toList()), j -> japa(r, j)));
        b.pub("/platform/sutraJapaDetail", r -> japa(r, r.s.need("japas", r.num("id"))));
        b.auth("/platform/sutraJapaAdd", r -> {
            JsonObject j = r.s.need("japas", r.num("id"));
            int n = r.num("num");
            if (n <= 0) throw new Fail(201, "请先念诵");
            r.s.add("japaLogs", J.o("userId", r.uid(), "japaId", J.i(j, "id"), "num", n, "verseDes", r.str("verseDes")));
            r.s.browse(r.uid(), 7, J.i(j, "id"));
            r.s.event(r.uid(), "japa");
            return japaCount(r.s, r.uid(), J.i(j, "id"));
        });
        b.auth("/platform/sutraFish", r -> {
            r.s.add("fishLogs", J.o("userId", r.uid()));
            r.s.event(r.uid(), "fish");
            return r.s.where("fishLogs", f -> J.i(f, "userId") == r.uid()).size();
        });
        b.pub("/platform/sutraJapaVerse", r -> {
            JsonArray v = r.s.dict("verses");
            int n = r.s.t("verseViews").size();
            r.s.add("verseViews", J.o("userId", r.uid()));
            return v.get(n % v.size()).getAsString();
        });
    }

    // ---- views ----
    static JsonObject templeCard(Req r, JsonObject t) {
        int id = J.i(t, "id");
        return J.o("id", id, "templeName", J.s(t, "templeName"), "name", J.s(t, "templeName"), "logoImg", J.s(t, "logoImg"),
                "coverImgs", J.s(t, "coverImgs"), "province", J.s(t, "province"), "city", J.s(t, "city"), "area", J.s(t, "area"),
                "content", J.s(t, "content"), "templeNo", J.s(t, "templeNo"), "address", J.s(t, "address"),
                "interestNum", r.s.count("follows", 1, id), "isInterest", r.s.has("follows", r.uid(), 1, id));
    }

    static JsonObject ritualCard(Req r, JsonObject x) {
        JsonObject t = r.s.get("temples", J.i(x, "templeId"));
        int st = J.i(x, "ritualStatus");
        return J.o("id", J.i(x, "id"), "templeId", J.i(x, "templeId"), "ritualName", J.s(x, "ritualName"), "logoImg", J.s(x, "logoImg"),
                "coverImgs", J.s(x, "coverImgs"), "advertImgs", J.s(x, "advertImgs"), "templeLogoImg", J.s(t, "logoImg"),
                "templeName", J.s(t, "templeName"), "ritualStatus", st, "ritualStatusLabel", RITUAL_STATUS[Math.min(3, st)],
                "content", J.s(x, "contentTxt"), "tagNames", J.s(x, "tagNames"), "payNum", paidOrders(r.s, J.i(x, "id")).size());
    }

    static JsonObject newsCard(Req r, JsonObject n) {
        int id = J.i(n, "id");
        JsonObject t = r.s.get("temples", J.i(n, "templeId"));
        int read = J.i(n, "readNum");
        return J.o("id", id, "templeId", J.i(n, "templeId"), "title", J.s(n, "title"), "content", J.s(n, "content"), "logoImg", J.s(n, "logoImg"),
                "createDt", J.s(n, "createDt"), "templeName", J.s(t, "templeName"), "templeLogoImg", J.s(t, "logoImg"), "isHot", J.i(n, "isHot"),
                "readNumLabel", read >= 10000 ? String.format("%.1f万", read / 10000.0) : String.valueOf(read),
                "commentNum", CommunityApi.commentCount(r.s, 3, id), "likesNum", r.s.count("likes", 2, id), "isLikes", r.s.has("likes", r.uid(), 2, id));
    }

    static JsonObject sutra(Req r, JsonObject x) {
        int id = J.i(x, "id"), group = J.i(x, "knwlmGroup");
        JsonObject fav = r.s.rel("favorites", r.uid(), group, id);
        JsonObject foot = r.s.rel("browses", r.uid(), 4, id);
        return J.o("id", id, "knwlmName", J.s(x, "knwlmName"), "coverImg", J.s(x, "coverImg"), "writer", J.s(x, "writer"),
                "browse", J.i(x, "browse"), "budAudio", J.s(x, "budAudio"), "type", group, "status", 0, "readBook", foot == null ? 0 : 1,
                "isFavorites", fav == null ? 0 : 1, "favoriteId", fav == null ? 0 : J.i(fav, "id"), "num", foot == null ? 0 : J.i(foot, "num"),
                "knwlmTypeId", J.i(x, "knwlmTypeId"));
    }

    static List<JsonObject> favSutras(Req r, int type) {
        return r.s.relIds("favorites", r.uid(), type).stream().map(id -> r.s.get("sutras", id)).filter(x -> x != null).collect(Collectors.toList());
    }

    static int japaCount(Store s, int uid, int japaId) {
        int n = 0;
        for (JsonObject l : s.t("japaLogs")) if (J.i(l, "userId") == uid && J.i(l, "japaId") == japaId) n += J.i(l, "num");
        return n;
    }

    static JsonObject japa(Req r, JsonObject j) {
        return J.o("id", J.i(j, "id"), "knwlmName", J.s(j, "knwlmName"), "verseDes", J.s(j, "verseDes"), "num", japaCount(r.s, r.uid(), J.i(j, "id")));
    }

    static JsonObject activity(Store s, JsonObject a) {
        JsonObject t = s.get("temples", J.i(a, "templeId"));
        return J.put(J.copy(a), "templeName", J.s(t, "templeName"), "templeLogoImg", J.s(t, "logoImg"), "joinNum", joinNum(s, J.i(a, "id")));
    }

    static int joinNum(Store s, int activityId) {
        int n = 0;
        for (JsonObject j : s.t("actJoins")) if (J.i(j, "activityId") == activityId) n += J.array(j, "users").size();
        return n;
    }

    /** The temple's rituals of one year, as the annual summary lists them: {name, dt}. */
    static JsonArray yearRituals(Store s, int templeId, int year) {
        JsonArray a = new JsonArray();
        for (JsonObject x : s.where("rituals", x -> J.i(x, "templeId") == templeId && J.s(x, "createDt").startsWith(year + "-")))
            a.add(J.o("name", J.s(x, "ritualName"), "dt", J.s(x, "createDt").substring(0, 10)));
        return a;
    }

    static List<JsonObject> paidOrders(Store s, int ritualId) {
        return Store.newestFirst(s.where("ritualOrders", o -> J.i(o, "ritualId") == ritualId && J.i(o, "orderStatus") >= 1));
    }

    static List<JsonObject> merits(Store s, int templeId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : Store.newestFirst(s.t("ritualOrders"))) {
            JsonObject x = s.get("rituals", J.i(o, "ritualId"));
            if (J.i(o, "orderStatus") >= 1 && x != null && (templeId == 0 || J.i(x, "templeId") == templeId)) l.add(o);
        }
        return l;
    }

    static JsonObject merit(Store s, JsonObject o) {
        JsonObject x = s.get("rituals", J.i(o, "ritualId"));
        JsonObject t = s.get("temples", J.i(x, "templeId"));
        return J.o("nickName", mask(s.nick(J.i(o, "userId"))), "templeName", J.s(t, "templeName"), "ritualName", J.s(x, "ritualName"),
                "payDt", J.s(o, "payDt"), "ritualId", J.i(x, "id"));
    }

    static JsonObject join(Store s, JsonObject o) {
        JsonObject u = s.user(J.i(o, "userId"));
        return J.o("avatar", J.s(u, "avatar"), "userName", mask(s.nick(J.i(o, "userId"))), "payDt", J.s(o, "payDt"),
                "pray", J.i(o, "isOpenPray") == 1 ? J.s(o, "pray") : "");
    }

    static int soldTribute(Store s, int tributeId) {
        int n = 0;
        for (JsonObject o : s.t("ritualOrders")) if (J.i(o, "ritualTributeId") == tributeId && J.i(o, "orderStatus") >= 1) n += J.i(o, "qty");
        return n;
    }

    static int booked(Store s, int ritmakeId, String day, int times) {
        int n = 0;
        for (JsonObject o : s.t("ritmakeOrders"))
            if (J.i(o, "ritmakeId") == ritmakeId && J.s(o, "day").equals(day) && J.i(o, "timesType") == times
                    && (J.i(o, "orderStatus") >= 1 || Store.millis(J.s(o, "createDt")) + 30 * 60000L > System.currentTimeMillis())) n += J.i(o, "num");
        return n;
    }

    static JsonObject mine(Req r, String table) {
        JsonObject o = r.s.need(table, r.num("id"));
        if (J.i(o, "userId") != r.uid()) throw new Fail(201, "数据不存在或已删除");
        return o;
    }

    /** The order [id] of [table] for its buyer, or for the staff of its temple. */
    static JsonObject mineOrStaff(Req r, String table) {
        JsonObject o = r.s.need(table, r.num("id"));
        boolean staff = J.i(o, "userId") != r.uid() && J.array(r.user, "adminTemples").size() > 0;
        return staff ? ManageApi.staffOrder(r, table) : mine(r, table);
    }

    static String orderNum(String prefix) {
        return prefix + Store.fmt(new java.util.Date(), "yyyyMMddHHmmss") + BackendServer.sixDigits().substring(0, 4);
    }

    static String statusLabel(int st) {
        return st == 0 ? "待支付" : st == 1 ? "待反馈" : "已完成";
    }

    static JsonObject ritualOrder(Store s, JsonObject o) {
        JsonObject x = s.get("rituals", J.i(o, "ritualId"));
        JsonObject t = s.get("temples", J.i(x, "templeId"));
        JsonObject tr = null;
        for (JsonObject c : J.objs(J.array(x, "tributes"))) if (J.i(c, "id") == J.i(o, "ritualTributeId")) tr = c;
        int st = J.i(o, "orderStatus");
        JsonArray fb = J.array(o, "feedbackList");
        JsonObject last = fb.size() == 0 ? null : fb.get(fb.size() - 1).getAsJsonObject();
        return J.o("id", J.i(o, "id"), "templeId", J.i(t, "id"), "templeName", J.s(t, "templeName"), "logoImg", J.s(x, "logoImg"),
                "ritualId", J.i(x, "id"), "ritualName", J.s(x, "ritualName"), "tributeName", J.s(tr, "tributeName"), "unitPrice", J.s(o, "unitPrice"),
                "qty", J.i(o, "qty"), "amount", J.s(o, "amount"), "createDt", J.s(o, "createDt"), "payDt", J.s(o, "payDt"),
                "orderNum", J.s(o, "orderNum"), "orderStatus", st, "orderStatusLabel", statusLabel(st), "pray", J.s(o, "pray"),
                "isPray", J.i(x, "isPray"), "isOpenPray", J.i(o, "isOpenPray"), "feedbackStatus", fb.size() > 0 ? 1 : 0, "isFeedback", fb.size() > 0 ? 1 : 0,
                "removeEnable", st == 1 ? 0 : 1, "urgeEnable", st == 1 && !Store.today().equals(J.s(o, "urgeDt")) ? 1 : 0,
                "feedbackTimeoutDay", FEEDBACK_TIMEOUT_DAY, "ritualOrderFormList", o.get("formList"), "orderFormList", o.get("formList"),
                "feedbackList", fb, "feedbackDt", last == null ? "" : J.s(last, "feedbackDt"), "feedbackImgs", last == null ? "" : J.s(last, "feedbackImgs"),
                "feedbackCycle", 1, "feedbackEndDt", J.s(o, "payDt").isEmpty() ? "" : Store.plusMinutes(J.s(o, "payDt"), FEEDBACK_TIMEOUT_DAY * 1440),
                "nickName", s.nick(J.i(o, "userId")));
    }

    static JsonObject ritmakeOrder(Store s, JsonObject o) {
        JsonObject m = s.get("ritmakes", J.i(o, "ritmakeId"));
        JsonObject t = s.get("temples", J.i(o, "templeId"));
        int st = J.i(o, "orderStatus");
        return J.put(J.copy(o), "templeName", J.s(t, "templeName"), "ritmakeName", J.s(m, "name"), "ritmakeLogoImg", J.s(m, "logoImg"),
                "orderStatusLabel", statusLabel(st), "timesTypeLabel", J.i(o, "timesType") == 1 ? "上午" : "下午");
    }

    static JsonObject receipt(Req r, JsonObject o, JsonObject t) {
        if (J.i(o, "orderStatus") < 1) throw new Fail(201, "订单未支付，暂无功德回执");
        return J.o("templeLogoImg", J.s(t, "logoImg"), "sealImg", J.s(t, "sealImg"), "templeName", J.s(t, "templeName"),
                "receiptNo", "HZ" + J.s(o, "orderNum").replaceAll("\\D", ""), "payDt", J.s(o, "payDt"),
                "userName", J.s(o, "userName").isEmpty() ? r.s.nick(J.i(o, "userId")) : J.s(o, "userName"),
                "amount", J.s(o, "amount"), "amountCN", amountCN(J.d(o, "amount")), "orderNum", J.s(o, "orderNum"),
                "consultPhone", J.s(t, "consultPhone"), "address", J.s(t, "address"), "payTypeLabel", J.i(o, "payType") == 2 ? "支付宝" : "微信支付");
    }

    /** Amount in Chinese capital numerals, e.g. 40.5 → 肆拾元伍角. */
    static String amountCN(double v) {
        String digits = "零壹贰叁肆伍陆柒捌玖", units = "元拾佰仟万拾佰仟亿";
        long fen = Math.round(v * 100), yuan = fen / 100;
        StringBuilder sb = new StringBuilder();
        String ys = String.valueOf(yuan);
        boolean zero = false;
        for (int i = 0; i < ys.length(); i++) {
            int d = ys.charAt(i) - '0', pos = ys.length() - 1 - i;
            if (d == 0) {
                zero = true;
                if (pos == 4) sb.append('万');
            } else {
                if (zero && sb.length() > 0) sb.append('零');
                zero = false;
                sb.append(digits.charAt(d)).append(pos == 0 ? "" : String.valueOf(units.charAt(pos)));
            }
        }
        if (sb.length() == 0) sb.append('零');
        sb.append('元');
        long jiao = fen / 10 % 10, f = fen % 10;
        if (jiao == 0 && f == 0) return sb.append('整').toString().replace("万万", "万");
        if (jiao > 0) sb.append(digits.charAt((int) jiao)).append('角');
        if (f > 0) sb.append(jiao == 0 ? "零" : "").append(digits.charAt((int) f)).append('分');
        return sb.toString();
    }

    static String mask(String name) {
        return name.length() <= 1 ? name : name.charAt(0) + "*" + (name.length() > 2 ? name.substring(name.length() - 1) : "");
    }

    static String relTime(String dt) {
        long m = (System.currentTimeMillis() - Store.millis(dt)) / 60000;
        return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
    }
}
