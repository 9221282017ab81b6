/*
 * Static helpers for paths and byte loading: resolving a relative path against a base file's
 * directory, testing for file URLs, mounted storage and existing files, and reading a local file
 * or an HTTP GET body fully into memory. Checked IOExceptions from the stream helpers leave
 * through sneakyThrow without being declared.
 */
package com.mivorio.dev86290.app256799;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUtils {
    /**
     * A file URL is returned untouched; otherwise path is joined to the directory part of
     * basePath, e.g. "a.png" with "/music/list.m3u" gives "/music/a.png". A null path, a null
     * basePath, or a basePath whose only separator is at index 0, such as "/list.m3u", all yield
     * "".
     */
    public static String resolvePath(String path, String basePath) {
        String dir;
        if (path != null) {
            if (isFileUrl(path)) {
                return path;
            }
            dir = "";
            if (basePath != null) {
                int i = basePath.lastIndexOf(File.separator);
                if (i > 0) {
                    dir = basePath.substring(0, i);
                }
            }
            if (dir.length() > 0) {
                return dir + File.separator + path;
            }
        }
        return "";
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(String path) {
        boolean exists = false;
        if (path != null && path.length() > 0) {
            path = path.replaceFirst("file://", "/");
            if (new File(path).exists()) {
                exists = true;
            }
        }
        return exists;
    }

    public static boolean isFileUrl(String url) {
        boolean isUrl = false;
        // The length test keeps substring(0, 5) in range, and the prefix compare ignores case, so
        // "FILE:/x" also counts.
        if (url != null && url.length() > 4) {
            String prefix = url.substring(0, 5);
            if ("file:".equalsIgnoreCase(prefix)) {
                isUrl = true;
            }
        }
        return isUrl;
    }

    public static String withTrailingSeparator(String path) {
        if (path != null) {
            int i = path.lastIndexOf(File.separatorChar);
            // An empty path stays empty, since lastIndexOf gives -1 and length minus one is also
            // -1.
            if (i != path.length() - 1) {
                path = path + File.separator;
            }
        } else {
            path = File.separator;
        }
        return path;
    }

    /**
     * The limit is tested only after a whole chunk is written, so it stops reading rather than
     * capping the length: with limit 10000, two full reads of 8192 return 16384 bytes. A limit of
     * zero or less reads to end of stream.
     */
    static byte[] readAllBytes(InputStream in, int limit) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            do {
                int count = in.read(buffer);
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
                if (limit > 0 && out.size() >= limit) {
                    break;
                }
            } while (true);
            return out.toByteArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A null path gives null rather than an exception; otherwise the file is read into memory,
     * subject to limit, and closed before the in-memory stream is returned.
     */
    static ByteArrayInputStream openStream(String path, int limit) {
        try {
            if (path == null) {
                return null;
            }
            FileInputStream in = new FileInputStream(path);
            try {
                return new ByteArrayInputStream(readAllBytes(in, limit));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The body of an HTTP GET of url; an answer other than 200 is an IOException.
     */
    static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                // A limit of 0 reads the whole body.
                return readAllBytes(in, 0);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the original checked exception is thrown unchanged;
        // the RuntimeException return type only lets callers write throw, which ends the branch
        // for the compiler.
        throw (T) thrown;
    }

}
