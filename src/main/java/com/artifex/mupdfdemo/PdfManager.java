/*
 * Renders a region of a PDF page into a new ARGB_8888 bitmap using one MuPDFCore kept for all
 * calls and reopened only when another file path is asked for. Sizes passed as -1 fall back to the
 * page's own size. Null comes back instead of a bitmap when the file cannot be opened or the heap
 * cannot grow enough for the pixels.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class PdfManager {
  private static final String TAG = PdfManager.class.getSimpleName();

  private static MuPDFCore sCore = null;

  /**
   * Any exception while opening the file or counting its pages leaves the cache empty, so the next
   * call retries from scratch.
   */
  private static MuPDFCore getCore(String path) {
    if (sCore == null || !sCore.getFilename().equals(path)) {
      try {
        if (sCore != null) {
          sCore.onDestroy();
        }
        sCore = new MuPDFCore(path);
        sCore.countPages();
      } catch (Exception e) {
        e.printStackTrace();
        sCore = null;
        return null;
      }
    }
    return sCore;
  }

  public static Bitmap drawPdf(File pdfFile, int pageNumber,
                               int pageW, int pageH,
                               int x, int y, int w, int h) throws IOException, ExecutionException, InterruptedException {
    MuPDFCore core = getCore(pdfFile.getPath());
    if (core == null) return null;
    // Runs before the bitmap is created, so -1 here sizes both the bitmap and the region passed to
    // drawPage.
    if (w == -1 || h == -1) {
      PointF pageSize = core.getPageSize(pageNumber - 1);
      w = (int) pageSize.x;
      h = (int) pageSize.y;
    }
    System.gc();
    final long totalMemory = Runtime.getRuntime().totalMemory();
    final long maxMemory = Runtime.getRuntime().maxMemory();
    final long maxOccupyMemory = maxMemory - totalMemory;
    // ARGB_8888 takes 4 bytes per pixel, so a 1000 by 1500 region needs 6,000,000 bytes of heap
    // growth.
    final long minimalMemory = w * h * 4;
    if (maxOccupyMemory < minimalMemory) return null;
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    if (pageW == -1 || pageH == -1) {
      PointF pageSize = core.getPageSize(pageNumber - 1);
      pageW = (int) pageSize.x;
      pageH = (int) pageSize.y;
    }
    // Callers pass a 1-based pageNumber; drawPage and getPageSize above take it 0-based.
    core.drawPage(bitmap, pageNumber - 1, pageW, pageH, x, y, w, h);
    return bitmap;
  }
}
