// Stands in for the backend's catalogue endpoints (video/api/VideoApiService, api2/SearchApi, the
// catalogue half of api2/ShareApi and TaskApi, subscribe/api/SubscriptionApi,
// material/service/MaterialService, album/api/AlbumApi lists): categories, templates with paging,
// detail, search, collect/uncollect, GIF packages, album and magic-image templates, channels.
package com.tellavo.zao.backend;

import static com.tellavo.zao.backend.BackendServer.on;
import static com.tellavo.zao.backend.Store.o;
import static com.tellavo.zao.backend.Store.page;
import static com.tellavo.zao.backend.Store.theme;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellavo.zao.backend.BackendServer.Req;
import com.tellavo.zao.backend.Store.User;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

final class CatalogRoutes {

    private CatalogRoutes() {
    }

    /** Templates of a category ("" for all video templates), as ClipTheme entries {theme, source}. */
    static List<JsonObject> themes(Store s, String category, String query, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.clips.values()) {
            String cat = c.get("categoryid").getAsString();
            boolean video = cat.startsWith("c");
            // No category (search, topics): the video and album templates; the first category ("推荐") also shows the albums.
            if (category.isEmpty() ? !video && !cat.equals("album") : !cat.equals(category) && !(category.equals("c1") && cat.equals("album"))) continue;
            if (!query.isEmpty() && !c.get("title").getAsString().contains(query) && !c.get("desc").getAsString().contains(query)
                    && !c.get("label").toString().contains("\"" + query + "\"")) continue;
            out.add(theme(cat.equals("album") ? 103 : 100, s.clipFor(c, u)));
        }
        return out;
    }

    static JsonObject pkg(JsonObject p) {
        JsonObject c = p.deepCopy();
        c.remove("gifs");
        return c;
    }

    static void register(Store s) {
        on("v1/source/category/list", r -> o("main", s.categories, "others",
                List.of(o("title", "全部分类", "list", s.categories))));
        on("v1/source/lists/category", r -> page(s.categories, 0, s.categories.size()));
        // The first category also carries the campaign's cover and the materials card, each with the link the app follows.
        // It also shows a section title, a topic card and the two other kinds of recommend card (type 2 and 3).
        List<JsonObject> links = List.of(
                theme(105, o("title", "精彩推荐")),
                theme(101, o("title", "#风景", "desc", "山海之间，换上你的脸", "text_color", "255,255,255", "bg_color", new Color(43, 196, 138).getRGB(),
                        "decoration_color", List.of("255,90,95", "59,163,255", "124,92,255", "255,200,80"),
                        "pre_cover", List.of(s.clip("clip2").get("cover"), s.clip("clip3").get("cover")),
                        "goto", "zaoapp://typed_clip_list?type=4&id=l1&name=风景")),
                theme(104, o("id", "r2", "type", 2, "title", "每日精选", "desc", "订阅频道，新模板早知道", "color", "90,90,200",
                        "cover", s.image("media/r2.png", new Color(90, 90, 200)), "goto", "zaoapp://subscribe_profile?channel_id=ch1")),
                theme(104, o("id", "r3", "type", 3, "title", "表情包·开心", "desc", "做一套自己的表情包", "color", "250,120,80",
                        "cover", s.image("media/r3.png", new Color(250, 120, 80)), "goto", "zaoapp://gif_package?package_id=p1&clip_id="
                        + s.packages.get("p1").getAsJsonArray("gifs").get(0).getAsJsonObject().get("id").getAsString())),
                theme(102, o("id", "act1", "title", "换脸挑战赛", "desc", "参加活动，做一段挑战视频", "bg_color", "255,90,95",
                        "title_color", "255,255,255", "desc_color", "255,255,255", "cover_url", s.image("media/act1.png", new Color(255, 90, 95)),
                        "goto", "zaoapp://activity_index?id=act1")),
                theme(104, o("id", "r1", "type", 1, "title", "我的素材", "desc", "上传视频，做成你的模板", "color", "59,163,255",
                        "cover", s.image("media/r1.png", new Color(59, 163, 255)), "goto", "zaoapp://content_list")));
        on("v1/source/theme/clip", r -> {
            List<JsonObject> list = themes(s, r.s("categoryid"), "", r.user);
            if (r.s("categoryid").equals("c1")) list.addAll(links);
            JsonObject p = page(list, r.i("index", 0), r.i("count", 20));
            // The tip row that a category list shows once two templates are listed.
            p.add("tips", o("text", "为你更新了推荐", "tip_text", "看过了？点击刷新", "threshold", 2, "enable", true));
            return p;
        });
        // A category's own list (the category screen sends its name too); otherwise "name" narrows all templates by title or label (a topic's list).
        on("v1/source/lists/getcliplist", r -> {
            boolean category = s.categories.stream().anyMatch(c -> c.get("categoryid").getAsString().equals(r.s("id")));
            return page(themes(s, category ? r.s("id") : "", category ? "" : r.s("name"), r.user), r.i("index", 0), r.i("count", 20));
        });
        on("v1/search/videoclip/theme", r -> {
            JsonObject p = page(themes(s, "", r.s("search"), r.user), r.i("index", 0), r.i("count", 20));
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject ch : s.channels.values()) {
                if (ch.get("name").getAsString().contains(r.s("search"))) subs.add(channel(ch, r.user));
            }
            p.add("subscription", BackendServer.GSON.toJsonTree(subs));
            return Store.searched(p, r.s("search"));
        });
        BackendServer.Route profile = r -> s.clipFor(s.clip(r.need("clipid")), r.user);
        on("v1/source/profile/clip", profile);
        on("v1/source/myyh/profile", profile);
        on("v1/content/index/detail", r -> {
            JsonObject c = s.clip(r.need("clipid"));
            // The album screen reads the template and its pictures from the same detail answer.
            JsonObject out = s.clipFor(c, r.user);
            out.add("clip", s.clipFor(c, r.user));
            out.add("lists", pictures(c));
            return out;
        });
        on("v1/album/source/lists", r -> {
            JsonObject c = s.clip(r.need("clipid"));
            return o("clip", s.clipFor(c, r.user), "lists", pictures(c));
        });
        on("v1/source/profile/video", r -> {
            Store.Task t = videoTask(s, r.need("videoid"));
            JsonObject c = s.clipFor(t.clip, r.user);
            // The video names its maker; each slot shows the face put in it (feature_url), and the maker is asked once whether the video is satisfying.
            c.addProperty("ownerid", t.owner);
            JsonArray faces = s.madeFaces(t);
            for (JsonElement f : faces) {
                for (User u : s.users.values()) {
                    for (JsonObject face : u.features) {
                        if (face.get("featureid").equals(f.getAsJsonObject().get("featureid"))) f.getAsJsonObject().add("feature_url", face.get("raw_thumb"));
                    }
                }
            }
            c.add("faces", faces);
            c.addProperty("display_satisfaction", r.user != null && r.user.id.equals(t.owner) && t.satisfaction == 0 ? 1 : 0);
            return c;
        });
        on("v1/recommend/clip/next", r -> {
            List<JsonObject> next = new ArrayList<>();
            boolean after = false;
            for (JsonObject c : s.clips.values()) {
                if (after && c.get("categoryid").getAsString().startsWith("c") && next.size() < 3) next.add(s.clipFor(c, r.user));
                after |= c.get("id").getAsString().equals(r.s("clipid"));
            }
            return o("clip_list", next);
        });
        on("v1/source/myyh/lists", r -> page(themes(s, "myyh", "", r.user), r.i("index", 0), r.i("count", 20)));
        // The top section of one magic-image type: its templates, each marked with the type.
        on("v1/source/motu/top", r -> {
            String type = r.need("type");
            List<JsonObject> lists = themes(s, type, "", r.user);
            for (JsonObject t : lists) t.getAsJsonObject("source").addProperty("motu_type", type);
            return o("id", type, "title", type, "aspect_ratio", List.of(3, 4), "goto", "", "lists", lists);
        });
        on("v1/user/collect/theme", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : r.me().collected) out.add(theme(100, s.clipFor(s.clip(id), r.user)));
            return page(out, r.i("index", 0), r.i("count", 20));
        });
        on("v1/user/collect/add", r -> {
            s.clip(r.need("clipid"));
            r.me().collected.add(r.need("clipid"));
            return null;
        });
        on("v1/user/collect/del", r -> {
            r.me().collected.remove(r.need("clipid"));
            return null;
        });
        // One config per search screen (common/bean/SearchConfig): "recent" holds plain words, "recommend" tags with a goto.
        on("v1/search/config/pull", r -> o(
                "video", o("placeholder", "搜索模板", "title", "搜索", "default", "", "recent", List.of("城市", "海边"),
                        "recommend", List.of(o("name", "日落", "id", "t1", "goto", ""), o("name", "雪山", "id", "t2", "goto", ""))),
                "gif", o("placeholder", "搜索表情", "title", "搜索", "default", "", "recent", List.of("电影", "表情包"),
                        "recommend", List.of(o("name", "表情包", "id", "g1", "goto", "")))));
        on("v1/search/gifclip/index", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject p : s.packages.values()) {
                for (JsonElement g : p.getAsJsonArray("gifs")) {
                    if (g.getAsJsonObject().get("title").getAsString().contains(r.s("search"))) out.add(g);
                }
            }
            return Store.searched(page(out, 0, out.size() + 1), r.s("search"));
        });
        on("v1/source/lists/package", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : s.packages.values()) out.add(pkg(p));
            return page(out, r.i("index", 0), r.i("count", 20));
        });
        on("v1/source/lists/gifclip", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject p : s.packages.values()) {
                if (r.s("packageid").isEmpty() || p.get("packageid").getAsString().equals(r.s("packageid"))) {
                    p.getAsJsonArray("gifs").forEach(out::add);
                }
            }
            return page(out, r.i("index", 0), r.i("count", 20));
        });
        // Channels (subscribe/api/SubscriptionApi).
        on("v1/relation/subscribe/profile", r -> channel(channel(s, r), r.user));
        on("v1/relation/subscribe/follow", r -> {
            r.me().channels.add(channel(s, r).get("id").getAsString());
            return null;
        });
        on("v1/relation/subscribe/leave", r -> {
            r.me().channels.remove(channel(s, r).get("id").getAsString());
            return null;
        });
        on("v1/relation/subscribe/clipList", r -> page(themes(s, channel(s, r).get("category").getAsString(), "", r.user),
                r.i("index", 0), r.i("count", 20)));
        on("v1/relation/subscribe/reportConf", r -> List.of(o("type", 1, "text", "内容低俗"), o("type", 2, "text", "侵权")));
        on("v1/relation/subscribe/report", r -> {
            s.reports.add(o("channel", channel(s, r).get("id"), "type", r.i("type", 0), "content", r.s("content"), "by", r.me().id));
            return null;
        });
        // User-made templates (material/service/MaterialService): the user's uploads, each labelled by its review status, under the list's header image.
        String materialsHeader = s.image("media/materials.png", new Color(59, 163, 255));
        on("v1/content/index/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject up : r.me().uploads) {
                out.add(o("theme", 100, "source", o("id", up.get("clipid"), "url", up.get("url"), "cover", up.get("cover"),
                        "title", up.get("title"), "desc", up.get("title"), "allow_remove", 1, "material_status", up.get("status_num"),
                        "material_goto", "zaoapp://content_publish?type=video&clip_id=" + up.get("clipid").getAsString(),
                        "material_label", o("text", up.get("status").getAsString().equals("published") ? "已发布" : "审核中"))));
            }
            JsonObject p = page(out, r.i("index", 0), r.i("count", 20));
            p.addProperty("empty_image", materialsHeader);
            return p;
        });
        on("v1/content/index/publish", r -> material(r, 13));
        on("v1/content/index/remove", r -> material(r, -1));
        on("v1/content/index/deleteclipbatch", r -> {
            List<String> ids = List.of(r.need("clipids").split(","));
            r.me().uploads.removeIf(u -> ids.contains(u.get("clipid").getAsString()));
            ids.forEach(s.clips::remove);
            return null;
        });
        on("v1/content/index/button", r -> o("video_url", s.base + "h5/help.html", "album_url", s.base + "h5/help.html"));
        on("v1/source/upload/lists", r -> page(r.me().uploads, r.i("index", 0), r.i("count", 20)));
    }

    private static Object material(Req r, int status) {
        for (JsonObject up : r.me().uploads) {
            if (up.get("clipid").getAsString().equals(r.need("clipid"))) {
                if (status < 0) {
                    r.me().uploads.remove(up);
                    BackendServer.store.clips.remove(r.need("clipid"));
                } else {
                    up.addProperty("status_num", status);
                    up.addProperty("status", "published");
                }
                return null;
            }
        }
        throw new BackendServer.ApiError(403, "素材不存在");
    }

    static Store.Task videoTask(Store s, String videoId) {
        for (Store.Task t : s.tasks.values()) {
            if (videoId.equals(t.videoId) && t.done()) return t;
        }
        throw new BackendServer.ApiError(403, "视频不存在");
    }

    /** The pictures of an album template: one per face slot, cut from the template's cover. */
    private static JsonElement pictures(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            out.add(o("picid", c.get("id").getAsString() + "_" + i, "url", c.get("cover"), "cover", c.get("cover"),
                    "width", 540, "height", 960, "faces", c.get("faces")));
        }
        return BackendServer.GSON.toJsonTree(out);
    }

    private static JsonObject channel(Store s, Req r) {
        JsonObject ch = s.channels.get(r.need("channel_id"));
        if (ch == null) throw new BackendServer.ApiError(403, "频道不存在");
        return ch;
    }

    static JsonObject channel(JsonObject ch, User u) {
        JsonObject c = ch.deepCopy();
        c.addProperty("followed", u != null && u.channels.contains(c.get("id").getAsString()) ? 1 : 0);
        int fans = 0;
        for (User x : BackendServer.store.users.values()) fans += x.channels.contains(c.get("id").getAsString()) ? 1 : 0;
        c.addProperty("fans_count", fans);
        c.addProperty("clips_count", themes(BackendServer.store, c.get("category").getAsString(), "", u).size());
        return c;
    }
}
