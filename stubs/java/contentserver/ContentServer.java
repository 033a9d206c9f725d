/*
 * ContentServer: a stand-in for the newsstand's content server. It answers the app's cloud client
 * (ru.syneren.data.source.cloud.call.*) from its own data folder (stubs/server-data: magazines,
 * issues with covers, articles zipped from their folders, banners, users, promo codes), read once
 * at start. What changes at run time (issued tokens, registered devices, activated promo codes,
 * recorded purchases) lives in memory only; the data folder is never written.
 *
 * Answers are the envelope {"success":true,"result":R} or
 * {"success":false,"error":{"code":N,"text":"..."}}; binary answers (article zips, images) and
 * nit.xml are sent raw. Unknown paths get HTTP 404.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handlers run on the pool's threads, several at a time, so the run-time maps are touched only
 * inside synchronized (this) blocks, while data is swapped whole through a volatile field. An
 * instance can be started, stopped and started again: each start reloads the data folder and
 * forgets every token, device and activation of the earlier run.
 */
public class ContentServer {

    // Error codes of the envelope (error.code).
    static final int E_BAD_PARAM = 400;
    static final int E_LOGIN = 401;
    static final int E_ACCESS = 403;
    static final int E_NOT_FOUND = 404;
    /**
     * Used only by activatePromocode, for a code that is unknown or belongs to another magazine
     * than the one named.
     */
    static final int E_PROMOCODE = 406;
    static final int E_PURCHASE_STATE = 422;
    static final int E_INTERNAL = 500;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final File dataDir;
    /**
     * Boolean.getBoolean reads the system property contentserver.verbose and is true only when it
     * equals "true", ignoring case; handle then logs one line per request to standard error.
     */
    private final boolean verbose = Boolean.getBoolean("contentserver.verbose");
    /**
     * Keys are paths with no leading or trailing slash, matching what handle makes of the request
     * path; filled once in the constructor and only read afterwards.
     */
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    /**
     * Source of the random bytes behind every token newToken issues.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Non-null exactly while the server is running; start and stop test it to refuse a second
     * start and to ignore a second stop.
     */
    private HttpServer server;
    private ExecutorService executor;
    /**
     * Written by start on the caller's thread and read by every handler thread; volatile makes the
     * newly loaded ServerData visible to them.
     */
    private volatile ServerData data;

    // Run-time state, in memory only; guarded by "this".
    private final Map<String, Grant> grants = new LinkedHashMap<String, Grant>();
    /**
     * Key is "subs|" or "inapp|", the product id, "|", and the store's purchase token; the value
     * is the token issued for it, so a resent purchase is answered with the same token.
     */
    private final Map<String, String> purchaseTokens = new HashMap<String, String>();
    /**
     * Device numbers handed out by registerDevice, starting at 1; entries are never removed until
     * the next start.
     */
    private final Map<String, Integer> devicesByUdid = new HashMap<String, Integer>();
    /**
     * The last push token sent for each device number.
     */
    private final Map<Integer, String> pushTokens = new HashMap<Integer, String>();
    /**
     * How many times each promo code has been activated since start.
     */
    private final Map<String, Integer> promoActivations = new HashMap<String, Integer>();

