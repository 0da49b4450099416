package com.tordanor.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the IPTV middleware server, which cannot be had here. A small HTTP server on a
 * loopback port that answers the endpoints the app calls, under /wbs/, computed from the data file
 * middleware.json beside this file: device login and binding, terms of agreement, account,
 * announcements, channels with an EPG generated from each channel's daily schedule against the real
 * clock, catch-ups (the channels' past programmes), VOD pages, play URLs, HLS playlists with
 * relative segments, and plain placeholder images. State (bindings, accepted terms, sessions) lives
 * in memory.
 */
public class MiddlewareServer {
    private static final long MINUTE = 60_000;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final int CATCHUP_DAYS = 3;
    private static final String SESSION = "session";

    private static MiddlewareServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final File dataFile;
    private final HttpServer server;
    private final String base;
    private JsonNode data;
    /** Device serial to subscriber account number. */
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    private static class Session {
        String serial;
        String model;
        boolean announcementsSeen;
    }

    /**
     * Starts the server once per JVM, on the port of the "tordanor.server" setting, and returns
     * its base URL (without /wbs/).
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            URI uri = URI.create(System.getProperty("tordanor.server"));
            running = new MiddlewareServer(new File(System.getProperty("tordanor.server.data", "stubs/server/middleware.json")), uri.getPort());
        }
        return running.base;
    }

    /**
     * Reads the data file again and forgets bindings, accepted terms and sessions.
     */
    public static synchronized void reset() throws IOException {
        running.load();
    }

    /**
     * Makes the server report another API version, until the next reset.
     */
    public static synchronized void setApiVersion(String apiVersion) {
        ((ObjectNode) running.data).put("apiVersion", apiVersion);
    }

    /**
     * Adds that many TV channels, copies of the first one numbered on after the last, until the
     * next reset.
     */
    public static synchronized void addChannels(String count) {
        ArrayNode channels = (ArrayNode) running.data.get("channels");
        for (int i = 0; i < Integer.parseInt(count); i++) {
            int number = channels.size() + 1;
            channels.add(((ObjectNode) channels.get(0)).deepCopy().put("id", 1000 + number).put("name", "Channel " + number)
                    .put("epgId", "channel" + number).put("channelNumber", number));
        }
    }

    private MiddlewareServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/wbs/", this::handle);
        server.start();
    }

    private synchronized void load() throws IOException {
        data = mapper.readTree(dataFile);
        bindings.clear();
        sessions.clear();
        for (JsonNode subscriber : data.get("subscribers")) {
            for (JsonNode device : subscriber.get("devices")) {
                bindings.put(device.asText(), subscriber.get("accountNumber").asText());
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/wbs/".length());
        Map<String, String> query = query(exchange.getRequestURI());
        Matcher m;
        if (method.equals("GET") && (m = match("streams/([a-z]+)-(\\d+)\\.m3u8", path)) != null) {
            playlist(exchange, m.group(1) + "-" + m.group(2));
        } else if (method.equals("GET") && match("streams/[a-z]+-\\d+/seg\\d+\\.ts", path) != null) {
            send(exchange, 200, "video/mp2t", new byte[188]);
        } else if (method.equals("GET") && (m = match("images/([a-z]+)/([^/]+)/(\\d+)\\.png", path)) != null) {
            // A size that is not WIDTHxHEIGHT (e.g. the template itself) gives the default one.
            Matcher size = match("(\\d+)x(\\d+)", m.group(2));
            send(exchange, 200, "image/png", image(m.group(1) + m.group(3),
                    size != null ? Integer.parseInt(size.group(1)) : 170, size != null ? Integer.parseInt(size.group(2)) : 100));
        } else if (method.equals("POST") && path.equals("android/auth")) {
            auth(exchange, mapper.readTree(exchange.getRequestBody()));
        } else if (method.equals("GET") && path.equals("api/info/version")) {
            json(exchange, 200, mapper.createObjectNode().put("apiVersion", data.get("apiVersion").asText()), null);
        } else if (path.startsWith("api/")) {
            Session session = session(exchange);
            if (session == null) {
                json(exchange, 401, mapper.createObjectNode().put("status", "FAIL").put("errorCode", "EC10"), null);
            } else {
                api(exchange, method, path, query, session);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void api(HttpExchange exchange, String method, String path, Map<String, String> query, Session session) throws IOException {
        ObjectNode subscriber = subscriberOf(session.serial);
        Matcher m;
        Object reply;
        if (path.equals("api/account")) {
            reply = account(exchange, subscriber, session);
        } else if (path.equals("api/account/toa") && method.equals("GET")) {
            reply = data.get("toa");
        } else if (path.equals("api/account/toa") && method.equals("POST")) {
            if (mapper.readTree(exchange.getRequestBody()).path("accepted").asBoolean()) {
                subscriber.put("toaPending", false);
            }
            reply = mapper.createObjectNode();
        } else if (path.equals("api/device/announcements/")) {
            session.announcementsSeen = true;
            JsonNode list = data.get("announcements").get(subscriber.get("accountNumber").asText());
            reply = list != null ? list : mapper.readTree("{\"announcements\":[],\"tokens\":{}}");
        } else if (path.equals("api/media/tv/categories")) {
            reply = data.get("tvCategories");
        } else if (path.equals("api/media/channels/")) {
            long categoryId = Long.parseLong(query.getOrDefault("categoryId", "0"));
            reply = channels(c -> (categoryId == 0 || c.get("categoryId").asLong() == categoryId)
                    && c.get("type").asText().equals(query.get("type")));
        } else if (path.equals("api/media/tv/catchups/")) {
            reply = channels(c -> c.get("catchupAllowed").asBoolean());
        } else if ((m = match("api/media/tv/(\\d+)/catchups/", path)) != null) {
            reply = catchUps(Long.parseLong(m.group(1)));
        } else if (path.equals("api/media/tv/epg") && method.equals("POST")) {
            reply = epg(mapper.readTree(exchange.getRequestBody()));
        } else if ((m = match("api/media/channels/(\\d+)", path)) != null) {
            reply = find(data.get("channels"), Long.parseLong(m.group(1))) != null ? url("channel", m.group(1)) : null;
        } else if (path.equals("api/media/vods/categories/")) {
            reply = data.get("vodCategories");
        } else if (path.equals("api/media/vods/")) {
            reply = vodPage(query);
        } else if (path.equals("api/media/vods/most_watched")) {
            reply = mostWatched(Integer.parseInt(query.getOrDefault("size", "20")));
        } else if ((m = match("api/media/vods/(\\d+)(/trailer)?", path)) != null) {
            JsonNode vod = find(data.get("vods"), Long.parseLong(m.group(1)));
            boolean trailer = m.group(2) != null;
            reply = vod == null || (trailer && !vod.get("trailersEnabled").asBoolean()) ? null : url(trailer ? "trailer" : "vod", m.group(1));
        } else {
            reply = null;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        // The device is told once per session that announcements wait for it.
        if (!session.announcementsSeen && data.get("announcements").has(subscriber.get("accountNumber").asText())) {
            exchange.getResponseHeaders().set("Announcement", "1");
            session.announcementsSeen = true;
        }
        if (reply instanceof String) {
            send(exchange, 200, "text/plain", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } else {
            json(exchange, 200, reply, null);
        }
    }

    /**
     * A plain login lets a known device in; a link code or user name and password bind the device
     * to their subscriber.
     */
    private void auth(HttpExchange exchange, JsonNode login) throws IOException {
        String serial = login.path("serialNumber").asText(null);
        ObjectNode reply = mapper.createObjectNode();
        ObjectNode binding = null;
        if (login.hasNonNull("linkCode")) {
            binding = findSubscriber(s -> s.get("linkCode").asText().equals(login.get("linkCode").asText()));
        } else if (login.hasNonNull("userName")) {
            binding = findSubscriber(s -> s.get("userName").asText().equals(login.get("userName").asText())
                    && s.get("password").asText().equals(login.path("password").asText()));
        } else {
            ObjectNode subscriber = serial != null ? subscriberOf(serial) : null;
            if (subscriber == null) {
                json(exchange, 401, reply.put("status", "FAIL").put("errorCode", "EC10"), null);
                return;
            }
            Session session = new Session();
            session.serial = serial;
            session.model = login.path("model").asText();
            String id = UUID.randomUUID().toString();
            sessions.put(id, session);
            ObjectNode userData = reply.put("status", "OK").putObject("userData");
            userData.put("pinCode", subscriber.get("pinCode").asText());
            if (subscriber.get("toaPending").asBoolean()) {
                userData.put("toa", true);
            }
            json(exchange, 200, reply, SESSION + "=" + id + "; Path=/");
            return;
        }
        String account = bindings.get(serial);
        if (binding == null) {
            reply.put("status", "FAIL").put("errorCode", "EC12");
        } else if (account != null && !account.equals(binding.get("accountNumber").asText())) {
            reply.put("status", "FAIL").put("errorCode", "EC03");
        } else {
            bindings.put(serial, binding.get("accountNumber").asText());
            reply.put("status", "OK");
        }
        json(exchange, 200, reply, null);
    }

    private ObjectNode account(HttpExchange exchange, ObjectNode subscriber, Session session) {
        ObjectNode account = mapper.createObjectNode();
        for (String field : new String[]{"accountNumber", "subscriberName", "packageName", "locationShort", "timezone", "startPage", "themeVideoType"}) {
            account.put(field, subscriber.get(field).asText());
        }
        int devices = 0;
        for (String account1 : bindings.values()) {
            devices += account1.equals(subscriber.get("accountNumber").asText()) ? 1 : 0;
        }
        return account.put("devices", String.valueOf(devices))
                .put("deviceIdentifier", session.serial)
                .put("deviceModel", session.model)
                .put("version", data.get("apiVersion").asText())
                .put("deviceExternalIP", exchange.getRemoteAddress().getAddress().getHostAddress())
                .put("deviceISP", data.get("isp").asText());
    }

    private interface Filter {
        boolean accept(JsonNode node);
    }

    private ArrayNode channels(Filter filter) {
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode channel : data.get("channels")) {
            if (filter.accept(channel)) {
                ObjectNode copy = channel.deepCopy();
                copy.remove("schedule");
                copy.remove("categoryId");
                copy.remove("type");
                copy.put("channelType", channel.get("type").asText());
                copy.put("orderType", "Default");
                copy.put("logoUrl", base + "/wbs/images/logo/{{size}}/" + channel.get("id").asLong() + ".png");
                list.add(copy);
            }
        }
        return list;
    }

    /**
     * The programmes of a channel overlapping [from, to): its schedule repeats from each UTC
     * midnight, the last one of a day cut at the next midnight.
     */
    private List<long[]> programmes(JsonNode channel, long from, long to) {
        List<long[]> result = new ArrayList<>();
        JsonNode schedule = channel.get("schedule");
        for (long day = Math.floorDiv(from, DAY) * DAY; day < to; day += DAY) {
            long start = day;
            for (int i = 0; start < day + DAY; i = (i + 1) % schedule.size()) {
                long stop = Math.min(start + schedule.get(i).get(1).asLong() * MINUTE, day + DAY);
                if (stop > from && start < to) {
                    result.add(new long[]{start, stop, i});
                }
                start = stop;
            }
        }
        return result;
    }

    private ObjectNode epg(JsonNode request) {
        ObjectNode reply = mapper.createObjectNode();
        long from = parseUtc(request.get("from").asText());
        long to = parseUtc(request.get("to").asText());
        for (JsonNode epgId : request.get("epgIds")) {
            for (JsonNode channel : data.get("channels")) {
                if (channel.get("epgId").asText().equals(epgId.asText())) {
                    ArrayNode list = reply.putArray(epgId.asText());
                    for (long[] p : programmes(channel, from, to)) {
                        String title = channel.get("schedule").get((int) p[2]).get(0).asText();
                        list.addObject().put("title", title)
                                .put("description", title + " on " + channel.get("name").asText())
                                .put("start", p[0]).put("stop", p[1]);
                    }
                }
            }
        }
        return reply;
    }

    private ArrayNode catchUps(long channelId) {
        ArrayNode list = mapper.createArrayNode();
        JsonNode channel = find(data.get("channels"), channelId);
        if (channel == null || !channel.get("catchupAllowed").asBoolean()) {
            return list;
        }
        long now = System.currentTimeMillis();
        for (long[] p : programmes(channel, now - CATCHUP_DAYS * DAY, now)) {
            if (p[1] <= now) {
                long id = p[0] / MINUTE * 1000 + channelId % 1000;
                list.addObject().put("id", id)
                        .put("name", channel.get("schedule").get((int) p[2]).get(0).asText())
                        .put("channelId", channelId)
                        .put("videoUrl", url("catchup", String.valueOf(id)))
                        .put("startDate", p[0]).put("endDate", p[1]);
            }
        }
        return list;
    }

    private ObjectNode vodPage(Map<String, String> query) {
        String search = query.get("search");
        long categoryId = Long.parseLong(query.getOrDefault("categoryId", "0"));
        List<JsonNode> matching = new ArrayList<>();
        for (JsonNode vod : data.get("vods")) {
            boolean match = search != null
                    ? vod.get("name").asText().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                    : categoryId == 0 || inCategory(vod.get("categoryId").asLong(), categoryId);
            if (match) {
                matching.add(vod);
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "15"));
        ObjectNode content = mapper.createObjectNode();
        ArrayNode items = content.putArray("content");
        for (int i = page * size; i < Math.min(matching.size(), (page + 1) * size); i++) {
            items.add(vod(matching.get(i)));
        }
        return content.put("totalPages", (matching.size() + size - 1) / size)
                .put("totalElements", matching.size())
                .put("number", page)
                .put("numberOfElements", items.size());
    }

    /**
     * A category holds its own movies and those of its sub-categories.
     */
    private boolean inCategory(long vodCategory, long categoryId) {
        if (vodCategory == categoryId) {
            return true;
        }
        JsonNode category = find(data.get("vodCategories"), categoryId);
        return category != null && find(category.path("subCategories"), vodCategory) != null;
    }

    private ArrayNode mostWatched(int size) {
        List<JsonNode> vods = new ArrayList<>();
        data.get("vods").forEach(vods::add);
        vods.sort((a, b) -> Integer.compare(b.get("views").asInt(), a.get("views").asInt()));
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode vod : vods.subList(0, Math.min(size, vods.size()))) {
            list.add(vod(vod));
        }
        return list;
    }

    private ObjectNode vod(JsonNode vod) {
        ObjectNode copy = vod.deepCopy();
        copy.remove("categoryId");
        return copy.put("imageUrl", base + "/wbs/images/poster/{{size}}/" + vod.get("id").asLong() + ".png");
    }

    private String url(String kind, String id) {
        return base + "/wbs/streams/" + kind + "-" + id + ".m3u8";
    }

    private void playlist(HttpExchange exchange, String name) throws IOException {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < 3; i++) {
            playlist.append("#EXTINF:10.0,\n").append(name).append("/seg").append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One solid colour per item, so logos and posters tell apart.
     */
    private static byte[] image(String key, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.min(width, 400), Math.min(height, 600), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(SESSION + "=")) {
                    Session session = sessions.get(cookie.substring(SESSION.length() + 1));
                    // A device that lost its binding loses its session too.
                    return session != null && bindings.containsKey(session.serial) ? session : null;
                }
            }
        }
        return null;
    }

    private ObjectNode subscriberOf(String serial) {
        String account = bindings.get(serial);
        return account == null ? null : findSubscriber(s -> s.get("accountNumber").asText().equals(account));
    }

    private ObjectNode findSubscriber(Filter filter) {
        for (JsonNode subscriber : data.get("subscribers")) {
            if (filter.accept(subscriber)) {
                return (ObjectNode) subscriber;
            }
        }
        return null;
    }

    private static JsonNode find(JsonNode list, long id) {
        for (JsonNode node : list) {
            if (node.get("id").asLong() == id) {
                return node;
            }
        }
        return null;
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static long parseUtc(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void json(HttpExchange exchange, int code, Object body, String cookie) throws IOException {
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        send(exchange, code, "application/json;charset=UTF-8", mapper.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
