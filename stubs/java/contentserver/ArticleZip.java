package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips an article folder the same way every time: entries sorted by path ("/" separators, a
 * directory entry before its files), one fixed timestamp, fixed compression level. The bytes, and
 * so size_file and md5, depend only on the folder's content.
 */
final class ArticleZip {

    /** 2020-01-01 00:00:00 in local time: zip entries store local date fields (DOS time). */
    private static final long FIXED_TIME = new GregorianCalendar(2020, 0, 1, 0, 0, 0).getTimeInMillis();

    private ArticleZip() {
    }

    static byte[] zipFolder(File folder) throws IOException {
        List<String> paths = new ArrayList<String>();
        collect(folder, "", paths);
        Collections.sort(paths);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.setLevel(Deflater.DEFAULT_COMPRESSION);
        for (String path : paths) {
            ZipEntry entry = new ZipEntry(path);
            entry.setTime(FIXED_TIME);
            zip.putNextEntry(entry);
            if (!path.endsWith("/")) {
                zip.write(Files.readAllBytes(new File(folder, path).toPath()));
            }
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> out) throws IOException {
        String[] names = dir.list();
        if (names == null) throw new IOException("cannot list " + dir);
        Arrays.sort(names);
        for (String name : names) {
            File f = new File(dir, name);
            if (f.isDirectory()) {
                out.add(prefix + name + "/");
                collect(f, prefix + name + "/", out);
            } else if (f.isFile()) {
                out.add(prefix + name);
            }
        }
    }

    /** Lower-case hex MD5. */
    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
