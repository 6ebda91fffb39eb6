/*
 * Puts an image identified by a GUID into an ImageView, trying three sources in order: the
 * application-wide memory cache, a local file named GUID.jpg or GUID.JPEG in destDir, and then a
 * download through MCSWebDownLoadProvider. A bitmap decoded from a file or a download is added to
 * the cache under the GUID, so later calls for the same GUID skip the disk and the network. The
 * width passed in goes to ImageLoader.decodeSampledBitmapFromResource, and the short overloads
 * pass 0.
 */
package emp.promotorapp.framework.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.io.File;

public class ImageTool {

	/**
	 * 设置网络存储图像到程序<br>
	 * @param destDir
	 *            目标的文件夹.
	 * @param gisImageView
	 *            要赋值的ImageView
	 * @param guidStr
	 *            文件名.
	 */
	public static void setGifImage(String destDir, ImageView gisImageView,
			String guidStr) {
		setGifImage(destDir, gisImageView, guidStr,0);
	}
	
	public static void setGifImage(String destDir, ImageView gisImageView,
			String guidStr,int requeWidth) {
		// 没有GUID，不需要加载图片。
		if (TextUtils.isEmpty(guidStr)
				|| guidStr.equals("00000000-0000-0000-0000-000000000000")) {
			// A blank GUID or the all-zeros GUID returns at once and leaves the view unchanged.
			return;
		}

		Bitmap mybitmap = MCApplication.getInstance().cachImages.getBitmapFromMemoryCache(guidStr);

		// 从缓存中取得图像，
		if (mybitmap == null) {

			// 查看文件夹中是否有要显示的图像，如果有，直接设置。
			File f = new File(destDir, guidStr + ".jpg");
			if (!f.exists()) {
				// The upper-case .JPEG name is tried only when .jpg is absent, so f ends up
				// pointing at whichever file exists, or at the .JPEG path if neither does.
				f = new File(destDir, guidStr + ".JPEG");
			}

			if (f.exists() == true) {
				// 从文件中取得图片，和最大需要显示图像尺寸。
				mybitmap = ImageLoader.decodeSampledBitmapFromResource(f
						.getAbsolutePath(), requeWidth);
				if (mybitmap != null) {
					// 将图像放入缓存。
					MCApplication.getInstance().cachImages.addBitmapToMemoryCache(
							guidStr, mybitmap);

					// 显示图像。
					gisImageView.setImageBitmap(mybitmap);
				}else{
					// A file that exists but decodes to null is deleted before the download, so
					// the next call does not find and fail on the same file again.
					f.delete();
					// 没有文件，或者文件错误，那么，需要下载图像。
					downloadImage(destDir, gisImageView, guidStr,requeWidth);
				}
			} else {
				// 没有文件，那么，需要下载图像。
				downloadImage(destDir, gisImageView, guidStr,requeWidth);
			}
		} else {
			// 显示图像。
			gisImageView.setImageBitmap(mybitmap);
		}
	}
	
	public static void downloadImage(String destDir, ImageView gisImageView,
			String guidStr){
		downloadImage(destDir, gisImageView, guidStr,0);
	}

	/**
	 * gisImageView, guidStr and requeWidth are final because the anonymous callback captures them.
	 */
	public static void downloadImage(String destDir, final ImageView gisImageView,
			final String guidStr,final int requeWidth) {
		// 如果是没有下过的产品图片，那么就到webservice上下载，并显示。
		try {
			// On SUCCESS, data carries the downloaded file's path, and its toString() is
			// decoded. Other codes are ignored.
			MCSWebDownLoadProvider.getInstatince().DownLoadFile(destDir, guidStr,
					new MODCallback() {
						@Override
						public void onDownloadSize(int downloadsize) {
						}

						@Override
						public void execute(DONERESULT.ERRORCODE thisErrorCode,
								Object data) {
							// Only SUCCESS touches the cache and the view; any other code leaves
							// the view showing what it had.
							if (thisErrorCode == DONERESULT.ERRORCODE.SUCCESS) {
								// 从文件中取得图片，和最大需要显示图像尺寸。
								Bitmap mybitmap = ImageLoader
										.decodeSampledBitmapFromResource(
												data.toString(), requeWidth);

								// 将图像放入缓存。
								MCApplication.getInstance().cachImages
										.addBitmapToMemoryCache(guidStr, mybitmap);

								// 显示图像。
								gisImageView.setImageBitmap(mybitmap);
							}
						}
					});
		} catch (Exception error) {
			// Exceptions thrown while starting the download are printed and swallowed, so the view
			// keeps its current image.
			error.printStackTrace();
		}
	}

}
