/*
 * Shows messages through one static Toast that both show methods share, so a new message replaces
 * the one on screen rather than queuing behind it, and hideToast cancels that same instance.
 */
package com.zenlerel.core.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Toast工具类
 */
public class ToastUtils {
	/**
	 * Created by whichever show method runs first, using that call's context; later contexts are
	 * not used.
	 */
	private static Toast toast;

    /**
     * 显示短时间Toast<br>
     *
     * Lenght_short
     */
	public static void showShort(Context context,Serializable msg){
        if(toast == null){
            toast = Toast.makeText(context, "",Toast.LENGTH_SHORT);
        }
        // The duration is set on every call because the toast may have been created by the other
        // method.
        toast.setDuration(Toast.LENGTH_SHORT);
        // Only a String or an Integer (a string resource id) changes the text; any other
        // Serializable shows the previous text again.
        if(msg instanceof String){
            toast.setText((String)msg);
        }else if(msg instanceof Integer){
            toast.setText((Integer)msg);
        }
        toast.show();
	}

    /**
     * 显示长时间Toast
     * Lenght_long
     */
	public static void showLong(Context context,Serializable msg){
        if(toast == null){
            toast = Toast.makeText(context, "",Toast.LENGTH_LONG);
        }
        toast.setDuration(Toast.LENGTH_LONG);
        if(msg instanceof String){
        	toast.setText((String)msg);
        }else if(msg instanceof Integer){
        	toast.setText((Integer)msg);
        }
        toast.show();
	}

    /**
     * 取消Toast显示
     */
    public static void hideToast(){
        if(toast!=null){
            toast.cancel();
        }
    }
}
