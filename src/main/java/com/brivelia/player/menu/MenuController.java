/*
 * Builds and drives the player's settings menu: a vertical wheel of setting categories taken from
 * the PlayerSettings provider, and a horizontal row of option views for the category the wheel has
 * selected. A wheel selection calls setCurrentType, which rebuilds the row in loadSettings;
 * clicking an option applies it through changeSetting, and one category opens LogUploadDialog
 * instead. dispatchKeyEvent sends up/down to the wheel and left/right across the row, sharing
 * itemViews, pendingFocusIndex and currentFocusIndex with the focus listeners built in
 * createItemView. alignBorder slides a border under the focused option. createView must run before
 * onShow/populateMenu, because it creates the wheel, container, border and size fields those
 * methods use.
 */
package com.brivelia.player.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.stats.StatsReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brivelia.autofitviews.LinearLayout;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.ListUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.util.LogUploader;
import com.brivelia.player.playback.PlayerSettings;
import com.brivelia.player.setting.SettingInfo;
import com.brivelia.player.view.PlayerDisplayHelper;
import com.brivelia.player.view.SimpleWheelLayout;
import com.xw.app.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MenuController extends BaseController{
	private static final String TAG = "c";
	private PlayerSettings settingsProvider;
	private GestureDetector gestureDetector;
	private ViewGroup menuView;
	private RelativeLayout border;
	private LinearLayout itemContainer;
	/**
	 * Static, so every instance shares the wheel from the most recent createView; the fling
	 * listener and dispatchKeyEvent both drive it through this field.
	 */
	public static SimpleWheelLayout wheel;

	/**
	 * selectedIndex is the wheel position whose icon is currently hidden (-1 for none); the three
	 * sizes are filled in pixels by loadSelectedBackground.
	 */
	private int selectedIndex = -1,
			indicatorOffset,
			itemWidth, itemHeight;
	private Drawable selectedDrawable;
	private boolean isPanelShown;
	public Rect bounds = new Rect();
	/**
	 * Keyed by getSettingIndex; SparseArray keeps keys in ascending order, so wheel position i
	 * always matches keyAt(i).
	 */
	private SparseArray<SettingInfo> settingItems = new SparseArray<>();
	private ArrayList<View> itemViews;
	/**
	 * Index into itemViews of the option focused after a row is loaded; left/right step from it
	 * once and then reset it to -1.
	 */
	private int pendingFocusIndex = -1;//记录上一次的焦点
	private int currentFocusIndex = -1;//当前的焦点
	private int pendingSelectIndex = -1;//记录上一次设置中的初始选中项
	private int currentType = -1;//当前显示的设置类型
	//用于上传日志
	private boolean audioSyncSelected;
	private boolean leftPressed;
	private int rightKeyCount;
	private TextView uploadLogView;

	private MenuController(Context context) {
		super(context);
	}

	public MenuController(Context context, PlayerSettings settingsProvider) {
		this(context);
		this.settingsProvider = settingsProvider;

	}

	@Override
	protected View createView() {
		// A vertical fling of at least 20 pixels becomes a wheel key press: start y 300, end y 250
		// gives y = 50, which sends DPAD_DOWN; a negative distance sends DPAD_UP.
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            	float y = e1.getY() - e2.getY();
            	if(y >= 20) {
            		KeyEvent keyEvent = new KeyEvent(0, 0, 0, 20, 0);
            		wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, keyEvent);
            	} else if(y <= -20){
            		KeyEvent keyEvent = new KeyEvent(0, 0, 0, 19, 0);
            		wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, keyEvent);
            	}
            	
                // Returns true for every fling, including ones shorter than 20 pixels that move
                // nothing.
                return true;
            }

        });
		selectedDrawable = loadSelectedBackground();
		menuView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_control_menu, null);
		menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Routes all touches on the menu to the gesture detector so swipes scroll the
                // wheel.
                return gestureDetector.onTouchEvent(event);
            }
        });
		border = (RelativeLayout) menuView.findViewById(R.id.menu_controller_border);
		itemContainer = (LinearLayout) menuView.findViewById(R.id.menu_controller_container);
		wheel = (SimpleWheelLayout) menuView.findViewById(R.id.menu_controller_wheel);
		// The wheel never takes key focus; it moves only through the explicit onKeyDown calls in
		// this class.
		wheel.setFocusable(false);
		wheel.setOnItemSelectedListener(new SimpleWheelLayout.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				//选中之后先把上一个选中项的图标还原
				if(selectedIndex > -1) {
					TextView textView = (TextView)wheel.getChildAt(selectedIndex);
					SettingInfo info = settingItems.get(settingItems.keyAt(selectedIndex));
					setItemIcon(textView, getContext().getResources().getDrawable(info.getSettingPic()));
				}
				//当前选中项去掉图标
				TextView textView = (TextView)wheel.getChildAt(position);
				// The selected entry shows only its title.
				setItemIcon(textView, null);
				LogUtil.e(TAG, "selected = " + position);
				// Rebuilds the option row first; selectedIndex is updated afterwards so the next
				// selection can restore this entry's icon.
				setCurrentType(settingItems.keyAt(position));
				selectedIndex = position;
			}
		});


		return menuView;
	}

	/**
	 * 设置顶部图标
	 * @param textView
	 * @param drawable 图标
	 */
	private void setItemIcon(final TextView textView, final Drawable drawable) {
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here; a null
		// drawable clears the top icon.
		if(drawable != null) {
			drawable.setBounds(0, 0, ScreenParameter.getFitSize(getContext(), 64), ScreenParameter.getFitSize(getContext(), 50));
		}
		textView.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * 加载要显示的设置项目
	 */
	public void loadSupportedSettings(){
		if(settingItems != null) {
			if (settingItems.size() == 0) {
				SparseArray<SettingInfo> items = settingsProvider.supportSetting();
				for (int i = 0; i < items.size(); i++) {
					SettingInfo info = items.get(items.keyAt(i));
					if (info.isAdd()) {
						settingItems.put(info.getSettingIndex(), info);
					}
				}
			}

			for (int position = 0; position < settingItems.size(); position++) {
				int key = settingItems.keyAt(position);
				if (key == 7) {
					pendingSelectIndex = position;
					break;
				}
			}
		}
	}

	public void populateMenu() {
		// Set before the null check, so it stays true even when the method returns early.
		isPanelShown = true;

		SparseArray<SettingInfo> supported = settingsProvider.supportSetting();
		SparseArray<SettingInfo> items = new SparseArray<>();
		// With no provider data the previous wheel and row are left in place.
		if(supported == null) {
			return;
		}

		for(int i = 0; i < supported.size(); i++) {
			SettingInfo info = supported.get(supported.keyAt(i));
			if(info.isAdd()) {
				items.put(info.getSettingIndex(), info);
			}
		}

		int selectedIndex = -1;
		int count = items.size();
		/** defined the pending select **/
		if(pendingSelectIndex == -1) {
			for (int i = 0; i < items.size(); i++) {
				int key = items.keyAt(i);
				if(key == 4 ||
						key == 5 ||
						key == 3) {
					selectedIndex = i;
					break;
				}
			}
		} else {
			selectedIndex = pendingSelectIndex;
		}
		// A pending position is used for one population only.
		pendingSelectIndex = -1;
		/** keep focused the center one **/
		if(selectedIndex == -1) {
			selectedIndex = count / 2;
		}

		settingItems = items.clone();

		wheel.removeAllViews();
		itemContainer.removeAllViews();
		// itemViews is emptied here and refilled only when a wheel selection runs loadSettings.
		itemViews = null;
		for(int i = 0; i < settingItems.size(); i++){
            int key = settingItems.keyAt(i);
            SettingInfo info = settingItems.get(key);
			addWheelItem(wheel, getContext().getResources().getString(info.getSettingTitle()), info.getSettingPic());
		}
		// Hands the chosen position to the wheel after all entries are added.
		wheel.setSelected(selectedIndex);

	}

	private void setCurrentType(int index){
		currentType = index;
		loadSettings(index);
	}

	/**
	 * Builds one option view per provider value for the setting type, with divider lines between
	 * them. It marks the view whose value equals the current setting through the container's tag,
	 * and once layout has run it moves focus and the border to that view.
	 */
	private void loadSettings(final int settingType){
		LogUtil.i(TAG, "index = " + settingType);
		final SettingInfo info = settingItems.get(settingType);
		// Runs before the null check and expects settingType to be a key of settingItems.
		StatsReporter.reportMenu(getContext(), info.getSettingTitle());

		if(itemContainer == null || settingsProvider == null)return;
		final ArrayList settings = settingsProvider.getSettings(settingType);
		LogUtil.i(TAG, "settingsItem = " + settings);

		// Clears the row without requesting layout; the addView calls below request it.
		itemContainer.removeAllViewsInLayout();
		// The container's tag holds the currently selected option view.
		itemContainer.setTag(null);
		itemViews = null;
		for(int i = 0; i < settings.size(); i ++){
			Object setting = settings.get(i);
			LogUtil.i(TAG, "setting = " + setting);
			final String text = settingsProvider.parseName(settingType, setting);
			final TextView textView = createItemView(text, settingType);
			// For types 4 and 5, a label that ends in a parenthesised part shows that part at 70%
			// size: in "1080P(HD)" "(" is at 5 and ")" at 8, so characters 5 through 8 shrink. The
			// regex requires ")" to be the last character.
			if(settingType == 4 || settingType == 5) {
				CharSequence cText = textView.getText();
				if(!TextUtils.isEmpty(cText)) {
					final String txt = (String) cText;
					if (txt.matches(".*[\\(]{1}.*[\\)]{1}")) {
						SpannableString spanText = new SpannableString(txt);
						int start = txt.indexOf("(");
						int end = txt.indexOf(")");
						spanText.setSpan(new RelativeSizeSpan(0.7f), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.setText(spanText);
					}
				}
			} else if(settingType == 8 && i == 0) {
				// Relies on createItemView having set layout params; only the first option of type
				// 8 is widened.
				ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
				layoutParams.width = ScreenParameter.getFitWidth(getContext(), 500);
				textView.setLayoutParams(layoutParams);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.i(TAG, "button-->onClick");
					String label = textView.getText().toString();

					// Decoder-switch labels are refused with a toast while a LiveControllerManager
					// provider reports isChangeDecod false; nothing is changed then.
					if("硬解".equals(label) || "软解".equals(label)) {
						LogUtil.i(TAG, "视频解码方式切换");
						if(settingsProvider instanceof LiveControllerManager) {
							if(!((LiveControllerManager) settingsProvider).isChangeDecod()) {
								LogUtil.i(TAG, "不可以切换");
								Toast.makeText(getContext(), "切换解码方式过快，请稍后再试").show();
								return;
							} else {
								LogUtil.i(TAG, "可以切换");
							}
						}
					}

					StatsReporter.reportMenuItem(getContext(), label, settingItems.get(settingType).getSettingTitle());
					// Moves the selected state from the previously tagged view to the clicked one.
					Object selected = itemContainer.getTag();
					if(selected != null && selected instanceof View) {
						((View)selected).setSelected(false);
					}
                    itemContainer.setTag(view);
                    view.setSelected(true);
                    // The tag is the option's index in settings, set below, so settings.get
                    // returns the value this view shows.
                    int index = (Integer) view.getTag();
					Object currentSet = settingsProvider.getSetting(settingType);
					Object changeSet = settings.get(index);
					LogUtil.i("set", "currentSet = " + currentSet + ",changeSet = " + changeSet);
					// Types 4, 5, 6, 7 and 8 are re-applied even when unchanged; other types are
					// applied only when the value differs. currentSet must be non-null for equals.
					boolean force = false;
					if(settingType == 6
							|| settingType == 8
							|| settingType == 4
							|| settingType == 5
							|| settingType == 7) {
						force = true;
					}
					if(!currentSet.equals(changeSet) || force) settingsProvider.changeSetting(settingType, changeSet);
					// Type 11 uses the option value as the problem description for the upload
					// dialog and then hides the menu.
					if(11 == settingType) {
						new LogUploadDialog(view.getContext(), (String) changeSet).show();
					MenuController.this.getControllerManager().hide();
					}
				}
			});

			// Type 3 options show an icon instead of text: a bundled platform drawable if one
			// exists, otherwise a placeholder that a Glide download from the provider's URL
			// replaces, reverting to the placeholder if the download fails.
			if(settingType == 3) {
				textView.setText("");
				textView.setPadding(ScreenParameter.getFitSize(getContext(), 26), 0, 0, 0);
				final Context context = getContext();
				String platform = (String) setting;
				Drawable drawable = PlayerDisplayHelper.getPlatformDrawable(context, platform);
				if(drawable == null) {
					setLeftDrawable(textView, Utils.getLocalDrawable(getContext(), R.drawable.ic_platform_other));
					String url = null;
					if(settingsProvider != null) {
						url = settingsProvider.getPlatformIconUrl(platform);
					}

					if(!TextUtils.isEmpty(url)) {
						Glide.with(textView.getContext()).load(url).asBitmap().into(new SimpleTarget() {
							@Override
							public void onResourceReady(Object resource, GlideAnimation animation) {
								showBitmap((Bitmap) resource, animation);
							}

							public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
								BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
								setLeftDrawable(textView, bitmapDrawable);
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								Drawable errorDrawable2 = Utils.getLocalDrawable(getContext(), R.drawable.ic_platform_other);
								setLeftDrawable(textView, errorDrawable2);
							}
						});
					}

				} else {
					setLeftDrawable(textView, drawable);
				}

			}
			// Dividers are added to the container but not to itemViews, so itemViews indices equal
			// option indices and are what the key handling uses.
			textView.setTag(i);
			itemContainer.addView(textView);
			if(itemViews == null) itemViews = new ArrayList<>();
			itemViews.add(textView);
			// If several options equal the current setting the last one wins; if none do, the tag
			// stays null and no focus is given after layout.
			if(setting.equals(settingsProvider.getSetting(settingType)))itemContainer.setTag(textView);
			// Dividers only between options: one scaled pixel wide, a third of itemHeight tall,
			// translucent white.
			if(i < settings.size() - 1){
				View line = new View(getContext());
				RadioGroup.LayoutParams lineLayoutParams = new RadioGroup.LayoutParams(ScreenParameter.getFitWidth(getContext(), 1), itemHeight/3);
				lineLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                line.setBackgroundColor(0x30ffffff);
				itemContainer.addView(line, lineLayoutParams);
			}
		}
		// Runs once after the rebuilt row is laid out, removing itself, then focuses the selected
		// option 200 ms later.
		itemContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LogUtil.i(TAG, "textView-->mContainer-->onGlobalLayout-->");
				itemContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				final View radioButton = (View) itemContainer.getTag();
				if(radioButton == null) return;
				radioButton.setFocusable(true);
				radioButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						// isFirstShow makes the border jump to the option without animating.
						isFirstShow = true;
						radioButton.setSelected(true);
						radioButton.requestFocus();
						// If focus could not be taken, isPanelShown is cleared anyway.
						if(!radioButton.isFocused()) isPanelShown = false;
						if(!ListUtil.isEmpty(itemViews)) {
							pendingFocusIndex = itemViews.indexOf(radioButton);
						}
						// Calls the focus listener directly so currentFocusIndex, the border and
						// audioSyncSelected are updated even if focus did not change.
						radioButton.getOnFocusChangeListener().onFocusChange(radioButton, true);

					}
				}, 200);
			}
		});
		
	}
	
	/**
	 * Sizes the icon to 148 by 56 scaled pixels; views that are not android TextViews are ignored.
	 */
	public void setLeftDrawable(View textView, Drawable drawable) {
		if(textView instanceof android.widget.TextView) {
			if(drawable != null) {
				drawable.setBounds(0, 0, ScreenParameter.getFitSize(getContext(), 148), ScreenParameter.getFitHeight(getContext(), 56));
			}
			((android.widget.TextView)textView).setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Each wheel entry fills its parent, with a top icon, a centred title and the wheel's color
	 * selector.
	 */
	private void addWheelItem(ViewGroup parent, CharSequence title, int picRes) {
		TextView item = new TextView(getContext());
		setItemIcon(item, getContext().getResources().getDrawable(picRes));
		item.setGravity(Gravity.CENTER);
		item.setTextSize(32f);
		item.setText(title);
		item.setTextColor(getContext().getResources().getColorStateList(R.color.color_sel_wheel));
		parent.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.i(TAG, "MenuController-->dispatchKeyEvent");
		int action = event.getAction();
		// Only ACTION_DOWN is handled here; up events and other keys go to the base class.
		if(action == KeyEvent.ACTION_DOWN){//按下
			int keyCode = event.getKeyCode();
			LogUtil.i(TAG, "keyCode = " + keyCode);
			if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// Moving on the wheel discards the pending focus and the right-press count.
				pendingFocusIndex = -1;
				rightKeyCount = 0;
				return wheel.onKeyDown(keyCode, event);
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//左键
				rightKeyCount = 0;
				leftPressed = true;

				/** no need to move focus for setting type 8 **/
				if(currentType == 8) return true;

				//pendingFocusIndex有效时向左移动
				if(pendingFocusIndex != -1 && !ListUtil.isEmpty(itemViews)) {
					// The first left press after a load moves one option left of the focused one,
					// clamped at 0: pending 0 stays on option 0.
					int index = (pendingFocusIndex - 1) >= 0 ?
							(pendingFocusIndex - 1) : 0;
					View view = itemViews.get(index);
					pendingFocusIndex = -1;
					if(view != null) {
						view.requestFocus();
						return true;
					}
				} else if(!ListUtil.isEmpty(itemViews) && currentFocusIndex == 0){//如果是第一项则返回
					return true;
				}
				return itemContainer.onKeyDown(keyCode, event);
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//右键
				leftPressed = false;
				LogUtil.i(TAG, "MenuController-->dispatchKeyEvent-->keyCode = " + keyCode);
				LogUtil.i(TAG, "mIsStartCount = " + audioSyncSelected + ",mRightKeyCount = " + rightKeyCount + ",mPutLogTextView = " + uploadLogView);

				// Example: with "音画异步" focused, the fifth right press makes the hidden upload-log
				// option visible; up, down, left or back resets the count.
				if(audioSyncSelected) {
					rightKeyCount += 1;
					if(rightKeyCount >= 5 && uploadLogView != null) {
						uploadLogView.setVisibility(View.VISIBLE);
					}
				}

				//pendingFocusIndex有效时向右移动
				if(pendingFocusIndex != -1 && !ListUtil.isEmpty(itemViews)) {
					// Clamped at the last option: pending 3 of 4 views stays on 3.
					int index = (pendingFocusIndex + 1) <= (itemViews.size() - 1) ?
							(pendingFocusIndex + 1) : itemViews.size() - 1;
					View view = itemViews.get(index);
					pendingFocusIndex = -1;
					if(view != null) {
						view.requestFocus();
						return true;
					}
				}

				//当前焦点是最后一项时，则不向右移动焦点
				if(!ListUtil.isEmpty(itemViews) && currentFocusIndex == (itemViews.size() - 1)) {
					return true;
				}

				return itemContainer.onKeyDown(keyCode, event);
			} else if(keyCode == KeyEvent.KEYCODE_BACK) {//返回键
				pendingFocusIndex = -1;
				rightKeyCount = 0;
				// Hides the menu but still falls through to the base class dispatch.
				getControllerManager().hide();

			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	/**
	 * Shown after a type 11 option is clicked; the constructor builds the views and starts the
	 * upload at once. The dialog moves from loading to either the result view or the failure hint,
	 * and its button closes it only after one of these.
	 */
	private class LogUploadDialog extends Dialog implements View.OnClickListener
	{
		/**
		 * 加载动画；
		 */
		private View loadingLayout = null;
		/**
		 * 上传动画；
		 */
		private View uploadingLayout = null;
		/**
		 * 上传后的交互；
		 */
		private View afterUploadLayout = null;
		private ImageView runImage, loadingImage;
		private TextView ticketNumberView, versionTimeView, postLogButton, titleView, uploadFailHint;
		private TextView numberHintView;
		private boolean canDismiss = true;
		private String problemDesc = "";

		/**
		 * 构造
		 *
		 * @param context 上下文
		 */
		public LogUploadDialog(Context context, String problemDesc) {
			super(context);
			this.problemDesc = problemDesc;
			// requestWindowFeature has to come before setContentView, which initViews calls.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			initViews();
			startUpload();
		}

		private void initViews() {
			setContentView(R.layout.dialog_log_file);
			loadingLayout = findViewById(R.id.rlayout_load);
			uploadingLayout = findViewById(R.id.llyout_uploading);
			afterUploadLayout = findViewById(R.id.llyout_after_upload);
			uploadFailHint = (TextView) findViewById(R.id.txt_upload_fail_hint);
			titleView = (TextView) findViewById(R.id.txt_title);
			ticketNumberView = (TextView) findViewById(R.id.txt_ticket_number);
			numberHintView = (TextView) findViewById(R.id.txt_number_hint);
			versionTimeView = (TextView) findViewById(R.id.txt_upload_time);
			runImage = (ImageView) findViewById(R.id.img_run);
			// Stores the frame animation in the outer class's runAnimation field; it starts from a
			// post 100 ms later.
			runAnimation = (AnimationDrawable) runImage.getDrawable();
			loadingImage = (ImageView) findViewById(R.id.img_loading);
			// Spins counter-clockwise about the centre, 500 ms a turn, repeating without end (-1).
			RotateAnimation rotateAnimation = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(-1);
			loadingImage.setAnimation(rotateAnimation);
			rotateAnimation.start();
			runImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					runAnimation.start();
				}
			}, 100);
			// The title is set before startUpload turns an empty description into "其它问题", so an
			// empty description shows nothing after the greeting.
			titleView.setText("亲爱的用户，感谢您反馈 " + problemDesc);
			postLogButton = (TextView) findViewById(R.id.txt_postlog);
			postLogButton.setOnClickListener(this);
			postLogButton.requestFocus();
			postLogButton.setText("正在上传日志...");
		}

		private void startUpload() {
			if (TextUtils.isEmpty(problemDesc)) {
				problemDesc = "其它问题";
			}
			// Both callbacks switch to the UI thread through HttpExecutor.runOnUiThread before
			// touching views.
			LogUploader.getInstance(getContext()).upload(problemDesc, new LogUploader.UploadCallback() {
				@Override
				public void onSuccess(final String ticketName) {
					HttpExecutor.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("tester", "日志上传成功");
							postLogButton.setText("日志上传成功!");
							postLogButton.setBackgroundResource(R.drawable.bg_exit_btn_sel);
							// Upload time in local time as "MM-dd HH:mm".
							SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
							String time = dateFormat.format(new Date());
							versionTimeView.setText("版本号：" + Utils.getVesionName(getContext()) + " 上传时间：" + time);
							ticketNumberView.setText(ticketName);
							numberHintView.setVisibility(View.VISIBLE);
							uploadingLayout.setVisibility(View.GONE);
							afterUploadLayout.setVisibility(View.VISIBLE);
							// After a result canDismiss is false, which is the state in which
							// onClick closes the dialog.
							canDismiss = false;
						}
					});
				}

				@Override
				public void onFailure(final String failReason) {
					try {
						// Waits 5 seconds on the callback's thread before showing the failure.
						Thread.sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					HttpExecutor.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							canDismiss = false;
							loadingLayout.setVisibility(View.GONE);
							uploadFailHint.setText("上传失败：" + failReason);

							uploadFailHint.setVisibility(View.VISIBLE);
							postLogButton.setText("退出");
							postLogButton.setBackgroundResource(R.drawable.bg_exit_btn_sel);
							Log.d("tester", "日志上传失败");
						}
					});
				}
			});
		}

		@Override
		public void show() {
			super.show();
			// Runs after super.show so the window exists; it gets a transparent background and no
			// dimming.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0;
			getWindow().setAttributes(lp);
		}

		@Override
		public void onClick(View view) {
			LogUtil.i(TAG, "onClick-->");
			switch (view.getId()) {
				case R.id.txt_postlog:
					// Before the upload finishes, canDismiss is true and the button does nothing.
					if (!canDismiss) {
						LogUploadDialog.this.dismiss();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 创建单项
	 *
	 * @param name  标签名称
	 * @param index 索引值
	 * @return 单项
	 */
	public TextView createItemView(String name, int index) {
		TextView view = (TextView) (View.inflate(getContext(), R.layout.layout_radio_menu_item, null));

		view.setText(name);
		ColorStateList colorStateList = getContext().getResources().getColorStateList(R.color.color_sel_item);
		view.setTextColor(colorStateList);
		// setup selected background
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
		selector.addState(new int[]{}, new ColorDrawable(0x0));
		view.setBackgroundDrawable(selector);
		view.setFocusable(true);

		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.i(TAG, "textView-->onFocusChange-->hasFocus = " + hasFocus);
				if (hasFocus) {
					if(itemViews != null) {
						// Records the focused option's position in itemViews for the left/right
						// edge checks.
						currentFocusIndex = itemViews.indexOf(v);
					}
					LogUtil.i(TAG, "textView-->isShow = " + isPanelShown);
					// Both branches clear isPanelShown and move the border the same way.
					if (isPanelShown) {
						isPanelShown = false;
						alignBorder(v, itemWidth, itemHeight);
					} else {
						LogUtil.i(TAG, "textView-->isShow = " + isPanelShown);
						isPanelShown = false;
						alignBorder(v, itemWidth, itemHeight);
					}
					String label = ((android.widget.TextView) v).getText().toString();
					LogUtil.i(TAG, "label = " + label);
					if ("音画异步".equals(label)) {
						audioSyncSelected = true;
					} else {
						audioSyncSelected = false;
					}
				}
			}
		});
		// Raw 200 by 140 pixels; loadSettings reads these params back to widen the first type 8
		// option.
		view.setLayoutParams(new ViewGroup.LayoutParams(200, 140));
		// The upload-log option starts hidden and is kept so five right presses can reveal it.
		if ("上传日志".equals(name)) {
			view.setVisibility(View.GONE);
			uploadLogView = view;
		}
		return view;
	}

	/**
	 * True makes the next border move instant; alignBorder clears it after each move.
	 */
	private boolean isFirstShow = true;
	/**
	 * Moves the border so its first child sits under the focused option at the option's window x,
	 * subtracting that child's x inside the border. When the border is hidden or its child's width
	 * differs, the child is resized first: height 140 with offset 63 gives 140 - 31 = 109.
	 */
	private void alignBorder(View child, int width, int height) {
		int[] position = new int[2];
		child.getLocationInWindow(position);

		View childView = border.getChildAt(0);
		if (!border.isShown() || childView.getWidth() != width) {
			RelativeLayout.LayoutParams bl = (RelativeLayout.LayoutParams) border.getLayoutParams();
			RelativeLayout.LayoutParams cl = (RelativeLayout.LayoutParams) childView.getLayoutParams();
			cl.height = height - indicatorOffset / 2;
			cl.width = width;
			childView.setLayoutParams(cl);
			bl.leftMargin = (int) (position[0] - childView.getX());
			border.setLayoutParams(bl);
		}
		border.setVisibility(View.VISIBLE);

		ViewPropertyAnimator animate = border.animate();
		animate.setDuration(isFirstShow ? 0 : 200);
		isFirstShow = false;
		animate.x(position[0] - childView.getX());
		animate.start();
	}

	private AnimationDrawable runAnimation;


	/**
	 * 创建选中资源
	 *
	 * @return 选中Drawable
	 */
	private Drawable loadSelectedBackground() {
		// Also sets indicatorOffset, itemWidth and itemHeight, so it must run before any option is
		// created or aligned.
		Drawable selected = Utils.getLocalDrawable(getContext(), R.mipmap.ic_menu_pitch2);

		indicatorOffset = ScreenParameter.getFitHeight(getContext(), 63);
		itemWidth = ScreenParameter.getFitSize(getContext(), 200);
		itemHeight = ScreenParameter.getFitHeight(getContext(), 140);

		// The highlight is two thirds of the item: 200 by 140 gives 133 by 93.
		selected.setBounds(0, 0, itemWidth * 2 / 3, itemHeight * 2 / 3);
		return selected;
	}

	@Override
	public void onShow() {
		// The wheel and options are rebuilt from the provider each time the menu is shown.
		populateMenu();
	}

	@Override
	public void onRecycle() {

	}

	@Override
	public void reset() {
		// Clears the selection and focus state before the next show; settingItems and the pending
		// selection are kept.
		this.selectedIndex = -1;
		this.bounds = null;
		this.itemViews = null;
		this.pendingFocusIndex = -1;
	}
}
