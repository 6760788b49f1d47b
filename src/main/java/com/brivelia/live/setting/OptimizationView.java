package com.brivelia.live.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.ThreadUtil;
import com.bumptech.glide.Glide;
import com.xw.app.main.R;

/**
 * The "软件优化" page (root of layout_optimization): frees the picture caches, the memory one on the
 * UI thread and the disk one on a worker, and tells when done.
 */
public class OptimizationView extends LinearLayout {

    public OptimizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startOptimize() {
        final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_optimize);
        final TextView message = (TextView) findViewById(R.id.txt_optimize_msg);
        message.setText("正在优化，请稍候...");
        progress.setProgress(10);
        Glide.get(getContext()).clearMemory();
        progress.setProgress(50);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearDiskCache();
                HttpExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(100);
                        message.setText("优化完成，已清理图片缓存");
                    }
                });
            }
        });
    }
}
