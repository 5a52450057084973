// Stands in for the backend's social and share endpoints (api2/SocialApi, ShareApi2, the share-code
// half of ShareApi, album/api/AlbumApi2, user reports of TaskApi): friends and friend requests,
// recommend/search, block, remarks, chat GIFs, share configs and codes, sharing to a user.
package com.tellavo.zao.backend;

import static com.tellavo.zao.backend.BackendServer.on;
import static com.tellavo.zao.backend.Store.o;
import static com.tellavo.zao.backend.Store.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellavo.zao.backend.BackendServer.ApiError;
import com.tellavo.zao.backend.BackendServer.Req;
import com.tellavo.zao.backend.Store.Task;
import com.tellavo.zao.backend.Store.User;
import com.tellavo.zao.backend.im.ImRelay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class SocialRoutes {

    private SocialRoutes() {
    }

    private static List<JsonObject> users(Store s, Collection<String> ids, User viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) out.add(s.userJson(s.user(id), viewer));
        return out;
    }

    private static User other(Store s, Req r) {
        User u = s.user(r.need("remoteid"));
        if (u == r.me()) throw new ApiError(403, "不能对自己操作");
        return u;
    }

    static void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        a.requestsIn.remove(b.id);
        b.requestsIn.remove(a.id);
        friendsChanged(a, b);
    }

    /** Tells both users that their friendship started or ended: their friends lists reload (chat notice 1204). */
    static void friendsChanged(User a, User b) {
        JsonObject text = o("text", a.friends.contains(b.id) ? "你们已经是好友了" : "你们已不再是好友");
        notice(a.id, b.id, 1204, text);
        notice(b.id, a.id, 1204, text);
    }

    /** A chat message that the backend itself sends from one user (or official account) to another. */
    static void notice(String from, String to, int type, JsonObject data) {
        try {
            ImRelay.get().send(from, to, type, data.toString());
        } catch (Exception e) {
            throw new ApiError(500, "发送失败");
        }
    }

    static void register(Store s) {
        on("v1/relation/friend/lists", r -> page(users(s, r.me().friends, r.me()), 0, 1000));
        on("v1/relation/friend/waiting", r -> {
            List<JsonObject> rows = users(s, r.me().requestsIn, r.me());
            // A request's row carries the time the request was sent.
            for (JsonObject row : rows) row.addProperty("time", r.me().requestTimes.get(row.get("userid").getAsString()));
            return page(rows, 0, 1000);
        });
        on("v1/relation/friend/blocklist", r -> page(users(s, r.me().blocked, r.me()), 0, 1000));
        on("v1/relation/friend/recommend", r -> {
            User me = r.me();
            List<String> ids = new ArrayList<>();
            for (User u : s.users.values()) {
                if (!u.guest && u != me && !me.friends.contains(u.id) && !me.hiddenRecommend.contains(u.id) && !me.blocked.contains(u.id)) ids.add(u.id);
            }
            return page(users(s, ids, me), 0, 1000);
        });
        on("v1/relation/action/removerecommend", r -> {
            r.me().hiddenRecommend.add(other(s, r).id);
            return null;
        });
        on("v1/relation/friend/search", r -> {
            String q = r.need("name").trim();
            List<String> ids = new ArrayList<>();
            for (User u : s.users.values()) {
                if (!u.guest && u != r.me() && (u.name.contains(q) || u.id.equals(q) || (u.phone != null && u.phone.endsWith(q)))) ids.add(u.id);
            }
            JsonObject p = page(users(s, ids, r.me()), 0, 1000);
            // Channels whose name matches come with the users; an empty answer carries its empty text.
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject ch : s.channels.values()) {
                if (ch.get("name").getAsString().contains(q)) subs.add(CatalogRoutes.channel(ch, r.me()));
            }
            p.add("subscription", BackendServer.GSON.toJsonTree(subs));
            return Store.searched(p, q);
        });
        on("v1/relation/action/add", r -> {
            User me = r.me();
            User u = other(s, r);
            if (u.blocked.contains(me.id)) throw new ApiError(1002, "对方拒绝添加好友");
            if (me.requestsIn.contains(u.id)) befriend(me, u);
            else if (!me.friends.contains(u.id)) {
                u.requestsIn.add(me.id);
                u.requestTimes.put(me.id, System.currentTimeMillis() / 1000);
            }
            return o("add_status", me.friends.contains(u.id) ? 1 : 2);
        });
        on("v1/relation/action/agree", r -> {
            User u = other(s, r);
            if (!r.me().requestsIn.contains(u.id)) throw new ApiError(403, "好友请求不存在");
            befriend(r.me(), u);
            return o("add_status", 1);
        });
        on("v1/relation/action/refuse", r -> {
            r.me().requestsIn.remove(other(s, r).id);
            return o();
        });
        on("v1/relation/action/del", r -> {
            User u = other(s, r);
            r.me().friends.remove(u.id);
            u.friends.remove(r.me().id);
            friendsChanged(r.me(), u);
            return o();
        });
        on("v1/relation/action/block", r -> {
            User u = other(s, r);
            r.me().friends.remove(u.id);
            u.friends.remove(r.me().id);
            friendsChanged(r.me(), u);
            r.me().blocked.add(u.id);
            r.me().requestsIn.remove(u.id);
            return o();
        });
        on("v1/relation/action/unblock", r -> {
            r.me().blocked.remove(other(s, r).id);
            return o();
        });
        on("v1/user/profile/remark", r -> {
            r.me().remarks.put(other(s, r).id, r.s("name"));
            return o();
        });
        on("v1/relation/action/getuserbycode", r -> {
            String id = invitedBy(s, r);
            if (id == null) throw new ApiError(403, "邀请码无效");
            return s.userJson(s.user(id), r.me());
        });
        on("v1/relation/action/inviteaccept", r -> {
            String id = invitedBy(s, r);
            if (id == null || id.equals(r.me().id)) throw new ApiError(403, "邀请码无效");
            befriend(r.me(), s.user(id));
            return null;
        });
        on("v1/user/profile/interaction", r -> {
            User u = other(s, r);
            return o("zao_me_count", count(s, u, r.me()), "my_zao_count", count(s, r.me(), u), "together", 0);
        });
        on("v1/source/official/account", r -> page(List.of(o("userid", "official", "name", "小助手", "avatar",
                s.channels.values().iterator().next().get("avatar"), "sex", "F", "age", 0)), 0, 10));
        on("v1/user/report/index", r -> {
            s.reports.add(o("user", other(s, r).id, "type", r.i("type", 0), "by", r.me().id));
            return o();
        });
        on("v1/setting/report/config", r -> List.of(o("type", 1, "text", "色情低俗", "goto", ""), o("type", 2, "text", "侵权", "goto", ""),
                o("type", 3, "text", "其他", "goto", ""), o("type", 4, "text", "更多原因", "goto", s.base + "h5/reportuser.html")));
        on("v1/setting/report/report", r -> {
            s.reports.add(o("clip", r.need("clipid"), "type", r.i("type", 0), "by", r.me().id));
            return null;
        });
        // ---- chat GIFs ----
        on("v1/user/chatgif/types", r -> page(List.of(o("index", 0, "type", "1", "icon", s.packages.get("p1").get("cover"),
                "selected_icon", s.packages.get("p1").get("cover")), o("index", 1, "type", "2", "icon", s.packages.get("p2").get("cover"),
                "selected_icon", s.packages.get("p2").get("cover"))), 0, 10));
        BackendServer.Route chatGifs = r -> {
            JsonObject p = s.packages.get("p" + r.i("type", 1));
            List<JsonObject> out = new ArrayList<>();
            if (p != null) {
                for (JsonElement g : p.getAsJsonArray("gifs")) {
                    JsonObject c = g.getAsJsonObject();
                    // The user's newest GIF task for the clip: none -> -1 (tap to make), running -> 0, done -> 2 (sendable).
                    Task made = null;
                    for (Task t : s.tasksOf(r.me(), "gif")) if (t.clip == c && made == null) made = t;
                    boolean done = made != null && made.done();
                    out.add(o("videoid", done ? made.videoId : null, "url", c.get("url"), "cover", c.get("cover"),
                            "pre_cover", c.get("cover"), "clipid", c.get("id"), "width", c.get("width"), "height", c.get("height"), "packageid", p.get("packageid"),
                            "taskid", made == null ? null : made.id, "status", made == null ? -1 : done ? 2 : 0, "sort", out.size(), "time", 0));
                }
            }
            return page(out, 0, 100);
        };
        on("v1/user/chatgif/typelist", chatGifs);
        on("v1/user/chatgif/checkchatgifs", chatGifs);
        on("v1/user/chatgif/retry", r -> o("taskid", s.newTask("gif", r.me(), s.clip(r.need("clipid"))).id));
        on("v1/source/gif/sendgif", r -> o());
        // ---- share ----
        BackendServer.Route config = r -> {
            String what = !r.s("videoid").isEmpty() ? "video:" + r.s("videoid") : !r.s("clipid").isEmpty() ? "clip:" + r.s("clipid")
                    : !r.s("packageid").isEmpty() ? "package:" + r.s("packageid") : "app:" + r.me().id;
            if (what.startsWith("clip:") && s.clip(what.substring(5)).get("categoryid").getAsString().equals("album")) what = "album:" + what.substring(5);
            String[] kv = what.split(":", 2);
            String code = s.shareCode(kv[0], kv[1]);
            // An invite (AddFriendActivity's share) carries the user's own invite code: ZU and its six digits (config 103).
            if ("add_friend".equals(r.s("source"))) code = "ZU" + inviteCode(s, r.me());
            String url = s.base + "h5/help.html?code=" + code;
            JsonObject info = o("code", code, "share_text", "快来和我一起玩，口令：" + code, "content", code, "title", "一起来换脸",
                    "desc", "点开看看", "web_url", url, "together_web_url", url, "icon", s.channels.values().iterator().next().get("avatar"),
                    "share_type", "web", "copy_link_toast", "链接已复制", "copy_code_toast", "口令已复制", "share_miniprogram", 0);
            List<JsonObject> ways = new ArrayList<>();
            // Each kind of share gets the ways that the dialog showing it handles: a template, album or GIF package
            // (VideoClipShareDialog) goes to the apps; a made GIF (PreGifShareDialog) also is saved as a GIF or as a
            // video; other works (PreVideoShareActorDialog) also copy a link and are saved as they are.
            String source = r.s("source");
            String[] types = List.of("clip_mp4", "clip_package", "album_images").contains(source)
                    ? new String[]{"weixin", "weixin_friend", "qq", "qzone"}
                    : "video_gif".equals(source) ? new String[]{"weixin", "qq", "save_gif", "save_video"}
                    : new String[]{"weixin", "weixin_friend", "qq", "qzone", "copy_link", "save_local"};
            for (String w : types) ways.add(o("type", w));
            JsonObject out = o("share_info", info, "share_way", ways, "share_h5_page", url,
                    "code", o("content", code), "can_together", 1, "together_info", info, "share_type", "link");
            faceChecks(s, r.me(), r.s("videoid"), out);
            return out;
        };
        on("v1/share/index/config", config);
        on("v1/share/index/info", config);
        on("v1/share/index/log", r -> null);
        on("v1/share/invite/friend", r -> o("share_way", List.of(o("type", "weixin"), o("type", "qq"), o("type", "copy_link"))));
        for (String kind : new String[]{"video", "gif", "clip", "package", "album", "pic"}) {
            on("v1/share/inner/" + kind, r -> {
                User me = r.me();
                String id = kind.equals("package") ? r.need("packageid") : kind.equals("clip") || kind.equals("album") ? r.need("clipid") : r.need("videoid");
                JsonObject msg = shareMessage(s, kind, id);
                for (String to : r.need("remoteids").split(",")) {
                    User u = s.user(to.trim());
                    if (!me.friends.contains(u.id)) throw new ApiError(403, "只能分享给好友");
                    u.inbox.add(o("from", me.id, "kind", kind, "id", id, "time", System.currentTimeMillis() / 1000));
                }
                // The shared work reaches each friend's chat as the message type of its kind.
                for (String to : r.need("remoteids").split(",")) {
                    try {
                        ImRelay.get().send(me.id, to.trim(), SHARE_TYPES.get(kind), msg.toString());
                    } catch (Exception e) {
                        throw new ApiError(500, "发送失败");
                    }
                }
                return null;
            });
        }
        on("v1/source/profile/clipcode", r -> o("clip", s.clipFor(s.clip(shared(s, r, "clip")), r.user), "display_code", Store.codeIn(r.s("code"))));
        on("v1/source/profile/albumcode", r -> o("clip", s.clipFor(s.clip(shared(s, r, "album")), r.user), "display_code", Store.codeIn(r.s("code"))));
        on("v1/source/gif/packagecode", r -> o("package", CatalogRoutes.pkg(s.packages.get(shared(s, r, "package"))), "display_code", Store.codeIn(r.s("code"))));
        on("v1/source/together/check", r -> {
            String v = s.shareCodes.get(Store.codeIn(r.s("code")));
            if (v == null || !v.startsWith("video:")) return o("display_code", Store.codeIn(r.s("code")), "valid", 0);
            Task t = CatalogRoutes.videoTask(s, v.substring(6));
            return o("display_code", Store.codeIn(r.s("code")), "valid", 1, "source", s.videoJson(t), "clip", s.clipFor(t.clip, r.user));
        });
        on("v1/source/together/info", r -> {
            Task t = CatalogRoutes.videoTask(s, shared(s, r, "video"));
            JsonObject c = s.clipFor(t.clip, r.user);
            // The inviter's face stays in the slot it filled (feature_url); the one who joins fills the others.
            JsonArray faces = s.madeFaces(t);
            for (JsonElement f : faces) {
                for (JsonObject mine : s.user(t.owner).features) {
                    if (mine.get("featureid").getAsString().equals(t.slots.get(f.getAsJsonObject().get("id").getAsString()))) {
                        f.getAsJsonObject().add("feature_url", mine.get("raw_thumb"));
                        f.getAsJsonObject().addProperty("userid", t.owner);
                    }
                }
            }
            c.add("faces", faces);
            return c;
        });
    }

    /** A user's invite code: the six digits that the user was given at registration. */
    private static String inviteCode(Store s, User u) {
        for (java.util.Map.Entry<String, String> e : s.userCodes.entrySet()) if (e.getValue().equals(u.id)) return e.getKey();
        throw new ApiError(403, "用户不存在");
    }

    /** The user whose invite code (ZU and six digits) is in the pasted text that the app sends; null for none. */
    private static String invitedBy(Store s, Req r) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("ZU(\\d{6})").matcher(r.need("code"));
        return m.find() ? s.userCodes.get(m.group(1)) : null;
    }

    /**
     * The checks before a work is shared, from the faces it was made with: the user's own face not yet verified
     * (need_verify), a friend's face until the work was sent to that friend (need_share), the face of someone
     * who is not a friend (has_stranger).
     */
    static void faceChecks(Store s, User me, String videoId, JsonObject out) {
        List<JsonObject> verify = new ArrayList<>();
        List<JsonObject> friends = new ArrayList<>();
        List<JsonObject> strangers = new ArrayList<>();
        List<String> faces = new ArrayList<>();
        for (Task t : s.tasks.values()) if (t.videoId.equals(videoId)) faces.addAll(t.faces);
        for (String id : faces) {
            for (User u : s.users.values()) {
                for (JsonObject f : u.features) {
                    if (!f.get("featureid").getAsString().equals(id)) continue;
                    JsonObject user = o("userid", u.id, "name", u.name, "avatar", u.avatar, "remarkname", me.remarks.getOrDefault(u.id, ""));
                    if (u == me && f.get("verify").getAsInt() == 0) {
                        verify.add(o("featureid", id, "thumb_blur", f.has("blur") ? f.get("blur") : f.get("cover"), "thumb_raw", f.get("raw_thumb"),
                                "remote_faceid", f.get("remote_faceid"), "verify_level", f.get("verify_level")));
                    } else if (u != me && !me.friends.contains(u.id)) {
                        strangers.add(user);
                    } else if (u != me && u.inbox.stream().noneMatch(m -> m.get("from").getAsString().equals(me.id) && m.get("id").getAsString().equals(videoId))) {
                        friends.add(user);
                    }
                }
            }
        }
        out.addProperty("need_verify", verify.isEmpty() ? 0 : 1);
        out.add("need_verify_feature_info", BackendServer.GSON.toJsonTree(verify));
        out.addProperty("need_share", friends.isEmpty() ? 0 : 1);
        out.add("need_share_info", BackendServer.GSON.toJsonTree(friends));
        out.addProperty("has_stranger", strangers.isEmpty() ? 0 : 1);
        out.add("has_stranger_user_info", BackendServer.GSON.toJsonTree(strangers));
    }

    private static final java.util.Map<String, Integer> SHARE_TYPES = java.util.Map.of("video", 2001, "gif", 2002, "clip", 2004,
            "package", 2005, "album", 2006, "pic", 2007);

    /** The chat message data of a shared work, in the shape the chat bubble of its type reads. */
    private static JsonObject shareMessage(Store s, String kind, String id) {
        switch (kind) {
            case "package": {
                JsonObject p = s.packages.get(id);
                if (p == null) throw new ApiError(403, "表情包不存在");
                return o("id", id, "title", p.get("name"), "square_cover", p.get("square_cover"), "action_content", "分享了表情包");
            }
            case "clip":
            case "album": {
                JsonObject c = s.clip(id);
                return o("id", id, "title", c.get("title"), "cover", c.get("cover"), "pre_cover", c.get("pre_cover"),
                        "width", c.get("width"), "height", c.get("height"), "index", 0, "action_content", "分享了素材");
            }
            case "pic": {
                JsonObject v = s.videoJson(CatalogRoutes.videoTask(s, id));
                v.addProperty("picid", id);
                return v;
            }
            default:
                return s.videoJson(CatalogRoutes.videoTask(s, id));
        }
    }

    private static String shared(Store s, Req r, String kind) {
        String v = s.shareCodes.get(Store.codeIn(r.need("code")));
        if (v == null || !v.startsWith(kind + ":")) throw new ApiError(403, "口令无效");
        return v.substring(kind.length() + 1);
    }

    /** How many works one user has shared to the other. */
    private static int count(Store s, User from, User to) {
        int n = 0;
        for (JsonObject m : to.inbox) n += m.get("from").getAsString().equals(from.id) ? 1 : 0;
        return n;
    }
}
