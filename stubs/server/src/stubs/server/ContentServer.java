/*
 * Stand-in for the app's content server, which can't be had: the hosts apps, assets, api, shapes, content, images,
 * images.appvendor, promo, banner, ads, cdn and media .example (stubs/hosts maps them all to this machine). It answers
 *   POST /api/public/<package>/<Kind>   body {"<Key>":[ids the app already holds]}: the kind's items, ids held left out
 *   GET  /api/public/<package>/Version  {"versionList":[{"version":N}]}, N from data/Version.txt
 *   GET  /api/public/<package>/HomeAds  the house-ad data (promos, banners, developers, ...) from data/HomeAds.json
 *   GET  /api/public/<package>/StoreAds the apps-hub catalogue from data/StoreAds.json
 *   GET  /<any other path>              the file at that path under the data folder (the images the answers name)
 * Every answer is built from the data folder (stubs/server/data, or -Dstubs.server.data) and the request; each asset
 * kind's items come from its image files (see KINDS). It listens on port 80 of the loopback address, as the app's URLs
 * carry no port.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {

    public static final int PORT = 80;

    /** How a kind's image files lie under data/<Kind>/. */
    private enum Layout {
        /** <id>.png (image, under the kind's image field) and, if present, thumbs/<id>.png (thumb). */
        FLAT,
        /** <Group>/icon.png, <Group>/<id>.png (image) and, if present, <Group>/thumbs/<id>.png (thumb). */
        GROUPED,
        /** <id>/thumb.png (thumb) and <id>/1.png, 2.png, ... (images). */
        MULTI,
        /** <id>/thumb.png (thumb), <id>/shape.png (shape) and, if present, <id>/frame.png (frame). */
        SHAPE
    }

    private static final class Kind {
        final String key;
        final String listField;
        final Layout layout;
        final String imageField;

        Kind(String key, String listField, Layout layout) {
            this(key, listField, layout, "image");
        }

        Kind(String key, String listField, Layout layout, String imageField) {
            this.key = key;
            this.listField = listField;
            this.layout = layout;
            this.imageField = imageField;
        }
    }

    /** Path name of each kind -> the request's key, the answer's list field, the file layout (and image field). */
    private static final Map<String, Kind> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("BGBorder", new Kind("BGBorders", "bgBorders", Layout.FLAT));
        KINDS.put("PhotoBorder", new Kind("PhotoBorders", "photoBorders", Layout.FLAT));
        KINDS.put("Frames", new Kind("Frames", "frames", Layout.FLAT, "frameImage"));
        KINDS.put("Paint", new Kind("Paints", "paints", Layout.MULTI));
        KINDS.put("Overlay", new Kind("Overlays", "overlays", Layout.GROUPED));
        KINDS.put("NormalSticker", new Kind("NormalStickers", "categories", Layout.GROUPED));
        KINDS.put("BlurShape", new Kind("BlurShapes", "shapes", Layout.SHAPE));
        KINDS.put("BWShape", new Kind("BWShapes", "shapes", Layout.SHAPE));
        KINDS.put("PhotoShape", new Kind("PhotoShapes", "shapes", Layout.SHAPE));
    }

    private static final Pattern API = Pattern.compile("/api/public/([^/]+)/([^/]+)/?");
    private static final Pattern NUMBERED_PNG = Pattern.compile("(\\d+)\\.png");

    private static HttpServer server;
    private static ExecutorService executor;

    private ContentServer() {
    }

    /**
     * Starts the server unless it runs already in this JVM: Robolectric loads this class once per sandbox, so the port
     * taken means another sandbox's copy serves it. Safe to call any number of times.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Path root = dataRoot();
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        created.setExecutor(executor);
        created.createContext("/", exchange -> handle(exchange, root));
        created.start();
        server = created;
    }

    /** Stops the server this JVM started, if any. Safe to call any number of times. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public static void main(String[] args) {
        start();
        System.out.println("content server on port " + PORT + ", data " + dataRoot());
    }

    /** The data folder: -Dstubs.server.data, else stubs/server/data in the working folder or one above it. */
    static Path dataRoot() {
        String given = System.getProperty("stubs.server.data");
        if (given != null) {
            return Paths.get(given).toAbsolutePath().normalize();
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("no stubs/server/data above " + Paths.get("").toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Matcher api = API.matcher(path);
            if (api.matches()) {
                String name = api.group(2);
                Kind kind = KINDS.get(name);
                if (kind != null) {
                    Set<Integer> held = heldIds(new String(body, StandardCharsets.UTF_8), kind.key);
                    JsonObject answer = new JsonObject();
                    answer.add(kind.listField, items(root.resolve(name), kind, name, held));
                    sendJson(exchange, answer.toString());
                    return;
                }
                switch (name) {
                    case "Version":
                        sendJson(exchange, version(root));
                        return;
                    case "HomeAds":
                    case "StoreAds":
                        sendJson(exchange, new String(Files.readAllBytes(root.resolve(name + ".json")), StandardCharsets.UTF_8));
                        return;
                    default:
                        send(exchange, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            Path file = root.resolve(path.substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        } catch (RuntimeException | IOException e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException alreadyAnswering) {
                // the answer's head had gone out: the client sees a cut answer
            }
        } finally {
            exchange.close();
        }
    }

    /** The ids under key in the request body, which must be {"key":[numbers]}. */
    private static Set<Integer> heldIds(String body, String key) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement id : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray(key)) {
            ids.add(id.getAsInt());
        }
        return ids;
    }

    /** The kind's items from its folder, leaving out the ids held; groups left with no item are left out too. */
    private static JsonArray items(Path dir, Kind kind, String name, Set<Integer> held) {
        Layout layout = kind.layout;
        JsonArray list = new JsonArray();
        if (!Files.isDirectory(dir)) {
            return list;
        }
        if (layout == Layout.GROUPED) {
            for (File group : sorted(dir.toFile().listFiles(File::isDirectory))) {
                JsonArray groupItems = new JsonArray();
                String groupPath = name + "/" + group.getName();
                for (int id : numbered(group, NUMBERED_PNG, held)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("image", groupPath + "/" + id + ".png");
                    if (new File(group, "thumbs/" + id + ".png").isFile()) {
                        item.addProperty("thumb", groupPath + "/thumbs/" + id + ".png");
                    }
                    groupItems.add(item);
                }
                if (groupItems.size() == 0) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("name", group.getName());
                entry.addProperty("icon", groupPath + "/icon.png");
                entry.add("items", groupItems);
                list.add(entry);
            }
            return list;
        }
        if (layout == Layout.FLAT) {
            for (int id : numbered(dir.toFile(), NUMBERED_PNG, held)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty(kind.imageField, name + "/" + id + ".png");
                if (dir.resolve("thumbs/" + id + ".png").toFile().isFile()) {
                    item.addProperty("thumb", name + "/thumbs/" + id + ".png");
                }
                list.add(item);
            }
            return list;
        }
        for (int id : numbered(dir.toFile(), Pattern.compile("(\\d+)"), held)) {
            String itemPath = name + "/" + id;
            File itemDir = dir.resolve(String.valueOf(id)).toFile();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("thumb", itemPath + "/thumb.png");
            if (layout == Layout.MULTI) {
                JsonArray images = new JsonArray();
                for (int n : numbered(itemDir, NUMBERED_PNG, new HashSet<>())) {
                    images.add(itemPath + "/" + n + ".png");
                }
                item.add("images", images);
            } else {
                item.addProperty("shape", itemPath + "/shape.png");
                if (new File(itemDir, "frame.png").isFile()) {
                    item.addProperty("frame", itemPath + "/frame.png");
                }
            }
            list.add(item);
        }
        return list;
    }

    /** The numbers of the entries of dir whose whole name matches pattern (group 1 the number), not in held, in order. */
    private static List<Integer> numbered(File dir, Pattern pattern, Set<Integer> held) {
        List<Integer> ids = new ArrayList<>();
        String[] names = dir.list();
        if (names == null) {
            return ids;
        }
        for (String entry : names) {
            Matcher m = pattern.matcher(entry);
            if (m.matches()) {
                int id = Integer.parseInt(m.group(1));
                if (!held.contains(id)) {
                    ids.add(id);
                }
            }
        }
        ids.sort(null);
        return ids;
    }

    private static File[] sorted(File[] files) {
        File[] result = files == null ? new File[0] : files;
        Arrays.sort(result);
        return result;
    }

    private static String version(Path root) throws IOException {
        int version = Integer.parseInt(new String(Files.readAllBytes(root.resolve("Version.txt")), StandardCharsets.UTF_8).trim());
        JsonObject entry = new JsonObject();
        entry.addProperty("version", version);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject answer = new JsonObject();
        answer.add("versionList", list);
        return answer.toString();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
