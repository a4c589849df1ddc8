// Stand-in for Kodi, the media center this app commands: a small JSON-RPC web server that keeps
// the state of one player (the playing video, its clock, subtitle streams and delay, the volume)
// and answers the calls the app makes from that state. It is not Kodi and does no playback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KodiStandIn {
    private static final int DELAY_STEP_MS = 100;

    private final HttpServer server_;
    private File video_;
    private String title_;
    private int id_;
    private long startMs_;
    private long startedAt_;
    private long totalMs_;
    private final List<JSONObject> subtitles_ = new ArrayList<>();
    private int current_ = -1;
    private int delayMs_;
    private int volume_ = 50;
    private String credentials_;
    private final List<String> calls_ = new ArrayList<>();

    /**
     * Listens on 127.0.0.1 at the port, or at any free port for 0.
     */
    public KodiStandIn(int port) throws IOException {
        server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server_.createContext("/jsonrpc", this::handleRpc);
        server_.createContext("/vfs/", this::handleFile);
        server_.start();
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public void stop() {
        server_.stop(0);
    }

    /**
     * Plays the video from startMs on, with the clock running; the subtitle streams are cleared.
     */
    public synchronized void play(File video, String title, int id, long startMs, long totalMs) {
        video_ = video;
        title_ = title;
        id_ = id;
        totalMs_ = totalMs;
        seekTo(startMs);
        subtitles_.clear();
        current_ = -1;
    }

    /**
     * Ends playback: the player calls answer errors, as Kodi's do with no active player.
     */
    public synchronized void stopPlaying() {
        video_ = null;
    }

    /**
     * Adds a stream with the next index; Kodi names an external one with "External" in it.
     */
    public synchronized int addSubtitle(String language, String name) {
        subtitles_.add(new JSONObject(jsonMap("index", subtitles_.size(), "language", language, "name", name)));
        return subtitles_.size() - 1;
    }

    /**
     * The stream that is on, or -1 for none.
     */
    public synchronized void setCurrentSubtitle(int index) {
        current_ = index;
    }

    public synchronized void setCredentials(String user, String password) {
        credentials_ = user == null ? null : user + ":" + password;
    }

    public synchronized long getTimeMs() {
        return Math.min(totalMs_, startMs_ + (System.nanoTime() - startedAt_) / 1000000);
    }

    public synchronized int getSubtitleDelayMs() {
        return delayMs_;
    }

    public synchronized int getVolume() {
        return volume_;
    }

    /**
     * Every call received, as the method followed by its action or volume argument if any.
     */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls_);
    }

    public synchronized void seekTo(long ms) {
        startMs_ = ms;
        startedAt_ = System.nanoTime();
    }

    private void handleRpc(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        String reply;
        try {
            if (body.startsWith("[")) {
                JSONArray requests = new JSONArray(body);
                JSONArray replies = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    replies.put(answer(requests.getJSONObject(i)));
                }
                reply = replies.toString();
            } else {
                reply = answer(new JSONObject(body)).toString();
            }
        } catch (JSONException e) {
            reply = error(null, -32700, "Parse error.").toString();
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        readAll(exchange.getRequestBody());
        File file = new File(exchange.getRequestURI().getPath().substring("/vfs/".length()));
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String expected;
        synchronized (this) {
            expected = credentials_ == null ? null
                    : "Basic " + Base64.getEncoder().encodeToString(credentials_.getBytes(StandardCharsets.UTF_8));
        }
        if (expected == null || expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        readAll(exchange.getRequestBody());
        send(exchange, 401, new byte[0]);
        return false;
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null) params = new JSONObject();
        String argument = params.optString("action", params.optString("volume", ""));
        calls_.add((method + " " + argument).trim());
        Object id = request.opt("id");

        // Kodi's Player methods take a playerid naming the player; this stub never reads it and
        // answers every such call for its single player.
        if (method.startsWith("Player.") && video_ == null) {
            return error(id, -32100, "Failed to execute method.");
        }
        switch (method) {
            case "Application.GetProperties":
                // Kodi returns only the properties the request lists; here the version 19.4 and
                // the volume come back whatever was asked.
                return result(id, jsonMap("version", jsonMap("major", 19, "minor", 4), "volume", volume_));
            case "Application.SetVolume":
                // Kodi also takes a number from 0 to 100 and sets the volume to it; here only
                // increment raises it by 1, and any other value, a number too, lowers it by 1.
                volume_ = Math.max(0, Math.min(100, volume_ + ("increment".equals(argument) ? 1 : -1)));
                return result(id, volume_);
            case "Player.GetItem":
                return result(id, jsonMap("item", jsonMap("id", id_, "type", "movie", "file", video_.getPath(),
                        "title", title_, "label", title_)));
            case "Player.GetProperties":
                // Kodi answers with the requested properties of the given player; here the same
                // fixed set comes back each time, with speed 1, position 0 and playlistid 1.
                return result(id, playerProperties());
            case "Player.Seek":
                seekTo(toMs(params.getJSONObject("value")));
                return result(id, jsonMap("time", time(getTimeMs()), "totaltime", time(totalMs_)));
            case "Player.SetSubtitle":
                // Kodi also accepts next, previous, on and off here; this stub reads only a
                // number.
                current_ = params.getInt("subtitle");
                return result(id, "OK");
            case "Files.GetDirectory":
                return result(id, jsonMap("files", listDirectory(params.getString("directory"))));
            case "Input.ExecuteAction":
                if ("subtitledelayplus".equals(argument)) delayMs_ += DELAY_STEP_MS;
                if ("subtitledelayminus".equals(argument)) delayMs_ -= DELAY_STEP_MS;
                return result(id, "OK");
            // Any method not listed above, such as Application.Quit or Player.PlayPause during
            // playback, ends here with Method not found, though Kodi implements them.
            default:
                return error(id, -32601, "Method not found.");
        }
    }

    private JSONObject playerProperties() throws JSONException {
        JSONObject properties = new JSONObject(jsonMap("time", time(getTimeMs()), "totaltime", time(totalMs_),
                "speed", 1, "position", 0, "playlistid", 1, "shuffled", false, "repeat", "off"));
        properties.put("subtitles", new JSONArray(subtitles_));
        properties.put("currentsubtitle", current_ < 0 ? new JSONObject() : subtitles_.get(current_));
        return properties;
    }

    private JSONArray listDirectory(String directory) {
        JSONArray files = new JSONArray();
        File[] entries = new File(directory).listFiles();
        if (entries == null) return files;
        Arrays.sort(entries);
        for (File entry : entries) {
            files.put(new JSONObject(jsonMap("file", entry.getPath() + (entry.isDirectory() ? "/" : ""),
                    "filetype", entry.isDirectory() ? "directory" : "file", "label", entry.getName())));
        }
        return files;
    }

    private static JSONObject time(long ms) {
        return new JSONObject(jsonMap("hours", (int) (ms / 3600000), "minutes", (int) (ms / 60000 % 60),
                "seconds", (int) (ms / 1000 % 60), "milliseconds", (int) (ms % 1000)));
    }

    private static long toMs(JSONObject time) {
        return ((time.optLong("hours") * 60 + time.optLong("minutes")) * 60 + time.optLong("seconds")) * 1000
                + time.optLong("milliseconds");
    }

    private static Map<String, Object> jsonMap(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            map.put((String) keysAndValues[i], value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
        }
        return map;
    }

    private static JSONObject result(Object id, Object result) throws JSONException {
        return new JSONObject().put("id", id).put("jsonrpc", "2.0").put("result",
                result instanceof Map ? new JSONObject((Map<?, ?>) result) : result);
    }

    private static JSONObject error(Object id, int code, String message) {
        try {
            return new JSONObject().put("id", id).put("jsonrpc", "2.0")
                    .put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Alone: KodiStandIn PORT VIDEO [SUBTITLE_LANGUAGE]. Plays the video from 0 for ten minutes
     * with one external subtitle stream on, in the given language (ISO 639-2/B, "eng" if left out).
     */
    public static void main(String[] args) throws IOException {
        KodiStandIn kodi = new KodiStandIn(Integer.parseInt(args[0]));
        File video = new File(args[1]).getAbsoluteFile();
        kodi.play(video, video.getName(), 1, 0, 10 * 60 * 1000);
        kodi.setCurrentSubtitle(kodi.addSubtitle(args.length > 2 ? args[2] : "eng", "(External)"));
        System.out.println("Kodi stand-in on 127.0.0.1:" + kodi.getPort() + ", playing " + video);
    }
}
