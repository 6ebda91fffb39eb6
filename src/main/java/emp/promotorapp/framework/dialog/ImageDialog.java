/*
 * Shows an image in a titleless dialog, which the user can drag with one finger and pinch-zoom
 * with two. The view starts with a logo; init then reads an Attachment stored under the key
 * DialogImage and, when it has a GUID, decodes the matching file from external storage,
 * downloading it first if it is missing. Touch handling copies the matrix when a gesture starts
 * and rebuilds the live matrix from that copy on every move. The decoded bitmap is kept in a field
 * so the Back key can release it.
 */
package emp.promotorapp.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;

import java.io.File;

/**
 * 图片展示对话框 
 */
public class ImageDialog extends Dialog  {
	/**
	 * Finger distance when the second finger went down; each zoom step divides the new distance by
	 * it.
	 */
	private float oldDist;
	private SharePreferenceUtil util;
	public ImageDialog(Activity context) {
		super(context);
		init(context);
	}

	public ImageDialog(Activity context, int theme) {
		super(context, theme);
		init(context);
	}

	public ImageDialog(Activity context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);

	}

	/**
	 * 界面初始化
	 * @param context 上下文
	 */
	private void init(final Activity context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedialog);
		util= new SharePreferenceUtil(context, "MCSPreferences");
		final ImageView view = (ImageView) findViewById(R.id.image_view);
		view.setImageResource(R.drawable.company_logo);
		
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking strips the pointer index, so second-finger down and up events match
				// these cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 主点按下
				case MotionEvent.ACTION_DOWN:
					// Moves are applied to this copy rather than to the running matrix, so offsets
					// are never added twice.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				// 副点按下
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Distances of 10 px or less are ignored, keeping the scale ratio's divisor
					// away from zero.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						// 记录两点的中心点
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				// 主点按下又放开
				case MotionEvent.ACTION_UP:
				// 副点按下又放开
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				// 移动事件
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// 正常拖动
						matrix.set(savedMatrix);
						// Offset from where the finger went down: a finger now 30 px right and 10
						// px up gives postTranslate(30, -10).
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						// 双指放大
						float newDist = spacing(event);

						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Fingers going from 100 px to 150 px apart give a scale of 1.5 about
							// the midpoint.
							float tScale = newDist / oldDist;
							matrix.postScale(tScale, tScale, mid.x, mid.y);
						}
					}
					break;
				default:
					break;
				}

				// The matrix is applied after every event, and returning true keeps the rest of
				// the gesture coming to this view.
				view.setImageMatrix(matrix);
				return true;
			}

			/**
			 * 计算两点间距离
			 */
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				// Euclidean distance between pointers 0 and 1.
				return FloatMath.sqrt(x * x + y * y);
			}

			/**
			 * 计算副点和主点的中心点
			 */
			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});
		Attachment attachment=(Attachment)util.GetObjectValue("DialogImage");
		// An image is loaded only when the stored attachment has a GUID; otherwise the logo stays.
		if(attachment.getGUID()!=null){
			String dir = "";
			// 判断SD是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// If no external storage is mounted, dir stays empty.
				dir = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ (context.getResources().getString(R.string.HDImagePath));

			}
			DisplayMetrics metric = new DisplayMetrics();  
	        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
	        Rect rect= new Rect();  
	        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	        final int width = metric.widthPixels;
			// The height leaves out the part above the visible frame's top, so the decode bound
			// fits the space below it.
			final int height= metric.heightPixels-rect.top;
			final String FileName = attachment.getGUID() + "." + attachment.getExtName();
			File saveFile = new File(dir, FileName);
			if (saveFile.exists()) {
				bitmap = Tools.decodeFile(saveFile, 1, width,height);
				view.setImageBitmap(bitmap);
			}else{
				// When the file is missing it is downloaded into the same dir; on success result
				// holds the saved path, which is decoded with the same bounds.
				Manager.getInstatince().DownLoadFile(dir, attachment,
						new UICallback() {	

					public void execute(DONERESULT.ERRORCODE code, Object result) {		
						
						if (code == DONERESULT.ERRORCODE.SUCCESS&&result!=null) {
							File saveFile = new File(result.toString());
							bitmap = Tools.decodeFile(saveFile, 1, width,
									height);
							view.setImageBitmap(bitmap);
						} 
						
					}

					public void onDownloadSize(int size) {

					}
				});
			}
			
		}
		
		 
	}

	
	
	/**
	 * Field initializers run before the constructor body, so these modes and matrices exist by the
	 * time init installs the touch listener.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	Bitmap bitmap = null;

	/**
	 * 按键回调事件
	 * 
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Recycled on Back because the dialog closes then; the view lets go of it first, so it never
		// draws a recycled bitmap. The isRecycled check prevents a second recycle.
		if (keyCode == KeyEvent.KEYCODE_BACK && bitmap != null) {
			((ImageView) findViewById(R.id.image_view)).setImageDrawable(null);
			if (!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
