/*
 * Collects device, session and live-channel usage data and reports each as a GET query string to a
 * stats host, ignoring the response body. start reads the previous run's lastStart and lastStop
 * from the "AlwayAnalytic" SharedPreferences, sends a device report and a session report on a
 * background thread, stores a new start time, then rewrites lastStop once a minute through a
 * Handler loop, so the stored stop time trails the app's real stop by under a minute.
 * sendLastLiveData reports the channel saved by its previous call and then saves the new one.
 * RESTART and SHUTDOWN_TIME link the two, so the first channel report after start ends at the
 * previous run's stop time.
 */
package com.brivelia.dev.common.analytic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.brivelia.net.OkHttpManager;
import com.brivelia.dev.common.util.ClockUtil;
import com.brivelia.dev.common.prefs.PrefUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

/**
 * All members are static, so the class keeps no instance state and every call that needs Android
 * services takes a Context.
 */
public class AlwayAnalytic {

    /**
     * Starts true when the class loads and is cleared by the first sendLastLiveData thread. By
     * then the per-minute loop has already overwritten lastStop with the current run's time, so
     * that first report must use SHUTDOWN_TIME instead.
     */
    private static boolean RESTART = true;

    /**
     * The lastStop value read by start before its Handler loop overwrites it. It is 0 if nothing
     * was stored or start has not run.
     */
    private static long SHUTDOWN_TIME = 0;

