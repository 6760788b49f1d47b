/*
 * Full-screen exit dialog for the live activity that shows one recommendation layout, chosen by
 * ExitInfo.type, next to exit and settings controls. show() hides the inflated layouts and calls
 * one showX method. Each showX inflates its ViewStub once, rebinds the shared button and version
 * fields from that layout through the bindX helpers, loads images with Glide and reports the
 * impression. onClick handles exit, settings and the main action; the action may launch an app,
 * start a download or switch channels on the activity. isPackageMissing records targetPackage,
 * which launchApp and launchPackageFallback then read, so it must run before them.
 */
package com.brivelia.live.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.LinearLayout;
import com.brivelia.autofitviews.RatingBar;
import com.brivelia.autofitviews.RecyclerView;
import com.brivelia.autofitviews.RelativeLayout;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.ReportUtil;
import com.brivelia.dev.common.util.NumberUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.VstLiveActivity;
import com.brivelia.live.epg.ExitInfo;
import com.brivelia.live.util.AppDownloadTask;
import com.brivelia.live.util.AppListUtil;
import com.brivelia.live.popupad.CircularGifImageView;
import com.brivelia.autofitviews.MarqueeTextView;
import com.brivelia.player.Media.LivePPVideo;
import com.brivelia.player.parse.SoManagerBridge;
import com.stats.StatsReporter;
import com.xw.app.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for the exit, settings and action controls of every layout, and the focus colour
 * of the action button. The constructor casts its Context to VstLiveActivity, so the dialog can
 * only be built with that activity.
 */
