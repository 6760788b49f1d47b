/*
 * Computes a file's MD5 by streaming it in 8 KB blocks, so a large file is never held in memory
 * whole.
 */
package com.brivelia.dev.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    /** @return the file's MD5 in lower-case hex, or "" when it can't be read */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte is masked to 0 to 255 and printed as two hex digits, so the 16-byte
                // digest gives 32 characters; a byte of -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e("Md5Util", "getFileMd5 " + file + ": " + e);
            return "";
        } finally {
            // Runs on success and on failure; the stream is still null if the file could not be
            // opened.
            Utils.closeIO(in);
        }
    }
}
