/*
 * Runs on a worker thread: it fetches the programme's playback address and turns the answer into a
 * HuiboController. It then hands over to the handler's thread, which stores the controller in the
 * shared map and sends the playback message. A failure along the way leaves the result null.
 */
package com.brivelia.live.playback.task;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.db.Epg;
import com.brivelia.live.huibo.core.HuiboController;
import com.brivelia.net.OkHttpManager;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okio.BufferedSource;
import okio.ByteString;

/**
 * Resolves a past programme's playback address into its parts, off the UI thread, and posts message
 * 23 with the HuiboController (null when the address gives no answer). An M3U playlist at the
 * address lists the parts, each after its "#EXTINF:seconds," line; any other answer is the stream
 * itself, one part as long as the programme.
 */
public class PlaybackTask implements Runnable {
   private static final String TAG = "PlaybackTask";
   private final Epg epg;
   private final ArrayMap<Epg, HuiboController> huiboMap;
   private final Handler handler;

   public PlaybackTask(Epg epg, ArrayMap<Epg, HuiboController> huiboMap, Handler handler) {
      this.epg = epg;
      this.huiboMap = huiboMap;
      this.handler = handler;
   }

   @Override
   public void run() {
      HuiboController huibo = null;
      Response response = OkHttpManager.getInstance(null).executeGet(this.epg.playbackUrl, null);
      if (response != null) {
         try {
            BufferedSource source = response.body().source();
            // rangeEquals looks at the first bytes without consuming them, so the text read next
            // still starts with the header.
            if (source.rangeEquals(0, ByteString.encodeUtf8("#EXTM3U"))) {
               // The response's own request serves as the base, so relative part addresses resolve
               // against the address that actually answered.
               huibo = this.parse(response.request().url(), source.readUtf8());
            } else {
               huibo = new HuiboController(new String[]{this.epg.playbackUrl}, new long[]{this.epg.endTime - this.epg.startTime});
            }
         } catch (Exception e) {
            LogUtil.e(TAG, this.epg.playbackUrl + ": " + e);
         } finally {
            response.close();
         }
      }
      final HuiboController result = huibo;
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            if (result != null) {
               // The map is filled before the message is sent, so whoever handles the message can
               // already find the controller there.
               PlaybackTask.this.huiboMap.put(PlaybackTask.this.epg, result);
            }
            PlaybackTask.this.handler.sendMessage(PlaybackTask.this.handler.obtainMessage(LiveControllerManager.PLAY_PLAYBACK_URL, result));
         }
      });
   }

   private HuiboController parse(HttpUrl base, String playlist) {
      ArrayList<String> urls = new ArrayList<>();
      ArrayList<Long> durations = new ArrayList<>();
      long duration = 0;
      for (String line : playlist.split("\n")) {
         line = line.trim();
         if (line.startsWith("#EXTINF:")) {
            // For "#EXTINF:10.5,Part" the text after the 8-character tag, up to the comma, is
            // "10.5", stored as 10500 ms.
            String seconds = line.substring(8).split(",")[0].trim();
            duration = (long) (Double.parseDouble(seconds) * 1000);
         } else if (!line.isEmpty() && !line.startsWith("#")) {
            HttpUrl url = base.resolve(line);
            // When resolve cannot parse the line it returns null, and the line is kept as written.
            urls.add(url != null ? url.toString() : line);
            durations.add(duration);
            // Each address takes the last duration seen and then resets it, so an address without
            // its own #EXTINF line counts as 0 ms.
            duration = 0;
         }
      }
      if (urls.isEmpty()) {
         return null;
      }
      long[] times = new long[durations.size()];
      for (int i = 0; i < times.length; i++) {
         times[i] = durations.get(i);
      }
      return new HuiboController(urls.toArray(new String[0]), times);
   }
}
