/*
 * Sends analytics events to GrowingIO and logs each one under the ZAO-STATISTIC tag. Each track
 * helper fills a map of keys to values and passes it, with an event name from the constants, to
 * trackEvent. trackEvent converts the map with toJsonObject, adds the push task id when
 * SessionInterceptor has one, and picks the matching GrowingIO track overload. All methods are
 * static and keep no state; the only outside reads are the push id and, in hasAvatar, the current
 * account user.
 */
package com.tellavo.zao.common;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.account.AccountUser;
import com.tellavo.zao.common.statistic.StatisticEvent;
import com.tellavo.zao.http.SessionInterceptor;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    /**
     * Log tag used by trackEvent for each event and by toJsonObject for conversion errors.
     */
    public static final String ZAO_STATISTIC_TAG = "ZAO-STATISTIC";

    // Ad
    public static final String EVENT_AD_BANNER_CLICK = "ad_banner_click";
    public static final String EVENT_AD_SKIP = "ad_skip";
    public static final String EVENT_AD_SHOW = "ad_show";
    public static final String EVENT_AD_CLICK = "ad_click";
    // Sharing
    public static final String EVENT_SHARE = "share";
    // Main features
    public static final String EVENT_MAKE_VIDEO = "make_video";
    public static final String EVENT_SEARCH_GIF_CLIP = "search_gif_clip";
    public static final String EVENT_GIF_SEARCH_TAG_TAP = "gif_search_tag_tap";
    // Main features / Making face video
    public static final String EVENT_SEARCH_VIDEO_CLIP = "search_video_clip";
    public static final String EVENT_VIDEO_SEARCH_TAG_TAP = "video_search_tag_tap";
    // Main features / Making face GIF
    public static final String EVENT_MAKE_GIF = "make_gif";
    // Main features / Filters
    public static final String EVENT_ALL_CATEGORIES_TAP = "all_categories_tap";
    public static final String EVENT_RECOMMEND_CARD_TAP = "recommend_card_tap";
    public static final String EVENT_MAIN_CATEGORY_TAP = "main_category_tab_tap";
    public static final String EVENT_VIEW_VIDEO = "view_video";
    public static final String EVENT_GOT_VIDEO_CLIP_CODE = "got_video_clip_code";
    public static final String EVENT_VIDEO_CLIP_TAG_TAP = "clip_tag_tap";
    // Main features / Image album
    public static final String EVENT_VIEW_IMAGE_ALBUM = "image_album_view";
    public static final String EVENT_IMAGE_ALBUM_MAKE = "image_album_make";
    // Topics
    public static final String EVENT_VIEW_GIF_PACKAGE = "view_gif_package";
    public static final String EVENT_TOPIC_TAP = "topic_tap";
    // Account
    public static final String EVENT_FACE_VALIDATION_PASSED = "zao_face_validation_passed";
    public static final String EVENT_FACE_VALIDATION_FAILED = "zao_face_validation_failed";
    public static final String EVENT_FACE_VALIDATION_START = "zao_face_validation_start";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_REGIST = "regist";
    public static final String EVENT_FRIENDSHIP_ESTABLISHED = "friendship_established";
    // GIF conversion
    public static final String EVENT_ANDROID_GIF_CONVERT_ERROR = "android_gif_convert_error";
    public static final String EVENT_SOFT_GIT_CONVERT_INIT = "android_soft_gif_convert_init";
    // 陌图选脸事件
    public static final String MOTU_PICK_AVATAR_OPEN = "motu_pick_avatar_open"; // 陌图选脸挂件点击
    public static final String MOTU_PICK_AVATAR_MAKE = "motu_pick_avatar_make"; // 陌图选脸制作

    // 支付相关事件
    public static final String PAYMENT_OPEN = "payment_open"; // 支付界面打开
    public static final String PAYMENT_PAY_CLICK = "payment_pay_click"; // 支付点击
    public static final String PAYMENT_SUCCESS = "payment_success"; // 支付成功

    /**
     * Chooses among three GrowingIO calls. A non-empty map is converted and sent, with the push id
     * added when present. A null or empty map is sent as an object holding only push_task_id when
     * a push id exists, and otherwise as the bare event. A map whose values are all null still
     * takes the first branch and may send an empty object.
     */
    public static final void trackEvent(String event, Map<String, Object> values) {
        // Read on every call, so each event carries whatever push task id the session holds at
        // that moment.
        String pushId = SessionInterceptor.getPushTaskId();
        if (values != null && values.size() > 0) {
            JSONObject jsonObject = toJsonObject(values);
            if (!TextUtils.isEmpty(pushId)) {
                try {
                    // If the caller's map already had a push_task_id key, putOpt replaces that
                    // value with the session's id.
                    jsonObject.putOpt("push_task_id", pushId);
                } catch (JSONException e) {
                    // ignore;
                }
            }
            // Only this branch logs the payload; the else branch logs the event name without the
            // push id.
            MDLog.i(ZAO_STATISTIC_TAG, "gio event[%s] | %s", event, jsonObject.toString());
            GrowingIO.getInstance().track(event, jsonObject);
        } else {
            MDLog.i(ZAO_STATISTIC_TAG, "gio event[%s]", event);
            if (!TextUtils.isEmpty(pushId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("push_task_id", pushId);
                } catch (JSONException e) {
                    // ignore;
                }
                GrowingIO.getInstance().track(event, jsonObject);
            } else {
                // With neither values nor a push id, the overload that takes no properties is
                // used.
                GrowingIO.getInstance().track(event);
            }
        }
    }

    /**
     * Null values are dropped, Number values stay numbers, and everything else is stored through
     * toString, so a Boolean true becomes the string "true". Example: {count=3, name=null,
     * ok=true} yields {"count":3,"ok":"true"}.
     */
    private static JSONObject toJsonObject(Map<String, Object> values) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof Number) {
                try {
                    // putOpt rejects a non-finite number such as Double.NaN with JSONException;
                    // that entry is then skipped without logging, unlike failures in the string
                    // branch.
                    jsonObject.putOpt(entry.getKey(), value);
                } catch (JSONException e) {
                    // ignore;
                }
            } else {
                try {
                    jsonObject.putOpt(entry.getKey(), value.toString());
                } catch (JSONException e) {
                    MDLog.printErrStackTrace(ZAO_STATISTIC_TAG, e);
                }
            }
        }
        return jsonObject;
    }

    // Ad
    public static void trackAdSkip(String adName) {
        if (TextUtils.isEmpty(adName)) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("ad_id", adName);
        trackEvent(EVENT_AD_SKIP, values);
    }

    /**
     * There is no emptiness check. A null adName stays in the map, so the map is non-empty, but
     * toJsonObject drops it and the event goes out with an empty JSON object.
     */
    public static void trackAdBannerClick(String adName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("ad_id", adName);
        trackEvent(EVENT_AD_BANNER_CLICK, values);
    }

    /**
     * Same null handling as trackAdBannerClick.
     */
    public static void trackAdClick(String adName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("ad_id", adName);
        trackEvent(EVENT_AD_CLICK, values);
    }

    public static void trackAdShow(String adName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("ad_id", adName);
        trackEvent(EVENT_AD_SHOW, values);
    }

    // Main features / Filters
    public static void trackMainCategoryTap(String categoryTitle, String categoryId) {
        if (TextUtils.isEmpty(categoryTitle) || TextUtils.isEmpty(categoryId)) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("title", categoryTitle);
        values.put("category_id", categoryId);
        trackEvent(EVENT_MAIN_CATEGORY_TAP, values);
    }

    /**
     * The all-categories tap is reported with a fixed title and the category id -9999 instead of a
     * real one.
     */
    public static void trackAllCategoriesTap() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("title", "全部分类");
        values.put("category_id", "-9999");
        trackEvent(EVENT_ALL_CATEGORIES_TAP, values);
    }

    /**
     * A null source type sends nothing. A type outside the six cases still sends the event with
     * only the common fields. makeVideoFrom is stored under a key chosen by the source type and is
     * left out when empty.
     */
    public static void trackMakeVideo(
            String clipId,
            String title,
            String makeVideoSourceType,
            String makeVideoFrom,
            int uniqueUserCount
    ) {
        if (makeVideoSourceType == null) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("clip_id", clipId);
        values.put("title", title);
        // has_avatar is "1" only when a user is logged in and has a non-empty avatar.
        values.put("has_avatar", hasAvatar() ? "1" : "0");
        values.put("make_video_source_type", makeVideoSourceType);
        // unique_user_count is put as an Integer, so toJsonObject keeps it numeric; zero or
        // negative counts are left out.
        if (uniqueUserCount > 0) {
            values.put("unique_user_count", uniqueUserCount);
        }
        switch (makeVideoSourceType) {
            case "main_category":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_main_category", makeVideoFrom);
                }
                break;
            case "all_categories":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_category", makeVideoFrom);
                }
                break;
            case "search":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_search", makeVideoFrom);
                }
                break;
            case "search_tag":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    // Search tags are reported with the "search" source type
                    values.put("make_video_source_type", "search");
                    values.put("make_from_search_tag", makeVideoFrom);
                }
                break;
            case "clip_tag":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_video_clip_tag", makeVideoFrom);
                }
                break;
            case "topic":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_topic", makeVideoFrom);
                }
                break;
        }
        trackEvent(EVENT_MAKE_VIDEO, values);
    }

    /**
     * The title argument is sent as clip_id and gifTitle as gif_package_id. Unlike trackMakeVideo,
     * no source-type key is sent, so the source type only selects which make_from key, if any,
     * carries makeGifFrom.
     */
    public static void trackMakeGif(
            String title,
            String gifTitle,
            String makeGifSourceType,
            String makeGifFrom
    ) {
        if (makeGifSourceType == null) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("clip_id", title);
        values.put("gif_package_id", gifTitle);
        values.put("has_avatar", hasAvatar() ? "1" : "0");
        switch (makeGifSourceType) {
            case "main":
                // No make_from_xxx for the main page
                break;
            case "search":
                if (!TextUtils.isEmpty(makeGifFrom)) {
                    values.put("make_from_search", makeGifFrom);
                }
                break;
            // Here a search_tag source keeps its own key and is not reported as search.
            case "search_tag":
                if (!TextUtils.isEmpty(makeGifFrom)) {
                    values.put("make_from_search_tag", makeGifFrom);
                }
                break;
        }
        trackEvent(EVENT_MAKE_GIF, values);
    }

    // Main features / Image album
    public static void trackImageAlbumMake(
            String title,
            String gifTitle,
            String clipId,
            String makeVideoSourceType,
            String makeVideoFrom
    ) {
        // Arguments are stored under other names: title as clip_id, gifTitle as pictureId and
        // clipId as title. makeVideoSourceType is not null-checked, so a null value makes the
        // string switch below throw NullPointerException.
        HashMap<String, Object> values = new HashMap<>();
        values.put("clip_id", title);
        values.put("pictureId", gifTitle);
        values.put("title", clipId);
        values.put("make_video_source_type", makeVideoSourceType);
        // Same source-type handling as trackMakeVideo, including reporting search_tag as search
        // when makeVideoFrom is non-empty.
        switch (makeVideoSourceType) {
            case "main_category":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_main_category", makeVideoFrom);
                }
                break;
            case "all_categories":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_category", makeVideoFrom);
                }
                break;
            case "search":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_search", makeVideoFrom);
                }
                break;
            case "search_tag":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    // Search tags are reported with the "search" source type
                    values.put("make_video_source_type", "search");
                    values.put("make_from_search_tag", makeVideoFrom);
                }
                break;
            case "clip_tag":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_video_clip_tag", makeVideoFrom);
                }
                break;
            case "topic":
                if (!TextUtils.isEmpty(makeVideoFrom)) {
                    values.put("make_from_topic", makeVideoFrom);
                }
                break;
        }
        trackEvent(EVENT_IMAGE_ALBUM_MAKE, values);
    }

    public static void trackImageAlbumView(
            String title,
            String clipId
    ) {
        // As in trackImageAlbumMake, title is sent as clip_id and clipId as title.
        HashMap<String, Object> values = new HashMap<>();
        values.put("clip_id", title);
        values.put("title", clipId);
        trackEvent(EVENT_VIEW_IMAGE_ALBUM, values);
    }

    /**
     * False when no user is logged in or the avatar is null or empty.
     */
    private static boolean hasAvatar() {
        AccountUser user = AccountManager.getInstance().getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.getAvatar());
    }

    /**
     * shareContentTitle is sent as clip_id, and title as title, each only when non-empty. The
     * content id, content type and share type are always put, but toJsonObject drops any that are
     * null. together_mark is added only for video_clip or zao_video content, as "1" for a private
     * video and "0" otherwise.
     */
    public static void trackShare(
            String shareType,
            String shareContentType,
            String shareContentTitle,
            String shareContentId,
            String title,
            boolean isPrivateVideo
    ) {

        HashMap<String, Object> values = new HashMap<>();
        if (!TextUtils.isEmpty(shareContentTitle)) {
            values.put("clip_id", shareContentTitle);
        }
        values.put("share_content_id", shareContentId);
        values.put("share_content_type", shareContentType);
        values.put("share_type", shareType);
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if ("video_clip".equals(shareContentType) || "zao_video".equals(shareContentType)) {
            values.put("together_mark", isPrivateVideo ? "1" : "0");
        }
        trackEvent(EVENT_SHARE, values);
    }

    public static void trackGotVideoClipCode(String code) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("code", code);
        trackEvent(EVENT_GOT_VIDEO_CLIP_CODE, values);
    }

    /**
     * The video search tag, video search, GIF search, GIF search tag and clip tag helpers all send
     * their text under the same search_content key and differ only in event name.
     */
    public static void trackVideoSearchTagTap(String tagTitle) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("search_content", tagTitle);
        trackEvent(EVENT_VIDEO_SEARCH_TAG_TAP, values);
    }

    public static void trackSearchVideoClip(String keyword) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("search_content", keyword);
        trackEvent(EVENT_SEARCH_VIDEO_CLIP, values);
    }

    public static void trackSearchGifClip(String keyword) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("search_content", keyword);
        trackEvent(EVENT_SEARCH_GIF_CLIP, values);
    }

    public static void trackGifSearchTagTap(String tagTitle) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("search_content", tagTitle);
        trackEvent(EVENT_GIF_SEARCH_TAG_TAP, values);
    }

    /**
     * Null or empty clip ids are dropped here, unlike most helpers.
     */
    public static void trackViewVideo(String clipId) {
        if (TextUtils.isEmpty(clipId)) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("clip_id", clipId);
        trackEvent(EVENT_VIEW_VIDEO, values);
    }

    public static void trackRecommendCardTap(String title) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("title", title);
        trackEvent(EVENT_RECOMMEND_CARD_TAP, values);
    }

    /**
     * Neither id nor title is checked; null ones are removed during conversion.
     */
    public static void trackTopicTap(String id, String title) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("topic_id", id);
        values.put("title", title);
        trackEvent(EVENT_TOPIC_TAP, values);
    }

    public static void trackViewGifPackage(String id) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("gif_package_id", id);
        trackEvent(EVENT_VIEW_GIF_PACKAGE, values);
    }

    public static void trackClipTagTap(String tagTitle) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("search_content", tagTitle);
        trackEvent(EVENT_VIDEO_CLIP_TAG_TAP, values);
    }

    /**
     * Passing null makes trackEvent take the no-properties path, which adds only push_task_id when
     * one is present.
     */
    public static void trackFaceValidationStart() {
        trackEvent(EVENT_FACE_VALIDATION_START, null);
    }

    public static void trackFaceValidationFailed(int errCode) {
        HashMap<String, Object> values = new HashMap<>();
        // The error code is sent as a string, so 1003 becomes "1003" and not a JSON number.
        values.put("zao_face_error_code", errCode + "");
        trackEvent(EVENT_FACE_VALIDATION_FAILED, values);
    }

    public static void trackFaceValidationPassed() {
        trackEvent(EVENT_FACE_VALIDATION_PASSED, null);
    }

    public static void trackLogin() {
        trackEvent(EVENT_LOGIN, null);
    }

    public static void trackRegist() {
        trackEvent(EVENT_REGIST, null);
    }

    public static void trackSoftGifConvertInit(boolean success) {
        HashMap<String, Object> values = new HashMap<>();
        // The flag is sent as the string "true" or "false", not as "1"/"0" like the other flags
        // here.
        values.put("soft_init_result", success + "");
        trackEvent(EVENT_SOFT_GIT_CONVERT_INIT, values);
    }

    public static void trackGifConvertError() {
        trackEvent(EVENT_ANDROID_GIF_CONVERT_ERROR, null);
    }

    /**
     * The three friendship helpers send the same event and differ only in
     * friendship_established_by.
     */
    public static void trackFriendshipByAcceptingRequest() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("friendship_established_by", "accepting_request");
        trackEvent(EVENT_FRIENDSHIP_ESTABLISHED, values);
    }

    public static void trackFriendshipByCode() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("friendship_established_by", "code");
        trackEvent(EVENT_FRIENDSHIP_ESTABLISHED, values);
    }

    public static void trackFriendshipBySendingRequest() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("friendship_established_by", "sending_request");
        trackEvent(EVENT_FRIENDSHIP_ESTABLISHED, values);
    }

    // 陌图选脸
    public static void trackMotuPickAvatarOpen(int avatarCount) {
        HashMap<String, Object> values = new HashMap<>();
        // Counts are turned into strings before they reach toJsonObject, so they are sent as text,
        // unlike unique_user_count in trackMakeVideo.
        values.put("avatar_count", String.valueOf(avatarCount));
        trackEvent(MOTU_PICK_AVATAR_OPEN, values);
    }

    public static void trackMotuPickAvatarMake(int avatarCount, int selectCount, boolean isAll) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("avatar_count", String.valueOf(avatarCount));
        values.put("avatar_select_count", String.valueOf(selectCount));
        // is_all uses the same "1"/"0" flag style as has_avatar.
        values.put("is_all", isAll ? "1" : "0");
        trackEvent(MOTU_PICK_AVATAR_MAKE, values);
    }

    // 支付相关事件
    public static void trackPaymentOpen(
            StatisticEvent source,
            String motuId,
            String motuName,
            Integer avatarCount
    ) {
        // source must not be null, since getValue() is called on it; motuId, motuName and
        // avatarCount are each optional and left out when null.
        HashMap<String, Object> values = new HashMap<>();
        values.put("source", source.getValue());
        if (motuId != null) {
            values.put("motu_id", motuId);
        }
        if (motuName != null) {
            values.put("motu_name", motuName);
        }
        if (avatarCount != null) {
            // String.valueOf on the Integer gives, for example, "5"; the null check above keeps it
            // from sending the text "null".
            values.put("avatar_count", String.valueOf(avatarCount));
        }
        trackEvent(PAYMENT_OPEN, values);
    }

    public static void trackPaymentPayClick(
            StatisticEvent source,
            String motuId,
            String motuName,
            Integer avatarCount,
            String productId
    ) {
        // Builds the same optional fields as trackPaymentOpen plus product_id, which is put
        // without a check and dropped during conversion when null.
        HashMap<String, Object> values = new HashMap<>();
        values.put("source", source.getValue());
        if (motuId != null) {
            values.put("motu_id", motuId);
        }
        if (motuName != null) {
            values.put("motu_name", motuName);
        }
        if (avatarCount != null) {
            values.put("avatar_count", String.valueOf(avatarCount));
        }
        values.put("product_id", productId);
        trackEvent(PAYMENT_PAY_CLICK, values);
    }

    public static void trackPaymentSuccess(
            StatisticEvent source,
            String motuId,
            String motuName,
            Integer avatarCount,
            String productId
    ) {
        // Same payload as trackPaymentPayClick; only the event name differs.
        HashMap<String, Object> values = new HashMap<>();
        values.put("source", source.getValue());
        if (motuId != null) {
            values.put("motu_id", motuId);
        }
        if (motuName != null) {
            values.put("motu_name", motuName);
        }
        if (avatarCount != null) {
            values.put("avatar_count", String.valueOf(avatarCount));
        }
        values.put("product_id", productId);
        trackEvent(PAYMENT_SUCCESS, values);
    }
}
