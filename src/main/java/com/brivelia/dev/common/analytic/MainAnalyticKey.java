/*
 * Holds parameter names for analytics events, grouped by the comments into entry, topic, category,
 * favor, ad and position. Every constant has the same name and value in StubAnalyticKey.
 */
package com.brivelia.dev.common.analytic;

public class MainAnalyticKey {
    //ENTRY
    public static final String ENTRY = "entry1";
    public static final String ENTRY_ID = "entry1Id";
    public static final String ENTRY_DECORATION = "decorationTitle";
    /**
     * A two-character separator string, "|&", not a key name.
     */
    public static final String entrySeparator = "|&";
    //TOPIC
    public static final String TOPIC = "topic";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_TYPE = "topicType";
    public static final String TOPIC_CID = "topicCid";

    public static final String SPECID = "specId";

    //CATEGORY
    public static final String CID = "cid";
    public static final String NAME = "name";
    public static final String NAME_ID = "nameId";
    //FAVOR
    public static final String FAVOR_TYPE = "optType";
    /**
     * TYPE_YES and TYPE_NO are values listed under the FAVOR group next to FAVOR_TYPE, not key
     * names.
     */
    public static final String TYPE_YES = "yes";
    public static final String TYPE_NO = "no";
    //AD
    public static final String AD_TYPE = "adType";

    //Entry position
    public static final String POSITION = "pos";

    public static final String PICTURE_URL="url";

    public static final String APP_PACKAGE="appPkg";

    public static final String IGNORE_ENTRY="ignoreEntry";
    public static final String VIP="vip";

}
