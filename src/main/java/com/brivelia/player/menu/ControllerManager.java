/*
 * Keeps a map from string ids to BaseController objects and shows one controller at a time by
 * placing its view in a single shared PopupWindow anchored to mAnchorView. show(id, hideTime)
 * dismisses whatever is up, swaps in the new view and shows the window. It then records the
 * current id and controller, tells the controller and the ControllerListener, and arms a FADE_OUT
 * message on mHandler that later calls hide(). The window's dismiss listener keeps the current and
 * last ids in step, and the last id lets a re-show of the same controller keep its content view.
 * setAnchorView must be called before show, and a VideoView linked through setVideoPlayer supplies
 * position and duration.
 */
package com.brivelia.player.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.player.Media.VideoView;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages named controllers shown one at a time inside a single PopupWindow, with an auto-hide
 * timer driven by FADE_OUT.
 */
public abstract class ControllerManager implements VideoView.MediaController {
   private static final String TAG = "b";
   /**
    * Fallback hide delay in milliseconds, used by show(id) and whenever a hide time of zero or
    * less is given.
    */
   protected static final int DEFAULT_TIME = 10000;
   protected static final int FADE_OUT = 1;
   protected VideoView mPlayer;
   public View mAnchorView;
   protected Context mContext;
   protected int mAnimStyle;
   protected Bundle mArguments;
   protected HashMap<String, BaseController> controllerHashMap;
   protected PopupWindow mWindow;
   protected boolean mAttach = false;
   public boolean isScreen = true;
   /**
    * Bound to the looper of the thread that built the manager; a FADE_OUT message hides whatever
    * controller is current when it arrives.
    */
   private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if(msg.what == FADE_OUT) {
            ControllerManager.this.hide();
         }

      }
   };
   private ControllerListener controllerListener;
   private BaseController mCurrentController = null;
   protected String mLastControllerID;
   protected String mCurrentControllerID;
   private int mHideTime;

   public ControllerManager(Context context) {
      this.mContext = context;
      this.initWindow();
   }

   public void setScreen(boolean isScreen) {
      this.isScreen = isScreen;
   }

   public boolean getScreen() {
      return this.isScreen;
   }

   protected void initWindow() {
      this.mWindow = new PopupWindow(this.mContext);
      // -1 for both sizes is ViewGroup.LayoutParams.MATCH_PARENT, so the popup fills its parent.
      this.mWindow.setWindowLayoutMode(-1, -1);
      this.mWindow.setFocusable(true);
      this.mWindow.setTouchable(true);
      this.mWindow.setBackgroundDrawable(null);
      this.mWindow.setOutsideTouchable(true);
      // Every dismiss, whether from hide, onDetached or an outside touch, moves the current id
      // into mLastControllerID and clears the current id and controller.
      this.mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
         @Override
         public void onDismiss() {
            ControllerManager.this.mLastControllerID = ControllerManager.this.mCurrentControllerID;
            ControllerManager.this.mCurrentControllerID = "";
            ControllerManager.this.mCurrentController = null;
         }
      });
      this.mAnimStyle = 16973824;
   }

   public Handler getHandler() {
      return null;
   }

   /**
    * Always cancels first, so at most one hide is pending. mHideTime is 0 until set, so nothing is
    * scheduled before setHideTime or show.
    */
   public void resetHideTime() {
      this.cancelHide();
      LogUtil.i(TAG, "resetHideTime mHideTime = " + this.mHideTime);
      if(this.mHideTime > 0) {
         this.mHandler.sendEmptyMessageDelayed(FADE_OUT, this.mHideTime);
      }

   }

   /**
    * Starts the count of a pending hide again, as a key does; a controller shown with no hide gets
    * none.
    */
   public void restartPendingHide() {
      if(this.mHandler.hasMessages(FADE_OUT)) {
         this.resetHideTime();
      }

   }

   /**
    * A hideTime of zero or less becomes 10000, and the timer restarts at once. For example,
    * setHideTime(0) hides the current controller 10000 ms later unless the timer is reset.
    */
   public void setHideTime(int hideTime) {
      this.mHideTime = hideTime;
      if(this.mHideTime <= 0) {
         this.mHideTime = DEFAULT_TIME;
      }

      this.resetHideTime();
   }

   public void cancelHide() {
      this.mHandler.removeMessages(FADE_OUT);
   }

   public void onResume() {
   }

   public void onPause() {
   }

   public void putController(String id, BaseController controller) {
      if(this.controllerHashMap == null) {
         this.controllerHashMap = new HashMap<>();
      }

      // A controller already stored under any id is skipped, so it keeps its first id. A different
      // controller put under an existing id replaces the old one without releasing it.
      if(!this.controllerHashMap.containsValue(controller)) {
         controller.setControllerId(id);
         controller.setManager(this);
         this.controllerHashMap.put(id, controller);
      }
   }

   public void removeController(String id) {
      if(this.controllerHashMap != null) {
         // Unknown ids are ignored; a found controller is released after it leaves the map.
         BaseController controller = this.controllerHashMap.remove(id);
         if(controller != null) {
            controller.release();
         }
      }
   }

   public BaseController getController(String id) {
      return this.controllerHashMap != null && this.controllerHashMap.containsKey(id)?this.controllerHashMap.get(id):null;
   }

   public HashMap<String, BaseController> getControllerHashMap() {
      return this.controllerHashMap;
   }

   /**
    * Does nothing when the map is null or empty. Otherwise it releases and removes each controller
    * through the iterator, which keeps the key-set walk valid while entries go, then dismisses the
    * window and builds a new one with initWindow.
    */
   public void removeAllController() {
      if(this.controllerHashMap != null && !this.controllerHashMap.isEmpty()) {
         Iterator<String> iterator = this.controllerHashMap.keySet().iterator();

         while(iterator.hasNext()) {
            String id = iterator.next();
            BaseController controller = this.controllerHashMap.get(id);
            controller.release();
            iterator.remove();
         }

         if(this.mWindow.isShowing()) {
            this.mWindow.dismiss();
         }

         this.mCurrentControllerID = null;
         this.mCurrentController = null;
         this.mLastControllerID = null;
         this.initWindow();
      }

   }

   public void show() {
   }

   public boolean isShowing() {
      return this.mWindow.isShowing();
   }

   /**
    * TextUtils.equals treats two nulls as equal, so a null id matches after removeAllController
    * clears the current id.
    */
   public boolean isShowing(String id) {
      LogUtil.i("LiveMainController", this.mCurrentControllerID + "  " + id);
      return TextUtils.equals(this.mCurrentControllerID, id);
   }

   public boolean isAttached() {
      return this.mAttach;
   }

   public void setArguments(Bundle arguments) {
      this.mArguments = arguments;
      this.changeArguments(this.mArguments);
   }

   public abstract void changeArguments(Bundle arguments);

   public boolean dispatchKeyEvent(KeyEvent event) {
      LogUtil.i(TAG, "xwkey-->ControllerManager-->dispatchKeyEvent");
      return false;
   }

   public boolean dispatchTouchEvent(MotionEvent event) {
      return false;
   }

   public void finishActivity() {
      if(this.mContext != null && this.mContext instanceof Activity) {
         ((Activity)this.mContext).finish();
      }

   }

   public void show(String id) {
      this.show(id, DEFAULT_TIME);
   }

   public void show(String id, int hideTime) {
      try {
         this.show();
         BaseController controller = this.getController(id);
         if(controller == null) {
            return;
         }

         // The content view changes when another controller is up, or when id differs from the last
         // dismissed one. resetLastId forces the swap.
         if(this.mWindow.isShowing() || !TextUtils.equals(id, this.mLastControllerID)) {
            // Example: show("menu", 5000) while "info" is up dismisses the window, runs
            // info.hide() and onHide("info"), and puts menu's view in, after which the window is
            // shown again below. Calling show("menu") after menu was dismissed skips this block
            // and reuses the view already set.
            this.hide();
            View view = controller.getView();
            if(view != null && view != this.mWindow.getContentView()) {
               this.mWindow.setContentView(view);
            }
         }

         // mAnchorView must already be set through setAnchorView; a throw here is caught below and
         // printed, and the window is not shown.
         if(!this.mWindow.isShowing()) {
            int[] location = new int[2];
            this.mAnchorView.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + this.mAnchorView.getWidth(), location[1] + this.mAnchorView.getHeight());
            this.mWindow.showAtLocation(this.mAnchorView, 0, anchorRect.left, -1);
            this.mCurrentControllerID = id;
            this.mCurrentController = controller;
            controller.setShowing(true);
            if(this.controllerListener != null) {
               this.controllerListener.onShow(id);
            }

            controller.show();
            this.mHideTime = hideTime;
            if(this.mHideTime <= 0) {
               this.mHideTime = DEFAULT_TIME;
            }

            LogUtil.i(TAG, "--------->controller= time = " + hideTime);
            // Checks the raw hideTime. show(id, 0) stores 10000 in mHideTime but schedules no hide
            // and clears any pending one.
            if(hideTime > 0) {
               this.resetHideTime();
            } else {
               this.mHandler.removeMessages(FADE_OUT);
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   public void hide() {
      this.hide(this.mCurrentControllerID);
   }

   /**
    * A SettingController whose isDevicesHidden() returns false blocks the hide completely and
    * leaves the window up.
    */
   public void hide(String id) {
      try {
         BaseController controller = this.getController(id);
         if(controller instanceof SettingController && !((SettingController)controller).isDevicesHidden()) {
            return;
         }

         // Dismissing fires the dismiss listener, which clears the current id before controller.hide() and
         // onHide run.
         if(this.mWindow != null && this.mWindow.isShowing()) {
            this.mWindow.dismiss();
         }

         // An id with no controller, such as the empty id after a dismiss, still dismisses the
         // window but calls no controller or listener.
         if(controller != null) {
            controller.setShowing(false);
            controller.hide();
            if(this.controllerListener != null) {
               this.controllerListener.onHide(id);
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * An empty last id no longer matches any controller id, so the next show swaps in the
    * controller's view even for the same id.
    */
   public void resetLastId() {
      this.mLastControllerID = "";
   }

   public void setVideoPlayer(VideoView player) {
      this.mPlayer = player;
      if(this.mPlayer != null) {
         this.mPlayer.setMediaController(this);
      }

   }

   public VideoView getVideoPlayer() {
      return this.mPlayer;
   }

   public void setAnchorView(View anchorView) {
      if(anchorView != null) {
         this.mAnchorView = anchorView;
      }

   }

   public long getPosition() {
      return this.mPlayer != null?this.mPlayer.getPosition():0L;
   }

   /**
    * Gives -1 when no player is linked, while getPosition falls back to 0.
    */
   public long getDuration() {
      return this.mPlayer != null?this.mPlayer.getVideoDuration():-1L;
   }

   public void onAttached() {
      this.mAttach = true;
   }

   /**
    * Dismissing here goes through the dismiss listener, so the ids update, but controller.hide()
    * and onHide are not called.
    */
   public void onDetached() {
      this.mAttach = false;
      if(this.mWindow != null && this.mWindow.isShowing()) {
         this.mWindow.dismiss();
      }

   }

   public void setControllerListener(ControllerListener listener) {
      this.controllerListener = listener;
   }

   public BaseController getCurrentController() {
      return this.mCurrentController;
   }

   public interface ControllerListener {
      void onShow(String id);

      void onHide(String id);
   }
}
