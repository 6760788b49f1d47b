package com.brivelia.live.db;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveChannel implements Serializable {


    private static final long serialVersionUID = 8683702122107248351L;

    public String vid;
    public String director = null;
    public String actors = null;
    public String from = "频道";
    public String name;
    public ArrayList<LiveType> types = null;
    public boolean hasEpg = false;
    public boolean huiBo = false;

    public String[] sources;
    public int sourceIndex = 0;
    public String[] remarks;
    public int remarkIndex = 0;

    public boolean isFavorite = false;
    public boolean isHide = false;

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

    public LiveChannel() {
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof LiveChannel) {
            LiveChannel c = (LiveChannel) o;
            return vid.equals(c.vid) && from.equals(c.from);
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "MainLiveChannel{" +
                "mVid='" + vid + '\'' +
                ", isHide=" + isHide +
                ", isFavroite=" + isFavorite +
                ", mName='" + name + '\'' +
                ", from='" + from + '\'' +
                ", mEpgId=" + hasEpg +
                ", mHuiBo=" + huiBo +
                '}';
    }

}
