// Stand-in for the longtu base library (com.longtu.base, not served): file helpers. A folder path
// is taken up to its last "/", so "a/b/" and "a/b/c.txt" both name the folder "a/b".
package com.longtu.base.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static boolean isFileExist(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean isFolderExist(String directoryPath) {
        if (StringUtils.isEmpty(directoryPath)) {
            return false;
        }
        File dire = new File(directoryPath);
        return dire.exists() && dire.isDirectory();
    }

    /** Makes the folder that the path names (everything before its last "/"). */
    public static boolean makeFolders(String filePath) {
        if (StringUtils.isEmpty(filePath) || filePath.lastIndexOf('/') < 0) {
            return false;
        }
        File folder = new File(filePath.substring(0, filePath.lastIndexOf('/') + 1));
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    public static boolean makeDirs(String filePath) {
        return makeFolders(filePath);
    }

    /** Deletes a file, or a folder with all it holds. True when nothing is left at the path. */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        try (InputStream in = new FileInputStream(sourceFilePath)) {
            return writeFile(destFilePath, in);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    /** The file's text, or null when there is no such file. */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new StringBuilder(new String(Files.readAllBytes(file.toPath()), charsetName));
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    public static boolean writeFile(String filePath, String content, boolean append) {
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        makeFolders(filePath);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath, append), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    /** Saves the bitmap as a PNG file. */
    public static boolean writeFile(String filePath, Bitmap bitmap) {
        makeFolders(filePath);
        try (OutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    private static boolean writeFile(String filePath, InputStream stream) throws IOException {
        makeFolders(filePath);
        try (OutputStream out = new FileOutputStream(filePath)) {
            byte[] data = new byte[8192];
            int length;
            while ((length = stream.read(data)) != -1) {
                out.write(data, 0, length);
            }
            return true;
        }
    }
}
