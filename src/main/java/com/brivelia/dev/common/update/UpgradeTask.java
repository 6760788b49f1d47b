/*
 * Checks for a newer build on each run, which the scheduler repeats every four hours
 * (getPeriodTime), using the bundle from SoManagerUtil.getUpdateInfo. It then either downloads or
 * installs "vst.apk" silently, or broadcasts the bundle within this app for UpdateDialog, which
 * reads the same public keys. addBundle supplies the auto and dev flags that choose the route.
 * Silent download failures post FAILED to mHandler, which tries the next entry in apkUrls.
 */
package com.brivelia.dev.common.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.net.OkHttpManager;
import com.brivelia.dev.common.bgtask.BackgroundTask;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.http.NetworkChecker;
import com.brivelia.dev.common.util.FileDownloader;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Md5Util;
import com.brivelia.dev.common.util.Utils;

import java.io.File;

import org.json.JSONObject;

public class UpgradeTask implements BackgroundTask
{
    private Bundle params = null;
    private String[] apkUrls;
    private Context mContext;
    /**
     * Static, so every instance shares it; it holds the version code of the latest newer offer
     * seen by any run.
     */
    public static int sVersionCode;
    public UpgradeTask(Context context)
    {
        // Keeps the application context rather than the caller's, so the task does not hold on to
        // an activity.
        this.mContext = context.getApplicationContext();
    }

    public static final String VERCODE = "vercode";
    public static final String VERSIONNAME = "vername";
    public static final String APKURL = "url";
    public static final String APKMD5 = "md5";
    public static final String UPGRADE_BROCAST = "myvst.intent.action.Upgrade_Brocast";
    public static final String AUTO = "auto"; // 是否需要自动安装
    public static final String DEV = "isdev";
    public static final String INSTRUCTION = "desc";
    public static final String ICON = "icon";
    public static final String MUST = "must";//强制更新

    public static final String IS_GO2_DANGBEI = "isGo2Dangbei";

    public static final String DANGBEI_API_URL = "http://down.znds.com/apinew/view.php?id=31";

    private static final int FAILED = -1;
    private int mCurrentUrlPosition = 0;


    /**
     * Returns a bundle shaped like getUpdateInfo's result, with a version code one above the
     * installed one so that run would treat it as newer.
     */
    private Bundle getTestUpdateBundle()
    {
        Bundle b = new Bundle();
        b.putString(INSTRUCTION, "测试升级专用");
        b.putString(VERSIONNAME, "2.x.x");
        b.putStringArray(APKURL, new String[]{"http://app.znds.com/down/20171108/xwzb_2.3.4_dangbei.apk"});
        b.putString(APKMD5, "6a932477298b52b718e5c0a15846e760");
        b.putInt(VERCODE, Utils.getVersionCode(mContext) + 1);
        b.putBoolean(MUST, false);
        return b;
    }

    @Override
    public void run()
    {
        // On a mobile network the check is skipped entirely.
        if (Utils.isMobileNet(mContext))
        {
            return;
        }
        int current = Utils.getVersionCode(mContext);
        boolean isAuto = true; // 是否需要自动安装
        boolean isDev = false;
        // Without params, auto defaults to true and dev to false.
        if (params != null)
        {
            isAuto = params.getBoolean(AUTO, true);
            isDev = params.getBoolean(DEV, false);
        }
        Bundle b = SoManagerUtil.getUpdateInfo(mContext);

        LogUtil.i(TAG, "b = " + b);
        if (b == null || b.isEmpty())
        {
            return;
        }
        apkUrls = b.getStringArray(APKURL);
        // Example: installed 20 and offered 21 continues; an offer of 20 or lower does nothing.
        if (b != null && b.getInt(VERCODE) > current)
        {
            sVersionCode = b.getInt(VERCODE);
            boolean isNotice = PrefUtil.getBoolean("auto_update");
            LogUtil.i("isNotice", "isNotice = " + isNotice);
            boolean isMustUpdate = b.getBoolean(MUST, false);
            boolean isGo2Dangbei = isGo2Dangbei(mContext, isMustUpdate);
            b.putBoolean(IS_GO2_DANGBEI, isGo2Dangbei);
            // A silent download or install happens only when the preference is on, the external
            // route is off, auto is on and the update is not forced. Every other case broadcasts.
            if (isNotice && !isGo2Dangbei)
            {
                File apk = new File(Utils.getTempDir(mContext), "vst.apk");
                String md5 = b.getString(APKMD5);
                if (isAuto && !isMustUpdate)
                {
                    // A missing file or MD5 mismatch restarts from URL index 0; a matching file is
                    // installed directly.
                    if (!apk.exists() || !Md5Util.getFileMd5(apk).equalsIgnoreCase(md5))
                    {
                        mCurrentUrlPosition = 0;
                        downLoadApp(apkUrls[0]);
                    } else
                    {
                        installApp(apk);
                    }
                } else
                {
                    sendBroadCast(b, isAuto, isDev);
                }
            } else
            {
                sendBroadCast(b, isAuto, isDev);
            }
        }
    }

