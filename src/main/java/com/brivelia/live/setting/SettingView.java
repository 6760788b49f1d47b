/*
 * Builds both columns in code: one row per key, plus a two-row child column shown next to them.
 * childIndex records which row opened the child. The child's clicks and hideChild use it, so
 * hideChild must follow a showChild. Row texts are always read again from the preferences, so they
 * show what was saved.
 */
package com.brivelia.live.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.LiveControllerManager;
import com.xw.app.main.R;

/**
 * The "设置" page: one row per switch that LiveControllerManager reads from the preferences. OK on
 * a row opens its child, the two choices; OK on a choice saves it, hands it to the manager and
 * closes the child.
 */
public class SettingView extends LinearLayout {
    /**
     * KEYS and TITLES are parallel: the same index names one switch.
     */
    private static final String[] KEYS = {"up_down_reverse", "left_right_reverse", "show_live_channel_no", "auto_change_source"};
    private static final String[] TITLES = {"上下键换台反转", "左右键换台", "显示频道号", "自动换源"};

    private final LiveControllerManager manager;
    private final LinearLayout itemLayout;
    private final LinearLayout childLayout;
    /**
     * -1 until the first showChild.
     */
    private int childIndex = -1;

    public SettingView(Context context, LiveControllerManager manager) {
        super(context);
        this.manager = manager;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(VERTICAL);
        childLayout = new LinearLayout(context);
        childLayout.setOrientation(VERTICAL);
        childLayout.setVisibility(View.GONE);
        addView(itemLayout);
        addView(childLayout);
        for (int i = 0; i < KEYS.length; i++) {
            final int index = i;
            addRow(itemLayout, getItemText(i)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChild(index);
                }
            });
        }
        for (int i = 0; i < 2; i++) {
            // Row 0 means true and row 1 false, the order showChild relies on to focus the current
            // value.
            final boolean value = i == 0;
            addRow(childLayout, value ? "开启" : "关闭").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved first, so the row text rebuilt below reads the new value.
                    PrefUtil.putBoolean(KEYS[childIndex], value);
                    manager.setSomeVariate(value, KEYS[childIndex]);
                    ((TextView) itemLayout.getChildAt(childIndex)).setText(getItemText(childIndex));
                    hideChild();
                }
            });
        }
    }

    private TextView addRow(LinearLayout parent, String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(26f);
        row.setTextColor(0xffffffff);
        row.setGravity(Gravity.CENTER);
        row.setFocusable(true);
        row.setBackgroundResource(R.drawable.bg_item_focus);
        parent.addView(row, new LayoutParams(ScreenParameter.getFitWidth(getContext(), 420),
                ScreenParameter.getFitHeight(getContext(), 80)));
        return row;
    }

    /** The defaults are those LiveControllerManager.onResume reads with. */
    private boolean getValue(int index) {
        // On by default for up_down_reverse and auto_change_source, and off for
        // left_right_reverse. show_live_channel_no is on by default only in the live_diyomate
        // channel; for example, index 2 under any other channel defaults to false.
        boolean def = index == 0 || index == 3
                || index == 2 && "live_diyomate".equals(Utils.getUmengChannel(getContext()));
        return PrefUtil.getBoolean(KEYS[index], def);
    }

    private String getItemText(int index) {
        return TITLES[index] + "：" + (getValue(index) ? "开启" : "关闭");
    }

    private void showChild(int index) {
        childIndex = index;
        childLayout.setVisibility(View.VISIBLE);
        // Focus lands on the current value: a saved true focuses 开启, row 0.
        childLayout.getChildAt(getValue(index) ? 0 : 1).requestFocus();
    }

    public boolean isChildShowing() {
        // Visibility alone tells whether the choices are open.
        return childLayout.getVisibility() == View.VISIBLE;
    }

    public void hideChild() {
        childLayout.setVisibility(View.GONE);
        // Focus goes back to the row that opened the child, which needs childIndex to be set.
        itemLayout.getChildAt(childIndex).requestFocus();
    }
}
