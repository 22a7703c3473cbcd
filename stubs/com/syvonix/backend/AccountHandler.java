// Stand-in for the app's REST backend (part of BackendServer): accounts, registration, profiles, cloud keys, keycloak binding, statistics.
package com.syvonix.backend;

import static com.syvonix.backend.Router.error;
import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Router.ok;
import static com.syvonix.backend.Router.status;
import static com.syvonix.backend.Store.arr;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class AccountHandler {

    private final Store store;
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> senseIds = new HashMap<>();
    /** Cloud key per user: state ("yes"/"no"), password hash and the stored key bytes. */
    private final Map<String, JsonObject> cloudKeys = new HashMap<>();
    private final Map<String, byte[]> cloudKeyData = new HashMap<>();
    private final Map<String, JsonObject> keycloak = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountHandler(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("GET", "swan/sensitive/groups/{groupId}/words", this::sensitiveWords);
        r.on("POST", "wechat-service/wxa/share", c -> {
            String id = store.newId("sense");
            senseIds.put(id, str(c.body(), "queryString"));
            return json(obj("senseId", id));
        });
        // The mini-program code of a share: a QR image of the page path with the shared query.
        r.on("GET", "wechat-service/wxa/qrcode/share", c -> {
            String query = senseIds.get(c.query("senseId"));
            return query == null ? error(404, "M_NOT_FOUND", "no share") : Router.bytes(qrPng(c.query("path") + "?" + query), "image/png");
        });
        r.on("POST", "adviserZone/share", c -> {
            JsonObject share = Store.copy(c.body());
            share.addProperty("time", System.currentTimeMillis());
            store.list("adviserZone/shares").add(share);
            return ok();
        });
        r.on("PUT", "fsc/users/{fcid}/password", this::updatePassword);
        r.on("GET", "knowledge/stockCodeList", c -> json(store.list("stocks")));
        r.on("GET", "fdc/register/sms", c -> {
            String phone = c.query("phone");
            if (phone == null || phone.isEmpty()) return error(400, "M_MISSING_PARAM", "phone");
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return ok();
        });
        r.on("POST", "fdc/register/verification/sms/check", c -> codeMatches(c.body(), str(c.body(), "phone"))
                ? ok() : error(400, "M_FORBIDDEN", "verification code does not match"));
        r.on("POST", "fdc/register", this::registerUser);
        r.on("HEAD", "fdc/register/user_id/{userId}", c -> status(findUser(c.param("userId")) != null ? 200 : 404));
        r.on("HEAD", "fdc/register/phone/{phone}", c -> status(store.userByPhone(c.param("phone")) != null ? 200 : 404));
        r.on("POST", "fdc/users/reset-password/{phoneNumber}", this::resetPassword);
        r.on("POST", "knowledge/inputing", this::previewUrl);
        r.on("GET", "fsc/users/{fcid}/profiles", this::profile);
        // The server leaves passwords unwrapped (crypto false), so the login sends them as they are.
        r.on("GET", "platform/crypto/public", c -> json(obj("crypto", false, "encryptionScheme", null,
                "pkcsType", null, "b", null, "encoding", null, "sourceEncoding", null, "publicKey", null)));
        r.on("GET", "swan/manager/staff/{staffId}/password/_exist", c -> {
            JsonObject u = findUser(c.param("staffId"));
            return json(obj("exist", u != null && str(u, "password") != null));
        });
        r.on("GET", "fsc/users", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : store.users.values()) out.add(fscUser(u));
            return json(arr(out));
        });
        r.on("GET", "qr/code/info", c -> {
            JsonObject u = findUser(c.query("code"));
            return u == null ? error(404, "M_NOT_FOUND", "unknown code") : json(obj("fcid", str(u, "fcid")));
        });
        r.on("GET", "qr/channel/info", c -> {
            JsonObject ch = MessageHandler.findChannel(store, c.query("code"));
            return ch == null ? error(404, "M_NOT_FOUND", "unknown code") : json(ch);
        });
        // Audio-to-text results: only what a test or the start put into "transfer/<netdiskId>".
        r.on("GET", "platform/transfer", c -> json(store.list("transfer/" + c.query("netdiskId"))));

        // CloudKeyApi (a wrong password hash is errcode "1005", the app's CloudSecretError.ErrUserPwdHash)
        r.on("GET", "finchat-control/cloudKey/query/state", c -> {
            JsonObject k = cloudKeys.get(c.query("userId"));
            return json(obj("open", k == null ? "no" : str(k, "open")));
        });
        r.on("POST", "finchat-control/cloudKey/open", c -> {
            String userId = str(c.body(), "userId");
            cloudKeys.put(userId, obj("open", "yes", "hash", str(c.body(), "userPwdHash")));
            return ok();
        });
        r.on("POST", "finchat-control/cloudKey/upload/{userId}/{userPwdHash}", c -> {
            if (!hashMatches(c.param("userId"), c.param("userPwdHash"))) return error(403, "1005", "wrong password hash");
            cloudKeyData.put(c.param("userId"), c.bytes());
            return ok();
        });
        r.on("GET", "finchat-control/cloudKey/download", c -> {
            String userId = c.query("userId");
            if (!hashMatches(userId, c.query("userPwdHash"))) return error(403, "1005", "wrong password hash");
            byte[] data = cloudKeyData.get(userId);
            return data == null ? error(404, "M_NOT_FOUND", "no key stored") : Router.bytes(data, "application/octet-stream");
        });
        r.on("PUT", "finchat-control/userPwdHash/modify", c -> {
            String userId = str(c.body(), "userId");
            if (!hashMatches(userId, str(c.body(), "OldUserPwdHash"))) return error(403, "1005", "wrong password hash");
            cloudKeys.get(userId).addProperty("hash", str(c.body(), "NewUserPwdHash"));
            return ok();
        });
        r.on("POST", "finchat-control/userPwdHash/check", c -> hashMatches(str(c.body(), "userId"), str(c.body(), "userPwdHash"))
                ? ok() : error(403, "1005", "wrong password hash"));
        r.on("GET", "finchat-control/updateApp/query", c -> {
            JsonArray data = new JsonArray();
            for (JsonElement v : store.list("appVersions")) {
                if (c.query("typeList") == null || c.query("typeList").equals(str(v, "updateType"))
                        || str(v, "updateType") == null) data.add(v);
            }
            return json(obj("data", data, "error", "", "errcode", "", "service", "finchat-control"));
        });

        // KeycloakApi
        r.on("POST", "finchat/contact/manager/staff/keycloak", c -> {
            JsonObject binding = obj("id", store.newId("kc"), "type", str(c.body(), "type"), "token", str(c.body(), "token"));
            keycloak.put(c.user(), binding);
            return json(obj("id", str(binding, "id")));
        });
        r.on("POST", "finchat/contact/manager/staff/keycloak/unbind", c -> {
            JsonObject binding = keycloak.remove(c.user());
            return binding == null ? error(404, "M_NOT_FOUND", "not bound") : json(obj("id", str(binding, "id")));
        });

        // StatisticsApi (reportMobile also reaches here when the APM base URL points at this server)
        r.on("POST", "apm/report/mobile", c -> {
            store.list("apm/mobile").add(c.body());
            return ok();
        });
        r.on("POST", "apm/report/trace", c -> {
            store.list("apm/trace").add(c.body());
            return ok();
        });

        // Avatars (GlideAvatarLoader): only what a test or the start stored as "avatar" of a user.
        r.on("GET", "platform/apps/{appType}/profiles/{userId}/avatar", c -> {
            JsonObject u = findUser(c.param("userId"));
            String avatar = u == null ? null : str(u, "avatar");
            return avatar == null ? error(404, "M_NOT_FOUND", "no avatar")
                    : Router.bytes(java.util.Base64.getDecoder().decode(avatar), "image/png");
        });
    }

    private static byte[] qrPng(String text) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user by fcid, by the user_id given at registration, or by its localpart. */
    JsonObject findUser(String id) {
        if (id == null) return null;
        JsonObject u = store.users.get(id);
        if (u != null) return u;
        for (JsonObject v : store.users.values()) {
            String fcid = str(v, "fcid");
            if (id.equals(str(v, "user_id")) || (fcid != null && fcid.startsWith("@" + id + ":"))) return v;
        }
        return null;
    }

    private boolean codeMatches(JsonElement body, String phone) {
        String code = str(body, "verification_code");
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    /**
     * SMS login with the code sent by fdc/register/sms: the code is used up and gives the fcid of
     * the phone's user; a phone no user has registers a new user named by the phone.
     */
    String smsLogin(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return null;
        smsCodes.remove(phone);
        JsonObject u = store.userByPhone(phone);
        if (u == null) {
            String userId = findUser(phone) == null ? phone : store.newId("sms");
            u = obj("fcid", userId, "user_id", userId, "phone", phone);
            store.users.put(userId, u);
        }
        return str(u, "fcid");
    }

    private boolean hashMatches(String userId, String hash) {
        JsonObject k = cloudKeys.get(userId);
        return k != null && hash != null && hash.equals(str(k, "hash"));
    }

    private MockResponse sensitiveWords(Router.Call c) {
        String groupId = c.param("groupId");
        JsonArray words = store.list("sensitiveWords/" + groupId);
        long version = 0;
        for (JsonElement w : words) version = Math.max(version, Store.num(w, "createTime", 0));
        long last = c.queryLong("lastVersion", -1);
        JsonArray sent = new JsonArray();
        for (JsonElement w : words) {
            if (Store.num(w, "createTime", 0) > last) sent.add(w);
        }
        return json(obj("groupId", Integer.parseInt(groupId), "groupName", "", "level", 0, "lastVersion", version,
                "monitoring", 0, "blocked", false, "receivers", new JsonArray(), "words", sent, "total", sent.size()));
    }

    private MockResponse registerUser(Router.Call c) {
        JsonElement b = c.body();
        String phone = str(b, "phone");
        String userId = str(b, "user_id");
        if (!codeMatches(b, phone)) return error(400, "M_FORBIDDEN", "verification code does not match");
        if (userId == null || findUser(userId) != null) return error(409, "M_USER_IN_USE", "user id taken");
        if (store.userByPhone(phone) != null) return error(409, "M_THREEPID_IN_USE", "phone taken");
        smsCodes.remove(phone);
        JsonObject u = obj("fcid", userId, "user_id", userId, "phone", phone,
                "display_name", str(b, "display_name"), "password", str(b, "password"));
        store.users.put(userId, u);
        store.hooks.passwordSet(userId, str(b, "password"), str(b, "display_name"), null);
        return ok();
    }

    private MockResponse updatePassword(Router.Call c) {
        JsonObject u = findUser(c.param("fcid"));
        if (u == null) u = store.user(c.param("fcid"));
        String current = str(u, "password");
        if (current != null && !current.equals(str(c.body(), "oldPassword"))) {
            return error(403, "M_FORBIDDEN", "old password does not match");
        }
        u.addProperty("password", str(c.body(), "newPassword"));
        store.hooks.passwordSet(str(u, "fcid"), str(c.body(), "newPassword"), null, c.query("access_token"));
        return ok();
    }

    private MockResponse resetPassword(Router.Call c) {
        String phone = c.param("phoneNumber");
        if (!codeMatches(c.body(), phone)) return error(400, "M_FORBIDDEN", "verification code does not match");
        JsonObject u = store.userByPhone(phone);
        if (u == null) return error(404, "M_NOT_FOUND", "no user with this phone");
        smsCodes.remove(phone);
        u.addProperty("password", str(c.body(), "new_password"));
        store.hooks.passwordSet(str(u, "fcid"), str(c.body(), "new_password"), null, null);
        return ok();
    }

    /**
     * The link preview is read off the URL itself; a page served on this machine (loopback) is
     * also read for its title, description and image. Nothing outside is fetched.
     */
    private MockResponse previewUrl(Router.Call c) {
        String content = str(c.body(), "content");
        try {
            URI uri = URI.create(content.trim());
            if (uri.getHost() == null) return error(400, "M_INVALID_PARAM", "not a url");
            String page = localPage(uri);
            return json(obj("domain", uri.getHost(), "description", meta(page, "description"), "title", tag(page, "title"),
                    "url", content.trim(), "image", meta(page, "og:image"), "proto", uri.getScheme()));
        } catch (RuntimeException e) {
            return error(400, "M_INVALID_PARAM", "not a url");
        }
    }

    /** The HTML of a page on this machine, or "" for other hosts and failed reads. */
    private static String localPage(URI uri) {
        if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) return "";
        try (java.io.InputStream in = uri.toURL().openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException | RuntimeException e) {
            return "";
        }
    }

    private static String tag(String html, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">",
                java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The content of a meta tag named (name= or property=) so. */
    private static String meta(String html, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<meta[^>]+(?:name|property)=\"" + java.util.regex.Pattern.quote(name)
                + "\"[^>]*content=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    private MockResponse profile(Router.Call c) {
        JsonObject u = findUser(c.param("fcid"));
        if (u == null) u = store.user(c.param("fcid"));
        return json(obj("fcid", str(u, "fcid"), "gender", str(u, "sex"), "mobile", str(u, "phone"),
                "hotline", str(u, "hotline"), "email", str(u, "email"), "organization", u.get("organization"),
                "employeeId", str(u, "employeeId"), "position", str(u, "position"),
                "extras", u.has("extras") ? u.get("extras") : new JsonObject(),
                "initialPass", Store.bool(u, "initialPass"), "encryptFlag", Store.bool(u, "encryptFlag"),
                "menus", u.has("menus") ? u.get("menus") : new JsonArray()));
    }

    static JsonObject fscUser(JsonObject u) {
        return obj("account", str(u, "user_id") != null ? str(u, "user_id") : str(u, "fcid"), "email", str(u, "email"),
                "fcid", str(u, "fcid"), "hotline", str(u, "hotline"), "name", name(u), "phone", str(u, "phone"),
                "position", str(u, "position"), "practiceNum", str(u, "practiceNum"), "sex", str(u, "sex"));
    }

    static String name(JsonObject u) {
        String n = str(u, "display_name");
        return n != null ? n : str(u, "fcid");
    }
}
