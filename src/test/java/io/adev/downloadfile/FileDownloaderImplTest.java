/*
 * Gives FileDownloaderImpl.download a stream that yields 1000 bytes and then throws, while 2000
 * bytes are announced. The test checks that the IOException reaches the caller and that the stream
 * was closed along the way.
 */
package io.adev.downloadfile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDownloaderImplTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aConnectionDroppedPartwayClosesTheStream() throws IOException {
        // A one-element array lets the anonymous stream record the close, because a captured local
        // variable must be effectively final.
        final boolean[] closed = {false};
        InputStream dropping = new InputStream() {
            private int mSent;

            @Override
            public int read() throws IOException {
                if (mSent++ < 1000) return 'x';
                throw new IOException("connection reset");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        try {
            new FileDownloaderImpl().download(folder.newFile("article.zip"), 2000, dropping, new OnProgressChangeListener() {
                @Override
                public void onProgressChange(long delta, long progress) {
                }
            });
            // This line is reached only if download returns normally even though a read failed.
            fail("the dropped connection is not reported");
        } catch (IOException expected) {
            assertTrue(closed[0]);
        }
    }
}
