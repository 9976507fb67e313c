// Stand-in for the app's cover server and pay server, written for running and testing here.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Both backends on one loopback port: the cover server's /intermusic, /intermarket, /intervip and
 * /api/pay routes, the pay server's /pay routes, the legal pages and the media files it serves.
 * State lives in memory; uploaded and made files sit in a temp dir that stop() removes.
 */
public final class StubServer {

    /** Reads of a job (status or list) that still answer GENERATING; later reads answer SUCCESS. */
    private static final int PENDING_POLLS = Integer.getInteger("stub.pendingPolls", 1);
    /** Training credits a device has before it buys any. */
    private static final int INITIAL_TRAIN_CREDITS = 1;
    private static final String TRAIN_ASSET = "cover_model_train_point";
    private static final String UNPAID = "WAIT_BUYER_PAY";
    private static final Map<String, String> PAGES = Map.of(
            "/eula.html", "End User License Agreement",
            "/privacy.html", "Privacy Policy",
            "/terms.html", "Terms of Service",
            "/cookie.html", "Cookie Policy",
            "/credit.html", "Credit Policy",
            "/tutorials.html", "Tutorials",
            "/tutorial-camera.html", "Tutorial: camera",
            "/tutorial-prompt.html", "Tutorial: prompt");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dir;
    private final String baseUrl;
    private final JsonArray tags;
    private final Set<String> redeemCodes = new HashSet<>();
    private final String runTag = Long.toString(System.currentTimeMillis() % 1_000_000L, 36);

    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Set<String> redeemedDevices = new HashSet<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private boolean unclaimedRedeem;
    private int counter;

    /** One generation, training, separation or closest-timbre job. */
    private static final class Job {
        final String kind;
        final String imei;
        final String statusKey;
        final Map<String, Object> fields = new LinkedHashMap<>();
        final Map<String, Object> result = new LinkedHashMap<>();
        int polls;

        Job(String kind, String imei, String statusKey) {
            this.kind = kind;
            this.imei = imei;
            this.statusKey = statusKey;
        }

