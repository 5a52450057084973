// Stands in for the backend's face and making endpoints (api2/FeatureApi, TaskApi, VideoApi,
// UploadApi, the task half of ShareApi, album/api/AlbumApi, myyh/api/MagicPicApi,
// photostudio/api/PhotoStudioApi, activity/api/ActivityApi, video/api production lists and the
// upload host of util/upload/UploadManager). Rendering a face into a template is a renderer's work:
// a task here completes after Store.makeMillis with the template's own media as its result.
package com.tellavo.zao.backend;

import static com.tellavo.zao.backend.BackendServer.on;
import static com.tellavo.zao.backend.Store.o;
import static com.tellavo.zao.backend.Store.page;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellavo.zao.backend.BackendServer.ApiError;
import com.tellavo.zao.backend.BackendServer.Part;
import com.tellavo.zao.backend.BackendServer.Req;
import com.tellavo.zao.backend.Store.Task;
import com.tellavo.zao.backend.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MakeRoutes {

    private MakeRoutes() {
    }

    /** Free makes a user has a day; each make answers what is left of them today ("task_times"). */
    static final int FREE_MAKES_A_DAY = 3;

    private static int freeMakesLeft(Store s, User u) {
        java.time.LocalDate today = java.time.LocalDate.now();
        long made = s.tasks.values().stream().filter(t -> t.owner.equals(u.id) && List.of("video", "gif", "album", "myyh").contains(t.kind)
                && java.time.Instant.ofEpochMilli(t.created).atZone(java.time.ZoneId.systemDefault()).toLocalDate().equals(today)).count();
        return (int) Math.max(0, FREE_MAKES_A_DAY - made);
    }

    /**
     * Stores the first file part of the request and answers {guid, url}; a face upload's picture is its "thumb"
     * part where it sends one (its "photo" part is the face's feature data).
     */
    static JsonObject upload(Store s, Req r, String kind) {
        if (r.files.isEmpty()) throw new ApiError(403, "没有上传文件");
        Part f = r.files.getOrDefault("thumb", r.files.values().iterator().next());
        String guid = s.newId(kind);
        String name = f.fileName == null || !f.fileName.contains(".") ? "" : f.fileName.substring(f.fileName.lastIndexOf('.'));
        JsonObject out = o("guid", guid, "url", s.file("upload/" + guid + name, f.type, f.data));
        s.uploadsByGuid.put(guid, out);
        return out;
    }

    static JsonObject feature(Store s, User u, String id) {
        for (JsonObject f : u.features) {
            if (f.get("featureid").getAsString().equals(id)) return f;
        }
        throw new ApiError(403, "人脸不存在");
    }

    /** The user's face that a photo's face is, found by the remote face id the app keeps for it (the first, as the app reads it); null for none. */
    private static JsonObject knownFace(User u, String remote) {
        for (JsonObject f : u.features) {
            if (!remote.isEmpty() && remote.equals(f.get("remote_faceid").getAsString())) return f;
        }
        return null;
    }

    private static JsonObject featureJson(User u, JsonObject f) {
        JsonObject c = f.deepCopy();
        c.addProperty("is_current_avatar", f.get("featureid").getAsString().equals(u.featureId) ? 1 : 0);
        return c;
    }

    private static List<JsonObject> features(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : u.features) out.add(featureJson(u, f));
        return out;
    }

    private static Object makeTask(Store s, Req r) {
        User u = r.me();
        String clipId = r.need("clipid");
        JsonObject clip = s.clip(clipId);
        Task t = s.newTask(r.s("packageid").isEmpty() && clip.get("packageid") == null ? "video" : "gif", u, clip);
        for (JsonElement f : BackendServer.GSON.fromJson(r.p.getOrDefault("face", "[]"), com.google.gson.JsonArray.class)) {
            t.faces.add(f.getAsJsonObject().get("featureid").getAsString());
            if (f.getAsJsonObject().has("faceid")) t.slots.put(f.getAsJsonObject().get("faceid").getAsString(), f.getAsJsonObject().get("featureid").getAsString());
        }
        return o("taskid", t.id, "status", t.waiting() ? 4 : 0, "wait_task_num", t.waiting() ? t.place() : 0, "wait_time", t.waiting() ? t.waitSeconds() : 0, "task_times", freeMakesLeft(s, u),
                "prediction_time", (int) (Store.makeMillis / 1000), "timeout_time", 120);
    }

    static void register(Store s) {
        // ---- faces ----
        on("v1/upload/feature/index", r -> {
            User u = r.me();
            // A face the user has already (as checkverify finds it) comes back in its verified state, in its one entry.
            JsonObject known = knownFace(u, r.s("remote_faceid"));
            int verify = known == null ? 0 : known.get("verify").getAsInt();
            JsonObject up = upload(s, r, "face");
            String id = known != null ? known.get("featureid").getAsString() : r.s("featureid").isEmpty() ? s.newId("feat") : r.s("featureid");
            u.features.removeIf(f -> f.get("featureid").getAsString().equals(id));
            String remote = r.s("remote_faceid").isEmpty() ? s.newId("rf") : r.s("remote_faceid");
            // "qa": the photo's quality as the app sent it in "photos", kept as the JSON text that it reads back.
            String qa = null;
            if (r.s("photos").startsWith("[")) {
                for (JsonElement p : JsonParser.parseString(r.s("photos")).getAsJsonArray()) {
                    if (p.getAsJsonObject().has("qa")) qa = p.getAsJsonObject().get("qa").toString();
                }
            }
            u.features.add(0, o("featureid", id, "cover", up.get("url"), "raw_thumb", up.get("url"), "remaining_use_count", 99,
                    "used_count", 0, "qa", qa, "feature_type", r.i("feature_type", 0), "is_owner", 1, "verify", verify,
                    "remote_faceid", remote, "verify_level", "normal", "is_temporary", r.i("is_temporary", 0), "status", 1));
            if (u.featureId == null) u.featureId = id;
            return o("featureid", id, "remaining_use_count", 99, "remote_faceid", remote, "verify", verify, "verify_way", 0,
                    "verify_level", "normal", "verify_title", "", "verify_desc", "", "feature_cover", up.get("url"));
        });
        on("v1/upload/feature/blur", r -> {
            JsonObject f = feature(s, r.me(), r.need("featureid"));
            f.add("blur", upload(s, r, "blur").get("url"));
            return null;
        });
        on("v1/upload/feedback/verifyfail", r -> {
            s.reports.add(o("verifyfail", r.s("json"), "by", r.me().id));
            return null;
        });
        on("v1/user/feature/myv2", r -> o("lists", features(r.me())));
        on("v1/user/feature/set", r -> {
            r.me().avatar = feature(s, r.me(), r.need("featureid")).get("raw_thumb").getAsString();
            r.me().featureId = r.need("featureid");
            // Each friend's chat with the user tells of the new face (chat notice 1104).
            for (String f : r.me().friends) SocialRoutes.notice(r.me().id, f, 1104, o("text", r.me().name + "换了新头像"));
            return null;
        });
        BackendServer.Route remove = r -> {
            User u = r.me();
            feature(s, u, r.need("featureid"));
            u.features.removeIf(f -> f.get("featureid").getAsString().equals(r.need("featureid")));
            // A render still running with this face cannot finish.
            for (Task t : s.tasksOf(u, "video", "gif", "album")) {
                if (!t.done() && t.faces.contains(r.need("featureid"))) t.failure = "面孔已删除，制作失败";
            }
            if (r.need("featureid").equals(u.featureId)) {
                u.featureId = u.features.isEmpty() ? null : u.features.get(0).get("featureid").getAsString();
                u.avatar = ""; // the avatar showed the removed face
            }
            return o();
        };
        on("v1/user/feature/remove", remove);
        BackendServer.Route verify = r -> {
            feature(s, r.me(), r.need("featureid")).addProperty("verify", r.i("verify", 1));
            return o("verify", r.i("verify", 1));
        };
        on("v1/user/feature/verify", verify);
        on("v1/user/feature/verifypublic", verify);
        BackendServer.Route canUse = r -> {
            List<JsonObject> mine = features(r.me());
            return o("lists", mine, "share_lists", List.of(), "local_lists", mine, "try_lists", List.of());
        };
        on("v1/user/feature/canuse", canUse);
        on("v1/user/feature/canusedivide", canUse);
        on("v1/production/check/deletecheck", r -> o("text", "删除后，用这张脸制作的作品仍会保留"));
        on("v1/production/check/verifycheck", r -> null);
        on("v1/user/aggregation/checkverify", r -> {
            // The faces of this user that the album photo's faces match, and the tips the picker shows per case.
            List<JsonObject> known = new ArrayList<>();
            for (String remote : r.s("remote_faceids").split(",")) {
                JsonObject f = knownFace(r.me(), remote);
                if (f != null) known.add(o("remote_faceid", remote, "is_verify", f.get("verify"), "remaining_use_count", f.get("remaining_use_count")));
            }
            JsonObject tips = new JsonObject();
            String[] texts = {"暂不能试用", "验证后可长期使用", "可继续试用", "已验证，可直接使用", "已验证，可直接使用", "验证本人后使用", "暂未开放验证", "暂未开放验证"};
            for (int i = 0; i < texts.length; i++) tips.addProperty("status_" + (i + 1), texts[i]);
            return o("remote_face_detail", known, "enable_try", 1, "enable_verify", 1, "can_try", 1, "try_text", "", "pic_text", tips);
        });
        on("v1/user/feature/gifeffects", r -> {
            List<JsonObject> gifs = new ArrayList<>();
            for (JsonObject p : s.packages.values()) {
                for (JsonElement g : p.getAsJsonArray("gifs")) gifs.add(o("url", g.getAsJsonObject().get("url"), "cover", g.getAsJsonObject().get("cover")));
            }
            return o("gif_list", gifs, "done", 1, "timeout", 0, "total", gifs.size());
        });
        on("v1/task/preview/video", r -> {
            // The renderer stand-in's preview of a face is a still of the face itself.
            JsonObject clip = s.clips.values().iterator().next().deepCopy();
            clip.add("url", feature(s, r.me(), r.need("featureid")).get("cover"));
            Task t = s.newTask("preview", r.me(), clip);
            t.faces.add(r.need("featureid"));
            return o("taskid", t.id);
        });
        // ---- make tasks ----
        // Status 1 (queue full; a VIP may queue) while the renderer's slots are all taken; nobody here is VIP.
        on("v1/task/check/info", r -> {
            int running = 0;
            long freeAt = Long.MAX_VALUE;
            for (Task t : s.tasks.values()) {
                if (t.removed || t.cancelled || t.done() || t.failure != null) continue;
                running++;
                freeAt = Math.min(freeAt, t.created + Store.makeMillis);
            }
            if (running < Store.renderSlots) return o("status", 0, "vip", false, "title", "", "desc", "", "wait_task_num", 0, "wait_time", 0);
            int ahead = running - Store.renderSlots + 1;
            return o("status", 1, "vip", false, "title", "当前排队人数较多", "desc", "前面还有" + ahead + "个视频在制作，开通会员可排队制作",
                    "wait_task_num", ahead, "wait_time", Math.max(1, (freeAt - System.currentTimeMillis()) / 1000));
        });
        on("v1/task/make/index", r -> makeTask(s, r));
        on("v1/task/index/check", r -> {
            Task t = s.task(r.need("taskid"), r.me());
            if (t.failure != null) throw new ApiError(403, t.failure);
            return s.progressJson(t);
        });
        on("v1/task/index/cancel", r -> {
            s.task(r.need("taskid"), r.me()).cancelled = true;
            return null;
        });
        on("v1/task/operate/remove", r -> {
            s.task(r.need("taskid"), r.me()).removed = true;
            return o();
        });
        on("v1/task/operate/retry", r -> {
            Task old = s.task(r.need("taskid"), r.me());
            for (String f : old.faces) feature(s, r.me(), f);
            old.removed = true;
            Task t = s.newTask(old.kind, r.me(), old.clip);
            t.faces.addAll(old.faces);
            t.slots.putAll(old.slots);
            return o("taskid", t.id, "prediction_time", String.valueOf(Store.makeMillis / 1000), "timeout_time", "120");
        });
        // A preview's score is the quality the app measured for its face when it uploaded it ("qa"), on the app's 0-10 scale, to one decimal.
        on("v1/task/config/quality", r -> {
            JsonElement qa = feature(s, r.me(), s.task(r.need("taskid"), r.me()).faces.get(0)).get("qa");
            if (qa == null || qa.isJsonNull()) throw new ApiError(403, "这张脸没有质量数据");
            float score = Math.round(JsonParser.parseString(qa.getAsString()).getAsJsonObject().get("qualityScore").getAsFloat() * 10) / 10f;
            return o("desc", score >= 8f ? "清晰度良好" : score >= 3f ? "清晰度一般" : "清晰度较差", "score", score);
        });
        on("v1/task/feedback/satisfaction", r -> {
            Task t = CatalogRoutes.videoTask(s, r.need("videoid"));
            if (!t.owner.equals(r.me().id)) throw new ApiError(403, "视频不存在");
            t.satisfaction = r.i("type", 0);
            return o();
        });
        // ---- productions ----
        on("v1/production/list/task", r -> {
            List<JsonObject> done = new ArrayList<>();
            List<JsonObject> running = new ArrayList<>();
            for (Task t : s.tasksOf(r.me(), "video", "album")) (t.done() ? done : running).add(s.videoJson(t));
            JsonObject p = page(done, r.i("index", 0), r.i("count", 20));
            p.add("task_lists", BackendServer.GSON.toJsonTree(r.i("index", 0) == 0 ? running : List.of()));
            return p;
        });
        on("v1/production/list/classify", r -> {
            Map<String, JsonObject> byClip = new LinkedHashMap<>();
            for (Task t : s.tasksOf(r.me(), "video", "album")) {
                if (!t.done()) continue;
                JsonObject c = t.clip;
                JsonObject row = byClip.computeIfAbsent(c.get("id").getAsString(), k -> o("id", k, "cover", c.get("cover"),
                        "used_count", 0, "name", c.get("title"), "type", "video", "is_verify", 1, "mode", c.get("mode")));
                row.addProperty("used_count", row.get("used_count").getAsInt() + 1);
            }
            JsonObject p = page(new ArrayList<>(byClip.values()), r.i("index", 0), r.i("count", 20));
            p.addProperty("status", 0);
            return p;
        });
        on("v1/production/list/detail", r -> {
            List<JsonObject> out = new ArrayList<>();
            JsonObject clip = null;
            JsonObject unverified = null;
            for (Task t : s.tasksOf(r.me(), "video", "album")) {
                if (t.done() && t.clip.get("id").getAsString().equals(r.s("id"))) {
                    // As the folder opens a work (MakeClassifyDetailFragment.convertToVideos): is_video opens the album picture
                    // page, is_photo the video page; is_safe the safe page, which a made work is in mode 1. The app takes an
                    // album's picture (pre_url, picid) only from a safe one, so an album work of any mode is listed safe.
                    out.add(o("id", t.videoId, "videoid", t.videoId, "clipid", t.clip.get("id"), "url", t.clip.get("url"),
                            "pre_url", t.clip.get("cover"), "picid", t.picId, "thumbnail", t.clip.get("cover"), "width", 540, "height", 960,
                            "is_video", t.kind.equals("album"), "is_photo", t.kind.equals("video"),
                            "is_safe", t.kind.equals("album") || t.clip.get("mode").getAsInt() == 1, "available", 1, "unlocked", 1));
                    clip = t.clip;
                    for (JsonObject f : r.me().features) {
                        if (t.faces.contains(f.get("featureid").getAsString()) && f.get("verify").getAsInt() == 0) {
                            unverified = o("featureid", f.get("featureid"), "name", r.me().name, "preview_url", f.get("raw_thumb"));
                        }
                    }
                }
            }
            JsonObject p = page(out, r.i("index", 0), r.i("count", 20));
            p.addProperty("auto_load", 0);
            // The header (PageInfo): a safe-mode template's folder shows its protection, another its uploader.
            boolean safe = clip != null && clip.get("mode").getAsInt() == 1;
            p.addProperty("is_protected", safe);
            if (safe) {
                p.addProperty("protect_tip", "安全模式保护中：作品带有安全印章");
                p.addProperty("mediaid", s.web("h5/protect.html"));
                p.add("verify_info", unverified);
            } else if (clip != null) {
                User up = s.users.get(clip.get("ownerid").getAsString());
                p.add("name", clip.get("upload_name"));
                p.addProperty("avatar", up != null ? up.avatar : s.web("media/official.png"));
            }
            return p;
        });
        on("v1/production/profile/protect", r -> {
            Task t = CatalogRoutes.videoTask(s, r.need("videoid"));
            // The work's faces are verified when each face it was made with is a verified face (all_faces_are_local_verified 0).
            boolean verified = !t.faces.isEmpty() && t.faces.stream().allMatch(id -> s.users.values().stream()
                    .anyMatch(u -> u.features.stream().anyMatch(f -> f.get("featureid").getAsString().equals(id) && f.get("verify").getAsInt() == 1)));
            // The friend whose face the work holds and who has not been sent it (the share config's need_share) is offered it (user).
            JsonObject checks = new JsonObject();
            SocialRoutes.faceChecks(s, r.me(), t.videoId, checks);
            // A made album (mode 1) is a picture: the one its album task answered (album/check).
            return o("url", t.clip.get(t.kind.equals("album") ? "cover" : "url"), "cover", t.clip.get("cover"), "width", 540, "height", 960, "ownerid", t.owner,
                    "faces", t.clip.get("faces"), "theme", t.kind, "content", "安全模式：作品仅可在App内观看，不能保存或分享到App外",
                    "protect_desc", s.web("h5/protect.html"), "show_face_verified_notice", verified ? 1 : 0,
                    "protect_but_verify_desc", verified ? s.web("h5/protect_verified.html") : null, "all_faces_are_local_verified", verified ? 0 : 1,
                    "user", checks.get("need_share").getAsInt() == 1 ? checks.getAsJsonArray("need_share_info").get(0) : null);
        });
        BackendServer.Route deleteVideos = r -> {
            List<String> ids = List.of(r.s("videoids").split(","));
            for (Task t : s.tasksOf(r.me(), "video", "album", "gif", "myyh", "photo")) {
                if (ids.contains(t.videoId) || ids.contains(t.id)) t.removed = true;
            }
            return "";
        };
        on("v1/source/user/deletevideobatch", deleteVideos);
        on("v1/album/user/delete", deleteVideos);
        on("v1/production/operate/remove", deleteVideos);
        // Clears finished tasks from the task list; a finished task has left task_lists already (list/task), its work stays.
        on("v1/production/operate/cleartaskvideobatch", r -> "");
        on("v1/production/operate/removevideoandfailtask", r -> {
            r.p.put("videoids", r.s("json").replaceAll("[^A-Za-z0-9,]+", ","));
            return deleteVideos.handle(r);
        });
        on("v1/production/operate/removeclassify", r -> {
            List<String> ids = List.of(r.s("typeids").split(","));
            for (Task t : s.tasksOf(r.me(), "video", "album")) {
                if (ids.contains(t.clip.get("id").getAsString())) t.removed = true;
            }
            return null;
        });
        on("v1/production/punishment/report", r -> null);
        on("v1/album/user/profile", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : r.s("videoids").split(",")) {
                Task t = CatalogRoutes.videoTask(s, id);
                out.add(o("videoid", id, "ownerid", t.owner, "title", t.clip.get("title")));
            }
            return o("lists", out);
        });
        // ---- GIF productions ----
        on("v1/source/gif/packagelist", r -> {
            Map<String, JsonObject> byPkg = new LinkedHashMap<>();
            for (Task t : s.tasksOf(r.me(), "gif")) {
                if (!t.done()) continue;
                String pid = t.clip.get("packageid").getAsString();
                byPkg.computeIfAbsent(pid, k -> o("package", CatalogRoutes.pkg(s.packages.get(k)), "lists", new ArrayList<>()))
                        .getAsJsonArray("lists").add(gifJson(t));
            }
            return page(new ArrayList<>(byPkg.values()), r.i("index", 0), r.i("count", 20));
        });
        on("v1/source/gif/videolist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Task t : s.tasksOf(r.me(), "gif")) {
                if (t.done() && t.clip.get("packageid").getAsString().equals(r.s("packageid"))) out.add(gifJson(t));
            }
            return page(out, r.i("index", 0), r.i("count", 20));
        });
        on("v1/source/gif/featuregif", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Task t : s.tasksOf(r.me(), "gif")) if (t.done()) out.add(gifJson(t));
            return page(out, r.i("index", 0), r.i("count", 20));
        });
        on("v1/source/gif/deletebatch", r -> {
            String ids = r.s("json").replaceAll("[^A-Za-z0-9,]+", ",");
            r.p.put("videoids", ids);
            return deleteVideos.handle(r);
        });
        // ---- album ----
        on("v1/task/album/make", r -> {
            Task t = s.newTask("album", r.me(), s.clip(r.need("clipid")));
            t.picId = r.s("picid");
            for (JsonElement f : BackendServer.GSON.fromJson(r.p.getOrDefault("face", "[]"), com.google.gson.JsonArray.class)) {
                t.faces.add(f.getAsJsonObject().get("featureid").getAsString());
            }
            return o("taskid", t.id, "task_times", freeMakesLeft(s, r.me()), "prediction_time", (int) (Store.makeMillis / 1000));
        });
        on("v1/task/album/check", r -> {
            Task t = s.task(r.need("taskid"), r.me());
            return o("status", t.cancelled ? "3" : t.done() ? "2" : "1", "url", t.done() ? t.clip.get("cover") : null,
                    "videoid", t.videoId, "mode", t.clip.get("mode"));
        });
        on("v1/album/log/piclook", r -> null);
        on("v1/content/index/deleteimage", r -> null);
        // ---- magic image (myyh) ----
        on("v1/upload/myyh/index", r -> {
            JsonObject up = upload(s, r, "myyh");
            up.add("face_rect", BackendServer.GSON.toJsonTree(List.of(List.of(10, 10, 30, 30))));
            return up;
        });
        // A dance (2D or 3D) is made as a magic-image task, with the role images' guids.
        for (String p : new String[]{"v1/task/myyh/index", "v1/task/dance/index"}) {
            on(p, r -> {
                Task t = s.newTask("myyh", r.me(), s.clip(r.need("clipid")));
                return o("taskid", t.id, "prediction_time", (int) (Store.makeMillis / 1000), "timeout_time", 120, "status", 1, "task_times", freeMakesLeft(s, r.me()));
            });
        }
        on("v1/task/myyh/check", r -> {
            Task t = s.task(r.need("taskid"), r.me());
            return o("progress", t.progress(), "status", t.cancelled ? 3 : t.done() ? 2 : t.waiting() ? 4 : 1, "url", t.done() ? t.clip.get("url") : null,
                    "cover", t.clip.get("cover"), "videoid", t.videoId, "prediction_time", t.waiting() ? t.waitSeconds() : (int) (Store.makeMillis / 1000));
        });
        on("v1/task/myyh/cancel", r -> {
            s.task(r.need("taskid"), r.me()).cancelled = true;
            return null;
        });
        on("v1/task/myyh/limit", r -> o("count", Math.max(0, 3 - s.tasksOf(r.me(), "myyh").size())));
        // ---- photo studio ----
        on("v1/camera/camera/entrance", r -> o("name", "photostudio", "title", "AI 写真馆", "sub_title", "一键生成写真",
                "logo", s.photoStyles.get(0).get("cover_url"), "is_show", true));
        on("v1/camera/camera/index", r -> o("style_list", s.photoStyles, "my_energy", "0", "avatar_status", r.me().featureId == null ? 0 : 1));
        on("v1/camera/camera/make", r -> photoMake(s, r, r.need("style_id")));
        on("v1/camera/camera/retry", r -> photoMake(s, r, s.task(r.need("taskid"), r.me()).clip.get("id").getAsString()));
        on("v1/camera/camera/check", r -> {
            Task t = s.task(r.need("taskid"), r.me());
            return o("status", t.cancelled ? "2" : t.done() ? "1" : "0", "taskid", t.id, "frame_width", "540", "frame_height", "960",
                    "error_msg", t.cancelled ? "制作失败" : null, "url", t.done() ? t.clip.get("cover") : null);
        });
        // ---- HD beauty (hdmake): a VIP feature with one free trial per user; nobody here is VIP ----
        java.util.Set<String> hdTried = new java.util.HashSet<>();
        Map<String, Task> hdTasks = new LinkedHashMap<>();
        on("v1/task/beauty/status", r -> {
            String id = r.s("video_id");
            boolean beauty = hdTasks.values().stream().anyMatch(t -> t.videoId.equals(id) && t.done());
            return o("is_vip", false, "can_experience", !hdTried.contains(r.me().id), "is_beauty", beauty);
        });
        on("v1/task/beauty/create", r -> {
            Task orig = CatalogRoutes.videoTask(s, r.need("video_id"));
            if (!orig.owner.equals(r.me().id)) throw new ApiError(403, "视频不存在");
            if (!hdTried.add(r.me().id)) throw new ApiError(1005, "开通会员后可使用高清美颜");
            hdTasks.put(orig.videoId, s.newTask("hd", r.me(), orig.clip));
            return o();
        });
        on("v1/task/beauty/cancel", r -> {
            Task t = hdTasks.get(r.need("video_id"));
            if (t != null && t.owner.equals(r.me().id) && !t.done()) {
                t.cancelled = true;
                hdTried.remove(r.me().id); // a trial cancelled before its make ended is not spent
            }
            return o();
        });
        on("v1/task/beauty/result", r -> {
            Task t = hdTasks.get(r.need("video_id"));
            if (t == null || !t.owner.equals(r.me().id)) throw new ApiError(403, "没有高清美颜任务");
            return o("status", t.cancelled ? 3 : t.done() ? 2 : 1, "mode", t.clip.get("mode"), "fast_h264", t.clip.get("url"),
                    "url", t.clip.get("url"), "cover", t.clip.get("cover"), "videoid", t.videoId);
        });
        // ---- activity make ----
        // The campaign's page: its script shows the face badge through the app's bridge, its button is the make link.
        String campaign = s.file("h5/activity_act1.html", "text/html; charset=utf-8", ("<html><head><meta charset='utf-8'><title>换脸挑战赛</title></head>"
                + "<body onload='zaoJSBridge.setFaceSelectionVisible(true)'><h3>换脸挑战赛</h3><p>选一张脸，做一段挑战视频</p>"
                + "<a href='zaoapp://activity_make?activityid=act1&amp;clipid=clip1'>立即制作</a>"
                + "<p><a href='zaoapp://activity_make?activityid=act1&amp;clipid=album1'>制作挑战图片</a></p></body></html>").getBytes(StandardCharsets.UTF_8));
        on("v1/activity/content/index", r -> {
            if (!r.need("activityid").equals("act1")) throw new ApiError(403, "活动不存在");
            return o("view_type", "web", "web_info", o("url", campaign, "title_bar_visible", 1, "back_visible", 1));
        });
        on("v1/activity/content/make", r -> {
            JsonObject clip = s.clip(r.p.getOrDefault("clipid", "clip1"));
            // An album template's make is an album task: its result is a picture.
            Task t = s.newTask(clip.get("categoryid").getAsString().equals("album") ? "album" : "video", r.me(), clip);
            t.faces.add(r.need("featureid"));
            return o("taskid", t.id, "timeout", 120, "interval", 1, "result_page", o("title", "制作完成", "button_text", "保存", "button_type", 1));
        });
        on("v1/activity/content/check", r -> {
            Task t = s.task(r.need("taskid"), r.me());
            boolean image = t.kind.equals("album");
            return o("status", t.failure != null ? 3 : t.done() ? 2 : 1, "type", image ? "image" : "video", "url", t.done() ? t.clip.get(image ? "cover" : "url") : null,
                    "width", 540, "height", 960, "message", t.failure == null ? "" : t.failure,
                    "videoid", t.done() ? t.videoId : null, "taskid", t.done() ? t.id : null);
        });
        // ---- uploads (UploadApi, UploadManager's upload host) ----
        BackendServer.Route material = r -> {
            User u = r.me();
            JsonObject up = upload(s, r, "clip");
            String clipId = s.newId("mclip");
            // The stand-in processes an upload at once: it becomes the user's own template, to publish (status 11).
            JsonObject clip = s.addClip(clipId, r.s("name"), "material", 0, new java.awt.Color(59, 163, 255));
            clip.add("url", up.get("url"));
            clip.add("fast_h264", up.get("url"));
            clip.addProperty("ownerid", u.id);
            clip.addProperty("upload_name", u.name);
            u.uploads.add(0, o("clipid", clipId, "cover", up.get("url"), "url", up.get("url"), "status", "reviewing", "status_num", 11,
                    "owner", u.id, "time", String.valueOf(System.currentTimeMillis() / 1000), "title", r.s("name"), "desc", "",
                    "used_count", 0, "face_edit_status", 0, "edit_status", ""));
            up.addProperty("clipid", clipId);
            return up;
        };
        on("v1/upload/video/clip", material);
        // Chunked video upload (UploadManager): chunks gather under their uuid until "length" bytes arrived.
        Map<String, Map<Integer, byte[]>> chunks = new LinkedHashMap<>();
        on("v1/upload/content/video", r -> {
            Map<Integer, byte[]> got = chunks.computeIfAbsent(r.need("uuid"), k -> new java.util.TreeMap<>());
            got.put(r.i("index", 0), r.files.isEmpty() ? new byte[0] : r.files.values().iterator().next().data);
            long size = 0;
            for (byte[] b : got.values()) size += b.length;
            if (size < Long.parseLong(r.need("length"))) return o("index", r.i("index", 0), "is_finish", 0, "url", null);
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            for (byte[] b : got.values()) all.write(b);
            chunks.remove(r.s("uuid"));
            r.files.clear();
            r.files.put("file", new Part("video." + r.p.getOrDefault("ext", "mp4"), "video/mp4", all.toByteArray()));
            // No chunk names the file (each is "upload_part_…"); the uuid ends with the time the app began the upload: the title.
            String began = r.s("uuid").substring(r.s("uuid").lastIndexOf('_') + 1);
            r.p.put("name", new java.text.SimpleDateFormat("M月d日 HH:mm上传的视频").format(new java.util.Date(Long.parseLong(began))));
            JsonObject up = (JsonObject) material.handle(r);
            up.addProperty("index", r.i("index", 0));
            up.addProperty("extension", r.p.getOrDefault("ext", "mp4"));
            up.addProperty("is_finish", 1);
            return up;
        });
        on("v1/upload/content/pics", r -> upload(s, r, "pic"));
    }

    private static Object photoMake(Store s, Req r, String styleId) {
        JsonObject style = null;
        for (JsonObject st : s.photoStyles) if (st.get("style_id").getAsString().equals(styleId)) style = st;
        if (style == null) throw new ApiError(403, "风格不存在");
        JsonObject clip = o("id", styleId, "title", style.get("name"), "url", style.get("cover_url"), "cover", style.get("cover_url"),
                "width", 540, "height", 960, "mode", 1, "faces", List.of());
        Task t = s.newTask("photo", r.me(), clip);
        return o("taskid", t.id, "timeout", 120);
    }

    private static JsonObject gifJson(Task t) {
        return o("videoid", t.videoId, "url", t.clip.get("url"), "cover", t.clip.get("cover"), "pre_cover", t.clip.get("cover"),
                "clipid", t.clip.get("id"), "taskid", t.id, "packageid", t.clip.get("packageid"), "title", t.clip.get("title"),
                "width", t.clip.get("width"), "height", t.clip.get("height"), "mode", 2);
    }
}
