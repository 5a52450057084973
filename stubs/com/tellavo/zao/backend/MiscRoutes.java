// Stands in for the backend's remaining endpoints: app configs by key (setting/api/SettingApi,
// ui/main/AppConfigManager), user settings, the hot-fix check, payment (payment/api/PaymentApi,
// ui/web/api/AlipayService, VerifyService: orders stay unpaid, nobody becomes VIP), the splash
// banner (ui/splash/api/SplashApi: one placeholder banner) and client logs (api2/LogApi).
package com.tellavo.zao.backend;

import static com.tellavo.zao.backend.BackendServer.on;
import static com.tellavo.zao.backend.Store.o;

import com.google.gson.JsonObject;
import com.tellavo.zao.backend.BackendServer.ApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers the remaining backend paths by binding one handler per path through on when register
 * runs. configs rebuilds the config groups on every request, so the per-user need_review edit and
 * the marks filter never change shared data. The marks filter takes a comma-separated list of
 * group keys, drops keys it does not know, and returns every group when the list is empty. Orders,
 * real-name checks and logged requests are held only in memory, in collections that register
 * creates and that its handlers share.
 */
final class MiscRoutes {

    private MiscRoutes() {
    }

    static JsonObject configs(Store s) {
        String h5 = s.base + "h5/";
        return o(
                "103", o("together", "/ZJ\\d{8}/", "invite_weixin", "/ZU\\d{6}/", "invite_qq", "/ZU\\d{6}/", "video_clip", "/ZC\\d{8}/",
                        "package_clip", "/ZG\\d{8}/", "album_images_clip", "/ZA\\d{8}/"),
                "104", o("debug_switch", Boolean.getBoolean("zao.debug_switch") ? 1 : 0, "android_security_switch", 0),
                "105", o("lists", List.of(java.net.URI.create(s.base).getAuthority(), java.net.URI.create(s.mediaBase).getAuthority())),
                "106", o("copyright", h5 + "copyright.html", "portrait-rights", h5 + "portrait-rights.html", "reportuser", h5 + "reportuser.html",
                        "eula", h5 + "eula.html", "privacy", h5 + "privacy.html", "delete_account", h5 + "delete_account.html", "vip", h5 + "vip.html"),
                "108", o("face_recognition_threshold", 0.6, "interactive_verify_version", 1, "interactive_pose_count", 2),
                // The newest release the stand-in knows is the app's own build (304): no update is offered.
                "109", o("update", o("build", 304, "title", "版本更新", "content", "", "force_update", 0, "url", s.base + "media/app.apk")),
                "110", o("version", 1, "need_review", 1, "tabs", List.of(o("title", "用户协议", "url", h5 + "eula.html"),
                        o("title", "隐私政策", "url", h5 + "privacy.html")), "title", "用户协议与隐私政策",
                        "content", "请阅读并同意《用户协议》和《隐私政策》", "action", "同意", "unregister_content", "注销后数据将被清除",
                        "unregister_title", "注销账号", "unregister_url", h5 + "delete_account.html"),
                // The third field's name is hidden (empty) in the app, so it is sent under that empty name.
                "111", o("title", "隐私说明", "desc", "你的照片只用于制作，不会公开", "", "", "face_verify_privacy_tip_title", "人脸信息保护说明",
                        "face_verify_privacy_tip_url", s.web("h5/face-verify-privacy.html"), "photo_privacy_tip_title", "照片隐私说明",
                        "photo_privacy_tip_url", s.web("h5/photo-privacy.html"), "album_choose_photo_tip", "怎样选一张好照片？",
                        "album_choose_photo_tip_url", s.web("h5/album-photo-tip.html")),
                "112", o("data_type", 1, "skin_smoothing_amount", 0.5, "can_try_date_limit", 0),
                "114", o("switch", 1),
                "200", o("hover_clip_thumbnail", 1, "effective_view_video", 3, "effective_view_album", 3),
                "201", o("video", o("max_shot_edge", 1080, "max_bit_rate", 5, "normal_bit_rate", 3, "min_duration", 5, "max_duration", 60,
                        "mediacodec_min_short_edge", 720), "image", o("max_edge_scale", 3)),
                "202", o("all_category_switch", 1),
                "10006", o("face_verify_desc_archive", "认证后的脸可以长期使用", "face_verify_desc_normal", "请上传清晰的正脸照片"),
                "10007", o("system_block_screenshot", 0, "screenshot_punishment", 0, "protected_video_watermark_type", "none",
                        "show_gif_save_button_b250", 1, "use_aliyun_verify", 0),
                "10008", o("skin_smoothing_amount", 0.5));
    }

