package com.brivelia.live.util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ObjectCacheUtil {
    private static final ArrayList<Object> cached = new ArrayList<Object>();

    /** Reads an object written with Java serialization. */
    public static Object readObject(String path) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /** Keeps an object for the life of the process. */
    public static void cache(Object object) {
        cached.add(object);
    }

    /** ms as H:mm:ss, or mm:ss under an hour. */
    public static String formatDuration(int ms) {
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
