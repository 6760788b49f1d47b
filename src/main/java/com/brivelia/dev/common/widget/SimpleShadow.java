/*
 * A RelativeLayout that paints an optional shadow drawable after its children, stretched outward
 * on each side by the drawable's own padding so that it surrounds the content. The drawable comes
 * from the shadow_src attribute or from setShadow. Its padding is cached in mDrawableRect, which
 * drawShadow reuses on every draw, and the drawable's state follows this layout's drawable state.
 */
package com.brivelia.dev.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivelia.autofitviews.RelativeLayout;
import com.brivelia.dev.common.util.LogUtil;
import com.xw.app.main.R;

public class SimpleShadow extends RelativeLayout {
   private static final String TAG = "SimpleShadow";
   private Drawable mShadow;
   /**
    * A shared padding cache; getPaddingRect refills this same object and returns it, so it holds
    * the padding of the last drawable passed to that method.
    */
   private Rect mDrawableRect = new Rect();
   private View mBlockChild;

   public SimpleShadow(Context context) {
      this(context, null);
   }

   public SimpleShadow(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public SimpleShadow(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VST_SHADOW, defStyleAttr, 0);
      if (a.hasValue(R.styleable.VST_SHADOW_shadow_src)) {
         mShadow = a.getDrawable(R.styleable.VST_SHADOW_shadow_src);
         getPaddingRect(mShadow);
      }
      LogUtil.i(TAG, "mShadow = " + mShadow);
      a.recycle();

   }

   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      super.addView(child, index, params);
   }

   public void setShadow(Drawable shadow) {
      LogUtil.i(TAG, "setShadow");
      mShadow = shadow;
      if (shadow != null) {
         Rect rect = getPaddingRect(shadow);
         shadow.setBounds(-rect.left, -rect.top, getWidth() + rect.right, getHeight() + rect.bottom);
      }
      invalidate();
   }

   public Drawable getShadow() {
      LogUtil.i(TAG, "setShadow");
      return mShadow;
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      // The shadow is drawn after super.dispatchDraw, on top of the children, and is skipped while
      // mBlockChild is set and visible.
      if (mBlockChild == null || mBlockChild.getVisibility() != VISIBLE) {
         drawShadow(canvas);
      }
   }

   @Override
   protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
      return super.drawChild(canvas, child, drawingTime);

   }

   private void drawShadow(Canvas canvas) {
      if (mShadow != null) {
         // The bounds are recomputed on each draw, so they follow size changes; padding of 10, 10,
         // 10, 20 on a 100 by 50 view gives bounds from -10,-10 to 110,70.
         mShadow.setBounds(-mDrawableRect.left, -mDrawableRect.top, getWidth() + mDrawableRect.right, getHeight() + mDrawableRect.bottom);
         mShadow.draw(canvas);
      }

   }

   private Rect getPaddingRect(Drawable drawable) {
      drawable.getPadding(mDrawableRect);
      Log.d(TAG, "getPaddingRect,mDrawableRect.left =" + mDrawableRect.left + ",mDrawableRect.top = " + mDrawableRect.top + ",mDrawableRect.right =" + mDrawableRect.right + ",mDrawableRect.bottom =" + mDrawableRect.bottom);
      return mDrawableRect;
   }

   @Override
   protected void drawableStateChanged() {
      LogUtil.i(TAG, "drawableStateChanged");
      // Stateful shadows such as selectors receive this layout's states, such as pressed or
      // focused.
      if (mShadow != null && mShadow.isStateful()) {
         mShadow.setState(getDrawableState());
      }
      super.drawableStateChanged();
   }
}
