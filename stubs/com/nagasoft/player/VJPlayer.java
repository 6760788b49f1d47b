package com.nagasoft.player;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the nagasoft P2P stream engine. play("vjms://host:port/path|id") reaches the stream
 * at http://host:port/p2p/path.ts (the live server here) and reports that URL through
 * {@link UrlChanged}, or reports an error code (the HTTP status, or -1 when unreachable).
 */
public class VJPlayer {
    private final UrlChanged callback;
    private OnVJMSErrorListener errorListener;
    private volatile String current;

    public VJPlayer(UrlChanged callback) {
        this.callback = callback;
    }

    public void setOnVJMSErrorListener(OnVJMSErrorListener listener) {
        this.errorListener = listener;
    }

    /** False when the address is not a vjms one; otherwise the answer comes through the callbacks. */
    public boolean play(String url) {
        if (url == null || !url.startsWith("vjms://")) return false;
        String address = url.substring("vjms://".length());
        if (address.contains("|")) address = address.substring(0, address.indexOf('|'));
        int slash = address.indexOf('/');
        if (slash <= 0) return false;
        final String local = "http://" + address.substring(0, slash) + "/p2p" + address.substring(slash) + ".ts";
        current = local;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(local).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(5000);
                    code = conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    code = -1;
                }
                if (!local.equals(current)) return;
                if (code == 200) {
                    callback.onUrlChanged(local);
                } else if (errorListener != null) {
                    errorListener.onVJMSError(code);
                }
            }
        }).start();
        return true;
    }

    public void stopAndRelease() {
        current = null;
    }
}
