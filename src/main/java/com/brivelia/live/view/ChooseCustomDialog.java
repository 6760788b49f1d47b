/*
 * A two-button alert: the positive button reports overwrite (true) and the negative one merge
 * (false) to the single callback set with setCallBack. With no callback set, either button just
 * closes the dialog.
 */
package com.brivelia.live.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether the channels of a share code replace the custom channels already there or are added
 * to them.
 */
public class ChooseCustomDialog extends AlertDialog {

    public interface CallBack {
        void onclick(boolean isOverwrite);
    }

    private CallBack callBack = null;

    public ChooseCustomDialog(Context context) {
        super(context);
        setMessage("您已添加过自建频道，请选择覆盖原有频道，还是与原有频道合并？");
        setButton(BUTTON_POSITIVE, "覆盖", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose(true);
            }
        });
        setButton(BUTTON_NEGATIVE, "合并", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose(false);
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The null check lets the dialog be shown and answered before any callback is set.
     */
    private void choose(boolean isOverwrite) {
        if (callBack != null) {
            callBack.onclick(isOverwrite);
        }
    }
}
