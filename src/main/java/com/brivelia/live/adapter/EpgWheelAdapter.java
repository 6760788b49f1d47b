package com.brivelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.widget.wheel.ArrayWheelAdapter;
import com.xw.app.main.R;

/**
 * Rows of the quick-zap wheel: a channel's name (tagged with the channel) and its programme on
 * air, white for the channel playing and grey for the others.
 */
public class EpgWheelAdapter extends ArrayWheelAdapter<LiveChannel> {

    private LiveControllerManager controllerManager;

    public EpgWheelAdapter(Context context, LiveChannel[] channels) {
        super(context, channels);
    }

    public void setControllerManager(LiveControllerManager controllerManager) {
        this.controllerManager = controllerManager;
    }

    @Override
    public CharSequence getItemText(int index) {
        LiveChannel channel = getItem(index);
        return channel != null ? channel.name : null;
    }

    /** The row is a ViewGroup whose first child holds the name and the programme TextViews. */
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View row = cachedView != null ? cachedView
                : LayoutInflater.from(context).inflate(R.layout.ly_item_wheel_epg, parent, false);
        TextView name = (TextView) row.findViewById(R.id.txt_wheel_channel);
        TextView program = (TextView) row.findViewById(R.id.txt_wheel_program);
        LiveChannel channel = getItem(index);
        Epg epg = channel != null && controllerManager != null ? controllerManager.peekCurrentEpg(channel) : null;
        name.setTag(channel);
        name.setText(getItemText(index));
        program.setText(epg != null ? epg.title : null);
        int color = channel != null && controllerManager != null && channel.equals(controllerManager.getLiveChannel()) ? 0xFFFFFFFF : 0xFF999999;
        name.setTextColor(color);
        program.setTextColor(color);
        return row;
    }
}
