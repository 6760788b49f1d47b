/*
 * Holds a labelled rectangle, given by x, y, width and height, plus a view attached later through
 * setView; the constructor leaves the view null.
 */
package com.brivelia.player.overlay;

import android.view.View;

public class LayoutSlot {
   public int x;
   public int y;
   public int width;
   public int height;
   public String label;
   public View view;

   public LayoutSlot(int x, int y, int width, int height, String label) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.label = label;
   }

   public View getView() {
      return this.view;
   }

   public void setView(View view) {
      this.view = view;
   }
}
