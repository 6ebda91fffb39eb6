/*
 * Lets a user photograph something, stamp it with the server's time and upload it under a chosen
 * category. Pressing take-photo first fetches the server time; its reply stores ServerTime, names
 * a file in dir and opens the camera with request code 1. onActivityResult rotates the captured
 * file by its EXIF orientation, fits it within 1024 pixels and draws ServerTime in the lower right
 * corner. It writes the result back over the same file and then requests the category list that
 * fills spinner1. Upload sends the chosen category, the remark and the Base64 of that file, then
 * deletes the file and closes the screen.
 */
package emp.promotorapp.framework.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.APIWEBSERVICE;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.encrypt.AESProvider;
import emp.promotorapp.framework.entity.DicDataItem;
import emp.promotorapp.framework.http.RemoteProcessCall;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CM_SendPhotoBaseActivity extends BaseHttpActivity {
	
	private Button funBtn;
	private ImageView iv_photo;
	private LinearLayout ll_sendphoto;
	private EditText ev_remark;//备注
	/**
	 * Rotated, downscaled preview bitmap shown in iv_photo; it is recycled when leaving by the
	 * back key or navBack.
	 */
	private Bitmap photo;
	/**
	 * Folder for captured photos: the external storage root plus the HDImagePath string, set in
	 * onCreate only while storage is mounted.
	 */
	private String dir="";
	
	private Button bt_sendphoto;//上传按钮
	private Spinner spinner1;
	/**
	 * Server time text fetched before each capture; it is drawn onto the photo as its watermark
	 * and kept across recreation together with the photo path.
	 */
	private String ServerTime="";
	
	/**
	 * Request type codes for this screen's own calls, passed to sendRequest and switched on in
	 * getRequestContent and parseResponse.
	 */
	private final static int TYPE_UploadRetailerPicture=1;
	private final static int TYPE_GetRetailerPictureClassifyList=2;
	
	//当前拍摄照片文件对象 
    private File mCurrentPhotoFile;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sendphoto);
		
		ev_remark=(EditText) findViewById(R.id.ev_remark);
		iv_photo =(ImageView) findViewById(R.id.iv_photo);
		Button bt_takephoto=(Button)findViewById(R.id.bt_takephoto);
		ll_sendphoto=(LinearLayout) findViewById(R.id.ll_sendphoto);
		spinner1=(Spinner) findViewById(R.id.spinner1);
		
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("上传图片");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(clicklistener);
		
		bt_sendphoto=(Button)findViewById(R.id.bt_sendphoto);//上传按钮
		
		bt_takephoto.setOnClickListener(clicklistener);
		bt_sendphoto.setOnClickListener(clicklistener);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()+getResources().getString(R.string.HDImagePath);
		}
		// The camera may outlive this process: the photo's file and the server time come back.
		if (savedInstanceState != null && savedInstanceState.getString("PhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("PhotoFile"));
			ServerTime = savedInstanceState.getString("ServerTime");
		}
		// Creates the photo folder on first use; mkdirs also makes any missing parent folders.
		File filepath=new File(dir);
		if(!filepath.exists())
		{
			filepath.mkdirs();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only once a capture has started, which matches onCreate restoring only when
		// PhotoFile is present.
		if (mCurrentPhotoFile != null) {
			outState.putString("PhotoFile", mCurrentPhotoFile.getPath());
			outState.putString("ServerTime", ServerTime);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build any request; only when it returns null
		// does this screen build one of its own two types.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		switch (type) {
		case TYPE_UploadRetailerPicture:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			remoteProcessCall.Method = "UploadRetailerPicture"; 
			Map<String, Object> params = new HashMap<String, Object>();
			
			 String picname = spinner1.getSelectedItem().toString();
		     // The selected item is a HashMap from the SimpleAdapter built in parseResponse, whose
		     // toString reads like {Name=Shelf}; taking from after '=' up to the last character
		     // drops the key and braces, giving Shelf.
		     picname = picname.substring(picname.indexOf("=") + 1, picname.length() - 1);
		     
			params.put("AuthKey",AuthKey);
			params.put("ClientID",user.getClientID());
			params.put("PicName",picname);
			params.put("Description",String.valueOf(ev_remark.getText()));
			// PicData is the Base64 of the file as rewritten by onActivityResult, not of the
			// bitmap held in memory.
			params.put("PicData",bitmaptoString());
			remoteProcessCall.Params = params;
			return remoteProcessCall;
		case TYPE_GetRetailerPictureClassifyList:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = new APIWEBSERVICE().REMOTE_URL;
			remoteProcessCall.Method = "GetRetailerPictureClassifyListJson"; 
			Map<String, Object> paramsgetFiel = new HashMap<String, Object>();
			paramsgetFiel.put("AuthKey",AuthKey);
			
			remoteProcessCall.Params = paramsgetFiel;
			return remoteProcessCall;
		}
		return remoteProcessCall;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp = null;
		BufferedOutputStream bos = null;
		switch (requestCode) {
		// Code 1 is the camera request started in parseResponse; the captured image is already in
		// mCurrentPhotoFile because its Uri was passed as EXTRA_OUTPUT.
		case 1:
			try {
				int degree = 0;
				// A failed orientation read leaves degree at 0, so the image stays unrotated; EXIF
				// values other than the three rotations also keep 0.
				try {
			        ExifInterface exifInterface = new ExifInterface(mCurrentPhotoFile.getPath());
			        // 读取图片中相机方向信息
			        int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
			                ExifInterface.ORIENTATION_NORMAL);
			        switch (ori) {
			            case ExifInterface.ORIENTATION_ROTATE_90:
			                degree = 90;
			                break;
			            case ExifInterface.ORIENTATION_ROTATE_180:
			               degree = 180;
			                break;
			            case ExifInterface.ORIENTATION_ROTATE_270:
			                degree = 270;
			                break;
			        }
				} catch (IOException e) {
				    e.printStackTrace();
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				
				BitmapFactory.Options opts = new BitmapFactory.Options();// 获取缩放比例
				// The first pass reads only the size into opts, with no pixels, so the sample size
				// can be chosen before the real decode.
				opts.inJustDecodeBounds = true;
				bmp = BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(),opts);
				
				opts.inSampleSize = Tools.calculateInSampleSize(opts, 768,
						1024);// 设置缩放比例
				opts.inJustDecodeBounds = false;
				// The second pass decodes with that sample size; a null result returns early,
				// before the upload controls are shown or categories are requested.
				photo = BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(), opts);// 按比例压缩读入
				
				if(photo!=null)
				{
					// Applies the EXIF rotation, so the width and height read below are those of
					// the upright image.
					photo= Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),matrix,true);
					int photoWidth = photo.getWidth();
					int photoHeight = photo.getHeight();
					//此处因横竖屏需要判断
					float scale=0;
					// Scales so the longer side becomes 1024: a 1536 by 2048 image gets 1024/2048
					// = 0.5 and becomes 768 by 1024, while a 600 by 800 image gets 1.28, clamped
					// to 1, and keeps its size.
					if(photoWidth>photoHeight)
					{
						scale =(float) 1024 / (float) photoWidth;
					}else
					{
						scale =(float) 1024 / (float) photoHeight;
					}
					if (scale > 1) {
						scale = 1;
					}
					photoWidth = (int) (photoWidth * scale);
					photoHeight = (int) (photoHeight * scale);
					
					// bmp is a fresh canvas of the final size; photo is drawn onto it and the
					// watermark goes on top, so photo itself carries no text.
					bmp =Bitmap.createBitmap(
							photoWidth,
							photoHeight, 
							Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(bmp);
					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					if (scale < 1) {// 压缩到1024*768
						photo = Bitmap.createScaledBitmap(photo, photoWidth,
								photoHeight, false);
					} else {
						// scale is reused as the JPEG quality below: 0.5 gives 50, 1 gives 100,
						// and an image exactly 1024 high at full size gets 85.
						if (photoHeight == 1024) {
							scale = 0.85f;
						}
					}
					
					cv.drawBitmap(photo, 0, 0, paint);
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
					p.setTextSize(20);
					p.setTypeface(Typeface.DEFAULT);
					p.setColor(Color.YELLOW);
					
					String acs=ServerTime;
					float tw = p.measureText(acs);// 确定文字水印的宽度
					// The text is right-aligned with a 10 pixel margin, its baseline 26 pixels
					// above the bottom edge.
					cv.drawText(acs, photoWidth -tw - 10, photoHeight - 26, p);
					
					// Overwrites the camera's file with the watermarked, resized JPEG; the upload
					// later reads this file.
					bos = new BufferedOutputStream(new FileOutputStream(
							mCurrentPhotoFile));
					bmp.compress(Bitmap.CompressFormat.JPEG,
							(int) (scale * 100), bos);
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
					// The preview shows photo, the scaled image without the watermark, because bmp
					// was just recycled.
					iv_photo.setImageBitmap(photo);//显示图片
				}
				else
				{
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {// 关闭输出流
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Shows the upload controls and loads the categories for spinner1; this also runs
			// after an exception above, since the catch only logs.
			ll_sendphoto.setVisibility(View.VISIBLE);
			
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this,TYPE_GetRetailerPictureClassifyList, 0);
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected View.OnClickListener clicklistener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.bt_sendphoto://上传按钮
					// The upload request is built from spinner1, ev_remark and mCurrentPhotoFile
					// in getRequestContent at send time.
					showProgress(null, "数据上传中", null, null, true);
					sendRequest(CM_SendPhotoBaseActivity.this, TYPE_UploadRetailerPicture, 0);
					break;
				case R.id.bt_takephoto://拍照按钮
					showProgress(null, getString(R.string.loading_data), null, null, true);
					// Its response is handled in parseResponse, which stores the server time and
					// opens the camera.
					sendRequest(CM_SendPhotoBaseActivity.this, TYPE_GetServerSyncTimeStr, 0);
					break;
				case R.id.navBack:
					// Frees the preview bitmap before leaving; the case then continues into
					// default, which does nothing.
					if(photo!=null && !photo.isRecycled())
					{
						photo.recycle();
					}
					onBackPressed();
				default:
					break;
			}
		}
	}; 

	@Override
	public boolean parseResponse(final int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
			
		// Upload replies pass this early return even when the base class handles them, so they
		// always reach the handling below; other types stop here once the base class has dealt
		// with them.
		if (super.parseResponse(type, response) && type != TYPE_UploadRetailerPicture) {
			return true;
		}
		
		// A null response offers a retry that resends the same type through getRequestContent, so
		// its parameters are rebuilt from the screen's current state.
		if(response == null) {
			new AlertDialog.Builder(this).setIcon(R.drawable.question)
					.setTitle("因网络原因，操作失败。是否重试？").setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgress(null, getString(R.string.loading_data), null, null, true);
							sendRequest(CM_SendPhotoBaseActivity.this, type, 0);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GetServerSyncTimeStr:
				try {
					// Property 0 of the reply is the server time used as the watermark; the file
					// name comes from the device clock, not from this value.
					ServerTime=soapObject.getProperty(0).toString();
					// 指定开启系统相机的Action
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 根据文件地址创建文件
					mCurrentPhotoFile = new File(dir, getPhotoFileName());
					// 把文件地址转换成Uri格式
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, 1);
				} catch (Exception e) {
				}
				break;
			case TYPE_UploadRetailerPicture:
				try {
					// Only -1 and -4 have their own messages; every other number shows the success
					// text.
					int reslut = Integer.valueOf(soapObject.getProperty(0).toString());
					String uploadmsg="上传成功";
					
					switch(reslut)
					{
						case -1:
							uploadmsg="会员店ID无效";
							break;
						case -4:
							uploadmsg="照片格式不正确";
							break;
					}
					
					// The local file is removed and the screen closed whatever the result code, so
					// another try needs a new photo.
					if(mCurrentPhotoFile.exists())
					{
						mCurrentPhotoFile.delete();
					}
					showLongToast(uploadmsg);
					onBackPressed();
				} catch (Exception e) {
				}
				break;
				
			case TYPE_GetRetailerPictureClassifyList:
				try {
					Gson gson = new Gson();
					Type type2 = new TypeToken<ArrayList<DicDataItem>>() {}.getType();
					AESProvider des = new AESProvider();
					// The reply text is decrypted by AESProvider and then read by Gson as a JSON
					// array of DicDataItem.
					String Aesvalue = des.decrypt(soapObject.getProperty(0).toString());
					ArrayList<DicDataItem> diclist = gson.fromJson(Aesvalue, type2);
				
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (DicDataItem m : diclist) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Only the name is kept, under the key Name; getRequestContent later cuts
						// this name back out of the map's text.
						map.put("Name", m.getName());
						list.add(map);
					}
					SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.tvitem,
							new String[] { "Name" }, new int[] { R.id.tv_itemname });
					spinner1.setAdapter(adapter);
				} catch (Exception e) {
					// Without categories there is nothing to upload under.
					ll_sendphoto.setVisibility(View.GONE);
					showError("错误", "信息获取失败");
				}
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * 根据系统时间、前缀、后缀产生一个文件名
	 */
	private String getPhotoFileName() {
		// The name has one-second precision, so two captures within the same second get the same
		// file name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 读取当前照片文件并转为Base64字符串
	 * @return
	 */
    private String bitmaptoString(){  
  
        String string = null;  

        FileInputStream fis= null;  
        try {  
            fis = new FileInputStream(mCurrentPhotoFile.getPath()); 
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  
            byte[] bytes = new byte[1024];  
            int i;  
            // read returns -1 at end of file, ending the loop; the whole file is held in memory
            // before encoding.
            while((i=fis.read(bytes))>=0)  
            {  
                bos.write(bytes,0,i);  
            }  
            bytes =bos.toByteArray();  
            // Base64.DEFAULT wraps the output with line breaks; a read failure leaves the result
            // null.
            string = Base64.encodeToString(bytes, Base64.DEFAULT);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return string;  
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base handler runs first, but for back its result is ignored and this returns true
		// after recycling photo; any other key returns false.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(photo!=null && !photo.isRecycled())
			{
				photo.recycle();
			}
			return true;
		}
		return false;
	}
}
