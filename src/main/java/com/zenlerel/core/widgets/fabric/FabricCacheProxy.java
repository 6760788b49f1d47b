/*
 * Static cache of bitmaps keyed by an int id, held through soft references so the collector may
 * reclaim them under memory pressure.
 */
package com.zenlerel.core.widgets.fabric;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.lang.ref.SoftReference;

/**
 * FabricCacheProxy class
 */
public class FabricCacheProxy {

	private static SparseArray<SoftReference<Bitmap>> bitmaps = new SparseArray<SoftReference<Bitmap>>();

	public static void saveFilmLayer(int id, Bitmap bitmap) {
		SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
		bitmaps.put(id, softReference);
	}

	public static Bitmap getFilmLayer(int id) {
		SoftReference<Bitmap> softReference = bitmaps.get(id);
		Bitmap result = null;
		if (softReference != null) {
			result = softReference.get();
			// A reclaimed entry is removed, so later lookups of that id find nothing and return
			// null.
			if(result == null) {
				bitmaps.remove(id);
			}
		}
		return result;
	}
}
