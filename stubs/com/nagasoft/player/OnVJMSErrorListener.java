package com.nagasoft.player;

/**
 * Stand-in for the nagasoft P2P player's error callback.
 */
public interface OnVJMSErrorListener {
    void onVJMSError(int code);
}
