/*
 * File helpers for the app's storage: recursive deletion, unpacking a zip into a folder, logging a
 * directory tree, and reading a file as UTF-8 text.
 */
package ru.syneren.utils.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.syneren.utils.log.ALog;

public abstract class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean deleteDirectory(File dir) {
        return deleteDirectory(dir, true);
    }

    /**
     * Deletes everything inside dir, and dir itself when deleteRoot; true when all of it is gone.
     */
    public static boolean deleteDirectory(File dir, boolean deleteRoot) {
        // The &= keeps deleting after a failure, so as much as possible is removed, but the result
        // reports false.
        boolean result = true;
        // listFiles returns null for a plain file or an unreadable directory; then only the root
        // itself is handled.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                result &= child.isDirectory() ? deleteDirectory(child, true) : child.delete();
            }
        }
        // A directory that does not exist counts as deleted.
        if (deleteRoot && dir.exists()) {
            result &= dir.delete();
        }
        return result;
    }

    /**
     * Unpacks the zip read from the stream into outDir, which is made if needed; closes the stream.
     */
    public static void unpackZip(File outDir, InputStream zip) throws IOException {
        // The trailing separator stops a sibling with the same prefix from passing the check: with
        // outDir "out", "out2/x" does not start with "out/".
        String root = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zipStream = new ZipInputStream(zip)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zipStream.getNextEntry()) != null; ) {
                File file = new File(outDir, entry.getName());
                // Canonical paths resolve ".." parts. An entry that would land outside outDir
                // stops the unpacking, and files written before it stay in place.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here too, since a file entry can come before its folder
                // entry, or with no folder entry at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that entry.
                    for (int n; (n = zipStream.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** Logs the files under dir with their sizes. */
    public static void printDir(File dir) {
        // Does nothing when dir is not a readable directory; subdirectories are listed depth-first
        // after their own line.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            ALog.i(TAG, "%s %d", child.getPath(), child.length());
            if (child.isDirectory()) printDir(child);
        }
    }

    /**
     * Every line gets a '\n', including the last one, and "\r\n" endings become '\n': "a\r\nb"
     * reads as "a\nb\n".
     */
    public static String getFileText(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
