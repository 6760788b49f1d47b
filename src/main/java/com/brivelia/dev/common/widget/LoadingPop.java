/*
 * Shows a transparent, non-focusable loading popup with a spinning ring, a frame-animated runner
 * and optional source and speed text, and animates the width of its background image to suit that
 * text. An ILoadingControl supplies the source and speed strings. showAtLocation starts the
 * animations, picks a target width from mLengthFlag and schedules NET_SPEED_CHANGE. The handler
 * for that message redraws the text and re-posts itself each second while a speed string exists,
 * and refreshTextView runs the same text update on demand. dismiss stops the animations, clears
 * pending messages and snaps the background back to its collapsed width, so setPopWidth and
 * setControl should be called before showing.
 */
package com.brivelia.dev.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.xw.app.main.R;

public class LoadingPop extends PopupWindow {
	public final static String TAG = "LoadingPop";

	public final static int FLAG_SHORT = 0;
	public final static int FLAG_MEDIUM = 1;
	public final static int FLAG_LONG = 2;
	public final static int FLAG_CHANNEL = 3;
	private Context mContext;
	private View mContentView;
	private View mLayoutText;
	private View mLayoutLoading, mTxtView;

	private ImageView mImgRun;

	private TextView mTxtSource;

	private TextView mTxtSpeed;

	private AnimationDrawable mRunDrawable;

	private ImageView mImgBg;
	private ImageView mImgLoading;
	private ObjectAnimator mOABg;
	private ViewWrapper mViewWrapper;

	private int mLengthFlag = FLAG_LONG;// 长度flag，3-根据信息而变

	private ILoadingControl mControl;

