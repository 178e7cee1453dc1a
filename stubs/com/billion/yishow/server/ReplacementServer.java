/*
 * Stand-in for the app's servers, which can't be had here: one com.sun.net.httpserver server on a
 * free port of 127.0.0.1 that keeps everything in memory and serves
 * - the reward wall API (the app's https://api.sample-host.example; rules in WallService),
 * - the media API (https://media.sample-host.example): a catalogue of 24 videos, the paged list,
 *   video info, download counts that go up, the ad-attribution check,
 * - the short-video share sites and the video API host that DouyinParser, HoushanParser and
 *   XiguaParseTask fetch, in the form each parser reads (it is the JVM's HTTP proxy for them),
 * - files: videos (three one-second solid-colour clips made with ffmpeg), covers and avatars (PNG),
 *   APKs (a small zip) and the turntable and crazy 777 game pages,
 * - the offer-wall SDK's server (under /offerwall): the offers of the download wall, each an app
 *   whose APK is one of the files above, and the device and step reports of the SDK.
 * Every URL in an answer points back at this server.
 *
 * start() starts it once per class loader and sets the settings the app reads: yishow.wall.url and
 * yishow.media.url (RetrofitManager), yishow.crazy777.url (ApiUrls2), offerwall.server (the
 * offer-wall SDK stand-in's ApiUrls), and http.proxyHost and
 * http.proxyPort, so that plain-HTTP requests to any other host (the share sites, i.snssdk.com)
 * come here; the JVM does not proxy 127.0.0.1 or localhost.
 */
