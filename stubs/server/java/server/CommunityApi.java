package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Community: posts (dynamics), comments, questions and answers, likes, favourites, follows, topics, search, reports. */
final class CommunityApi {
    private CommunityApi() {}

    // like types: 1 dynamic, 2 temple news / question, 3 answer, 4 comment
    // favourite types: 1 book, 2 audio, 3 temple news, 4 answer, 5 dynamic, 6 goods item
    // comment target types: 1 dynamic, 2 answer, 3 temple news; message source types: 1 dynamic, 3 answer, 4 temple news

    static void register(BackendServer b) {
        // ---- dynamics ----
        b.pub("/user/dynamicPage", r -> r.page(dynList(r), d -> dyn(r, d)));
        b.pub("/user/dynamicDetail", r -> {
            JsonObject d = r.s.need("dynamics", r.num("id"));
            if (J.i(d, "dynamicVisibility") == 1 && J.i(d, "userId") != r.uid()) throw new Fail(201, "该动态仅作者可见");
            r.s.browse(r.uid(), 1, J.i(d, "id"));
            return focused(r, dyn(r, d), 1, J.i(d, "id"));
        });
        b.pub("/user/dynamicVodDetail", r -> {
            int id = r.num("id");
            List<JsonObject> l = new ArrayList<>();
            JsonObject first = id == 0 ? null : r.s.need("dynamics", id);
            if (first != null) r.s.browse(r.uid(), 1, id);
            if (r.has("type")) for (JsonObject d : dynList(r)) if (!J.s(d, "dynamicVod").isEmpty() && J.i(d, "id") != id) l.add(d);
            if (first != null) l.add(0, first);
            JsonArray out = new JsonArray();
            for (JsonElement e : r.page(l, d -> focused(r, dyn(r, d), 1, J.i(d, "id"))).getAsJsonArray("records")) {
                if (e.getAsJsonObject().get("goodsId").isJsonNull()) e.getAsJsonObject().addProperty("goodsId", 0);
                out.add(e);
            }
            return out;
        });
        b.auth("/user/dynamicAdd", r -> {
            if (J.i(r.user, "chatStatus") == 1) throw new Fail(201, "你的账号被举报违规，无法进行当前操作");
            if (!r.has("dynamicDes") && !r.has("dynamicImgs") && !r.has("dynamicVod")) throw new Fail(201, "请输入内容");
            JsonObject d = J.o("userId", r.uid(), "title", r.str("title"), "dynamicDes", r.str("dynamicDes"),
                    "dynamicImgs", r.str("dynamicImgs"), "dynamicVod", r.str("dynamicVod"), "dynamicVodParam", r.str("dynamicVodParam"),
                    "dynamicVisibility", r.num("dynamicVisibility"), "topicIds", topicIds(r), "city", J.s(r.user, "loginCity"),
                    "goodsId", 0, "imageW", 800, "imageH", 800);
            int itemId = r.num("goodsOrderItemId");
            if (itemId != 0) {
                JsonObject order = r.s.find("goodsOrders", o -> J.i(o, "id") == itemId && J.i(o, "userId") == r.uid());
                int goodsItem = order == null ? itemId : J.i(order, "goodsItemId");
                JsonObject g = ShopApi.goodsOfItem(r.s, goodsItem);
                if (g != null) J.put(d, "goodsId", J.i(g, "id"), "goodsItemId", goodsItem);
                if (order != null) order.addProperty("userDynamicId", r.s.nextId("dynamics"));
            }
            r.s.add("dynamics", d);
            r.s.event(r.uid(), "dynamic");
            return J.i(d, "id");
        });
        b.auth("/user/dynamicDelete", r -> {
            int id = r.num("dynamicId");
            owned(r, "dynamics", id);
            r.s.remove("dynamics", d -> J.i(d, "id") == id);
            dropTarget(r.s, 1, id, 1, 5);
            return null;
        });
        b.auth("/user/dynamicEdit", r -> {
            owned(r, "dynamics", r.num("id")).addProperty("dynamicVisibility", r.num("dynamicVisibility"));
            return null;
        });

        // ---- comments ----
        b.pub("/user/commentPage", r -> {
            int type = r.num("userCommentFromType", 1), from = r.num("userCommentFromId"), parent = r.num("parentId");
            Set<String> not = new HashSet<>(J.split(r.str("notInIds")));
            List<JsonObject> l = r.s.where("comments", c -> J.i(c, "fromType") == type && J.i(c, "fromId") == from
                    && J.i(c, "parentId") == parent && !not.contains(J.s(c, "id")));
            if (parent == 0) l = Store.newestFirst(l);
            JsonObject page = r.page(l, c -> comment(r, c, parent == 0));
            page.addProperty("chatStatus", r.user == null ? 0 : J.i(r.user, "chatStatus"));
            return page;
        });
        b.auth("/user/commentAdd", r -> {
            if (J.i(r.user, "chatStatus") == 1) throw new Fail(201, "你的账号被举报违规，无法进行当前操作");
            int type = r.num("userCommentFromType", 1), from = r.num("userCommentFromId");
            int parent = r.num("commentId"), replyId = r.num("replyId");
            String text = r.need("comment", "请输入评论内容");
            JsonObject target = target(r.s, msgType(type), from);
            if (target == null) throw new Fail(201, "内容不存在或已删除");
            JsonObject replyTo = replyId != 0 ? r.s.get("comments", replyId) : parent != 0 ? r.s.get("comments", parent) : null;
            JsonObject parentC = parent == 0 ? null : r.s.need("comments", parent);
            JsonObject c = r.s.add("comments", J.o("userId", r.uid(), "fromType", type, "fromId", from, "comment", text,
                    "parentId", parent, "replyUserId", replyTo != null && replyId != 0 && replyId != parent ? J.i(replyTo, "userId") : 0));
            int to = replyTo != null ? J.i(replyTo, "userId") : J.i(target, "userId");
            r.s.msg(to, r.uid(), "comt", J.o("commentId", J.i(c, "id"), "commentParentId", parent == 0 ? null : parent,
                    "userMsgFromType", msgType(type), "userMsgFromId", from, "des", text, "remark", brief(target),
                    "msgImg", J.first(J.s(target, "dynamicImgs") + J.s(target, "summaryImgs") + J.s(target, "logoImg")),
                    "msgVod", J.s(target, "dynamicVod") + J.s(target, "summaryVod"), "parentDes", parentC == null ? "" : J.s(parentC, "comment")));
            r.s.event(r.uid(), "comment");
            return comment(r, c, false);
        });
        b.auth("/user/commentDelete", r -> {
            JsonObject c = r.s.need("comments", r.num("commentId"));
            JsonObject target = target(r.s, msgType(J.i(c, "fromType")), J.i(c, "fromId"));
            if (J.i(c, "userId") != r.uid() && (target == null || J.i(target, "userId") != r.uid())) throw new Fail(201, "只能删除自己的评论");
            int id = J.i(c, "id");
            r.s.remove("comments", o -> J.i(o, "id") == id || J.i(o, "parentId") == id);
            return null;
        });

        // ---- likes, favourites, follows ----
        b.auth("/user/like", r -> {
            int type = r.num("likeFromType"), id = r.num("likeFromId");
            JsonObject target = likeTarget(r.s, type, id);
            if (target == null) throw new Fail(201, "内容不存在或已删除");
            boolean on = r.s.toggle("likes", r.uid(), type, id);
            if (on) {
                r.s.event(r.uid(), "like");
                int msgType = type == 4 ? msgType(J.i(target, "fromType")) : type == 1 ? 1 : type == 3 ? 3 : 4;
                int msgFrom = type == 4 ? J.i(target, "fromId") : id;
                JsonObject src = target(r.s, msgType, msgFrom);
                r.s.msg(J.i(target, "userId"), r.uid(), "like", J.o("userMsgFromType", msgType, "userMsgFromId", msgFrom,
                        "commentId", type == 4 ? id : 0, "des", type == 4 ? "赞了你的评论" : "赞了你的内容",
                        "remark", type == 4 ? J.s(target, "comment") : brief(target),
                        "msgImg", src == null ? "" : J.first(J.s(src, "dynamicImgs") + J.s(src, "summaryImgs") + J.s(src, "logoImg")),
                        "msgVod", src == null ? "" : J.s(src, "dynamicVod") + J.s(src, "summaryVod")));
            }
            return on ? 1 : 0;
        });
        b.auth("/user/favorite", r -> {
            int type = r.num("favoriteFromType"), id = r.num("favoriteFromId");
            if (favTarget(r.s, type, id) == null) throw new Fail(201, "内容不存在或已删除");
            return r.s.toggle("favorites", r.uid(), type, id) ? 1 : 0;
        });
        b.auth("/user/favoriteDelete", r -> {
            Set<String> ids = new HashSet<>(J.split(r.str("ids")));
            r.s.remove("favorites", f -> J.i(f, "userId") == r.uid() && ids.contains(J.s(f, "id")));
            return null;
        });
        b.auth("/user/interest", r -> {
            JsonObject u = r.has("phone") ? r.s.userByPhone(r.str("phone")) : r.s.user(r.num("userId"));
            if (u == null) throw new Fail(201, "用户不存在");
            if (J.i(u, "id") == r.uid()) throw new Fail(201, "不能关注自己");
            boolean on = r.s.toggle("follows", r.uid(), 0, J.i(u, "id"));
            if (on) r.s.msg(J.i(u, "id"), r.uid(), "follow", J.o("des", "关注了你"));
            return on ? 1 : 0;
        });
        b.auth("/user/interestUserPage", r -> {
            int uid = r.num("userId", r.uid()), type = r.num("type");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : Store.newestFirst(r.s.t("follows"))) {
                if (J.i(f, "type") != 0) continue;
                int other = type == 1 ? (J.i(f, "fromId") == uid ? J.i(f, "userId") : 0) : (J.i(f, "userId") == uid ? J.i(f, "fromId") : 0);
                JsonObject u = r.s.user(other);
                if (u == null || (type == 2 && r.s.relStatus(uid, other) != 3)) continue;
                if (r.matches(u, "nickName", "phone")) users.add(u);
            }
            return r.page(users, u -> {
                int id = J.i(u, "id");
                return r.s.author(J.o("id", id, "phone", J.s(u, "phone"), "signName", J.s(u, "signName"),
                        "isMutual", r.s.has("follows", r.uid(), 0, id), "status", r.s.relStatus(r.uid(), id), "total", users.size()), id);
            });
        });
        b.pub("/user/home", r -> {
            JsonObject u = r.s.user(r.num("id", r.uid()));
            if (u == null) throw new Fail(201, "用户不存在或已注销");
            int id = J.i(u, "id");
            JsonObject lv = r.s.level(u), bu = AccountApi.buddha(r.s, u);
            String birth = J.s(u, "birthDt");
            int dynLikes = 0, dynFav = 0, ansLikes = 0, ansFav = 0;
            for (JsonObject d : r.s.where("dynamics", d -> J.i(d, "userId") == id)) {
                dynLikes += r.s.count("likes", 1, J.i(d, "id"));
                dynFav += r.s.count("favorites", 5, J.i(d, "id"));
            }
            for (JsonObject a : r.s.where("answers", a -> J.i(a, "userId") == id)) {
                ansLikes += r.s.count("likes", 3, J.i(a, "id"));
                ansFav += r.s.count("favorites", 4, J.i(a, "id"));
            }
            return J.o("id", id, "avatar", J.s(u, "avatar"), "nickName", J.s(u, "nickName"), "signName", J.s(u, "signName"),
                    "score", J.i(u, "score"), "levelLogoImg", J.s(lv, "logoImg"), "levelName", J.s(lv, "name"), "identity", J.i(u, "identity"),
                    "account", J.s(u, "account"), "buddha", bu == null ? "" : J.s(bu, "buddha"), "sex", J.i(u, "sex"),
                    "age", birth.length() >= 4 ? Cal.year(new java.util.Date()) - Integer.parseInt(birth.substring(0, 4)) : 0,
                    "loginCity", J.s(u, "loginCity"), "phone", J.s(u, "phone"),
                    "fanNum", r.s.count("follows", 0, id), "interestNum", r.s.relIds("follows", id, 0).size(),
                    "likesNum", dynLikes + ansLikes, "dynamicLikesNum", dynLikes, "dynamicFavoriteNum", dynFav,
                    "answerLikesNum", ansLikes, "answerFavoriteNum", ansFav, "isInterest", r.s.has("follows", r.uid(), 0, id));
        });

