/*
 * Keeps one notice and, on show, swaps the overlay view it last added to the player for a new one.
 * setNotice only stores the notice; nothing appears or changes until show is called. An image
 * notice becomes an ImageView that Glide fills, and any other notice becomes a centred white
 * TextView; either one covers the whole player.
 */
package com.brivelia.player.notice;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.player.Media.VideoView;
import com.bumptech.glide.Glide;

/**
 * Shows a channel's notice over the video; a null notice takes it away.
 */
public class NoticeManager {
   private final VideoView mPlayer;
   private NoticeInfo mNotice;
   /**
    * The view this manager last added to the player, or null. show removes it before adding
    * another, so at most one notice view from this manager is in the player.
    */
   private View mView;

   public NoticeManager(VideoView player) {
      this.mPlayer = player;
   }

   public void setNotice(NoticeInfo notice) {
      this.mNotice = notice;
   }

   public void show() {
      if (this.mView != null) {
         this.mPlayer.removeView(this.mView);
         this.mView = null;
      }
      if (this.mNotice == null) {
         return;
      }
      // A notice from NoticeInfo.parse has either imageUrl or text set, so imageUrl alone decides
      // the kind. A notice with neither shows an empty TextView.
      if (this.mNotice.imageUrl != null) {
         ImageView image = new ImageView(this.mPlayer.getContext());
         Glide.with(this.mPlayer.getContext().getApplicationContext()).load(this.mNotice.imageUrl).into(image);
         this.mView = image;
      } else {
         TextView text = new TextView(this.mPlayer.getContext());
         text.setText(this.mNotice.text);
         text.setTextColor(Color.WHITE);
         // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the fitted size of 36 is applied as raw
         // pixels.
         text.setTextSize(0, ScreenParameter.getFitSize(this.mPlayer.getContext(), 36));
         text.setGravity(Gravity.CENTER);
         this.mView = text;
      }
      this.mPlayer.addView(this.mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
   }
}