    private int getDangbeiMaxVersion()
    {
        int versionCode = 0;
        try
        {
            // Empty responses, parse errors or a different packname leave 0, so the comparison in
            // isGo2Dangbei fails for any positive installed version code.
            String json = OkHttpManager.getInstance(mContext).getString(DANGBEI_API_URL);
            if (!TextUtils.isEmpty(json))
            {
                JSONObject jsonObject = new JSONObject(json);
                String packName = jsonObject.optString("packname");
                if (TextUtils.equals(packName, "com.brivelia.live"))
                {
                    versionCode = jsonObject.optInt("appcode");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getDangbeiMaxVersion = " + versionCode);
        return versionCode;
    }

    private void sendBroadCast(Bundle b, boolean isAuto, boolean isDev)
    {
        // The flags are written into the bundle so receivers see them; setPackage limits delivery
        // to this app.
        b.putBoolean(AUTO, isAuto);
        b.putBoolean(DEV, isDev);
        Intent i = new Intent(UPGRADE_BROCAST);
        i.putExtras(b);
        i.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(i);
    }

    private void installApp(final File apk)
    {
        HttpExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Started from an HttpExecutor thread; failures are logged.
                    mContext.startActivity(Utils.getInstallIntent(apk, mContext));
                } catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getPeriodTime()
    {
        // 1000*60*60*4 = 14,400,000 ms, that is four hours.
        return 1000 * 60 * 60 * 4;
    }

    @Override
    public void addBundle(Bundle b)
    {
        // The first bundle is copied and later ones merged in, overwriting equal keys; null is
        // ignored.
        if (params == null && b != null)
        {
            params = new Bundle(b);
        } else if (params != null && b != null)
        {
            params.putAll(b);
        }
    }


    private void downLoadApp(String apkUrl)
    {
        FileDownloader.download(mContext, apkUrl, "vst.apk", new FileDownloader.DownloadCallback()
        {

            @Override
            public void onStart()
            {
                // Clears any pending FAILED message when a new attempt begins.
                mHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onProgress(long currentPosition, long totalLength)
            {
            }

            @Override
            public void onFinish()
            {

            }

            @Override
            public void onError(String error)
            {
                // The index advances before the network check, so it moves even when no retry is
                // sent.
                mCurrentUrlPosition++;
                if (NetworkChecker.isNetworkAvailable(mContext))
                {
                    mHandler.sendEmptyMessage(FAILED);
                }
            }
        });
    }


    private boolean isGo2Dangbei(Context context, boolean isMustUpdate)
    {
        // Short-circuit order means the network request in getDangbeiMaxVersion is made only after
        // the channel, the installed package and the non-forced checks pass.
        return "live_dangbei".equals(Utils.getUmengChannel(context))
                && isAppInstalled(context, "com.dangbeimarket")
                && !isMustUpdate
                && getDangbeiMaxVersion() > Utils.getVersionCode(context);
    }


    private boolean isAppInstalled(Context context, String pkg)
    {
        boolean installed;
        try
        {
            // Any exception, such as the package not being found, counts as not installed.
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e)
        {
            installed = false;
        }
        LogUtil.i(TAG, "isAppInstalled pkg = " + pkg + "  installed = " + installed);
        return installed;
    }

    /**
     * Created with the no-arg constructor, so it is bound to the looper of the thread that
     * constructs the task. When the index passes the end of apkUrls, retries stop silently.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FAILED:
                    if (apkUrls != null && apkUrls.length > mCurrentUrlPosition)
                    {
                        downLoadApp(apkUrls[mCurrentUrlPosition]);
                    }
                    break;
            }
        }
    };

    private static final String TAG = UpgradeTask.class.getSimpleName();
}