public class ExitDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Log tag for every LogUtil call here, including the static putExtrasFromString.
     */
    private static final String TAG = "a";

    /**
     * Drives which layout show() picks; null leads to the no-recommendation layout. Replacing it
     * through setExitInfo only changes what the next show() draws.
     */
    private ExitInfo exitInfo;
    private Context context;
    private VstLiveActivity activity;


    private TextView movieTitle;
    private TextView movieSubtitle;
    private TextView movieScore;
    private ImageView movieBg;
    private ImageView movieIcon;
    private View movieView;
    private View bigShowView;

    private ImageView shopImage;
    private View shopView;

    private ImageView appIcon;
    private TextView appName;
    private TextView appScore;
    private RatingBar appRatingBar;
    private RelativeLayout appLayout;

    /**
     * Views of the separate full-screen download dialog, created once by initDownloadDialog and
     * filled by startDownload.
     */
    private ProgressBar downloadProgress;
    private Dialog downloadDialog;
    private TextView downloadAppName;
    private TextView downloadAppSize;

    /**
     * Action button parts, rebound by bindDownloadViews from whichever layout was shown last;
     * onClick, onFocusChange and reportShow read them at call time.
     */
    private ImageView downloadIcon;
    private TextView downloadOrWatchText;
    private LinearLayout downloadOrWatchLayout;

    /**
     * Settings and exit texts, rebound per layout by bindSettingExitViews; most layouts give the
     * exit text default focus.
     */
    private TextView settingText;
    private TextView exitText;

    /**
     * Told about a dismissal only when suppressListener is false at the time dismiss() runs.
     */
    private ExitListener listener;

    private RecommendAdapter recommendAdapter = null;
    private TextView threeSettingText;
    private TextView threeExitText;
    private RecyclerView recommendList;
    private View threeRecommendView;
    private TextView versionText;
    private TextView sourceText;
    private View noRecommendView;
    private View exitButton;
    private View settingButton;
    /**
     * Moved forward only after more than 30 s. For example, with shows at 0 s, 20 s and 45 s it
     * holds 0 s, 0 s and 45 s, because 20 s is not over the limit but 45 s is.
     */
    private long lastRefreshTime;
    /**
     * Bound to the looper of the thread that built the dialog. Every message it gets is the 2 s
     * timeout queued by dispatchKeyEvent, so handling one drops the partial arrow-key sequence.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            pendingKeyCode = -1;
        }
    };
    /**
     * Created on the first click and reused; each click branch writes both the recommend_type and
     * menu_title keys before sending, so earlier values are overwritten.
     */
    private ArrayMap<String, String> statsMap = null;
    private View bigPosterView;
    /**
     * Set by show(); dispatchKeyEvent ignores a back release that comes within 500 ms of it.
     */
    private long showTime = 0;
    /**
     * Optional prefix for ReportUtil event names; see withPrefix.
     */
    private String eventPrefix = null;
    /**
     * Static, so every instance shares it. It is loaded on the first lookup and loaded again
     * whenever it is empty, which clearInstalledCache arranges.
     */
    private static ArrayList<String> installedPackages;
    private View adView;
    /**
     * Becomes true after the first initFlyView and is not reset here, so later focus changes move
     * the existing fly view through moveFlyView.
     */
    private boolean flyVisible = false;
    /**
     * Reused buffer for getLocationInWindow, holding x then y of the focused item.
     */
    private int[] location = new int[2];
    /**
     * Set just before a dismissal that must not reach the listener; dismiss() clears it again
     * afterwards, and show() clears it as well.
     */
    private boolean suppressListener = false;
    /**
     * Keeps the spacing decoration from being added again on later shows of the three-item layout,
     * where each added decoration would widen the gaps further.
     */
    private boolean decorationAdded;
    /**
     * Set when the three-item layout is shown more than 30 s after the last refresh; bindItem then
     * updates lastRefreshTime and clears the flag at the last position.
     */
    private boolean timeExpired;
    /**
     * Holds a container only after the ad layout has been inflated; it stays null for the other
     * types.
     */
    private ViewGroup movieContainer = null;
    /**
     * Written by each isPackageMissing call; for the two alternate package names it holds
     * whichever one is installed.
     */
    private String targetPackage;
    /**
     * Key code of the last arrow accepted in the up, down, left, right sequence, or -1 when no
     * sequence is in progress.
     */
    private int pendingKeyCode = -1;

    public ExitDialog(Context context, ExitInfo exitInfo) {
        super(context, R.style.exit_dialog);
        // Android requires window features to be requested before content is set, so this line has
        // to stay ahead of setLayout().
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setLayout();
        this.context = context;
        // Throws ClassCastException when the context is not a VstLiveActivity.
        this.activity = (VstLiveActivity) context;
        this.exitInfo = exitInfo;

        // Type 11 inflates the ad layout during construction, so getMovieContainer() is non-null
        // before the first show(). context and exitInfo are assigned first because showAd uses
        // them. Only a show() reports it shown.
        if(this.exitInfo != null && this.exitInfo.type == 11) {
            this.showAd(false);
        }
    }

    /**
     * Layouts already shown are not refreshed; the new info only takes effect at the next show().
     */
    public void setExitInfo(ExitInfo exitInfo) {
        this.exitInfo = exitInfo;
    }

    /**
     * Inflates the root layout that holds every ViewStub; the showX methods find their stubs in
     * it.
     */
    private void setLayout() {
        this.setContentView(R.layout.ly_exit_dialog);
    }

    @Override
    public void onClick(View view) {
        // Created lazily on the first click.
        if (this.statsMap == null) {
            this.statsMap = new ArrayMap<>();
        }

        int viewId = view.getId();
        // The three ids are the exit controls of the no-recommendation layout, the
        // single-recommendation layouts and the three-item layout.
        if (viewId == R.id.exit_exit || viewId == R.id.txt_exit_exit || viewId == R.id.txt_three_exit_exit) {
            StatsReporter.reportClick(this.getContext(), "退出");
            if (this.activity.liveController != null) {
                this.activity.liveController.leaveWatchShopChannel();
            }

            // Only on one device whose model and product join to exactly this string does the
            // controller also detach.
            if ("mygica TV box_stvmc".equals(Build.MODEL + "_" + Build.PRODUCT)) {
                this.activity.liveController.onDetached();
            }

            // With a recommendation the label comes from getRecommendTypeName; without one a fixed
            // label is used.
            if (this.exitInfo != null) {
                String menuTitle = this.getRecommendTypeName(this.exitInfo.type);
                this.statsMap.put("recommend_type", menuTitle);
            } else {
                this.statsMap.put("recommend_type", "无推荐退出");
            }

            this.statsMap.put("menu_title", "退出");
            // The exit time, the close call and both analytics events all run before playback
            // stops and the activity finishes.
            LivePPVideo.setExitTime(System.currentTimeMillis());
            SoManagerBridge.avcAnalyticClose();
            MobclickAgent.onEvent(this.context, "live_back_show_click", this.statsMap);
            MobclickAgent.onKillProcess(this.context);
            this.activity.stopProgramPlay();
            this.activity.finish();
        } else if (viewId == R.id.exit_setting || viewId == R.id.txt_exit_setting || viewId == R.id.txt_three_exit_setting) {
            StatsReporter.reportClick(this.getContext(), "设置");
            this.activity.liveController.showSeting();
            if (this.exitInfo != null) {
                // This switch labels types 1 to 5 only; types 6 and up fall to the default label,
                // unlike getRecommendTypeName.
                switch (this.exitInfo.type) {
                    case 1:
                        this.statsMap.put("recommend_type", "影片");
                        break;
                    case 2:
                        this.statsMap.put("recommend_type", "应用");
                        break;
                    case 3:
                        this.statsMap.put("recommend_type", "活动");
                        break;
                    case 4:
                        this.statsMap.put("recommend_type", "三个推荐位");
                        break;
                    case 5:
                        this.statsMap.put("recommend_type", "频道");
                        break;
                    default:
                        this.statsMap.put("recommend_type", "正常退出");
                }
            } else {
                this.statsMap.put("recommend_type", "正常退出");
            }

            this.statsMap.put("menu_title", "设置");
            MobclickAgent.onEvent(this.context, "live_back_show_click", this.statsMap);
            // Dismisses without telling the listener, since the settings screen opened above takes
            // over.
            this.suppressListener = true;
            this.dismiss();
        } else if (viewId == R.id.llayout_exit_downloadorwatch) {
            StatsReporter.reportClick(this.getContext(), this.downloadOrWatchText.getText().toString().trim());
            this.suppressListener = true;
            this.dismiss();
            if (this.activity.liveController != null) {
                this.activity.liveController.leaveWatchShopChannel();
            }

            if (this.exitInfo != null) {
                String recommendType = this.getRecommendTypeName(this.exitInfo.type);
                // The big-poster types pair with the plain ones: 7 acts like 1, 6 like 2, 8 like 3
                // and 9 like 5. Type 4 and any other type only get reported.
                switch (this.exitInfo.type) {
                    case 1:
                    case 7:
                        this.launchRecommend();
                        break;
                    case 2:
                    case 6:
                        // This call also sets targetPackage, which launchRecommend then starts,
                        // for example the installed one of the two alternate package names.
                        if (this.isPackageMissing(this.context, this.exitInfo.packageName)) {
                            this.startDownload(this.exitInfo.downloadUrl, this.exitInfo.appName, this.exitInfo.packageName, "");
                        } else {
                            this.launchRecommend();
                        }
                        break;
                    case 3:
                    case 8:
                        // The link field is passed as the shop channel to watch.
                        this.activity.watchShopChannel(this.exitInfo.link);
                        break;
                    case 4:
                    default:
                        break;
                    case 5:
                    case 9:
                        // The link field is passed as the channel's vid.
                        this.activity.changeChannelByVid(this.exitInfo.link);
                }

                this.statsMap.put("recommend_type", recommendType);
            }

            this.statsMap.put("menu_title", "打开");
            // Reports a click for every action type, including the ones that did nothing above;
            // playback then stops.
            this.showDownloadToast();
            MobclickAgent.onEvent(this.context, "live_back_show_click", this.statsMap);
            this.activity.stopProgramPlay();
        }

    }

    /**
     * Hides each layout that has been inflated; a null field means its stub was never inflated and
     * is skipped.
     */
    private void hideAllViews() {

        if (this.movieView != null) {
            this.movieView.setVisibility(View.GONE);
        }

        if (this.bigPosterView != null) {
            this.bigPosterView.setVisibility(View.GONE);
        }

        if(this.bigShowView != null) {
            this.bigShowView.setVisibility(View.GONE);
        }

        if (this.noRecommendView != null) {
            this.noRecommendView.setVisibility(View.GONE);
        }

        if (this.threeRecommendView != null) {
            this.threeRecommendView.setVisibility(View.GONE);
        }

        if (this.adView != null) {
            this.adView.setVisibility(View.GONE);
        }

        if (this.appLayout != null) {
            this.appLayout.setVisibility(View.GONE);
        }

    }

    private void showAppRecommend() {
        // A ViewStub can inflate only once and afterwards can no longer be found by id, so the
        // cached field is the guard.
        if (appLayout == null) {
            ViewStub showAppViewStub = (ViewStub) this.findViewById(R.id.viewstub_exit_recommend_app);
            if (showAppViewStub != null) {
                View view = showAppViewStub.inflate();
                appLayout = view.findViewById(R.id.rlayout_recommend_app);
                appIcon = view.findViewById(R.id.img_app_icon);
                appName = view.findViewById(R.id.txt_app_name);
                appRatingBar = view.findViewById(R.id.ratingbar_app_star);
                appScore = view.findViewById(R.id.txt_app_score);
                if (downloadIcon != null && View.GONE == downloadIcon.getVisibility()) {
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // The bind calls must come first: bindDownloadClick and refreshVersionInfo use the fields
        // that bindDownloadViews and bindVersionViews set from this layout.
        if (appLayout != null) {
            appLayout.setVisibility(View.VISIBLE);
            bindDownloadViews(appLayout);
            bindVersionViews(appLayout);
            // A missing icon view reports the error to the activity and stops, leaving the layout
            // visible but unfilled.
            if (appIcon == null) {
                activity.onExitDialogError();
                return;
            }
            bindDownloadClick();
            refreshVersionInfo();
            // The score is halved into stars, so "8.6" gives 4.3; text that does not parse gives
            // 4.5. The score text itself is shown unchanged.
            if (!TextUtils.isEmpty(exitInfo.score)) {
                try {
                    appRatingBar.setRating(Float.parseFloat(exitInfo.score) / 2);
                } catch (Exception e) {
                    appRatingBar.setRating(4.5f);
                    e.printStackTrace();
                }
                appRatingBar.setFocusable(false);
                appScore.setText(exitInfo.score);
            }
            if (!TextUtils.isEmpty(exitInfo.appName)) {
                appName.setText(exitInfo.appName);
            }
            if (!TextUtils.isEmpty(exitInfo.appIcon)) {
                Glide.with(context).load(exitInfo.appIcon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.appIcon);
            }
            downloadOrWatchText.setText(R.string.exit_download);
            // focusMode 1 puts focus on the action button; any other value puts it on exit.
            if (exitInfo.focusMode == 1) {
                this.downloadOrWatchLayout.requestFocus();
            } else {
                this.exitText.requestFocus();
            }

            // Only moves the refresh time after more than 30 s; see lastRefreshTime.
            if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                lastRefreshTime = System.currentTimeMillis();
            }
            reportShow("推荐应用");
        }
    }

    /**
     * Used for types 1 and 5 and for type 2 when the app is installed (see show()); the action
     * text reads as watch.
     */
    private void showMovieRecommend() {

        if (this.movieView == null) {
            ViewStub showMovie = (ViewStub) this.findViewById(R.id.viewstub_exit_recommend_movie);
            LogUtil.i(TAG, "viewStub = " + showMovie);
            if (showMovie != null) {
                View view = showMovie.inflate();
                this.movieView = view.findViewById(R.id.rl_recommend_movie);
                this.movieIcon = view.findViewById(R.id.img_movie_icon);
                this.movieBg = view.findViewById(R.id.img_movie_bg);
                this.movieTitle = view.findViewById(R.id.txt_movie_title);
                this.movieSubtitle = view.findViewById(R.id.txt_movie_subtitle);
                this.movieScore = view.findViewById(R.id.txt_movie_score);

                // The inflated layout has no download step, so the icon left from an earlier
                // binding is hidden.
                if (this.downloadIcon != null && View.VISIBLE == this.downloadIcon.getVisibility()) {
                    this.downloadIcon.setVisibility(View.GONE);
                }
            }
        }

        if (this.movieView != null) {
            this.movieView.setVisibility(View.VISIBLE);
            this.bindDownloadViews(this.movieView);
            this.bindVersionViews(this.movieView);
            if (this.movieIcon == null) {
                this.activity.onExitDialogError();
            } else {
                this.bindDownloadClick();
                this.refreshVersionInfo();
                LogUtil.i(TAG, "mExitInfo.icon = " + exitInfo.icon);
                // The icon is loaded even when empty; the error drawable then shows.
                Glide.with(context).load(this.exitInfo.icon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.movieIcon);
                if (!TextUtils.isEmpty(this.exitInfo.background) && this.movieBg != null) {
                    Glide.with(context).load(this.exitInfo.background).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.movieBg);
                }

                if (!TextUtils.isEmpty(this.exitInfo.title)) {
                    this.movieTitle.setText(this.exitInfo.title);
                }

                if (!TextUtils.isEmpty(this.exitInfo.subtitle)) {
                    this.movieSubtitle.setText(this.exitInfo.subtitle);
                }

                if (!TextUtils.isEmpty(this.exitInfo.score)) {
                    this.movieScore.setText(this.exitInfo.score + "分");
                }

                this.movieTitle.getPaint().setFakeBoldText(true);
                this.downloadOrWatchText.setText(R.string.exit_go_watch);
                if (exitInfo.focusMode == 1) {
                    this.downloadOrWatchLayout.requestFocus();
                } else {
                    this.exitText.requestFocus();
                }

                // Type 5 is reported with the channel label; every other type reaching here,
                // including an installed type 2, is reported with the movie label.
                String recommendType = this.exitInfo.type == 5 ? "频道" : "影片";
                if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                    lastRefreshTime = System.currentTimeMillis();
                }
                // Writes the same version and source text that refreshVersionInfo already set
                // above.
                versionText.setText(String.format(this.context.getResources().getString(R.string.exit_version), this.getVersionName()));
                sourceText.setText(this.getSourceText());

                this.reportShow("推荐" + recommendType);
            }
        }
    }

    /**
     * Type 3 layout: a single activity image with a look-at-activity action.
     */
    private void showShopRecommend() {
        if (this.shopView == null) {
            ViewStub showShopViewStub = (ViewStub) this.findViewById(R.id.viewstub_exit_recommend_shop);
            if (showShopViewStub != null) {
                View view = showShopViewStub.inflate();
                this.shopView = view.findViewById(R.id.rl_recommend_shop);
                this.shopImage = view.findViewById(R.id.img_shop_ad);
                if (this.downloadIcon != null && View.VISIBLE == this.downloadIcon.getVisibility()) {
                    this.downloadIcon.setVisibility(View.GONE);
                }
            }
        }

        if (this.shopView != null) {
            this.shopView.setVisibility(View.VISIBLE);
            this.bindDownloadViews(this.shopView);
            this.bindVersionViews(this.shopView);
            if (this.shopImage == null) {
                this.activity.onExitDialogError();
            } else {

                this.bindDownloadClick();
                this.refreshVersionInfo();
                Glide.with(context).load(this.exitInfo.icon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.shopImage);
                this.downloadOrWatchText.setText(R.string.exit_look_at_activity);
                if (exitInfo.focusMode == 1) {
                    this.downloadOrWatchLayout.requestFocus();
                } else {
                    this.exitText.requestFocus();
                }
                if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                    lastRefreshTime = System.currentTimeMillis();
                }
                reportShow("推荐活动");
            }
        }
    }

    /**
     * Type 4 layout: a horizontal list of exitInfo.items with its own exit and settings texts and
     * no action button.
     */
    private void showThreeRecommend() {
        LogUtil.i(TAG, "mExitInfo.app --- = " + exitInfo.type);

        if (this.threeRecommendView == null) {
            ViewStub threeRecommendStub = (ViewStub) this.findViewById(R.id.viewstub_exit_three_recommend);
            if (threeRecommendStub != null) {
                View view = threeRecommendStub.inflate();
                threeRecommendView = view.findViewById(R.id.rl_recommend_three);
                recommendList = view.findViewById(R.id.rv_exit_recommon_movie);
                threeExitText = view.findViewById(R.id.txt_three_exit_exit);
                threeSettingText = view.findViewById(R.id.txt_three_exit_setting);
                // The fly layout and image are owned by the adapter, which moves them onto
                // whichever item has focus.
                android.widget.RelativeLayout flyLayout = view.findViewById(R.id.relative_move);
                android.widget.ImageView flyView = view.findViewById(R.id.animation_imageview);
                recommendAdapter = new RecommendAdapter(flyLayout, flyView);
            }
        }

        if (this.threeRecommendView != null) {
            this.threeRecommendView.setVisibility(View.VISIBLE);
            bindVersionViews(this.threeRecommendView);
            // This layout has no exit text bound through bindSettingExitViews, so focus and clicks
            // are wired directly on the three-item texts.
            if (this.recommendList == null) {
                this.activity.onExitDialogError();
            } else {
                this.refreshVersionInfo();
                // A fresh horizontal layout manager is set on each show.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recommendList.setLayoutManager(layoutManager);
                this.threeExitText.setOnClickListener(this);
                this.threeSettingText.setOnClickListener(this);
                this.threeExitText.requestFocus();

                // Unlike the other layouts, this one only flags the expiry; the adapter moves
                // lastRefreshTime while binding items.
                if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                    timeExpired = true;
                }
                // Setting the adapter again on every show makes the list bind all its items from
                // the current exitInfo.items.
                recommendList.setAdapter(recommendAdapter);
                if (!decorationAdded) {
                    LogUtil.i(TAG, "spaceItemDecoration = " + ScreenParameter.getFitSize(context, 22));
                    // The right-hand gap is 22 design units scaled by ScreenParameter to the
                    // screen.
                    SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(ScreenParameter.getFitSize(context, 22));
                    recommendList.addItemDecoration(spaceItemDecoration);
                    decorationAdded = true;
                }
                reportShow("三个推荐");
            }
        }
    }

    /**
     * Types 6 to 9: one large image with an action button whose text depends on whether the app is
     * installed.
     */
    private void showBigPoster() {
        if (this.bigPosterView == null) {
            ViewStub posterStub = (ViewStub) this.findViewById(R.id.viewstub_exit_recommend_big_poster);
            LogUtil.i(TAG, "viewStub = " + posterStub);
            if (posterStub != null) {
                View view = posterStub.inflate();
                this.bigPosterView = view.findViewById(R.id.rl_recommend_big_poster);
                // movieBg is shared with the other layouts and is repointed at this layout's image
                // on inflation.
                this.movieBg = view.findViewById(R.id.img_movie_bg);

                if (this.downloadIcon != null && View.VISIBLE == this.downloadIcon.getVisibility()) {
                    this.downloadIcon.setVisibility(View.GONE);
                }
            }
        }

        if (this.bigPosterView != null) {
            this.bigPosterView.setVisibility(View.VISIBLE);
            this.bindDownloadViews(this.bigPosterView);
            this.bindVersionViews(this.bigPosterView);

            this.bindDownloadClick();
            this.refreshVersionInfo();
            LogUtil.i(TAG, "mExitInfo.icon = " + exitInfo.icon);

            if (!TextUtils.isEmpty(this.exitInfo.icon) && this.movieBg != null) {
                Glide.with(context).load(this.exitInfo.icon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.movieBg);
            }

            // Only app and movie posters (6 and 7) whose package is missing offer a download; type
            // 8, type 9 or an installed app show the watch text and hide the download icon.
            if ((this.exitInfo.type == 6 || this.exitInfo.type == 7) && isPackageMissing(context, exitInfo.packageName)) {
                this.downloadOrWatchText.setText(R.string.exit_download);
                if (this.downloadIcon != null && View.GONE == this.downloadIcon.getVisibility()) {
                    this.downloadIcon.setVisibility(View.VISIBLE);
                }
            } else {
                this.downloadOrWatchText.setText(R.string.exit_go_watch);
                if (this.downloadIcon != null && View.VISIBLE == this.downloadIcon.getVisibility()) {
                    this.downloadIcon.setVisibility(View.GONE);
                }
            }
            if (exitInfo.focusMode == 1) {
                this.downloadOrWatchLayout.requestFocus();
            } else {
                this.exitText.requestFocus();
            }

            // The label is computed before the refresh bookkeeping and passed to reportShow.
            String infoType = getRecommendTypeName(this.exitInfo.type);
            if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                lastRefreshTime = System.currentTimeMillis();
            }
            versionText.setText(String.format(this.context.getResources().getString(R.string.exit_version), this.getVersionName()));
            sourceText.setText(this.getSourceText());
            this.reportShow(infoType);
        }
    }

    /**
     * Type 10: a large image with only exit and settings, so bindSettingExitViews is used instead
     * of bindDownloadViews and focus always goes to exit.
     */
    private void showBigShow() {
        if (this.bigShowView == null) {
            ViewStub bigShowStub = (ViewStub) this.findViewById(R.id.viewstub_exit_recommend_big_show);
            LogUtil.i(TAG, "viewStub = " + bigShowStub);
            if (bigShowStub != null) {
                View view = bigShowStub.inflate();
                this.bigShowView = view.findViewById(R.id.rl_recommend_big_show);
                this.movieBg = view.findViewById(R.id.img_movie_bg);
            }
        }

        if (this.bigShowView != null) {
            this.bigShowView.setVisibility(View.VISIBLE);
            this.bindSettingExitViews(this.bigShowView);
            this.bindVersionViews(this.bigShowView);
            this.bindExitClicks();
            this.refreshVersionInfo();
            LogUtil.i(TAG, "mExitInfo.icon = " + exitInfo.icon);

            if (!TextUtils.isEmpty(this.exitInfo.icon) && this.movieBg != null) {
                Glide.with(context).load(this.exitInfo.icon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.movieBg);
            }
            this.exitText.requestFocus();
            String infoType = getRecommendTypeName(this.exitInfo.type);
            if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                lastRefreshTime = System.currentTimeMillis();
            }
            versionText.setText(String.format(this.context.getResources().getString(R.string.exit_version), this.getVersionName()));
            sourceText.setText(this.getSourceText());
            this.reportShow(infoType);
        }
    }

    /**
     * Type 11. Called with false from the constructor, so the layout and movieContainer exist
     * early without reporting, and with true from show().
     */
    private void showAd(boolean report) {
        if (this.adView == null) {
            ViewStub adViewStub = (ViewStub) this.findViewById(R.id.viewstub_exit_ad_show);
            LogUtil.i(TAG, "viewStub = " + adViewStub);
            if (adViewStub != null) {
                View view = adViewStub.inflate();
                this.adView = view.findViewById(R.id.rl_ad);
                this.movieBg = view.findViewById(R.id.img_movie_bg);
                // The container exposed by getMovieContainer.
                this.movieContainer = view.findViewById(R.id.llayout_recommend_movie);
            }
        }

        if (this.adView != null) {
            this.adView.setVisibility(View.VISIBLE);

            this.bindSettingExitViews(this.adView);
            this.bindVersionViews(this.adView);
            this.bindExitClicks();
            this.refreshVersionInfo();

            LogUtil.i(TAG, "mExitInfo.icon = " + exitInfo.icon);
            if (!TextUtils.isEmpty(this.exitInfo.icon) && this.movieBg != null) {
                Glide.with(context).load(this.exitInfo.icon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.movieBg);
            }

            this.exitText.requestFocus();
            String infoType = getRecommendTypeName(this.exitInfo.type);
            if (System.currentTimeMillis() - lastRefreshTime > 30000) {
                lastRefreshTime = System.currentTimeMillis();
            }
            versionText.setText(String.format(this.context.getResources().getString(R.string.exit_version), this.getVersionName()));
            sourceText.setText(this.getSourceText());
            // Skipped when called from the constructor, so the impression is counted only when the
            // dialog is actually shown.
            if (report) {
                this.reportShow(infoType);
            }
        }
    }

    /**
     * Used when there is no exitInfo or its type is not handled by the other branches in show().
     */
    private void showNoRecommend() {
        if (this.noRecommendView == null) {
            ViewStub vsNoRecommended = (ViewStub) this.findViewById(R.id.viewstub_exit_no_recommend);
            if (vsNoRecommended != null) {
                View view = vsNoRecommended.inflate();

                this.noRecommendView = view.findViewById(R.id.rl_recommend_no);
                // This layout uses the exit_exit and exit_setting ids, which onClick accepts
                // alongside the text-view ids.
                this.exitButton = view.findViewById(R.id.exit_exit);
                this.settingButton = view.findViewById(R.id.exit_setting);
                this.versionText = view.findViewById(R.id.txt_exit_version);
                this.sourceText = view.findViewById(R.id.txt_exit_source);
            }
        }

        if (this.noRecommendView != null) {
            // Finds the same two version and source views that were stored at inflation time.
            this.bindVersionViews(this.noRecommendView);
            this.noRecommendView.setVisibility(View.VISIBLE);
            // A missing exit button reports the error and skips focus, clicks and reporting.
            if (this.exitButton == null) {
                this.activity.onExitDialogError();
            } else {
                this.refreshVersionInfo();
                this.exitButton.requestFocus();
                this.exitButton.setOnClickListener(this);
                this.settingButton.setOnClickListener(this);
                this.reportShow("无推荐退出");
            }
        }
    }

    @Override
    public void show() {
        // Clears a suppression flag that may be left over, so a normal dismissal reaches the
        // listener.
        this.suppressListener = false;
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog window fills the screen.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Hides what the previous show displayed before the new layout is chosen.
        this.hideAllViews();
        if (this.exitInfo != null) {
            // Type 2 with the app missing shows the app layout. Types 1 and 5, and type 2 with the
            // app installed, fail the second test and get the movie layout; for example, type 2
            // installed makes the part in brackets false. The other types then pick their layout
            // by number.
            if (2 == this.exitInfo.type && isPackageMissing(this.context, this.exitInfo.packageName)) {
                this.showAppRecommend();
            } else if (5 != this.exitInfo.type && 1 != this.exitInfo.type && (2 != this.exitInfo.type || isPackageMissing(this.context, this.exitInfo.packageName))) {
                if (3 == this.exitInfo.type) {
                    this.showShopRecommend();
                } else if (4 == this.exitInfo.type) {
                    this.showThreeRecommend();
                } else if (6 == this.exitInfo.type || 7 == this.exitInfo.type || 8 == this.exitInfo.type || 9 == this.exitInfo.type) {
                    this.showBigPoster();
                } else if (10 == this.exitInfo.type) {
                    this.showBigShow();
                } else if (11 == this.exitInfo.type) {
                    this.showAd(true);
                } else {
                    this.showNoRecommend();
                }
            } else {
                this.showMovieRecommend();
            }
        } else {
            this.showNoRecommend();
        }
        // Starts the 500 ms window in which dispatchKeyEvent ignores a back release.
        this.showTime = System.currentTimeMillis();
        // No arrow-key sequence carries over from an earlier showing.
        pendingKeyCode = -1;
        super.show();
    }

    public void setEventPrefix(String prefix) {
        this.eventPrefix = prefix;
    }

    /**
     * Sends the impression to MobclickAgent with the type, title, image address and action text,
     * and a show event through ReportUtil under the prefixed name.
     */
    private void reportShow(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("live_back_show", type);
        // These defaults are replaced only when exitInfo exists; an empty title or icon gets its
        // own fixed placeholder instead.
        String title = "无推荐退出";
        String imageUrl = "无推荐退出";
        if (this.exitInfo != null) {
            if (!TextUtils.isEmpty(this.exitInfo.title)) {
                title = this.exitInfo.title;
            } else {
                title = "标题为空";
            }

            if (!TextUtils.isEmpty(this.exitInfo.icon)) {
                imageUrl = this.exitInfo.icon;
            } else {
                imageUrl = "图片为空";
            }
        }

        map.put("title", title);
        map.put("url", imageUrl);

        // Reads the action text from whichever action button was bound last; if that view or its
        // text is null, a fixed fallback label is sent.
        map.put("function", (this.downloadOrWatchText != null && this.downloadOrWatchText.getText() != null) ? this.downloadOrWatchText.getText().toString() : "其它");
        MobclickAgent.onEvent(this.context, "live_back_show", map);
        ReportUtil.reportShow(this.context, withPrefix("退出广告"), title, imageUrl);
    }

    /**
     * With prefix "live", text "x" becomes "live|&x"; a null or empty prefix returns the text
     * unchanged.
     */
    private String withPrefix(String text) {
        return !TextUtils.isEmpty(eventPrefix) ? eventPrefix + "|&" + text : text;
    }

    /**
     * Reports the click under the recommendation's title, or under a fixed label when there is no
     * exitInfo, with the prefix applied.
     */
    private void showDownloadToast() {
        String title = exitInfo != null ? exitInfo.title : "退出广告";
        ReportUtil.reportClick(activity, withPrefix(title));
    }

    /**
     * Registered only on the action button by bindDownloadClick. The selected state follows focus,
     * and the text turns white when focused and semi-transparent white (alpha 0x9A) otherwise.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        view.setSelected(hasFocus);

        if (hasFocus) {
            this.downloadOrWatchText.setTextColor(Color.WHITE);
        } else {
            this.downloadOrWatchText.setTextColor(0x9AFFFFFF);
        }

    }


    /**
     * Also binds settings and exit, so a single call prepares every control that bindDownloadClick
     * wires. A layout without one of these ids leaves that field null.
     */
    private void bindDownloadViews(View view) {
        this.bindSettingExitViews(view);
        this.downloadOrWatchLayout = view.findViewById(R.id.llayout_exit_downloadorwatch);
        this.downloadIcon = view.findViewById(R.id.img_download_icon);
        this.downloadOrWatchText = view.findViewById(R.id.txt_exit_downloadorwatch);
    }

    /**
     * Called by every bind path, so exitText always points into the layout shown last.
     */
    private void bindSettingExitViews(View view) {
        this.settingText = view.findViewById(R.id.txt_exit_setting);
        this.exitText = view.findViewById(R.id.txt_exit_exit);
    }


    /**
     * Wires exit and settings first, then the action button if this layout has one.
     */
    private void bindDownloadClick() {
        this.bindExitClicks();
        if (this.downloadOrWatchLayout != null) {
            this.downloadOrWatchLayout.setOnClickListener(this);
            this.downloadOrWatchLayout.setOnFocusChangeListener(this);
        }

    }

    /**
     * Null checks cover layouts that lack either text.
     */
    private void bindExitClicks() {
        if (this.settingText != null) {
            this.settingText.setOnClickListener(this);
        }

        if (this.exitText != null) {
            this.exitText.setOnClickListener(this);
        }

    }

    /**
     * Must run before refreshVersionInfo, which writes to these fields without checking them.
     */
    private void bindVersionViews(View view) {
        versionText = view.findViewById(R.id.txt_exit_version);
        sourceText = view.findViewById(R.id.txt_exit_source);
    }

    /**
     * Fills the version from the format string and the source from getSourceText.
     */
    private void refreshVersionInfo() {
        String version = getVersionName();
        LogUtil.i(TAG, "setVerAndSource--version = " + version + ",source = " + Utils.getUmengChannel(ComponentContext.getContext()));
        versionText.setText(String.format(this.context.getResources().getString(R.string.exit_version), version));
        sourceText.setText(this.getSourceText());
    }

    /**
     * The empty-string concatenation always yields a String; a null version name becomes "null".
     */
    private String getVersionName() {
        return "" + Utils.getVesionName(ComponentContext.getContext());
    }

    /**
     * Sizes the fly layout's first child and the fly image to the focused item, puts the image at
     * x,y, and offsets the fly layout by the child's position so the child lands on x,y. With x
     * 300 and a child at 20, the layout's left margin becomes 280.
     */
    private void initFlyView(android.widget.RelativeLayout flyLayout, android.widget.ImageView flyView, final int width, final int height, final float x, final float y) {
        LogUtil.i(TAG, "fly--initFlyView--width =" + width + ",height =" + height + ",x =" + x + ",y = " + y);
        View child = flyLayout.getChildAt(0);
        android.widget.RelativeLayout.LayoutParams parentLayoutParams = (android.widget.RelativeLayout.LayoutParams) flyLayout.getLayoutParams();
        android.widget.RelativeLayout.LayoutParams icoLayoutParams = (android.widget.RelativeLayout.LayoutParams) child.getLayoutParams();
        icoLayoutParams.height = height;
        icoLayoutParams.width = width;
        child.setLayoutParams(icoLayoutParams);

        android.widget.RelativeLayout.LayoutParams flyLayoutParams = (android.widget.RelativeLayout.LayoutParams) flyView.getLayoutParams();
        flyLayoutParams.height = height;
        flyLayoutParams.width = width;
        flyLayoutParams.leftMargin = (int) x;
        flyLayoutParams.topMargin = (int) y;
        flyView.setLayoutParams(flyLayoutParams);
        parentLayoutParams.leftMargin = (int) (x - child.getX());
        parentLayoutParams.topMargin = (int) (y - child.getY());
        flyLayout.setLayoutParams(parentLayoutParams);
        flyLayout.setVisibility(View.VISIBLE);
        flyVisible = true;
    }


    /**
     * Keeps the first child's size and moves the layout so the child lands on toX,toY, using the
     * same offset as initFlyView.
     */
    private void moveFlyView(android.widget.RelativeLayout flyLayout, float toX, float toY) {
        LogUtil.i(TAG, "fly--toX = " + toX + ",toY = " + toY);
        if (flyLayout != null) {
            View child = flyLayout.getChildAt(0);
            android.widget.RelativeLayout.LayoutParams flyLayoutParams = (android.widget.RelativeLayout.LayoutParams) flyLayout.getLayoutParams();
            flyLayoutParams.leftMargin = (int) (toX - child.getX());
            flyLayoutParams.topMargin = (int) (toY - child.getY());
            flyLayout.setLayoutParams(flyLayoutParams);
        }
    }


    /**
     * Sends the download event, resets and shows the progress dialog, and runs AppDownloadTask on
     * ThreadUtil, which updates the given progress bar. Each call starts a new task.
     */
    public void startDownload(String downloadUrl, String appName, String packageName, String iconUrl) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", downloadUrl);
        map.put("name", appName);
        map.put("pkg", packageName);

        MobclickAgent.onEvent(this.context, "live_xw_exit_download", map);
        this.initDownloadDialog();
        this.downloadAppName.setText(appName);
        this.downloadProgress.setProgress(0);
        this.downloadDialog.show();
        AppDownloadTask downloadTask = new AppDownloadTask(this.context, downloadUrl, this.downloadProgress, packageName, iconUrl);
        // When the task finishes, the dialog is dismissed on the UI thread, whichever thread calls
        // onDownloadFinished.
        ThreadUtil.execute(downloadTask.setDownloadListener(new AppDownloadTask.DownloadListener() {
            @Override
            public void onDownloadFinished() {
                // Dismiss runs on the UI thread, whatever thread calls onDownloadFinished.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.dismiss();
                    }
                });
            }
        }));
    }

    /**
     * Builds the dialog once; later calls reuse it along with its progress and name views.
     */
    private void initDownloadDialog() {
        if (this.downloadDialog == null) {
            View downloadView = View.inflate(this.context, R.layout.ly_download, null);
            this.downloadDialog = new Dialog(this.context, R.style.exit_dialog);
            this.downloadDialog.setContentView(downloadView);
            WindowManager.LayoutParams params = this.downloadDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.downloadDialog.getWindow().setAttributes(params);
            View cancelButton = downloadView.findViewById(R.id.btn_cancle);
            // Cancel only closes the dialog; nothing here stops the running task.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloadDialogShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            });
            this.downloadProgress = (ProgressBar) downloadView.findViewById(R.id.progress_down);
            this.downloadAppName = (TextView) downloadView.findViewById(R.id.txt_app_name);
            this.downloadAppSize = (TextView) downloadView.findViewById(R.id.txt_app_size);
        }

    }

    /**
     * Also false while the activity is finishing, so the dialog is not dismissed then.
     */
    private boolean isDownloadDialogShowing() {
        return this.downloadDialog != null && !this.activity.isFinishing() && this.downloadDialog.isShowing();
    }

    /**
     * Applies bold italic over characters 0 to 2 and a smaller appearance over 1 to 2, both
     * SPAN_INCLUSIVE_EXCLUSIVE. Shorter text gets the spans over what it has. For example, "9.5" is
     * all bold italic, with ".5" small.
     */
    public SpannableString buildHighlightText(String text) {
        SpannableString spannableString = new SpannableString(text);
        int end = Math.min(3, text.length());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.text_small), Math.min(1, end), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Uses the recommendation's own action, package and params; launchApp decides the package to
     * start.
     */
    public void launchRecommend() {
        this.launchApp(exitInfo.action, exitInfo.packageName, exitInfo.params);
    }

    /**
     * An empty package does nothing. If the package is installed and an action is given, the
     * action intent starts with extras from params. On a start failure, the two VST packages fall
     * back to their launcher intent, and the recommendation's own app is downloaded again. With no
     * action, the launcher intent is used. A missing app is downloaded when it is the
     * recommendation's own; a list item's has no download address.
     */
    public void launchApp(String action, String pkgName, String params) {
        if (!TextUtils.isEmpty(pkgName)) {
            LogUtil.i(TAG, "mPkgName = " + this.targetPackage);
            // isPackageMissing also sets targetPackage, which the lines below and
            // launchPackageFallback read.
            if (!this.isPackageMissing(this.context, pkgName)) {
                if (!TextUtils.isEmpty(action)) {
                    Intent intent = new Intent(action);
                    // Extras come from the params string; see putExtrasFromString for the format.
                    Intent extrasFromStringIntent = putExtrasFromString(intent, params);
                    LogUtil.i(TAG, "pkg = " + this.targetPackage);
                    // Uses targetPackage rather than pkgName, so for the two alternate names the
                    // installed one is targeted.
                    extrasFromStringIntent.setPackage(this.targetPackage);
                    extrasFromStringIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.context.startActivity(extrasFromStringIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if ("net.myvst.v2".equals(pkgName) || "com.brivelia.itv52.v1".equals(pkgName)) {
                            this.launchPackageFallback();
                            return;
                        }

                        this.downloadApp(pkgName);
                    }
                } else {
                    this.launchPackageFallback();
                }
            } else {
                this.downloadApp(pkgName);
            }
        }

    }

    /**
     * Only the recommendation's own app has a download address: a list item's app is not fetched.
     */
    private void downloadApp(String pkgName) {
        // Matches on the recommendation's package, since only it carries a download address.
        if (TextUtils.equals(pkgName, exitInfo.packageName)) {
            this.startDownload(exitInfo.downloadUrl, exitInfo.appName, exitInfo.packageName, "");
        }
    }

    /**
     * Launches whatever the last isPackageMissing call left in targetPackage; nothing opens for a
     * package without a launcher activity.
     */
    private void launchPackageFallback() {
        // The package manager gives null when the package has no launcher activity.
        Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(this.targetPackage);
        if (intent == null) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the package is not installed. Both VST package names count as the same
     * app; the installed one becomes the launch target.
     */
    public boolean isPackageMissing(Context context, String packageName) {
        // Set before any check, so even a missing package or an early return leaves it recorded.
        this.targetPackage = packageName;
        if (context != null && packageName != null && !packageName.isEmpty()) {
            // Loaded on first use and again whenever the cached list is empty.
            if (installedPackages == null || installedPackages.isEmpty()) {
                installedPackages = AppListUtil.getInstalledPackages(context);
            }

            // Either of the two alternate names counts as installed when one of them is present;
            // the first name is preferred when both are installed.
            if (!"net.myvst.v2".equals(packageName) && !"com.brivelia.itv52.v1".equals(packageName)) {
                if (!installedPackages.contains(packageName)) {
                    return true;
                }
            } else {
                LogUtil.i(TAG, "mExitInfo.pkname = " + packageName);
                if (installedPackages.contains("net.myvst.v2")) {
                    this.targetPackage = "net.myvst.v2";
                } else {
                    if (!installedPackages.contains("com.brivelia.itv52.v1")) {
                        return true;
                    }

                    this.targetPackage = "com.brivelia.itv52.v1";
                }
            }

            return false;
        } else {
            // A null context or an empty or null package is reported as not missing.
            return false;
        }
    }

    /**
     * Reads "k=v" pairs split on "&" into string extras, except scanModel, which becomes an int.
     * For example, "a=1&scanModel=2" adds a as "1" and scanModel as 2. Pairs without "=" are
     * skipped, and null params return the intent unchanged.
     */
    public static Intent putExtrasFromString(Intent intent, String params) {
        LogUtil.i(TAG, "str = " + params);
        if (params != null) {
            String key;
            String value;
            if (params.contains("&")) {
                String[] pairs = params.split("&");

                int equalsIndex;
                for (int i = 0; i < pairs.length; ++i) {
                    if (!TextUtils.isEmpty(pairs[i])) {
                        // Splits at the first "=", so "k=x=y" gives key k and value "x=y".
                        equalsIndex = pairs[i].indexOf("=");
                        if (equalsIndex != -1) {
                            key = pairs[i].substring(0, equalsIndex);
                            value = pairs[i].substring(equalsIndex + 1);
                            if (TextUtils.equals(key, "scanModel")) {
                                try {
                                    intent.putExtra(key, NumberUtil.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A scanModel value that fails to parse makes the whole call
                                    // return null instead of the intent.
                                    return null;
                                }
                            } else {
                                intent.putExtra(key, value);
                            }
                        }
                    }
                }
            } else {
                // With no "&" the whole string is treated as one pair, using the same rules.
                int equalsIndex = params.indexOf("=");
                if (equalsIndex != -1) {
                    key = params.substring(0, equalsIndex);
                    value = params.substring(equalsIndex + 1);
                    if (TextUtils.equals(key, "scanModel")) {
                        try {
                            intent.putExtra(key, NumberUtil.parseInt(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
        }

        return intent;
    }

    /**
     * Empties the shared cache, so the next isPackageMissing call loads the installed list again.
     */
    public static void clearInstalledCache() {
        if (installedPackages != null && !installedPackages.isEmpty()) {
            installedPackages.clear();
        }
    }

    private String getSourceText() {
        return getSource(false);
    }

    /**
     * The push source hint wins unless it is empty or byChannel is set; the menu key passes true
     * to force the channel text from the format string.
     */
    private String getSource(boolean byChannel) {
        String sourceText = SoManagerBridge.getPushSourceHint();
        return byChannel || TextUtils.isEmpty(sourceText) ? String.format(this.context.getResources().getString(R.string.exit_source), Utils.getUmengChannel(ComponentContext.getContext())) : sourceText;
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs before the window closes. The flag is cleared only after super.dismiss(),
     * so a dismiss() that comes in through it still skips the listener.
     */
    @Override
    public void dismiss() {
        if (this.listener != null && !this.suppressListener) {
            this.listener.onDismiss();
        }

        super.dismiss();
        this.suppressListener = false;
    }

    /**
     * Null unless the ad layout has been inflated.
     */
    public ViewGroup getMovieContainer() {
        return this.movieContainer;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A back key press sends a page report on key down; the dismissal happens on key up
            // below.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                StatsReporter.reportPage(this.getContext(), "ExitDialog");
            }

            // The menu key swaps the source text to the channel form.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && this.sourceText != null) {
                this.sourceText.setText(this.getSource(true));
            }
        }

        // Up, down, left, right released within 2 s of each other switches the channel source.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A back release within 500 ms of show() does not dismiss. The key sequence is
                // cleared whether or not the dialog closes. The release stops here: the Dialog's
                // own back handling would cancel and dismiss it again.
                if (this.isShowing() && System.currentTimeMillis() - showTime > 500L) {
                    this.dismiss();
                }

                pendingKeyCode = -1;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                pendingKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                // Starts or restarts the sequence and queues the 2 s timeout that clears it.
                this.handler.sendEmptyMessageDelayed(0, 2000L);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down advances only straight after up; any other state drops the sequence. The
                // old timeout is removed so the new key gets a full 2 s.
                if (pendingKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    this.handler.removeMessages(0);
                    pendingKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    this.handler.sendEmptyMessageDelayed(0, 2000L);
                } else {
                    pendingKeyCode = -1;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (pendingKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    this.handler.removeMessages(0);
                    pendingKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    this.handler.sendEmptyMessageDelayed(0, 2000L);
                } else {
                    pendingKeyCode = -1;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (pendingKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Right completes the sequence only after left; either way the sequence
                    // resets.
                    SoManagerUtil.changeChannel();
                }

                pendingKeyCode = -1;
            } else {
                pendingKeyCode = -1;
            }
        }

        // Other events reach the Dialog, so normal focus movement and the Dialog's own key
        // handling still run.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps types 1 to 10 to their stats labels; type 11 and any other value get the default label.
     */
    private String getRecommendTypeName(int type) {
        String recommendType = "无推荐";
        switch (type) {
            case 1:
                recommendType = "影片";
                break;
            case 2:
                recommendType = "应用";
                break;
            case 3:
                recommendType = "活动";
                break;
            case 4:
                recommendType = "三个影片";
                break;
            case 5:
                recommendType = "频道";
                break;
            case 6:
                recommendType = "大图应用";
                break;
            case 7:
                recommendType = "大图影片";
                break;
            case 8:
                recommendType = "大图活动";
                break;
            case 9:
                recommendType = "大图频道";
                break;
            case 10:
                recommendType = "大图展示";
                break;
        }

        return recommendType;
    }

    /**
     * Called by dismiss() unless the dismissal was started by the settings or action buttons.
     */
    public interface ExitListener {
        void onDismiss();
    }

    /**
     * Puts a gap only on the right of each item, the last one included, and zeroes the other
     * sides.
     */
    class SpaceItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = 0;
            outRect.right = this.spacing;
            outRect.bottom = 0;
            outRect.top = 0;
        }
    }

    /**
     * Binds exitInfo.items into the three-item list and moves a shared fly highlight onto the
     * focused item.
     */
    class RecommendAdapter extends android.support.v7.widget.RecyclerView.Adapter {
        private android.widget.RelativeLayout flyLayout;
        private android.widget.ImageView flyView;

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
           this.bindItem((ItemHolder) holder, position);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        public RecommendAdapter(android.widget.RelativeLayout flyLayout, android.widget.ImageView flyView) {
            this.flyLayout = flyLayout;
            this.flyView = flyView;
        }

        /**
         * Inflates without attaching, so the RecyclerView adds the view itself.
         */
        public ItemHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.ly_exit_item, viewGroup, false));
        }

        /**
         * Reads the item at this position from the current exitInfo; an empty or missing list
         * leaves the holder unfilled but still wired.
         */
        public void bindItem(final ItemHolder holder, int position) {
            if (exitInfo != null) {
                ArrayList<ExitInfo.ExitItemInfo> exitInfos = exitInfo.items;
                ExitInfo.ExitItemInfo item = null;
                if (exitInfos != null && exitInfos.size() > 0) {
                    item = exitInfos.get(position);
                    if (item != null) {
                        Glide.with(context).load(item.icon).placeholder(R.drawable.ic_live_default).error(R.drawable.ic_live_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);
                        holder.title.setText(item.title);
                        holder.subtitle.setText(item.subtitle);
                        // buildHighlightText styles the start of the score; see its comment.
                        holder.score.setText(buildHighlightText(item.score));
                        // While the refresh flag is set, each bound item updates lastRefreshTime,
                        // and binding the last position clears the flag.
                        if (timeExpired) {
                            lastRefreshTime = System.currentTimeMillis();
                            if (position == (exitInfos.size() - 1)) {
                                timeExpired = false;
                            }
                        }
                    }
                }

                // Captured for the click listener; it stays null when the list was empty or the
                // item was null, and a click then does nothing.
                final ExitInfo.ExitItemInfo clicked = item;
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            holder.descLayout.setBackgroundResource(R.drawable.bg_exit_select_circle_desc);
                            if (hasFocus) {
                                // Window coordinates of the focused item become the fly target.
                                v.getLocationInWindow(location);
                                LogUtil.i(TAG, "fly--location 0 =" + location[0] + "location 1 =" + location[1] + ",fly--isVisible =  + isVisible =" + flyVisible);
                                // After the first init, only the margins are updated and the
                                // layout is made visible again.
                                if (flyVisible) {
                                    android.widget.RelativeLayout.LayoutParams flyLayoutParams = (android.widget.RelativeLayout.LayoutParams) flyView.getLayoutParams();
                                    flyLayoutParams.leftMargin = location[0];
                                    flyLayoutParams.topMargin = location[1];
                                    flyView.setLayoutParams(flyLayoutParams);
                                    moveFlyView(flyLayout, location[0], location[1]);
                                    flyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    LogUtil.i(TAG, "fly--v.getMeasuredWidth() =" + v.getMeasuredWidth() + "v.getMeasuredHeight() = " + v.getMeasuredHeight());
                                    // The first focus sizes the fly views to the item's measured
                                    // size.
                                    initFlyView(flyLayout, flyView, v.getMeasuredWidth(), v.getMeasuredHeight(), location[0], location[1]);
                                }
                            }
                        } else {
                            // Losing focus restores the item background and hides the fly layout
                            // if it is visible.
                            holder.descLayout.setBackgroundResource(R.drawable.bg_exit_desc_select);
                            if (flyLayout != null && View.VISIBLE == flyLayout.getVisibility()) {
                                flyLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clicked != null) {
                            // A list item's app that is missing is not downloaded, because
                            // downloadApp matches only the recommendation's package.
                            launchApp(clicked.action, clicked.packageName, clicked.params);
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Zero when there is no exitInfo or no items.
            return exitInfo != null && exitInfo.items != null ? exitInfo.items.size() : 0;
        }

    }

    /**
     * Holds the icon, title, subtitle, score and description-background views of one list item.
     */
    class ItemHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        private CircularGifImageView icon;
        private MarqueeTextView title;
        private MarqueeTextView subtitle;
        private TextView score;
        private LinearLayout descLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.cirgifimg_exit_item_icon);
            this.title = itemView.findViewById(R.id.txt_exit_item_movietitle);
            this.subtitle = itemView.findViewById(R.id.txt_exit_item_moviesubtitle);
            this.score = itemView.findViewById(R.id.txt_exit_item_moviescore);
            this.descLayout = itemView.findViewById(R.id.llayout_exit_descroot);
        }
    }
}