        Map<String, Object> view(boolean poll) {
            if (poll) {
                polls++;
            }
            Map<String, Object> copy = new LinkedHashMap<>(fields);
            if (polls > PENDING_POLLS) {
                copy.putAll(result);
                copy.put(statusKey, "SUCCESS");
            } else {
                copy.put(statusKey, "GENERATING");
            }
            return copy;
        }
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dir = Files.createTempDirectory("stub-server");
        tags = JsonParser.parseString(resource("/tags.json").replace("{base}", baseUrl))
                .getAsJsonObject().getAsJsonArray("tracks");
        for (JsonElement code : JsonParser.parseString(resource("/redeem-codes.json")).getAsJsonArray()) {
            redeemCodes.add(code.getAsString());
        }
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            Reply reply;
            try {
                reply = route(new Http.Request(exchange));
            } catch (Exception e) {
                reply = json(500, envelope(500, e.toString(), null));
            }
            Http.send(exchange, reply.code, reply.type, reply.body);
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path path : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        } catch (IOException ignored) {
            // A temp file left behind does no harm.
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ==================== Routing ====================

    private synchronized Reply route(Http.Request r) throws IOException {
        String p = r.path;
        String id;
        switch (p) {
            case "/intermusic/api/cover/upload":
                return post(r) ? upload(r) : notFound();
            case "/intermusic/api/cover/generate":
                return post(r) ? generate(r) : notFound();
            case "/intermusic/api/cover/generate/status/list":
                return get(r) ? ok(list("generation", r.param("imei"), 0)) : notFound();
            case "/intermusic/api/cover/train":
                return post(r) ? train(r) : notFound();
            case "/intermusic/api/cover/train-id":
                return get(r) ? ok(Map.of("trainId", nextId("train"))) : notFound();
            case "/intermusic/api/cover/train/status/list":
                return get(r) ? ok(list("train", r.param("imei"), 0)) : notFound();
            case "/intermusic/api/cover/closest-timbre":
                return post(r) ? closestTimbre(r) : notFound();
            case "/intermusic/api/v2/song/search":
                return get(r) ? search(r) : notFound();
            case "/intermusic/api/song/search/term-analysis-batch":
                return get(r) ? termAnalysis(r) : notFound();
            case "/intermusic/api/song/suggest":
                return get(r) ? suggest(r) : notFound();
            case "/intermusic/api/homepage/cover/tags":
                return get(r) ? ok(Map.of("tracks", tags)) : notFound();
            case "/intermusic/api/separation/request":
                return post(r) ? separate(r) : notFound();
            case "/intermusic/api/separation/request/status/list":
                return get(r) ? ok(list("separation", r.param("imei"), intParam(r, "length"))) : notFound();
            case "/intermusic/api/asset/balance":
                return get(r) ? balance(r) : notFound();
            case "/api/pay/thirdparty-offer-code/redeem":
                return post(r) ? redeem(r) : notFound();
            case "/intermusic/api/feedback/copyright":
            case "/intermusic/api/push/tokenBind":
            case "/intermarket/api/facebook-pixel/event-track":
            case "/intermarket/api/zhixuan-ad/event/send":
            case "/intervip/api/user/email-event-info":
                return post(r) ? ok(Map.of()) : notFound();
            case "/pay/order":
                return r.param("productId").isEmpty() ? order(r.param("orderId")) : createOrder(r);
            case "/pay/sign":
                return ok(sign(r.param("imei")));
            case "/pay/sign-info":
                return ok(Map.of("valid", signInfoValid(r.param("imei"))));
            case "/audio/sample.wav":
                return get(r) ? new Reply(200, "audio/wav", Http.toneWav()) : notFound();
            default:
                break;
        }
        if (get(r) && PAGES.containsKey(p)) {
            return page(PAGES.get(p));
        }
        if ((id = tail(p, "/intermusic/api/cover/generate/status/")) != null) {
            return jobAction(r, "generation", id);
        }
        if ((id = tail(p, "/intermusic/api/cover/train/status/")) != null) {
            return jobAction(r, "train", id);
        }
        if ((id = tail(p, "/intermusic/api/separation/request/status/")) != null) {
            if (post(r)) {
                Job job = jobs.get(id);
                if (job == null || !job.kind.equals("separation")) {
                    return fail("separation not found");
                }
                job.fields.put("title", r.param("title"));
                return ok(job.view(false));
            }
            return jobAction(r, "separation", id);
        }
        if ((id = tail(p, "/intermusic/api/cover/closest-timbre/status/")) != null) {
            return get(r) ? jobAction(r, "timbre", id) : notFound();
        }
        if ((id = tail(p, "/pay/order/")) != null) {
            return order(id);
        }
        if (get(r) && (id = tail(p, "/img/")) != null && id.endsWith(".png")) {
            return new Reply(200, "image/png", Http.png(id));
        }
        if (get(r) && (id = tail(p, "/media/")) != null && id.matches("[A-Za-z0-9._-]+")
                && Files.isRegularFile(dir.resolve(id))) {
            return new Reply(200, Http.contentType(id), Files.readAllBytes(dir.resolve(id)));
        }
        return notFound();
    }

    /** GET reads a job (counting as a poll), DELETE removes it; any id deletes without error. */
    private Reply jobAction(Http.Request r, String kind, String id) {
        Job job = jobs.get(id);
        if (r.method.equals("DELETE")) {
            if (job != null && job.kind.equals(kind)) {
                jobs.remove(id);
            }
            return ok(null);
        }
        if (!get(r)) {
            return notFound();
        }
        if (job == null || !job.kind.equals(kind)) {
            return fail(kind + " not found");
        }
        return ok(job.view(true));
    }

    // ==================== Cover server ====================

    private Reply upload(Http.Request r) throws IOException {
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Http.FilePart part : r.files) {
            String name = save(nextId("upload") + "." + Http.extension(part.fileName()), part.bytes());
            saved.add(Map.of("fileName", part.fileName(), "url", mediaUrl(name)));
        }
        if (saved.isEmpty()) {
            return fail("no file");
        }
        return ok(Map.of("url", saved.get(0).get("url"), "list", saved));
    }

    private Reply generate(Http.Request r) throws IOException {
        Http.FilePart audio = file(r, "audioFile");
        String srcUrl = r.param("srcUrl");
        if (audio == null && srcUrl.isEmpty()) {
            return fail("no audio source");
        }
        String id = nextId("gen");
        String audioName = audio != null
                ? save(id + "." + Http.extension(audio.fileName()), audio.bytes())
                : save(id + ".wav", Http.toneWav());
        String modelId = r.param("modelId");
        String[] voice = voice(modelId);
        long now = System.currentTimeMillis();
        Job job = new Job("generation", r.param("imei"), "generationStatus");
        job.fields.put("generationId", id);
        job.fields.put("generationStatus", "GENERATING");
        job.fields.put("modelId", modelId);
        job.fields.put("songName", audio != null ? baseName(audio.fileName()) : "Link cover");
        job.fields.put("singerName", voice[0]);
        job.fields.put("coverUrl", voice[1]);
        job.fields.put("avatarUrl", voice[1]);
        job.fields.put("srcUrl", srcUrl);
        job.fields.put("audioUrl", "");
        job.fields.put("createTime", now);
        job.fields.put("estimatedFinishTime", now + 60_000L);
        job.result.put("audioUrl", mediaUrl(audioName));
        jobs.put(id, job);
        return ok(job.view(false));
    }

