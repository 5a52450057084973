// Stands in for the backend's data store: the in-memory state of the backend stand-in (users,
// sessions, SMS codes, faces, tasks, friends, shares) and its seed catalogue (categories, video
// templates, GIF packages, magic-image and album templates, photo-studio styles, channels) with the
// small media files it serves itself.
package com.tellavo.zao.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellavo.zao.backend.im.ImRelay;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public final class Store {

    /** Time a make task takes before its result is ready. */
    static long makeMillis = 3000;
    /** Renders the renderer runs at once; more unfinished tasks than this make a queue. */
    static int renderSlots = 8;
    /** A user's makes beyond this many rendering ones wait in the user's queue (status 4) until one ends. */
    static final int RUNNING_MAKES = 2;
    static final List<String> MAKE_KINDS = List.of("video", "gif", "album", "myyh");

    public static final class Media {
        final String type;
        final byte[] data;

        Media(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public static final class User {
        public final String id;
        public String name;
        public String phone;
        public boolean guest;
        String avatar;
        String desc = "";
        int eula;
        final long time = System.currentTimeMillis() / 1000;
        final Map<String, String> remarks = new HashMap<>();
        public final Set<String> friends = new LinkedHashSet<>();
        final Set<String> requestsIn = new LinkedHashSet<>();
        /** When each request in was sent (seconds), by the requester's id. */
        final Map<String, Long> requestTimes = new HashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> hiddenRecommend = new LinkedHashSet<>();
        final Set<String> collected = new LinkedHashSet<>();
        final Set<String> channels = new LinkedHashSet<>();
        final List<JsonObject> features = new ArrayList<>();
        final List<JsonObject> inbox = new ArrayList<>();
        final List<JsonObject> uploads = new ArrayList<>();
        String featureId;
        int recommendFriend = 1;
        String taskFinishNotice = "1";

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A make task: a video, GIF, album, magic image, photo-studio or preview task. */
    public static final class Task {
        final String id;
        final String kind;
        final String owner;
        final JsonObject clip;
        final long created = System.currentTimeMillis();
        String videoId;
        boolean cancelled;
        boolean removed;
        /** Feature ids of the faces the task renders; set when a face goes away before the render ends. */
        final List<String> faces = new ArrayList<>();
        String failure;
        /** The owner's makes that were unfinished when this one was made: it waits while two of them render. */
        final List<Task> ahead = new ArrayList<>();
        /** When the render began; 0 while the task waits in its owner's queue. */
        long started;
        /** The face slot each face fills (slot id → feature id), as the make named them. */
        final Map<String, String> slots = new HashMap<>();
        /** The maker's feedback on the made video: 1 satisfied, 2 not; 0 before it is given. */
        int satisfaction;
        /** An album task's picture: the template picture it was made from (album/make's picid). */
        String picId;

        Task(String id, String kind, String owner, JsonObject clip) {
            this.id = id;
            this.kind = kind;
            this.owner = owner;
            this.clip = clip;
        }

        int progress() {
            if (cancelled || waiting()) return 0;
            return makeMillis <= 0 ? 100 : (int) Math.min(100, (System.currentTimeMillis() - started) * 100 / makeMillis);
        }

        /** True while the task waits; its render begins once fewer than two makes ahead of it render. */
        boolean waiting() {
            if (started == 0 && ahead.stream().filter(Task::rendering).count() < RUNNING_MAKES) {
                // It began at the first moment, once the makes ahead of it had begun, that fewer than two of them rendered, not when it is next asked about.
                List<Task> run = ahead.stream().filter(t -> t.started > 0 && !t.cancelled && !t.removed && t.failure == null).toList();
                long from = Math.max(created, run.stream().mapToLong(t -> t.started).max().orElse(0));
                List<Long> moments = new ArrayList<>(List.of(from));
                for (Task t : run) if (t.started + makeMillis > from) moments.add(t.started + makeMillis);
                moments.sort(null);
                for (long m : moments) {
                    if (run.stream().filter(t -> t.started <= m && m < t.started + makeMillis).count() < RUNNING_MAKES) {
                        started = m;
                        break;
                    }
                }
            }
            return started == 0;
        }

        /** Waiting or rendering: not done, failed, cancelled (given up) or removed. */
        boolean open() {
            return !cancelled && !removed && failure == null && progress() < 100;
        }

        boolean rendering() {
            return open() && !waiting();
        }

        /** Place in the owner's queue: 1 when no waiting make is ahead of it. */
        int place() {
            return 1 + (int) ahead.stream().filter(t -> t.open() && t.waiting()).count();
        }

        /** Seconds until the render begins: the renders ahead free their slots one after another. */
        int waitSeconds() {
            List<Long> left = new ArrayList<>();
            for (Task t : ahead) if (t.rendering()) left.add(t.started + makeMillis - System.currentTimeMillis());
            left.sort(null);
            int k = place() - 1;
            return left.isEmpty() ? 1 : (int) Math.max(1, (left.get(k % left.size()) + k / left.size() * makeMillis) / 1000);
        }

        boolean done() {
            return failure == null && progress() >= 100;
        }
    }

    final String base;
    /** Where media (images, GIFs, videos, uploads) are served: the HTTPS server. */
    final String mediaBase;
    final Random random = new Random();
    private int seq = 1000;
    final Map<String, Media> media = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> phoneUsers = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> registrations = new HashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, String> shareCodes = new HashMap<>();
    final Map<String, String> userCodes = new HashMap<>();
    final Map<String, JsonObject> uploadsByGuid = new HashMap<>();
    final List<JsonObject> categories = new ArrayList<>();
    final Map<String, JsonObject> clips = new LinkedHashMap<>();
    final Map<String, JsonObject> packages = new LinkedHashMap<>();
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final List<JsonObject> photoStyles = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();

    Store(String base, String mediaBase) {
        this.base = base;
        this.mediaBase = mediaBase;
        seed();
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    public User userBySession(String session) {
        String id = session == null ? null : sessions.get(session);
        return id == null ? null : users.get(id);
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new BackendServer.ApiError(403, "用户不存在");
        return u;
    }

    User newUser(boolean guest, String name) {
        User u = new User(newId(guest ? "g" : "u"), name);
        u.guest = guest;
        u.avatar = ""; // the avatar is the face the user sets (v1/user/feature/set)
        users.put(u.id, u);
        userCodes.put(String.valueOf(100000 + random.nextInt(900000)), u.id);
        return u;
    }

    String newSession(User u) {
        String s = "s" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.id;
        sessions.put(s, u.id);
        return s;
    }

    /** Ends every session of the user (logout, or a new login elsewhere); the chat server drops its connection. */
    void endSessions(User u) {
        sessions.values().removeIf(u.id::equals);
        ImRelay.get().drop(u.id);
    }

    JsonObject clip(String id) {
        JsonObject c = clips.get(id);
        if (c == null) throw new BackendServer.ApiError(403, "模板不存在");
        return c;
    }

    /** A copy of the clip as one user sees it (collected or not). */
    JsonObject clipFor(JsonObject clip, User u) {
        JsonObject c = clip.deepCopy();
        boolean col = u != null && u.collected.contains(clip.get("id").getAsString());
        c.addProperty("is_collected", col ? 1 : 0);
        if (clip.has("subscription")) {
            String ch = clip.getAsJsonObject("subscription").get("id").getAsString();
            JsonObject sub = channels.get(ch).deepCopy();
            sub.addProperty("followed", u != null && u.channels.contains(ch) ? 1 : 0);
            c.add("subscription", sub);
        }
        return c;
    }

    static JsonObject theme(int theme, JsonElement source) {
        return o("theme", theme, "source", source);
    }

    JsonObject userJson(User u, User viewer) {
        String rel = viewer == null ? null : viewer.remarks.get(u.id);
        int add = viewer == null ? 0 : viewer.friends.contains(u.id) ? 1 : u.requestsIn.contains(viewer.id) ? 2 : 0;
        JsonObject feature = null;
        for (JsonObject f : u.features) {
            if (f.get("featureid").getAsString().equals(u.featureId)) feature = o("featureid", u.featureId, "raw_thumb", f.get("raw_thumb"));
        }
        // status: the viewer's relation to u as the add-friend rows read it (0 none, 1 request sent, 3 friends).
        return o("userid", u.id, "name", u.name, "sex", "F", "age", 20, "avatar", u.avatar, "desc", u.desc,
                "time", u.time, "status", viewer == null ? 0 : viewer.friends.contains(u.id) ? 3 : u.requestsIn.contains(viewer.id) ? 1 : 0, "remarkname", rel == null ? "" : rel, "add_status", add,
                "can_add_by_code", 1, "feature_info", feature, "goto", viewer == u ? o("edit_profile", web("h5/edit_profile.html")) : null);
    }

    /** A video of a user's productions, as models/db/Video reads it. */
    JsonObject videoJson(Task t) {
        JsonObject c = t.clip;
        boolean done = t.done();
        return o("videoid", t.videoId, "taskid", t.id, "clipid", c.get("id"), "url", done ? c.get("url") : null,
                "cover", c.get("cover"), "pre_cover", c.get("cover"), "cover_square", c.get("cover"), "width", c.get("width"),
                "height", c.get("height"), "title", c.get("title"), "desc", c.get("desc"), "mode", c.get("mode"),
                "create_time", t.created / 1000, "time", String.valueOf(t.created / 1000), "status", t.failure != null ? 2 : done ? 0 : t.waiting() ? 4 : 1,
                "error_instruction", t.failure,
                "faces", c.get("faces"), "ownerid", t.owner, "thumb", new JsonArray(), "label", new JsonArray(),
                "wait_task_num", t.waiting() ? t.place() : 0, "wait_time", t.waiting() ? t.waitSeconds() : 0, "packageid", c.get("packageid"));
    }

    /** Status of a task, as task/TaskProgress reads it: status 4 and progress 100 when done, status 4 and progress 0 while it waits. */
    JsonObject progressJson(Task t) {
        boolean done = t.done();
        return o("progress", t.progress(), "status", t.cancelled ? 2 : done || t.waiting() ? 4 : 1, "url", done ? t.clip.get("url") : null,
                "cover", t.clip.get("cover"), "videoid", done ? t.videoId : null, "wait_task_num", t.waiting() ? t.place() : 0, "wait_time", t.waiting() ? t.waitSeconds() : 0,
                "prediction_time", (int) (makeMillis / 1000), "place", "", "node", new JsonArray());
    }

    /** The template's faces as the made video shows them: each slot with the face the maker put in it. */
    JsonArray madeFaces(Task t) {
        JsonArray faces = t.clip.getAsJsonArray("faces").deepCopy();
        for (JsonElement f : faces) f.getAsJsonObject().addProperty("featureid", t.slots.get(f.getAsJsonObject().get("id").getAsString()));
        return faces;
    }

    Task newTask(String kind, User u, JsonObject clip) {
        Task t = new Task(newId("t"), kind, u.id, clip);
        t.videoId = newId("v");
        for (Task o : tasks.values()) {
            if (o.owner.equals(u.id) && MAKE_KINDS.contains(kind) && MAKE_KINDS.contains(o.kind) && o.open()) t.ahead.add(o);
        }
        t.waiting();
        tasks.put(t.id, t);
        return t;
    }

    Task task(String id, User u) {
        Task t = tasks.get(id);
        if (t == null || !t.owner.equals(u.id)) throw new BackendServer.ApiError(403, "任务不存在");
        return t;
    }

    List<Task> tasksOf(User u, String... kinds) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.owner.equals(u.id) && !t.removed && !t.cancelled && List.of(kinds).contains(t.kind)) out.add(0, t);
        }
        return out;
    }

    /** Share codes carry their kind as a prefix (the app's clipboard patterns, config 103, tell them apart by it). */
    static final Map<String, String> CODE_PREFIX = Map.of("video", "ZJ", "clip", "ZC", "album", "ZA", "package", "ZG", "app", "ZI");

    /** The share code inside a pasted text (the app sends the whole clipboard text). */
    static String codeIn(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Z[JCAGI]\\d{8}").matcher(text);
        return m.find() ? m.group() : text.trim();
    }

    /** One item keeps one code: the code made at its first share is given again. */
    String shareCode(String kind, String id) {
        for (Map.Entry<String, String> e : shareCodes.entrySet()) {
            if (e.getValue().equals(kind + ":" + id)) return e.getKey();
        }
        String code = CODE_PREFIX.getOrDefault(kind, "ZI") + (10000000 + random.nextInt(90000000));
        shareCodes.put(code, kind + ":" + id);
        return code;
    }

    /** A page of a list, as api/PagedResult reads it; index is the offset of the page. */
    static JsonObject page(List<?> all, int index, int count) {
        if (count <= 0) count = 20;
        int from = Math.max(0, Math.min(index, all.size()));
        int to = Math.min(all.size(), from + count);
        return o("lists", all.subList(from, to), "index", to, "remain", to < all.size() ? 1 : 0,
                "count", to - from, "total", all.size(), "all_count", all.size());
    }

    /** A search's answer: when it found nothing (nor any channel), the text the app shows for that (empty_text). */
    static JsonObject searched(JsonObject page, String query) {
        JsonElement subs = page.get("subscription");
        if (page.get("total").getAsInt() == 0 && (subs == null || subs.getAsJsonArray().isEmpty())) {
            page.addProperty("empty_text", "没有找到与“" + query + "”相关的内容");
        }
        return page;
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], BackendServer.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    // ---- media ----

    String image(String path, Color color) {
        media.put(path, new Media("image/png", picture(color, "png")));
        return mediaBase + path;
    }

    String gif(String path, Color color) {
        media.put(path, new Media("image/gif", picture(color, "gif")));
        return mediaBase + path;
    }

    String video(String path) {
        // A bare MP4 header box: the player stand-in needs a file to open, not real frames.
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        media.put(path, new Media("video/mp4", ftyp));
        return mediaBase + path;
    }

    String page(String path, String title) {
        String html = "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + title + "（本机后端替身提供的页面）</p></body></html>";
        media.put(path, new Media("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
        return base + path;
    }

    /** A page's link as the app opens it from a goto (SchemeRouter opens https web links only): on the media server that serves it. */
    String web(String path) {
        return mediaBase + path;
    }

    String file(String path, String type, byte[] data) {
        media.put(path, new Media(type == null ? "application/octet-stream" : type, data));
        return mediaBase + path;
    }

    private static byte[] picture(Color color, String format) {
        BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 48, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- seed catalogue ----

    private void seed() {
        String[][] cats = {{"c1", "推荐", "255,90,95"}, {"c2", "搞笑", "59,163,255"}, {"c3", "影视", "124,92,255"}, {"c4", "音乐", "43,196,138"}};
        String[][] titles = {{"城市夜跑", "海边日落", "雪山之巅"}, {"办公室趣事", "猫咪大战", "跳舞挑战"},
                {"经典电影片段", "武侠对决", "科幻冒险"}, {"演唱会现场", "街头说唱", "钢琴独奏"}};
        for (int i = 0; i < cats.length; i++) {
            categories.add(o("categoryid", cats[i][0], "name", cats[i][1], "type", "1", "color", cats[i][2], "is_hot", i == 0));
            for (int j = 0; j < 3; j++) {
                addClip("clip" + (i * 3 + j + 1), titles[i][j], cats[i][0], 0, Color.getHSBColor((i * 3 + j) / 12f, 0.5f, 0.9f));
            }
        }
        // A video template in safe mode: its works play on the safe page, whose texts open these pages.
        addClip("clip13", "星光合拍", "c1", 1, new Color(150, 90, 200));
        page("h5/protect.html", "安全模式");
        page("h5/protect_verified.html", "安全模式：已验证");
        addClip("myyh1", "魔法写真·古风", "myyh", 0, new Color(200, 150, 90));
        addClip("myyh2", "魔法写真·赛博", "myyh", 0, new Color(60, 200, 220));
        addClip("album1", "旅行相册", "album", 1, new Color(240, 180, 60));
        addClip("album2", "毕业相册", "album", 1, new Color(120, 200, 120));
        addClip("album3", "生日相册", "album", 0, new Color(230, 120, 160));
        // Topic labels: a label's topic page lists the templates that carry it.
        for (String id : new String[]{"clip2", "clip3", "album1"}) {
            clips.get(id).add("label", BackendServer.GSON.toJsonTree(List.of(o("labelid", "l1", "name", "风景", "type", 1))));
        }
        // A template's action label, and one shown as the animated card (action_style 3).
        clips.get("clip2").addProperty("action_style", 1);
        clips.get("clip2").addProperty("action_content", "热门");
        clips.get("clip3").addProperty("action_style", 3);
        clips.get("clip3").addProperty("action_content", "新上线");
        // A template for two: 武侠对决's second slot, which the one who joins a together make fills.
        JsonObject duel = clips.get("clip8").getAsJsonArray("faces").get(0).getAsJsonObject().deepCopy();
        duel.addProperty("id", "f2");
        duel.addProperty("name", "配角");
        clips.get("clip8").getAsJsonArray("faces").add(duel);
        clips.get("album1").add("copyright", o("title", "图片版权说明", "url", base + "h5/copyright.html"));
        String[][] pk = {{"p1", "表情包·开心", "3"}, {"p2", "表情包·生气", "3"}, {"p3", "表情包·日常", "9"}};
        for (int i = 0; i < pk.length; i++) {
            String cover = image("media/" + pk[i][0] + ".png", new Color(250, 120 + 60 * i, 80));
            JsonArray gifs = new JsonArray();
            for (int j = 1; j <= Integer.parseInt(pk[i][2]); j++) {
                String id = pk[i][0] + "g" + j;
                JsonObject c = addClip(id, pk[i][1] + " " + j, "gif", 2, new Color(250, (100 + 40 * j) % 256, 60 * i));
                c.addProperty("packageid", pk[i][0]);
                c.addProperty("url", gif("media/" + id + ".gif", new Color(250, (100 + 40 * j) % 256, 60 * i)));
                c.addProperty("width", 48); // the drawn GIF's own size (picture())
                c.addProperty("height", 64);
                c.add("faceid", BackendServer.GSON.toJsonTree(List.of("f1")));
                gifs.add(c);
            }
            JsonObject p = o("packageid", pk[i][0], "name", pk[i][1], "cover", cover, "pre_cover", cover,
                    "square_cover", List.of(o("cover", cover, "pre_cover", cover)));
            p.add("gifs", gifs);
            packages.put(pk[i][0], p);
        }
        String[][] st = {{"s1", "证件照"}, {"s2", "复古胶片"}, {"s3", "油画"}};
        for (String[] s : st) {
            String cover = image("media/style_" + s[0] + ".png", new Color(180, 160, 220));
            photoStyles.add(o("style_id", s[0], "label", "", "name", s[1], "style_name", s[1], "cover_url", cover,
                    "background_url", cover, "energy_msg", "免费"));
        }
        String[][] ch = {{"ch1", "每日精选", "c1"}, {"ch2", "电影频道", "c3"}};
        for (String[] c : ch) {
            channels.put(c[0], o("id", c[0], "name", c[1], "avatar", image("media/" + c[0] + ".png", new Color(90, 90, 200)),
                    "bio", c[1] + "：替身后端的频道", "fans_count", 0, "followed", 0, "customize", "", "category", c[2]));
            // The templates a channel lists carry its badge; an album names its channel (clipFor fills it in).
            for (JsonObject t : CatalogRoutes.themes(this, c[2], "", null)) {
                JsonObject clip = clips.get(t.getAsJsonObject("source").get("id").getAsString());
                clip.addProperty("subscribe", 1);
                if (clip.get("categoryid").getAsString().equals("album")) clip.add("subscription", o("id", c[0]));
            }
        }
        for (String[] u : new String[][]{{"13800000001", "小明"}, {"13800000002", "小红"}, {"13800000003", "阿强"}}) {
            User seedUser = newUser(false, u[1]);
            seedUser.phone = "86" + u[0];
            phoneUsers.put(seedUser.phone, seedUser.id);
        }
        image("media/banner.png", new Color(255, 200, 80));
        image("media/official.png", new Color(255, 90, 95));
        for (String p : new String[]{"eula", "privacy", "copyright", "portrait-rights", "reportuser", "delete_account", "vip", "help", "edit_profile",
                "face-verify-privacy", "photo-privacy", "album-photo-tip"}) {
            page("h5/" + p + ".html", p);
        }
    }

    JsonObject addClip(String id, String title, String category, int mode, Color color) {
        String cover = image("media/" + id + ".png", color);
        String url = video("media/" + id + ".mp4");
        JsonObject face = o("id", "f1", "featureid", null, "name", "主角", "verify", 0, "feature_url", null,
                "userid", null, "frames_id", new ArrayList<>(), "thumbnail", cover);
        JsonObject c = o("id", id, "clipid", id, "title", title, "desc", title + "，换上你的脸", "text", title,
                "url", url, "fast_h264", url, "cover", cover, "pre_cover", cover, "cover_square", cover,
                "pre_cover_square", cover, "width", 540, "height", 960, "used_count", "1.2w", "mode", mode,
                "ownerid", "", "upload_name", "官方", "label", new ArrayList<>(), "faces", List.of(face), "frame_width", 540,
                "frame_height", 960, "total_frame", 75, "look_times", 0, "share_times", 0, "collected_times", 0,
                "is_collected", 0, "logmap", "{}", "allow_remove", 0, "allow_friend_faces", 1, "categoryid", category);
        clips.put(id, c);
        return c;
    }
}
