// Part of the backend stand-in (see BackendStandIn): the MediaFire API 1.3 calls the app makes
// (user/get_session_token, user/renew_session_token, folder/get_content), from data/internal/mediafire.json.
// As the real API does, it checks each call's signature:
//  - get_session_token: signature = SHA-1 hex of email + password + application_id + api key;
//  - the others: signature = MD5 hex of (secret_key % 256) + time + the request URI from "/api/" up to "&signature=",
//    after which the session's secret key moves on: key = 16807 * key % 2147483647.
// A wrong signature or an unknown session or folder gets {"response":{"result":"Error",...}} with status 403.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class MediaFire {

    private static final class Session {
        long secretKey;
        String time;
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private int sessionCount;

    synchronized void reset() {
        sessions.clear();
        sessionCount = 0;
    }

    /** Returns {status, body}. */
    synchronized Object[] answer(String path, String rawUri, Map<String, String> q, JSONObject account) {
        String action = path.substring(path.indexOf("/api/1.3/") + 9).replace(".php", "");
        if (action.equals("user/get_session_token")) {
            String expected = hex("SHA-1", "" + account.opt("email") + account.opt("password")
                    + account.opt("application_id") + account.opt("api_key"));
            if (!account.opt("email").equals(q.get("email")) || !account.opt("password").equals(q.get("password"))
                    || !account.opt("application_id").equals(q.get("application_id")) || !expected.equals(q.get("signature"))) {
                return error(action, 100, "The Credentials you entered are invalid");
            }
            sessionCount++;
            Session s = new Session();
            s.secretKey = 1234567L + 7919L * sessionCount;
            s.time = (System.currentTimeMillis() / 1000L) + ".1234";
            String token = hex("SHA-1", "session" + sessionCount + s.time);
            sessions.put(token, s);
            Map<String, Object> r = response(action);
            r.put("session_token", token);
            r.put("secret_key", String.valueOf(s.secretKey));
            r.put("time", s.time);
            r.put("ekey", "e" + sessionCount);
            r.put("pkey", "p" + sessionCount);
            return ok(r);
        }
        Session s = sessions.get(q.get("session_token"));
        if (s == null) return error(action, 105, "The supplied Session Token is expired or invalid");
        int cut = rawUri.indexOf("&signature=");
        int start = rawUri.indexOf("/api/");
        String expected = cut < 0 ? "" : hex("MD5", (s.secretKey % 256) + s.time + rawUri.substring(start, cut));
        if (!expected.equals(q.get("signature"))) return error(action, 127, "The supplied Signature is invalid");
        s.secretKey = 16807L * s.secretKey % 2147483647L;
        if (action.equals("user/renew_session_token")) {
            Map<String, Object> r = response(action);
            r.put("session_token", q.get("session_token"));
            return ok(r);
        }
        if (action.equals("folder/get_content")) {
            JSONObject folder = account.optJSONObject("folders").optJSONObject(q.get("folder_key"));
            if (folder == null) return error(action, 112, "The supplied folder_key is invalid");
            String type = q.getOrDefault("content_type", "folders");
            Map<String, Object> content = new LinkedHashMap<>();
            // Every answer is one chunk with chunk_size 100, chunk_number 1 and more_chunks "no".
            // Any chunk parameter in the query is ignored, whereas the real folder/get_content
            // serves larger folders chunk by chunk.
            content.put("chunk_size", "100");
            content.put("content_type", type);
            content.put("chunk_number", "1");
            content.put("folderkey", q.get("folder_key"));
            Object items = folder.opt(type);
            content.put(type, items == null ? new ArrayList<>() : items);
            content.put("more_chunks", "no");
            Map<String, Object> r = response(action);
            r.put("asynchronous", "no");
            r.put("folder_content", content);
            return ok(r);
        }
        // Only the three calls named above are served here, and every other API action gets error
        // 104.
        return error(action, 104, "Unknown API call");
    }

    private static Map<String, Object> response(String action) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("action", action);
        return r;
    }

    private static Object[] ok(Map<String, Object> r) {
        r.put("result", "Success");
        r.put("current_api_version", "1.3");
        return new Object[]{200, wrap(r)};
    }

    private static Object[] error(String action, int code, String message) {
        Map<String, Object> r = response(action);
        r.put("message", message);
        r.put("error", code);
        r.put("result", "Error");
        r.put("current_api_version", "1.3");
        return new Object[]{403, wrap(r)};
    }

    private static String wrap(Map<String, Object> r) {
        Map<String, Object> top = new LinkedHashMap<>();
        top.put("response", r);
        return new JSONObject(top).toString();
    }

    static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
