/*
 * Shows one popup ad at a time on the live screen and carries out what its click asks for.
 * getInstance keeps a single shared manager. Callers give it a container, an activity and a
 * controller, then call loadAd to turn the numeric id's JSON into adData, then call scheduleShow.
 * That posts a delayed SHOW_POPUPAD message, and the handler's showPopup builds or reuses the
 * popup layout, fills it and reports the show. handleAdClick acts on adData.adType: it opens the
 * controller, launches a movie app, downloads an app or opens a shop channel. REPEAT_SHOW messages
 * ask the controller to repeat the ad and reschedule themselves while repeatInterval is positive.
 */
package com.brivelia.live.popupad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.advertisement.popupad.PopFrameLayout;
import com.brivelia.advertisement.popupad.View.RoundProgressBar;
import com.brivelia.advertisement.popupad.model.PopupAdData;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ReportUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.VstLiveActivity;
import com.brivelia.live.exit.ExitDialog;
import com.brivelia.live.util.AppDownloadTask;
import com.brivelia.live.util.AppListUtil;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PopupAdManager {

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static PopupAdManager instance;
	/**
	 * Replaced by setContainer, which also drops popFrameLayout when the container changes, so the
	 * next showPopup rebuilds it there.
	 */
	private ViewGroup container;       //页面布局
	private PopFrameLayout popFrameLayout;   //弹窗布局
	private VstLiveActivity activity;
	/**
	 * Set only when loadAd succeeds; scheduleShow goes ahead only for a matching id.
	 */
	private String adId;
    public String lastShowNormalTimeKey = "last_show_normal_time_"+adId;
	/**
	 * Many methods return early while this is null; isAppMissing can rewrite its packageName.
	 */
	private PopupAdData adData;
	private LiveControllerManager liveControllerManager;
	/**
	 * Installed-package cache shared by all instances, filled by isAppMissing when null or empty
	 * and emptied by clearAppList to force a reload.
	 */
	private static ArrayList<String> appList;
	private long lastShowTime;    // 上次弹窗展示的时间，单位毫秒
	private Context context;
	/**
	 * True from the start of a download until its finish callback; it blocks a second download and
	 * hides ad types 1 and 2 in canShow.
	 */
	private boolean downloading;
	/**
	 * Null after a failed lookup, which makes canShow false even though older adId and adData
	 * remain.
	 */
	private JSONObject popupJson;
	

	private PopupAdManager(Context context) {
		this.context= context;
	}

	/**
	 * Only the first caller's context is kept. Later calls return the same instance and ignore
	 * their argument; a new container (setContainer) brings its own context.
	 */
	public static PopupAdManager getInstance(Context context) {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both passed the outer check from each creating one.
		if (instance == null) {
			synchronized (PopupAdManager.class) {
				if (instance == null) {
					instance = new PopupAdManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取弹窗
	 */
	public PopupWindow getPopupWindow(){
		if (popFrameLayout != null) {
			return popFrameLayout.getPop();
		}
		return null;
	}

	/**
	 * 设置activity
	 * @param activity
	 */
	public PopupAdManager setActivity(VstLiveActivity activity){
		this.activity = activity;
		return instance;
	}

	/**
	 * 广告位响应中的点击事件
	 */ 
	public void handleAdClick() {
		if (adData == null) {
			return ;
		}
		
		String type = "";
		// Type 0 opens the main controller, 1 launches a movie app, 2 downloads an app, 3 opens
		// the shop channel; every branch, default included, sets a non-empty label, so the report
		// below runs for each click.
		switch (adData.adType) {
		case 0:
			liveControllerManager.showMainController();
			type= "广告";
			break;
		case 1:
			playMovie();
			type = "影片";
			break;
		case 2:
			startDownload(getAppDownloadText(), getDownloadProgressBar());
			type = "应用";
			break;
			
		case 3:
			openShopping();
			type = "购物";
			break;

		default:
			type = "其它";
			break;
		}
		
		if (!TextUtils.isEmpty(type)) {
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("type", type);
			String title = "标题为空";
			if (!TextUtils.isEmpty(adData.title)) {
				title = adData.title;
			}
			eventMap.put("title", title);
			// The tag gets the controller's entry as a prefix when there is one, e.g. entry "home"
			// and title "Ad" give "home|&Ad".
			ReportUtil.reportClick(activity, buildEntryTag(title));
			MobclickAgent.onEvent(context, "live_xw_popup_ad_show_click", eventMap);
		}
		
	}

	/**
	 * 去下载
	 * @param textView
	 * @param pb
	 */
	private void startDownload(final TextView textView,RoundProgressBar pb) {
		// The label and the layout reset are applied even when a download is already running,
		// before the guards below return.
		if (textView != null) {
			textView.setText("正在下载中...");
		}
		if (popFrameLayout != null) {
			popFrameLayout.reset();
		}
		if (downloading) {
			return;
		}
		// A download needs both a URL and a package name.
		if (adData.downloadUrl == null || adData.packageName == null) {
			return;
		}
		// Set before the task starts, so a repeated click returns at the guard above.
		downloading = true;
		ThreadUtil.execute(new AppDownloadTask(context, adData.downloadUrl, pb, adData.packageName, null).setDownloadListener(new AppDownloadTask.DownloadListener() {
			@Override
			public void onDownloadFinished() {
				// UI changes are posted to handler so they run on the thread whose looper handler
				// was bound to.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (textView != null) {
							textView.setText("下载完成,等待安装...");
						}
						dismissPopup();
						
					}
				});
				// Cleared straight after posting, so a new download may start before the posted UI
				// update runs.
				downloading = false;
			}
		}));
	}

	public void clearMessages() {
		if(handler != null){
			// Null token removes every pending message and posted runnable: scheduled shows,
			// repeats and download-finished updates.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private TextView getMovieAppDownloadText() {
		if (popFrameLayout != null) {
			return popFrameLayout.getMovieAppDownloadTextView();
		}
		return null;
	}

	/**
	 * 去播放影片
	 */
	private void playMovie() {
		// launchApp finishes the activity after a successful launch.
		if (activity == null) {
			return;
		}
		if (adData.action != null && adData.packageName != null) {
			launchApp(adData.action, adData.packageName, adData.param);
		}
	}

	/**
	 * 播放vst影片
	 * @param action   action
	 * @param packageName    包名
	 * @param  param  参数
	 */
	public void launchApp(String action,String packageName,String param) {
		LogUtil.i("PopupAdManager", "pkg = " +packageName);
		if (!TextUtils.isEmpty(packageName)) {
			if (!isAppMissing(context, packageName)) {
				// For an ad naming either of the interchangeable pair, the check left the installed one in it.
				if ("net.myvst.v2".equals(adData.packageName) || "com.brivelia.itv52.v1".equals(adData.packageName)) {
					packageName = adData.packageName;
				}
				// With the app installed but no action given, nothing is launched.
				if (!TextUtils.isEmpty(action)) {
					Intent iMovie = new Intent(action);
					iMovie = ExitDialog.putExtrasFromString(iMovie, param);
					iMovie.setPackage(packageName);
					// NEW_TASK is needed because context may be a non-Activity context.
					iMovie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(iMovie);
						dismissPopup();
						// After a successful launch the popup closes and the live activity ends.
						activity.finish();
					} catch (Exception e) {
						e.printStackTrace();
						// For the interchangeable pair a failed action falls back to the app's
						// default launch intent; any other package is downloaded instead.
						if("net.myvst.v2".equals(packageName) || "com.brivelia.itv52.v1".equals(packageName)){
							Intent startSpecifiedActivity = context.getPackageManager().getLaunchIntentForPackage(packageName);
							// No launch intent: stop quietly.
							if (startSpecifiedActivity == null) {
								return;
							}
							startSpecifiedActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try{
								context.startActivity(startSpecifiedActivity);
							}catch(Exception e1){
								e1.printStackTrace();
							}
						}else{
							startDownload(getMovieAppDownloadText(), getMovieDownloadProgressBar());
						}
					}
				}
			} else {
				LogUtil.i("PopupAdManager", "showMovie --downLoadApp");
				// Not installed, so download it using the movie-app label and progress bar.
				startDownload(getMovieAppDownloadText(), getMovieDownloadProgressBar());
			}
		}

	}

	/**
	 * 去购物
	 */
	private void openShopping() {
		if (activity == null) {
			return;
		}
		if (adData.shopInfo == null) {
			return;
		}
		// The popup closes before the channel switch.
		dismissPopup();
		activity.watchShopChannel(adData.shopInfo);
	}

	/**
	 * 供外部调用，取消弹窗---
	 */
	public void dismissPopup() {
		// Does nothing when the layout was never built or the window is already hidden.
		PopupWindow adPop = getPopupWindow();
		if (adPop != null) {
			if (adPop.isShowing()) {
				adPop.dismiss();
			}
		}
	}

	/**
	 * 弹窗显示的父布局
	 * @param viewGroup
	 */
	public PopupAdManager setContainer(ViewGroup viewGroup) {
		// A new live screen (the app started again in the same process) gets its own popup layout,
		// made in its own context.
		if (viewGroup != this.container) {
			this.popFrameLayout = null;
			this.context = viewGroup.getContext();
		}
		this.container = viewGroup;
		return instance;
	}

	/**
	 * 加载广告
	 * @param adIdNew
	 */
	public void loadAd(String adIdNew) {
		// Empty id: the previously loaded ad stays as it is.
		if (TextUtils.isEmpty(adIdNew)) {
			return;
		}
		try {
			if (adIdNew.length() > 0) {
				// A non-numeric id such as "12a" throws here; the catch cancels repeats and leaves
				// adData unchanged.
				this.popupJson = SoManagerUtil.getPopupAdJsonObject(Integer.parseInt(adIdNew));
				if (popupJson == null) {
					// No data for this id: stop any repeating ad.
					cancelRepeat();
					return ;
				}
			} else {
				return ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			//如果出现异常，则取消重复弹窗
			cancelRepeat();
			return ;
		}
		LogUtil.i("PopupAdManager", "PopupAdJsonObject = "+popupJson);
		if (popupJson != null) {
			// adId and adData change together, only on success.
			this.adId = adIdNew;
			this.adData = new PopupAdData(popupJson);
			adData.adId = adIdNew;
		}
	}

	/**
	 * 获取PopFrameLayout中的下载进度条
	 */
	public RoundProgressBar getDownloadProgressBar() {
		if (popFrameLayout != null) {
			return popFrameLayout.getDownloadPb();
		}
		return null;
	}

	/**
	 * 获取PopFrameLayout中的影片应用下载进度条
	 */
	public RoundProgressBar getMovieDownloadProgressBar() {
		if (popFrameLayout != null) {
			return popFrameLayout.getMovieAppDownloadPb();
		}
		return null;
	}

	/**
	 * 获取popFrameLayout的下载按钮
	 */
	public TextView getAppDownloadText() {
		if (popFrameLayout != null) {
			return popFrameLayout.getAppDownloadTextView();
		}
		return null;
	}

	/**
	 * 创建弹窗中的星级评分
	 * @param context
	 */
	public RatingBar createRatingBar(Context context) {
		// A fresh layout is inflated on each call; the bar is made unfocusable so focus stays on
		// the popup.
		View ratingbarLayout = View.inflate(context, R.layout.ratingbar, null);
		RatingBar appStar = (RatingBar) ratingbarLayout.findViewById(R.id.ratingbar_chartlet_app_star);
		appStar.setFocusable(false);
		return appStar;
	}

	/**
	 * 安排显示弹窗，在某个时间段显示
	 *
	 */
	public void scheduleShow(String adIdNew) {
		// The pending show is removed first, so at most one is queued; even a rejected call
		// cancels the earlier one.
		handler.removeMessages(SHOW_POPUPAD);
		if (!TextUtils.equals(adIdNew, adId)) {
			return;
		}
		if (adData == null) {
			return ;
		}
		if (!canShow()) {
			return;
		}
		this.lastShowTime = System.currentTimeMillis();
		// The delay is in milliseconds, e.g. delaySeconds 5 gives 5000.
		handler.sendEmptyMessageDelayed(SHOW_POPUPAD, adData.delaySeconds * 1000);
	}

	/**
	 * 判断广告类型是否能显示
	 */
	private boolean canShow() {
		if (adData == null ) {
			return false;
		}
		if (popupJson == null) {
			return false;
		}
		switch (adData.adType) {
		case 0:
		case 3:
			return true;
		case 1:
			// A movie ad is held back while a download runs.
			return !downloading; 

		case 2:
			// An app ad shows only when the app is missing and no download is running.
			return isAppMissing(context, adData.packageName) && !downloading;
		}
		// Unknown ad types never show.
		return false;
	}

	/**
	 * 取消待显示的弹窗
	 */
	public void cancelShow() {
		handler.removeMessages(SHOW_POPUPAD);
	}

	private static final int SHOW_POPUPAD = 1;
	private static final int REPEAT_SHOW = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that built the manager, so shows
	 * and repeats run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_POPUPAD:
				LogUtil.i("PopupAdManager", "popupmsg--SHOW_POPUPAD -->");
				showPopup();
				break;
			case REPEAT_SHOW:
				if (liveControllerManager != null) {
					liveControllerManager.repeatShow(adId);
					// repeatInterval is used directly as milliseconds and reschedules this
					// message, so repeats continue until cancelRepeat or clearMessages.
					if (adData.repeatInterval > 0) {
						handler.sendEmptyMessageDelayed(REPEAT_SHOW, adData.repeatInterval);
					}
				}
				break;
			}
		}
	};

	/**
	 * 显示弹窗
	 */
	public void showPopup() {
		if (container == null) {
			return;
		}
		if (adData == null) {
			return ;
		}
		// The layout is built once per container, fills its parent and is reused; setData
		// refreshes its content on each show.
		if (popFrameLayout == null) {
			LogUtil.i("PopupAdManager", "popupmsg-->mPopFrameLayout = "+popFrameLayout);
			popFrameLayout = new PopFrameLayout(context, container, adData, createRatingBar(context));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			popFrameLayout.setLayoutParams(layoutParams);
			container.addView(popFrameLayout);
		}
		LogUtil.i("PopupAdManager", "popupmsg-->setData = "+adData);
		popFrameLayout.setData(adData, container);

		if (liveControllerManager != null) {
			liveControllerManager.isRepeatShow(false);
		}

		if (popFrameLayout != null) {
			popFrameLayout.setVisibility(View.VISIBLE);
			popFrameLayout.setEnabled(true);
			popFrameLayout.setFocusable(true);
			popFrameLayout.requestFocus();
		}

		// The show is reported to analytics, to ReportUtil and to SoManagerBridge.
		if (adData != null && context != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("url",adData.url);
			String title = "标题为空";
			if (!TextUtils.isEmpty(adData.title)) {
				title = adData.title;
			}
			map.put("title", title);
			MobclickAgent.onEvent(context, "live_xw_popup_ad_show", map);
			ReportUtil.reportShow(context, buildEntryTag("弹窗广告"), title, adData.url);
            SoManagerBridge.noticePopAdShow(adData.adId,adData.reportTag);
		}
	}

	private String buildEntryTag(String tag) {
		String entry = liveControllerManager != null ? liveControllerManager.getEntry() : null;
		if(!TextUtils.isEmpty(entry)){
			tag = entry + "|&" + tag;
		}
		return tag;
	}


	/**
	 * 设置直播控制器
	 * @param liveControllerManager
	 */
	public void setLiveController(LiveControllerManager liveControllerManager) {
		this.liveControllerManager = liveControllerManager;
	}
	/**
	 * 安排重复弹窗广告
	 */
	public void scheduleRepeat() {
		// Only a positive interval repeats, e.g. 0 schedules nothing.
		if (adData == null || adData.repeatInterval <= 0) {
			return ;
		}
		handler.sendEmptyMessageDelayed(REPEAT_SHOW, adData.repeatInterval);
	}


	/**
	 * 取消重复弹窗广告
	 */
	public void cancelRepeat() {
		handler.removeMessages(REPEAT_SHOW);
	}

	/**
	 * 判断应用是否需要下载
	 * @return 应用未安装时返回true
	 */
	public boolean isAppMissing(Context context, String packageName) {
		// Null or empty input counts as installed, so nothing is downloaded.
		if (context == null || packageName == null || packageName.isEmpty()) {
			return false;
		}
		if (appList == null || appList.isEmpty()) {
			appList = AppListUtil.getInstalledPackages(context);
			LogUtil.i("PopupAdManager", "showMovie =mAppList = " + appList);
		}
		// This branch checks adData.packageName, not the argument. It rewrites that field to whichever of
		// the pair is installed, preferring net.myvst.v2.
		if ("net.myvst.v2".equals(adData.packageName) || "com.brivelia.itv52.v1".equals(adData.packageName)) {
			LogUtil.i("PopupAdManager", "mExitInfo.pkname = " + adData.packageName);
			if (appList.contains("net.myvst.v2")) {
				adData.packageName = "net.myvst.v2";
				return false;
			}else if (appList.contains("com.brivelia.itv52.v1")) {
				adData.packageName = "com.brivelia.itv52.v1";
				return false;
			}else {
				return true;
			}
		} 
		// Other packages are looked up as given.
		return !appList.contains(packageName);
	}

	/**
	 * 刷新焦点
	 */
	public void refreshFocus() {
		if (popFrameLayout != null) {
			LogUtil.i("PopupAdManager", "popupmsg--->" + popFrameLayout);
			PopupWindow adPop = getPopupWindow();
			LogUtil.i("PopupAdManager", "popupmsg--->" + adPop + ",,,,adPop --- = " + (adPop == null ? null : adPop.isShowing()));
			if (adPop != null) {
				// Focus is moved back only while the popup window is showing.
				if (adPop.isShowing()) {
					popFrameLayout.setFocusable(true);
					popFrameLayout.requestFocus();
					LogUtil.i("PopupAdManager", "popupmsg--->requestFocus = " +popFrameLayout.hasFocus());
				}
			}
		}
	}

	/**
	 * 清空appList
	 */
	public static void clearAppList() {
		if (appList != null) {
			if (!appList.isEmpty()) {
				// The list is emptied rather than nulled; isAppMissing reloads it when empty.
				appList.clear();
			}
		}
	}
}
