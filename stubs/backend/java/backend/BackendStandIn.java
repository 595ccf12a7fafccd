// Backend stand-in: one small server (the JDK's com.sun.net.httpserver, http on 127.0.0.1:80 and https on 127.0.0.1:443)
// that answers for the station's app backend (account 217: the JSON documents, the PHP feeds, chat, polls, ads, VOD,
// the subscription login and every form post) and for the other servers the app calls: the stream servers and their
// now-playing pages (Shoutcast 1/2, Icecast 2, radio.co, SAM Cloud), the MediaFire API, the SoundCloud API, the iTunes
// and Amazon searches, RSS feeds, images (the app's own, i.ytimg.com thumbnails, Facebook profile pictures) and tiny
// web pages (station site, YouTube, Facebook, www.google.com).
// The JVM reaches it through -Djdk.net.hosts.file=stubs/backend/hosts and a trust store holding its certificate.
// It routes on the URL path only (the host matters only for setHostDown); documents live in data/ laid out as the URL
// paths; data/internal holds its own data (song list, banned chat profiles, MediaFire account).
// Besides the JDK it needs only org.json (from android-all, on the test classpath) to read and write JSON.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {

    private static final String ACCOUNT = "/account/users.assets/217/json/";
    private static final String ACCOUNT_PHP = "/account/users.assets/v6.0/217/json/";
    private static final List<String> DAYS = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Fields each form post must carry non-empty, or the answer is "error". */
    private static final Map<String, List<String>> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("process_statistics.php", Arrays.asList("device_id", "user_id"));
        REQUIRED.put("process_chat.php", Arrays.asList("name", "profile_id", "message", "user_id"));
        REQUIRED.put("process_chat_user.php", Arrays.asList("profile_id", "name"));
        REQUIRED.put("process_like_song.php", Arrays.asList("song_title", "artist_name", "user_id"));
        REQUIRED.put("process_song_request.php", Arrays.asList("name", "email", "artist", "song", "user_id"));
        REQUIRED.put("process_podcast_view.php", Arrays.asList("song_id", "user_id"));
        REQUIRED.put("process_episode_view.php", Arrays.asList("episode_id", "user_id"));
        REQUIRED.put("process_poll.php", Arrays.asList("poll_id", "option_id", "user_id"));
        REQUIRED.put("process_tracks_view.php", Arrays.asList("song_id", "user_id"));
        REQUIRED.put("process_banner.php", Arrays.asList("banner_id", "user_id"));
        REQUIRED.put("process-inbox.php", Arrays.asList("user_id"));
    }

    private static BackendStandIn instance;

    private final Path data;
    private final Streams streams;
    private final MediaFire mediaFire = new MediaFire();

    // State, guarded by this.
    private boolean paid;
    private final Set<String> subscribers = new HashSet<>();
    private final Set<String> hostsDown = new HashSet<>();
    private final List<Object[]> posts = new ArrayList<>();          // {path, fields}
    private final List<Map<String, Object>> chatPosted = new ArrayList<>();
    private final Map<String, Integer> votes = new HashMap<>();       // option id -> votes
    private final Set<String> likes = new HashSet<>();
    private final Map<String, String> documents = new HashMap<>();   // path end -> answer a test set

    private BackendStandIn(Path data) throws IOException, JSONException {
        this.data = data;
        this.streams = new Streams(read("internal/songs.json"));
    }

    /**
     * Starts the server once (later calls return the same one): http on port 80, https on 443, at the address the
     * hosts file gives the backend's name (127.0.0.1).
     */
    public static synchronized BackendStandIn start() {
        if (instance != null) return instance;
        try {
            BackendStandIn b = new BackendStandIn(Paths.get(System.getProperty("backend.data", "stubs/backend/data")).toAbsolutePath());
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            List<HttpServer> servers = new ArrayList<>();
            InetAddress address = InetAddress.getByName("www.appbackend.example");
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            servers.add(http);
            String keystore = System.getProperty("backend.keystore");
            if (keystore != null) {
                KeyStore ks = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(keystore)) {
                    ks.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
            }
            for (HttpServer s : servers) {
                s.createContext("/", b::handle);
                s.setExecutor(pool);
            }
            // The dispatcher thread takes the daemon flag of the thread that starts it: start from a daemon thread so
            // the server never keeps the JVM alive.
            Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
            starter.setDaemon(true);
            starter.start();
            starter.join();
            instance = b;
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Back to the first state: free account, no posts, no subscribers, nothing down. */
    public synchronized void reset() {
        paid = false;
        subscribers.clear();
        hostsDown.clear();
        posts.clear();
        chatPosted.clear();
        votes.clear();
        likes.clear();
        documents.clear();
        mediaFire.reset();
    }

    /** app-setup.json's user_package is "free" (the app shows the account suspended) unless set paid. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** rest/login answers "Invalid Login" unless this email and password were added. */
    public synchronized void addSubscriber(String email, String password) {
        subscribers.add(email + "\n" + password);
    }

    /** Every request to that host name answers 503 while down. */
    public synchronized void setHostDown(String host, boolean down) {
        if (down) hostsDown.add(host.toLowerCase(Locale.ROOT));
        else hostsDown.remove(host.toLowerCase(Locale.ROOT));
    }

    /** GETs whose path ends with pathEnd answer this JSON instead of the stored document (null: the stored one again). */
    public synchronized void setDocument(String pathEnd, String json) {
        if (json == null) documents.remove(pathEnd);
        else documents.put(pathEnd, json);
    }

    /** The fields of every POST received whose path ends with pathEnd, oldest first (rejected posts too). */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> posts(String pathEnd) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Object[] p : posts) {
            if (((String) p[0]).endsWith(pathEnd)) list.add(new LinkedHashMap<>((Map<String, String>) p[1]));
        }
        return list;
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String body) {
            return text(200, "application/json", body);
        }

        static Reply plain(String body) {
            return text(200, "text/plain", body);
        }

        static Reply notFound() {
            return text(404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String rawUri = ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
            Map<String, String> query = parseForm(rawQuery == null ? "" : rawQuery);
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean down;
            synchronized (this) {
                down = hostsDown.contains(host);
            }
            if (down) {
                reply = Reply.text(503, "text/html", "<html><body><h1>503 Service Unavailable</h1></body></html>");
            } else if (ex.getRequestMethod().equals("POST")) {
                reply = post(path, formFields(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                reply = get(path, rawUri, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", "Internal Server Error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
        ex.close();
    }

    // ---- GET ----

    private Reply get(String path, String rawUri, Map<String, String> q) throws IOException, JSONException {
        synchronized (this) {
            for (Map.Entry<String, String> d : documents.entrySet()) {
                if (path.endsWith(d.getKey())) return Reply.json(d.getValue());
            }
        }
        if (path.isEmpty() || path.equals("/")) {
            return Reply.text(200, "text/html", "<html><head><title>OK</title></head><body>OK</body></html>");
        }
        // The station's dynamic documents.
        if (path.equals(ACCOUNT + "v6.0/app-setup.json")) return appSetup();
        if (path.equals(ACCOUNT_PHP + "news.php")) return Reply.json(news(gmt(q)));
        if (path.equals(ACCOUNT_PHP + "schedule.php")) return Reply.json(schedule(gmt(q)));
        if (path.equals(ACCOUNT_PHP + "polls-results.php")) return Reply.json(pollResults());
        if (path.equals(ACCOUNT + "chat.json")) return Reply.json(new JSONArray(chat(Long.MAX_VALUE, 10)).toString());
        if (path.equals(ACCOUNT_PHP + "next_chat_message.php")) {
            return Reply.json(new JSONArray(chat(number(q.get("message_id"), 0), (int) number(q.get("limit"), 10))).toString());
        }
        if (path.equals(ACCOUNT + "last_chat_time.json")) return Reply.json(lastChatTime());
        if (path.equals(ACCOUNT_PHP + "ads.php")) return Reply.json(select("ads.php", q.get("type"), "{\"banner_url\":\"\",\"banner_image\":\"\",\"banner_id\":\"\"}"));
        if (path.equals(ACCOUNT_PHP + "seasons.php")) return Reply.json(select("seasons.php", q.get("program_id"), "[]"));
        if (path.equals(ACCOUNT_PHP + "episodes.php")) return Reply.json(episodes(q.get("season_id"), q.get("episode_id")));

        // Stream servers.
        if (path.matches("/(sc1|sc1/;stream\\.mp3|sc2/stream/1|ice/live|s1234/listen|sam)/?") || path.endsWith(".mp3")) {
            return new Reply(200, "audio/mpeg", Streams.mp3());
        }
        if (path.endsWith(".mp4") || path.endsWith(".ts")) return new Reply(200, path.endsWith(".ts") ? "video/mp2t" : "video/mp4", Streams.mp3());
        if (path.endsWith(".m3u8")) {
            return Reply.text(200, "application/x-mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nsegment0.ts\n");
        }
        if (path.equals("/sc1/7.html")) return Reply.text(200, "text/html", streams.shoutcast7());
        if (path.equals("/sc1/played.html")) return Reply.text(200, "text/html", streams.playedHtml());
        if (path.equals("/sc2/currentsong")) return "1".equals(q.get("sid")) ? Reply.plain(streams.current()) : Reply.notFound();
        if (path.equals("/sc2/played.html")) return "1".equals(q.get("sid")) ? Reply.text(200, "text/html", streams.playedHtml()) : Reply.notFound();
        if (path.equals("/ice/live.xspf")) return Reply.text(200, "application/xspf+xml", streams.xspf("live"));
        if (path.equals("/stations/s1234/status")) return Reply.json(streams.radioCoStatus());
        if (path.matches("/webapi/station/5555/history")) {
            if (!"sam-token".equals(q.get("token"))) return Reply.text(401, "application/json", "{\"error\":\"Unauthorized\"}");
            return Reply.text(200, "application/javascript", streams.samCloudHistory((int) number(q.get("top"), 10), q.get("callback")));
        }

        // Other servers.
        if (path.equals("/search")) return Reply.text(200, "text/javascript", streams.itunes(q.get("term"), (int) number(q.get("limit"), 50)));
        if (path.equals("/s")) return Reply.text(200, "text/html", streams.amazonSearch(q.get("k")));
        if (path.startsWith("/dp/")) {
            String page = streams.amazonProduct(path.substring(4).replaceAll("/.*", ""));
            return page == null ? Reply.notFound() : Reply.text(200, "text/html", page);
        }
        if (path.startsWith("/api/1.3/")) {
            Object[] r = mediaFire.answer(path, rawUri, q, new JSONObject(read("internal/mediafire.json")));
            return Reply.text((Integer) r[0], "application/json", (String) r[1]);
        }
        if (path.startsWith("/tracks/")) {
            String clientId = q.get("client_id");
            if (clientId == null || clientId.isEmpty()) return Reply.text(401, "application/json", "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
            Path f = file(path);
            return f == null ? Reply.text(404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}") : Reply.json(read(f));
        }
        if (path.matches("/vi/[^/]+/[a-z]*default\\.jpg")) return new Reply(200, "image/jpeg", Files.readAllBytes(data.resolve("images/video.jpg")));
        if (path.matches("/[^/]+/picture")) return new Reply(200, "image/png", Files.readAllBytes(data.resolve("images/profile.png")));

        // Documents as they are.
        Path f = file(path);
        if (f == null || path.startsWith("/internal/")) return Reply.notFound();
        return new Reply(200, contentType(path, f), Files.readAllBytes(f));
    }

    private Reply appSetup() throws IOException, JSONException {
        JSONArray setup = new JSONArray(read(ACCOUNT.substring(1) + "v6.0/app-setup.json"));
        boolean isPaid;
        synchronized (this) {
            isPaid = paid;
        }
        if (!isPaid) setup.getJSONObject(0).put("user_package", "free");
        return Reply.json(setup.toString());
    }

    private static int gmt(Map<String, String> q) {
        return (int) number(q.get("gmt"), 0);
    }

    /** news.php: the stored times are UTC; ?gmt=H shows them H hours later. */
    private String news(int gmt) throws IOException, JSONException {
        JSONArray news = new JSONArray(read(ACCOUNT_PHP.substring(1) + "news.php"));
        for (int k = 0; k < news.length(); k++) {
            JSONObject item = news.getJSONObject(k);
            LocalDateTime t = LocalDateTime.parse(item.getString("news_date_time"), DATE_TIME);
            item.put("news_date_time", t.plusHours(gmt).format(DATE_TIME));
        }
        return news.toString();
    }

    /**
     * schedule.php: {"Sunday":[{channel_name, channel_schedule:[{title, desc, start_time, end_time, sch_image,
     * sch_thumb_150}]}], ...}, one channel per station in serverview order. The stored times are UTC ("hh:mm am");
     * ?gmt=H moves each show H hours, onto the next or previous day when it crosses midnight.
     */
    private String schedule(int gmt) throws IOException, JSONException {
        String stored = read(ACCOUNT_PHP.substring(1) + "schedule.php");
        if (gmt == 0) return stored;
        JSONObject week = new JSONObject(stored);
        int shift = gmt * 60;
        int weekMinutes = 7 * 1440;
        // shows[day][channel] = list of {startMinuteOfDay, entry}
        Map<String, List<List<Object[]>>> shows = new LinkedHashMap<>();
        List<String> channels = new ArrayList<>();
        for (String day : DAYS) shows.put(day, new ArrayList<>());
        for (String day : DAYS) {
            JSONArray dayChannels = week.optJSONArray(day);
            if (dayChannels == null) continue;
            for (int c = 0; c < dayChannels.length(); c++) {
                JSONObject channel = dayChannels.getJSONObject(c);
                while (channels.size() <= c) channels.add(null);
                channels.set(c, channel.getString("channel_name"));
                JSONArray schedule = channel.getJSONArray("channel_schedule");
                for (int k = 0; k < schedule.length(); k++) {
                    JSONObject entry = schedule.getJSONObject(k);
                    int start = Math.floorMod(DAYS.indexOf(day) * 1440 + minutes(entry.getString("start_time")) + shift, weekMinutes);
                    int end = Math.floorMod(minutes(entry.getString("end_time")) + shift, 1440);
                    entry.put("start_time", clock(start % 1440));
                    entry.put("end_time", clock(end));
                    List<List<Object[]>> target = shows.get(DAYS.get(start / 1440));
                    while (target.size() <= c) target.add(new ArrayList<>());
                    target.get(c).add(new Object[]{start % 1440, entry});
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (String day : DAYS) {
            List<List<Object[]>> dayShows = shows.get(day);
            if (dayShows.isEmpty()) continue;
            List<Object> dayChannels = new ArrayList<>();
            for (int c = 0; c < channels.size(); c++) {
                List<Object[]> list = c < dayShows.size() ? dayShows.get(c) : new ArrayList<>();
                list.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
                List<Object> entries = new ArrayList<>();
                for (Object[] e : list) entries.add(e[1]);
                Map<String, Object> channel = new LinkedHashMap<>();
                channel.put("channel_name", channels.get(c));
                channel.put("channel_schedule", entries);
                dayChannels.add(channel);
            }
            out.put(day, dayChannels);
        }
        return new JSONObject(out).toString();
    }

    private static int minutes(String hhmmAmPm) {
        String[] p = hhmmAmPm.trim().toLowerCase(Locale.ROOT).split("[: ]+");
        int h = Integer.parseInt(p[0]) % 12 + (p[2].equals("pm") ? 12 : 0);
        return h * 60 + Integer.parseInt(p[1]);
    }

    private static String clock(int minutes) {
        int h = minutes / 60;
        return String.format(Locale.US, "%02d:%02d %s", h % 12 == 0 ? 12 : h % 12, minutes % 60, h < 12 ? "am" : "pm");
    }

    /** polls-results.php: the stored results plus the votes counted since (matched on option_id_N). */
    private String pollResults() throws IOException, JSONException {
        JSONArray results = new JSONArray(read(ACCOUNT_PHP.substring(1) + "polls-results.php"));
        synchronized (this) {
            for (int k = 0; k < results.length(); k++) {
                JSONObject poll = results.getJSONObject(k);
                for (int n = 1; poll.has("option_id_" + n); n++) {
                    Integer v = votes.get(poll.getString("option_id_" + n));
                    if (v != null) {
                        poll.put("option_result_" + n, String.valueOf(number(poll.optString("option_result_" + n), 0) + v));
                    }
                }
            }
        }
        return results.toString();
    }

    /** The chat, newest first: up to limit messages whose message_id is below beforeId. */
    private List<JSONObject> chat(long beforeId, int limit) throws IOException, JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONArray stored = new JSONArray(read(ACCOUNT.substring(1) + "chat.json"));
        for (int k = 0; k < stored.length(); k++) all.add(stored.getJSONObject(k));
        synchronized (this) {
            for (Map<String, Object> m : chatPosted) all.add(new JSONObject(m));
        }
        all.sort((a, b) -> Long.compare(number(b.optString("message_id"), 0), number(a.optString("message_id"), 0)));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : all) {
            if (out.size() >= limit) break;
            if (number(m.optString("message_id"), 0) < beforeId) out.add(m);
        }
        return out;
    }

    /** [{"date_time": the newest message's date_time}]. */
    private String lastChatTime() throws IOException, JSONException {
        List<JSONObject> newest = chat(Long.MAX_VALUE, 1);
        JSONObject t = new JSONObject();
        t.put("date_time", newest.isEmpty() ? "" : newest.get(0).getString("date_time"));
        return new JSONArray().put(t).toString();
    }

    /** One value of a stored document that maps a query value (ad type, program id) to its answer. */
    private String select(String document, String key, String none) throws IOException, JSONException {
        Object v = key == null ? null : new JSONObject(read(ACCOUNT_PHP.substring(1) + document)).opt(key);
        return v == null ? none : v.toString();
    }

    /** episodes.php?season_id=S: the season's episodes; with &episode_id=E the others of that season. */
    private String episodes(String seasonId, String episodeId) throws IOException, JSONException {
        JSONArray v = seasonId == null ? null : new JSONObject(read(ACCOUNT_PHP.substring(1) + "episodes.php")).optJSONArray(seasonId);
        JSONArray out = new JSONArray();
        if (v != null) {
            for (int k = 0; k < v.length(); k++) {
                if (episodeId == null || !episodeId.equals(v.getJSONObject(k).opt("episode_id"))) out.put(v.get(k));
            }
        }
        return out.toString();
    }

    // ---- POST ----

    private Reply post(String path, Map<String, String> fields) throws IOException, JSONException {
        synchronized (this) {
            posts.add(new Object[]{path, fields});
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/rest/login")) {
            boolean ok;
            synchronized (this) {
                ok = subscribers.contains(fields.get("email") + "\n" + fields.get("password"));
            }
            return Reply.json(ok ? "{\"message\":\"Login Successful\"}" : "{\"message\":\"Invalid Login\"}");
        }
        List<String> required = REQUIRED.get(name);
        if (required == null) return Reply.notFound();
        for (String r : required) {
            String v = fields.get(r);
            if (v == null || v.trim().isEmpty()) return Reply.plain("error");
        }
        switch (name) {
            case "process_chat.php":
                JSONArray banned = new JSONArray(read("internal/banned.json"));
                for (int k = 0; k < banned.length(); k++) {
                    if (banned.get(k).equals(fields.get("profile_id"))) return Reply.plain("BANNED");
                }
                synchronized (this) {
                    long id = 0;
                    for (JSONObject o : chat(Long.MAX_VALUE, 1)) id = number(o.optString("message_id"), 0);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("message_id", String.valueOf(id + 1));
                    m.put("name", fields.get("name"));
                    m.put("message", fields.get("message"));
                    m.put("profile_img", fields.getOrDefault("profile_img", ""));
                    m.put("profile_id", fields.get("profile_id"));
                    m.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    chatPosted.add(m);
                }
                return Reply.plain("SUCCESS");
            case "process_like_song.php":
                synchronized (this) {
                    boolean first = likes.add(fields.get("user_id") + "\n" + fields.get("artist_name") + "\n" + fields.get("song_title"));
                    return Reply.plain(first ? "SUCCESS" : "UPDATED");
                }
            case "process_poll.php":
                synchronized (this) {
                    votes.merge(fields.get("option_id"), 1, Integer::sum);
                }
                return Reply.plain("SUCCESS");
            case "process-inbox.php":
                if (isEmpty(fields.get("message")) && !fields.containsKey("audio") && !fields.containsKey("image_upload")) {
                    return Reply.plain("error");
                }
                return Reply.plain("SUCCESS");
            default:
                return Reply.plain("SUCCESS");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Form fields of a urlencoded or multipart body; a file part gives name -> file name and name.size -> its byte count. */
    private static Map<String, String> formFields(String contentType, byte[] body) {
        String type = contentType == null ? "" : contentType;
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headers.replaceFirst("(?is).*content-disposition:[^\r\n]*[; ]name=\"([^\"]*)\".*", "$1");
            if (name.equals(headers)) continue;
            if (headers.matches("(?is).*filename=\"[^\"]*\".*")) {
                fields.put(name, headers.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1"));
                fields.put(name + ".size", String.valueOf(content.length()));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---- data ----

    /** The data file for a URL path, or null when there is none (or the path leaves data/). */
    private Path file(String path) {
        Path f = data.resolve(path.substring(1)).normalize();
        return f.startsWith(data) && Files.isRegularFile(f) ? f : null;
    }

    private String read(String relative) throws IOException {
        return read(data.resolve(relative));
    }

    private static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    private static String contentType(String path, Path f) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".json") || p.endsWith(".php")) return "application/json; charset=UTF-8";
        if (p.endsWith(".xml")) return "application/rss+xml; charset=UTF-8";
        if (p.endsWith(".html")) return "text/html; charset=UTF-8";
        String start = read(f).trim();
        return start.startsWith("{") || start.startsWith("[") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8";
    }
}
