/*
 * Holds the data of one exit-dialog recommendation and the entries it may list. The constructor
 * copies its fourteen arguments into the matching fields. focusMode and items are not among them,
 * so they stay 0 and null until set directly. ExitItemInfo is an inner, non-static class, so each
 * one is created through an ExitInfo instance.
 */
package com.brivelia.live.epg;

import java.util.ArrayList;

/**
 * One recommendation of the exit dialog, from the engine's exit JSON.
 */
public class ExitInfo {
    public int type;
    public String icon;
    public String background;
    public String title;
    public String titleId;
    public String subtitle;
    public String score;
    public String action;
    public String params;
    public String packageName;
    public String downloadUrl;
    public String link;
    public String appName;
    public String appIcon;
    /**
     * Not set by the constructor; 0 unless assigned afterwards.
     */
    public int focusMode;
    /**
     * Null after construction; whoever fills the entries must create the list first.
     */
    public ArrayList<ExitItemInfo> items;

    public ExitInfo(int type, String icon, String background, String title, String titleId, String subtitle,
                    String score, String action, String params, String packageName, String downloadUrl,
                    String link, String appName, String appIcon) {
        this.type = type;
        this.icon = icon;
        this.background = background;
        this.title = title;
        this.titleId = titleId;
        this.subtitle = subtitle;
        this.score = score;
        this.action = action;
        this.params = params;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.link = link;
        this.appName = appName;
        this.appIcon = appIcon;
    }

    /**
     * Being non-static, it is built as exitInfo.new ExitItemInfo(...) and holds a reference to
     * that ExitInfo.
     */
    public class ExitItemInfo {
        public String icon;
        public String title;
        public String titleId;
        public String subtitle;
        public String score;
        public String action;
        public String params;
        public String packageName;

        public ExitItemInfo(String icon, String title, String titleId, String subtitle, String score,
                            String action, String params, String packageName) {
            this.icon = icon;
            this.title = title;
            this.titleId = titleId;
            this.subtitle = subtitle;
            this.score = score;
            this.action = action;
            this.params = params;
            this.packageName = packageName;
        }
    }
}