        // ---- questions and answers ----
        b.pub("/platform/momQaPage", r -> {
            List<JsonObject> l = Store.newestFirst(r.s.t("questions"));
            if (r.num("type") == 0) l.sort(Comparator.comparingInt(q -> -answers(r.s, J.i(q, "id")).size()));
            return r.page(l, q -> qaItem(r, q));
        });
        b.pub("/platform/momQaDetail", r -> {
            JsonObject answer = r.has("answerId") && r.num("answerId") != 0 ? r.s.need("answers", r.num("answerId")) : null;
            JsonObject q = r.s.need("questions", answer != null ? J.i(answer, "userQaId") : r.num("qaId"));
            int qid = J.i(q, "id");
            r.s.browse(r.uid(), 2, qid);
            JsonObject o = r.s.author(J.copy(q), J.i(q, "userId"));
            List<JsonObject> ans = answers(r.s, qid);
            JsonArray recom = new JsonArray();
            for (JsonObject other : Store.newestFirst(r.s.t("questions")))
                if (J.i(other, "id") != qid && recom.size() < 5) recom.add(J.o("id", J.i(other, "id"), "des", J.s(other, "des")));
            J.put(o, "isUserAnswer", ans.stream().anyMatch(a -> J.i(a, "userId") == r.uid() && r.uid() != 0) ? 1 : 0,
                    "answerNum", ans.size(), "answerLogoImgs", ans.stream().limit(3).map(a -> J.s(r.s.user(J.i(a, "userId")), "avatar")).collect(Collectors.joining(",")),
                    "userQaDetailRecomList", recom, "isFavorites", 0, "isLikes", r.s.has("likes", r.uid(), 2, qid), "likesNum", r.s.count("likes", 2, qid),
                    "isInterest", r.s.has("follows", r.uid(), 0, J.i(q, "userId")), "commentNum", 0, "summary", J.s(q, "content"), "summaryVod", "",
                    "summaryVodParam", "", "userQaAnswer", answer == null ? null : focused(r, answerItem(r, answer), 2, J.i(answer, "id")));
            vod(o, J.s(q, "qaVodParam"));
            if (answer != null) focused(r, o, 2, J.i(answer, "id"));
            else J.put(o, "validComment", true, "userCommentList", new JsonArray());
            return o;
        });
        b.pub("/platform/momQaAnswerPage", r -> {
            Set<String> not = new HashSet<>(J.split(r.str("notInIds")));
            List<JsonObject> l = answers(r.s, r.num("userQaId"));
            l.removeIf(a -> not.contains(J.s(a, "id")) || (r.has("userId") && J.i(a, "userId") != r.num("userId")));
            return r.page(l, a -> answerItem(r, a));
        });
        b.auth("/user/qaPage", r -> {
            int type = r.num("type");
            List<JsonObject> l;
            if (type == 3) l = r.s.relIds("browses", r.uid(), 2).stream().map(id -> r.s.get("questions", id)).filter(q -> q != null).collect(Collectors.toList());
            else {
                int uid = r.num("userId", r.uid());
                l = Store.newestFirst(r.s.where("questions", q -> J.i(q, "userId") == uid));
            }
            return r.page(l, q -> {
                JsonObject o = qaItem(r, q);
                JsonObject br = r.s.rel("browses", r.uid(), 2, J.i(q, "id"));
                o.addProperty("browseDt", br == null ? J.s(q, "createDt") : J.s(br, "createDt"));
                return o;
            });
        });
        b.auth("/user/qaAnswerPage", r -> {
            int type = r.num("type");
            List<JsonObject> l;
            if (type == 1 || type == 3) l = r.s.relIds(type == 1 ? "likes" : "favorites", r.uid(), type == 1 ? 3 : 4).stream()
                    .map(id -> r.s.get("answers", id)).filter(a -> a != null).collect(Collectors.toList());
            else {
                int uid = r.num("userId", r.uid());
                l = Store.newestFirst(r.s.where("answers", a -> J.i(a, "userId") == uid));
            }
            return r.page(l, a -> answerItem(r, a));
        });
        b.auth("/user/qaAnswerAddInfo", r -> {
            JsonObject a = r.s.find("answers", o -> J.i(o, "userQaId") == r.num("id") && J.i(o, "userId") == r.uid());
            if (a == null) return J.o("content", null, "userQaId", r.num("id"), "summary", "", "summaryImgs", "", "summaryVod", "",
                    "summaryVodParam", "", "videoW", 0, "videoH", 0, "videoTotalTime", 0);
            return vod(J.copy(a), J.s(a, "summaryVodParam"));
        });
        b.auth("/user/qaAdd", r -> {
            if (J.i(r.user, "chatStatus") == 1) throw new Fail(201, "你的账号被举报违规，无法进行当前操作");
            JsonObject q = r.s.add("questions", J.o("userId", r.uid(), "des", r.need("des", "请输入问题"), "content", r.str("content"),
                    "qaImgs", r.str("qaImgs"), "qaVod", r.str("qaVod"), "qaVodParam", r.str("qaVodParam")));
            r.s.event(r.uid(), "question");
            return J.i(q, "id");
        });
        b.auth("/user/qaAnswerAdd", r -> {
            JsonObject q = r.s.need("questions", r.num("userQaId"));
            JsonObject a = r.s.find("answers", o -> J.i(o, "userQaId") == J.i(q, "id") && J.i(o, "userId") == r.uid());
            if (a == null) {
                a = r.s.add("answers", J.o("userQaId", J.i(q, "id"), "userId", r.uid()));
                r.s.event(r.uid(), "answer");
            }
            for (String k : new String[]{"content", "summary", "summaryImgs", "summaryVod", "summaryVodParam"}) a.addProperty(k, r.str(k));
            if (J.s(a, "content").isEmpty() && J.s(a, "summary").isEmpty()) throw new Fail(201, "请输入回答内容");
            return J.i(a, "id");
        });
        b.auth("/user/qaDelete", r -> {
            int id = r.num("id");
            owned(r, "questions", id);
            for (JsonObject a : answers(r.s, id)) dropTarget(r.s, 3, J.i(a, "id"), 2, 4);
            r.s.remove("answers", a -> J.i(a, "userQaId") == id);
            r.s.remove("questions", q -> J.i(q, "id") == id);
            return null;
        });
        b.auth("/user/qaAnswerDelete", r -> {
            int id = r.num("id");
            owned(r, "answers", id);
            r.s.remove("answers", a -> J.i(a, "id") == id);
            dropTarget(r.s, 3, id, 2, 4);
            return null;
        });

