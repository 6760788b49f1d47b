/*
 * Shows one LayoutSlot's image over the player at a time. load makes the slot's ImageView if
 * needed, starts Glide on the slot's label and hands the slot to the callback. refresh then places
 * that view and removes the view of the slot shown before, and setAdVisible toggles the view
 * without removing it. mSlot is the only state: the slot refresh last placed, or else the one
 * given to the constructor.
 */
package com.brivelia.player.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.player.Media.VideoView;
import com.bumptech.glide.Glide;

/**
 * The ad slot the show-ad broadcast places over the video: the image at the slot's label (its
 * address), at the slot's place on the 1280x720 design.
 */
public class DynamicAdsManager {
   private final VideoView mPlayer;
   private LayoutSlot mSlot;

   public DynamicAdsManager(VideoView player, LayoutSlot slot) {
      this.mPlayer = player;
      this.mSlot = slot;
   }

   public void load(LayoutSlot slot, LiveChannel channel, DynamicAdsCallback callback) {
      Context context = this.mPlayer.getContext();
      // The view is made once per slot and reused, so a later load only loads a new image into it.
      if (slot.getView() == null) {
         slot.setView(new ImageView(context));
      }
      // Precondition: the slot's view must be an ImageView, or this cast throws
      // ClassCastException.
      Glide.with(context.getApplicationContext()).load(slot.label).into((ImageView) slot.getView());
      callback.onLoaded(channel, slot);
   }

   /**
    * Puts the slot in place of the one shown before, shown or hidden.
    */
   public void refresh(LayoutSlot slot, boolean visible) {
      // The old view is removed only when the slot changes. Refreshing the same slot keeps its
      // view and just updates its layout below.
      if (this.mSlot != null && this.mSlot != slot && this.mSlot.getView() != null) {
         this.mPlayer.removeView(this.mSlot.getView());
      }
      this.mSlot = slot;
      View view = slot.getView();
      // A slot that has no view yet still becomes the current slot, but nothing is added to the
      // player.
      if (view == null) {
         return;
      }
      Context context = this.mPlayer.getContext();
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenParameter.getFitWidth(context, slot.width),
            ScreenParameter.getFitHeight(context, slot.height), Gravity.LEFT | Gravity.TOP);
      lp.leftMargin = ScreenParameter.getFitWidth(context, slot.x);
      lp.topMargin = ScreenParameter.getFitHeight(context, slot.y);
      // A view that already has a parent gets new layout params instead of a second addView, which
      // would throw because a view can have only one parent.
      if (view.getParent() == null) {
         this.mPlayer.addView(view, lp);
      } else {
         view.setLayoutParams(lp);
      }
      this.setAdVisible(slot, visible);
   }

   public void setAdVisible(LayoutSlot slot, boolean visible) {
      if (slot.getView() != null) {
         // Hiding keeps the view in the player, so showing it again needs no new addView.
         slot.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
      }
   }

   public interface DynamicAdsCallback {
      void onLoaded(LiveChannel channel, LayoutSlot slot);
   }
}
