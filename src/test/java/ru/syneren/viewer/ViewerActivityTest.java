/*
 * Opens ViewerActivity under Robolectric on issue 77, which storeIssue builds row by row before
 * each test: issue and article bounds, two articles, and for each page content, thumbnail and
 * scrubber assets pointing at generated PNGs or, for one page, a generated PDF. Tests drive the
 * activity with dispatched taps and swipes, navto links and the issue opener, then check indexes,
 * the saved position, menu state, toasts and pixels of screenshots written under target. waitFor
 * and idle advance the paused main looper while also sleeping real time; OverlaysTest reuses both.
 */
package ru.syneren.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.activeandroid.query.Delete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.syneren.data.entity.article.ArticleAssetModel;
import ru.syneren.data.entity.article.ArticleBoundsModel;
import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.download.contract.DownloadContractImpl;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.link.open.IssueOpenerImpl;
import ru.syneren.viewer.menu.MenuView;

/**
 * ViewerActivity on an issue stored by the test: two articles of two pages each, every page a
 * PNG of its own colour but the last one, page 2 of a PDF (drawn plain by the MuPDFCore stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerActivityTest {

    /**
     * Issue id used for the model, the issue_id_key extra and the SavedInfo keys.
     */
    private static final int ISSUE_ID = 77;
    /**
     * Page size used for the issue and article bounds, every asset, the PNGs, the PDF MediaBox and
     * the asserted size of the shown page.
     */
    private static final int PAGE_W = 300;
    private static final int PAGE_H = 400;
    /** Page colours: article 0 pages 0, 1, then article 1 pages 0, 1. */
    private static final int[] COLOURS = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2, 0xFFFBC02D};

    private ActivityController<ViewerActivity> mController;

    @Before
    public void storeIssue() throws IOException {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // Only a portrait layout is stored, with bounds of the page size.
        IssueBoundsModel bounds = new IssueBoundsModel();
        bounds.viewW = PAGE_W;
        bounds.viewH = PAGE_H;
        bounds.save();
        IssueModel issue = IssueModel.create(ISSUE_ID);
        issue.title = "Test issue";
        issue.isStorage = true;
        issue.isSynchronized = true;
        issue.hasPortrait = true;
        issue.portraitBounds = bounds;
        issue.pageCount = 2;
        issue.save();

        for (int a = 0; a < 2; a++) {
            // Article ids 700 and 701; numbers 1 and 2 fix their order.
            ArticleMetaModel meta = ArticleMetaModel.getOrCreate(700 + a);
            meta.number = a + 1;
            meta.issueModel = issue;
            meta.isDownloaded = true;
            meta.isStorage = true;
            meta.isSynchronized = true;
            meta.save();
            File dir = meta.getDir(filesDir);
            // mkdirs returns false if the directory already exists, so the test stops here on a
            // files directory left with it in place.
            assertTrue(dir.mkdirs());

            ArticleBoundsModel articleBounds = new ArticleBoundsModel();
            articleBounds.w = PAGE_W;
            articleBounds.h = PAGE_H;
            articleBounds.cof = 1;
            articleBounds.save();
            ArticleModel article = new ArticleModel();
            article.innerId = "a" + a;
            article.title = "Article " + (a + 1);
            article.description = "Two pages";
            article.isHorizontalLayout = true;
            article.portraitBounds = articleBounds;
            article.articleMetaModel = meta;
            article.save();

            for (int p = 0; p < 2; p++) {
                ArticleAssetModel page = new ArticleAssetModel();
                page.landscape = false;
                page.articleModel = article;
                page.save();
                // Colour index a * 2 + p, so article 1 page 0 takes COLOURS[2]; the label, such as
                // 2.1, is the article and page counted from 1.
                File png = writePng(new File(dir, "page" + p + ".png"), COLOURS[a * 2 + p], (a + 1) + "." + (p + 1));
                // Only article 1 page 1 gets a PDF, and only for its content asset; its thumbnail
                // and scrubber still point at the PNG.
                boolean pdf = a == 1 && p == 1;
                for (String role : new String[]{"content", "thumbnail", "scrubber"}) {
                    AssetModel asset = new AssetModel();
                    asset.w = PAGE_W;
                    asset.h = PAGE_H;
                    asset.path = png.getAbsolutePath();
                    asset.tag = role;
                    asset.type = "png";
                    if (pdf && role.equals("content")) {
                        asset.path = writePdf(new File(dir, "pages.pdf"), 2).getAbsolutePath();
                        asset.type = "pdf";
                        // The PDF has two pages and this asset shows the second of them.
                        asset.pdfPage = 2;
                    }
                    asset.landscape = false;
                    asset.articleAssetModel = page;
                    asset.save();
                }
            }
        }
    }

    /**
     * Fills the page colour and draws the label in white at (20, 80), near the top left, so the
     * centre keeps the plain colour the tests read; PNG is lossless, so the quality of 100 changes
     * nothing.
     */
    private static File writePng(File file, int colour, String label) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(PAGE_W, PAGE_H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(60);
        new Canvas(bitmap).drawText(label, 20, 80, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A PDF of plain pages of the page size (only the page tree, no content). */
    private static File writePdf(File file, int pages) throws IOException {
        // Objects are numbered by list order: 1 the catalog, 2 the page tree, 3 onward the pages.
        // With pages = 2 the kids are 3 0 R 4 0 R and the xref has five entries, the free entry 0
        // plus four objects.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        // The MediaBox sits on the page tree and is inherited by every page, so each page is
        // PAGE_W by PAGE_H.
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " /MediaBox [0 0 " + PAGE_W + " " + PAGE_H + "] >>");
        for (int i = 0; i < pages; i++) objects.add("<< /Type /Page /Parent 2 0 R >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // Each offset is the length written so far, taken before the object is appended; as
            // all text is ASCII and written as ISO-8859-1, that char count equals the byte offset.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref must point at the xref keyword, which starts at this length.
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefStart).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes("ISO-8859-1"));
        }
        return file;
    }

    @After
    public void closeViewer() throws Exception {
        // Winds the activity down in lifecycle order and gives posted work 300 ms; skipped if open
        // never ran.
        if (mController != null) {
            mController.pause().stop().destroy();
            idle(300);
        }
    }

    private ViewerActivity open() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("issue_id_key", ISSUE_ID));
    }

    private ViewerActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume; the wait below returns once the current page's
        // asset container has loaded.
        mController = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        final IssueView issueView = mController.get().findViewById(R.id.ai_issue_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArticleView article = issueView.isInit() ? issueView.getCurrentArticleView() : null;
                return article != null && article.getPage(issueView.getCurrentPageIndex(), false) != null
                        && article.getPage(issueView.getCurrentPageIndex(), false).getAssetContainerView().isLoaded();
            }
        });
        return mController.get();
    }

    /** Runs the main looper with the clock moving until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, checked only after the condition fails, so a condition
        // true on the first call never idles; each failed check runs 20 ms of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(20);
        }
    }

    static void idle(long millis) throws InterruptedException {
        // Steps of 10 ms: each advances the paused main looper's clock by 10 ms and also sleeps 10
        // ms of real time, so work on other threads can progress and post back. 300 gives 30
        // steps; a value that isn't a multiple of 10 rounds up, 25 giving 3 steps.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static void tap(View root) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the view's centre, 50 ms apart in event time.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
    }

    private static void swipeLeft(View root) throws Exception {
        long down = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        // Starts at 80% of the width and moves 20 px left per step with 10 ms of looper time
        // between moves, 200 px in all, where the up event is sent.
        float x = root.getWidth() * 0.8f;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    /**
     * Exact colour match inside the half-open box [left, right) by [top, bottom), so blended edge
     * pixels don't count.
     */
    private static boolean hasPixel(Bitmap bitmap, int colour, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }

    private static int centrePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap screenshot(View root, File file) throws IOException {
        // Draws the view into a bitmap of its size and also writes it as a PNG to look at after
        // the run; a failed mkdirs is ignored and only opening the file would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    @Test
    public void showsTheFirstPageAtTheIssueBounds() throws Exception {
        ViewerActivity activity = open();
        IssueView issueView = activity.findViewById(R.id.ai_issue_view);
        View root = activity.getWindow().getDecorView();
        idle(300);
        Bitmap shot = screenshot(root, new File("target/viewer-first-page.png"));
        // The label sits near the top left, so the centre shows the plain colour of article 0 page
        // 0.
        assertEquals(COLOURS[0], centrePixel(shot));
        assertEquals(0, issueView.getCurrentArticleIndex());
        assertEquals(0, issueView.getCurrentPageIndex());
        View page = issueView.getCurrentArticleView().getPage(0, false).getAssetContainerView();
        assertEquals(PAGE_W, page.getWidth());
        assertEquals(PAGE_H, page.getHeight());

        // a tap shows the menu's footer with the page number
        tap(root);
        idle(1000);
        screenshot(root, new File("target/viewer-menu.png"));
        assertEquals(MenuView.MENU_FOOTER_SHOWED, issueView.getMenuState());
        // Two articles of two pages give four pages, and the first is 1 / 4.
        assertEquals("1 / 4", ((TextView) activity.findViewById(R.id.vim_page_number)).getText().toString());
    }

    @Test
    public void swipesTurnThePagesAndPastTheLastPageGoIntoTheNextArticle() throws Exception {
        ViewerActivity activity = open();
        final IssueView issueView = activity.findViewById(R.id.ai_issue_view);
        View root = activity.getWindow().getDecorView();
        // The first child of the page's asset container is taken as its preview ImageView; the
        // cast fails otherwise.
        final ImageView firstPreview = (ImageView) issueView.getCurrentArticleView().getPage(0, false).getAssetContainerView().getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstPreview.getDrawable() != null;
            }
        });
        // Kept to compare by identity after the swipe.
        Drawable preview = firstPreview.getDrawable();

        swipeLeft(root);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issueView.getCurrentPageIndex() == 1;
            }
        });
        assertEquals(0, issueView.getCurrentArticleIndex());
        // the first page is still wanted next to the second: it is kept as loaded, not loaded again
        idle(1000);
        assertSame(preview, firstPreview.getDrawable());

        // A swipe past the last page may first take the article to its very edge; the next one
        // goes on to the next article.
        for (int i = 0; i < 4 && issueView.getCurrentArticleIndex() == 0; i++) {
            swipeLeft(root);
            idle(1000);
        }
        assertEquals(1, issueView.getCurrentArticleIndex());
        assertEquals(0, issueView.getCurrentPageIndex());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issueView.getCurrentArticleView().getPage(0, false).getAssetContainerView().isLoaded();
            }
        });
        // Article 1 page 0 is COLOURS[2] by the index a * 2 + p.
        assertEquals(COLOURS[2], centrePixel(screenshot(root, new File("target/viewer-second-article.png"))));
    }

    @Test
    public void theCurrentPageIsSavedAndRestoredOnReopen() throws Exception {
        ViewerActivity activity = open();
        final IssueView issueView = activity.findViewById(R.id.ai_issue_view);
        // as a navto:// link on a page takes the reader there
        issueView.link("navto://a1#1", false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // saved as the pages settle
                return "1".equals(SavedInfo.get(FN.CURRENT_ARTICLE_INDEX, ISSUE_ID))
                        && "1".equals(SavedInfo.get(FN.CURRENT_PAGE_INDEX, ISSUE_ID));
            }
        });
        assertEquals(1, issueView.getCurrentArticleIndex());
        assertEquals(1, issueView.getCurrentPageIndex());
        // The first activity is torn down here; closeViewer later handles the one opened from the
        // started intent.
        mController.pause().stop().destroy();
        idle(300);

        // OPEN on the stored issue, as the newsstand does it
        new IssueOpenerImpl(new DownloadContractImpl(), activity).openOrUpdateIssue(IssueModel.get(ISSUE_ID), false);
        // The opener starts ViewerActivity; its intent is taken from the shadow application and
        // opened as a new activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
        activity = open(started);
        IssueView reopened = activity.findViewById(R.id.ai_issue_view);
        // The reopened viewer starts at the saved article and page, index 1 and 1.
        assertEquals(1, reopened.getCurrentArticleIndex());
        assertEquals(1, reopened.getCurrentPageIndex());
        idle(300);
        // page 2 of the PDF: white with its number in grey in the middle
        Bitmap shot = screenshot(activity.getWindow().getDecorView(), new File("target/viewer-reopened.png"));
        // Three quarters down the page is plain white.
        assertEquals(Color.WHITE, shot.getPixel(shot.getWidth() / 2, shot.getHeight() * 3 / 4));
        // A grey pixel must lie in a 60 px wide box just above the centre, from 45 px above the
        // centre line down to it.
        assertTrue(hasPixel(shot, Color.GRAY, shot.getWidth() / 2 - 30, shot.getHeight() / 2 - 45, shot.getWidth() / 2 + 30, shot.getHeight() / 2));
    }

    @Test
    public void withoutThumbnailsTheMenuTakesADragOfItsSeekBarAndATapOnItsStrip() throws Exception {
        // Scrubber assets are deleted before open, so the viewer opens without any.
        new Delete().from(AssetModel.class).where("tag = ?", "scrubber").execute();
        ViewerActivity activity = open();
        IssueView issueView = activity.findViewById(R.id.ai_issue_view);

        // Taps on the seek bar and the zoom view; the test expects nothing thrown and the reader
        // still at article 0 page 0.
        tap(activity.findViewById(R.id.vim_seek));
        tap(activity.findViewById(R.id.vim_zoom_view));
        idle(300);
        assertEquals(0, issueView.getCurrentArticleIndex());
        assertEquals(0, issueView.getCurrentPageIndex());
    }

    @Test
    public void reopeningTheLastIssueWithoutStorageTellsTheUser() throws Exception {
        // The id of the last opened issue is saved first, so the opener has an issue to reopen.
        SavedInfo.put(FN.OPENED_ISSUE_ID, ISSUE_ID);
        // A context whose getFilesDir returns null, with everything else delegated to the
        // application.
        Context noStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return null;
            }
        };
        // as the newsstand does on its start
        new IssueOpenerImpl(new DownloadContractImpl(), noStorage).executeOpenLastIssueIfNeeded();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // getString goes through the wrapper to the application's resources, so the toast text is
        // compared with that string itself.
        assertEquals(noStorage.getString(R.string.sd_open_issue), ShadowToast.getTextOfLatestToast());
    }
}
