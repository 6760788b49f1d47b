package com.brivelia.live.ads;

/**
 * The tvblack ad slots of the player.
 */
public class AdIds {
    public static final String INTERACTION_AD_ID = "live_interaction";
    public static final String CONTENT_AD_ID = "live_content";
}
