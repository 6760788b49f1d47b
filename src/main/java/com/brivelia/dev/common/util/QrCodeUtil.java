/*
 * Renders text as a square-module QR code into a bitmap of exactly the requested pixel size, using
 * ZXing's QRCodeWriter to build the module grid and then painting each cell black or white; any
 * encoding failure is logged and reported as a null bitmap instead of an exception.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtil {

    /** @return a black-on-white QR code of the text, width x height pixels, or null if it can't be encoded */
    public static Bitmap createQrCode(int width, int height, String text, Context context) {
        try {
            // UTF-8 lets non-ASCII text encode, and a margin of 1 module keeps the white border
            // narrow.
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major, so with width 200 the cell at x 3, y 2 lands at index
                    // 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // A rejected size or text lands here, so callers must handle a null bitmap.
            LogUtil.e("QrCodeUtil", "createQrCode: " + e);
            return null;
        }
    }
}
