/*
 * Parses ad data into OverlayItems and places them as image views over the player. load only
 * parses and hands the list to the callback; the list reaches show only through setItems. show
 * then swaps the views: it removes every view from the previous show and adds one per valid item.
 * mShown records which items got a view, so the next show can take those views down.
 */
package com.brivelia.player.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.player.Media.VideoView;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Overlay ads on the video: the items of the server's ad data (a JSON array of OverlayItem), each
 * an image at its place on the 1280x720 design.
 */
public class AdsManager {
   private final VideoView mPlayer;
   private ArrayList<OverlayItem> mItems = new ArrayList<>();
   /**
    * Items given a view by the last show. Each holds its view as its anchor view, which the next
    * show removes from the player.
    */
   private final ArrayList<OverlayItem> mShown = new ArrayList<>();

   public AdsManager(VideoView player) {
      this.mPlayer = player;
   }

   /**
    * Empty or unreadable data loads no items, which clears the ads on show.
    */
   public void load(String data, LiveChannel channel, AdsCallback callback) {
      ArrayList<OverlayItem> items = new ArrayList<>();
      if (!TextUtils.isEmpty(data)) {
         try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
               items.add(new OverlayItem(array.getJSONObject(i)));
            }
         } catch (JSONException e) {
            LogUtil.e("AdsManager", "ad data: " + e.getMessage());
         }
      }
      // The callback runs on the calling thread, even for empty data, with channel passed through
      // unchanged.
      callback.onLoaded(channel, items);
   }

   public void setItems(ArrayList<OverlayItem> items) {
      // A null list becomes an empty one, so the next show only clears the old ads.
      this.mItems = items != null ? items : new ArrayList<OverlayItem>();
   }

   public void show() {
      for (OverlayItem item : this.mShown) {
         this.mPlayer.removeView(item.getAnchorView());
      }
      this.mShown.clear();
      Context context = this.mPlayer.getContext();
      for (OverlayItem item : this.mItems) {
         // Invalid items get no view and are not kept in mShown.
         if (!item.isValid()) {
            continue;
         }
         ImageView view = new ImageView(context);
         // Width and margins are scaled on the horizontal axis and height on the vertical axis,
         // each separately, with the view pinned to the top-left corner.
         FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenParameter.getFitWidth(context, item.getWidth()),
               ScreenParameter.getFitHeight(context, item.getHeight()), Gravity.LEFT | Gravity.TOP);
         lp.leftMargin = ScreenParameter.getFitWidth(context, item.getX());
         lp.topMargin = ScreenParameter.getFitHeight(context, item.getY());
         this.mPlayer.addView(view, lp);
         // Glide fills the image after the view is added, so the view already has its place and
         // size before the picture arrives.
         Glide.with(context.getApplicationContext()).load(item.getPicUrl()).into(view);
         item.setAnchorView(view);
         this.mShown.add(item);
      }
   }

   public interface AdsCallback {
      void onLoaded(LiveChannel channel, ArrayList<OverlayItem> items);
   }
}
