// Stand-in for the image loader library's cache settings (com.image.loader.cache.util), as
// activities/DynamicActivity.java uses them: the size of ImageLoader's memory cache.
package com.image.loader.cache.util;

import android.content.Context;

public class ImageCacheParams {
	/** Bytes of decoded bitmaps the memory cache keeps. */
	public int memoryCacheSize = 4 * 1024 * 1024;

	/** uniqueName names a disk cache, which this stand-in does not keep. */
	public ImageCacheParams(Context context, String uniqueName) {
	}
}
