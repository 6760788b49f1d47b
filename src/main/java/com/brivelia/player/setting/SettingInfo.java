/*
 * Generic holder for one settings entry: three int fields passed in at construction, a list of
 * options of type T, the current option, and an isAdd flag. Equality and hashing use the three
 * ints, isAdd and the list, but not the current option, so changing the selection through
 * setSetting leaves equals and hashCode unchanged.
 */
package com.brivelia.player.setting;

import java.util.ArrayList;

public class SettingInfo<T> {
    int settingIndex;
    int settingTitle;
    int settingPic;
    ArrayList<T> settings;
    T setting;
    /**
     * Both constructors reach the six-argument one, which always overwrites this initializer; the
     * five-argument form passes true.
     */
    boolean isAdd=true;

    /**
     * Accepts a list of any element type and casts it to ArrayList<T> without checking elements,
     * so a mismatch surfaces only when an element is read as T.
     */
    @SuppressWarnings("unchecked")
    public SettingInfo(int settingIndex, int settingTitle, int settingPic, ArrayList<?> settings, T setting, boolean isAdd) {
        this.settingIndex = settingIndex;
        this.settingTitle = settingTitle;
        this.settingPic = settingPic;
        this.settings = (ArrayList<T>) settings;
        this.setting = setting;
        this.isAdd = isAdd;
    }

    public SettingInfo(int settingIndex, int settingTitle, int settingPic, ArrayList<?> settings, T setting) {
        this(settingIndex, settingTitle, settingPic, settings, setting, true);
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public int getSettingTitle() {
        return settingTitle;
    }

    public int getSettingPic() {
        return settingPic;
    }

    public ArrayList<T> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<T> settings) {
        this.settings = settings;
    }

    public T getSetting() {
        return setting;
    }

    public void setSetting(T setting) {
        this.setting = setting;
    }

    public int getSettingIndex() {
        return settingIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SettingInfo)) return false;

        SettingInfo that = (SettingInfo) o;

        if (settingIndex != that.settingIndex) return false;
        if (settingTitle != that.settingTitle) return false;
        if (settingPic != that.settingPic) return false;
        if (isAdd != that.isAdd) return false;
        // settings must be non-null for equals and hashCode, since both call methods on it; the
        // instanceof test lets subclasses compare equal.
        return settings.equals(that.settings);

    }

    @Override
    public int hashCode() {
        int result = settingIndex;
        result = 31 * result + settingTitle;
        result = 31 * result + settingPic;
        // Because settings and isAdd feed the hash, setSettings, setAdd or changes to the list
        // alter hashCode, so an instance should not be modified while it is a key in a hash-based
        // collection.
        result = 31 * result + settings.hashCode();
        result = 31 * result + (isAdd ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SettingInfo [settingIndex=" + settingIndex + ", settingTitle="
                + settingTitle + ", settingPic=" + settingPic + ", settings="
                + settings + ", isAdd=" + isAdd + ", setting=" + setting + "]";
    }
}
