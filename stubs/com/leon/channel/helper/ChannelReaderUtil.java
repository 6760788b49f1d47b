package com.leon.channel.helper;

import android.content.Context;

/**
 * Stand-in for the channel-reader library that reads a distribution channel written into the APK's
 * signing block. Builds here carry no such mark, so there is no channel to read.
 */
public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
