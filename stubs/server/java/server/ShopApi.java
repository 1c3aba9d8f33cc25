/*
 * Registers mall, address, goods-order, new-customer, donation and prayer handlers on the
 * BackendServer, public through pub and sign-in-only through auth; each turns a Req into JSON read
 * from and written to the shared Store tables. Goods orders start at orderStatus 0, and paid sets
 * 1 and moves stock and sales. receipt accepts only status 2 and sets 3, evaluate accepts only 3
 * and once per order, and remove refuses 1 and 2. join lazily creates a user's price list for a
 * new-customer item, starting at maxPrice; each goodsAddPrice cuts 20–50% of the remaining gap to
 * minPrice, and the sixth entry is minPrice itself. newcPrice returns the chosen entry or else the
 * last one. Donations take points through Store.score, and prayer totals count only orders whose
 * status is at least 1.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/** Mall home, goods, addresses, goods orders and reviews; campaigns: new-customer prices, points donations (deeds), prayers. */
final class ShopApi {
    private ShopApi() {}

    static final String[] GOODS_STATUS = {"待结缘", "待发货", "待收货", "交易成功"};
    private static final Random RND = new Random();

    static void register(BackendServer b) {
        // ---- home and goods ----
        b.pub("/platform/index/top", r -> home(r));
        b.pub("/platform/index/page", r -> {
            Set<String> not = new HashSet<>(J.split(r.str("notInIds")));
            int type = r.num("indexTypeId");
            return r.page(r.s.where("goods", g -> J.i(g, "isEnable") == 1 && !not.contains(J.s(g, "id")) && (type == 0 || parentType(r.s, J.i(g, "goodsTypeId")) == type)),
                    g -> goodsCard(r, g));
        });
        b.pub("/goods/type/list", r -> r.s.dict("goodsTypes"));
        b.pub("/goods/page", r -> {
            List<JsonObject> l;
            if (r.num("type") == 1) l = r.s.relIds("browses", r.me() == null ? 0 : r.uid(), 8).stream().map(id -> r.s.get("goods", id))
                    .filter(g -> g != null).collect(Collectors.toList());
            else l = r.s.where("goods", g -> J.i(g, "isEnable") == 1 && r.matches(g, "goodsName", "tagNames")
                    && (!r.has("goodsTypeId") || J.i(g, "goodsTypeId") == r.num("goodsTypeId") || parentType(r.s, J.i(g, "goodsTypeId")) == r.num("goodsTypeId"))
                    && (!r.has("minPrice") || J.d(g, "price") >= r.dbl("minPrice")) && (!r.has("maxPrice") || J.d(g, "price") <= r.dbl("maxPrice")));
            int sort = r.num("sortType", -1);
            if (sort == 1) l.sort(Comparator.comparingInt(g -> -J.i(g, "sellNum")));
            if (sort == 2) l.sort(Comparator.comparingDouble(g -> J.d(g, "price")));
            if (sort == 3) l.sort(Comparator.comparingDouble(g -> -J.d(g, "price")));
            return r.page(l, g -> {
                JsonObject o = goodsCard(r, g);
                JsonObject br = r.s.rel("browses", r.uid(), 8, J.i(g, "id"));
                o.addProperty("browseDt", br == null ? "" : J.s(br, "createDt"));
                return o;
            });
        });
        b.pub("/goods/detail", r -> {
            JsonObject g = r.s.need("goods", r.num("id"));
            int id = J.i(g, "id");
            r.s.browse(r.uid(), 8, id);
            JsonObject o = goodsCard(r, g);
            JsonArray items = new JsonArray(), tags = new JsonArray(), buys = new JsonArray(), dyns = new JsonArray(), evals = new JsonArray();
            for (JsonObject it : J.objs(J.array(g, "items"))) items.add(J.put(J.copy(it), "isFavorites", r.s.has("favorites", r.uid(), 6, J.i(it, "id"))));
            for (String t : J.split(J.s(g, "tagNames"))) tags.add(t);
            List<JsonObject> paid = buyers(r.s, id);
            for (JsonObject ord : paid) if (buys.size() < 5) buys.add(buyer(r.s, ord));
            List<JsonObject> shares = r.s.where("dynamics", d -> J.i(d, "goodsId") == id && J.i(d, "dynamicVisibility") == 0);
            for (JsonObject d : shares) if (dyns.size() < 4) dyns.add(CommunityApi.dyn(r, d));
            List<JsonObject> ev = Store.newestFirst(r.s.where("goodsEvaluates", e -> J.i(e, "goodsId") == id));
            for (JsonObject e : ev) if (evals.size() < 3) evals.add(evaluate(r.s, e));
            List<JsonObject> ad = AccountApi.ads(r.s, 6);
            return J.put(o, "goodsImgs", J.s(g, "goodsImgs"), "content", J.s(g, "content"), "isEnable", J.i(g, "isEnable"), "tagList", tags,
                    "itemList", items, "paramList", g.get("paramList"), "goodsIntroAd", ad.isEmpty() ? null : ad.get(0),
                    "buyList", buys, "buyNum", paid.size(), "dynamicList", dyns, "dynamicNum", shares.size(),
                    "evaluateList", evals, "evaluateNum", ev.size());
        });
        b.pub("/goods/buy/page", r -> r.page(buyers(r.s, r.num("goodsId")), o -> buyer(r.s, o)));
        b.pub("/goods/evaluate/page", r -> r.page(Store.newestFirst(r.s.where("goodsEvaluates", e -> J.i(e, "goodsId") == r.num("goodsId"))),
                e -> evaluate(r.s, e)));
        b.pub("/goods/evaluate/stat", r -> {
            int[] n = new int[6];
            int sum = 0;
            List<JsonObject> l = r.s.where("goodsEvaluates", e -> J.i(e, "goodsId") == r.num("id"));
            for (JsonObject e : l) {
                n[Math.max(1, Math.min(5, J.i(e, "grade")))]++;
                sum += J.i(e, "grade");
            }
            return J.o("num", l.size(), "avgGrade", l.isEmpty() ? "5.0" : String.format("%.1f", sum / (double) l.size()),
                    "numGrade1", n[1], "numGrade2", n[2], "numGrade3", n[3], "numGrade4", n[4], "numGrade5", n[5]);
        });
        b.auth("/user/goodsItemFavorite/page", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int itemId : r.s.relIds("favorites", r.uid(), 6)) {
                JsonObject g = goodsOfItem(r.s, itemId);
                if (g != null && r.matches(g, "goodsName")) l.add(J.put(J.copy(item(g, itemId)), "goodsId", J.i(g, "id"), "goodsName", J.s(g, "goodsName"), "itemId", itemId,
                        "favoriteId", J.i(r.s.rel("favorites", r.uid(), 6, itemId), "id")));
            }
            return r.page(l, o -> o);
        });

        // ---- addresses ----
        b.auth("/user/shipping/page", r -> r.page(addresses(r), a -> address(r.s, a)));
        b.auth("/user/shipping/save", r -> {
            JsonObject a = r.s.add("shippings", J.o("userId", r.uid()));
            try {
                editAddress(r, a);
            } catch (Fail f) {
                r.s.remove("shippings", o -> o == a); // a refused address is not kept
                throw f;
            }
            return J.i(a, "id");
        });
        b.auth("/user/shipping/updateById", r -> {
            editAddress(r, TempleApi.mine(r, "shippings"));
            return null;
        });
        b.auth("/user/shipping/removeById", r -> {
            Set<String> ids = new HashSet<>(J.split(r.str("ids")));
            if (r.p.has("ids") && r.p.get("ids").isJsonArray()) for (JsonElement e : r.arr("ids")) ids.add(e.getAsString());
            r.s.remove("shippings", a -> J.i(a, "userId") == r.uid() && ids.contains(J.s(a, "id")));
            return null;
        });
        b.auth("/user/shipping/defaultById", r -> {
            JsonObject a = TempleApi.mine(r, "shippings");
            boolean on = J.i(a, "isDefault") == 0;
            for (JsonObject o : addresses(r)) o.addProperty("isDefault", 0);
            a.addProperty("isDefault", on ? 1 : 0);
            return null;
        });

        // ---- goods orders ----
        b.auth("/goods/order/confirm", r -> {
            JsonObject g = goodsOfItem(r.s, r.num("id"));
            if (g == null) throw new Fail(201, "商品不存在");
            JsonObject it = item(g, r.num("id"));
            JsonObject def = r.s.find("shippings", a -> J.i(a, "userId") == r.uid() && J.i(a, "isDefault") == 1);
            if (def == null) def = addresses(r).isEmpty() ? null : addresses(r).get(0);
            return J.o("id", J.i(it, "id"), "name", J.s(it, "name"), "goodsName", J.s(g, "goodsName"), "itemImg", J.s(it, "itemImg"),
                    "price", r.num("goodsOrderFromType") == 2 ? newcPrice(r, r.num("goodsOrderFromId")) : J.s(it, "price"), "stocksNum", J.i(it, "stocksNum"),
                    "goodsOrderFromType", r.num("goodsOrderFromType", 1), "goodsOrderFromId", r.num("goodsOrderFromId"),
                    "userShipping", def == null ? null : address(r.s, def));
        });
        b.auth("/goods/order/add", r -> {
            JsonObject g = goodsOfItem(r.s, r.num("goodsItemId"));
            if (g == null || J.i(g, "isEnable") != 1) throw new Fail(201, "商品已下架");
            JsonObject it = item(g, r.num("goodsItemId"));
            int qty = Math.max(1, r.num("qty", 1)), from = r.num("goodsOrderFromType", 1);
            if (J.i(it, "stocksNum") < qty) throw new Fail(201, "库存不足");
            r.need("shippingName", "请选择收货地址");
            r.need("shippingMobile", "请选择收货地址");
            r.need("shippingAddress", "请选择收货地址");
            String unit = J.s(it, "price");
            if (from == 2) {
                JsonObject nc = r.s.need("newcGoods", r.num("goodsOrderFromId"));
                if (newcStatus(r) == 1) throw new Fail(201, "新人专享仅限首单");
                if (J.i(nc, "stocksNum") <= 0) throw new Fail(201, "库存不足");
                unit = newcPrice(r, J.i(nc, "id"));
                qty = 1;
            }
            int payType = r.num("payType", 1);
            JsonObject o = J.o("id", b.nextOrderId(), "userId", r.uid(), "goodsId", J.i(g, "id"), "goodsItemId", J.i(it, "id"), "qty", qty,
                    "unitPrice", unit, "amount", J.money(Double.parseDouble(unit) * qty), "payType", payType == 2 ? 2 : 1, "orderStatus", 0,
                    "goodsOrderFromType", from, "goodsOrderFromId", r.num("goodsOrderFromId"), "orderNum", TempleApi.orderNum("GO"),
                    "payDt", "", "createDt", Store.now());
            setShipping(r, o);
            r.s.t("goodsOrders").add(o);
            return J.i(o, "id");
        });
        b.auth("/user/goodsOrder/page", r -> r.page(Store.newestFirst(r.s.where("goodsOrders", o -> J.i(o, "userId") == r.uid()
                && J.i(o, "userDeleted") == 0 && (!r.has("status") || r.num("status") < 0 || J.i(o, "orderStatus") == r.num("status")))),
                o -> goodsOrder(r.s, o)));
        b.auth("/user/goodsOrder/detail", r -> goodsOrder(r.s, TempleApi.mine(r, "goodsOrders")));
        b.auth("/user/goodsOrder/updateShipping", r -> {
            JsonObject o = TempleApi.mine(r, "goodsOrders");
            if (J.i(o, "orderStatus") >= 2) throw new Fail(201, "订单已发货，无法修改地址");
            setShipping(r, o);
            return null;
        });
        b.auth("/user/goodsOrder/receipt", r -> {
            JsonObject o = TempleApi.mine(r, "goodsOrders");
            if (J.i(o, "orderStatus") != 2) throw new Fail(201, "订单尚未发货");
            J.put(o, "orderStatus", 3, "receiptDt", Store.now());
            return null;
        });
        b.auth("/user/goodsOrder/remove", r -> {
            JsonObject o = TempleApi.mine(r, "goodsOrders");
            if (J.i(o, "orderStatus") == 1 || J.i(o, "orderStatus") == 2) throw new Fail(201, "订单进行中，无法删除");
            o.addProperty("userDeleted", 1);
            return null;
        });
        b.auth("/user/goodsOrder/evaluate", r -> {
            r.p.addProperty("id", r.num("itemId"));
            JsonObject o = TempleApi.mine(r, "goodsOrders");
            if (J.i(o, "orderStatus") != 3) throw new Fail(201, "确认收货后才能评价");
            if (J.i(o, "goodsEvaluateId") != 0) throw new Fail(201, "已评价");
            JsonObject e = r.s.add("goodsEvaluates", J.o("userId", r.uid(), "goodsId", J.i(o, "goodsId"), "goodsItemId", J.i(o, "goodsItemId"),
                    "orderId", J.i(o, "id"), "content", r.need("content", "请输入评价内容"), "grade", Math.max(1, Math.min(5, r.num("grade", 5))),
                    "physicalImgs", r.str("physicalImgs")));
            o.addProperty("goodsEvaluateId", J.i(e, "id"));
            return J.i(e, "id");
        });

        // ---- new-customer prices ----
        b.auth("/marketing/newc/info", r -> {
            JsonObject mineNc = r.s.find("newcJoins", j -> J.i(j, "userId") == r.uid());
            return J.o("status", newcStatus(r), "newcGoodsId", mineNc == null ? null : J.i(mineNc, "newcId"), "newcJoinList", newcJoinList(r.s));
        });
        b.pub("/marketing/newc/goodsPage", r -> r.page(r.s.t("newcGoods"), nc -> J.put(J.copy(nc), "total", r.s.t("newcGoods").size())));
        b.auth("/marketing/newc/goodsDetail", r -> {
            JsonObject nc = r.s.need("newcGoods", r.num("id"));
            JsonObject order = r.s.find("goodsOrders", o -> J.i(o, "userId") == r.uid() && J.i(o, "goodsOrderFromType") == 2
                    && J.i(o, "goodsOrderFromId") == J.i(nc, "id") && J.i(o, "userDeleted") == 0);
            return J.put(J.copy(nc), "orderId", order == null ? 0 : J.i(order, "id"), "status", newcStatus(r),
                    "newcJoinList", newcJoinList(r.s), "newcPriceList", prices(r, nc));
        });
        b.auth("/marketing/newc/goodsResetPrice", r -> {
            JsonObject nc = r.s.need("newcGoods", r.num("id"));
            JsonObject j = join(r, nc);
            if (J.i(j, "resets") >= J.i(nc, "resetNum")) throw new Fail(201, "重置次数已用完");
            J.put(j, "resets", J.i(j, "resets") + 1, "prices", J.arr(J.o("id", 1, "joinType", 1, "price", J.s(nc, "maxPrice"), "updateDt", Store.now())), "chosen", 0);
            return J.o("newcPriceList", prices(r, nc));
        });
        b.auth("/marketing/newc/goodsAddPrice", r -> {
            JsonObject nc = r.s.need("newcGoods", r.num("id"));
            JsonArray ps = J.array(join(r, nc), "prices");
            if (ps.size() >= 6) throw new Fail(201, "已达到最低价");
            double last = J.d(ps.get(ps.size() - 1).getAsJsonObject(), "price"), min = J.d(nc, "minPrice");
            double next = ps.size() == 5 ? min : Math.max(min, last - (last - min) * (0.2 + 0.3 * RND.nextDouble()));
            ps.add(J.o("id", ps.size() + 1, "joinType", 2, "price", J.money(next), "updateDt", Store.now()));
            return J.o("newcPriceList", prices(r, nc));
        });
        b.auth("/marketing/newc/goodsPriceDefaultById", r -> {
            for (JsonObject j : r.s.where("newcJoins", j -> J.i(j, "userId") == r.uid()))
                for (JsonObject p : J.objs(J.array(j, "prices"))) if (J.i(p, "id") == r.num("id")) {
                    j.addProperty("chosen", J.i(p, "id"));
                    return null;
                }
            throw new Fail(201, "价格不存在");
        });

        // ---- points donations (deeds) ----
        b.pub("/marketing/charitable/page", r -> r.page(r.s.t("charitables"), c -> deed(r.s, c)));
        b.pub("/marketing/charitable/detail", r -> {
            JsonObject c = r.s.need("charitables", r.num("id"));
            JsonArray donors = new JsonArray();
            for (JsonObject d : Store.newestFirst(r.s.where("donations", d -> J.i(d, "charitableId") == J.i(c, "id"))))
                if (donors.size() < 10) donors.add(r.s.author(J.o("score", J.i(d, "score"), "createDt", J.s(d, "createDt")), J.i(d, "userId")));
            return J.put(deed(r.s, c), "mainImgs", J.s(c, "mainImgs"), "intro", J.s(c, "intro"), "content", J.s(c, "content"), "context", J.s(c, "content"),
                    "createDt", J.s(c, "createDt"), "userScore", J.i(r.user, "score"), "userList", donors, "followList", c.get("follows"),
                    "avatar", J.s(r.user, "avatar"), "nickName", J.s(r.user, "nickName"));
        });
        b.auth("/marketing/charitable/donate", r -> {
            JsonObject c = r.s.need("charitables", r.num("id"));
            int score = r.num("score");
            if (score <= 0) throw new Fail(201, "请输入捐赠功德分");
            if (score > J.i(r.user, "score")) throw new Fail(201, "功德分不足");
            r.s.score(r.uid(), -score, "捐赠：" + J.s(c, "title"));
            JsonObject d = r.s.add("donations", J.o("userId", r.uid(), "charitableId", J.i(c, "id"), "score", score,
                    "certNum", "GD" + Store.fmt(new java.util.Date(), "yyyyMMdd") + BackendServer.sixDigits()));
            return J.o("id", J.i(d, "id"));
        });
        b.auth("/marketing/charitable/donateCert", r -> {
            JsonObject d = TempleApi.mine(r, "donations");
            JsonObject c = r.s.get("charitables", J.i(d, "charitableId"));
            return J.o("id", J.i(d, "id"), "certNum", J.s(d, "certNum"), "nickName", J.s(r.user, "nickName"), "score", J.i(d, "score"),
                    "actuator", J.s(c, "actuator"), "title", J.s(c, "title"), "createDt", J.s(d, "createDt"),
                    "sealImg", "img/deeds/seal.png", "certImg", "img/deeds/cert.png");
        });
        b.auth("/marketing/charitable/donateStat", r -> {
            int score = 0, n = 0;
            for (JsonObject d : myDonations(r)) {
                score += J.i(d, "score");
                n++;
            }
            return J.o("score", score, "donateNum", n);
        });
        b.auth("/marketing/charitable/donateTimePage", r -> r.page(myDonations(r), d -> {
            JsonObject c = r.s.get("charitables", J.i(d, "charitableId"));
            return J.o("id", J.i(d, "id"), "charitableId", J.i(c, "id"), "score", J.i(d, "score"), "logoImg", J.s(c, "logoImg"),
                    "title", J.s(c, "title"), "actuator", J.s(c, "actuator"), "createDt", J.s(d, "createDt"));
        }));
        b.auth("/marketing/charitable/donateProjectList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : r.s.t("charitables")) {
                JsonArray items = new JsonArray();
                int score = 0;
                for (JsonObject d : myDonations(r)) if (J.i(d, "charitableId") == J.i(c, "id")) {
                    items.add(J.o("id", J.i(d, "id"), "score", J.i(d, "score"), "createDt", J.s(d, "createDt")));
                    score += J.i(d, "score");
                }
                if (items.size() > 0) a.add(J.o("id", J.i(c, "id"), "title", J.s(c, "title"), "logoImg", J.s(c, "logoImg"), "actuator", J.s(c, "actuator"),
                        "score", score, "donateNum", items.size(), "createDt", J.s(items.get(0).getAsJsonObject(), "createDt"), "itemList", items));
            }
            return a;
        });
        b.pub("/marketing/charitable/followList", r -> r.s.need("charitables", r.num("id")).get("follows"));
        b.pub("/marketing/charitable/followDetail", r -> {
            for (JsonObject c : r.s.t("charitables"))
                for (JsonObject f : J.objs(J.array(c, "follows"))) if (J.i(f, "id") == r.num("id")) return f;
            throw new Fail(201, "数据不存在或已删除");
        });

        // ---- prayers ----
        b.pub("/marketing/prayer/page", r -> r.page(r.s.where("prayers", p -> !r.has("prayerStatus") || J.i(p, "prayerStatus") == r.num("prayerStatus")),
                p -> prayer(r, p)));
        b.pub("/marketing/prayer/detail", r -> {
            JsonObject p = r.s.need("prayers", r.num("id"));
            return J.put(prayer(r, p), "mainImgs", J.s(p, "mainImgs"), "introVod", J.s(p, "introVod"), "content", J.s(p, "content"),
                    "amounts", p.get("amounts"), "avatar", J.s(r.user, "avatar"), "nickName", J.s(r.user, "nickName"), "createDt", J.s(p, "enrollBeginDt"));
        });
        b.auth("/marketing/prayer/remind", r -> {
            r.s.need("prayers", r.num("id"));
            return r.s.toggle("reminds", r.uid(), 1, r.num("id")) ? 1 : 0;
        });
        b.auth("/marketing/prayer/orderAdd", r -> {
            JsonObject p = r.s.need("prayers", r.num("id"));
            if (J.i(p, "prayerStatus") != 1) throw new Fail(201, "当前不在报名时间内");
            double amount = r.dbl("amount");
            if (amount <= 0) throw new Fail(201, "请选择金额");
            JsonObject o = J.o("id", b.nextOrderId(), "userId", r.uid(), "prayerId", J.i(p, "id"), "amount", J.money(amount),
                    "content", r.need("content", "请填写祈福内容"), "toPrayer", r.str("toPrayer"), "orderStatus", 0, "orderNum", TempleApi.orderNum("PR"),
                    "payDt", "", "createDt", Store.now(), "prayerFeedbackStatus", 0, "prayerFeedbackImgs", "");
            r.s.t("prayerOrders").add(o);
            return J.i(o, "id");
        });
        b.auth("/marketing/prayer/joinPage", r -> r.page(Store.newestFirst(r.s.where("prayerOrders", o -> J.i(o, "userId") == r.uid()
                && J.i(o, "orderStatus") >= 1 && (!r.has("prayerFeedbackStatus") || J.i(o, "prayerFeedbackStatus") == r.num("prayerFeedbackStatus")))),
                o -> prayerOrder(r.s, o)));
        b.auth("/marketing/prayer/joinStat", r -> {
            int done = 0, todo = 0;
            for (JsonObject o : r.s.where("prayerOrders", o -> J.i(o, "userId") == r.uid() && J.i(o, "orderStatus") >= 1))
                if (J.i(o, "prayerFeedbackStatus") == 1) done++; else todo++;
            return J.o("completeCnt", done, "unFeedbackCnt", todo);
        });
    }

    /** Marks an order paid: status 1, pay time, stock and sales. */
    static void paid(Store s, String table, JsonObject o) {
        J.put(o, "orderStatus", 1, "payDt", Store.now());
        if (table.equals("goodsOrders")) {
            JsonObject g = s.get("goods", J.i(o, "goodsId"));
            JsonObject it = item(g, J.i(o, "goodsItemId"));
            if (it != null) it.addProperty("stocksNum", Math.max(0, J.i(it, "stocksNum") - J.i(o, "qty")));
            if (g != null) g.addProperty("sellNum", J.i(g, "sellNum") + J.i(o, "qty"));
            JsonObject nc = J.i(o, "goodsOrderFromType") == 2 ? s.get("newcGoods", J.i(o, "goodsOrderFromId")) : null;
            if (nc != null) nc.addProperty("stocksNum", Math.max(0, J.i(nc, "stocksNum") - 1));
        }
    }

    // ---- home ----
    static JsonObject home(Req r) {
        JsonArray carousel = J.arr(AccountApi.ads(r.s, 1)), diamond = new JsonArray(), newc = new JsonArray();
        for (JsonObject a : AccountApi.ads(r.s, 3)) diamond.add(J.put(J.copy(a), "logoImg", J.s(a, "adImgs")));
        for (JsonObject nc : r.s.t("newcGoods")) newc.add(J.copy(nc));
        List<JsonObject> intro = AccountApi.ads(r.s, 2), cpm = AccountApi.ads(r.s, 5);
        JsonArray head = new JsonArray(), hot = new JsonArray(), upto = new JsonArray(), books = new JsonArray(), audios = new JsonArray(), merits = new JsonArray();
        Set<String> notIn = new HashSet<>(J.split(r.str("notInRids")));
        for (JsonObject x : r.s.t("rituals")) {
            JsonObject c = TempleApi.ritualCard(r, x);
            if (J.i(x, "isHot") == 1) (head.size() < 3 ? head : hot).add(c);
            else if (!notIn.contains(J.s(x, "id"))) upto.add(c);
        }
        for (JsonObject x : r.s.t("sutras")) (J.i(x, "knwlmGroup") == 1 ? books : audios).add(TempleApi.sutra(r, x));
        for (JsonObject o : TempleApi.merits(r.s, 0)) if (merits.size() < 10) merits.add(TempleApi.merit(r.s, o));
        java.util.Date now = new java.util.Date();
        JsonObject nc = r.s.t("newcGoods").isEmpty() ? null : r.s.t("newcGoods").get(0);
        return J.o("goodsTypeList", r.s.dict("goodsTypes"), "carouseAdlList", carousel, "goodsIntroAd", intro.isEmpty() ? null : intro.get(0),
                "marketingNewcGoodsList", newc, "diamondAdList", diamond, "marketingGoodsId", nc == null ? null : J.i(nc, "id"),
                "signContNum", r.user == null ? 0 : AccountApi.streak(r.s, r.uid(), true),
                "signCalList", r.user == null ? new JsonArray() : AccountApi.signCal(r.s, r.uid()), "score", J.i(r.user, "score"),
                "cpmAd", cpm.isEmpty() ? null : cpm.get(0), "headRitualList", head, "hotRitualList", hot, "uptoRitualList", upto,
                "bookSutraList", books, "audioSutraList", audios, "meritsList", merits, "notInRids", r.str("notInRids"),
                "fotoGanZhiExact", Cal.ganZhi(now), "fotoDay", Cal.fotoYear(now), "fotoDate", Store.fmt(now, "yyyy年MM月dd日"),
                "fotoMD", Cal.lunarText(now), "fotoDes", Cal.week(now));
    }

    // ---- goods ----
    static int parentType(Store s, int typeId) {
        for (JsonElement e : s.dict("goodsTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (J.i(t, "value") == typeId) return typeId;
            for (JsonObject c : J.objs(J.array(t, "children"))) if (J.i(c, "value") == typeId) return J.i(t, "value");
        }
        return 0;
    }

    static JsonObject goodsCard(Req r, JsonObject g) {
        return J.o("id", J.i(g, "id"), "goodsName", J.s(g, "goodsName"), "logoImg", J.s(g, "logoImg"), "price", J.s(g, "price"),
                "sellNum", J.i(g, "sellNum"), "tagNames", J.s(g, "tagNames"), "goodsTypeId", J.i(g, "goodsTypeId"));
    }

    static JsonObject goodsOfItem(Store s, int itemId) {
        for (JsonObject g : s.t("goods")) if (item(g, itemId) != null) return g;
        return null;
    }

    static JsonObject item(JsonObject g, int itemId) {
        for (JsonObject it : J.objs(J.array(g, "items"))) if (J.i(it, "id") == itemId) return it;
        return null;
    }

    static List<JsonObject> buyers(Store s, int goodsId) {
        return Store.newestFirst(s.where("goodsOrders", o -> J.i(o, "goodsId") == goodsId && J.i(o, "orderStatus") >= 1));
    }

    static JsonObject buyer(Store s, JsonObject o) {
        JsonObject g = s.get("goods", J.i(o, "goodsId"));
        JsonObject it = item(g, J.i(o, "goodsItemId"));
        return s.author(J.o("goodsItemName", J.s(it, "name"), "unitPrice", J.s(o, "unitPrice"), "payDt", J.s(o, "payDt"),
                "qty", J.i(o, "qty")), J.i(o, "userId"));
    }

    static JsonObject evaluate(Store s, JsonObject e) {
        JsonObject it = item(s.get("goods", J.i(e, "goodsId")), J.i(e, "goodsItemId"));
        return s.author(J.o("id", J.i(e, "id"), "content", J.s(e, "content"), "grade", J.i(e, "grade"), "physicalImgs", J.s(e, "physicalImgs"),
                "createDt", J.s(e, "createDt"), "goodsItemName", J.s(it, "name")), J.i(e, "userId"));
    }

    // ---- addresses ----
    static List<JsonObject> addresses(Req r) {
        List<JsonObject> l = Store.newestFirst(r.s.where("shippings", a -> J.i(a, "userId") == r.uid()));
        l.sort(Comparator.comparingInt(a -> -J.i(a, "isDefault")));
        return l;
    }

    static String region(Store s, Object code) {
        JsonObject reg = s.cfg.getAsJsonObject("regions");
        return reg == null ? "" : J.s(reg, String.valueOf(code));
    }

    static JsonObject address(Store s, JsonObject a) {
        return J.o("id", J.i(a, "id"), "name", J.s(a, "name"), "mobile", J.s(a, "mobile"), "isDefault", J.i(a, "isDefault"),
                "provinceId", J.i(a, "provinceId"), "cityId", J.i(a, "cityId"), "areaId", J.i(a, "areaId"),
                "province", J.s(a, "province"), "city", J.s(a, "city"), "area", J.s(a, "area"), "address", J.s(a, "address"));
    }

    static void editAddress(Req r, JsonObject a) {
        String name = r.need("name", "请输入收货人"), mobile = r.need("mobile", "请输入手机号"), addr = r.need("address", "请输入详细地址");
        if (!mobile.matches("1\\d{10}")) throw new Fail(201, "请输入正确的手机号");
        J.put(a, "name", name, "mobile", mobile, "address", addr, "provinceId", r.num("provinceId"), "cityId", r.num("cityId"),
                "areaId", r.num("areaId"), "province", region(r.s, r.num("provinceId")), "city", region(r.s, r.num("cityId")),
                "area", region(r.s, r.num("areaId")));
        boolean first = addresses(r).size() <= 1;
        if (r.num("isDefault") == 1 || first) {
            for (JsonObject o : addresses(r)) o.addProperty("isDefault", 0);
            a.addProperty("isDefault", 1);
        } else if (r.p.has("isDefault")) a.addProperty("isDefault", 0);
    }

    static void setShipping(Req r, JsonObject o) {
        J.put(o, "shippingName", r.str("shippingName"), "shippingMobile", r.str("shippingMobile"), "shippingAddress", r.str("shippingAddress"),
                "shippingProvinceId", r.num("shippingProvinceId"), "shippingCityId", r.num("shippingCityId"), "shippingAreaId", r.num("shippingAreaId"),
                "shippingProvince", region(r.s, r.num("shippingProvinceId")), "shippingCity", region(r.s, r.num("shippingCityId")),
                "shippingArea", region(r.s, r.num("shippingAreaId")));
    }

    static JsonObject goodsOrder(Store s, JsonObject o) {
        JsonObject g = s.get("goods", J.i(o, "goodsId"));
        JsonObject it = item(g, J.i(o, "goodsItemId"));
        int st = J.i(o, "orderStatus");
        JsonObject v = J.copy(o);
        J.put(v, "goodsOrderStatus", st, "orderStatusLabel", GOODS_STATUS[Math.min(3, st)], "goodsName", J.s(g, "goodsName"),
                "goodsItemName", J.s(it, "name"), "goodsItemImg", J.s(it, "itemImg"), "itemId", J.i(o, "goodsItemId"),
                "goodsEvaluateId", J.i(o, "goodsEvaluateId"), "userDynamicId", J.i(o, "userDynamicId"),
                "customerQrcodeImg", "img/service/qrcode.png", "platformRemark", null);
        for (String k : new String[]{"logisticsNum", "logisticsName", "logisticsHandleDt", "logisticsImgs", "shippingDt", "countdownShippingDt"})
            if (!v.has(k)) v.addProperty(k, "");
        if (!v.has("logisticsId")) v.addProperty("logisticsId", 0);
        return v;
    }

    // ---- new-customer prices ----
    /** 0 may take part, 1 has already used the new-customer offer. */
    static int newcStatus(Req r) {
        return r.s.find("goodsOrders", o -> J.i(o, "userId") == r.uid() && J.i(o, "goodsOrderFromType") == 2 && J.i(o, "orderStatus") >= 1) == null ? 0 : 1;
    }

    static JsonObject join(Req r, JsonObject nc) {
        JsonObject j = r.s.find("newcJoins", x -> J.i(x, "userId") == r.uid() && J.i(x, "newcId") == J.i(nc, "id"));
        if (j == null) j = r.s.add("newcJoins", J.o("userId", r.uid(), "newcId", J.i(nc, "id"), "resets", 0, "chosen", 0,
                "prices", J.arr(J.o("id", 1, "joinType", 1, "price", J.s(nc, "maxPrice"), "updateDt", Store.now()))));
        return j;
    }

    static JsonArray prices(Req r, JsonObject nc) {
        return J.array(join(r, nc), "prices");
    }

    static String newcPrice(Req r, int newcId) {
        JsonObject nc = r.s.need("newcGoods", newcId);
        JsonObject j = join(r, nc);
        JsonArray ps = J.array(j, "prices");
        for (JsonObject p : J.objs(ps)) if (J.i(p, "id") == J.i(j, "chosen")) return J.s(p, "price");
        return J.s(ps.get(ps.size() - 1).getAsJsonObject(), "price");
    }

    static JsonArray newcJoinList(Store s) {
        JsonArray a = new JsonArray();
        for (JsonObject j : Store.newestFirst(s.t("newcJoins"))) {
            JsonObject nc = s.get("newcGoods", J.i(j, "newcId"));
            if (nc != null && a.size() < 20) a.add(J.o("nickName", TempleApi.mask(s.nick(J.i(j, "userId"))), "itemImg", J.s(nc, "itemImg"),
                    "goodsName", J.s(nc, "goodsName")));
        }
        return a;
    }

    // ---- deeds and prayers ----
    static JsonObject deed(Store s, JsonObject c) {
        int score = 0, n = 0;
        for (JsonObject d : s.t("donations")) if (J.i(d, "charitableId") == J.i(c, "id")) {
            score += J.i(d, "score");
            n++;
        }
        return J.o("id", J.i(c, "id"), "title", J.s(c, "title"), "logoImg", J.s(c, "logoImg"), "actuator", J.s(c, "actuator"),
                "projectType", J.i(c, "projectType"), "score", score, "donateNum", n);
    }

    static List<JsonObject> myDonations(Req r) {
        String year = r.str("year");
        return Store.newestFirst(r.s.where("donations", d -> J.i(d, "userId") == r.uid() && J.s(d, "createDt").startsWith(year)));
    }

    static JsonObject prayer(Req r, JsonObject p) {
        int id = J.i(p, "id");
        JsonObject t = r.s.get("temples", J.i(p, "templeId"));
        return J.o("id", id, "title", J.s(p, "title"), "logoImg", J.s(p, "logoImg"), "templeId", J.i(p, "templeId"), "templeName", J.s(t, "templeName"),
                "enrollBeginDt", J.s(p, "enrollBeginDt"), "enrollEndDt", J.s(p, "enrollEndDt"), "prayerDt", J.s(p, "prayerDt"),
                "prayerStatus", J.i(p, "prayerStatus"), "prayerNum", r.s.where("prayerOrders", o -> J.i(o, "prayerId") == id && J.i(o, "orderStatus") >= 1).size(),
                "isRemind", r.s.has("reminds", r.uid(), 1, id), "remindNum", r.s.count("reminds", 1, id),
                "amount", J.money(r.s.where("prayerOrders", o -> J.i(o, "prayerId") == id && J.i(o, "orderStatus") >= 1).stream().mapToDouble(o -> J.d(o, "amount")).sum()));
    }

    static JsonObject prayerOrder(Store s, JsonObject o) {
        JsonObject p = s.get("prayers", J.i(o, "prayerId"));
        JsonObject t = s.get("temples", J.i(p, "templeId"));
        return J.put(J.copy(o), "title", J.s(p, "title"), "logoImg", J.s(p, "logoImg"), "templeName", J.s(t, "templeName"),
                "enrollBeginDt", J.s(p, "enrollBeginDt"), "enrollEndDt", J.s(p, "enrollEndDt"), "prayerDt", J.s(p, "prayerDt"),
                "nickName", s.nick(J.i(o, "userId")));
    }
}
