package com.brivelia.player.menu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One screen shown by a ControllerManager under an id. Its view comes from createView() the first
 * time getView() is asked for, so subclasses may set their fields after super(). The view sits in
 * a wrapper that hands keys and touches to dispatchKeyEvent/dispatchTouchEvent (a key-down first
 * restarts the manager's pending hide); by default these try handleKeyEvent/handleTouchEvent and
 * then the views' own handling.
 */
public abstract class BaseController {
   private final Context mContext;
   private ControllerManager mManager;
   private String mControllerId;
   private boolean mShowing;
   private ControllerView mView;
   protected View contentView;

   public BaseController(Context context) {
      this.mContext = context;
   }

   protected abstract View createView();

   public Context getContext() {
      return this.mContext;
   }

   public View getView() {
      if(this.mView == null) {
         this.contentView = this.createView();
         this.mView = new ControllerView(this.mContext);
         if(this.contentView != null) {
            this.mView.addView(this.contentView, new ViewGroup.LayoutParams(-1, -1));
         }
      }

      return this.mView;
   }

   public void setControllerId(String id) {
      this.mControllerId = id;
   }

   public String getName() {
      return this.mControllerId;
   }

   public void setManager(ControllerManager manager) {
      this.mManager = manager;
   }

   public ControllerManager getControllerManager() {
      return this.mManager;
   }

   public void setShowing(boolean showing) {
      this.mShowing = showing;
   }

   public boolean isShowing() {
      return this.mShowing;
   }

   /** Called by the manager once the window is up. */
   public void show() {
      this.onShow();
   }

   /** Called by the manager after the window is gone. */
   public void hide() {
      this.onHide();
      this.dismiss();
   }

   /** Called by the manager when the controller is removed. */
   public void release() {
      this.onRelease();
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void dismiss() {
   }

   public void onDetach() {
   }

   public void onRelease() {
   }

   public void onRecycle() {
   }

   public void reset() {
   }

   public boolean dispatchKeyEvent(KeyEvent event) {
      return this.handleKeyEvent(event) || this.mView != null && this.mView.superDispatchKeyEvent(event);
   }

   public boolean dispatchTouchEvent(MotionEvent event) {
      return this.handleTouchEvent(event) || this.mView != null && this.mView.superDispatchTouchEvent(event);
   }

   public boolean handleKeyEvent(KeyEvent event) {
      return false;
   }

   public boolean handleTouchEvent(MotionEvent event) {
      return false;
   }

   /**
    * Focusable after its children, so the popup's keys reach the controller even when the screen
    * holds nothing focusable.
    */
   private class ControllerView extends FrameLayout {
      ControllerView(Context context) {
         super(context);
         this.setFocusable(true);
         this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
      }

      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
         if(event.getAction() == KeyEvent.ACTION_DOWN && BaseController.this.mManager != null) {
            BaseController.this.mManager.restartPendingHide();
         }
         return BaseController.this.dispatchKeyEvent(event);
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent event) {
         return BaseController.this.dispatchTouchEvent(event);
      }

      boolean superDispatchKeyEvent(KeyEvent event) {
         return super.dispatchKeyEvent(event);
      }

      boolean superDispatchTouchEvent(MotionEvent event) {
         return super.dispatchTouchEvent(event);
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
         BaseController.this.onDetach();
      }
   }
}
