/*
 * One shared OkHttpClient with 10 s connect and 30 s read timeouts sits behind a lazily made
 * singleton; the Context given to getInstance is never read. executeGet is the core: it adds the
 * headers, returns the open response on 2xx, and closes and logs anything else, giving null.
 * getBody, getString and downloadFile build on it: getString closes the response itself, and
 * downloadFile streams the body to a file while reporting percent progress. fillAreaParams stands
 * apart and only adds location fields to a map.
 */
package com.brivelia.net;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NetworkInfo2;
import com.brivelia.dev.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The program's HTTP client. Calls block, so they run off the main thread; a failed call (no answer,
 * or a status other than 2xx) gives null.
 */
public class OkHttpManager {

    private static final String TAG = "OkHttpManager";
    /**
     * Created on the first getInstance call; cachedInstance can pass a null Context because the
     * Context is never read.
     */
    private static OkHttpManager sInstance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttpManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpManager();
        }
        return sInstance;
    }

    /** The instance, for callers without a Context. */
    public static OkHttpManager cachedInstance() {
        return getInstance(null);
    }

    /** @return the response, open: the caller reads and closes its body */
    public Response executeGet(String url, Map<String, String> headers) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            Response response = client.newCall(request.build()).execute();
            // On success the response stays open for the caller; on any other status it is closed
            // here so its connection is released.
            if (response.isSuccessful()) {
                return response;
            }
            LogUtil.e(TAG, url + " -> " + response.code());
            response.close();
        } catch (Exception e) {
            LogUtil.e(TAG, url + " -> " + e);
        }
        return null;
    }

    public ResponseBody getBody(String url) {
        Response response = executeGet(url, null);
        // The body is returned still open, and the caller must close it to release the connection.
        return response == null ? null : response.body();
    }

    public String getString(String url) {
        return getString(url, null);
    }

    public String getString(String url, Map<String, String> headers) {
        Response response = executeGet(url, headers);
        if (response == null) {
            return null;
        }
        try {
            // string() reads the whole body into memory; the finally closes the response whether
            // or not the read failed.
            return response.body().string();
        } catch (IOException e) {
            LogUtil.e(TAG, url + " -> " + e);
            return null;
        } finally {
            response.close();
        }
    }

    /** Saves url to path, telling the listener on this thread; a failed download leaves no file. */
    public void downloadFile(String url, String path, DownloadListener listener) {
        listener.onStart();
        Response response = executeGet(url, null);
        if (response == null) {
            listener.onFailure();
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        // Set only after every byte is written and the file is closed, so a read or write error
        // leaves it false.
        boolean done = false;
        try {
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(path);
            byte[] buf = new byte[8192];
            long read = 0;
            int percent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                read += n;
                // Reports only when the whole percent changes and the server gave a length; with
                // an unknown length (-1) no progress is sent. Example: with total 200000, the
                // first 8192-byte chunk gives 819200 / 200000 = 4, so onProgress(4).
                if (total > 0 && read * 100 / total != percent) {
                    percent = (int) (read * 100 / total);
                    listener.onProgress(percent);
                }
            }
            out.close();
            done = true;
        } catch (IOException e) {
            LogUtil.e(TAG, url + " -> " + e);
        } finally {
            Utils.closeIO(in);
            Utils.closeIO(out);
            response.close();
        }
        if (done) {
            listener.onComplete(path);
        } else {
            // The partial file is removed before onFailure, so a failed download leaves no file at
            // path.
            new File(path).delete();
            listener.onFailure();
        }
    }

    /** Adds where the device is (province, city, area) to report parameters. */
    public static ArrayMap<String, String> fillAreaParams(ArrayMap<String, String> params) {
        // Uses the global ComponentContext rather than a parameter, and fills and returns the same
        // map so calls can be chained.
        Context context = ComponentContext.getContext();
        params.put("province", NetworkInfo2.getProvince(context));
        params.put("city", NetworkInfo2.getCity(context));
        params.put("area", NetworkInfo2.getArea(context));
        return params;
    }
}
