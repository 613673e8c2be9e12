/*
 * File helpers: recursive deletion, a SHA-1 digest of a file's contents rendered as hex, and quiet
 * closing of streams. getFileSHA1 relies on the other two to format the digest and release the
 * stream.
 */
package com.telririx.doclib.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类
 */
public class FileDocUtils {

    /**
     * 删除文件及子文件夹
     *
     * @param file
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Children are removed first because a directory must be empty before delete
                    // succeeds.
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static String getFileSHA1(File file) {

        String s = null;
        FileInputStream fis = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = fis.read(buffer))) {
                sha1.update(buffer, 0, n);
            }
            // Gives 40 lowercase hex characters; an I/O error or a missing SHA-1 provider is
            // swallowed and null is returned.
            s = byteArrayToHexString(sha1.digest());
        } catch (IOException e) {
        } catch (NoSuchAlgorithmException e) {
        } finally {
            silentlyClose(fis);
        }
        return s;

    }

    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255 ('ff'), and values under 16 get a
            // leading zero, so 0x0a becomes '0a'.
            int v = bytes[i] & 0xff;
            if (v < 16) sb.append('0');
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }


    public static void silentlyClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

}
