package com.brivelia.dev.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xw.app.main.R;

/**
 * A notice in a corner of the screen: a message and an optional second line. A click on it hands
 * the notice to the control (the live notices) and closes it. Notices of {@link #FLAG_PROGRAM}
 * show the music bars beside the message.
 */
public class NoticePop extends PopupWindow {

    /** A programme notice. */
    public static final int FLAG_PROGRAM = 0;

    private final View musicView;
    private final TextView messageView;
    private final TextView hintView;
    private Object noticeObject;
    private INoticeControl control;

    public interface INoticeControl {
        void onNoticeClick();
    }

    public NoticePop(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ly_notice_pop, null);
        musicView = view.findViewById(R.id.view_notice_music);
        messageView = (TextView) view.findViewById(R.id.txt_notice_message);
        hintView = (TextView) view.findViewById(R.id.txt_notice_hint);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control != null) {
                    control.onNoticeClick();
                }
                dismissPop();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0));
        setDismissAnimation(true);
    }

    public void setControl(INoticeControl control) {
        this.control = control;
    }

    public void setNoticeFlag(int flag) {
        musicView.setVisibility(flag == FLAG_PROGRAM ? View.VISIBLE : View.GONE);
    }

    public void setNoticeMessage(String message) {
        setNoticeMessage(message, null);
    }

    /** A null or empty hint hides the second line. */
    public void setNoticeMessage(String message, String hint) {
        messageView.setText(message);
        hintView.setText(hint);
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }

    public void setNoticeObject(Object obj) {
        noticeObject = obj;
    }

    public Object getNoticeObject() {
        return noticeObject;
    }

    /** Whether the notice fades in and out; without it, it appears and goes at once. */
    public void setDismissAnimation(boolean animate) {
        setAnimationStyle(animate ? android.R.style.Animation_Toast : 0);
    }

    public void dismissPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
