package com.brivelia.live.channel;

import com.brivelia.live.db.LiveChannel;

import java.util.ArrayList;

public abstract class ChannelStore {
    public abstract void clearChannels();

    public abstract ArrayList<LiveChannel> getChannels();

    public abstract void saveChannel(LiveChannel channel);

    public abstract void removeChannel(LiveChannel channel);
}
