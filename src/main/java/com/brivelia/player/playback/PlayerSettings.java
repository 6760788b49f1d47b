/*
 * Adds to Controls and FilmInfo a set of settings keyed by an int type. Callers can change a
 * setting, read its value, its display name or its list, look up a platform icon url, and get the
 * supported types mapped to SettingInfo.
 */
package com.brivelia.player.playback;

import android.util.SparseArray;

import com.brivelia.player.setting.SettingInfo;

import java.util.ArrayList;

public abstract interface PlayerSettings extends Controls, FilmInfo
{
  public abstract void changeSetting(int type, Object value);
  
  public abstract String parseName(int type, Object value);
  
  public abstract String getPlatformIconUrl(String platform);
  
  public abstract Object getSetting(int type);
  
  public abstract ArrayList getSettings(int type);
  
  public abstract SparseArray<SettingInfo> supportSetting();
}
