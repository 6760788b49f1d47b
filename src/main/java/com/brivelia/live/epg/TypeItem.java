package com.brivelia.live.epg;

/**
 * A root of the channel list (the assets rootBean*.json); name is a LiveType source.
 */
public class TypeItem {
    public String name;
    public String focusImg;
    public String img;
}
