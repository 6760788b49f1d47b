package com.brivelia.live.controller;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelia.AppConfig;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.dev.common.widget.VstDigitalClock;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.util.ObjectCacheUtil;
import com.brivelia.live.widget.ProgramPop;
import com.brivelia.live.widget.TipsPop;
import com.brivelia.player.Media.VideoView;
import com.xw.app.main.R;

/**
 * A lazily created singleton that owns the popups drawn over the player: logo, timeshift badge,
 * clock, channel-number text, notice, loading indicator and two ProgramPop instances. Each init
 * method creates its popup once and returns either the singleton, for chaining, or the popup
 * itself. Later calls keep the first popup and ignore the new context. Show methods act only when
 * the popup exists and is not showing, and when the parent is attached to a window. Hide methods
 * dismiss a popup only if it is showing. useSecondPop chooses which ProgramPop gets program text.
 * The loading popup uses a channel-change timestamp to decide its width and to delay its hiding.
 */
public class PopupManager {
    public static final String TAG = "b";

    private static PopupManager instance;

    private PopupManager() {
    }

    /**
     * 单例初始化PopupManager
     * 
     * @return PopupManager单例
     */
    public static PopupManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    private PopupWindow logoPop = null;
    private PopupWindow timeshiftPop = null;
    private PopupWindow clockPop;
    private PopupWindow textPop = null;

    private TipsPop tipsPop;
    private NoticePop noticePop = null;
    public LoadingPop loadingPop;
    public ProgramPop programPop = null;
    public ProgramPop secondProgramPop = null;

    private boolean useSecondPop = false;

    /**
     * Returns the singleton so that calls can be chained. A popup created here keeps its first
     * context for its whole life.
     */
    public PopupManager initLogoPop(Context context) {
        if (logoPop == null) {
            ImageView logoView = new ImageView(context);
            logoView.setImageResource(R.drawable.huibo_icon);
            logoPop = new PopupWindow(logoView);
            logoPop.setFocusable(false);
            logoPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            logoPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return instance;
    }

    public void showLogoPop(Context context, View parent) {
        // A parent without a window token is not attached to a window yet, and a PopupWindow
        // cannot be shown against it. In that case the call does nothing.
        if ((logoPop != null) && !logoPop.isShowing() && (parent != null) && (parent.getWindowToken() != null)) {
            // Anchored at the bottom-right corner, 20 fit-size units from each edge. The timeshift
            // popup uses the same spot.
            logoPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, ScreenParameter.getFitSize(context, 20),
                    ScreenParameter.getFitSize(context, 20));
        }
    }

    public void hideLogoPop() {
        dismissPop(logoPop);
    }
    
    public PopupManager initTimeshiftPop(Context context){
        if(timeshiftPop == null){
            ImageView shiftView = new ImageView(context);
            shiftView.setImageResource(R.drawable.ic_shiyi);
            timeshiftPop = new PopupWindow(shiftView);
            timeshiftPop.setFocusable(false);
            timeshiftPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            timeshiftPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return instance;
    }
    
    public void showTimeshiftPop(Context context, View parent){
        if((timeshiftPop != null) && !timeshiftPop.isShowing() && (parent != null) && (parent.getWindowToken() != null)){
            timeshiftPop.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, ScreenParameter.getFitSize(context, 20), ScreenParameter.getFitSize(context, 20));
        }
    }
    
    public void hideTimeshiftPop(){
        dismissPop(timeshiftPop);
    }

