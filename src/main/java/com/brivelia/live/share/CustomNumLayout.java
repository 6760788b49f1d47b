/*
 * A row of six digit cells for a numeric code. count is the index of the next empty cell and is
 * shared by all methods. addNum fills that cell and reports whether it was the sixth, deleteNum
 * clears the last filled cell, getNumber joins the digits, and clearNumber empties every cell.
 */
package com.brivelia.live.share;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.brivelia.autofitviews.LinearLayout;
import com.brivelia.autofitviews.TextView;
import com.xw.app.main.R;

/**
 * 输入数字的自定义控件
 */
public class CustomNumLayout extends LinearLayout {

	private TextView[] textViews = new TextView[6];
	/**
	 * Holds the digit shown in the cell at the same index in textViews.
	 */
	private String[] numbers = new String[6];
	/**
	 * Stays between 0 and 6; the methods below clamp it back into range.
	 */
	private int count = 0;

	public CustomNumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		for (int i = 0; i < 6; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(22);
			tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv.setTextColor(0xfff0ff00);
			tv.setBackgroundResource(R.drawable.bg_keyboard_item_nor);

			// A newly created view has no layout params yet, so 60 by 60 params are made here.
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
			if(params == null){
				params = new android.widget.LinearLayout.LayoutParams(60, 60);
			}
			// Every cell except the first gets a gap of 4 on its left.
			if(i != 0){
				params.leftMargin = 4;
			}

			tv.setLayoutParams(params);

			addView(tv,params);

			textViews[i] = tv;
		}
	}
	/*
	 * 添加下一个
	 */
	public synchronized boolean addNum(String str) {
		Log.d("numpad", "111addNum count = "+count);
		if(count < 0){
			count = 0;
		}
		boolean putOver =false; 
		// True only when this call fills the sixth cell: count 5 stores the digit and returns
		// true, while count 6 stores nothing and returns false.
		if(count == 5) putOver = true;
		if (count < 6) {
			numbers[count] = str;
			textViews[count].setText(str);
			Log.d("numpad", "222addNum"+"count = "+ count + " str = " + str);
			count ++;
		}
		return putOver;
	}
	/*
	 * 删除前一个
	 */
	public synchronized void deleteNum(){
		Log.d("numpad", "111delete count = "+count);

		if(count >= 6){
			count = 6;
		}
		// With no digits entered this does nothing.
		if (count > 0) {
			count--;
			numbers[count] = "";
			textViews[count].setText("");
			Log.d("numpad", "222delete count = "+count);
		}
	}
	/*
	 * 获取六个数字
	 */
	public synchronized String getNumber(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numbers.length; i++) {
			// Stops at the first null or empty cell, e.g. after entering 1 and 2 it returns "12".
			if(!TextUtils.isEmpty(numbers[i])){
				sb.append(numbers[i]);
			}else{
				break;
			}
		}
		return sb.toString();
	}
	/*
	 * 清空所有
	 */
	public synchronized void clearNumber(){
		count = 0;
		for (int i = 0; i < textViews.length; i++) {
			numbers[i] = "";
			textViews[i].setText("");
		}
		
	}
}
