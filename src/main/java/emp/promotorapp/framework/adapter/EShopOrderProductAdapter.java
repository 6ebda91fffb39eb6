/*
 * Lists the products of one order. Each row shows the name, the price followed by 元, the quantity
 * after an "x", and a picture. A picture is looked up first in the application's memory cache,
 * then as a .jpg or .JPEG file in imageDir, and is downloaded into imageDir when neither is found.
 * A finished download is decoded, put in the cache, and calls notifyDataSetChanged so the rows
 * rebind and take the bitmap from the cache. doanloadGuids is shared by the binding path and the
 * download callback.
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
import emp.promotorapp.framework.entity.RMSellOutDetailSubTotal;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EShopOrderProductAdapter extends AdapterBase<RMSellOutDetailSubTotal>  {

	private Context context;
    private String imageDir;
    private String PreImageDownPath;
    /**
     * Pending downloads, stored with the GUID as both key and value, so setGifImage can test for
     * one with containsValue.
     */
    private HashMap<String,String> doanloadGuids=new HashMap<String, String>();
    public EShopOrderProductAdapter(Context context,String _PreImageDownPath,String dir,ArrayList<RMSellOutDetailSubTotal> _listgifts) {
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
        	// While a download for this GUID is pending, no second request is made and the view
        	// only gets the launcher icon as its background.
        	if(!doanloadGuids.containsValue(imageGUID)){
	        	File localImageFile=new File(imageDir,imageGUID + ".jpg");
	        	// The upper-case .JPEG name is tried only when the .jpg file is missing; if
	        	// neither exists, the .JPEG file fails the exists check and a download starts.
	        	if(!localImageFile.exists())
	        	 localImageFile=new File(imageDir,imageGUID + ".JPEG");
	            if (localImageFile.exists()) {
	            	image=ImageLoader.decodeSampledBitmapFromResource(localImageFile.getPath());
	                // A local decode that works is shown but not put in the memory cache, so each
	                // later bind of this row reads and decodes the file again.
	                if(image!=null){
	                	gisImageView.setImageBitmap(image);
	                }
	                else{
	                	// A file that exists but yields no bitmap is deleted and fetched again.
	                	localImageFile.delete();
		                downloadImage(imageGUID,PreImageDownPath);
	                }
	            } else {
	                downloadImage(imageGUID,PreImageDownPath);
	            }
        	}
        	else 
        		gisImageView.setBackgroundResource(R.drawable.ic_launcher);
        } else 
        	gisImageView.setImageBitmap(image);
    }
    
    private void downloadImage(final String guidKey,String imageUrl){
    	// Marked pending before the request is made, so rows bound while it runs skip the file and
    	// download steps for this GUID.
    	doanloadGuids.put(guidKey, guidKey);
    	Attachment att=new Attachment();
    	// The requested name is the download prefix followed by the GUID: prefix P and GUID g
    	// request Pg, with the extension set to jpg.
    	att.setAttName(imageUrl+guidKey);
    	att.setExtName("jpg");
    	att.setGUID(guidKey);
    	MCSWebDownLoadProvider.getInstatince().DownLoadFile(this.imageDir, att, new MODCallback() {
			
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// Removed whatever the result, so after a failed download the next bind of this
				// GUID may try again.
				doanloadGuids.remove(guidKey);
				if(errcode==DONERESULT.ERRORCODE.SUCCESS){
					// The callback's object is turned into a string and decoded as a file path.
					Bitmap image=ImageLoader.decodeSampledBitmapFromResource(obj.toString());
					if(image!=null){
                		MCApplication.getInstance().cachImages.addBitmapToMemoryCache(guidKey,image);
                		// Rebinding makes setGifImage find this bitmap in the memory cache; if
                		// decoding gives null, nothing is cached and no rebind happens.
                		notifyDataSetChanged();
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
    		// Views are inflated and looked up once per new row; recycled rows reuse the holder
    		// kept in the view's tag.
    		convertView = LayoutInflater.from(context).inflate(R.layout.orderproduct_item, null);
    		viewHolder=new ViewHolder();
    		viewHolder.giftImage=(ImageView)convertView.findViewById(R.id.giftslist_image);
    		viewHolder.giftName=(TextView)convertView.findViewById(R.id.tv_gift_name);
    		viewHolder.tv_points=(TextView)convertView.findViewById(R.id.tv_points);
    		viewHolder.tv_count=(TextView)convertView.findViewById(R.id.tv_count);
    		convertView.setTag(viewHolder);
    	}else{
    		viewHolder=(ViewHolder) convertView.getTag();
    	}
    	
    	viewHolder.giftName.setText(getList().get(position).getProductName());
        viewHolder.tv_points.setText(getList().get(position).getPrice()+"元");
        viewHolder.tv_count.setText("x"+getList().get(position).getQuantity());
    	// Rows whose GUID is the all-zero value make no image call at all. A null GUID throws
    	// NullPointerException here. A recycled row first drops the last product's picture.
    	viewHolder.giftImage.setImageDrawable(null);
    	if(!getList().get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000"))
    		setGifImage(position,viewHolder.giftImage,getList().get(position).getImageGUID());
        return convertView;
    }
    
    @Override
    protected void onReachBottom() {

        
    }
	
}