    /**
     * The constructor only fills the route table; nothing is read or opened until start. Paths
     * with a variant share one method, told apart by the boolean the lambda passes.
     */
    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
        routes.put("application/settings", this::settings);
        routes.put("publisher-api/get-settings", this::login);
        routes.put("issues/index", r -> issues(r, false));
        routes.put("issues/index/mobile", r -> issues(r, true));
        routes.put("issues/cover/getcoverbyissue", this::coversOfIssue);
        routes.put("issues/cover/getimg", this::coverImage);
        routes.put("issues/index/downloadresources", this::resource);
        routes.put("articles/index/getbyissue", this::articlesOfIssue);
        routes.put("articles/files/download", this::articleFile);
        routes.put("gallery/index/getbanners", this::banners);
        // Both banner paths go to the same method, so their answers are identical.
        routes.put("gallery/index/getbannersmobile", this::banners);
        routes.put("gallery/index/getimg", this::bannerImage);
        routes.put("devices/register", this::registerDevice);
        routes.put("transaction/promocodes/activationPromocodes", this::activatePromocode);
        routes.put("transaction/promocodes/getDataAvailable", this::dataAvailable);
        routes.put("transaction/subscription/android", r -> purchase(r, true));
        routes.put("transaction/purchase/android", r -> purchase(r, false));
    }

    // ================================================================ life cycle

    /**
     * Reads the data folder and starts listening on 127.0.0.1 (port 0 = a free port).
     *
     * @return the base URL, "http://127.0.0.1:PORT/"
     */
    public synchronized String start(int port) {
        // A running instance cannot be started twice; after stop it can.
        if (server != null) throw new IllegalStateException("already started");
        try {
            // If loading fails the exception leaves before any socket is opened, so nothing
            // listens and data keeps its earlier value.
            data = ServerData.load(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read data folder " + dataDir.getAbsolutePath() + ": " + e.getMessage(), e);
        }
        // Clearing here makes a restart begin empty: tokens from an earlier run then find no grant
        // and downloads of paid issues fail with 403.
        grants.clear();
        purchaseTokens.clear();
        devicesByUdid.clear();
        pushTokens.clear();
        promoActivations.clear();
        try {
            // The literal address avoids any name lookup and binds the loopback interface only, so
            // other machines cannot connect.
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            // Port 0 lets the system pick a free port; a backlog of 0 asks for the system default
            // queue length.
            HttpServer s = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            s.createContext("/", this::handle);
            final AtomicInteger n = new AtomicInteger();
            // A cached pool makes a thread per concurrent request as needed and reuses idle ones;
            // the threads are daemons, named content-server-1, content-server-2 and so on, so they
            // never keep the JVM alive on their own.
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "content-server-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            // The address reports the port actually bound, which is the only way to learn it when
            // port 0 was asked for.
            return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        } catch (IOException e) {
            // Shuts down a pool left from this attempt so a failed start leaves no threads behind.
            if (executor != null) executor.shutdownNow();
            executor = null;
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port + ": " + e.getMessage(), e);
        }
    }

    /** Stops listening and frees the port; does nothing when not started. */
    public synchronized void stop() {
        if (server == null) return;
        // A delay of 0 closes the listener at once without waiting for exchanges still in
        // progress.
        server.stop(0);
        server = null;
        // shutdownNow interrupts any handler still running on the pool.
        executor.shutdownNow();
        executor = null;
    }

    /** args: [dataDir [port]], defaults stubs/server-data and 0. */
    public static void main(String[] args) throws InterruptedException {
        // A relative folder is resolved against the working directory, so the default assumes the
        // program is started from the project root.
        File dir = new File(args.length > 0 ? args[0] : "stubs/server-data");
        // A port that is not a number ends main with NumberFormatException before anything starts.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final ContentServer cs = new ContentServer(dir);
        String url = cs.start(port);
        System.out.println("Content server: " + url);
        System.out.flush();
        // The hook stops the server when the JVM is asked to exit, for example by Ctrl-C.
        Runtime.getRuntime().addShutdownHook(new Thread(cs::stop));
        // The latch is never counted down, so the main thread waits forever; since the server
        // threads are daemons, this wait is what keeps the process alive.
        new CountDownLatch(1).await();
    }

    // ================================================================ HTTP plumbing

    private interface Route {
        /**
         * A handler either returns its answer or throws ApiError, which handle turns into the
         * error envelope.
         */
        Reply answer(Req r) throws ApiError;
    }

    /** A request's parameters, from the query string and a form-encoded body together. */
    static final class Req {
        final String method;
        /**
         * Values keep their arrival order, query string first and body second; a name sent twice
         * collects both values.
         */
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

        Req(String method) {
            this.method = method;
        }

        /**
         * The first value wins, so a name in both query and body yields the query's value; a bare
         * "name" without "=" gives "".
         */
        String opt(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /**
         * Never null: an absent name gives an empty list.
         */
        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? Collections.<String>emptyList() : v;
        }

        /**
         * A blank value counts as missing; the result is trimmed, so " 7 " becomes "7". The error
         * keeps HTTP 200 unless the route converts it.
         */
        String req(String name) throws ApiError {
            String v = opt(name);
            if (v == null || v.trim().isEmpty()) throw new ApiError(E_BAD_PARAM, "missing parameter " + name);
            return v.trim();
        }

        /**
         * For example "12" gives 12, while "12a" or an absent name gives an E_BAD_PARAM error.
         */
        int reqInt(String name) throws ApiError {
            return toInt(name, req(name));
        }

        /**
         * Absent or blank gives null, but a present value that is not a number still fails, as in
         * reqInt.
         */
        Integer optInt(String name) throws ApiError {
            String v = opt(name);
            return v == null || v.trim().isEmpty() ? null : toInt(name, v.trim());
        }

        private static int toInt(String name, String v) throws ApiError {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(E_BAD_PARAM, "parameter " + name + " is not a number: " + v);
            }
        }
    }

    /**
     * The status, content type and bytes handle writes back as they are.
     */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * For example ok on the array [3,7] gives {"success":true,"result":[3,7]} with HTTP 200.
         */
        static Reply ok(JsonElement result) {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("result", result);
            return json(200, o);
        }

        static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An answer with the error envelope; httpStatus is 200 for JSON calls, 4xx for binary ones. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final int httpStatus;

        /**
         * JSON callers get HTTP 200 and read failure from success and error.code; only routes that
         * answer with files switch the status through asHttp.
         */
        ApiError(int code, String text) {
            this(code, text, 200);
        }

        ApiError(int code, String text, int httpStatus) {
            super(text);
            this.code = code;
            this.httpStatus = httpStatus;
        }

        /** The same error sent with an HTTP error status (for calls whose answer is not JSON). */
        ApiError asHttp(int status) {
            // Code and text stay the same; only the HTTP status changes.
            return new ApiError(code, getMessage(), status);
        }

        /**
         * For example code 401 with "Invalid e-mail or password" gives
         * {"success":false,"error":{"code":401,"text":"Invalid e-mail or password"}}.
         */
        Reply reply() {
            JsonObject err = new JsonObject();
            err.addProperty("code", code);
            err.addProperty("text", getMessage());
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.add("error", err);
            return Reply.json(httpStatus, o);
        }
    }

    /**
     * Normalises the path, looks up the route, gathers the parameters, calls the handler and
     * writes whatever Reply results; every failure on the way becomes a Reply too, so a response
     * is always sent and the exchange always closed.
     */
    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        // The raw path is not percent-decoded, so a route matches only when the path is sent
        // literally.
        String path = ex.getRequestURI().getRawPath();
        try {
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            // For example "/issues/index/mobile/" has been stripped to "issues/index/mobile".
            Route route = routes.get(path);
            if (route == null) {
                // An unknown path gets plain text, not the JSON envelope.
                reply = new Reply(404, "text/plain; charset=utf-8", ("Not found: /" + path + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                Req req = new Req(ex.getRequestMethod());
                // The query is parsed before the body, which is why a query value wins in Req.opt.
                parseForm(ex.getRequestURI().getRawQuery(), req.params);
                // The body is read whole whatever its type; only form bodies are parsed below.
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // A body with no Content-Type counts as a form; any other type, such as JSON, is
                // read but ignored.
                if (!body.isEmpty() && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
                    parseForm(body, req.params);
                }
                try {
                    reply = route.answer(req);
                } catch (ApiError e) {
                    reply = e.reply();
                }
            }
        } catch (Throwable t) {
            // Any other failure, including a runtime exception from a handler or from decoding a
            // malformed parameter, becomes HTTP 500 with error code 500 and the exception's text.
            reply = new ApiError(E_INTERNAL, "internal error: " + t, 500).reply();
        }
        if (verbose) System.err.println(ex.getRequestMethod() + " /" + path + " -> " + reply.status + " (" + reply.body.length + " bytes)");
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            // A length of -1 means no body follows: used for HEAD and for an empty body; otherwise
            // the exact length is sent.
            ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            // Closing in finally frees the exchange even when writing the response fails.
            ex.close();
        }
    }

    /**
     * Reads the stream to its end into memory; an empty body gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Splits on "&", then at the first "="; URLDecoder turns "+" into a space and %xx sequences
     * into UTF-8 characters. For example "a=1&a=2&b" gives a=[1,2] and b=[""].
     */
    private static void parseForm(String raw, Map<String, List<String>> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            // Skips empty pieces such as those from "a=1&&b=2" or a trailing "&".
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> list = into.get(k);
            if (list == null) into.put(k, list = new ArrayList<String>());
            list.add(v);
        }
    }

    // ================================================================ lookups

    private ServerData.Magazine magazine(int id) throws ApiError {
        // An unknown magazine gives E_NOT_FOUND with HTTP 200 unless the caller converts it.
        ServerData.Magazine m = data.magazines.get(id);
        if (m == null) throw new ApiError(E_NOT_FOUND, "magazine " + id + " not found");
        return m;
    }

    /** The issue, which must belong to the magazine when one is named. */
    private ServerData.Issue issue(int id, Integer magazineId) throws ApiError {
        // The magazine is checked first, so an unknown magazine is reported as such rather than as
        // a missing issue.
        if (magazineId != null) magazine(magazineId);
        ServerData.Issue i = data.issuesById.get(id);
        // An issue of another magazine is reported exactly like one that does not exist.
        if (i == null || (magazineId != null && i.magazineId != magazineId)) {
            throw new ApiError(E_NOT_FOUND, "issue " + id + " not found" + (magazineId == null ? "" : " in magazine " + magazineId));
        }
        return i;
    }

    // ================================================================ settings and login

    private static JsonObject publisherJson(ServerData.Publisher p) {
        JsonObject o = new JsonObject();
        o.addProperty("id_publisher", p.id);
        o.addProperty("name_publisher", p.name);
        return o;
    }

    private static JsonObject magazineJson(ServerData.Magazine m) {
        JsonObject o = new JsonObject();
        o.addProperty("id_magazine", m.id);
        o.addProperty("name_magazine", m.name);
        return o;
    }

    /** application/settings: publisher (an object) and every magazine. */
    private Reply settings(Req r) {
        JsonArray mags = new JsonArray();
        for (ServerData.Magazine m : data.magazines.values()) mags.add(magazineJson(m));
        JsonObject settings = new JsonObject();
        // Here publisher is a single object; login sends the same publisher inside a one-element
        // array.
        settings.add("publisher", publisherJson(data.publisher));
        settings.add("magazines", mags);
        JsonObject result = new JsonObject();
        result.add("settings", settings);
        return Reply.ok(result);
    }

    /** publisher-api/get-settings: email_users and password (lower-case hex MD5 of the password). */
    private Reply login(Req r) throws ApiError {
        String email = r.req("email_users");
        String md5 = r.req("password");
        ServerData.User u = data.usersByEmail.get(email.toLowerCase());
        // An unknown e-mail and a wrong password give the same error, so the answer does not tell
        // which was wrong.
        if (u == null || !md5Hex(u.password).equalsIgnoreCase(md5)) {
            throw new ApiError(E_LOGIN, "Invalid e-mail or password");
        }
        JsonArray publishers = new JsonArray();
        publishers.add(publisherJson(data.publisher));
        JsonArray mags = new JsonArray();
        // Only the user's own magazines are listed, in the order of u.magazineIds.
        for (Integer id : u.magazineIds) mags.add(magazineJson(data.magazines.get(id)));
        JsonObject settings = new JsonObject();
        settings.addProperty("email_users", u.email);
        settings.addProperty("login_users", u.login);
        settings.addProperty("roles", u.roles);
        settings.add("publisher", publishers);
        settings.add("magazines", mags);
        JsonObject result = new JsonObject();
        result.add("settings", settings);
        return Reply.ok(result);
    }

    /**
     * Hashes the UTF-8 bytes and writes two lower-case hex digits per byte, always 32 characters
     * for MD5.
     */
    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================ issues and covers

    private static JsonArray coversJson(List<ServerData.Cover> covers) {
        JsonArray a = new JsonArray();
        for (ServerData.Cover c : covers) {
            JsonObject o = new JsonObject();
            o.addProperty("id_cover", c.id);
            o.addProperty("name_cover", c.name);
            o.addProperty("type_cover", c.type);
            o.addProperty("width", c.width);
            o.addProperty("height", c.height);
            a.add(o);
        }
        return a;
    }

    private static JsonObject issueJson(ServerData.Issue i) {
        JsonObject o = new JsonObject();
        o.addProperty("id_issue", i.id);
        o.addProperty("old_id_issues", i.oldId);
        o.addProperty("id_magazine", i.magazineId);
        o.addProperty("name_issue", i.name);
        o.addProperty("text_issue", i.text);
        o.addProperty("is_horizontal_orientation", i.horizontal);
        o.addProperty("is_vertical_orientation", i.vertical);
        o.addProperty("is_special", i.special);
        // product_id carries the sku, the same value purchase looks up in issuesBySku and
        // Grant.unlocks compares against a grant's skus.
        o.addProperty("product_id", i.sku);
        o.addProperty("is_publication", i.published);
        o.addProperty("is_block", i.blocked);
        o.addProperty("is_active", i.active);
        o.addProperty("size_issue", i.size);
        o.addProperty("date_creation", i.created);
        o.addProperty("date_update", i.updated);
        o.addProperty("date_publication", i.publishedAt);
        o.addProperty("type_issue", i.type);
        o.add("covers", coversJson(i.covers));
        return o;
    }

    /**
     * issues/index (viewer: every issue) and issues/index/mobile (published issues only):
     * id_magazine, page (1-based, as IssuesWithCoversCaller sends), amount_on_page; newest first.
     */
    private Reply issues(Req r, boolean mobile) throws ApiError {
        // The magazine must exist even when it has no issues, which then gives an empty list.
        int magazineId = r.reqInt("id_magazine");
        magazine(magazineId);
        Integer page = r.optInt("page");
        Integer amount = r.optInt("amount_on_page");
        // A missing page means page 1.
        if (page == null) page = 1;
        if (page < 1) throw new ApiError(E_BAD_PARAM, "page starts at 1");
        if (amount != null && amount < 1) throw new ApiError(E_BAD_PARAM, "amount_on_page must be positive");
        List<ServerData.Issue> list = new ArrayList<ServerData.Issue>();
        for (ServerData.Issue i : data.issues) {
            // Issues keep the order of data.issues; the mobile variant drops unpublished ones.
            if (i.magazineId == magazineId && (!mobile || i.published)) list.add(i);
        }
        // With amount_on_page, page 3 of 10 over 25 issues gives from 20 and to min(25, 30) = 25,
        // so five issues; a page past the end gives none. Without it, page 1 returns every issue
        // and any later page returns none. The long arithmetic keeps a huge page from overflowing
        // int.
        long from = amount == null ? (page == 1 ? 0 : list.size()) : (long) (page - 1) * amount;
        long to = amount == null ? list.size() : Math.min(list.size(), from + amount);
        JsonArray a = new JsonArray();
        // The cast is in range because k stays below to, which never exceeds list.size().
        for (long k = from; k < to; k++) a.add(issueJson(list.get((int) k)));
        JsonObject result = new JsonObject();
        result.add("issues", a);
        return Reply.ok(result);
    }

    /** issues/cover/getcoverbyissue: id_issue, id_magazine. */
    private Reply coversOfIssue(Req r) throws ApiError {
        // Both ids are required here, unlike the other issue calls where id_magazine is optional.
        ServerData.Issue i = issue(r.reqInt("id_issue"), r.reqInt("id_magazine"));
        JsonObject result = new JsonObject();
        result.add("covers", coversJson(i.covers));
        return Reply.ok(result);
    }

    /** issues/cover/getimg?id_cover=N&id_magazine=M: the cover's PNG. */
    private Reply coverImage(Req r) throws ApiError {
        try {
            int coverId = r.reqInt("id_cover");
            Integer magazineId = r.optInt("id_magazine");
            if (magazineId != null) magazine(magazineId);
            ServerData.Cover c = data.coversById.get(coverId);
            // The owning issue decides the magazine check, since a cover record is matched to a
            // magazine only through its issue.
            ServerData.Issue owner = data.issueOfCover.get(coverId);
            if (c == null || (magazineId != null && owner.magazineId != magazineId)) {
                throw new ApiError(E_NOT_FOUND, "cover " + coverId + " not found");
            }
            return new Reply(200, "image/png", c.png);
        } catch (ApiError e) {
            // The answer is an image, so errors carry an HTTP status as well: a missing or
            // non-numeric id_cover gives 400, an unknown cover or magazine 404; the body is still
            // the JSON envelope.
            throw e.asHttp(e.code == E_BAD_PARAM ? 400 : 404);
        }
    }

    /** issues/index/downloadresources: id_issue, id_magazine, namefile=nit.xml; raw XML. */
    private Reply resource(Req r) throws ApiError {
        // id_magazine is optional here; when given, the issue must belong to it.
        ServerData.Issue i = issue(r.reqInt("id_issue"), r.optInt("id_magazine"));
        String name = r.req("namefile");
        // Only nit.xml exists; any other name gives E_NOT_FOUND with HTTP 200, since this route
        // does not convert its errors.
        if (!"nit.xml".equals(name)) throw new ApiError(E_NOT_FOUND, "resource " + name + " not found");
        // Both orientations give "always", horizontal only gives "landscape", and vertical only or
        // neither gives "portrait".
        String orientation = i.horizontal && i.vertical ? "always" : i.horizontal ? "landscape" : "portrait";
        // Wide and narrow are the larger and smaller page size whichever way round they are
        // stored: 768 by 1024 gives wide 1024 and narrow 768.
        int wide = Math.max(i.pageWidth, i.pageHeight);
        int narrow = Math.min(i.pageWidth, i.pageHeight);
        String xml = "<napint>\n"
                + "  <orientation>" + orientation + "</orientation>\n"
                + "  <targetDimensions>\n"
                + "    <targetDimension>\n"
                + "      <wideDimension>" + wide + "</wideDimension>\n"
                + "      <narrowDimension>" + narrow + "</narrowDimension>\n"
                + "    </targetDimension>\n"
                + "  </targetDimensions>\n"
                + "</napint>\n";
        return new Reply(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ================================================================ articles

    /** articles/index/getbyissue: id_issue, id_magazine. */
    private Reply articlesOfIssue(Req r) throws ApiError {
        ServerData.Issue i = issue(r.reqInt("id_issue"), r.optInt("id_magazine"));
        JsonArray a = new JsonArray();
        // Articles keep the order of the issue's list.
        for (ServerData.Article art : i.articles) {
            JsonObject o = new JsonObject();
            o.addProperty("id_article", art.id);
            o.addProperty("name_article", art.name);
            o.addProperty("text_article", art.text);
            o.addProperty("number_article", art.number);
            o.addProperty("name_file", art.fileName);
            // size_file and md5 describe the exact bytes articleFile sends, so the client can
            // check a download against them.
            o.addProperty("size_file", art.zip.length);
            o.addProperty("md5", art.md5);
            a.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("articles", a);
        return Reply.ok(result);
    }

    /**
     * articles/files/download: id_article, id_issue, id_magazine, token. The zip of the article's
     * folder; a paid issue needs a token (from a promo code or a purchase) that unlocks its sku.
     * Errors carry HTTP 4xx, since the client reads this answer as a file.
     */
    private Reply articleFile(Req r) throws ApiError {
        try {
            int articleId = r.reqInt("id_article");
            Integer issueId = r.optInt("id_issue");
            Integer magazineId = r.optInt("id_magazine");
            ServerData.Article art = data.articlesById.get(articleId);
            // id_issue is optional; when given, the article must belong to that issue.
            if (art == null || (issueId != null && art.issueId != issueId)) {
                throw new ApiError(E_NOT_FOUND, "article " + articleId + " not found" + (issueId == null ? "" : " in issue " + issueId));
            }
            // The magazine is checked through the article's own issue, so a wrong id_magazine is
            // reported as the issue not being found.
            ServerData.Issue i = issue(art.issueId, magazineId);
            // Free issues are served to anyone; only paid ones need a token.
            if (!i.free) {
                String token = r.opt("token");
                token = token == null ? "" : token.trim();
                Grant g;
                // Only the map lookup is locked; a Grant is filled completely before it is put
                // into the map and not changed afterwards.
                synchronized (this) {
                    g = grants.get(token);
                }
                if (token.isEmpty() || g == null) {
                    throw new ApiError(E_ACCESS, "issue " + i.id + " is paid: a valid token is required");
                }
                // A known token that covers other issues is refused with its own message naming
                // the sku.
                if (!g.unlocks(i)) {
                    throw new ApiError(E_ACCESS, "token does not unlock issue " + i.id + " (" + i.sku + ")");
                }
            }
            return new Reply(200, "application/zip", art.zip);
        } catch (ApiError e) {
            // Maps the codes to HTTP statuses: E_ACCESS to 403, E_BAD_PARAM to 400, and every
            // other code, in practice E_NOT_FOUND, to 404.
            throw e.asHttp(e.code == E_ACCESS ? 403 : e.code == E_BAD_PARAM ? 400 : 404);
        }
    }

    // ================================================================ banners

    /** gallery/index/getbanners(mobile): id_magazine; ordered by number_banners. */
    private Reply banners(Req r) throws ApiError {
        // The magazine must exist; banners of other magazines are skipped, and the order is that
        // of data.banners.
        int magazineId = r.reqInt("id_magazine");
        magazine(magazineId);
        JsonArray a = new JsonArray();
        for (ServerData.Banner b : data.banners) {
            if (b.magazineId != magazineId) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id_banner", b.id);
            o.addProperty("format_banner", b.format);
            o.addProperty("data_banner", b.data);
            o.addProperty("href_banner", b.href);
            o.addProperty("place_banner", b.place);
            o.addProperty("type_banner", b.type);
            o.addProperty("number_banners", b.number);
            o.addProperty("date_creation", b.created);
            o.addProperty("date_update", b.updated);
            o.addProperty("orientation_banner", b.orientation);
            o.addProperty("is_block", b.blocked);
            a.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("banners", a);
        return Reply.ok(result);
    }

    /** gallery/index/getimg?id_banner=N&id_magazine=M: the banner's PNG. */
    private Reply bannerImage(Req r) throws ApiError {
        try {
            int bannerId = r.reqInt("id_banner");
            Integer magazineId = r.optInt("id_magazine");
            if (magazineId != null) magazine(magazineId);
            ServerData.Banner b = data.bannersById.get(bannerId);
            // A banner of another magazine is reported as not found, like an unknown id.
            if (b == null || (magazineId != null && b.magazineId != magazineId)) {
                throw new ApiError(E_NOT_FOUND, "banner " + bannerId + " not found");
            }
            return new Reply(200, "image/png", b.png);
        } catch (ApiError e) {
            // As in coverImage: 400 for a bad id_banner, 404 otherwise, with the JSON envelope as
            // body.
            throw e.asHttp(e.code == E_BAD_PARAM ? 400 : 404);
        }
    }

    // ================================================================ devices

    /** devices/register?id_devices&id_users&udid&push_token: {devices:N}, the same N for the same udid. */
    private Reply registerDevice(Req r) throws ApiError {
        // Only udid and push_token are read; the other parameters in the comment above are
        // accepted and ignored.
        String udid = r.req("udid");
        String push = r.opt("push_token");
        int id;
        synchronized (this) {
            Integer known = devicesByUdid.get(udid);
            // New udids get 1, 2, 3 in order of first registration; since entries are never
            // removed before a restart, size() + 1 is always unused. A known udid keeps its
            // number.
            id = known != null ? known : devicesByUdid.size() + 1;
            devicesByUdid.put(udid, id);
            // A sent push token replaces the device's earlier one; a request without one leaves it
            // unchanged.
            if (push != null) pushTokens.put(id, push);
        }
        JsonObject result = new JsonObject();
        result.addProperty("devices", id);
        return Reply.ok(result);
    }

    // ================================================================ tokens, promo codes, purchases

    /** What a token unlocks: a set of skus (promo code, purchase) or a subscription period. */
    static final class Grant {
        /**
         * One of "promocode", "subscription" or "purchase"; dataAvailable uses it to pick the
         * promo-code grants.
         */
        final String kind;
        final Set<String> skus = new LinkedHashSet<String>();
        /**
         * Set, with start and autoRenewing, only for subscription grants; start is the purchase
         * time.
         */
        ServerData.Subscription subscription;
        Date start;
        boolean autoRenewing;

        Grant(String kind) {
            this.kind = kind;
        }

        /**
         * A grant unlocks an issue either through its sku, or, for a subscription, when the issue
         * is of the subscribed magazine and published in the half-open period from start to end().
         * With a 3-month subscription, an issue published exactly 3 months after start is outside
         * it.
         */
        boolean unlocks(ServerData.Issue i) {
            if (skus.contains(i.sku)) return true;
            if (subscription == null || i.magazineId != subscription.magazineId) return false;
            return !i.publishDate.before(start) && i.publishDate.before(end());
        }

        /** start + months; an auto-renewing one is carried forward period by period up to now. */
        Date end() {
            // An auto-renewing grant is moved forward one period at a time until its end is after
            // now, at most 1000 times, so a 1-month grant started two and a half months ago ends
            // in half a month. A period of 0 or fewer months is never carried forward.
            Date end = plusMonths(start, subscription.months);
            Date now = new Date();
            for (int n = 0; autoRenewing && subscription.months > 0 && end.before(now) && n < 1000; n++) {
                end = plusMonths(end, subscription.months);
            }
            return end;
        }

        /**
         * Uses the default time zone; when the day does not exist in the target month, Calendar
         * moves it to the month's last day, so the 31st plus one month may end on the 30th or
         * earlier.
         */
        private static Date plusMonths(Date d, int months) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.add(Calendar.MONTH, months);
            return c.getTime();
        }
    }

    /**
     * 16 random bytes written as 32 lower-case hex digits; callers run it inside synchronized
     * (this).
     */
    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** transaction/promocodes/activationPromocodes: id_magazine, promocode. */
    private Reply activatePromocode(Req r) throws ApiError {
        String code = r.req("promocode");
        Integer magazineId = r.optInt("id_magazine");
        if (magazineId != null) magazine(magazineId);
        // The code is upper-cased before the lookup, so "abc" and "ABC" find the same entry; a
        // code of another magazine than the one named is reported as not found.
        ServerData.Promocode p = data.promocodes.get(code.toUpperCase());
        if (p == null || (magazineId != null && p.magazineId != magazineId)) {
            throw new ApiError(E_PROMOCODE, "Promo code not found");
        }
        // Every activation issues a fresh token, even for a code already activated; the counter
        // below rises each time.
        Grant g = new Grant("promocode");
        g.skus.addAll(p.skus);
        String token;
        synchronized (this) {
            token = newToken();
            grants.put(token, g);
            Integer n = promoActivations.get(p.code);
            promoActivations.put(p.code, n == null ? 1 : n + 1);
        }
        JsonArray skus = new JsonArray();
        for (String s : p.skus) skus.add(s);
        JsonObject receipt = new JsonObject();
        // The receipt names the promo code's magazine, even when the request named none.
        receipt.addProperty("id_magazine", p.magazineId);
        receipt.addProperty("type_transaction", "promocode");
        receipt.add("product_id", skus);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("transactionReceipt", receipt);
        return Reply.ok(result);
    }

    /**
     * transaction/promocodes/getDataAvailable: the ids of the issues available through tokens.
     * TransactionsCaller sends nothing, so without a token parameter the answer covers every
     * promo-code token this server has issued (one device); with token parameter(s) only those
     * tokens, of any kind. An id_magazine parameter narrows it to that magazine.
     */
    private Reply dataAvailable(Req r) throws ApiError {
        Integer magazineId = r.optInt("id_magazine");
        if (magazineId != null) magazine(magazineId);
        List<Grant> use = new ArrayList<Grant>();
        synchronized (this) {
            List<String> tokens = r.all("token");
            // Without token parameters only promo-code grants count; tokens from purchases and
            // subscriptions must be named to be included.
            if (tokens.isEmpty()) {
                for (Grant g : grants.values()) if ("promocode".equals(g.kind)) use.add(g);
            } else {
                for (String t : tokens) {
                    // Unknown tokens are skipped silently rather than reported.
                    Grant g = grants.get(t.trim());
                    if (g != null) use.add(g);
                }
            }
        }
        JsonArray ids = new JsonArray();
        for (ServerData.Issue i : data.issues) {
            if (magazineId != null && i.magazineId != magazineId) continue;
            // The break lists each issue once even when several grants unlock it; ids follow the
            // order of data.issues.
            for (Grant g : use) {
                if (g.unlocks(i)) {
                    ids.add(i.id);
                    break;
                }
            }
        }
        // The result is a bare array of issue ids, for example [3,7], not an object.
        return Reply.ok(ids);
    }

    /**
     * transaction/subscription/android and transaction/purchase/android: id_app, id_magazine,
     * id_publisher, productId, orderId, purchaseTime (ms), purchaseState (0 = purchased),
     * purchaseToken, packageName, autoRenewing. Records the purchase and answers {token}; the same
     * purchase sent again gets the same token.
     */
    private Reply purchase(Req r, boolean subscription) throws ApiError {
        String productId = r.req("productId");
        Integer magazineId = r.optInt("id_magazine");
        if (magazineId != null) magazine(magazineId);
        Integer state = r.optInt("purchaseState");
        // A missing purchaseState counts as purchased; any other value than 0 is refused with
        // E_PURCHASE_STATE.
        if (state != null && state != 0) {
            throw new ApiError(E_PURCHASE_STATE, "purchase " + productId + " is not in the purchased state (" + state + ")");
        }
        Grant g = new Grant(subscription ? "subscription" : "purchase");
        if (subscription) {
            ServerData.Subscription s = data.subscriptions.get(productId);
            if (s == null || (magazineId != null && s.magazineId != magazineId)) {
                throw new ApiError(E_NOT_FOUND, "subscription " + productId + " not found");
            }
            g.subscription = s;
            // Only the text "true", in any case, counts as auto-renewing; absent or anything else
            // means not.
            g.autoRenewing = "true".equalsIgnoreCase(r.opt("autoRenewing"));
            long time;
            try {
                // purchaseTime is required only for subscriptions; a missing one fails in req, a
                // non-number here, both with E_BAD_PARAM.
                time = Long.parseLong(r.req("purchaseTime"));
            } catch (NumberFormatException e) {
                throw new ApiError(E_BAD_PARAM, "purchaseTime is not a number");
            }
            g.start = new Date(time);
        } else {
            // An in-app product must be the sku of an issue, and the grant unlocks that one sku.
            ServerData.Issue i = data.issuesBySku.get(productId);
            if (i == null || (magazineId != null && i.magazineId != magazineId)) {
                throw new ApiError(E_NOT_FOUND, "product " + productId + " not found");
            }
            g.skus.add(productId);
        }
        String purchaseToken = r.opt("purchaseToken");
        // The prefix keeps a subscription and an in-app product with the same id and purchase
        // token apart, for example "inapp|sku|tok" against "subs|sku|tok".
        String key = (subscription ? "subs|" : "inapp|") + productId + "|" + purchaseToken;
        String token;
        synchronized (this) {
            // Without a purchaseToken nothing is remembered and every call issues a new token.
            // When the key is already known the stored token is returned and the Grant built above
            // is dropped, so the first call's subscription start and renewal flag stay in force.
            token = purchaseToken == null || purchaseToken.isEmpty() ? null : purchaseTokens.get(key);
            if (token == null) {
                token = newToken();
                grants.put(token, g);
                if (purchaseToken != null && !purchaseToken.isEmpty()) purchaseTokens.put(key, token);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return Reply.ok(result);
    }
}
