/*
 * Turns an AssetModel into a Drawable. "pdf" assets are rendered from a page with PdfManager,
 * clamped in size and optionally halved; any other type is decoded from its file as a
 * BitmapDrawable. loadDrawable is the only public entry and turns every error into a logged null
 * result.
 */
package ru.syneren.viewer.asset;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.artifex.mupdfdemo.PdfManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.utils.NapConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;

public class AssetUtils {
    private static final String TAG = "AssetUtils";
    private static final boolean DEBUG = DebugInfo.DEBUG_AssetUtils;

    private static final int MAX_BITMAP_SIDE = 3379;

    /**
     * Catching Throwable also covers errors such as OutOfMemoryError, so callers get null rather
     * than a crash.
     */
    public static Drawable loadDrawable(AssetModel model, int flags) {
        Drawable drawable = null;
        try {
            drawable = loadBitmapFromSource(model, flags);
        } catch (Throwable throwable) {
            ALog.e(TAG, throwable);
        }
        return drawable;
    }

    private static Drawable loadBitmapFromSource(AssetModel model, int flags) throws IOException, ExecutionException, InterruptedException {
        return model.type.equals("pdf") ? loadFromPdf(model, flags) : loadBitmapFromStorage(model);
    }

    private static Drawable loadFromPdf(AssetModel model, int flags) throws IOException, ExecutionException, InterruptedException {
        int w = model.w;
        int h = model.h;

        // Each side is clamped on its own, so proportions can change: 4000×2000 becomes 3379×2000,
        // then 1689×1000 when the flag is set.
        if (w > MAX_BITMAP_SIDE) w = MAX_BITMAP_SIDE;
        if (h > MAX_BITMAP_SIDE) h = MAX_BITMAP_SIDE;

        // lowest flag bit requests a half-size rendering
        if ((flags & NapConstants.QUARTER_RESOLUTION_FLAG) != 0) {
            w /= 2;
            h /= 2;
        }

        final int pageNumber = model.getPdfPageNumber();
        final File file = model.getFile();

        if (DEBUG) ALog.i(TAG, "drawing pdf %dx%d %s", model.w, model.h, model.path);
        Bitmap bitmap = PdfManager.drawPdf(file, pageNumber, w + 2, h + 2, 1, 1, w, h);
        return new BitmapDrawable(bitmap);
    }

    private static Drawable loadBitmapFromStorage(AssetModel model) {
        final File file = model.getFile();
        // Decodes the file at its full stored size, with no clamping or flag handling.
        return new BitmapDrawable(file.getAbsolutePath());
    }

}
