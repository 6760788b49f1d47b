/*
 * Holds the same parameter names as MainAnalyticKey, with identical values, and the existing
 * comments label the groups. A caller can use either class and produce the same keys, but a change
 * made to one class must be copied to the other to keep them matching.
 */
package com.brivelia.dev.common.analytic;

public class StubAnalyticKey {
    //入口ID
    public static final String ENTRY = "entry1";
    public static final String ENTRY_ID = "entry1Id";
    public static final String ENTRY_DECORATION = "decorationTitle";
    /**
     * The "|&" separator is two characters long, so any code that splits on it must treat it as
     * one literal string.
     */
    public static final String entrySeparator = "|&";
    //专题ID
    public static final String TOPIC = "topic";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_TYPE = "topicType";
    public static final String TOPIC_CID = "topicCid";
    public static final String SPECID = "specId";
    //影片分类ID
    public static final String CID = "cid";
    public static final String NAME = "name";
    public static final String NAME_ID = "nameId";
    //影片点击的行为
    public static final String FAVOR_TYPE = "optType";
    //是否喜欢
    public static final String TYPE_YES = "yes";
    //非喜欢
    public static final String TYPE_NO = "no";
    //广告类型
    public static final String AD_TYPE = "adType";
    //入口位置
    public static final String POSITION = "pos";
    //图片URL
    public static final String PICTURE_URL="url";
    //应用包名统计
    public static final String APP_PACKAGE = "appPkg";

    public static final String IGNORE_ENTRY="ignoreEntry";
    public static final String VIP="vip";
}
