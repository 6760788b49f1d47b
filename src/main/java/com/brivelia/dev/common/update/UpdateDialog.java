/*
 * Shows an update offer described by a Bundle using UpgradeTask's keys, and on the user's choice
 * either fires an external intent or downloads the package to "vst.apk" in the temp dir and
 * launches the installer. bindUpdateInfo must run before show so the labels, URL list, MD5,
 * mustUpdate and goToDangbei flags are set. The click listener routes each button to startUpdate,
 * an external intent or a silent background download. FileDownloader callbacks are relayed as
 * messages to the handler, which tries the next URL on failure, shows a percentage in a NoticePop
 * and checks the MD5 before installing. A 30-second runnable closes the dialog; show and button
 * focus changes restart it, and a download with progress cancels it.
 */
package com.brivelia.dev.common.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brivelia.dev.common.blur.Blur;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.http.NetworkChecker;
import com.brivelia.dev.common.util.FileDownloader;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Md5Util;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.NoticePop;
import com.xw.app.main.R;

import java.io.File;

public class UpdateDialog extends Dialog
{

    /**
     * Falls back to the upgradDialog_common style as the theme.
     */
    public UpdateDialog(Context context)
    {
        this(context, R.style.upgradDialog_common);
    }

    /**
     * Views are built here, so bindUpdateInfo can fill them as soon as the dialog is constructed.
     */
    public UpdateDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        initViews();
    }

    @Override
    public void onBackPressed()
    {
        // The back key only works after startUpdate has begun a download and set canDismiss.
        // Before that, the user must press a button or wait for the 30-second timer.
        if (canDismiss)
            super.onBackPressed();
    }

    private void initViews()
    {


        // Inflated without a parent; the full-size layout params are supplied at setContentView.
        rootView = View.inflate(getContext(), R.layout.ly_live_update, null);

        scrollView = (ScrollView) rootView.findViewById(R.id.update_scroll);
        messageView = (TextView) rootView.findViewById(R.id.txt_update_msg);
        titleView = (TextView) rootView.findViewById(R.id.update_title);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes first on any click, whatever the chosen action then does.
                dismiss();
                if (v.getId() == R.id.btn_update)
                {
                    // If no activity handles the implicit intent, startActivity throws and the
                    // catch falls back to the in-app download.
                    if (goToDangbei)
                    {
                        try
                        {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("com.dangbeimarket.action.act.detail");
                            intent.putExtra("url", "http://down.znds.com/apinew/view.php?id=31");
                            intent.putExtra("transfer", "vst");
                            context.startActivity(intent);
                        } catch (Exception e)
                        {
                            startUpdate();
                        }

                    } else
                    {
                        startUpdate();
                    }

                } else if (v.getId() == R.id.btn_cancle)
                {
                    // The cancel button still updates when mustUpdate is set (bindUpdateInfo
                    // relabels it). With goToDangbei it only hides the notice. Otherwise it
                    // records the preference and prefetches the file silently.
                    if (mustUpdate)
                    {
                        startUpdate();
                    } else if (goToDangbei)
                    {
                        dismissNotice();
                    } else
                    {
                        try
                        {
                            //设置是否弹框提醒
                            PrefUtil.putBoolean("auto_update", true);
                            // UpgradeTask.run reads this preference. When it is true and the
                            // external route is off, later auto, non-forced checks download or
                            // install directly instead of broadcasting for this dialog.
                            File apk = new File(Utils.getTempDir(getContext()), "vst.apk");
                            String md5 = null;
                            if (updateInfo != null)
                            {
                                md5 = updateInfo.getString(UpgradeTask.APKMD5);
                            }
                            if (apkUrls != null && apkUrls.length > 0)
                            {
                                // Downloads only when there is no copy whose MD5 matches. A null
                                // md5 never matches, so the file is fetched again. The download
                                // uses showProgress=false, so no start, progress or finish message
                                // is posted.
                                if (!apk.exists() || !Md5Util.getFileMd5(apk).equalsIgnoreCase(md5))
                                {
                                    download(apkUrls[0], false);
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Moving focus between the buttons restarts the 30-second idle timer, so the
                // dialog closes only after 30 s without navigation.
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, 30 * 1000);
            }
        };


        cancelButton = (Button) rootView.findViewById(R.id.btn_cancle);
        updateButton = (Button) rootView.findViewById(R.id.btn_update);

        cancelButton.setOnFocusChangeListener(onFocusChangeListener);
        updateButton.setOnFocusChangeListener(onFocusChangeListener);

        cancelButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);

        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }


    private ScrollView scrollView;//描述信息
    private TextView titleView;//标题
    private TextView messageView;//描述信息
    private Button cancelButton;
    private Button updateButton;
    private View rootView;
    private String[] apkUrls = null;

    private Context context;
    /**
     * Index of the next URL to try after a failure. The first download always uses index 0, and
     * each error callback advances this.
     */
    private int urlPosition = 0;
    private Bundle updateInfo = null;
    private NoticePop noticePop;
    private boolean mustUpdate = false;//强制更新
    private boolean goToDangbei = false;

    /**
     * Created with the no-arg constructor, so it runs on the looper of the thread that builds the
     * dialog. Download callbacks post here so UI work happens on that thread. The messages are -1
     * (retry), 1 (started), 2 (progress: arg1 current, arg2 total) and 3 (finished).
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case -1:
                    // Example with two URLs: the first error sets urlPosition to 1 and retries
                    // apkUrls[1]; the second sets it to 2, which fails the length check, so the
                    // notice is hidden and a failure toast shown.
                    if (apkUrls != null && apkUrls.length > urlPosition)
                    {
                        download(apkUrls[urlPosition], true);
                    } else
                    {
                        dismissNotice();
                        Toast.makeText(getContext(), "下载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1://下载开始
                    // Once a download with progress starts, the auto-dismiss timer is cancelled.
                    handler.removeCallbacks(dismissRunnable);
                    updateProgress(0, 0);
                    break;
                case 2:
                    updateProgress(msg.arg1, msg.arg2);
                    break;
                case 3:
                    dismissNotice();
                    File apk = new File(Utils.getTempDir(getContext()), "vst.apk");
                    try
                    {
                        // The installer is launched only if the file exists and its MD5 matches
                        // updateInfo's. A mismatch ends silently, and any exception here is caught
                        // and logged.
                        if (apk.exists() && Md5Util.getFileMd5(apk).equalsIgnoreCase(updateInfo.getString(UpgradeTask.APKMD5)))
                        {
                            getContext().startActivity(Utils.getInstallIntent(apk, getContext()));
                        }
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    boolean canDismiss = false;
    Runnable dismissRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            if (this != null)
                dismiss();
        }
    };

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    public void bindUpdateInfo(Bundle bundle)
    {
        // A null or empty bundle leaves all earlier state untouched.
        if (bundle == null || bundle.isEmpty())
        {
            return;
        } else
        {
            this.updateInfo = bundle;
        }
        String desc = null;
        if (updateInfo != null)
        {
            desc = updateInfo.getString(UpgradeTask.INSTRUCTION, "");
            apkUrls = updateInfo.getStringArray(UpgradeTask.APKURL);
        }
        // If the URL array, version name or description is missing or empty, updateInfo is cleared
        // and the dialog dismissed, so a later startUpdate returns at once.
        if (apkUrls == null || updateInfo.getString(UpgradeTask.VERSIONNAME) == null || desc == null || TextUtils.isEmpty(updateInfo.getString(UpgradeTask.VERSIONNAME)) || TextUtils.isEmpty(desc))
        {
            updateInfo = null;
            dismiss();
        } else
        {

            titleView.setText(String.format("小薇直播%s升级来袭！", updateInfo.getString(UpgradeTask.VERSIONNAME)));
            messageView.setText(desc);
            loadIcon(updateInfo.getString(UpgradeTask.ICON));
            // MUST is read only when present; otherwise mustUpdate keeps its previous value.
            if (updateInfo != null && updateInfo.containsKey(UpgradeTask.MUST))
            {
                mustUpdate = updateInfo.getBoolean(UpgradeTask.MUST);
            }

            goToDangbei = updateInfo.getBoolean(UpgradeTask.IS_GO2_DANGBEI, false);

            // UpgradeTask never sets both flags, since its check requires a non-forced update;
            // here the goToDangbei labels take precedence.
            if (goToDangbei)
            {
                updateButton.setText("去当贝升级");
                cancelButton.setText("取消");

            } else if (mustUpdate)
            {
                cancelButton.setText("还是更新");
            }
        }
    }

    private void loadIcon(String imgUrl)
    {
        if (TextUtils.isEmpty(imgUrl) || !imgUrl.startsWith("http://"))
        {

        } else
        {
            Glide.with(context)
                    .load(imgUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                        }
                    });
        }
    }

    private void startUpdate()
    {
        if (updateInfo == null)
        {
            return;
        }
        // Returns without downloading when the device is connected and ConnectionHelper.needsLogin
        // reports true.
        if (NetworkChecker.isConnected(context) && ConnectionHelper.needsLogin(context))
        {
            return;
        }

        File apk = new File(Utils.getTempDir(getContext()), "vst.apk");
        String md5 = updateInfo.getString(UpgradeTask.APKMD5);
        try
        {
            // With no URL, or a copy whose MD5 matches, message 3 is posted directly, so the
            // handler's verify-and-install path runs without a download. If hashing throws, it is
            // logged and the download goes ahead.
            if (apkUrls == null || apkUrls.length <= 0 || (apk.exists() && Md5Util.getFileMd5(apk).equalsIgnoreCase(md5)))
            {
                handler.sendMessage(handler.obtainMessage(3));
                return;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Downloads from the first URL with progress shown; failures continue through urlPosition
        // in the handler.
        download(apkUrls[0], true);
        canDismiss = true;//下载后允许下退出
    }

    private void updateProgress(long currentPosistion, long total)
    {
        // Example: 512 of 2048 gives 512*100/2048 = 25%. The start message passes zeros, so
        // nothing is shown until real progress arrives.
        if (currentPosistion > 0 && total > 0)
        {
            showNotice((currentPosistion * 100 / total) + "%");
        }
    }

    /**
     * The callbacks only post messages. With showProgress false, start, progress and finish are
     * ignored, but an error still advances urlPosition and posts -1, and the handler then retries
     * the next URL with progress shown.
     */
    private void download(String apkUrl, final boolean showProgress)
    {
        FileDownloader.download(getContext(), apkUrl, "vst.apk", new FileDownloader.DownloadCallback()
        {

            @Override
            public void onStart()
            {
                if (showProgress)
                {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onProgress(long currentPosition, long totalLength)
            {
                if (showProgress)
                {
                    // Positions are narrowed to int to fit the message args; updateProgress
                    // computes from these values.
                    handler.sendMessage(handler.obtainMessage(2, (int) currentPosition, (int) totalLength));
                }
            }

            @Override
            public void onFinish()
            {
                if (showProgress)
                {
                    handler.sendMessage(handler.obtainMessage(3));
                }
            }

            @Override
            public void onError(String error)
            {
                // The next URL is tried only when a network is available; otherwise the error is
                // dropped without a toast.
                if (NetworkChecker.isNetworkAvailable(getContext()))
                {
                    urlPosition++;
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // D-pad up and down scroll the description by a screen-scaled 10 units and are
            // consumed, so they never move focus. Other keys and key-up events go to the default
            // dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
            {
                scrollView.smoothScrollBy(0, ScreenParameter.getFitHeight(getContext(), -10));
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
            {
                scrollView.smoothScrollBy(0, ScreenParameter.getFitHeight(getContext(), 10));
                return true;
            }
        }
        return super.dispatchKeyEvent(event);

    }


    @Override
    public void show()
    {
        // Each show resizes the window to full screen, restarts the 30-second timer and puts
        // default focus on the update button.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 30 * 1000);
        updateButton.requestFocus();
        super.show();
    }

    private void dismissNotice()
    {
        try
        {
            // The popup is hidden only if it exists and is showing; any exception is logged.
            if (noticePop != null && noticePop.isShowing())
            {
                noticePop.dismissPop();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void showNotice(String text)
    {
        try
        {
            // The popup attaches to the current activity from Blur.sCurrentActivity, so with none
            // it is skipped. It is created once and reused, its text set on every call, and it is
            // shown only if not already showing, at the bottom-left with scaled 30-unit offsets.
            if (Blur.sCurrentActivity == null)
            {
                return;
            }
            if (noticePop == null)
            {
                noticePop = new NoticePop(Blur.sCurrentActivity.get());
                noticePop.setNoticeFlag(4);
                noticePop.setDismissAnimation(false);
            }
            LogUtil.i("  =====  " + noticePop);
            noticePop.setNoticeMessage(text);
            if (!noticePop.isShowing())
            {
                noticePop.showAtLocation(Blur.sCurrentActivity.get().getWindow().getDecorView(), Gravity.LEFT | Gravity.BOTTOM,
                        ScreenParameter.getFitSize(getContext(), 30), ScreenParameter.getFitSize(getContext(), 30));
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

}
