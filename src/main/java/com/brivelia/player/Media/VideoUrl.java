/*
 * Holds one playable entry: a name, a single url, an optional subtitle url, a start and end that
 * default to -1, a quality level, and per-quality maps from a Long key to a url string.
 */
package com.brivelia.player.Media;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class VideoUrl {
   public int start = -1;
   public int end = -1;
   public int quality = 0;
   public String srtUrl = null;
   public HashMap<String, LinkedHashMap<Long, String>> urlsByQuality = new HashMap<>();
   public String url = null;
   public String name = null;
   private int reserved = 0;

   @Override
   public String toString() {
      return "VideoUrl [start=" + this.start + ", name =" + this.name + ", end=" + this.end + ", quality=" + this.quality + ", url=" + this.url + ", srtUrl=" + this.srtUrl + "]";
   }
}
