/*
 * Serializable data holder for one live channel, made of public mutable fields filled in by other
 * code. Identity is the pair vid and source: `equals` and `hashCode` use only these. Two channels
 * with the same vid but different sources therefore stay distinct, while list lookups such as
 * `LiveDbHelper.getHiddenChannels`' contains check collapse entries on that pair. `source` starts
 * as "频道", the same value the database helper gives the channels it builds.
 */
package com.brivelia.live.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class LiveChannel implements Serializable {


    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 8683702122107248351L;

    public String vid;
    public String director = null;
    public String actors = null;
    /**
     * Part of the identity, so changing it after a channel is put in a set or list lookup changes
     * which entries it matches.
     */
    public String source = "频道";
    public String name;
    public ArrayList<LiveType> types = null;
    public boolean hasEpg = false;
    public boolean hasPlayback = false;

    public String[] urls;
    public int urlIndex = 0;
    public String[] remarks;
    public int remarkIndex = 0;

    public boolean favorite = false;
    public boolean hidden = false;

    public boolean blockR18 = false;
    public String tags;
    public String recommend;
    public String album = null;
    public int albumIndex = 0;

    public boolean isNew = false;
    public boolean isHot = false;
    public boolean isUserProgram = false;
    public String frameData = null;

    public int typeId;
    public String typeName;
    public String startTime;
    public String groupIcon;
    public String groupBackground;

    public int number;
    public String[] tsUrls;
    public int tsIndex = 0;
    public String currentUrl;
    public boolean hideInAll = false;
    public boolean isPcChannel = false;
    public boolean isLocalChannel = false;
    public boolean isDtv = false;
    public boolean isRestricted = false;
    public String backUrl;
    public String epgCode;
    public String initials;
    public String show;
    public int shop;
    public String area;
    public String areas;
    public String excludeAreas;
    public String qxd;
    public String tip;
    public String tagIconUrl;
    public boolean showProgramText = false;
    public String programText;
    public String sourceUrl;
    public String channelType;
    public String playReportUrl;
    public boolean isFromWifi = false;
    public String key;
    public String code;
    public String type;
    public String group;

    public LiveChannel() {
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof LiveChannel) {
            LiveChannel c = (LiveChannel) o;
            // Needs non-null vid and source on this object; the other side's values are passed to
            // equals, so they may be null.
            return vid.equals(c.vid) && source.equals(c.source);
        }
        // For any non-LiveChannel argument this is the identity check, which is false here because
        // o is not this.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields `equals` compares, keeping equal channels in the same hash
        // bucket.
        return Objects.hash(vid, source);
    }

    @Override
    public String toString() {
        // Prints only identity, name and flag fields, not URLs or indexes.
        return "MainLiveChannel{" +
                "mVid='" + vid + '\'' +
                ", isHide=" + hidden +
                ", isFavroite=" + favorite +
                ", mName='" + name + '\'' +
                ", from='" + source + '\'' +
                ", mEpgId=" + hasEpg +
                ", mHuiBo=" + hasPlayback +
                '}';
    }

}
