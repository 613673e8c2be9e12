package com.telririx.doclib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.longtu.base.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * A readable file path for a file:// or content:// Uri. A content Uri that is not a plain file
     * is copied, under its display name, into the app's cache and that copy's path is returned.
     * Null when the Uri can't be read.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // No scheme is taken as a plain path, e.g. "/sdcard/a.png".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A DATA path is used only when it is present and readable; otherwise the content
                // is copied.
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = data >= 0 ? cursor.getString(data) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0) {
                    name = cursor.getString(displayName);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged, and the copy below is still tried.
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(name)) {
            // Without a display name, the Uri's last path segment names the copy.
            name = uri.getLastPathSegment();
        }
        // 复制到缓存目录
        File dir = new File(context.getCacheDir(), "uri");
        dir.mkdirs();
        // getName keeps only the last part of the name, so the copy stays inside the uri folder. A
        // file of the same name is overwritten.
        File file = new File(dir, new File(StringUtils.isEmpty(name) ? "file" : name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Whether a path is in the app's cache (a copy made above), not the user's own file. */
    public static boolean isCacheCopy(Context context, String path) {
        // A prefix check, so any path under the cache dir counts, not only the uri folder.
        return path != null && path.startsWith(context.getCacheDir().getPath());
    }
}
