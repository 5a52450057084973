// Stands in for the backend's account endpoints (api2/AccountApi, UserApi, ImLoginApi,
// verify/api/VerifyService): guest login, SMS codes (printed to the log), login/register, user
// info, token transfer, logout, EULA version, IM token (and a chat send as the signed-in user, for tests).
package com.tellavo.zao.backend;

import static com.tellavo.zao.backend.BackendServer.on;
import static com.tellavo.zao.backend.Store.o;

import com.tellavo.zao.backend.BackendServer.ApiError;
import com.tellavo.zao.backend.Store.User;
import com.tellavo.zao.backend.im.ImRelay;

import java.util.ArrayList;
import java.util.List;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(Store s) {
        on("guest/account/login/index", r -> {
            User g = s.newUser(true, "游客");
            return o("guestid", g.id, "session", s.newSession(g));
        });
        on("v1/config/appconfig/loginpage", r -> o("eula_url", s.base + "h5/eula.html", "privacy_url", s.base + "h5/privacy.html",
                "text", "登录即代表同意《用户协议》和《隐私政策》", "country", List.of("+86", "+852", "+853", "+886"),
                "tabs", List.of(o("title", "用户协议", "url", s.base + "h5/eula.html"), o("title", "隐私政策", "url", s.base + "h5/privacy.html"))));
        on("v1/account/code/send", r -> {
            String phone = phone(r);
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.smsCodes.put(phone, code);
            System.out.println("[backend] SMS code for +" + phone + ": " + code);
            return null;
        });
        on("v1/account/code/verify", r -> {
            String phone = phone(r);
            String code = s.smsCodes.get(phone);
            if (code == null || !code.equals(r.s("code").trim())) throw new ApiError(1001, "验证码错误");
            s.smsCodes.remove(phone);
            String id = s.phoneUsers.get(phone);
            if (id == null) {
                String registerId = s.newId("reg");
                s.registrations.put(registerId, phone);
                return o("registered", 0, "register_id", registerId, "session", null);
            }
            User u = s.users.get(id);
            s.endSessions(u);
            return o("registered", 1, "register_id", null, "session", s.newSession(u));
        });
        on("v1/account/phone/register", r -> {
            String phone = s.registrations.remove(r.need("register_id"));
            if (phone == null || !phone.equals(phone(r))) throw new ApiError(403, "注册信息已失效，请重新获取验证码");
            User u = s.newUser(false, r.need("name"));
            u.phone = phone;
            s.phoneUsers.put(phone, u.id);
            // The assistant's welcome card (chat notice 1105 from the official account), which opens the campaign.
            SocialRoutes.notice("official", u.id, 1105, o("text", "[欢迎加入]", "title", "欢迎加入", "subtitle", "换脸挑战赛",
                    "content", "选一张脸，做一段挑战视频", "cover", s.web("media/banner.png"), "goto", "zaoapp://activity_index?id=act1"));
            return o("registered", 1, "register_id", null, "session", s.newSession(u));
        });
        on("v1/user/my/base", r -> {
            User u = r.me();
            return s.userJson(u, u);
        });
        on("v1/user/profile/batch", r -> {
            List<Object> list = new ArrayList<>();
            for (String id : r.s("remoteids").split(",")) {
                if (s.users.containsKey(id.trim())) list.add(s.userJson(s.users.get(id.trim()), r.user));
            }
            return Store.page(list, 0, list.size() + 1);
        });
        on("v1/account/token/transfer", r -> transfer(s, r.me()));
        on("guest/account/token/transfer", r -> transfer(s, r.me()));
        on("v1/account/exchange/index", r -> {
            User u = r.me();
            return o("session", s.newSession(u), "userid", u.id, "type", u.guest ? "guest" : "user");
        });
        on("v1/account/logout/index", r -> {
            s.endSessions(r.me());
            return o();
        });
        on("v1/user/my/setEula", r -> {
            r.me().eula = r.i("version", 0);
            return null;
        });
        // The chat server delivers no message between two users where one has blocked the other.
        ImRelay.get().setBlocked((from, to) -> {
            synchronized (s) {
                User a = s.users.get(from), b = s.users.get(to);
                return a != null && b != null && (a.blocked.contains(to) || b.blocked.contains(from));
            }
        });
        // is_new 1 selects the app's Photon client path (NewImClient), whose stand-in talks to ImRelay.
        on("v1/im/login/indexV1", r -> o("access_token", ImRelay.get().issueToken(r.me().id), "is_new", 1, "servers", List.of()));
        // Not an app endpoint: lets a test or a second user send a chat message as the signed-in user
        // (type 1001 text by default; data as the app stores it).
        on("v1/im/message/send", r -> o("msgid", ImRelay.get().send(r.me().id, r.need("to"), r.i("type", 1001), r.s("data"))));
        on("v1/account/verify/getVerifyToken", r -> o("verify_token", s.newId("vt"), "biz_id", s.newId("biz")));
        on("v1/account/verify/upload", r -> MakeRoutes.upload(s, r, "verify"));
        // The real-person check is a vendor service: the stand-in never confirms it.
        on("v1/account/verify/getVerifyResult", r -> o("message", "实名认证服务不可用", "is_success", 0));
    }

    private static String phone(BackendServer.Req r) {
        String country = r.s("country").replace("+", "");
        return (country.isEmpty() ? "86" : country) + r.need("phone").trim();
    }

    private static Object transfer(Store s, User u) {
        String session = s.newSession(u);
        return o("lists", List.of(o("name", "session", "token", session)), "register_page_address", s.base + "h5/help.html",
                "bind_page_address", s.base + "h5/help.html");
    }
}
