/*
 * Copies an input stream into a file through 64 KiB buffers and reports progress to a listener in
 * steps of about one percent of the expected size. download opens and closes both streams itself.
 * cancel sets a volatile flag that another thread can raise to stop the copy loop.
 */
package io.adev.downloadfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class FileDownloaderImpl implements FileDownloader {

    private final static int BUFFER_SIZE = 64 * 1024;

    private volatile boolean isCancelled = false;

    @Override
    public void download(
            @NotNull final File file, long fileSize,
            @NotNull InputStream inputStream,
            @NotNull final OnProgressChangeListener onProgressChangeListener) throws IOException {
        final InputStream input = new BufferedInputStream(inputStream, BUFFER_SIZE);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        final OutputStream outputStream = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);

        // progress is reported once at least one percent of the file size has been written
        long percent = fileSize / 100;
        long currentProgress = 0;
        long currentDelta = 0;
        byte buffer[] = new byte[BUFFER_SIZE];
        int count;
        try {
            // The flag is checked after each read, so after cancel one more chunk may be read but
            // it is not written. The copy then ends without an exception and leaves a partial
            // file.
            while ((count = input.read(buffer)) != -1 && !isCancelled)
            {
                outputStream.write(buffer, 0, count);
                currentDelta += count;

                // A fileSize under 100 gives a percent of 0, so every chunk is reported. Any bytes
                // still held in currentDelta when the loop ends are never reported.
                if (!isCancelled && currentDelta >= percent) {
                    currentProgress += currentDelta;
                    onProgressChangeListener.onProgressChange(currentDelta, currentProgress);
                    currentDelta = 0;
                }
            }
            outputStream.flush();
        } finally {
            // The nested finally closes the input even if closing the output throws.
            try {
                outputStream.close();
            } finally {
                input.close();
            }
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