        // ---- topics, search, reports, shares ----
        b.pub("/platform/topicPage", r -> r.page(r.s.where("topics", t -> J.s(t, "tagName").contains(r.str("tagName"))), t -> topic(r.s, t)));
        b.pub("/platform/momFun", r -> {
            List<JsonObject> l = new ArrayList<>(r.s.t("topics"));
            l.sort(Comparator.comparingInt(t -> -J.i(topic(r.s, t), "useNum")));
            JsonArray a = new JsonArray();
            for (JsonObject t : l) a.add(topic(r.s, t));
            return J.o("signContNum", r.user == null ? 0 : AccountApi.streak(r.s, r.uid(), true),
                    "signIsSignin", r.user != null && AccountApi.signedToday(r.s, r.uid()) ? 1 : 0, "topicList", a,
                    "avatar", J.s(r.user, "avatar"), "nickName", J.s(r.user, "nickName"));
        });
        b.pub("/platform/searchInit", r -> {
            Map<String, Integer> freq = new LinkedHashMap<>();
            for (JsonElement e : r.s.dict("hotKeywords")) freq.put(e.getAsString(), 0);
            for (JsonObject s : r.s.t("searches")) freq.merge(J.s(s, "keyword"), 1, Integer::sum);
            JsonArray a = new JsonArray();
            freq.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(10).forEach(e -> a.add(J.o("keyword", e.getKey())));
            return J.o("hotKeywordList", a);
        });
        b.pub("/platform/search", r -> search(r));
        b.pub("/user/tipoff/type", r -> r.s.dict("tipoffTypes"));
        b.auth("/user/tipoff/save", r -> {
            r.need("tipoffType", "请选择举报类型");
            JsonObject t = r.s.add("tipoffs", J.o("userId", r.uid(), "content", r.str("content"), "phone", r.str("phone"),
                    "tipoffFromType", r.num("tipoffFromType"), "tipoffFromId", r.num("tipoffFromId"), "tipoffType", r.num("tipoffType"),
                    "tipoffImgs", r.str("tipoffImgs")));
            return J.i(t, "id");
        });
        b.auth("/user/share", r -> {
            r.s.add("shares", J.o("userId", r.uid(), "shareFromType", r.num("shareFromType"), "shareFromId", r.num("shareFromId")));
            r.s.event(r.uid(), "share");
            return null;
        });
    }

    // ---- dynamics ----
    static List<JsonObject> dynList(Req r) {
        int type = r.num("type", 2), topic = r.num("topicId"), fromType = r.num("dynamicFromType"), fromId = r.num("dynamicFromId");
        List<JsonObject> l;
        if (type == 3 || type == 4)
            l = r.s.relIds(type == 3 ? "likes" : "favorites", r.me() == null ? 0 : r.uid(), type == 3 ? 1 : 5).stream()
                    .map(id -> r.s.get("dynamics", id)).filter(d -> d != null).collect(Collectors.toList());
        else l = Store.newestFirst(r.s.t("dynamics"));
        int uid = r.num("userId");
        Set<Integer> follows = new HashSet<>(r.s.relIds("follows", r.uid(), 0));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : l) {
            int author = J.i(d, "userId");
            if (J.i(d, "dynamicVisibility") == 1 && author != r.uid()) continue;
            if (type == 0 && author != (uid == 0 ? r.uid() : uid)) continue;
            if (type == 1 && !follows.contains(author)) continue;
            if (topic != 0 && !J.array(d, "topicIds").contains(new com.google.gson.JsonPrimitive(topic))) continue;
            if (fromType == 2 && J.i(d, "goodsId") != fromId) continue;
            if (!r.matches(d, "title", "dynamicDes")) continue;
            out.add(d);
        }
        if (topic != 0 && type == 6) out.sort(Comparator.comparingInt(d -> -r.s.count("likes", 1, J.i(d, "id"))));
        return out;
    }

    static JsonObject dyn(Req r, JsonObject d) {
        int id = J.i(d, "id");
        JsonObject o = r.s.author(J.copy(d), J.i(d, "userId"));
        JsonObject u = r.s.user(J.i(d, "userId"));
        JsonArray topics = new JsonArray();
        for (JsonElement t : J.array(d, "topicIds")) {
            JsonObject tp = r.s.get("topics", t.getAsInt());
            if (tp != null) topics.add(topic(r.s, tp));
        }
        o.remove("topicIds");
        JsonObject g = J.i(d, "goodsId") == 0 ? null : r.s.get("goods", J.i(d, "goodsId"));
        J.put(o, "account", J.s(u, "account"), "likesNum", r.s.count("likes", 1, id), "isLikes", r.s.has("likes", r.uid(), 1, id),
                "commentNum", r.s.where("comments", c -> J.i(c, "fromType") == 1 && J.i(c, "fromId") == id).size(),
                "favoriteNum", r.s.count("favorites", 5, id), "isFavorites", r.s.has("favorites", r.uid(), 5, id),
                "isInterest", r.s.has("follows", r.uid(), 0, J.i(d, "userId")),
                "isReport", r.s.find("tipoffs", t -> J.i(t, "userId") == r.uid() && J.i(t, "tipoffFromType") == 1 && J.i(t, "tipoffFromId") == id) != null ? 1 : 0,
                "topicList", topics, "dynamicFromType", g == null ? 1 : 2, "dynamicFromId", g == null ? 0 : J.i(g, "id"),
                "goodsId", g == null ? null : J.i(g, "id"), "goodsLogoImg", g == null ? "" : J.s(g, "logoImg"), "goodsPrice", g == null ? "" : J.s(g, "price"));
        return vod(o, J.s(d, "dynamicVodParam"));
    }

    /** Adds videoW/videoH/videoTotalTime read from a *VodParam JSON string (0 when none). */
    static JsonObject vod(JsonObject o, String param) {
        int w = 0, h = 0, t = 0;
        if (param.startsWith("{")) {
            try {
                JsonObject p = com.google.gson.JsonParser.parseString(param).getAsJsonObject();
                w = J.i(p, "videoW");
                h = J.i(p, "videoH");
                t = J.i(p, "videoTotalTime");
            } catch (RuntimeException ignored) {
                // malformed parameter: leave zeros
            }
        }
        return J.put(o, "videoW", w, "videoH", h, "videoTotalTime", t);
    }

    static JsonObject topic(Store s, JsonObject t) {
        int id = J.i(t, "id");
        int n = 0;
        for (JsonObject d : s.t("dynamics")) if (J.array(d, "topicIds").contains(new com.google.gson.JsonPrimitive(id))) n++;
        return J.o("id", id, "tagName", J.s(t, "tagName"), "useNum", n);
    }

    /** Topics named in the text as "#name" (new names become topics). */
    static List<Integer> topicIds(Req r) {
        List<Integer> ids = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#\\s]{1,20})").matcher(r.str("dynamicDes") + " " + r.str("title"));
        while (m.find()) {
            String name = m.group(1);
            JsonObject t = r.s.find("topics", o -> J.s(o, "tagName").equals(name));
            if (t == null) t = r.s.add("topics", J.o("tagName", name));
            if (!ids.contains(J.i(t, "id"))) ids.add(J.i(t, "id"));
        }
        return ids;
    }

    static JsonObject owned(Req r, String table, int id) {
        JsonObject o = r.s.need(table, id);
        if (J.i(o, "userId") != r.uid()) throw new Fail(201, "无权操作");
        return o;
    }

    /** Removes comments, likes and favourites of a deleted item. */
    static void dropTarget(Store s, int likeType, int id, int commentType, int favType) {
        s.remove("comments", c -> J.i(c, "fromType") == commentType && J.i(c, "fromId") == id);
        s.remove("likes", l -> J.i(l, "type") == likeType && J.i(l, "fromId") == id);
        s.remove("favorites", f -> J.i(f, "type") == favType && J.i(f, "fromId") == id);
    }

    // ---- targets ----
    static int msgType(int commentType) {
        return commentType == 2 ? 3 : commentType == 3 ? 4 : 1;
    }

    /** The item a message points at: 1 dynamic, 3 answer, 4 temple news. */
    static JsonObject target(Store s, int msgType, int id) {
        return s.get(msgType == 3 ? "answers" : msgType == 4 ? "news" : "dynamics", id);
    }

    static JsonObject likeTarget(Store s, int type, int id) {
        switch (type) {
            case 1: return s.get("dynamics", id);
            case 2: return s.get("news", id) != null ? s.get("news", id) : s.get("questions", id);
            case 3: return s.get("answers", id);
            case 4: return s.get("comments", id);
            default: return null;
        }
    }

    static JsonObject favTarget(Store s, int type, int id) {
        switch (type) {
            case 1: case 2: return s.get("sutras", id);
            case 3: return s.get("news", id);
            case 4: return s.get("answers", id);
            case 5: return s.get("dynamics", id);
            case 6: return ShopApi.goodsOfItem(s, id) != null ? ShopApi.goodsOfItem(s, id) : s.get("goods", id);
            default: return null;
        }
    }

    static String brief(JsonObject t) {
        for (String k : new String[]{"title", "summary", "des", "dynamicDes", "comment"}) if (!J.s(t, k).isEmpty()) return J.s(t, k);
        return "";
    }

    // ---- comments ----
    static JsonObject comment(Req r, JsonObject c, boolean withReplies) {
        int id = J.i(c, "id");
        JsonObject o = r.s.author(J.o("id", id, "comment", J.s(c, "comment"), "createDt", J.s(c, "createDt"), "parentId", J.i(c, "parentId")), J.i(c, "userId"));
        List<JsonObject> replies = r.s.where("comments", x -> J.i(x, "parentId") == id);
        J.put(o, "likesNum", r.s.count("likes", 4, id), "isLikes", r.s.has("likes", r.uid(), 4, id), "commentNum", replies.size(),
                "replyNickName", J.i(c, "replyUserId") == 0 ? "" : r.s.nick(J.i(c, "replyUserId")));
        JsonArray rl = new JsonArray();
        if (withReplies) for (int i = 0; i < Math.min(2, replies.size()); i++) rl.add(comment(r, replies.get(i), false));
        o.add("replyList", rl);
        return o;
    }

    /** Adds validComment and userCommentList (the comment named by commentId, pinned first; null when none). */
    static JsonObject focused(Req r, JsonObject o, int commentType, int fromId) {
        int cid = r.num("commentId");
        JsonArray list = new JsonArray();
        JsonObject c = cid == 0 ? null : r.s.get("comments", cid);
        if (c != null) {
            JsonObject top = J.i(c, "parentId") == 0 ? c : r.s.get("comments", J.i(c, "parentId"));
            if (top != null) list.add(comment(r, top, true));
        }
        J.put(o, "validComment", cid == 0 || c != null, "userCommentList", list.size() == 0 ? null : list);
        return o;
    }

    // ---- questions and answers ----
    static List<JsonObject> answers(Store s, int qid) {
        List<JsonObject> l = s.where("answers", a -> J.i(a, "userQaId") == qid);
        l.sort(Comparator.comparingInt((JsonObject a) -> -s.count("likes", 3, J.i(a, "id"))).thenComparingInt(a -> J.i(a, "id")));
        return l;
    }

    /** A question as the lists show it, with its top answer's summary. */
    static JsonObject qaItem(Req r, JsonObject q) {
        int qid = J.i(q, "id");
        List<JsonObject> ans = answers(r.s, qid);
        JsonObject top = ans.isEmpty() ? null : ans.get(0);
        JsonObject o = J.o("id", qid, "des", J.s(q, "des"), "answerNum", ans.size(), "createDt", J.s(q, "createDt"),
                "answerLogoImgs", ans.stream().limit(3).map(a -> J.s(r.s.user(J.i(a, "userId")), "avatar")).collect(Collectors.joining(",")));
        if (top == null) {
            r.s.author(o, J.i(q, "userId"));
            J.put(o, "answerId", 0, "summary", J.s(q, "content"), "summaryImgs", J.s(q, "qaImgs"), "summaryVod", J.s(q, "qaVod"),
                    "summaryVodParam", J.s(q, "qaVodParam"), "commentNum", 0, "likesNum", r.s.count("likes", 2, qid));
            return vod(o, J.s(q, "qaVodParam"));
        }
        int aid = J.i(top, "id");
        r.s.author(o, J.i(top, "userId"));
        J.put(o, "answerId", aid, "summary", J.s(top, "summary"), "summaryImgs", J.s(top, "summaryImgs"), "summaryVod", J.s(top, "summaryVod"),
                "summaryVodParam", J.s(top, "summaryVodParam"), "commentNum", commentCount(r.s, 2, aid), "likesNum", r.s.count("likes", 3, aid));
        return vod(o, J.s(top, "summaryVodParam"));
    }

    static int commentCount(Store s, int type, int id) {
        return s.where("comments", c -> J.i(c, "fromType") == type && J.i(c, "fromId") == id).size();
    }

    static JsonObject answerItem(Req r, JsonObject a) {
        int id = J.i(a, "id");
        JsonObject q = r.s.get("questions", J.i(a, "userQaId"));
        JsonObject o = r.s.author(J.copy(a), J.i(a, "userId"));
        List<JsonObject> cs = Store.newestFirst(r.s.where("comments", c -> J.i(c, "fromType") == 2 && J.i(c, "fromId") == id && J.i(c, "parentId") == 0));
        JsonArray cl = new JsonArray();
        for (int i = 0; i < Math.min(2, cs.size()); i++) cl.add(comment(r, cs.get(i), true));
        J.put(o, "des", J.s(q, "des"), "commentNum", commentCount(r.s, 2, id), "likesNum", r.s.count("likes", 3, id),
                "isLikes", r.s.has("likes", r.uid(), 3, id), "isFavorites", r.s.has("favorites", r.uid(), 4, id),
                "isInterest", r.s.has("follows", r.uid(), 0, J.i(a, "userId")), "userCommentList", cl.size() == 0 ? null : cl,
                "total", answers(r.s, J.i(a, "userQaId")).size());
        return vod(o, J.s(a, "summaryVodParam"));
    }

    // ---- search ----
    static JsonObject search(Req r) {
        int type = r.num("searchType");
        String kw = r.str("keyword").trim();
        if (!kw.isEmpty()) r.s.add("searches", J.o("userId", r.uid(), "keyword", kw, "searchType", type));
        JsonObject o = J.o("templePage", null, "ritualPage", null, "scripturePage", null, "audioPage", null,
                "userDynamicPage", null, "userPage", null);
        if (type == 0 || type == 1) o.add("templePage", r.page(r.s.where("temples", t -> r.matches(t, "templeName", "content", "city")),
                t -> TempleApi.templeCard(r, t)));
        if (type == 0 || type == 2) o.add("ritualPage", r.page(r.s.where("rituals", x -> r.matches(x, "ritualName", "tagNames")),
                x -> TempleApi.ritualCard(r, x)));
        if (type == 0 || type == 3) o.add("scripturePage", r.page(r.s.where("sutras", x -> J.i(x, "knwlmGroup") == 1 && r.matches(x, "knwlmName", "writer")),
                x -> TempleApi.sutra(r, x)));
        if (type == 0 || type == 4) o.add("audioPage", r.page(r.s.where("sutras", x -> J.i(x, "knwlmGroup") == 2 && r.matches(x, "knwlmName", "writer")),
                x -> TempleApi.sutra(r, x)));
        if (type == 5) o.add("userDynamicPage", r.page(dynList(r), d -> dyn(r, d)));
        if (type == 6) o.add("userPage", r.page(r.s.where("users", u -> r.matches(u, "nickName", "account")), u -> {
            int id = J.i(u, "id");
            return r.s.author(J.o("id", id, "fanNum", r.s.count("follows", 0, id), "fansNum", r.s.count("follows", 0, id),
                    "isInterest", r.s.has("follows", r.uid(), 0, id), "signName", J.s(u, "signName")), id);
        }));
        JsonArray temples = new JsonArray(), rituals = new JsonArray(), audios = new JsonArray(), books = new JsonArray();
        for (JsonObject t : r.s.t("temples")) if (J.i(t, "isHot") == 1) temples.add(TempleApi.templeCard(r, t));
        for (JsonObject x : r.s.t("rituals")) if (J.i(x, "isHot") == 1) rituals.add(TempleApi.ritualCard(r, x));
        for (JsonObject x : r.s.t("sutras")) (J.i(x, "knwlmGroup") == 1 ? books : audios).add(TempleApi.sutra(r, x));
        return J.put(o, "templeRecomList", temples, "ritualRecomList", rituals, "audioRecomList", audios, "scriptureRecomList", books);
    }
}