    static void register(Store s) {
        on("v1/config/appconfig/index", r -> {
            JsonObject all = configs(s);
            // The protocol review is asked for until the user has agreed to its version (setEula).
            all.getAsJsonObject("110").addProperty("need_review", r.user != null && r.user.eula >= 1 ? 0 : 1);
            if (r.s("marks").isEmpty()) return all;
            JsonObject out = new JsonObject();
            for (String mark : r.s("marks").split(",")) {
                String m = mark.trim();
                if (all.has(m)) out.add(m, all.get(m));
            }
            return out;
        });
        on("v1/config/hotfix/check", r -> o("action", "none"));
        on("v1/setting/user/page", r -> o("sections", List.of(o("items", List.of(
                o("title", "账号与安全", "icon", "", "sub", List.of(o("title", "账号与安全", "desc", "", "goto", "zaoapp://privacy_and_account_settings"))),
                o("title", "隐私设置", "icon", "", "sub", List.of(o("title", "隐私设置", "desc", "", "goto", "zaoapp://privacy_and_account_settings"))),
                o("title", "用户协议", "icon", "", "sub", List.of(o("title", "用户协议", "desc", "", "goto", s.web("h5/eula.html")))))))));
        on("v1/setting/user/all", r -> o("recommend_friend", r.me().recommendFriend));
        on("v1/setting/user/recommendfriend", r -> {
            r.me().recommendFriend = r.i("status", 1);
            return null;
        });
        on("v1/setting/notification/all", r -> o("task_finish", r.me().taskFinishNotice));
        on("v1/setting/notification/settaskfinish", r -> {
            r.me().taskFinishNotice = r.s("status");
            return null;
        });
        // ---- payment: orders are made and stay unpaid ----
        Map<String, JsonObject> orders = new TreeMap<>();
        List<JsonObject> products = List.of(
                o("product_id", "vip_month", "old_price", "30", "new_price", "25", "time", "1", "unit", "月", "is_sub", 1, "icon_desc", "连续包月"),
                o("product_id", "vip_quarter", "old_price", "90", "new_price", "68", "time", "3", "unit", "月", "is_sub", 0, "icon_desc", ""),
                o("product_id", "vip_year", "old_price", "360", "new_price", "198", "time", "12", "unit", "月", "is_sub", 0, "icon_desc", "超值"));
        on("v1/payment/transaction/getUserInfo", r -> o("vip_info", o("is_vip", false, "expire_date", null), "show_products", products));
        on("v1/payment/transaction/getInfo", r -> o("vip", false, "expireDate", null));
        on("v1/payment/transaction/pay", r -> {
            JsonObject product = null;
            for (JsonObject p : products) if (p.get("product_id").getAsString().equals(r.need("productId"))) product = p;
            if (product == null) throw new ApiError(403, "商品不存在");
            String tradeNo = s.newId("trade");
            String price = product.get("new_price").getAsString();
            JsonObject order = o("tradeNo", tradeNo, "payType", r.s("payType"), "user", r.me().id, "paid", false,
                    "context", o("price", price, "payInfo", "trade_no=" + tradeNo + "&total_amount=" + price, "appid", "standin",
                            "partnerid", "standin", "prepayid", tradeNo, "noncestr", tradeNo, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                            "packages", "Sign=WXPay", "sign", ""));
            orders.put(tradeNo, order);
            return order;
        });
        on("v1/payment/receipt/check", r -> {
            JsonObject order = orders.get(r.need("tradeNo"));
            if (order == null) throw new ApiError(403, "订单不存在");
            return o("success", order.get("paid").getAsBoolean(), "tradeNo", order.get("tradeNo"));
        });
        on("v1/wallet/alipay/appinfo", r -> o("appid", "standin", "pid", "standin", "target_id", r.me().id));
        on("v1/wallet/alipay/authorize", r -> {
            throw new ApiError(1003, "支付宝授权未完成");
        });
        // Each real-name check keeps its user and the token the real-person SDK starts with; its callback never passes.
        Map<String, JsonObject> checks = new TreeMap<>();
        on("v1/wallet/verify/start", r -> {
            String bizId = s.newId("biz");
            String token = "vt" + Long.toHexString(s.random.nextLong() & Long.MAX_VALUE) + bizId;
            checks.put(bizId, o("user", r.me().id, "verify_token", token));
            return o("biz_id", bizId, "verify_token", token, "url", s.base + "h5/help.html");
        });
        on("v1/wallet/verify/callback", r -> {
            JsonObject check = checks.get(r.need("biz_id"));
            if (check == null || !check.get("user").getAsString().equals(r.me().id)) throw new ApiError(403, "认证不存在");
            throw new ApiError(1003, "实名认证未通过");
        });
        // ---- splash banner and logs ----
        on("v1/banner/index/welcome", r -> {
            long now = System.currentTimeMillis() / 1000;
            return o("version", 1, "lists", List.of(o("bannerid", "b1", "start_time", now - 3600, "end_time", now + 86400 * 30,
                    "img_url", s.base + "media/banner.png", "goto", "zaoapp://activity_index?id=act1", "skip_text", "跳过", "skip_time", 3, "interval", 0, "enable_loop", 0)));
        });
        List<String> logs = new ArrayList<>();
        for (String p : new String[]{"v1/log/client/action", "v1/log/behavior/videoclipglide", "v1/log/client/category", "v1/log/client/online"}) {
            on(p, r -> {
                logs.add(p + " " + r.p);
                return null;
            });
        }
    }
}
