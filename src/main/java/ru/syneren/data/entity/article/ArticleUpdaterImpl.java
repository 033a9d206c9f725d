/*
 * Parses article.xml with a pull parser in one forward pass, saving each row as soon as its
 * element is read, all inside one SQLite transaction. update() sets the shared fields (meta,
 * folder, parser, article, overlay ids) that every helper reads, so one instance serves one update
 * at a time. readPages works out a scale per orientation, and every later size in that orientation
 * is multiplied by it through cof(), so a page list must come before the overlays placed in its
 * orientation. Each check throws through malformed(), which leaves the transaction unmarked, so
 * endTransaction rolls back the new rows and the deletion of the old ones.
 */
package ru.syneren.data.entity.article;

import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.activeandroid.ActiveAndroid;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.MatchModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.binding.OnEventModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.data.entity.overlay.event.EventModel;
import ru.syneren.data.entity.overlay.state.StateModel;

/**
 * Reads the description file of an unpacked article folder ({@code <filesDir>/<issueId>/<articleId>/article.xml},
 * format in README.md) and stores its content rows in place of the older ones. Sizes in the file
 * are layout pixels of the article's page; the rows get view pixels, scaled to the issue's bounds.
 * A malformed description throws IOException and leaves the older rows as they were, with the
 * article not marked synchronized.
 */
public class ArticleUpdaterImpl {

    /**
     * Looked up inside the article's folder and named in every error message.
     */
    public static final String DESCRIPTION_FILE = "article.xml";

    /** The tables written here, made before the transaction so that a rollback keeps them. */
    private static final Class<?>[] TABLES = {ArticleModel.class, ArticleBoundsModel.class,
            ArticleAssetModel.class, AssetModel.class, OverlayModel.class, OverlayBoundsModel.class,
            StateModel.class, EventModel.class, OnEventModel.class, OnEventActionModel.class, MatchModel.class};

    private ArticleMetaModel mMeta;
    private File mDir;
    private XmlPullParser mParser;
    private ArticleModel mArticle;
    /**
     * Collects overlayId values across the whole article, nested overlays included, so a duplicate
     * anywhere in the file is rejected.
     */
    private final Set<String> mOverlayIds = new HashSet<>();

