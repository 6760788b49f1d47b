/*
 * The same file helpers as in FileDownloader, but rooted in StorageUtil.getStorageDir and closing
 * streams through StorageUtil.closeQuietly. Writing replaces a file whole, reading returns the
 * whole file as one string, and createFile returns a file only once it exists.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * =========================================
 * 文件操作
 * =========================================
 */
public class FileHelper {

    /**
     * 保存文件
     *
     * @param content
     * @param file
     */
    public static void writeStringToFile(String content, File file) {
        // Null or empty content is ignored and any existing file is left as it is. Deleting and
        // then calling createNewFile makes the write start from an empty file.
        if (TextUtils.isEmpty(content)) return;

        FileOutputStream stream = null;
        try {
            if (file.exists())//文件是否存在
            {
                file.delete();//清除
            }
            file.createNewFile();
            stream = new FileOutputStream(file);
            stream.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StorageUtil.closeQuietly(stream);
        }
    }


    /**
     * 读取文件
     *
     * @param file
     */
    public static String readFileToString(File file) {
        // Reads in 1024-byte chunks into memory. A missing file, or an IOException even after a
        // partial read, gives null, while an empty file gives an empty string.
        if (!file.exists()) {
            return null;
        }

        String data = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int read;
            while ((read = stream.read(buf, 0, buf.length)) != -1) {
                sb.write(buf, 0, read);
            }
            data = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StorageUtil.closeQuietly(stream);
        }

        if (data == null) return null;

        return data.toString();
    }

    /**
     * 文件是否存在
     *
     * @param file
     * @return
     */
    public static boolean fileExists(File file) {
        // Null is treated as absent, so callers need no separate null check.
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 创建文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static File createFile(Context context, String fileName) {
        // StorageUtil.getStorageDir throws IllegalArgumentException when no directory can be made;
        // that exception is caught here and becomes a null return.
        try {
            File file = new File(StorageUtil.getStorageDir(context), fileName);
            if (!fileExists(file)) {
                file.createNewFile();
            }
            if (fileExists(file)) {
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
