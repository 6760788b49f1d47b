/*
 * Shows a full-screen popup for managing custom channels, with two tabs that switch between an add
 * panel and a clear panel. On the add panel, a 12-key grid feeds digits into a CustomNumLayout. A
 * completed or confirmed share code is looked up through SoManagerBridge on a worker thread, and
 * the result is then either saved at once or, when custom channels already exist, saved after
 * ChooseCustomDialog asks whether to overwrite. The clear panel shows the provider's channel count
 * and clears every custom channel. A handler message acts as a 30-second inactivity timer that
 * dismisses the popup; key, click and focus events rearm it.
 */
package com.brivelia.live.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brivelia.autofitviews.Button;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.QrCodeUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.SimpleShadow;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveDbHelper;
import com.brivelia.live.share.CustomNumLayout;
import com.brivelia.live.view.ChooseCustomDialog;
import com.brivelia.live.view.MyGridLayout;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

import java.util.List;

public class EditCustomPop extends PopupWindow implements View.OnKeyListener,
        View.OnTouchListener {

    /**
     * Supplies the count shown on the clear panel and the clear-all action; getCustomCount and
     * clearCustomChannels skip it while none is set.
     */
    public interface CustomChannelProvider {
        /**
         * get the count of channels
         */
        int getCount();
        
        /**
         * clear all channels
         */
        boolean clearAll();
    }

    /**
     * different mode for interface
     */
    private static final int MODE_ADD = 0;
    /**
     * MODE_DEL is 1; the two values only record which panel is visible.
     */
    private static final int MODE_DEL = MODE_ADD + 1;
    /**
     * Set only by showAddView and showClearView; the tab click handlers compare against it so a
     * click on the tab already shown does not rebuild its panel.
     */
    private int mode = MODE_ADD;

    private View rootView = null;
    private ImageView backImage = null;

    private View addButton = null;
    private View clearButton = null;
    private ImageView addIcon = null;
    private ImageView clearIcon = null;
    private TextView addText = null;
    private TextView clearText = null;
    
    
    /**
     * Exactly one of these two panels is VISIBLE at a time, and the other is GONE.
     */
    private View addPanel = null;
    private View clearPanel = null;
    
    /**
     * Stays null until the first showAddView, which uses the null check to build the grid only
     * once.
     */
    private MyGridLayout gridLayout = null;
    private CustomNumLayout numLayout = null;

    /**
     * The clear-panel views below are looked up again on every showClearView, and the add-panel
     * views once in initAddGrid.
     */
    private ImageView groupCodeImage = null;
    private TextView scanHint = null;
    private Button clearAllButton = null;
    private ImageView clearHintIcon = null;
    private TextView clearHintText1 = null;
    private TextView clearHintText2 = null;

    private Context context = null;
    private LiveControllerManager controller = null;
    private ChooseCustomDialog chooseDialog = null;
    /**
     * Message 1 is the only timer signal. When it arrives while the choose dialog is open, the
     * timer is pushed back another 30 seconds instead of dismissing, so the popup never closes
     * under the dialog.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if ((null != chooseDialog) && chooseDialog.isShowing()) {
                    // Removing before re-posting keeps at most one pending timeout.
                    timeoutHandler.removeMessages(1);
                    timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
                } else {
                    // Drops every pending message so no stale timeout fires after dismissal.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    EditCustomPop.this.dismiss();
                }
            }
        }

    };

    /**
     * findViews must run before bindListeners, because the listeners are attached to the views it
     * looks up.
     */
    public EditCustomPop(Context context, LiveControllerManager controller) {
        this.context = context;
        this.controller = controller;
        rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ly_live_edit_custom_channel, null);
        findViews();
        bindListeners();
        setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusability lets the popup receive remote-control key events rather than leaving them
        // to the window underneath.
        setFocusable(true);
        setOutsideTouchable(true);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        update();
        
        // A view holds a single OnKeyListener, so this replaces the one bindListeners set on
        // rootView. Key events reaching the root are therefore only logged, and returning false
        // passes them on.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("sean", "onkey keycode = "+keyCode);
                return false;
            }
        });
    }
    
    /**
     * reset the view to the start point
     */
    private void resetToAddView() {
        showAddView();
    }

    /**
     * Looks up only the tabs and panels; panel contents are found later, when each panel is first
     * shown.
     */
    private void findViews() {
        backImage = (ImageView) rootView.findViewById(R.id.img_back);
        addButton = rootView.findViewById(R.id.rlayout_add_view);
        clearButton = rootView.findViewById(R.id.rlayout_clear_view);
        addIcon = (ImageView) rootView.findViewById(R.id.img_add_icon);
        clearIcon = (ImageView) rootView.findViewById(R.id.img_clear_icon);
        addText = (TextView) rootView.findViewById(R.id.tv_add_text);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear_text);
        
        addPanel = rootView.findViewById(R.id.llayout_add);
        clearPanel = rootView.findViewById(R.id.llayout_clear);
        
    }

    private void bindListeners() {
        rootView.setOnKeyListener(this);
        addButton.setOnKeyListener(this);
        clearButton.setOnKeyListener(this);
        
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending message 1 with no delay makes the handler dismiss at once, unless the
                // choose dialog is showing, in which case the timer is only rearmed.
                timeoutHandler.sendEmptyMessage(1);
            }
        });

        // Gaining focus on a tab counts as activity and rearms the timer; the background swaps
        // between the focused and unfocused drawables.
        addButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    resetDismissTimer();
                    v.setBackgroundResource(R.drawable.ic_live_focus);
                } else {
                    v.setBackgroundResource(R.drawable.bg_live_epg_selected);
                }
            }
        });

        clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    resetDismissTimer();
                    v.setBackgroundResource(R.drawable.ic_live_focus);
                } else {
                    v.setBackgroundResource(R.drawable.bg_live_epg_selected);
                }
            }
        });

        // The backgrounds of both tabs are set on every click, but the panel only switches when
        // the other mode was active.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetDismissTimer();
                if (mode == MODE_DEL) {
                    showAddView();
                }
                v.setBackgroundResource(R.drawable.ic_live_focus);
                clearButton.setBackgroundResource(R.drawable.bg_live_epg_selected);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDismissTimer();
                if (mode == MODE_ADD) {
                    showClearView();
                }
                v.setBackgroundResource(R.drawable.ic_live_focus);
                addButton.setBackgroundResource(R.drawable.bg_live_epg_selected);
            }
        });

    }
    /*
     * reset the dismiss timer
     */
    private void resetDismissTimer() {
        // Removing first keeps a single pending message, so each call moves dismissal to 30 000 ms
        // from now rather than queuing several timeouts.
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
    }
    /**
     * Returns false so that resetting the timer does not consume the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        resetDismissTimer();
        return false;
    }

    /**
     * The timer is cancelled on entry and rearmed on exit, so a key event counts as activity. Back
     * instead fires the timeout at once and consumes the event.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        timeoutHandler.removeMessages(1);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            timeoutHandler.sendEmptyMessage(1);
            return true;
        }
        
        // D-pad down on the add tab shows the clear panel, and d-pad up on the clear tab shows the
        // add panel. Only ACTION_DOWN switches panels, and returning false still lets focus move.
        if (addButton.equals(v)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                showClearView();
            }
        }
        
        if (clearButton.equals(v)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                showAddView();
            }
        }
        timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        return false;
    }

    /**
     * Arms the timer before showing. It then resets to the add panel, which also empties any
     * digits left from an earlier display.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        super.showAtLocation(parent, gravity, x, y);
        resetToAddView();
    }

    /**
     * The clear-all listener is replaced on every call, so only one stays attached however often
     * this panel is shown.
     */
    private void showClearView() {
        mode = MODE_DEL;
        
        addPanel.setVisibility(View.GONE);
        clearPanel.setVisibility(View.VISIBLE);
        clearIcon.setImageResource(R.drawable.ic_zjpd_qc_sel);
        clearText.setTextColor(0xFFFFFFFF);
        addIcon.setImageResource(R.drawable.ic_zjpd_tj_nor);
        addText.setTextColor(0xFF636363);
        
        clearAllButton =  (Button) clearPanel.findViewById(R.id.btn_clear);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                resetDismissTimer();
                // Focus moves to the clear tab first because refreshClearHint hides this button
                // once the count drops to 0. The share data is cleared, then the provider's
                // channels, then the hint is redrawn with the new count.
                clearButton.requestFocus();
                SoManagerBridge.clearShareJson();
                clearCustomChannels();
                refreshClearHint();
                Toast.makeText(context, "自建频道已清空").show();
            }
        });
        
        clearHintIcon = (ImageView) clearPanel.findViewById(R.id.img_clear_hint);
        clearHintText1 = (TextView) clearPanel.findViewById(R.id.txt_clear_hint1);
        clearHintText2 = (TextView) clearPanel.findViewById(R.id.txt_clear_hint2);
        refreshClearHint();
    }

    /**
     * When the count is 5, for example, the non-empty branch shows a prompt with the number 5
     * coloured #00ffd8. A count of 0 shows the empty-state text instead.
     */
    private void refreshClearHint() {
        int count = getCustomCount();
        if (getCustomCount() == 0) {
            applyClearHint(true, count);
        } else {
            applyClearHint(false, count);
        }
    }

    /**
     * The empty state hides the first hint line and the clear-all button, leaving nothing on the
     * panel that clears.
     */
    private void applyClearHint(boolean isEmpty, int count) {
        if (isEmpty) {
            clearHintIcon.setBackgroundResource(R.drawable.ic_xwzb_zjpd);
            clearHintText1.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.GONE);
            clearHintText2.setText("您还没有添加自建频道，点击“添加自建频道”\n添加自己想看的频道哦！");
        } else {
            clearHintIcon.setBackgroundResource(R.drawable.ic_xwzb_wxts);
            clearHintText1.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.VISIBLE);
            clearHintText2.setText(Html
                    .fromHtml("将清空自建频道<font color= '#00ffd8'>" + count
                            + "</font>个，是否删除？"));
        }
    }

    /**
     * Clears the typed number on every call, so digits do not carry over between displays or tab
     * switches. initAddGrid must assign numLayout before the call below.
     */
    private void showAddView() {
        mode = MODE_ADD;
        
        clearPanel.setVisibility(View.GONE);
        addPanel.setVisibility(View.VISIBLE);
        addIcon.setImageResource(R.drawable.ic_zjpd_tj_sel);
        addText.setTextColor(0xFFFFFFFF);
        clearIcon.setImageResource(R.drawable.ic_zjpd_qc_nor);
        clearText.setTextColor(0xFF636363);
        clearButton.setBackgroundResource(R.drawable.bg_live_epg_selected);
        
        if (gridLayout == null) {
            initAddGrid();
        }
        numLayout.clearNumber();
    }

    /**
     * The QR image and scan hint are only filled when the share bundle has both a non-empty url
     * and a non-empty hint; otherwise those views keep whatever the layout gives them.
     */
    private void initAddGrid() {
        gridLayout = (MyGridLayout) addPanel.findViewById(R.id.add_grid_layout);
        
        gridLayout.setAdapter(gridAdapter);
        
        final Bundle bundle = SoManagerBridge.getQqGroupShareBundle();
        if (bundle != null) {
                String url = bundle.getString("url");
                String hint = bundle.getString("hint");
                if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(hint))) {
                    groupCodeImage = (ImageView) addPanel.findViewById(R.id.img_group_code);
                    scanHint = (TextView) addPanel.findViewById(R.id.txt_scan_hint);              
                    scanHint.setText(hint);
                    // Renders url as a 390 by 391 QR bitmap.
                    Bitmap bmp = QrCodeUtil.createQrCode(390, 391, url, context);
                    groupCodeImage.setImageBitmap(bmp);
                }
        }

        // Looked up before the click listener is attached, so item clicks and showAddView can use
        // it.
        numLayout = (CustomNumLayout) addPanel.findViewById(R.id.customNumLayout);
                  
        gridLayout.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
            
            @Override
            public void onItemClick(View v, int index) {
                resetDismissTimer();
                Log.d("sean", "v = "+v+" index = "+index);
                // Grid indices map onto keyLabels. Index 9 is the icon key that deletes a digit,
                // and 11 is the confirm key. Any other index appends its label, for example index
                // 10 appends "0".
                switch (index) {
                    case 9:
                        numLayout.deleteNum();
                        break;
                    case 11:
                        fetchCustomChannel();
                        break;
                    default:
                        // appending returns true once the share code is complete
                        if ((index < keyLabels.length)
                                && numLayout.addNum(keyLabels[index])) {
                            fetchCustomChannel();
                        }

                }
            }
        });
      
    }


    /**
     * Holds the most recent code that was found; the dialog callback reads it at the moment the
     * user chooses.
     */
    private String customCode = null;

    /**
     * The number is read on the UI thread before the lookup moves to a worker. An empty lookup
     * result shows an invalid-share-code toast. With existing channels the user is asked how to
     * save; with none, the code is saved with overwrite set to true.
     */
    private void fetchCustomChannel() {
        final String number = numLayout.getNumber();
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                final String code = SoManagerBridge.getShareJsonByNumber(number);
                if (!TextUtils.isEmpty(code)) {                                                    
                    HttpExecutor.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            customCode = code;
                            if (provider.getCount() > 0) {
                                // The dialog and its callback are created once. The callback reads
                                // the customCode field when it is chosen, so it saves the code the
                                // dialog was last shown for.
                                if (chooseDialog == null) {
                                    chooseDialog = new ChooseCustomDialog(context);
                                    chooseDialog.setCallBack(new ChooseCustomDialog.CallBack() {

                                                @Override
                                                public void onclick(
                                                        final boolean isOverwrite) {
                                                    // Copies the field when the choice is made, so a
                                                    // later lookup cannot change what this worker saves.
                                                    final String shownCode = customCode;
                                                    numLayout.clearNumber();
                                                    ThreadUtil
                                                            .execute(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    // When not overwriting, each existing custom-type
                                                                    // channel is passed to unhideChannel by vid and name
                                                                    // before the new code is merged.
                                                                    if (!isOverwrite) {
                                                                        if (null != controller) {
                                                                            List<LiveChannel> channels = controller
                                                                                    .getChannelsByType(LiveControllerManager.CUSTOM_TYPE);
                                                                            if (channels != null
                                                                                    && channels.size() > 0) {
                                                                                LiveDbHelper dbHelper = new LiveDbHelper(
                                                                                        context);
                                                                                for (LiveChannel channel : channels) {
                                                                                    dbHelper.unhideChannel(channel.vid,channel.name);
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // Called on this worker thread; saveCustomChannels
                                                                    // posts its own UI work.
                                                                    saveCustomChannels(shownCode,isOverwrite);
                                                                }
                                                            });
                                                }
                                            });
                                }
                                chooseDialog.show();
                            }else{
                                // With no existing channels there is nothing to ask, so the code
                                // is saved here on the UI thread with overwrite set to true.
                                saveCustomChannels(code,true);
                            }
                        }
                    });

                } else {
                    HttpExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "无法匹配分享码，请输入有效分享码！").show();
                        }
                    });


                }
            }
        });

    }

    /**
     * Can run on either a worker or the UI thread. Dismissal and the toast are always posted to
     * the UI thread, and the parameter shadows the customCode field.
     */
    private void saveCustomChannels(final String customCode,boolean isOverwrite) {
        SoManagerBridge.updateShareJson(customCode, isOverwrite);
       
        HttpExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Toast.makeText(context, "自建频道已更新，请打开频道列表查看！").show();
            }
        });
    }

    // //// for grid view ///////////
    private static final String[] keyLabels = { "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "", "0", "确定" };
    /**
     * keyLabels has 12 entries, which make 4 rows in the grid's 3 columns. Each key gets the id
     * 0xFF00 plus its index, so 0 gives 0xFF00 and 11 gives 0xFF0B. Index 9 shows an icon instead
     * of its empty label.
     */
    private MyGridLayout.GridAdatper gridAdapter = new MyGridLayout.GridAdatper() {
        // Reads the key index from the view tag. Left on the first column (indices 0, 3, 6, 9)
        // jumps to the add tab. Back dismisses directly without going through the timer.
        private View.OnKeyListener keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    resetDismissTimer();
                    int index = (Integer) v.getTag();
                    if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode
                            && (index % 3 == 0)) {
                        addButton.requestFocus();
                        return true;
                    }
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        EditCustomPop.this.dismiss();
                        return true;
                    }
                }
                return false;
            }
        };

        @Override
        public View getView(int index) {
            LogUtil.i("sean","Letter length = "+EditCustomPop.keyLabels.length+" index = "+index);
            String text = keyLabels[index];
            SimpleShadow simpleShadow = new SimpleShadow(context);
            simpleShadow.setFocusable(true);
            simpleShadow.setId(0xFF00 + index);
            simpleShadow.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.bg_keyboard_sel));
            if (9 != index) {
                TextView itemTextView = new TextView(context);
                itemTextView.setText(text);
                itemTextView.setGravity(Gravity.CENTER);
                itemTextView.setTextSize(26);
                itemTextView.setTextColor(0xCCFFFFFF);
                simpleShadow.addView(itemTextView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            } else {
                simpleShadow.addView(createKeyIcon(256));
            }
            // getCount() minus 3 is 9, so keys 9, 10 and 11 in the bottom row point down-focus at
            // themselves, which keeps down presses inside the grid.
            if (index >= this.getCount() - 3) {
                simpleShadow.setNextFocusDownId(simpleShadow.getId());
            }
            simpleShadow.setOnKeyListener(keyListener);
            return simpleShadow;
        }

        @Override
        public int getCount() {
            return keyLabels.length;
        }
    };

    /**
     * Returns a 32 by 22 image centred in its parent; the key value 256 is the one the grid passes
     * for the delete key.
     */
    private View createKeyIcon(int key) {
        int iconResource = R.drawable.ic_zjpd_sj_nor;
        if (key == 256) {
            iconResource = R.drawable.ic_zjpd_sj_nor;
        }
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResource);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                32, 22);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(params);
        return icon;
    }
    
    /**
     * Null until setProvider is called.
     */
    private CustomChannelProvider provider = null;
    
    /**
     * Reports 0 without a provider, which makes the clear panel show its empty state.
     */
    private int getCustomCount() {
        if (provider!=null) {
            return provider.getCount();
        }
        return 0;
    }
    /**
     * clear all custom channels
     */
    private void clearCustomChannels(){
        // The boolean returned by clearAll is ignored; the caller recounts through
        // refreshClearHint.
        if (provider!=null) {
            provider.clearAll();
        }
    }
    /**
     * set a provider for getting and clearing the custom channel list
     */
    public void setProvider(CustomChannelProvider provider){
        // Replaces any earlier provider; counts and clears after this call go to the new one.
        this.provider = provider;
    }
}
