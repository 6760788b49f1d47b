package com.nagasoft.player;

/**
 * Stand-in for the nagasoft P2P player's callback: the local URL a stream plays from.
 */
public interface UrlChanged {
    void onUrlChanged(String url);
}