package com.billion.yishow.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ReplacementServer {

    private static final String[] COLOURS = {"red", "green", "blue"};
    private static final int[] RGB = {0xD32F2F, 0x388E3C, 0x1976D2};
    private static final String[] TAGS = {"new", "hot", ""};
    private static final int OFFERS = 6;
    private static ReplacementServer running;

    /** A video of the catalogue or one reached through a share link. */
    private static final class Clip {
        final String id;
        final int colour;
        final String tags;
        int downloads;

        Clip(String id, int colour, String tags, int downloads) {
            this.id = id;
            this.colour = colour;
            this.tags = tags;
            this.downloads = downloads;
        }
    }

    private final HttpServer http;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private WallService wall;
    private final List<Clip> catalogue = new ArrayList<>();
    private final Map<String, Clip> clips = new HashMap<>();
    private final Map<String, Clip> shareLinks = new HashMap<>();
    private final Set<String> activatedDevices = new HashSet<>();
    private final Set<String> installedOffers = new HashSet<>();

    private ReplacementServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ReplacementServer");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        reset();
    }

    /** Starts the server (once), points the app at it and returns it. */
    public static synchronized ReplacementServer start() {
        if (running == null) {
            try {
                running = new ReplacementServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the replacement server", e);
            }
            // Its dispatcher thread inherits the daemon flag of the thread that starts it, so that
            // the server never keeps the JVM alive.
            Thread starter = new Thread(running.http::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String port = String.valueOf(running.http.getAddress().getPort());
        System.setProperty("yishow.wall.url", running.url);
        System.setProperty("yishow.media.url", running.url);
        System.setProperty("yishow.crazy777.url", running.url + "/crazy777");
        System.setProperty("offerwall.server", running.url + "/offerwall");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return running;
    }

    /** The server's own address, e.g. http://127.0.0.1:40123. */
    public String url() {
        return url;
    }

    /** Forgets every account, share link and count: the state of a fresh server. */
    public synchronized void reset() {
        wall = new WallService(url);
        catalogue.clear();
        clips.clear();
        shareLinks.clear();
        activatedDevices.clear();
        installedOffers.clear();
        for (int i = 0; i < 24; i++) {
            Clip clip = new Clip(String.valueOf(1001 + i), i % 3, TAGS[i % 3], 500 - 20 * i);
            catalogue.add(clip);
            clips.put(clip.id, clip);
        }
    }

    /** The last verification code "sent" to a phone by SMS, or null. */
    public synchronized String smsCode(String phone) {
        return wall.smsCode(phone);
    }

    /** The coins held by the account of a token, or -1 for an unknown token. */
    public synchronized long gold(String token) {
        WallService.Account a = wall.account(token);
        return a == null ? -1 : a.gold;
    }

    /** The download count of a video, or -1 for an unknown id. */
    public synchronized int downloadCount(String videoId) {
        Clip clip = clips.get(videoId);
        return clip == null ? -1 : clip.downloads;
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
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            reply = text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply text(int status, String type, String body) {
        return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(Object value) {
        return text(200, "application/json", gson.toJson(value));
    }

    private static Reply notFound() {
        return text(404, "text/plain", "not found");
    }

    private static Map<String, String> decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return into;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    private synchronized Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        String path = uri.getPath();
        Map<String, String> params = decode(uri.getRawQuery(), new LinkedHashMap<>());
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            decode(body, params);
        }
        if (!host.equals("127.0.0.1") && !host.equals("localhost")) {
            return share(host, path, params, uri.getRawQuery());
        }
        if (path.startsWith("/offerwall/")) {
            return offerWall(path.substring("/offerwall".length()), params);
        }
        if (path.startsWith("/api/v1/video/") || path.equals("/api/v1/common/checkClickHistory")) {
            return json(media(path, params));
        }
        Map<String, Object> answer = wall.handle(ex.getRequestMethod(), path, params, body,
                ex.getRequestHeaders().getFirst("Authorization"));
        if (answer != null) {
            return json(answer);
        }
        return files(path, params);
    }

    // ---- media API ----

    private Map<String, Object> video(Clip clip) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("video_id", clip.id);
        m.put("photo_url", url + "/files/cover/" + clip.id + ".png");
        m.put("play_url", url + "/files/video/" + clip.id + ".mp4");
        m.put("tags", clip.tags);
        m.put("download_count", clip.downloads);
        return m;
    }

    private Map<String, Object> media(String path, Map<String, String> p) {
        switch (path) {
            case "/api/v1/video/list": {
                int size = Math.max(1, WallService.parseInt(p.get("page_size"), 10));
                int num = Math.max(1, WallService.parseInt(p.get("page_num"), 1));
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = (num - 1) * size; i < Math.min(catalogue.size(), num * size); i++) {
                    list.add(video(catalogue.get(i)));
                }
                return WallService.envelope(0, "success", list);
            }
            case "/api/v1/video/info": {
                Clip clip = clips.get(p.get("video_id"));
                return clip == null ? WallService.envelope(1, "video not found", null)
                        : WallService.envelope(0, "success", video(clip));
            }
            case "/api/v1/video/download/addNum": {
                Clip clip = clips.get(p.get("video_id"));
                int num = WallService.parseInt(p.get("num"), 0);
                if (clip == null || num <= 0) {
                    return WallService.envelope(1, "video_id and a positive num are required", null);
                }
                clip.downloads += num;
                return WallService.envelope(0, "success", video(clip));
            }
            case "/api/v1/common/checkClickHistory": {
                String device = p.containsKey("IMEI") ? p.get("IMEI") : p.get("ANDROIDID");
                if (WallService.empty(device)) {
                    return WallService.envelope(1, "IMEI or ANDROIDID is required", null);
                }
                boolean first = activatedDevices.add(device);
                return WallService.envelope(0, first ? "activation recorded" : "already activated", first);
            }
            default:
                return WallService.envelope(404, "no such api: " + path, null);
        }
    }

    // ---- offer wall ----

    private static String offerPackage(int i) {
        return "com.example.offer" + (i + 1);
    }

    /**
     * The offer-wall SDK's server. Its lists (a page of the offers, pn and pagesize) hold, for each
     * app, its name as label, the address of its APK as description, and whether an install of it
     * was reported; a step report whose step is "install" and that names an offer's package marks it.
     */
    private Reply offerWall(String path, Map<String, String> p) {
        switch (path) {
            case "/ad/list":
            case "/task/list": {
                if (WallService.empty(p.get("appid"))) {
                    return text(400, "text/plain", "appid is required");
                }
                int size = Math.max(1, WallService.parseInt(p.get("pagesize"), OFFERS));
                int num = Math.max(1, WallService.parseInt(p.get("pn"), 1));
                List<Map<String, Object>> offers = new ArrayList<>();
                for (int i = (num - 1) * size; i < Math.min(OFFERS, num * size); i++) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("label", "Offer app " + (i + 1));
                    m.put("description", url + "/files/apk/" + offerPackage(i) + ".apk");
                    m.put("flags", 0);
                    m.put("package", offerPackage(i));
                    m.put("installed", installedOffers.contains(offerPackage(i)));
                    offers.add(m);
                }
                return json(Collections.singletonMap("offers", offers));
            }
            case "/device":
                return text(200, "text/plain", "ok");
            case "/install":
                for (int i = 0; i < OFFERS && "install".equals(p.get("step")); i++) {
                    if (p.containsValue(offerPackage(i))) {
                        installedOffers.add(offerPackage(i));
                    }
                }
                return text(200, "text/plain", "ok");
            default:
                return notFound();
        }
    }

    // ---- share sites ----

    private Clip sharedClip(String key) {
        Clip clip = shareLinks.get(key);
        if (clip == null) {
            int n = shareLinks.size();
            clip = new Clip(String.valueOf(6800000000000000001L + n), n % 3, "", 0);
            shareLinks.put(key, clip);
            clips.put(clip.id, clip);
        }
        return clip;
    }

    private Reply share(String host, String path, Map<String, String> p, String rawQuery) {
        if (path.contains("/play") && clips.containsKey(p.get("video_id"))) {
            return files("/files/video/" + p.get("video_id") + ".mp4", p);
        }
        if (host.equals("i.snssdk.com")) {
            return xiguaApi(path, p);
        }
        String playUrl;
        String cover;
        if (host.contains("douyin")) {
            Clip clip = sharedClip("douyin" + path);
            playUrl = url + "/share/play/?video_id=" + clip.id + "&amp;line=0";
            cover = url + "/files/cover/" + clip.id + ".png";
            return page("<video src=\"" + playUrl + "\"></video>\n<script>\nrequire('share').create({cover: \""
                    + cover + "\", videoWidth: 90, videoHeight: 160, itemId: \"" + clip.id + "\"});\n</script>");
        }
        if (host.contains("huoshan")) {
            Clip clip = sharedClip("huoshan" + path);
            playUrl = url + "/share/play/?video_id=" + clip.id + "&watermark=2&line=0";
            cover = url + "/files/cover/" + clip.id + ".png";
            return page("<script>\nrequire('share').create({d:{video:{url_list:[\"" + playUrl
                    + "\"],cover:{url_list:[\"" + cover + "\"]},width:90,ratio:1.7778}}});\n</script>");
        }
        if (host.contains("ixigua")) {
            Clip clip = sharedClip("xigua" + path);
            return page("<script>\nvar pageData = {\n  videoId: '" + clip.id + "'\n};\n</script>");
        }
        return notFound();
    }

    private Reply page(String content) {
        return text(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Shared video</title></head>\n<body>\n"
                + content + "\n</body></html>\n");
    }

    /** The video API of the xigua parser: the s parameter must be the CRC32 of path and r. */
    private Reply xiguaApi(String path, Map<String, String> p) {
        String prefix = "/video/urls/v/1/toutiao/mp4/";
        Clip clip = path.startsWith(prefix) ? clips.get(path.substring(prefix.length())) : null;
        CRC32 crc = new CRC32();
        crc.update((path + "?r=" + p.get("r")).getBytes(StandardCharsets.UTF_8));
        if (clip == null || !String.valueOf(crc.getValue()).equals(p.get("s"))) {
            return json(WallService.envelope(1, "bad video id or signature", null));
        }
        String playUrl = url + "/share/play/?video_id=" + clip.id + "&line=0";
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("definition", "360p");
        video.put("vwidth", "90");
        video.put("vheight", "160");
        video.put("main_url", Base64.getEncoder().encodeToString(playUrl.getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("video_id", clip.id);
        data.put("poster_url", url + "/files/cover/" + clip.id + ".png");
        data.put("video_list", Collections.singletonMap("video_1", video));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("message", "success");
        answer.put("data", data);
        return json(answer);
    }

    // ---- files and game pages ----

    private Reply files(String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("/files/video/") || path.startsWith("/share/play")) {
            Clip clip = clips.get(path.startsWith("/share/play") ? p.get("video_id") : stem);
            return clip == null ? notFound() : new Reply(200, "video/mp4", resource("clip_" + COLOURS[clip.colour] + ".mp4"));
        }
        if (path.startsWith("/files/cover/")) {
            Clip clip = clips.get(stem);
            return clip == null ? notFound() : new Reply(200, "image/png", png(90, 160, RGB[clip.colour]));
        }
        if (path.startsWith("/files/avatar/")) {
            return new Reply(200, "image/png", png(64, 64, 0xFFA000));
        }
        if (path.startsWith("/files/apk/") && name.endsWith(".apk")) {
            return new Reply(200, "application/vnd.android.package-archive", apk(stem));
        }
        switch (path) {
            case "/game/turntable":
                return game("Lucky wheel", "TurnTableActivity", "/game/turntable/spin", p);
            case "/crazy777":
                return game("Crazy 777", "BillionApp", "/crazy777/play", p);
            case "/game/turntable/spin":
            case "/crazy777/play":
                return play(path, p.get("token"));
            default:
                return notFound();
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = ReplacementServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] apk(String packageName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A game page: its button asks the server for a round and shows the coins won. */
    private Reply game(String title, String bridge, String action, Map<String, String> p) {
        String token = p.get("token") == null ? "" : p.get("token");
        return text(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body style=\"background:#4a148c;color:#fff;text-align:center\">\n<h1>" + title
                + "</h1>\n<p id=\"result\"></p>\n<button onclick=\"play()\">Play</button>\n<script>\n"
                + "function play() {\n"
                + "  fetch('" + action + "?token=" + token + "', {method: 'POST'}).then(r => r.json()).then(a => {\n"
                + "    document.getElementById('result').textContent = a.code == 0 ? '+' + a.data.awardAmount : a.msg;\n"
                + "    if (a.code == 0 && window." + bridge + " && window." + bridge + ".js2Android) {\n"
                + "      window." + bridge + ".js2Android(JSON.stringify(a.data));\n"
                + "    }\n  });\n}\n"
                + "function handleWinning(obj, closed) {}\nfunction bgMusicPlay() {}\nfunction musicStop() {}\n"
                + "</script>\n</body></html>\n");
    }

    /** One round of a game: the wheel wins 100-1000 coins or nothing; 777 pays for equal reels. */
    private Reply play(String path, String token) {
        WallService.Account a = wall.account(token);
        if (a == null) {
            return json(WallService.envelope(10401, "token invalid", null));
        }
        if (path.startsWith("/game/turntable")) {
            int slot = random.nextInt(5);
            return json(wall.play(a, "turnTable", slot == 0 ? 10303 : 10300, slot * 250L));
        }
        int r1 = random.nextInt(7) + 1;
        int r2 = random.nextInt(7) + 1;
        int r3 = random.nextInt(7) + 1;
        long coins = r1 == r2 && r2 == r3 ? (r1 == 7 ? 88888 : 888) : r1 == r2 || r2 == r3 ? 77 : 0;
        return json(wall.play(a, "crazy_777", 12000, coins));
    }
}
