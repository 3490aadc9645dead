/*
 * Replacement for the app's content server, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers the app's API from a catalogue data file
 * (catalogue.json beside this file). Counts and URLs are built from that data and from the
 * request's host; view counts and video requests live in memory.
 *
 * Start: ContentServer [port] [data file]; the app reaches it through the JVM's proxy settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=port.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ContentServer {

    public static final String DEFAULT_DATA = "stubs/contentserver/catalogue.json";
    private static final String API = "/api/v1/";

    private final JSONObject catalogue;
    private final HttpServer server;
    private final Map<String, Integer> views = new ConcurrentHashMap<>();

    public ContentServer(int port, Path data) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Content server on port " + new ContentServer(port, data).start());
    }

    /**
     * Starts serving and answers the port, which the system picks when 0 was asked for.
     */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many views were reported for this video since the server started.
     */
    public int views(String youtubeId) {
        return views.getOrDefault(youtubeId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        boolean get = exchange.getRequestMethod().equals("GET");
        String[] parts = path.startsWith(API) ? path.substring(API.length()).split("/") : new String[]{""};
        JSONObject answer = null;
        try {
            if (get && parts.length == 1 && parts[0].equals("menu")) {
                answer = menus(host);
            } else if (get && parts.length == 2 && parts[0].equals("menu")) {
                answer = categories(host, Integer.parseInt(parts[1]));
            } else if (get && parts.length == 3 && parts[0].equals("category")) {
                answer = videos(host, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } else if (get && parts.length == 3 && parts[0].equals("video") && parts[2].equals("view")) {
                answer = countView(parts[1]);
            } else if (get && path.equals(API + "properties")) {
                answer = catalogue.getJSONObject("properties");
            } else if (get && path.equals(API + "advertisement")) {
                answer = new JSONObject().put("data", catalogue.getJSONArray("advertisement"));
            } else if (!get && path.equals(API + "request")) {
                answer = request(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "{\"message\":\"not found\"}" : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONArray menuList() throws JSONException {
        return catalogue.getJSONArray("menus");
    }

    private JSONArray categoryList(int menu) throws JSONException {
        JSONObject entry = menuList().getJSONObject(menu);
        return entry.has("categories") ? entry.getJSONArray("categories") : new JSONArray();
    }

    private JSONObject menus(String host) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < menuList().length(); i++) {
            JSONObject menu = menuList().getJSONObject(i);
            JSONArray categories = categoryList(i);
            int videos = 0;
            for (int j = 0; j < categories.length(); j++) {
                videos += categories.getJSONObject(j).getJSONArray("videos").length();
            }
            data.put(new JSONObject()
                    .put("menu_name", menu.getString("name"))
                    .put("menu_image", host + "/images/" + menu.getString("image"))
                    .put("menu_url", host + API + "menu/" + i)
                    .put("menu_videos", videos)
                    .put("menu_order", i + 1));
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject categories(String host, int menu) throws JSONException {
        JSONArray categories = categoryList(menu);
        JSONArray data = new JSONArray();
        for (int j = 0; j < categories.length(); j++) {
            JSONObject category = categories.getJSONObject(j);
            data.put(new JSONObject()
                    .put("category_name", category.getString("name"))
                    .put("category_image", host + "/images/" + category.getString("image"))
                    .put("category_url", host + API + "category/" + menu + "/" + j)
                    .put("category_videos", category.getJSONArray("videos").length()));
        }
        return new JSONObject().put("data", new JSONObject().put("category", new JSONObject().put("data", data)));
    }

    private JSONObject videos(String host, int menu, int category) throws JSONException {
        JSONArray videos = categoryList(menu).getJSONObject(category).getJSONArray("videos");
        JSONArray data = new JSONArray();
        for (int k = 0; k < videos.length(); k++) {
            JSONObject video = videos.getJSONObject(k);
            String id = video.getString("youtube_id");
            data.put(new JSONObject()
                    .put("youtube_id", id)
                    .put("video_title", video.getString("title"))
                    .put("video_duration", video.getInt("seconds"))
                    .put("video_image", host + "/images/" + id + ".jpg")
                    .put("video_viewed", host + API + "video/" + id + "/view"));
        }
        return new JSONObject().put("data", new JSONObject().put("video", new JSONObject().put("data", data)));
    }

    /**
     * Counts one view of a video of the catalogue; an unknown id is not found.
     */
    private JSONObject countView(String youtubeId) throws JSONException {
        for (int i = 0; i < menuList().length(); i++) {
            JSONArray categories = categoryList(i);
            for (int j = 0; j < categories.length(); j++) {
                JSONArray videos = categories.getJSONObject(j).getJSONArray("videos");
                for (int k = 0; k < videos.length(); k++) {
                    if (videos.getJSONObject(k).getString("youtube_id").equals(youtubeId)) {
                        return new JSONObject().put("youtube_id", youtubeId)
                                .put("views", views.merge(youtubeId, 1, Integer::sum));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes a form-encoded video request (title, link) and thanks for it by its title or link.
     */
    private JSONObject request(String form) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String title = fields.getOrDefault("title", "").trim();
        String wanted = title.isEmpty() ? fields.getOrDefault("link", "").trim() : title;
        if (wanted.isEmpty()) {
            return null;
        }
        return new JSONObject().put("message", "Thank you! Your request for \"" + wanted + "\" was received.");
    }
}
