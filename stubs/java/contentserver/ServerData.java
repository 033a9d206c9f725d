/*
 * Builds an in-memory copy of a data folder: load checks that the folder exists, then runs the
 * loaders in a fixed order that later steps depend on. Settings come first because requireMagazine
 * checks ids against magazines; issues come before articles, which attach to issuesById, and
 * before promo codes, which look up issuesBySku. Any missing required field, bad date, duplicate
 * id, unknown reference or non-PNG image stops loading with an IOException, while optional fields
 * take defaults. Issues end up sorted newest publish date first, with the higher id first on a
 * tie; articles and banners are sorted by number, then id. Users are keyed by lower-cased email
 * and promo codes by upper-cased code.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content server's data folder, read once at start and kept in memory (read-only afterwards).
 *
 * Files: settings.json (publisher, magazines, subscriptions), issues.json (issues with covers),
 * articles.json, banners.json, users.json, promocodes.json, images/*.png and articles/ID/ (the
 * content of each article, zipped here at load time).
 */
final class ServerData {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static final class Publisher {
        int id;
        String name;
    }

    static final class Magazine {
        int id;
        String name;
    }

    static final class Subscription {
        String productId;
        int magazineId;
        int months;
    }

    static final class Cover {
        int id;
        String name;
        String type;
        int width;
        int height;
        byte[] png;
    }

    static final class Issue {
        int id;
        int magazineId;
        int oldId;
        String name;
        String text;
        String sku;
        boolean free;
        boolean special;
        boolean horizontal;
        boolean vertical;
        int pageWidth;
        int pageHeight;
        boolean published;
        boolean blocked;
        boolean active;
        String type;
        String created;
        String updated;
        String publishedAt;
        Date publishDate;
        long size;
        final List<Cover> covers = new ArrayList<Cover>();
        final List<Article> articles = new ArrayList<Article>();
    }

    static final class Article {
        int id;
        int issueId;
        String name;
        String text;
        int number;
        String fileName;
        byte[] zip;
        String md5;
    }

    static final class Banner {
        int id;
        int magazineId;
        String format;
        String data;
        String href;
        String place;
        String type;
        int number;
        String orientation;
        boolean blocked;
        String created;
        String updated;
        byte[] png;
    }

    static final class User {
        String email;
        String password;
        String login;
        int roles;
        final List<Integer> magazineIds = new ArrayList<Integer>();
    }

    static final class Promocode {
        String code;
        int magazineId;
        final List<String> skus = new ArrayList<String>();
    }

    final Publisher publisher = new Publisher();
    final Map<Integer, Magazine> magazines = new LinkedHashMap<Integer, Magazine>();
    final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();
    /** Issues in publish order, newest first. */
    final List<Issue> issues = new ArrayList<Issue>();
    final Map<Integer, Issue> issuesById = new LinkedHashMap<Integer, Issue>();
    final Map<String, Issue> issuesBySku = new LinkedHashMap<String, Issue>();
    final Map<Integer, Cover> coversById = new LinkedHashMap<Integer, Cover>();
    final Map<Integer, Issue> issueOfCover = new LinkedHashMap<Integer, Issue>();
    final Map<Integer, Article> articlesById = new LinkedHashMap<Integer, Article>();
    final List<Banner> banners = new ArrayList<Banner>();
    final Map<Integer, Banner> bannersById = new LinkedHashMap<Integer, Banner>();
    final Map<String, User> usersByEmail = new LinkedHashMap<String, User>();
    final Map<String, Promocode> promocodes = new LinkedHashMap<String, Promocode>();

    private final File dir;

    private ServerData(File dir) {
        this.dir = dir;
    }

    static ServerData load(File dir) throws IOException {
        if (!dir.isDirectory()) throw new IOException("data folder not found: " + dir.getAbsolutePath());
        ServerData d = new ServerData(dir);
        d.loadSettings();
        d.loadIssues();
        d.loadArticles();
        d.loadBanners();
        d.loadUsers();
        d.loadPromocodes();
        return d;
    }

