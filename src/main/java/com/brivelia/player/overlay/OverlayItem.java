/*
 * Builds one overlay entry from a JSON object: a start and end time, a size, a position, a picture
 * url, area and box strings, an action with a key and value, and a video url. The anchor view is
 * not read from JSON and is set separately.
 */
package com.brivelia.player.overlay;

import android.view.View;

import org.json.JSONObject;

public class OverlayItem {
   private long startTime;
   private long endTime;
   private int width = 100;
   private int height = 100;
   private int x = 100;
   private int y = 100;
   private String picUrl;
   public String openAreas;
   public String shieldAreas;
   public String openBox;
   public String shieldBox;
   public String action;
   public String key;
   public String value;
   private String videoUrl;
   private View anchorView;

   public OverlayItem(JSONObject json) {
      this.startTime = json.optLong("startTime");
      this.endTime = json.optLong("endTime");
      // optInt gives 0 for a missing width or height, which replaces the 100 default.
      this.width = json.optInt("width");
      this.height = json.optInt("height");

      try {
         // x and y arrive as strings. A missing or non-numeric x throws before y is read, leaving
         // both at 100, while a bad y leaves only y at 100; for example, x "20" and y "abc" give
         // 20 and 100.
         this.x = Integer.parseInt(json.optString("x"));
         this.y = Integer.parseInt(json.optString("y"));
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      this.picUrl = json.optString("pic");
      this.openAreas = json.optString("openAreas");
      this.shieldAreas = json.optString("shieldAreas");
      this.openBox = json.optString("openBox");
      this.shieldBox = json.optString("shieldBox");
      this.action = json.optString("action");
      this.key = json.optString("key");
      this.value = json.optString("value");
      this.videoUrl = json.optString("videoUrl");
   }

   public long getStartTime() {
      return this.startTime;
   }

   public long getEndTime() {
      return this.endTime;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public String getPicUrl() {
      return this.picUrl;
   }

   public View getAnchorView() {
      return this.anchorView;
   }

   public void setAnchorView(View anchorView) {
      this.anchorView = anchorView;
   }

   public boolean isValid() {
      return true;
   }
}
