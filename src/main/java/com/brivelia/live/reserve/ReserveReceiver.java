package com.brivelia.live.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelia.dev.common.widget.Toast;

/**
 * The reminder at the start of a reserved programme: the reservation is done, and the player
 * opens on its channel.
 */
public class ReserveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReserveItem item = new ReserveItem(intent.getIntExtra("vid", 0), intent.getLongExtra("start", 0),
                intent.getStringExtra("channel"), intent.getStringExtra("title"));
        ReserveManager.removeReserve(context, item);
        Toast.makeText(context, "您预约的节目 " + item.channel + "《" + item.title + "》开始了",
                android.widget.Toast.LENGTH_LONG).show();
        context.startActivity(new Intent().setClassName(context, "com.brivelia.live.VstLiveActivity")
                .putExtra("vid", String.valueOf(item.vid))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
