package com.telririx.doclib.utils;

import android.util.Base64;

import com.longtu.base.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture files as Base64 text.
 */
public class ImgUtils {

    /**
     * The file's bytes as Base64 without line breaks, as the picture documents store them; "" when
     * the file can't be read.
     */
    public static String toBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // NO_WRAP keeps the Base64 on one line, as a data URL needs.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The file as a data URL (data:image/png;base64,...) for the pages' img; "" when the file
     * can't be read. The type comes from the file's suffix.
     */
    public static String toBase64Image(String path) {
        String base64 = toBase64(path);
        // An empty file also gives "", since its Base64 is empty.
        if (StringUtils.isEmpty(base64)) return "";
        int dot = path.lastIndexOf('.');
        // No dot means png. The suffix is lowercased, e.g. a.JPG gives jpeg.
        String type = dot < 0 ? "png" : path.substring(dot + 1).toLowerCase();
        // image/jpeg is the MIME type name; image/jpg is not.
        if (type.equals("jpg")) type = "jpeg";
        return "data:image/" + type + ";base64," + base64;
    }
}
