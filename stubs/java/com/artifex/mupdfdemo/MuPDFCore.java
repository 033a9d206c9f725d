package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for MuPDF's document core (Artifex's native renderer, not available here): renders
 * the pages of one PDF file through Android's own android.graphics.pdf.PdfRenderer. Only the
 * members PdfManager uses. Pages are numbered from 0.
 */
public class MuPDFCore {

    private final String mFilename;
    private ParcelFileDescriptor mFile;
    private PdfRenderer mRenderer;

    /**
     * Throws when the file is missing or is not a PDF.
     */
    public MuPDFCore(String filename) throws IOException {
        mFilename = filename;
        mFile = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            mRenderer = new PdfRenderer(mFile);
        } catch (IOException | RuntimeException e) {
            mFile.close();
            throw e;
        }
    }

    public String getFilename() {
        return mFilename;
    }

    public synchronized int countPages() {
        return mRenderer.getPageCount();
    }

    /**
     * The page's size in PDF points.
     */
    public synchronized PointF getPageSize(int page) {
        PdfRenderer.Page p = mRenderer.openPage(page);
        try {
            return new PointF(p.getWidth(), p.getHeight());
        } finally {
            p.close();
        }
    }

    /**
     * Draws the part (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into
     * the top left of bitmap, over white.
     */
    public synchronized void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH) {
        PdfRenderer.Page p = mRenderer.openPage(page);
        try {
            bitmap.eraseColor(0xffffffff);
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            p.render(bitmap, new android.graphics.Rect(0, 0, patchW, patchH), matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            p.close();
        }
    }

    public synchronized void onDestroy() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        try {
            if (mFile != null) mFile.close();
        } catch (IOException ignored) {
        }
        mFile = null;
    }
}