    private Reply train(Http.Request r) throws IOException {
        String imei = r.param("imei");
        List<Http.FilePart> audio = r.files.stream().filter(f -> "audioFile".equals(f.field())).toList();
        if (audio.isEmpty() && r.all("audioUrl").isEmpty()) {
            return fail("no audio");
        }
        String key = imei + "|" + TRAIN_ASSET;
        int credits = balances.getOrDefault(key, INITIAL_TRAIN_CREDITS);
        if (credits <= 0) {
            return fail("no training credit");
        }
        balances.put(key, credits - 1);
        String id = r.param("trainId").isEmpty() ? nextId("train") : r.param("trainId");
        for (Http.FilePart part : audio) {
            save(nextId(id) + "." + Http.extension(part.fileName()), part.bytes());
        }
        Http.FilePart avatar = file(r, "modelAvatar");
        String avatarUrl = avatar != null
                ? mediaUrl(save(id + "-avatar." + Http.extension(avatar.fileName()), avatar.bytes()))
                : baseUrl + "img/" + id + ".png";
        long now = System.currentTimeMillis();
        Job job = new Job("train", imei, "processStatus");
        job.fields.put("trainId", id);
        job.fields.put("trainModelId", id);
        job.fields.put("modelName", r.param("modelName"));
        job.fields.put("avatarUrl", avatarUrl);
        job.fields.put("processStatus", "GENERATING");
        job.fields.put("createTime", now);
        job.fields.put("estimatedFinishTime", now + 60_000L);
        jobs.put(id, job);
        return ok(job.view(false));
    }

    private Reply closestTimbre(Http.Request r) throws IOException {
        String id = nextId("timbre");
        for (Http.FilePart part : r.files) {
            save(nextId(id) + "." + Http.extension(part.fileName()), part.bytes());
        }
        JsonObject first = tags.get(0).getAsJsonObject().getAsJsonArray("tracks").get(0).getAsJsonObject();
        Job job = new Job("timbre", r.param("imei"), "generationStatus");
        job.fields.put("processId", id);
        job.fields.put("generationStatus", "GENERATING");
        job.result.put("modelId", first.get("modelId").getAsString());
        job.result.put("modelName", first.get("title").getAsString());
        job.result.put("avatarUrl", first.get("avatarUrl").getAsString());
        job.result.put("similarity", 0.8);
        jobs.put(id, job);
        return ok(job.view(false));
    }

    private Reply separate(Http.Request r) throws IOException {
        Http.FilePart audio = file(r, "audio");
        String srcUrl = r.param("srcUrl");
        if (audio == null && srcUrl.isEmpty()) {
            return fail("no audio source");
        }
        String id = nextId("sep");
        byte[] bytes = audio != null ? audio.bytes() : Http.toneWav();
        String ext = audio != null ? Http.extension(audio.fileName()) : "wav";
        String zipName = save(id + ".zip", Http.stemsZip(bytes, ext));
        long now = System.currentTimeMillis();
        Job job = new Job("separation", r.param("imei"), "separationStatus");
        job.fields.put("separationId", id);
        job.fields.put("separationStatus", "GENERATING");
        job.fields.put("title", audio != null ? baseName(audio.fileName()) : srcUrl);
        job.fields.put("separationService", r.param("separationService"));
        job.fields.put("srcUrl", srcUrl);
        job.fields.put("resultUrl", "");
        job.fields.put("createTime", now);
        job.fields.put("estimatedFinishTime", now + 60_000L);
        job.result.put("resultUrl", mediaUrl(zipName));
        jobs.put(id, job);
        return ok(job.view(false));
    }

