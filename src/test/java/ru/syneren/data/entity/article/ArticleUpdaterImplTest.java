/*
 * Copies sample article folders from stubs/server-data/articles into the app's files dir, runs
 * ArticleUpdaterImpl.update on them, and checks the ArticleModel, page assets and overlay tree
 * read back from the database. Each article belongs to issue 101, which has 512 x 384 and 384 x
 * 512 views. Another test replaces a description with broken XML and checks that update throws,
 * that the earlier stored article stays, and that the sync flag is cleared. The last test unpacks
 * the bundled issue asset and updates every article listed in its index.
 */
package ru.syneren.data.entity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.OnEventModel;
import ru.syneren.data.source.cloud.map.ArticlesMapKt;
import ru.syneren.utils.storage.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ArticleUpdaterImplTest {

    /**
     * This is Robolectric's files dir for the app, and article folders are placed under
     * meta.getDir(filesDir).
     */
    private final File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

    /** Issue 101 at half the layout size, with the sample folder of the article copied in. */
    private ArticleMetaModel article(int articleId) throws IOException {
        // Issue 101 is created on the first call only, so later calls in the same test reuse it
        // and its bounds.
        IssueModel issue = IssueModel.get(101);
        if (issue == null) {
            issue = IssueModel.create(101);
            issue.landscapeBounds = bounds(512, 384);
            issue.portraitBounds = bounds(384, 512);
            issue.save();
        }
        ArticleMetaModel meta = ArticleMetaModel.getOrCreate(articleId);
        meta.issueModel = issue;
        meta.save();
        // The path is relative, so it is resolved against the working directory the tests run
        // from.
        Path from = new File("stubs/server-data/articles/" + articleId).toPath();
        Path to = meta.getDir(filesDir).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its entries, so each target folder is created
            // before any file is copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relativizing against the sample root keeps the subfolder layout, so a file such
                // as media/clip.mp4 lands under the article dir with the same relative path.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return meta;
    }

    private static IssueBoundsModel bounds(int w, int h) {
        IssueBoundsModel bounds = new IssueBoundsModel();
        bounds.viewW = w;
        bounds.viewH = h;
        bounds.save();
        return bounds;
    }

    /**
     * Labels each overlay as type#id, so the kinds and their order can be compared as one string.
     */
    private static List<String> ids(List<OverlayModel> overlays) {
        List<String> ids = new ArrayList<>();
        for (OverlayModel overlay : overlays) ids.add(overlay.type + "#" + overlay.overlayId);
        return ids;
    }

    @Test
    public void sampleArticlesGiveTheirPagesAndOverlays() throws IOException {
        ArticleMetaModel meta = article(9011);
        File dir = meta.getDir(filesDir);
        // A second update over the same article must replace its rows, not add to them. The
        // overlay table count below stays at 11.
        new ArticleUpdaterImpl().update(meta, filesDir);
        new ArticleUpdaterImpl().update(meta, filesDir);
        ArticleModel article = meta.articleModel();
        assertEquals("gardens", article.innerId);
        assertTrue(article.isHorizontalLayout && !article.smoothScrolling);
        // cof is 0.5 for the landscape bounds, which are issue 101's 512 x 384 view.
        assertEquals(0.5f, article.getBoundsModel(true).cof, 0f);
        assertEquals(3, article.articleAssetModels(true).size());
        // Portrait pages are indexed from 0, so get(2) is the third page. Its content and
        // thumbnail files resolve to absolute paths inside the article dir.
        ArticleAssetModel page = article.articleAssetModels(false).get(2);
        AssetModel content = page.assetModelByRole("content");
        assertEquals(new File(dir, "p3.png").getAbsolutePath(), content.path);
        assertEquals(384, content.w);
        assertEquals(new File(dir, "p3s.png").getAbsolutePath(), page.assetModelByRole("thumbnail").path);
        assertEquals("png", page.assetModelByRole("scrubber").type);

        List<OverlayModel> overlays = article.overlayModels();
        // Lists only the top-level overlays, in document order; box1's two children do not appear
        // here.
        assertEquals("[image#img1, imagepan#pan1, hyperlink#link1, container#box1, button#btn1, 360#spin1, "
                + "video#vid1, audio#aud1, button#btn2]", ids(overlays).toString());
        // The table holds 11 rows in all: nine top-level overlays plus box1a and box1b. This also
        // shows that the second update left no duplicates.
        assertEquals(11, new Select().from(OverlayModel.class).execute().size());
        OverlayModel box = overlays.get(3);
        assertEquals("[image#box1a, image#box1b]", ids(box.children()).toString());
        // State index 1 is s2, which includes box1b. A horizontal swipe on box1 runs the
        // changeState handler.
        assertEquals("s2", box.stateModels().get(1).stateId);
        assertTrue(box.stateModels().get(1).hasItem("box1b"));
        assertEquals("changeState", box.eventModels().get("horizontalSwipe").params.optString("handler"));
        OverlayModel button = overlays.get(4);
        assertEquals(542f, button.landscapeBounds.x, 0f);
        assertEquals("down", button.assetModels().get(1).tag);
        // Clicking btn1 targets box1, and btn1's state match expects s2.
        OnEventModel click = button.onEventModels().get("click");
        assertEquals("box1", click.onEventActionModels.get(0).params.optString("target"));
        assertEquals("s2", button.matchModels().get("state").value);
        // The 360 overlay spin1 has four assets.
        assertEquals(4, overlays.get(5).assetModels().size());
        assertEquals("file://" + new File(dir, "media/clip.mp4").getAbsolutePath(), overlays.get(6).videoUrl);
        Map<String, OnEventModel> onEvents = overlays.get(8).onEventModels();
        // btn2's second click action carries a time of 1.5.
        assertEquals(1.5, onEvents.get("click").onEventActionModels.get(1).params.optDouble("time"), 0);

        // The second sample, 9012, is a vertical, smooth-scrolling article with two portrait
        // pages.
        ArticleMetaModel vertical = article(9012);
        new ArticleUpdaterImpl().update(vertical, filesDir);
        article = vertical.articleModel();
        assertTrue(!article.isHorizontalLayout && article.smoothScrolling);
        assertEquals(2, article.articleAssetModels(false).size());
        overlays = article.overlayModels();
        assertEquals("[webview#web1, panorama#pano1, hyperlink#link2]", ids(overlays).toString());
        // The web overlay URL ends with the issue and article ids followed by web/index.html.
        assertTrue(overlays.get(0).webViewUrl.endsWith("/101/9012/web/index.html"));
        // The panorama's first asset is 1024 wide.
        assertEquals(1024, overlays.get(1).assetModels().get(0).w);

        // issue 103's articles are valid content too
        for (int articleId : new int[]{9031, 9032}) new ArticleUpdaterImpl().update(article(articleId), filesDir);
        assertEquals("contents", ArticleMetaModel.getOrCreate(9032).articleModel().innerId);
    }

    @Test
    public void malformedDescriptionThrowsAndLeavesTheArticleNotSynchronized() throws IOException {
        // First stores 9012 successfully and marks it synchronized. The description is then
        // overwritten with XML that stops before the closing portrait and article tags.
        ArticleMetaModel meta = article(9012);
        new ArticleUpdaterImpl().update(meta, filesDir);
        meta.isSynchronized = true;
        meta.save();
        try (FileWriter writer = new FileWriter(new File(meta.getDir(filesDir), ArticleUpdaterImpl.DESCRIPTION_FILE))) {
            writer.write("<article><portrait w=\"768\" h=\"1024\"><page><asset role=\"content\" file=\"p1.png\"/></page>");
        }
        try {
            new ArticleUpdaterImpl().update(meta, filesDir);
            fail();
        } catch (IOException expected) {
        }
        // After the failed update, the stored meta is no longer synchronized, but its article
        // still has the inner id walks from the first update.
        ArticleMetaModel stored = ArticleMetaModel.getOrCreate(9012);
        assertFalse(stored.isSynchronized);
        assertEquals("walks", stored.articleModel().innerId);
    }

    @Test
    public void bundledIssueCarriesItsIndexAndArticles() throws Exception {
        // Unzips the bundled issue.napint asset into filesDir/1. The articles.json inside it lists
        // the article metas.
        File issueDir = new File(filesDir, "1");
        FileUtils.unpackZip(issueDir, RuntimeEnvironment.getApplication().getAssets().open("issue.napint"));
        IssueModel issue = IssueModel.create(1);
        issue.save();
        String index = FileUtils.getFileText(new File(issueDir, "articles.json"));
        // Each meta is linked to issue 1 and saved before its update runs.
        for (ArticleMetaModel meta : ArticlesMapKt.mapArticleMetas(index)) {
            meta.issueModel = issue;
            meta.save();
            new ArticleUpdaterImpl().update(meta, filesDir);
        }
        // Metas come back in index order. The first is Spring gardens with three pages for true,
        // and the second has the inner id walks.
        List<ArticleMetaModel> metas = issue.articleMetaModels();
        assertEquals("Spring gardens", metas.get(0).name);
        assertEquals(3, metas.get(0).articleModel().articleAssetModels(true).size());
        assertEquals("walks", metas.get(1).articleModel().innerId);
        // The unpacked folder also holds nit.xml with a wideDimension of 1024.
        assertTrue(FileUtils.getFileText(new File(issueDir, "nit.xml")).contains("<wideDimension>1024<"));
    }
}
