/*
 * Writes a small two-page PDF to a temporary file and checks that PdfManager.drawPdf, called with
 * -1 for its size arguments, returns a bitmap as large as the requested page's MediaBox. The last
 * page is drawn before the first, and the two sizes differ, so a size carried over from the
 * earlier call would fail the second pair of checks.
 */
package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfManagerTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void minusOneSizesTheBitmapToTheDrawnPage() throws Exception {
        File pdf = folder.newFile("pages.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // The two page objects declare MediaBoxes of 100 x 200 and 300 x 400 points. The text
            // has no cross-reference table, so drawPdf has to open the file without one.
            out.write(("%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n"
                    + "2 0 obj\n<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>\nendobj\n"
                    + "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 200] >>\nendobj\n"
                    + "4 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >>\nendobj\n"
                    + "trailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes("ISO-8859-1"));
        }
        // page numbers are 1-based
        Bitmap last = PdfManager.drawPdf(pdf, 2, -1, -1, 0, 0, -1, -1);
        // Page 2 has the 300 x 400 MediaBox, so the expected bitmap has one pixel per point.
        assertEquals(300, last.getWidth());
        assertEquals(400, last.getHeight());
        Bitmap first = PdfManager.drawPdf(pdf, 1, -1, -1, 0, 0, -1, -1);
        assertEquals(100, first.getWidth());
        assertEquals(200, first.getHeight());
    }
}
