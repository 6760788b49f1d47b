package com.brivelia.player.Media;

import android.content.Context;

/**
 * The player of decode type 103: sports streams whose address comes with station headers.
 */
public class LivePPVideo extends SystemPlayer {
   private static long sExitTime;

   public LivePPVideo(Context context) {
      super(context);
   }

   /**
    * The time the user left the live screen.
    */
   public static void setExitTime(long time) {
      sExitTime = time;
   }
}