    public PopupManager initClockPop(Context context){
        if(clockPop == null){
            VstDigitalClock clock = new VstDigitalClock(context);
            clock.setTextSize(32.0f);
            clock.setTextColor(0xffffffff);
            clock.setShadowLayer(4, 2, 2, 0xb2000000);
            clockPop = new PopupWindow(clock);
            clockPop.setFocusable(false);
            clockPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            clockPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return instance;
    }
    
    public void showClockPop(Context context, View parent){
        if((clockPop != null) && !clockPop.isShowing() && (parent != null) && (parent.getWindowToken() != null)){
            // Placed at the top-right corner, 32 fit-size units from each edge. The loading popup
            // uses that same corner with offsets 40 and 30.
            clockPop.showAtLocation(parent, Gravity.TOP|Gravity.RIGHT, ScreenParameter.getFitSize(context, 32), ScreenParameter.getFitSize(context, 32));
        }
    }
    
    public void hideClockPop(){
        dismissPop(clockPop);
    }

    /**
     * Creates both program popups with the same arguments if they are missing, and returns the
     * first. initSecondProgramPop only fills in the second one.
     */
    public ProgramPop initProgramPop(Context context, VideoView videoView, String uid, Handler handler) {
        if (programPop == null) {
            programPop = new ProgramPop(context, videoView, uid, handler);
        }
        if (secondProgramPop == null) {
            secondProgramPop = new ProgramPop(context, videoView, uid, handler);
        }
        return programPop;
    }

    public void initSecondProgramPop(Context context, VideoView videoView, String uid, Handler handler) {
        if (secondProgramPop == null) {
            secondProgramPop = new ProgramPop(context, videoView, uid, handler);
        }
    }

    public void showProgramInfo(Context context, View parent, LiveChannel channel, Epg curEpg, Epg nextEpg) {
        String curProgramName = null;
        String nextProgramName = null;
        String curEpgTime = null;
        String nextEpgTime = null;
        // A missing EPG entry is shown as the not-available string with the time "00:00", so the
        // popup never gets null text.
        if (curEpg == null) {
            curProgramName = context.getString(R.string.not_available_program_info);
            curEpgTime = "00:00";
        }
        else {
            curProgramName = curEpg.title;
            curEpgTime = EpgView.formatEpgTime(curEpg, true);
        }

        if (nextEpg != null) {
            nextProgramName = nextEpg.title;
            nextEpgTime = EpgView.formatEpgTime(nextEpg, true);
        }
        else {
            nextProgramName = context.getString(R.string.not_available_program_info);
            nextEpgTime = "00:00";
        }
        LogUtil.i(TAG, "EPG-->mChannel.mChannelNo = " + channel.number + ",mChannel.mName = " + channel.name 
                 + ",curProgram = " + curProgramName + ",curEpgTime =" + curEpgTime +",nextProgram = " + nextProgramName + ",nextEpgTime = " + nextEpgTime);
        // True only when ads are enabled, the channel has at least one URL, and it has no tip. It
        // is passed as the last argument of setNoticeMessage.
        boolean flag = false;
        if(AppConfig.enableAd && channel.urls != null && channel.urls.length>0 && TextUtils.isEmpty(channel.tip)){
            flag = true;
        }
        // Only the selected popup gets the new text. Both variants are placed at the bottom-left,
        // with offsets 138 and 40.
        if(useSecondPop){
            if (secondProgramPop != null){
                secondProgramPop.setNoticeFlag(1);
                secondProgramPop.setNoticeMessage("" + channel.number, channel.name,
                        curProgramName, curEpgTime, nextProgramName, nextEpgTime,
                        flag);
                if (!secondProgramPop.isShowing() && parent != null && parent.getWindowToken() != null) {
                    secondProgramPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT,
                            ScreenParameter.getFitSize(context, 138),
                            ScreenParameter.getFitSize(context, 40));
                }
            }    
        }else{
            if (programPop != null) {
                programPop.setNoticeFlag(1);
                programPop.setNoticeMessage("" + channel.number, channel.name,
                        curProgramName, curEpgTime, nextProgramName, nextEpgTime, flag);
                if (!programPop.isShowing() && parent != null && parent.getWindowToken() != null) {
                    programPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT,
                            ScreenParameter.getFitSize(context, 138),
                            ScreenParameter.getFitSize(context, 40));
                }
            }
        }
    }

    /**
     * True only when both popups exist and neither is showing. If either popup is null it returns
     * false, so it is not simply the negation of isProgramShowing.
     */
    public boolean isNoProgramShowing() {
        if(programPop != null && !programPop.isShowing()){
           if(secondProgramPop != null && !secondProgramPop.isShowing()){
               return true;
           }
        }
        return false;
    }

    public boolean isProgramShowing(){
        if(programPop != null && programPop.isShowing()){
            return true;
        }
        if(secondProgramPop != null && secondProgramPop.isShowing()){
            return true;
        }
        return false;
    }
    
    /**
     * Missing entries become empty strings here, not the not-available text that showProgramInfo
     * uses. Only the text changes; the popup is not shown.
     */
    public void updateProgramInfo(Epg curEpg, Epg nextEpg) {
        String curProgramName = "";
        String nextProgramName = "";
        String curTime = "";
        String nextTime = "";
        if (curEpg != null) {
            curProgramName = curEpg.title;
            curTime = EpgView.formatEpgTime(curEpg, true);
            LogUtil.i(TAG, "epgMsg--curProgramName = " + curProgramName);
        }
        if (nextEpg != null) {
            nextProgramName = nextEpg.title;
            nextTime = EpgView.formatEpgTime(nextEpg, true);
            LogUtil.i(TAG, "epgMsg--nextProgramName = " + nextProgramName);
        }
        LogUtil.i(TAG, "epgMsg--curProgramName = " + curProgramName + ",nextProgramName = "
                + nextProgramName + ",curTime = " + curTime + "," + "nextTime = " + nextTime);
        if(useSecondPop){
            secondProgramPop.setProgramName(curProgramName,curTime,nextProgramName,nextTime);
        }else{
            programPop.setProgramName(curProgramName,curTime,nextProgramName,nextTime);
        }
    }

    public void setUseSecond(boolean useSecond){
        useSecondPop = useSecond;
    }

    public void hideProgramPops(){
        dismissPop(programPop);
        dismissPop(secondProgramPop);
    }

    /**
     * Prefers the second popup only while it is showing. Otherwise it returns the first, even when
     * the first is hidden or null.
     */
    public ProgramPop getActiveProgramPop() {
        if(secondProgramPop != null && secondProgramPop.isShowing()){
            return secondProgramPop;
        }else{
            return programPop;
        }
    }

    /**
     * Created once, but setControl runs on every call, so the latest manager replaces the earlier
     * one.
     */
    public PopupManager initLoadingPop(Context context, LiveControllerManager manager) {
        if (loadingPop == null) {
            loadingPop = new LoadingPop(context);
        }
        loadingPop.setControl(manager);
        return instance;
    }

    public void showLoading(Context context, View parent) {
        if ((loadingPop != null) && !loadingPop.isShowing() && (parent != null) && (parent.getWindowToken() != null)) {
            LogUtil.i(TAG, "mLoadingWindow = " + loadingPop);
            loadingPop.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, ScreenParameter.getFitSize(context, 40),
                    ScreenParameter.getFitSize(context, 30));
        }
    }

    /**
     * reserveChangeTime is an elapsedRealtime stamp in milliseconds. Width 3 is set when there is
     * no stamp, or when at most 1600 ms have passed. For example, a stamp of 10000 at 11200 gives
     * 1200, so the width becomes 3. If the popup is already showing, only its text is refreshed.
     */
    public void updateLoading(Context context, View parent, long reserveChangeTime) {
        if ((loadingPop != null) && (parent != null) && (parent.getWindowToken() != null) ) {
            if (!loadingPop.isShowing()) {
                // An expired stamp leaves the width as it was. For example, stamp 10000 at 12000
                // gives 2000 ms, which is over 1600, so setPopWidth is not called.
                if (reserveChangeTime > 0) {
                    long time = SystemClock.elapsedRealtime();
                    if (time - reserveChangeTime <= 1600) {
                        loadingPop.setPopWidth(3);
                    }
                }
                else {
                    loadingPop.setPopWidth(3);
                }
                loadingPop.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
                        ScreenParameter.getFitSize(context, 40), ScreenParameter.getFitSize(context, 30));
            }
            else {
                loadingPop.refreshTextView();;
            }
        }
    }
    
    /**
     * Returns 0 only when the popup was showing with a stamp older than 1600 ms; it is then
     * dismissed and its width reset to 0. In every other case it returns -1: the popup was not
     * showing, it was dismissed with no stamp, or a delayed HIDE_LOADING was posted.
     */
    public long hideLoading(long reserveChangeTime, Handler handler) {
        long result = -1;
        if (loadingPop != null && loadingPop.isShowing()) {
            LogUtil.i(TAG, "HIDE_LOADING-->mReserveChangeTime = " + reserveChangeTime);
            if (reserveChangeTime > 0) {
                long time = SystemClock.elapsedRealtime();
                LogUtil.i(TAG, "HIDE_LOADING-->time - mReserveChangeTime = " + (time - reserveChangeTime));
                // Inside the window the popup stays up, and HIDE_LOADING is posted after the elapsed
                // time plus 50 ms. For example, 1200 elapsed gives a 1250 ms delay.
                if (time - reserveChangeTime <= 1600) {
                    LogUtil.i(TAG, "HIDE_LOADING-->HIDE_LOADING");
                    handler.sendEmptyMessageDelayed(LiveControllerManager.HIDE_LOADING, (time - reserveChangeTime) + 50);
                    return result;
                }
                else {
                    loadingPop.dismiss();
                    // Width 0 undoes the width 3 that updateLoading sets inside the window.
                    loadingPop.setPopWidth(0);
                    return 0;
                }
            }
            else {
                loadingPop.dismiss();
                return result;
            }
        }
        return result;
    }

    public void refreshLoading() {
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.refreshTextView();
        }
    }

    /**
     * Needs initLoadingPop to have run first, because loadingPop is used directly.
     */
    public PopupManager setLoadingWidth(int width) {
        loadingPop.setPopWidth(width);
        return instance;
    }

    /**
     * The text size is a fit-scaled 50 px and the color is orange. Unlike most init methods here,
     * this one returns the popup itself.
     */
    public PopupWindow initTextPop(Context context) {
        if (textPop == null) {
            TextView view = new TextView(context);
            ObjectCacheUtil.cache(view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenParameter.getFitSize(context, 50));
            view.setTextColor(0xffff9c00);
            textPop = new PopupWindow(view);
            textPop.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textPop.setFocusable(false);
        }
        return textPop;
    }

    public void showTextPop(View parent) {
        if ((textPop != null) && !textPop.isShowing() && (parent != null) && (parent.getWindowToken() != null)) {
            // These offsets are raw pixels, not fit-scaled like the other popups' offsets.
            textPop.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 40, 40);
        }
    }

    public void appendTextPop(int keyCode) {
        if ((textPop != null) && textPop.isShowing()) {
            TextView view = (TextView) textPop.getContentView();
            // Android's KEYCODE_0 is 7, so subtracting 7 turns digit key codes into digits. For
            // example, KEYCODE_5 (12) appends "5". Nothing is appended while the popup is hidden.
            String text = view.getText() + "" + String.valueOf(keyCode - 7);
            view.setText(text);
        }
    }

    /**
     * Reads textPop directly, so initTextPop must come first. It turns on fake bold on the view's
     * paint, which then applies to all later text.
     */
    public PopupManager setTextPop(String text) {
        TextView view = (TextView) textPop.getContentView();
        view.setText(text);
        TextPaint paint = view.getPaint();
        paint.setFakeBoldText(true);
        return instance;
    }

    public void hideTextPop() {
        dismissPop(textPop);
    }
    
    /**
     * The controller is set only when the popup is created, unlike initLoadingPop, which sets it
     * on every call.
     */
    public NoticePop initNoticePop(Context context, LiveControllerManager manager){
        if(noticePop == null){
            noticePop = new NoticePop(context);
            noticePop.setControl(manager);
        }
        return noticePop;
    }
    
    public void showNoticePop(Context context, View parent){
        if(noticePop != null && !noticePop.isShowing() && parent != null && parent.getWindowToken() != null){
            noticePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, ScreenParameter.getFitSize(context, 40), ScreenParameter.getFitSize(context, 30));
        }
    }
    
    public void hideNoticePop(){
        dismissPop(noticePop);
    }
    
    public void dismissPop(PopupWindow pop) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Accepts a null array. Null entries and popups that are not showing are skipped.
     */
    public void dismissPops(PopupWindow... pops) {
        int len = pops != null ? pops.length : 0;
        if(len > 0 ){
            for(PopupWindow pop : pops){
                if(pop != null && pop.isShowing()) pop.dismiss();
            }
        }
    }
    
    /**
     * Dismisses every popup field held here, including both program popups.
     */
    public void hideAllPops() {
        dismissPops(logoPop, timeshiftPop, textPop, clockPop, noticePop,
                programPop, tipsPop, loadingPop, secondProgramPop);
    }

    /**
     * Returns only the second program popup's container, or null before initProgramPop or
     * initSecondProgramPop has run.
     */
    public ViewGroup getAdContainer(){
        if(secondProgramPop != null){
            return secondProgramPop.getAdContainer();
        }
        return null;
    }
    
}
