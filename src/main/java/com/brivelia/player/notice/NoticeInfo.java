package com.brivelia.player.notice;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A notice a channel shows in place of its stream: the part of a "notice://" address after the
 * scheme, an image address (http or https) or a message.
 */
public class NoticeInfo {
   public String text;
   public String imageUrl;

   public static NoticeInfo parse(String notice) {
      if (TextUtils.isEmpty(notice)) {
         return null;
      }
      NoticeInfo info = new NoticeInfo();
      if (notice.startsWith("http://") || notice.startsWith("https://")) {
         info.imageUrl = notice;
      } else {
         info.text = Uri.decode(notice);
      }
      return info;
   }
}
