/*
 * Serializable channel group made of public fields, mostly set directly by other code. `equals`
 * compares only source and name, so the id and flags play no part in list lookups. The
 * three-argument constructor leaves the id at its field default of -1. The database helper builds
 * hidden groups with the four-argument form and source "频道".
 */
package com.brivelia.live.db;

import java.io.Serializable;
import java.util.ArrayList;

//频道分组
public class LiveType implements Serializable {
    public String tag;

    private static final long serialVersionUID = -8383294255880960712L;

    public LiveType(String source, int id, String name, String displayName) {
        this.source = source;
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * Field initializers run before this body, so id stays -1 and the flags stay false.
     */
    public LiveType(String source, String name, String displayName) {
        this.source = source;
        this.name = name;
        this.displayName = displayName;
    }

    public String source = "频道";

    public int id = -1;

    public String name = null;
    public String displayName = null;

    public boolean hidden = false;

    public boolean isR18 = false;

    public boolean showAdd = false;

    public ArrayList<String> cidBackup = null;

    public boolean showCount = false;
    public String iconUrl;
    public ArrayList<String> vids;
    public boolean mIsPcCustom = false;
    public boolean mActive = false;

    @Override
    public boolean equals(Object o) {
        if (o instanceof LiveType) {
            LiveType type = (LiveType) o;
            // Needs non-null source and name on the argument; for non-LiveType arguments the
            // identity fallback returns false.
            return type.source.equals(this.source) && type.name.equals(this.name);
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "MainLiveType [from=" + source + ",id=" + id + ", name=" + name + "]";
    }
}