    /**
     * Must be called on a thread with a Looper, because the no-argument Handler binds to the
     * calling thread's Looper and throws without one.
     */
    public static void start(final Context context) {
        // Both times are read before saveStartTime and the first saveEndTime run, so they still
        // describe the previous run. Reading them afterwards would return the current run's times.
        final long startTime = getStartTime(context);
        final long endTime = SHUTDOWN_TIME = getEndTime(context);
        // The network requests run off the calling thread. The thread captures startTime and
        // endTime as final locals, so the writes that follow cannot change what it sends.
        new Thread() {
            @Override
            public void run() {
                sendDeviceInfo(context);
                sendAppInfo(context, startTime, endTime);
            }
        }.start();
        // Overwriting lastStart here is safe for this run's report because the thread already
        // holds the old value.
        saveStartTime(context);
        // Each message stores the current time as lastStop and schedules the next message in 60 *
        // 1000 ms. For example, if the app stops 50 s after a save, lastStop is 50 s behind the
        // real stop.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                saveEndTime(context);
                sendEmptyMessageDelayed(0, 60 * 1000);
            }
        };
        // The first message is sent at once, so lastStop is refreshed immediately instead of a
        // minute later.
        handler.sendEmptyMessage(0);
    }

    private static final String TAG = "AlwayAnalytic";

    // const variable
    private static final String URL = "http://stats.example/tv/ott?";
    private static final String LIVE_URL = "http://stats.example/tv/ott-live?";
    private static final String OEMID = "100001";

    /** The stats host is a setting (s_stats); the given host by default. */
    private static String statsUrl(String url) {
        // Only the exact default host prefix is replaced. When s_stats is unset, its default
        // equals that prefix and the URL stays the same; otherwise the stored host is followed by
        // the original path, such as /tv/ott?.
        return url.replace("http://stats.example", PrefUtil.getString("s_stats", "http://stats.example"));
    }

    /**
     * Writes Msgtype=1 first, so every field that getDefaultInfo appends can start with "&".
     */
    private static void sendDeviceInfo(Context context) {
        StringBuffer buffer = new StringBuffer(statsUrl(URL));
        buffer.append("Msgtype").append("=").append(1);
        getDefaultInfo(context, buffer);
        getHttpContent(buffer.toString());
    }

    /**
     * Labels returned by getNetworkType. Callers test only for TYPE_WIFI, so any other result,
     * including the empty string for no active network, makes them read the eth0 MAC.
     */
    private static final String TYPE_UNKNOWN = "cell_unknown";
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_ETHERNET = "ethernet";
    private static final String TYPE_2G = "2g";
    private static final String TYPE_3G = "3g";
    private static final String TYPE_4G = "4g";

    /**
     * Reports the channel stored by the previous call, not the one passed in. For example, a call
     * with channel A and start 100 stores A; a later call with B sends A with channelstart=100 and
     * channelend taken from lastStop, then stores B.
     */
    public static void sendLastLiveData(final Context context, final String channelName, final String channelId, final long channelStart) {
        new Thread() {
            @Override
            public void run() {
                String lastChannelName = getChannelName(context);
                // Holds the time of the latest per-minute save, not the current clock.
                long currentTime = getEndTime(context);
                long lastStartTime = getChannelStart(context);
                // On the first call after the class loads, the stored channel belongs to the
                // previous run, so its end time is that run's final lastStop.
                if (RESTART) {
                    currentTime = SHUTDOWN_TIME;
                    RESTART = false;
                }
                // Keeps the reported duration positive. For example, with lastStartTime 1000 and
                // currentTime 990, currentTime becomes 1010, a 10-unit span.
                if (currentTime < lastStartTime) {
                    currentTime = lastStartTime + 10;
                }
                // An empty name means no channel was stored yet, so nothing is sent; the new
                // channel is still saved below.
                if (!TextUtils.isEmpty(lastChannelName)) {
                    StringBuffer buffer = new StringBuffer(statsUrl(LIVE_URL));
                    buffer.append("Msgtype").append("=").append(4);

                    String type = getNetworkType(context);
                    if (TYPE_WIFI.equals(type)) {// wifi
                        append(buffer, "mac", getWlan0Mac());
                    } else {
                        append(buffer, "mac", getEth0Mac());
                    }
                    append(buffer, "oemid", OEMID);
                    append(buffer, "appname", getApplicationName(context));
                    append(buffer, "package_name", context.getPackageName());
                    append(buffer, "channelname", lastChannelName);
                    append(buffer, "tvid", getChannelId(context));
                    append(buffer, "channelstart", lastStartTime);
                    append(buffer, "channelend", currentTime);
                    getHttpContent(buffer.toString());
                }
                // These saves run whether or not a report was sent, so every call replaces the
                // stored channel. apply() writes to disk asynchronously, but a later read in this
                // process sees the new values at once.
                saveChannel(context, channelName);
                saveChannelId(context, channelId);
                saveChannelStart(context, channelStart);
            }
        }.start();
    }

    /**
     * A startTime of 0 means lastStart was never stored, as on a first run, so no session report
     * is sent. stopTime can still be 0 if no stop time was saved.
     */
    private static void sendAppInfo(Context context, long startTime, long stopTime) {
        if (startTime != 0) {
            StringBuffer buffer = new StringBuffer(statsUrl(URL));
            buffer.append("Msgtype").append("=").append(10);

            String type = getNetworkType(context);
            if (TYPE_WIFI.equals(type)) {
                append(buffer, "mac", getWlan0Mac());
            } else {
                append(buffer, "mac", getEth0Mac());
            }
            append(buffer, "oemid", OEMID);
            append(buffer, "package_name", context.getPackageName());
            append(buffer, "starttime", startTime);
            append(buffer, "endtime", stopTime);
            getHttpContent(buffer.toString());
        }
    }

    /**
     * The channel and time helpers below all use the private "AlwayAnalytic" preferences file,
     * with the keys channelName, channelId, channelStart, lastStart and lastStop. The defaults of
     * "" and 0 are what callers treat as "nothing stored".
     */
    private static void saveChannel(Context context, String channelName) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        sp.edit().putString("channelName", channelName).apply();
    }

    private static void saveChannelId(Context context, String channelId) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        sp.edit().putString("channelId", channelId).apply();
    }

    private static void saveChannelStart(Context context, long channelStart) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        sp.edit().putLong("channelStart", channelStart).apply();
    }

    private static String getChannelName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        return sp.getString("channelName", "");
    }

    private static String getChannelId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        return sp.getString("channelId", "");
    }

    private static long getChannelStart(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        return sp.getLong("channelStart", 0);
    }

    private static void saveStartTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        // The same ClockUtil time divided by 1000 is used for lastStop, so the two values are on
        // one scale and can be compared.
        sp.edit().putLong("lastStart", ClockUtil.getInstance().getTime() / 1000).apply();
    }

    private static void saveEndTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        sp.edit().putLong("lastStop", ClockUtil.getInstance().getTime() / 1000).apply();
    }

    private static long getStartTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        return sp.getLong("lastStart", 0);
    }

    private static long getEndTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AlwayAnalytic", Context.MODE_PRIVATE);
        return sp.getLong("lastStop", 0);
    }

    /**
     * Appends the device fields in a fixed order, each prefixed by "&". It relies on the caller
     * having already written Msgtype.
     */
    private static void getDefaultInfo(Context context, StringBuffer buffer) {
        String type = getNetworkType(context);
        if (TYPE_WIFI.equals(type)) {// wifi
            append(buffer, "mac", getWlan0Mac());
        } else {
            append(buffer, "mac", getEth0Mac());
        }
        append(buffer, "oemid", OEMID);
        append(buffer, "opentime", ClockUtil.getInstance().getTime() / 1000);
        append(buffer, "manufacturer", Build.MANUFACTURER);
        append(buffer, "product", Build.PRODUCT);
        append(buffer, "model", Build.MODEL);
        append(buffer, "description", Build.FINGERPRINT);
        append(buffer, "version_release", Build.VERSION.RELEASE);
        append(buffer, "chiptype", getCpuName());
        append(buffer, "width", getWidth(context));
        append(buffer, "height", getHeight(context));
        append(buffer, "size", getSize(context));
        append(buffer, "screendensity", getDensity(context));
        append(buffer, "license", "CIBN国广");
    }

    private static void append(StringBuffer buffer, String key, String value) {
        // String arguments resolve to this overload at compile time, so every String value is
        // URI-encoded. For example, a space becomes %20.
        buffer.append("&").append(key).append("=").append(Uri.encode(value));
    }

    private static void append(StringBuffer buffer, String key, Object value) {
        // Numeric values reach this overload and are appended as their toString form without
        // encoding.
        buffer.append("&").append(key).append("=").append(value);
    }

    /**
     * Returns "" with no active network, and TYPE_WIFI or TYPE_ETHERNET by connection type. A
     * connected or connecting cellular network is mapped by its subtype. Anything else falls
     * through to the subtype-name test.
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkInfo.getTypeName();
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return TYPE_ETHERNET;
            }
            State state = networkInfo.getState();
            String cellType = networkInfo.getSubtypeName();
            if (state == State.CONNECTED || state == State.CONNECTING) {
                switch (networkInfo.getSubtype()) {
                    //中国移动 联通 电信 三种3G制式
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return TYPE_4G;
                    //中国联通 电信 两种2G制式
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return TYPE_2G;
                }
            }
            //中国移动 联通 电信 三种3G制式
            if (!TextUtils.isEmpty(cellType) && (cellType.equalsIgnoreCase("TD-SCDMA") || cellType.equalsIgnoreCase("WCDMA") || cellType.equalsIgnoreCase("CDMA2000"))) {
                return TYPE_3G;
            } else {
                return TYPE_UNKNOWN;
            }
        } else {
            return "";
        }
    }

    /**
     * Reads the first line of the wlan0 sysfs address, trims it and strips the colons; for
     * example, "a0:b1:c2:d3:e4:f5" becomes "a0b1c2d3e4f5". Any failure is printed and "" is
     * returned.
     */
    private static String getWlan0Mac() {
        String macSerial = "";
        String str = "";
        String result = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Stops at the first line read. If the command prints nothing, str becomes null, the
            // loop ends and the result stays "".
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            result = macSerial.replace(":", "");
            input.close();
            pp.destroy();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    /**
     * Same steps as getWlan0Mac, but for the eth0 interface.
     */
    private static String getEth0Mac() {
        String macSerial = "";
        String str = "";
        String result = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            result = macSerial.replace(":", "");
            input.close();
            pp.destroy();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    /**
     * Splits the first line of /proc/cpuinfo at the first colon followed by whitespace, into at
     * most two parts, and returns the text after it. For example, "Processor\t: ARMv7 rev 1" gives
     * "ARMv7 rev 1". Returns null if there is no such separator or the file cannot be read.
     */
    private static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            fr.close();
            return array.length > 1 ? array[1] : null;
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns "" instead of null when the setting is absent or reading it throws.
     */
    private static String getAndroidID(Context context) {
        String androidID = "";
        try {
            androidID = Settings.System.getString(context.getContentResolver(), "android_id");
            if (null != androidID)
                return androidID;
            else
                androidID = "";
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        return androidID;
    }

    /**
     * Reports the horizontal physical dpi rounded half-up, so 159.5 becomes 160.
     */
    private static int getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        float x = dm.xdpi;
        BigDecimal xScale = new BigDecimal(x).setScale(0, BigDecimal.ROUND_HALF_UP);
        return xScale.intValue();
    }

    /**
     * Gives the screen diagonal in inches, truncated. For example, 1920x1080 at 40 dpi on both
     * axes is 48 by 27 inches, and sqrt(2304 + 729) ≈ 55.07 gives 55. The float dpi keeps the
     * divisions from being integer divisions.
     */
    private static int getSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        Log.d(TAG, "density:" + dm.xdpi + "," + dm.ydpi);
        return (int) Math.sqrt(x + y);
    }

    private static int getWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        return dm.widthPixels;
    }

    private static int getHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Looks up the label of this app's own package through PackageManager.
     */
    private static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


    private static final TrustManager[] trustManager = new TrustManager[]{
            new X509TrustManager() {

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[]{};
                }

                @Override
                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] chain,
                        String authType) {
                }

                @Override
                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] chain,
                        String authType) {
                }
            }
    };

    private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Sends a GET that asks for gzip and returns the body as text. It returns null if
     * OkHttpManager gives no response, and on an exception it returns whatever text was built so
     * far. If the map is sent as request headers, OkHttp does not unpack a gzip body when the
     * caller set Accept-Encoding itself, which is why a gzip response is decompressed here. No
     * caller in this class uses the result.
     */
    private static String getHttpContent(String url) {
        InputStream is = null;
        StringBuffer sb = null;
        String ret = null;
        BufferedReader in = null;
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream out = null;

        try {
            Map<String, String> map = new HashMap<>();
            map.put("Accept-Encoding", "gzip");
            Response response = OkHttpManager.getInstance(null).executeGet(url, map);

            if (response == null) {
                Log.d(TAG, "getHttpContent error");
                return null;
            }

            is = response.body().byteStream();
            sb = new StringBuffer();

            // Content-Encoding.
            String contentEncode = response.header("Content-Encoding");
            Log.i(TAG, "contentEncode====" + contentEncode);

            // Only an exact "gzip" header takes this path. It reads the whole stream in 1024-byte
            // chunks and decodes it as UTF-8.
            if (TextUtils.equals(contentEncode, "gzip")) {
                Log.i(TAG, "get json form gizp");

                gzipInputStream = new GZIPInputStream(is);
                if (gzipInputStream != null) {
                    out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = gzipInputStream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }

                    byte[] data = out.toByteArray();
                    ret = new String(data, "UTF-8");
                }
            } else {
                in = new BufferedReader(new InputStreamReader(is));
                String tmp = "";
                while ((tmp = in.readLine()) != null) {
                    sb.append(tmp);
                }
                ret = sb.toString();
            }

            Log.i(TAG, "ret=" + ret + ",url:" + url);
            return ret;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "url=" + url);
            return ret;
        } finally {
            // Any of these may be null, depending on where the try stopped; closeIO skips nulls.
            closeIO(is);
            closeIO(gzipInputStream);
            closeIO(in);
            closeIO(out);
        }
    }

    /**
     * Ignores null and swallows any error from close after printing it, so cleanup in a finally
     * block cannot throw.
     */
    public static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);

            }
        }
    }
}
