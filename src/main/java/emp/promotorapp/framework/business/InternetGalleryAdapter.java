/*
 * Supplies image views to a Gallery for a list of attachments, showing each from a file under
 * ImagePath or, when that file is missing, downloading it through Manager and decoding it into the
 * view when the callback returns a path. Every getView builds a new ImageView instead of recycling
 * convertView, records the requested position, and sizes the view's layout params so its current
 * drawable fits a width by height box with its aspect ratio kept. getScale gives a 1/2^|offset|
 * factor for callers.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;

import java.io.File;
import java.util.ArrayList;

public class InternetGalleryAdapter extends BaseAdapter {
	/**
	 * Position from the most recent getView call, not the selected item.
	 */
	private int Position;
	private int mGalleryItemBackground;
	private ArrayList<Bitmap> listbitmap = new ArrayList<Bitmap>();
	private Context context;
	private ArrayList<Attachment> ImageURL;
	private String ImagePath;
	private int width;
	private int height;

	public InternetGalleryAdapter(Context context,
			ArrayList<Attachment> imageURL, String imagepath, int Width,
			int Height) {
		this.context = context;
		ImageURL = imageURL;
		ImagePath = imagepath;
		width = Width;
		height = Height;
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery);
		typedArray.recycle();
	}

	@Override
	public int getCount() {
		return ImageURL.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the attachment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPosition() {
		return Position;
	}

	/**
	 * Offset 0 gives 1, offset ±1 gives 0.5, offset 3 gives 0.125; the result is always positive.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageView imageView = new ImageView(context);
		Position=position;

		imageView.setImageBitmap(Tools.decodeDrawable(context.getResources(),
				R.drawable.company_logo, 2));
		// Ensures the cache directory exists before files are looked up or downloaded into it.
		File filepath = new File(ImagePath);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}

		String FileName = ImageURL.get(position).getGUID() + "."
				+ ImageURL.get(position).getExtName();
		File saveFile = new File(ImagePath, FileName);
		if (saveFile.exists()) {
			imageView.setImageBitmap(Tools.decodeFile(saveFile, 2));
		} else {
			// Decodes obj's string form as a file path at factor 2 whenever obj is non-null,
			// whatever errcode says.
			Manager.getInstatince().DownLoadFile(ImagePath,
					ImageURL.get(position), new UICallback() {
						@Override
						public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
							if (obj != null) {
								imageView.setImageBitmap(Tools.decodeFile(obj
										.toString(), 2));
							}
						}
						@Override
						public void onDownloadSize(int size) {
						}
					});
		}

		// Sizing uses the drawable set now: the cached image or, while a download is pending, the
		// logo; a bitmap decoded later keeps these layout params.
		int dwheight = imageView.getDrawable().getIntrinsicHeight();
		int dwwidth = imageView.getDrawable().getIntrinsicWidth();
		float mscale = (float) (this.width * 1.0 / this.height);
		float dscale = (float) (dwwidth * 1.0 / dwheight);
		float scale = 0;

		// Fit the image to the limiting side of the target box
		if (dscale > mscale) {
			// Box 200x100 (mscale 2) and drawable 400x100 (dscale 4): width limits, scale =
			// 200/400 = 0.5, giving 200x50.
			scale = (float) (this.width * 1.0 / imageView.getDrawable()
					.getIntrinsicWidth());
		} else {
			// Box 200x100 and drawable 100x100 (dscale 1): height limits, scale = 100/100 = 1,
			// giving 100x100.
			scale = (float) (this.height * 1.0 / imageView.getDrawable()
					.getIntrinsicHeight());
		}
		// The int casts drop fractional pixels.
		int swidth = (int) (dwwidth * scale);
		int sheight = (int) (dwheight * scale);

		// FIT_XY stretches the bitmap to these params, which already match its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(swidth, sheight));

		imageView.setBackgroundResource(mGalleryItemBackground);

		return imageView;
	}
}
