/*
 * Keeps decoded bitmaps in an LRU memory cache measured in kilobytes, and reads image files shrunk
 * by power-of-two sampling to about a target width. The cache methods and the static decoders work
 * apart from each other: decoding never puts anything into the cache.
 */
package emp.promotorapp.framework.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 图片内存缓存，以及按宽度缩小读入图片文件
 */
public class ImageLoader {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageLoader() {
		// 使用最大可用内存的1/8作为缓存（单位KB）
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the cache limit. A bitmap under 1 KB counts as
				// 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// LruCache does not accept null keys or values, so such calls are dropped here.
		if (key == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}

	/**
	 * 按屏幕宽度缩小读入图片文件，失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path) {
		return decodeSampledBitmapFromResource(path, Resources.getSystem().getDisplayMetrics().widthPixels);
	}

	/**
	 * 按reqWidth缩小读入图片文件，reqWidth为0时不缩小；失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		if (reqWidth > 0) {
			// The sample doubles while the halved width still reaches reqWidth. For example, width
			// 4000 and reqWidth 1080: 4000/2 = 2000 passes and 4000/4 = 1000 fails, so
			// inSampleSize is 2 and the bitmap is 2000 wide.
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
				options.inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