    public void update(ArticleMetaModel articleMeta, File filesDir) throws IOException {
        mMeta = articleMeta;
        mDir = articleMeta.getDir(filesDir);
        // The set outlives a call on the same instance, so it must be emptied before each parse.
        mOverlayIds.clear();
        // The stored rows no longer match the files: not in sync until this update succeeds.
        if (articleMeta.isSynchronized) {
            // Saved before beginTransaction, so the cleared flag stays stored even when the parse
            // fails and rolls back.
            articleMeta.isSynchronized = false;
            articleMeta.save();
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase(TABLES);
        db.beginTransaction();
        // try-with-resources closes the stream on every path; a missing description file throws
        // FileNotFoundException, an IOException, after the transaction is ended without success.
        try (InputStream in = new FileInputStream(new File(mDir, DESCRIPTION_FILE))) {
            mParser = Xml.newPullParser();
            mParser.setInput(in, "UTF-8");
            // nextTag() skips whitespace and comments up to the root start tag, and expect()
            // checks it is <article> before any old row is deleted.
            mParser.nextTag();
            expect("article");
            ArticleModel old = articleMeta.articleModel();
            // Deleted inside the transaction, so a rollback brings the old rows back.
            if (old != null) old.delete();
            readArticle();
            // Reached only when readArticle returns; any throw skips it and endTransaction then
            // rolls everything back.
            db.setTransactionSuccessful();
        } catch (XmlPullParserException e) {
            // Only parser errors are wrapped here; the checks in the helpers already throw
            // IOException and pass through unchanged.
            throw new IOException("malformed " + DESCRIPTION_FILE + " of article " + articleMeta.articleId, e);
        } finally {
            db.endTransaction();
        }
    }

    private void readArticle() throws IOException, XmlPullParserException {
        mArticle = new ArticleModel();
        mArticle.articleMetaModel = mMeta;
        // Missing attributes fall back to the meta row's id, name and description.
        mArticle.innerId = attr("innerId", String.valueOf(mMeta.articleId));
        mArticle.title = attr("title", mMeta.name);
        mArticle.description = attr("description", mMeta.description);
        mArticle.isHorizontalLayout = bool("isHorizontalLayout");
        mArticle.smoothScrolling = bool("smoothScrolling");
        // Saved once at the start so page and overlay rows can reference its id, and again at the
        // end to store the bounds that readPages sets.
        mArticle.save();
        while (nextChild()) {
            String name = mParser.getName();
            // Page lists and overlays may come in any order, but an overlay with bounds in an
            // orientation must follow that orientation's page list, or cof() throws.
            if (name.equals("landscape") || name.equals("portrait")) {
                readPages(name.equals("landscape"));
            } else if (name.equals("overlay")) {
                readOverlay(null);
            } else {
                throw malformed("unknown element <" + name + ">");
            }
        }
        // At least one page list is required; one orientation alone is enough.
        if (mArticle.landscapeBounds == null && mArticle.portraitBounds == null) throw malformed("no pages");
        mArticle.save();
    }

    /** A page list: its page size, then pages with their assets by role. */
    private void readPages(boolean landscape) throws IOException, XmlPullParserException {
        // A second list of the same orientation is rejected, because the first one already set the
        // bounds.
        if (mArticle.getBoundsModel(landscape) != null) throw malformed("two page lists of one orientation");
        int w = integer("w", 0);
        int h = integer("h", 0);
        if (w <= 0 || h <= 0) throw malformed("page size missing");
        // Both view bounds are read from the issue row, which must be set on the meta.
        IssueBoundsModel view = landscape ? mMeta.issueModel.landscapeBounds : mMeta.issueModel.portraitBounds;
        ArticleBoundsModel bounds = new ArticleBoundsModel();
        // Fitted into the issue's page view like IssueBoundsModel.create; 1 where the issue has no bounds yet.
        bounds.cof = view != null ? Math.min((float) view.viewW / w, (float) view.viewH / h) : 1f;
        // Example: a view of 1024x768 and a page of 1000x1000 give cof = min(1.024, 0.768) =
        // 0.768, so the page becomes 768x768 view px.
        bounds.w = Math.round(w * bounds.cof);
        bounds.h = Math.round(h * bounds.cof);
        // Saved before it is assigned, so the article row stores a valid reference when it is
        // saved again.
        bounds.save();
        if (landscape) mArticle.landscapeBounds = bounds;
        else mArticle.portraitBounds = bounds;

        int pages = 0;
        while (nextChild()) {
            expect("page");
            ArticleAssetModel page = new ArticleAssetModel();
            page.landscape = landscape;
            page.articleModel = mArticle;
            // The page row is saved before its assets so each asset can reference it.
            page.save();
            // Roles only have to be present; repeated roles are accepted.
            Set<String> roles = new HashSet<>();
            while (nextChild()) {
                expect("asset");
                // An asset with no size of its own gets the whole page's view size.
                AssetModel asset = readAsset(null, landscape, bounds.w, bounds.h);
                asset.articleAssetModel = page;
                asset.save();
                roles.add(asset.tag);
            }
            // Every page needs both a content and a thumbnail asset.
            if (!roles.contains("content") || !roles.contains("thumbnail")) {
                throw malformed("a page without content or thumbnail");
            }
            pages++;
        }
        // A page list with no <page> children counts as malformed.
        if (pages == 0) throw malformed("empty page list");
    }

    /** An asset: its file in the folder, its role, its size (layout px) or else the given one (view px). */
    private AssetModel readAsset(String defaultRole, boolean landscape, int viewW, int viewH)
            throws IOException, XmlPullParserException {
        // For page assets the role has no default and must be given; overlays pass a running index
        // as the default role.
        AssetModel asset = new AssetModel();
        asset.tag = required("role", defaultRole);
        File file = localFile(required("file", null));
        asset.path = file.getAbsolutePath();
        String name = file.getName();
        // Example: "Page1.PDF" gives "pdf"; a name without a dot gives the whole name, since
        // lastIndexOf returns -1 and the substring starts at 0.
        asset.type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        // Other types keep pdfPage 0.
        if (asset.type.equals("pdf")) asset.pdfPage = integer("page", 1);
        asset.landscape = landscape;
        // For a page asset its own list has just been read, so this never fails there; for an
        // overlay asset it is the orientation chosen from the overlay's bounds.
        float cof = cof(landscape);
        int w = integer("w", 0);
        int h = integer("h", 0);
        // Example: w="400" at cof 0.5 gives 200 view px; an absent or non-positive w takes viewW
        // unscaled.
        asset.w = w > 0 ? Math.round(w * cof) : viewW;
        asset.h = h > 0 ? Math.round(h * cof) : viewH;
        // An asset must have no child elements; this also consumes its end tag so the caller's
        // loop stays on its own level.
        endOfLeaf();
        return asset;
    }

    /** An overlay with its fields, bounds, assets, and (children, states, events, bindings). */
    private void readOverlay(OverlayModel container) throws IOException, XmlPullParserException {
        OverlayModel o = new OverlayModel();
        o.overlayId = required("overlayId", null);
        // HashSet.add returns false for an id seen before.
        if (!mOverlayIds.add(o.overlayId)) throw malformed("two overlays " + o.overlayId);
        o.type = required("type", null);
        // Each bounds row is saved inside overlayBounds before the overlay row that references it.
        o.landscapeBounds = overlayBounds(true);
        o.portraitBounds = overlayBounds(false);
        // At least one orientation is needed, and this guarantees the size used below is not null.
        if (o.landscapeBounds == null && o.portraitBounds == null) throw malformed("overlay " + o.overlayId + " without bounds");
        o.videoUrl = url("videoUrl");
        o.audioUrl = url("audioUrl");
        o.webViewUrl = url("webViewUrl");
        o.hyperlinkUrl = attr("hyperlinkUrl", null);
        o.openInApp = bool("openInApp");
        o.userInteractionEnabled = bool("userInteractionEnabled");
        o.useTransparentBackground = bool("useTransparentBackground");
        o.autoStart = bool("autoStart");
        o.autoStartDelay = integer("autoStartDelay", 0);
        o.playInContext = bool("playInContext");
        o.showControlsByDefault = bool("showControlsByDefault");
        o.allowPause = bool("allowPause");
        o.hideWhenFinishedPlaying = bool("hideWhenFinishedPlaying");
        o.tapEnabled = bool("tapEnabled");
        o.loopCount = integer("loopCount", 0);
        o.autoPlayStopAtLast = bool("autoPlayStopAtLast");
        o.framesPerSecond = integer("framesPerSecond", 0);
        o.defaultStateId = attr("defaultStateId", null);
        o.stateTransitionDuration = integer("stateTransitionDuration", 0);
        o.allowCircularSwiping = bool("allowCircularSwiping");
        o.hiddenUntilTriggered = bool("hiddenUntilTriggered");
        // Exactly one of the two parent references is set; ArticleModel.overlayModels relies on
        // top-level overlays having articleModel.
        if (container == null) o.articleModel = mArticle;
        else o.overlayModel = container;
        // Saved before reading children, so assets, nested overlays, states, events and bindings
        // can reference it.
        o.save();

        // Assets default to the overlay's size, landscape where it has both.
        boolean assetLandscape = o.landscapeBounds != null;
        OverlayBoundsModel size = assetLandscape ? o.landscapeBounds : o.portraitBounds;
        int assets = 0;
        while (nextChild()) {
            String name = mParser.getName();
            if (name.equals("asset")) {
                // The running index counts every asset, even ones with an explicit role: three
                // assets with the second marked role="play" get "0", "play" and "2".
                AssetModel asset = readAsset(String.valueOf(assets++), assetLandscape, size.w, size.h);
                asset.overlayModel = o;
                asset.save();
            } else if (name.equals("overlay")) {
                // Recurses on the same parser; the nested call consumes up to its own end tag
                // before this loop goes on.
                readOverlay(o);
            } else if (name.equals("state")) {
                StateModel state = new StateModel();
                state.stateId = required("stateId", null);
                state.items = attr("items", "");
                state.overlayModel = o;
                state.save();
                endOfLeaf();
            } else if (name.equals("event")) {
                EventModel event = new EventModel();
                event.event = required("event", null);
                // Every attribute other than "event" goes into the JSON parameters.
                event.paramsJson = params("event");
                event.overlayModel = o;
                event.save();
                endOfLeaf();
            } else if (name.equals("onEvent")) {
                readOnEvent(o);
            } else if (name.equals("match")) {
                MatchModel match = new MatchModel();
                match.target = required("target", null);
                match.attr = required("attr", null);
                match.value = attr("value", null);
                match.set = attr("set", null);
                match.to = attr("to", null);
                match.elseto = attr("elseto", null);
                match.overlayModel = o;
                match.save();
                endOfLeaf();
            } else {
                throw malformed("unknown element <" + name + "> in overlay " + o.overlayId);
            }
        }
    }

    /**
     * Reads an <onEvent> whose children must all be <action>; the group type is "sequence" when
     * not given, and the actions are saved in document order.
     */
    private void readOnEvent(OverlayModel o) throws IOException, XmlPullParserException {
        OnEventModel onEvent = new OnEventModel();
        onEvent.event = required("event", null);
        onEvent.actionGroupType = attr("actionGroupType", "sequence");
        onEvent.overlayModel = o;
        onEvent.save();
        while (nextChild()) {
            expect("action");
            OnEventActionModel action = new OnEventActionModel();
            action.selector = required("selector", null);
            // Every attribute other than "selector" becomes the action's parameters.
            action.paramsJson = params("selector");
            action.onEventModel = onEvent;
            action.save();
            endOfLeaf();
        }
    }

    /** "x,y,w,h" in layout px of the orientation's page list, or null where the overlay is not shown. */
    private OverlayBoundsModel overlayBounds(boolean landscape) throws IOException {
        String value = attr(landscape ? "landscape" : "portrait", null);
        if (value == null) return null;
        // Exactly four parts are required; String.split drops trailing empty strings, so "1,2,3,"
        // gives three parts and is rejected.
        String[] parts = value.split(",");
        if (parts.length != 4) throw malformed("bounds \"" + value + "\"");
        float cof = cof(landscape);
        OverlayBoundsModel bounds = new OverlayBoundsModel();
        try {
            // x and y keep their fractions while w and h are rounded: "100,50,300,201" at cof 0.5
            // gives x 50, y 25, w 150, h Math.round(100.5) = 101.
            bounds.x = Float.parseFloat(parts[0].trim()) * cof;
            bounds.y = Float.parseFloat(parts[1].trim()) * cof;
            bounds.w = Math.round(Float.parseFloat(parts[2].trim()) * cof);
            bounds.h = Math.round(Float.parseFloat(parts[3].trim()) * cof);
        } catch (NumberFormatException e) {
            throw malformed("bounds \"" + value + "\"");
        }
        // Saved only after all four numbers parse, so a malformed value leaves no bounds row
        // behind.
        bounds.save();
        return bounds;
    }

    /** The scale of an orientation whose page list has been read. */
    private float cof(boolean landscape) throws IOException {
        ArticleBoundsModel bounds = mArticle.getBoundsModel(landscape);
        // Throws when the orientation's page list has not been read yet, since there is no scale
        // to apply.
        if (bounds == null) throw malformed((landscape ? "landscape" : "portrait") + " sizes before its page list");
        return bounds.cof;
    }

    /** The other attributes of the element as a JSON object text. */
    private String params(String except) throws IOException {
        // Attribute values go in as strings; the excluded name is the element's own key attribute.
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < mParser.getAttributeCount(); i++) {
                if (!mParser.getAttributeName(i).equals(except)) {
                    params.put(mParser.getAttributeName(i), mParser.getAttributeValue(i));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return params.toString();
    }

    /** A media url as given, or a path in the folder made a file:// url. */
    private String url(String name) throws IOException {
        String value = attr(name, null);
        // Any value containing "://" is kept as given; anything else must name an existing file in
        // the article folder.
        if (value == null || value.contains("://")) return value;
        return "file://" + localFile(value).getAbsolutePath();
    }

    private File localFile(String path) throws IOException {
        // Resolved against the article folder; the check rejects directories as well as missing
        // paths.
        File file = new File(mDir, path);
        if (!file.isFile()) throw malformed("missing file " + path);
        return file;
    }

    private String attr(String name, String defaultValue) {
        // An absent attribute takes the default; an empty value counts as present.
        String value = mParser.getAttributeValue(null, name);
        return value != null ? value : defaultValue;
    }

    private String required(String name, String defaultValue) throws IOException {
        String value = attr(name, defaultValue);
        // An empty value is rejected like an absent one, while the caller's default fills in an
        // absent attribute.
        if (value == null || value.isEmpty()) throw malformed("<" + mParser.getName() + "> without " + name);
        return value;
    }

    private boolean bool(String name) throws IOException {
        // Absent means false; only the exact lowercase "true" and "false" are accepted, so "True"
        // or "1" fails.
        String value = attr(name, "false");
        if (!value.equals("true") && !value.equals("false")) throw malformed(name + "=\"" + value + "\"");
        return value.equals("true");
    }

    private int integer(String name, int defaultValue) throws IOException {
        // An absent attribute takes the default; a present one is trimmed and must be a whole
        // decimal number, so "12px" fails.
        String value = attr(name, null);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw malformed(name + "=\"" + value + "\"");
        }
    }

    private void expect(String name) throws IOException {
        if (!name.equals(mParser.getName())) throw malformed("<" + mParser.getName() + "> where <" + name + "> is expected");
    }

    /** Moves to the next child element of the current one; false at its end. */
    private boolean nextChild() throws IOException, XmlPullParserException {
        // Skips text and comments and stops at the first END_TAG, which is the current element's
        // end only if every child before it was read to its own end tag; a reader that left a
        // child unfinished would end its parent's loop early.
        for (int type = mParser.next(); type != XmlPullParser.END_TAG; type = mParser.next()) {
            if (type == XmlPullParser.START_TAG) return true;
            // End of input inside an open element means the file is cut short.
            if (type == XmlPullParser.END_DOCUMENT) throw malformed("unexpected end");
        }
        return false;
    }

    private void endOfLeaf() throws IOException, XmlPullParserException {
        // Fails when the element has a child, and otherwise consumes its end tag.
        if (nextChild()) throw malformed("unexpected <" + mParser.getName() + ">");
    }

    /**
     * Returns rather than throws, so callers write "throw malformed(...)" and the compiler sees
     * the branch end; the message carries the parser's current line.
     */
    private IOException malformed(String what) {
        return new IOException("malformed " + DESCRIPTION_FILE + " of article " + mMeta.articleId
                + " (line " + mParser.getLineNumber() + "): " + what);
    }
}
