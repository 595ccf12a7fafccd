// Part of the backend stand-in (see BackendStandIn): the stream servers (Shoutcast 1, Shoutcast 2, Icecast 2, radio.co,
// SAM Cloud) with their now-playing and played-history pages, and the song searches of iTunes and Amazon. All of them
// answer from one song list (data/internal/songs.json) that moves on once a minute:
// song index = (epoch seconds / 60) % n.
package backend;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Streams {

    private static final byte[] MP3 = silentMp3(40);

    private final List<Object> songs = new ArrayList<>();

    Streams(String songsJson) throws JSONException {
        JSONArray list = new JSONArray(songsJson);
        for (int k = 0; k < list.length(); k++) songs.add(list.getJSONObject(k));
    }

    /** A short valid MP3: MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, all-zero (silent) payload. */
    private static byte[] silentMp3(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    static byte[] mp3() {
        return MP3;
    }

    private static String s(Object song, String key) {
        return ((JSONObject) song).optString(key);
    }

    private static String title(Object song) {
        return s(song, "artist") + " - " + s(song, "title");
    }

    private static long minute() {
        return System.currentTimeMillis() / 60000L;
    }

    /** The songs from the one playing now backwards, newest first, with the epoch minute each began. */
    private List<Object[]> history(int max) {
        List<Object[]> list = new ArrayList<>();
        long m = minute();
        int n = songs.size();
        for (int k = 0; k < Math.min(max, n); k++) {
            long at = m - k;
            list.add(new Object[]{songs.get((int) (at % n)), at});
        }
        return list;
    }

    String current() {
        return title(history(1).get(0)[0]);
    }

    /** Shoutcast 1 /7.html: listeners,status,peak,max,unique,bitrate,title. */
    String shoutcast7() {
        // The listener, peak, max, unique and bitrate figures are fixed at 3, 12, 100, 3 and 128,
        // where a real Shoutcast server reports its live counts.
        return "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>3,1,12,100,3,128,"
                + html(current()) + "</body></html>";
    }

    /** Shoutcast /played.html (v1 and v2 look alike): a table of time and title, newest first. */
    String playedHtml() {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        StringBuilder b = new StringBuilder("<html><head><title>SHOUTcast Song History</title></head><body>\n"
                + "<table border=\"0\" cellpadding=\"2\" cellspacing=\"2\">\n"
                + "<tr><td><b>Played @</b></td><td><b>Song Title</b></td></tr>\n");
        boolean first = true;
        for (Object[] h : history(10)) {
            b.append("<tr><td>").append(time.format(new Date((Long) h[1] * 60000L))).append("</td><td>")
                    .append(html(title(h[0]))).append("</td>");
            if (first) b.append("<td><b>Current Song</b></td>");
            first = false;
            b.append("</tr>\n");
        }
        return b.append("</table></body></html>\n").toString();
    }

    /** Icecast 2 /<mount>.xspf. */
    String xspf(String mount) {
        // The annotation's stream title, bitrate and listener counts are fixed text, not the live
        // figures a real Icecast server fills in.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<playlist xmlns=\"http://xspf.org/ns/0/\" version=\"1\">\n<title/>\n<creator/>\n<trackList>\n<track>\n"
                + "<location>http://www.streamhost.example/ice/" + mount + "</location>\n<creator/>\n"
                + "<title>" + html(current()) + "</title>\n"
                + "<annotation>Stream Title: Unicorn Rock\nContent Type:audio/mpeg\nBitrate: 128\nCurrent Listeners: 3\nPeak Listeners: 12</annotation>\n"
                + "<info>http://www.streamhost.example</info>\n</track>\n</trackList>\n</playlist>\n";
    }

    /** radio.co /stations/<id>/status: current_track and history (the current song first). */
    String radioCoStatus() {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("status", "online");
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("title", current());
        // Every track, current or past, gets the same fixed cover image, unlike radio.co, which
        // gives each track its own artwork.
        current.put("artwork_url", "http://www.appassets.example/images/cover.png");
        current.put("artwork_url_large", "http://www.appassets.example/images/cover.png");
        status.put("current_track", current);
        List<Object> history = new ArrayList<>();
        for (Object[] h : history(10)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", title(h[0]));
            history.add(item);
        }
        status.put("history", history);
        status.put("logo_url", "http://www.appassets.example/images/logo.png");
        return new JSONObject(status).toString();
    }

    /** SAM Cloud /webapi/station/<id>/history?top=N&callback=cb: JSONP, newest first. */
    String samCloudHistory(int top, String callback) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Object> list = new ArrayList<>();
        for (Object[] h : history(top)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Artist", s(h[0], "artist"));
            item.put("Title", s(h[0], "title"));
            item.put("Album", s(h[0], "album"));
            item.put("DatePlayed", time.format(new Date((Long) h[1] * 60000L)));
            list.add(item);
        }
        String json = new JSONArray(list).toString();
        return callback == null || callback.isEmpty() ? json : callback + "(" + json + ")";
    }

    /** iTunes search: songs whose artist or title the term contains; songs without an album are unknown to it. */
    String itunes(String term, int limit) {
        String t = term == null ? "" : term.toLowerCase(Locale.ROOT).trim();
        List<Object> results = new ArrayList<>();
        for (Object song : songs) {
            if (results.size() >= limit) break;
            if (t.isEmpty() || s(song, "album").isEmpty()) continue;
            // Matching runs the other way from the real iTunes search: a song matches when the
            // whole search term contains its artist or its title. Songs without an album never
            // match, and every result gets the same fixed artwork links.
            if (t.contains(s(song, "artist").toLowerCase(Locale.ROOT)) || t.contains(s(song, "title").toLowerCase(Locale.ROOT))) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("wrapperType", "track");
                r.put("kind", "song");
                r.put("artistName", s(song, "artist"));
                r.put("collectionName", s(song, "album"));
                r.put("trackName", s(song, "title"));
                r.put("artworkUrl30", "http://www.appassets.example/images/cover.png");
                r.put("artworkUrl60", "http://www.appassets.example/images/cover.png");
                r.put("artworkUrl100", "http://www.appassets.example/images/cover.png");
                results.add(r);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCount", results.size());
        answer.put("results", results);
        return new JSONObject(answer).toString();
    }

    private Object amazonSong(String k) {
        String t = k == null ? "" : k.toLowerCase(Locale.ROOT);
        for (Object song : songs) {
            if (!s(song, "asin").isEmpty() && t.contains(s(song, "artist").toLowerCase(Locale.ROOT))
                    && t.contains(s(song, "title").toLowerCase(Locale.ROOT))) return song;
        }
        return null;
    }

    /** Amazon /s?k=...: one result linking href="/dp/<ASIN>" when the query names a known song's artist and title. */
    String amazonSearch(String k) {
        // At most one result is ever produced, the first song with an ASIN whose artist and title
        // both appear in the query, where a real Amazon search lists many products.
        Object song = amazonSong(k);
        StringBuilder b = new StringBuilder("<html><head><title>Amazon.com : ").append(html(k)).append("</title></head><body>\n");
        if (song == null) {
            b.append("<div class=\"s-no-results\">No results for ").append(html(k)).append(".</div>\n");
        } else {
            b.append("<div class=\"s-result-list\"><div class=\"s-result-item\" data-asin=\"").append(s(song, "asin")).append("\">")
                    .append("<h2><a class=\"a-link-normal\" href=\"/dp/").append(s(song, "asin")).append("\">")
                    .append(html(s(song, "title"))).append("</a></h2><span>").append(html(s(song, "artist")))
                    .append("</span></div></div>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    /** Amazon /dp/<ASIN>: a tiny product page, or null for an unknown ASIN. */
    String amazonProduct(String asin) {
        for (Object song : songs) {
            if (!asin.isEmpty() && s(song, "asin").equals(asin)) {
                return "<html><head><title>" + html(title(song)) + "</title></head><body><h1>" + html(s(song, "title"))
                        + "</h1><p>" + html(s(song, "artist")) + "</p><p>MP3 Music</p></body></html>\n";
            }
        }
        return null;
    }

    private static String html(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
