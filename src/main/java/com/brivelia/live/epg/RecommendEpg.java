package com.brivelia.live.epg;

/**
 * Holds one recommended program: video id, channel name, program name and start time. All four are
 * set once in the constructor and never change. Getters cover every field except channelName,
 * which appears only in toString.
 */
public class RecommendEpg
{
    private String channelName;
    private String programName;
    private long startTime;
    private String vid;

    /**
     * The arguments come in a different order from the field declarations: vid comes first.
     */
    public RecommendEpg(String vid, String channelName, String programName, long startTime)
    {
        this.vid = vid;
        this.channelName = channelName;
        this.programName = programName;
        this.startTime = startTime;
    }

    public String getVid()
    {
        return this.vid;
    }

    public String getProgramName()
    {
        return this.programName;
    }

    public long getStartTime()
    {
        return this.startTime;
    }

    public String toString()
    {
        return "RecommendEpg [vid=" + this.vid + "," + "channelName" + "=" + this.channelName + "," + "programName" + "=" + 
                this.programName + "," + "startTime" + this.startTime + "]";
    }
}
