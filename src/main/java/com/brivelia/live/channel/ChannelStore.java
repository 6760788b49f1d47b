package com.brivelia.live.channel;

import com.brivelia.live.db.LiveChannel;

import java.util.ArrayList;

public abstract class ChannelStore {
    public abstract void clearChannels();

    public abstract ArrayList<LiveChannel> getChannels();

    public abstract void saveChannel(LiveChannel channel);

    public abstract void removeChannel(LiveChannel channel);

    /** Finds the channels anew. */
    public abstract void search();

    /** Plays a channel of this store while the player is stopped. */
    public abstract void playDtv(LiveChannel channel);

    /** Plays another channel of this store in place of the one playing. */
    public abstract void switchDtv(LiveChannel channel);

    /** Stops this store's channel: the player plays next. */
    public abstract void leaveDtv();

    public abstract void stop();
}