	public LoadingPop(Context context) {
		super(context);
		// Only the inflater uses the passed context; every later ScreenParameter lookup uses the
		// stored application context.
		mContext = context.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.ly_vst_loading, null);
		// initView must run before setContentView and before any show, because the view fields it
		// fills are used later without null checks.
		initView();
		setContentView(mContentView);
		this.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(false);
		this.setOutsideTouchable(false);
		// 透明背景
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.update();
	}

	/**
	 * 设置宽度类型：{@link #FLAG_SHORT}、{@link #FLAG_MEDIUM}、{@link #FLAG_LONG}、
	 * {@link #FLAG_CHANNEL}，其他值按 {@link #FLAG_SHORT} 处理
	 * 
	 * @param lengthFlag
	 */
	public void setPopWidth(int lengthFlag) {
		LogUtil.i(TAG, "big--setPopWidth-->" + lengthFlag);
		// Any value other than the four flags falls back to FLAG_SHORT, so 7 ends up as 0; the
		// flag is read by showAtLocation and refreshTextView.
		mLengthFlag = lengthFlag;
		if (FLAG_SHORT != mLengthFlag && FLAG_MEDIUM != mLengthFlag && FLAG_LONG != mLengthFlag
				&& FLAG_CHANNEL != mLengthFlag) {
			mLengthFlag = FLAG_SHORT;
		}
	}

	/**
	 * 单独更新TextView
	 */
	public boolean refreshTextView() {
		// Does the same work as the NET_SPEED_CHANGE handler once, without scheduling anything; it
		// returns false on every path, including when there is no control or both strings are
		// empty.
		if (mControl != null) {
			if (TextUtils.isEmpty(mControl.getLoadingSource()) && TextUtils.isEmpty(mControl.getNetSpeed())) {
				return false;
			} else {
				if (TextUtils.isEmpty(mControl.getNetSpeed())) {
					mTxtSpeed.setVisibility(View.GONE);
					// The size is given in pixels so that the fitted value is not scaled a second
					// time by density.
					mTxtSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenParameter.getFitSize(mContext, 30));
				}
				if (mTxtView.getVisibility() != View.VISIBLE) {
					mTxtView.setVisibility(View.VISIBLE);
				}
			}
			if (TextUtils.isEmpty(mControl.getLoadingSource())) {
				mTxtSource.setText("");
				mTxtSource.setVisibility(View.VISIBLE);
				mTxtSpeed.setVisibility(View.GONE);
			} else {
				if (mTxtSource.getVisibility() != View.VISIBLE) {
					mTxtSource.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mControl.getNetSpeed())) {
					mTxtSpeed.setVisibility(View.VISIBLE);
					mTxtSpeed.setText(mControl.getNetSpeed());
				}

				// The previous text is captured before it is overwritten, so the width animation
				// runs only when the source string actually changes.
				final String temp = mTxtSource.getText().toString();
				mTxtSource.setText(mControl.getLoadingSource());
				if (!mControl.getLoadingSource().equals(temp)) {
					// Only FLAG_CHANNEL resizes here; the fixed-width flags keep the width chosen
					// at show time.
					if (mLengthFlag == FLAG_CHANNEL) {
						mTxtSource.getViewTreeObserver()
								.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

									@Override
									public void onGlobalLayout() {
										// The listener removes itself on its first callback, so
										// the width is computed once per text change, after the
										// new text has been laid out.
										mTxtSource.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										// The target width is the wider of the two measured
										// strings plus the fitted 105 padding; a speed string
										// measuring 80 px and a source measuring 140 px give 140
										// plus that padding.
										int w = (int) (Math.max(
												mTxtSpeed.getPaint().measureText(mTxtSpeed.getText().toString()),
												mTxtSource.getPaint().measureText(mTxtSource.getText().toString()))
												+ ScreenParameter.getFitSize(mContext, 105));
										// Any running width animation is cancelled first, so two
										// animators never drive the wrapper's width at once.
										if (mOABg != null) {
											mOABg.cancel();
											mOABg.removeAllListeners();
										}
										// ObjectAnimator animates from the wrapper's current width
										// to w, setting the "width" property through its setter.
										mOABg = ObjectAnimator.ofInt(mViewWrapper, "width", w);
										mOABg.setDuration(50);
										mOABg.setStartDelay(0);
										mOABg.start();
									}
								});
					}
				}
			}
		}
		return false;
	}

	public void setControl(ILoadingControl control) {
		mControl = control;
	}

	public interface ILoadingControl {
		public String getLoadingSource();

		public String getNetSpeed();
	}

	private void initView() {
		mLayoutText = mContentView.findViewById(R.id.rlayout_txt);
		mLayoutLoading = mContentView.findViewById(R.id.rlayout_load);
		mTxtView = mContentView.findViewById(R.id.llayout_txt);
		mImgRun = (ImageView) mContentView.findViewById(R.id.img_run);
		mTxtSource = (TextView) mContentView.findViewById(R.id.txt_source);
		mTxtSpeed = (TextView) mContentView.findViewById(R.id.txt_speed);
		// The cast assumes the img_run drawable in the layout is an AnimationDrawable; any other
		// drawable makes construction fail with a ClassCastException.
		mRunDrawable = (AnimationDrawable) mImgRun.getDrawable();
		mImgBg = (ImageView) mContentView.findViewById(R.id.img_bg);
		// View has no setWidth(int), so the width animators target this wrapper around the
		// background image instead.
		mViewWrapper = new ViewWrapper(mImgBg);
		mImgLoading = (ImageView) mContentView.findViewById(R.id.img_loading);

		RelativeLayout.LayoutParams pRun = (RelativeLayout.LayoutParams) mImgRun.getLayoutParams();
		pRun.width = ScreenParameter.getFitSize(mContext, 66);
		pRun.height = ScreenParameter.getFitSize(mContext, 66);
		mImgRun.setLayoutParams(pRun);

		RelativeLayout.LayoutParams pLoading = (RelativeLayout.LayoutParams) mImgLoading.getLayoutParams();
		pLoading.width = ScreenParameter.getFitSize(mContext, 66);
		pLoading.height = ScreenParameter.getFitSize(mContext, 66);
		mImgLoading.setLayoutParams(pLoading);

		mTxtSource.getPaint().setFakeBoldText(true);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Every exception raised while showing is caught and ignored, which can leave the popup
		// hidden or only partly set up without any log.
		try {
			LogUtil.i(TAG, "big--showAtLocation-->" + mLengthFlag + "->getNetSpeed=" + (mControl == null ? null : mControl.getNetSpeed()));
			super.showAtLocation(parent, gravity, x, y);
			// Turns the image once counter-clockwise about its centre every 500 ms, repeating
			// forever at an even speed.
			RotateAnimation rotate = new RotateAnimation(0f, -359f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(Animation.INFINITE);
			mImgLoading.setAnimation(rotate);
			rotate.start();
			mImgRun.postDelayed(new Runnable() {

				@Override
				public void run() {
					mRunDrawable.start();
				}
			}, 100);
			// With no control, or with both strings empty, the method returns here: no text is
			// shown, no speed polling starts and the background keeps its current width.
			if (mControl != null) {
				if (TextUtils.isEmpty(mControl.getLoadingSource()) && TextUtils.isEmpty(mControl.getNetSpeed())) {
					return;
				} else {
					if (TextUtils.isEmpty(mControl.getNetSpeed())) {
						mTxtSpeed.setVisibility(View.GONE);
						mTxtSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenParameter.getFitSize(mContext, 30));
					}
					// The first text refresh comes 500 ms after showing; that handler run is what
					// makes the text container and the source label visible.
					mHandler.sendEmptyMessageDelayed(NET_SPEED_CHANGE, 500);
					mTxtSource.setFocusable(false);
					mTxtSpeed.setFocusable(false);
					if (!TextUtils.isEmpty(mControl.getLoadingSource())) {
						mTxtSource.setText(mControl.getLoadingSource());
						// INVISIBLE rather than GONE, so the label still takes part in layout and
						// getWidth in the channel listener below returns its real width before the
						// handler reveals it.
						mTxtSource.setVisibility(View.INVISIBLE);// 先隐藏
					}
				}
			} else {
				return;
			}
			// Widths by flag are 174 for FLAG_SHORT or any other value, 200 for FLAG_MEDIUM, 300
			// for FLAG_LONG and a text-fitted width for FLAG_CHANNEL, each passed through
			// ScreenParameter.getFitSize.
			int width = ScreenParameter.getFitSize(mContext, 174);
			if (mLengthFlag == FLAG_MEDIUM) {
				width = ScreenParameter.getFitSize(mContext, 200);
			} else if (mLengthFlag == FLAG_LONG) {
				width = ScreenParameter.getFitSize(mContext, 300);
			} else if (mLengthFlag == FLAG_CHANNEL) {
				mTxtSource.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								mTxtSource.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								// Uses the laid-out width of the source label plus the fitted 105
								// padding and grows over 500 ms, where later text changes take 50
								// ms.
								int w = mTxtSource.getWidth() + ScreenParameter.getFitSize(mContext, 105);
								if (mOABg != null) {
									mOABg.cancel();
									mOABg.removeAllListeners();
								}
								mOABg = ObjectAnimator.ofInt(mViewWrapper, "width", w);
								mOABg.setDuration(500);
								mOABg.setStartDelay(0);
								mOABg.start();
							}
						});
				width = ScreenParameter.getFitSize(mContext, 300);
			}
			// Fixed widths animate right away; FLAG_CHANNEL waits for its layout listener instead.
			if (mLengthFlag != FLAG_CHANNEL) {
				if (mOABg != null) {
					mOABg.cancel();
					mOABg.removeAllListeners();
				}
				mOABg = ObjectAnimator.ofInt(mViewWrapper, "width", width);
				mOABg.setDuration(500);
				mOABg.setStartDelay(0);
				mOABg.start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
			if (mOABg != null) {
				mOABg.cancel();
				mOABg.removeAllListeners();
			}
			mRunDrawable.stop();
			mImgLoading.clearAnimation();
			mImgBg.clearAnimation();
			// Removing all messages ends the once-per-second NET_SPEED_CHANGE loop, so it stops
			// updating views after dismissal.
			mHandler.removeCallbacksAndMessages(null);
			// A zero-duration animator snaps the background to the fitted 66 width, the same size
			// as the spinner images, so the next show grows from there.
			mOABg = ObjectAnimator.ofInt(mViewWrapper, "width", ScreenParameter.getFitSize(mContext, 66));
			mOABg.setDuration(0);
			mOABg.start();
		} catch (Exception e) {
		}
	}

	private static final int NET_SPEED_CHANGE = 0;
	/**
	 * Built with the no-argument constructor, this handler runs on the looper of the thread that
	 * creates the popup, so that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NET_SPEED_CHANGE) {
				if (mControl != null) {
					if (TextUtils.isEmpty(mControl.getLoadingSource()) && TextUtils.isEmpty(mControl.getNetSpeed())) {
						return;
					} else {
						if (TextUtils.isEmpty(mControl.getNetSpeed())) {
							mTxtSpeed.setVisibility(View.GONE);
							mTxtSource
									.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenParameter.getFitSize(mContext, 30));
						}
						if (mTxtView.getVisibility() != View.VISIBLE) {
							mTxtView.setVisibility(View.VISIBLE);
						}
					}
					// An empty source clears the label and hides the speed line, even when a speed
					// value exists.
					if (TextUtils.isEmpty(mControl.getLoadingSource())) {
						mTxtSource.setText("");
						mTxtSource.setVisibility(View.VISIBLE);
						mTxtSpeed.setVisibility(View.GONE);
						String oldSource = mTxtSource.getText().toString();
						mTxtSource.setText("");
						if (!TextUtils.isEmpty(oldSource)) {
							changeBgSize();
						}
					} else {
						if (mTxtSource.getVisibility() != View.VISIBLE) {
							mTxtSource.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(mControl.getNetSpeed())) {
							mTxtSpeed.setVisibility(View.VISIBLE);
							mTxtSpeed.setText(mControl.getNetSpeed());
						}
						// Comparing against the old text limits the width animation to real source
						// changes; changes to the speed alone leave the width as it is.
						String oldSource = mTxtSource.getText().toString();
						mTxtSource.setText(mControl.getLoadingSource());
						if (!mControl.getLoadingSource().equals(oldSource)) {
							changeBgSize();
						}
					}
					// 有网速时每秒刷新一次
					if (!TextUtils.isEmpty(mControl.getNetSpeed())) {
						// The loop ends as soon as the speed string is empty, and only
						// showAtLocation schedules it again.
						sendEmptyMessageDelayed(NET_SPEED_CHANGE, 1000);
					}
				}
			}
		};

		// Declared inside the handler subclass, it waits for the next layout pass so measureText
		// sees the new strings, then animates over 50 ms to the wider text plus the fitted 105
		// padding.
		private void changeBgSize() {
			mTxtSource.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mTxtSource.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int w = (int) (Math.max(
							mTxtSpeed.getPaint().measureText(mTxtSpeed.getText().toString()),
							mTxtSource.getPaint().measureText(mTxtSource.getText().toString()))
							+ ScreenParameter.getFitSize(mContext, 105));
					if (mOABg != null) {
						mOABg.cancel();
						mOABg.removeAllListeners();
					}
					mOABg = ObjectAnimator.ofInt(mViewWrapper, "width", w);
					mOABg.setDuration(50);
					mOABg.setStartDelay(0);
					mOABg.start();
				}
			});
		}
	};
}
