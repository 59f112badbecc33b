// Stand-in for Branch's link service, the API its SDK calls (served by LocalServer under /branch/, which the host's
// part gives the SDK with Branch.setAPIUrl): POST v1/url makes a short link for the posted data; POST v1/install and
// v1/open start a session, and when the app was opened by one of those links they answer with the data it was made with;
// v1/profile, v1/logout and v1/close name the user, drop the name and end the session.
package com.aldenix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Links {
    /** Where the short links live: one of the link hosts the app's manifest opens. */
    static final String DOMAIN = "https://app.linkhub.example/";
    private static final String CHARS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, JsonObject> links = new HashMap<>();
    private static final Map<String, String> identities = new HashMap<>();

    private Links() {
    }

    /** A request without a Branch key of the SDK's form is refused, as the service does. */
    static boolean keyed(JsonObject request) {
        JsonElement key = request.get("branch_key");
        return key != null && key.isJsonPrimitive() && key.getAsString().startsWith("key_");
    }

    /** A new short link for the request's data. */
    static synchronized JsonObject create(JsonObject request) {
        String code;
        do {
            code = id(11);
        } while (links.containsKey(code));
        JsonElement data = request.get("data");
        links.put(code, data != null && data.isJsonObject() ? data.getAsJsonObject().deepCopy() : new JsonObject());
        JsonObject res = new JsonObject();
        res.addProperty("url", DOMAIN + code);
        return res;
    }

    /**
     * The SDK's session calls: install and open start a session, with the data of the link that opened the app if it
     * is one of these; profile names the device's user, logout makes the device anonymous again, close ends the
     * session. Null for any other call.
     */
    static synchronized JsonObject session(String call, JsonObject request) {
        JsonObject res = new JsonObject();
        if (call.equals("close")) return res;
        String identity = string(request, "identity"), known = string(request, "identity_id");
        String id = call.equals("profile") ? identities.computeIfAbsent(identity, i -> id(16))
                : known == null || known.startsWith("bnc_") || call.equals("logout") ? id(16) : known;
        res.addProperty("identity_id", id);
        res.addProperty("link", DOMAIN + "?%24identity_id=" + id);
        if (call.equals("profile")) {
            res.addProperty("identity", identity);
            return res;
        }
        res.addProperty("session_id", id(16));
        if (call.equals("logout")) return res;
        if (!call.equals("install") && !call.equals("open")) return null;
        String device = string(request, "device_fingerprint_id");
        res.addProperty("device_fingerprint_id", device == null || device.startsWith("bnc_") ? id(16) : device);
        String opened = string(request, "android_app_link_url");
        if (opened == null) opened = string(request, "external_intent_uri");
        JsonObject link = opened != null && opened.startsWith(DOMAIN) ? links.get(opened.substring(DOMAIN.length()).split("[/?#]")[0]) : null;
        JsonObject data = link != null ? link.deepCopy() : new JsonObject();
        data.addProperty("+clicked_branch_link", link != null);
        data.addProperty("+is_first_session", call.equals("install"));
        if (link != null) data.addProperty("~referring_link", opened);
        res.addProperty("data", data.toString());
        return res;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String id(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return b.toString();
    }
}
