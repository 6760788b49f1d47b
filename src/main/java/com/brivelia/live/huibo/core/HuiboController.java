package com.brivelia.live.huibo.core;

import android.os.Handler;

import com.brivelia.live.LiveControllerManager;
import com.brivelia.player.Media.VideoView;

/**
 * Playback of a past programme that comes in parts: their addresses in order, each with its
 * duration (ms). Positions are the programme's, across its parts.
 */
public class HuiboController {
   private final String[] urls;
   private final long[] durations;
   private int index = 0;
   /**
    * Where in the current part to seek once it has started; 0 for its start.
    */
   public long seekPosition = 0;

   public HuiboController(String[] urls, long[] durations) {
      this.urls = urls;
      this.durations = durations;
   }

   public String getPlayUrl() {
      return this.index < this.urls.length ? this.urls[this.index] : null;
   }

   /**
    * Moves on to the next part; null after the last.
    */
   public String nextUrl() {
      if (this.index + 1 >= this.urls.length) {
         return null;
      }
      this.index++;
      this.seekPosition = 0;
      return this.urls[this.index];
   }

   public void reset() {
      this.index = 0;
      this.seekPosition = 0;
   }

   public void onPlayStart() {
      this.seekPosition = 0;
   }

   private long startOf(int part) {
      long start = 0;
      for (int i = 0; i < part; i++) {
         start += this.durations[i];
      }
      return start;
   }

   public long getDuration(VideoView player) {
      return this.startOf(this.urls.length);
   }

   public long getPosition(VideoView player) {
      return this.startOf(this.index) + (this.seekPosition > 0 ? this.seekPosition : player.getPosition());
   }

   /**
    * Seeks within the current part, or plays the part that holds the position (LiveControllerManager.FINAL_PLAY_URL) and
    * seeks there once it starts.
    */
   public boolean seekTo(long position, VideoView player, Handler handler) {
      if (position < 0 || position >= this.getDuration(player)) {
         return false;
      }
      int part = 0;
      while (position >= this.startOf(part + 1)) {
         part++;
      }
      if (part == this.index && player.isPlaybackState()) {
         player.seekTo(position - this.startOf(part));
         return true;
      }
      this.index = part;
      this.seekPosition = position - this.startOf(part);
      handler.sendMessage(handler.obtainMessage(LiveControllerManager.FINAL_PLAY_URL, 0, 0, this.urls[part]));
      return true;
   }
}
