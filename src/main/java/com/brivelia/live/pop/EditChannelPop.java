/*
 * Builds a full-screen popup with two lists that share one adapter class. Picking or moving over a
 * category refills the channel list through showChannels. The mode field follows whichever tab
 * label has focus and decides what OK on a row toggles. Each toggle first asks the database helper
 * to save the new value, and flips the in-memory flag only when the save reports success. Closing
 * the popup asks the controller to refresh.
 */
package com.brivelia.live.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.adapter.ChannelEditAdapter;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveDbHelper;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.widget.MemoryListView;
import com.xw.app.main.R;

/**
 * Channel settings: the categories on the left, the channels of the selected one on the right.
 * On the favourites tab OK marks a channel as favourite or not; on the hide tab it hides a
 * category, or a channel within its category. Each change is saved at once; on closing, the
 * controller leaves a category or channel that is now hidden.
 */
public class EditChannelPop extends PopupWindow {

    private final Context context;
    private final LiveControllerManager controller;
    private final ChannelEditAdapter typeAdapter;
    private final ChannelEditAdapter channelAdapter;
    private final TextView hintText;
    /**
     * The category whose channels are listed. Its id goes with each channel hide, and it is null
     * when there are no categories.
     */
    private LiveType selectedType = null;
    /**
     * MODE_NORMAL belongs to the favourites tab and MODE_EDIT to the hide tab.
     */
    private int mode = ChannelEditAdapter.MODE_NORMAL;

    public EditChannelPop(Context context, LiveControllerManager controller) {
        // The last argument makes the popup focusable, so it receives the remote's keys.
        super(LayoutInflater.from(context).inflate(R.layout.ly_live_edit_channel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.controller = controller;
        View root = getContentView();
        hintText = (TextView) root.findViewById(R.id.txt_edit_hint);
        typeAdapter = new ChannelEditAdapter(context);
        channelAdapter = new ChannelEditAdapter(context);
        MemoryListView typeList = (MemoryListView) root.findViewById(R.id.list_edit_type);
        MemoryListView channelList = (MemoryListView) root.findViewById(R.id.list_edit_channel);
        typeList.setAdapter(typeAdapter);
        channelList.setAdapter(channelAdapter);

        // Moving the selection with the keys is enough to show that category's channels.
        typeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showChannels((LiveType) typeAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveType type = (LiveType) typeAdapter.getItem(position);
                // Only on the hide tab does OK toggle a category; on the favourites tab it just
                // shows the channels.
                if (mode == ChannelEditAdapter.MODE_EDIT
                        && helper().saveTypeHide(type.id, type.name, !type.hidden, ServerTime.getTime(EditChannelPop.this.context))) {
                    type.hidden = !type.hidden;
                    typeAdapter.notifyDataSetChanged();
                }
                showChannels(type);
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveChannel channel = (LiveChannel) channelAdapter.getItem(position);
                if (mode == ChannelEditAdapter.MODE_NORMAL) {
                    if (helper().saveFavorite(channel.vid, channel.name, !channel.favorite)) {
                        channel.favorite = !channel.favorite;
                    }
                } else if (helper().saveChannelHideWithTid(channel.vid, channel.name, selectedType.id, !channel.hidden,
                        ServerTime.getTime(EditChannelPop.this.context))) {
                    channel.hidden = !channel.hidden;
                }
                // Redrawn whether or not the save succeeded; a failed save leaves the row as it
                // was.
                channelAdapter.notifyDataSetChanged();
            }
        });
        // The mode changes on focus, not on a click, so moving onto a tab already switches what OK
        // does.
        root.findViewById(R.id.txt_mode_fav).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setMode(ChannelEditAdapter.MODE_NORMAL);
                }
            }
        });
        root.findViewById(R.id.txt_mode_hide).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setMode(ChannelEditAdapter.MODE_EDIT);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                EditChannelPop.this.controller.refreshMyFav();
            }
        });
    }

    private LiveDbHelper helper() {
        return controller.mRecodeHelper;
    }

    public void setMode(int mode) {
        this.mode = mode;
        typeAdapter.setMode(mode);
        channelAdapter.setMode(mode);
        // The hint tells the user what OK does in this mode.
        hintText.setText(mode == ChannelEditAdapter.MODE_NORMAL ? "按确定键收藏或取消收藏频道" : "按确定键隐藏或显示分类、频道");
        // Both lists redraw so their rows show the marks of the new mode.
        typeAdapter.notifyDataSetChanged();
        channelAdapter.notifyDataSetChanged();
    }

    private void showChannels(LiveType type) {
        selectedType = type;
        // A null type leaves the channel list empty.
        channelAdapter.clear();
        if (type != null) {
            channelAdapter.addAll(controller.getChannelsByType(type));
        }
    }

    /** Opens on the favourites tab with the categories and hidden marks read anew. */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        typeAdapter.clear();
        // Categories are read again from the controller on each opening, under the root named 频道.
        typeAdapter.addAll(controller.getTypesByRoot("频道"));
        showChannels(typeAdapter.isEmpty() ? null : (LiveType) typeAdapter.getItem(0));
        super.showAtLocation(parent, gravity, x, y);
        getContentView().findViewById(R.id.txt_mode_fav).requestFocus();
        // Set explicitly as well, because the focus listener fires only when focus changes, and
        // the tab may already hold focus from an earlier opening.
        setMode(ChannelEditAdapter.MODE_NORMAL);
    }
}