    static Date parseDate(String value, String what) throws IOException {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
            f.setLenient(false);
            return f.parse(value);
        } catch (ParseException e) {
            throw new IOException("bad date in " + what + ": " + value);
        }
    }

    // ---------------------------------------------------------------- loading

    private JsonObject readJson(String name) throws IOException {
        File f = new File(dir, name);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad JSON in " + f + ": " + e.getMessage(), e);
        }
    }

    private byte[] readImage(String name, String what) throws IOException {
        File f = new File(new File(dir, "images"), name);
        if (!f.isFile()) throw new IOException("image of " + what + " not found: " + f);
        byte[] png = Files.readAllBytes(f.toPath());
        pngSize(png, what);
        return png;
    }

    /** Width and height from the PNG header (IHDR). */
    static int[] pngSize(byte[] png, String what) throws IOException {
        byte[] sig = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        if (png.length < 24) throw new IOException("not a PNG: " + what);
        for (int i = 0; i < sig.length; i++) {
            if (png[i] != sig[i]) throw new IOException("not a PNG: " + what);
        }
        return new int[]{readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static String str(JsonObject o, String key) throws IOException {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw new IOException("missing \"" + key + "\" in " + o);
        return e.getAsString();
    }

    private static int integer(JsonObject o, String key) throws IOException {
        return Integer.parseInt(str(o, key));
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    private static String optStr(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private void loadSettings() throws IOException {
        JsonObject s = readJson("settings.json");
        JsonObject p = s.getAsJsonObject("publisher");
        publisher.id = integer(p, "id_publisher");
        publisher.name = str(p, "name_publisher");
        for (JsonElement e : s.getAsJsonArray("magazines")) {
            JsonObject o = e.getAsJsonObject();
            Magazine m = new Magazine();
            m.id = integer(o, "id_magazine");
            m.name = str(o, "name_magazine");
            magazines.put(m.id, m);
        }
        JsonArray subs = s.getAsJsonArray("subscriptions");
        if (subs != null) {
            for (JsonElement e : subs) {
                JsonObject o = e.getAsJsonObject();
                Subscription sub = new Subscription();
                sub.productId = str(o, "product_id");
                sub.magazineId = integer(o, "id_magazine");
                sub.months = integer(o, "months");
                requireMagazine(sub.magazineId, "subscription " + sub.productId);
                subscriptions.put(sub.productId, sub);
            }
        }
    }

    private void requireMagazine(int id, String what) throws IOException {
        if (!magazines.containsKey(id)) throw new IOException(what + " names unknown magazine " + id);
    }

    private void loadIssues() throws IOException {
        for (JsonElement e : readJson("issues.json").getAsJsonArray("issues")) {
            JsonObject o = e.getAsJsonObject();
            Issue i = new Issue();
            i.id = integer(o, "id_issue");
            i.magazineId = integer(o, "id_magazine");
            requireMagazine(i.magazineId, "issue " + i.id);
            i.oldId = o.has("old_id_issues") ? integer(o, "old_id_issues") : 0;
            i.name = str(o, "name_issue");
            i.text = optStr(o, "text_issue", "");
            i.sku = str(o, "product_id");
            i.free = bool(o, "free", false);
            i.special = bool(o, "is_special", false);
            i.horizontal = bool(o, "is_horizontal_orientation", false);
            i.vertical = bool(o, "is_vertical_orientation", false);
            if (!i.horizontal && !i.vertical) throw new IOException("issue " + i.id + " has no orientation");
            i.pageWidth = integer(o, "page_width");
            i.pageHeight = integer(o, "page_height");
            i.published = bool(o, "is_publication", true);
            i.blocked = bool(o, "is_block", false);
            i.active = bool(o, "is_active", true);
            i.type = optStr(o, "type_issue", "interactive");
            i.created = str(o, "date_creation");
            i.updated = str(o, "date_update");
            i.publishedAt = str(o, "date_publication");
            parseDate(i.created, "issue " + i.id);
            parseDate(i.updated, "issue " + i.id);
            i.publishDate = parseDate(i.publishedAt, "issue " + i.id);
            if (issuesById.put(i.id, i) != null) throw new IOException("duplicate issue " + i.id);
            if (issuesBySku.put(i.sku, i) != null) throw new IOException("duplicate sku " + i.sku);
            for (JsonElement ce : o.getAsJsonArray("covers")) {
                JsonObject co = ce.getAsJsonObject();
                Cover c = new Cover();
                c.id = integer(co, "id_cover");
                c.name = str(co, "name_cover");
                c.type = str(co, "type_cover");
                c.png = readImage(optStr(co, "image", c.name), "cover " + c.id);
                int[] size = pngSize(c.png, "cover " + c.id);
                c.width = size[0];
                c.height = size[1];
                if (coversById.put(c.id, c) != null) throw new IOException("duplicate cover " + c.id);
                issueOfCover.put(c.id, i);
                i.covers.add(c);
            }
            issues.add(i);
        }
        Collections.sort(issues, new Comparator<Issue>() {
            @Override
            public int compare(Issue a, Issue b) {
                int byDate = b.publishDate.compareTo(a.publishDate);
                return byDate != 0 ? byDate : Integer.compare(b.id, a.id);
            }
        });
    }

    private void loadArticles() throws IOException {
        File root = new File(dir, "articles");
        for (JsonElement e : readJson("articles.json").getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = integer(o, "id_article");
            a.issueId = integer(o, "id_issue");
            Issue issue = issuesById.get(a.issueId);
            if (issue == null) throw new IOException("article " + a.id + " names unknown issue " + a.issueId);
            a.name = str(o, "name_article");
            a.text = optStr(o, "text_article", "");
            a.number = integer(o, "number_article");
            a.fileName = optStr(o, "name_file", a.id + ".zip");
            File folder = new File(root, String.valueOf(a.id));
            if (!folder.isDirectory()) throw new IOException("article folder not found: " + folder);
            a.zip = ArticleZip.zipFolder(folder);
            a.md5 = ArticleZip.md5Hex(a.zip);
            if (articlesById.put(a.id, a) != null) throw new IOException("duplicate article " + a.id);
            issue.articles.add(a);
            issue.size += a.zip.length;
        }
        for (Issue i : issues) {
            Collections.sort(i.articles, new Comparator<Article>() {
                @Override
                public int compare(Article x, Article y) {
                    return x.number != y.number ? Integer.compare(x.number, y.number) : Integer.compare(x.id, y.id);
                }
            });
        }
    }

    private void loadBanners() throws IOException {
        for (JsonElement e : readJson("banners.json").getAsJsonArray("banners")) {
            JsonObject o = e.getAsJsonObject();
            Banner b = new Banner();
            b.id = integer(o, "id_banner");
            b.magazineId = integer(o, "id_magazine");
            requireMagazine(b.magazineId, "banner " + b.id);
            b.format = str(o, "format_banner");
            b.data = optStr(o, "data_banner", "");
            b.href = str(o, "href_banner");
            b.place = optStr(o, "place_banner", "top");
            b.type = optStr(o, "type_banner", "image");
            b.number = integer(o, "number_banners");
            b.orientation = str(o, "orientation_banner");
            b.blocked = bool(o, "is_block", false);
            b.created = str(o, "date_creation");
            b.updated = str(o, "date_update");
            parseDate(b.created, "banner " + b.id);
            parseDate(b.updated, "banner " + b.id);
            b.png = readImage(str(o, "image"), "banner " + b.id);
            if (bannersById.put(b.id, b) != null) throw new IOException("duplicate banner " + b.id);
            banners.add(b);
        }
        Collections.sort(banners, new Comparator<Banner>() {
            @Override
            public int compare(Banner x, Banner y) {
                return x.number != y.number ? Integer.compare(x.number, y.number) : Integer.compare(x.id, y.id);
            }
        });
    }

    private void loadUsers() throws IOException {
        for (JsonElement e : readJson("users.json").getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.email = str(o, "email_users");
            u.password = str(o, "password");
            u.login = optStr(o, "login_users", u.email);
            u.roles = o.has("roles") ? integer(o, "roles") : 0;
            JsonArray mags = o.getAsJsonArray("magazines");
            if (mags == null) {
                u.magazineIds.addAll(magazines.keySet());
            } else {
                for (JsonElement m : mags) {
                    requireMagazine(m.getAsInt(), "user " + u.email);
                    u.magazineIds.add(m.getAsInt());
                }
            }
            usersByEmail.put(u.email.toLowerCase(), u);
        }
    }

    private void loadPromocodes() throws IOException {
        for (JsonElement e : readJson("promocodes.json").getAsJsonArray("promocodes")) {
            JsonObject o = e.getAsJsonObject();
            Promocode p = new Promocode();
            p.code = str(o, "promocode");
            p.magazineId = integer(o, "id_magazine");
            requireMagazine(p.magazineId, "promo code " + p.code);
            for (JsonElement s : o.getAsJsonArray("product_id")) {
                Issue i = issuesBySku.get(s.getAsString());
                if (i == null || i.magazineId != p.magazineId) {
                    throw new IOException("promo code " + p.code + " names unknown sku " + s.getAsString());
                }
                p.skus.add(s.getAsString());
            }
            promocodes.put(p.code.toUpperCase(), p);
        }
    }
}
