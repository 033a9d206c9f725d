package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for MuPDF's document core (Artifex's native PDF renderer, not available here; Android's
 * PdfRenderer does not run under Robolectric). It reads the page count and page sizes of a PDF from
 * the file's page objects (/Type /Page with their /MediaBox, else the document's first MediaBox)
 * and draws every page as a plain white sheet with its number: the page's content is not drawn.
 * Only the members PdfManager uses. Pages are numbered from 0.
 */
public class MuPDFCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    /** US Letter in points, for a file that names no size. */
    private static final PointF DEFAULT_SIZE = new PointF(612, 792);

    private final String mFilename;
    private final List<PointF> mPageSizes = new ArrayList<>();

    /**
     * Throws when the file cannot be read, is not a PDF or has no page objects it can see (pages
     * inside compressed object streams are not seen).
     */
    public MuPDFCore(String filename) throws IOException {
        mFilename = filename;
        String text = read(new File(filename));
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a pdf: " + filename);
        }
        Matcher anyBox = MEDIA_BOX.matcher(text);
        PointF documentSize = anyBox.find() ? size(anyBox) : DEFAULT_SIZE;
        for (String object : text.split("endobj")) {
            if (PAGE.matcher(object).find()) {
                Matcher box = MEDIA_BOX.matcher(object);
                mPageSizes.add(box.find() ? size(box) : documentSize);
            }
        }
        if (mPageSizes.isEmpty()) {
            throw new IOException("no pages found in " + filename);
        }
    }

    private static String read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int done = 0;
            while (done < bytes.length) {
                int n = in.read(bytes, done, bytes.length - done);
                if (n < 0) break;
                done += n;
            }
        }
        return new String(bytes, "ISO-8859-1");
    }

    private static PointF size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1));
        float y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3));
        float y1 = Float.parseFloat(box.group(4));
        return new PointF(Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public String getFilename() {
        return mFilename;
    }

    public int countPages() {
        return mPageSizes.size();
    }

    /**
     * The page's size in PDF points.
     */
    public PointF getPageSize(int page) {
        return mPageSizes.get(page);
    }

    /**
     * Draws the part (patchX, patchY, patchW, patchH) of the page at the size pageW x pageH into
     * the top left of the bitmap: white, a grey frame, the page number in the middle.
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
                         int patchX, int patchY, int patchW, int patchH) {
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, patchW, patchH);
        canvas.translate(-patchX, -patchY);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        float stroke = Math.max(1, pageW / 100f);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke, stroke, pageW - stroke, pageH - stroke, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(10, pageH / 10f));
        canvas.drawText(String.valueOf(page + 1), pageW / 2f, pageH / 2f, paint);
    }

    /**
     * Nothing is held open.
     */
    public void onDestroy() {
    }
}