    private Reply search(Http.Request r) {
        String term = r.param("term");
        int size = Math.min(Math.max(intParam(r, "pageSize"), 1), 3);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            items.add(Map.of("songName", term + " " + i, "singerName", "Stand-in Artist",
                    "coverUrl", baseUrl + "img/song-" + i + ".png", "srcUrl", baseUrl + "audio/sample.wav",
                    "duration", 1000));
        }
        return ok(Map.of("list", items));
    }

    private Reply termAnalysis(Http.Request r) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String term : r.all("term")) {
            items.add(Map.of("term", term, "isVideoSiteUrl", term.matches("(?i)https?://.*")));
        }
        return ok(Map.of("list", items));
    }

    private Reply suggest(Http.Request r) {
        String term = r.param("term");
        List<String> all = List.of(term, term + " cover", term + " live");
        int size = intParam(r, "size");
        return ok(Map.of("list", size > 0 && size < all.size() ? all.subList(0, size) : all));
    }

    private Reply balance(Http.Request r) {
        String asset = r.param("asset");
        int initial = asset.equals(TRAIN_ASSET) ? INITIAL_TRAIN_CREDITS : 0;
        int balance = balances.getOrDefault(r.param("imei") + "|" + asset, initial);
        return ok(Map.of("asset", asset, "balance", balance));
    }

    /** A listed code marks the device (or, with no imei sent, the next sign-info query) as redeemed. */
    private Reply redeem(Http.Request r) {
        String code = r.param("offerCode").trim();
        if (!redeemCodes.contains(code)) {
            return fail("invalid offer code");
        }
        String imei = r.param("imei");
        if (imei.isEmpty()) {
            unclaimedRedeem = true;
        } else {
            redeemedDevices.add(imei);
        }
        return ok(Map.of("offerCode", code));
    }

    // ==================== Pay server: every order stays unpaid ====================

    private Reply createOrder(Http.Request r) {
        String id = nextId("order");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("productId", r.param("productId"));
        order.put("imei", r.param("imei"));
        order.put("orderStr", "stand-in-order&orderId=" + id + "&productId=" + r.param("productId"));
        order.put("orderStatus", UNPAID);
        orders.put(id, order);
        return ok(order);
    }

    private Reply order(String id) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("orderStr", orders.containsKey(id) ? orders.get(id).get("orderStr") : "");
        order.put("orderStatus", UNPAID);
        return ok(order);
    }

    private Map<String, Object> sign(String imei) {
        String last = "";
        for (Map<String, Object> order : orders.values()) {
            if (imei.equals(order.get("imei"))) {
                last = (String) order.get("orderId");
            }
        }
        return Map.of("signed", false, "vipStatus", "NOT_SIGNED", "orderId", last);
    }

    private boolean signInfoValid(String imei) {
        if (unclaimedRedeem && !imei.isEmpty()) {
            unclaimedRedeem = false;
            redeemedDevices.add(imei);
        }
        return redeemedDevices.contains(imei);
    }

    // ==================== Helpers ====================

    /** {"list": [...]}, newest first; every job listed counts one poll. */
    private Map<String, Object> list(String kind, String imei, int limit) {
        List<Map<String, Object>> items = new ArrayList<>();
        List<Job> all = new ArrayList<>(jobs.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Job job = all.get(i);
            boolean mine = imei.isEmpty() || job.imei.isEmpty() || job.imei.equals(imei);
            if (job.kind.equals(kind) && mine && (limit <= 0 || items.size() < limit)) {
                items.add(job.view(true));
            }
        }
        return Map.of("list", items);
    }

    /** The display name and image URL of a catalogue or trained voice. */
    private String[] voice(String modelId) {
        for (JsonElement category : tags) {
            for (JsonElement item : category.getAsJsonObject().getAsJsonArray("tracks")) {
                JsonObject v = item.getAsJsonObject();
                if (v.get("modelId").getAsString().equals(modelId)) {
                    return new String[]{v.get("title").getAsString(), v.get("avatarUrl").getAsString()};
                }
            }
        }
        Job trained = jobs.get(modelId);
        if (trained != null && trained.kind.equals("train")) {
            return new String[]{(String) trained.fields.get("modelName"), (String) trained.fields.get("avatarUrl")};
        }
        return new String[]{modelId, baseUrl + "img/" + (modelId.isEmpty() ? "voice" : modelId) + ".png"};
    }

    private Reply page(String title) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>Stand-in page for running and testing here.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String save(String name, byte[] bytes) throws IOException {
        Files.write(dir.resolve(name), bytes);
        return name;
    }

    private String mediaUrl(String name) {
        return baseUrl + "media/" + name;
    }

    private String nextId(String prefix) {
        return prefix + "-" + runTag + "-" + (++counter);
    }

    private static Http.FilePart file(Http.Request r, String field) {
        return r.files.stream().filter(f -> field.equals(f.field())).findFirst().orElse(null);
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static String tail(String path, String prefix) {
        if (!path.startsWith(prefix)) {
            return null;
        }
        String rest = path.substring(prefix.length());
        return rest.isEmpty() || rest.contains("/") ? null : rest;
    }

    private static int intParam(Http.Request r, String name) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean get(Http.Request r) {
        return r.method.equals("GET");
    }

    private static boolean post(Http.Request r) {
        return r.method.equals("POST");
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, Object> envelope(int status, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("code", status);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private Reply json(int httpCode, Map<String, Object> body) {
        return new Reply(httpCode, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(Object data) {
        return json(200, envelope(0, "success", data));
    }

    /** A refused request: HTTP 200 with status and code 1, so the app reads msg. */
    private Reply fail(String msg) {
        return json(200, envelope(1, msg, null));
    }

    private Reply notFound() {
        return json(404, envelope(404, "not found", null));
    }
}
