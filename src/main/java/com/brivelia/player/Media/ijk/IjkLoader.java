package com.brivelia.player.Media.ijk;

import android.content.Context;

import com.brivelia.dev.common.util.LogUtil;

/**
 * Loads the soft decoder's native libraries. Where the device has none, the soft decode types play
 * on the platform player and no success is reported.
 */
public class IjkLoader {
   private static boolean sReady;

   public static void init(Context context, InitCallback callback) {
      if (!sReady) {
         try {
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijkplayer");
            sReady = true;
         } catch (UnsatisfiedLinkError e) {
            LogUtil.i("IjkLoader", "no soft decoder: " + e.getMessage());
            return;
         }
      }
      if (callback != null) {
         callback.onInitSuccess();
      }
   }

   public interface InitCallback {
      void onInitSuccess();
   }
}
