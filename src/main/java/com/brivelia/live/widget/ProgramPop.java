/*
 * A popup over the video player that shows the channel number and name, the current and next
 * programme names and times, and an ad image loaded with Glide from a URL. Callers must set a flag
 * with setNoticeFlag and the text with setNoticeMessage before calling showAtLocation, which
 * otherwise only logs and returns. Each show starts a worker thread that downloads the ad, reads
 * its size and posts new layout params through the supplied handler. setProgramName later fills
 * only the programme slots that still show the not-available text.
 */
package com.brivelia.live.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.player.Media.VideoView;
import com.brivelia.autofitviews.MarqueeTextView;
import com.xw.app.main.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ProgramPop extends PopupWindow {

    private static final String TAG = "ProgramPop";
    public static final int FLAG_PROGRAM_CURRENT_NEXT = 1;
    private View mContentView;
    private Context mContext;
    private VideoView mPlayer;
    /**
     * A value of -1 means no notice type has been set yet, and showAtLocation refuses to show
     * while it stays -1.
     */
    private int mFlag = -1;
    private ViewGroup mAdViewContainer;
    private TextView mChannelNo;
    private ImageView mImgIcon;
    private TextView mChannelName;
    private TextView mCurProgramTime;
    private MarqueeTextView mCurProgramName;
    private TextView mNextProgramTime;
    private MarqueeTextView mNextProgramName;
    private ImageView mProgramAD;
    /**
     * These hold the normalized names from setNoticeMessage. An empty current name also blocks
     * showAtLocation.
     */
    private String mCurName, mNextName;
    private boolean hasShowText = false;
    private boolean isShow = false;
    /**
     * The handler is supplied by the caller, and the runnable posted to it changes mProgramAD's
     * layout, so it must run on the UI thread.
     */
    private Handler mHandler;
    /**
     * This holds opaque caller data that the class only stores and returns.
     */
    private Object mNoticeObject;
    /**
     * The ad image URL. When it is null or empty, both the Glide load and the background sizing
     * are skipped.
     */
    private String mUrl;

    public interface OnLoadListener {
        void onLoadCompleted();
    }

    public ProgramPop(Context context, VideoView player, String url, Handler mainThreadHandler) {
        super(context);
        mContext = context.getApplicationContext();
        mPlayer = player;
        this.mUrl = url;
        mHandler = mainThreadHandler;
        // The layout is inflated with the application context, not the one passed in. initView
        // must run after this because it looks up children of mContentView.
        mContentView = View.inflate(mContext, R.layout.ly_program_notice, null);
        initView();
        setContentView(mContentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable and not outside-touchable, so key input stays with the window
        // underneath.
        setFocusable(false);
        setOutsideTouchable(false);
        // The background drawable is fully transparent because its alpha byte is 0.
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        update();
    }

    private void initView() {
        mAdViewContainer = (ViewGroup) mContentView.findViewById(R.id.img_program_ad_container);
        mChannelNo = (TextView) mContentView.findViewById(R.id.txt_channel_no);
        mImgIcon = (ImageView) mContentView.findViewById(R.id.img_icon);
        mChannelName = (TextView) mContentView.findViewById(R.id.txt_channel_name);
        mCurProgramTime = (TextView) mContentView.findViewById(R.id.txt_curprogram_time);
        mCurProgramName = (MarqueeTextView) mContentView.findViewById(R.id.alwaysmarqueetxt_curprogram_name);
        mNextProgramTime = (TextView) mContentView.findViewById(R.id.txt_nextprogram_time);
        mNextProgramName = (MarqueeTextView) mContentView.findViewById(R.id.alwaysmarqueetxt_nextprogram_name);
        mProgramAD = (ImageView) mContentView.findViewById(R.id.img_program_ad);
    }

    public ViewGroup getAdContainer() {
        return mAdViewContainer;
    }

    public void setNoticeObject(Object obj) {
        mNoticeObject = obj;
    }

    public Object getNoticeObject() {
        return mNoticeObject;
    }

    public void setNoticeFlag(int flag) {
        mFlag = flag;
        // This also re-applies non-focusable on every call. Any value other than -1 enables
        // showing, and the value itself is not read elsewhere in this class.
        setFocusable(false);
    }

    public void setNoticeMessage(String no, String channel,
                                 String programname1,
                                 String programtime1,
                                 String programname2,
                                 String programtime2,
                                 boolean flag) {
        // Null arguments become empty strings before they are set. A null programname1 therefore
        // leaves mCurName empty, and showAtLocation will then refuse to display.
        this.mCurName = programname1;
        this.mNextName = programname2;
        if (no == null) no = "";
        if (mCurName == null) mCurName = "";
        if (mNextName == null) mNextName = "";
        if (channel == null) channel = "";
        if (programtime1 == null) programtime1 = "";
        if (programtime2 == null) programtime2 = "";
        mChannelNo.setText(no);
        mChannelName.setText(channel);
        mCurProgramTime.setText(programtime1);
        mCurProgramName.setText(mCurName);
        mNextProgramName.setText(mNextName);
        mNextProgramTime.setText(programtime2);
        // When flag is true, ic_shi becomes the icon background. When it is false, the background
        // is cleared.
        if (flag) {
            mImgIcon.setBackgroundResource(R.drawable.ic_shi);
        } else {
            mImgIcon.setBackgroundDrawable(null);
        }
    }

    public void loadEpgAD() {
        // The ad_nor image is used as both the placeholder and the error image. SOURCE caches the
        // original download on disk.
        if (!TextUtils.isEmpty(mUrl)) {
            Glide.with(mContext).load(mUrl).
                    placeholder(R.drawable.ad_nor).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.ad_nor)
                    .into(mProgramAD);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A flag and a non-empty current programme name are both required. Without them, only a
        // debug line is written.
        if (mFlag == -1) {
            Log.d(TAG, "还没有设置消息类型和内容");
            return;
        } else {
            if (TextUtils.isEmpty(mCurName)) {
                Log.d(TAG, "还没有设置消息类型和内容");
                return;
            }
        }
        isShow = true;
        hasShowText = false;
        // Download the ad image off the main thread and size its view from the image bounds
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(mUrl)) return;
                    // get() blocks this worker thread until the original-size file is in Glide's
                    // cache. Failures arrive as the ExecutionException caught below.
                    FutureTarget futureTarget = Glide.with(mContext).load(mUrl)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    final File file = (File) futureTarget.get();
                    LogUtil.i(TAG, "file = " + file);
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        if (path != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Only the bounds are decoded, so no pixel memory is allocated. If the
                            // file can't be decoded, outWidth and outHeight are -1, which becomes
                            // 0 after scaling.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            int w = options.outWidth;
                            int h = options.outHeight;
                            LogUtil.i(TAG, "outWidth = " + w + ",outHeight = " + h);
                            // For example, a 600x300 image becomes 400x200 and is then clamped to
                            // 260x120, while a 300x90 image becomes 200x60 and is kept. These are
                            // design units that the ScreenParameter helpers convert for the actual
                            // screen.
                            double ratio = 1.5;
                            w = (int) (w / ratio);
                            h = (int) (h / ratio);
                            if (w > 260) w = 260;
                            if (h > 120) h = 120;
                            // The cast requires mProgramAD's parent in the layout to be a
                            // FrameLayout. A copy is changed here, not the view's own params.
                            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) mProgramAD.getLayoutParams());
                            params.width = ScreenParameter.getFitWidth(mContext, w);
                            params.height = ScreenParameter.getFitHeight(mContext, h);
                            params.leftMargin = ScreenParameter.getFitSize(mContext, 754);
                            params.bottomMargin = ScreenParameter.getFitSize(mContext, 0);
                            // This runs alongside the super.showAtLocation call below, so the ad
                            // view may be resized after the popup is already visible.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgramAD.setLayoutParams(params);
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    LogUtil.i(TAG, "InterruptedException");
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    LogUtil.i(TAG, "ExecutionException");
                    e.printStackTrace();
                }
            }
        });
        try {
            // The popup is shown at once, without waiting for the ad sizing. Any exception from
            // the base call is caught and dropped, as it is in dismiss.
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    public void setProgramName(String curProgramName, String curProgramTime, String nextProgramName, String nextProgramTime) {
        // A slot's name and time are replaced only when the new name is non-empty and the slot
        // currently shows the not_available_program_info string. Slots that already hold real
        // names are left alone, and the time is set exactly as passed.
        if (!TextUtils.isEmpty(curProgramName)) {
            if (TextUtils.equals(mContext.getString(R.string.not_available_program_info), mCurProgramName.getText())) {
                mCurProgramName.setText(curProgramName);
                mCurProgramTime.setText(curProgramTime);
            }
        }
        if (!TextUtils.isEmpty(nextProgramName)) {
            if (TextUtils.equals(mContext.getString(R.string.not_available_program_info), mNextProgramName.getText())) {
                mNextProgramName.setText(nextProgramName);
                mNextProgramTime.setText(nextProgramTime);
            }
        }
    }

}
