/*
 * Lists the gifts of an exchange order: each row shows the name, the points followed by 分, the
 * quantity after an "x", and a picture. Picture lookup goes from the memory cache to a .jpg or
 * .JPEG file in imageDir, then to a download into imageDir. Bitmaps decoded from a local file and
 * from a download are both put in the memory cache, and a finished download calls
 * notifyDataSetChanged so rows rebind from the cache. doanloadGuids is shared by setGifImage and
 * the download callback so that each GUID has at most one request in flight. Decode errors,
 * including OutOfMemoryError, are caught and printed instead of reaching the list.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.ExchangeOrderDetail;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeOrderGiftAdapter  extends AdapterBase<ExchangeOrderDetail> {

	private Context context;
    private String imageDir;
    private String PreImageDownPath;
    /**
     * Pending downloads keyed and valued by GUID; setGifImage tests membership with containsValue.
     */
    private HashMap<String,String> doanloadGuids=new HashMap<String, String>();
    public ExchangeOrderGiftAdapter(Context context,String _PreImageDownPath,String dir,ArrayList<ExchangeOrderDetail> _listgifts) {
        this.context = context;
        imageDir = dir;
        PreImageDownPath=_PreImageDownPath;
        setList(_listgifts);
    }
    
    static class ViewHolder{
    	TextView giftName;
    	ImageView giftImage;
    	LinearLayout ll_gift1;
    	LinearLayout ll_gift2;
    	TextView tv_points;
    	TextView tv_count;
    	
    }
    
    /**
     * 设置商品图片
     */
    
    private void setGifImage(int position,ImageView gisImageView,String imageGUID) {
    	Bitmap image=MCApplication.getInstance().cachImages.getBitmapFromMemoryCache(imageGUID);
        if (image == null) {
        	// A GUID already being fetched gets only the company logo as background until the
        	// callback rebinds the list.
        	if(!doanloadGuids.containsValue(imageGUID)){
	        	File localImageFile=new File(imageDir,imageGUID + ".jpg");
	        	if(!localImageFile.exists())
	        	 localImageFile=new File(imageDir,imageGUID + ".JPEG");
	            if (localImageFile.exists()) {
	            	try{
	            	image=ImageLoader.decodeSampledBitmapFromResource(localImageFile.getAbsolutePath());
	                if(image!=null){
	                	// Caching the decoded file means later binds of the same GUID take the
	                	// memory-cache branch and skip the disk.
	                	MCApplication.getInstance().cachImages.addBitmapToMemoryCache(imageGUID,image);
	                	gisImageView.setImageBitmap(image);
	                }
	                else{
	                	// A file that exists but decodes to null is removed and replaced by a
	                	// fresh download.
	                	localImageFile.delete();
		                downloadImage(imageGUID,PreImageDownPath);
	                }
	            	}
	           	catch(OutOfMemoryError e){
	           		gisImageView.setBackgroundResource(R.drawable.company_logo);
	           		e.printStackTrace();
	           	}
	        	catch(Exception e){
	        		gisImageView.setBackgroundResource(R.drawable.company_logo);
	           		e.printStackTrace();
	           	}
	            } else {
	                downloadImage(imageGUID,PreImageDownPath);
	            }
        	}
        	else 
        		gisImageView.setBackgroundResource(R.drawable.company_logo);
        } else 
        	gisImageView.setImageBitmap(image);
    }
    
    private void downloadImage(final String guidKey,String imageUrl){
    	// Added before the request is made so that rows bound in the meantime do not start a
    	// duplicate.
    	doanloadGuids.put(guidKey, guidKey);
    	Attachment att=new Attachment();
    	// The requested name is the prefix plus the GUID: prefix P and GUID g give Pg, with
    	// extension jpg.
    	att.setAttName(imageUrl+guidKey);
    	att.setExtName("jpg");
    	att.setGUID(guidKey);
    	MCSWebDownLoadProvider.getInstatince().DownLoadFile(this.imageDir, att, new MODCallback() {
			
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// Removed first, so a failed download lets the next bind of this GUID request it
				// again.
				doanloadGuids.remove(guidKey);
				if(errcode==DONERESULT.ERRORCODE.SUCCESS){
					Bitmap image;
					try {
						// The string form of the callback object is used as the path of the
						// downloaded file.
						image = ImageLoader.decodeSampledBitmapFromResource(obj.toString());
						MCApplication.getInstance().cachImages.addBitmapToMemoryCache(guidKey,image);
		                	// A rebind picks the bitmap up from the memory cache; if decoding
		                	// throws, the error is printed and no rebind happens.
		                	notifyDataSetChanged();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onDownloadSize(int size) {
				
			}
		});
    } 
    
    
    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
    	if(convertView==null){
    		convertView = LayoutInflater.from(context).inflate(R.layout.myordergift_item, null);
    		viewHolder=new ViewHolder();
    		viewHolder.giftImage=(ImageView)convertView.findViewById(R.id.giftslist_image);
    		viewHolder.giftName=(TextView)convertView.findViewById(R.id.tv_gift_name);
    		viewHolder.tv_points=(TextView)convertView.findViewById(R.id.tv_points);
    		viewHolder.tv_count=(TextView)convertView.findViewById(R.id.tv_count);
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder=(ViewHolder) convertView.getTag();
    	}
    	
    	viewHolder.giftName.setText(getList().get(position).getProductName());
        viewHolder.tv_points.setText(getList().get(position).getPoints()+"分");
        viewHolder.tv_count.setText("x"+getList().get(position).getQuantity());
    	// Rows whose GUID is the all-zero value make no image call. A null GUID throws
    	// NullPointerException. A recycled row first drops the last gift's picture.
    	viewHolder.giftImage.setImageDrawable(null);
    	if(!getList().get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000"))
    		setGifImage(position,viewHolder.giftImage,getList().get(position).getImageGUID());
        return convertView;
    }

	@Override
	protected void onReachBottom() {
		
	}
}
