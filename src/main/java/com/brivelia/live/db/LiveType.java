package com.brivelia.live.db;

import java.io.Serializable;
import java.util.ArrayList;

//频道分组
public class LiveType implements Serializable {
    public String tag;

    private static final long serialVersionUID = -8383294255880960712L;

    public LiveType(String from, int lid, String name, String dispname) {
        this.from = from;
        id = lid;
        this.name = name;
        displayName = dispname;
    }

    public LiveType(String from, String name, String dispname) {
        this.from = from;
        this.name = name;
        displayName = dispname;
    }

    public String source = "频道";

    public String from = null;

    public int id = -1;

    public String name = null;
    public String displayName = null;

    public boolean isHide = false;

    public boolean isR18 = false;

    public boolean showAdd = false;

    public ArrayList<String> cidBackup = null;

    @Override
    public boolean equals(Object o) {
        if (o instanceof LiveType) {
            LiveType type = (LiveType) o;
            return type.from.equals(this.from) && type.name.equals(this.name);
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "MainLiveType [from=" + from + ",id=" + id + ", name=" + name + "]";
    }
}
