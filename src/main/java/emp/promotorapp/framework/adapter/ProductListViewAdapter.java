/*
 * Shows a product gallery in which each row has a product's full name and one image chosen from
 * its attachments. The image comes from a file already in the directory given to the constructor.
 * If no such file decodes, the row keeps the default logo and asks the manager to download the
 * attachment into that directory. A successful download refreshes the list, so the next bind can
 * find the file.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.business.Manager;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Product;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明：产品图册列表
 * 
 */
public class ProductListViewAdapter extends AdapterBase<Product> {

	/**
	 * _dir is both where picture files are looked for and the directory passed to each download
	 * request.
	 */
	public ProductListViewAdapter(Context context, ArrayList<Product> _list,String _dir) {
		this.context = context;
		dir=_dir;
		setList(_list);
	}

	private Context context;
	private String dir;

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_cell, null);
			holder.iv_pdtview = (ImageView) convertView
					.findViewById(R.id.iv_pdtview);
			holder.tv_pdtname = (TextView) convertView.findViewById(R.id.tv_pdtname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The logo is set first so a recycled row never keeps the previous product's picture when
		// this product has no usable attachment.
		holder.iv_pdtview.setImageResource(R.drawable.company_logo);
		holder.tv_pdtname.setText(getList().get(position).getFullName());
	  
		
		// The first attachment that is a picture and is either the only attachment or flagged as
		// the first picture is used. The break below stops at it, so any later match is ignored.
		for (Attachment att : getList().get(position)
				.getAtts()) {
			//只有一个附件时直接显示，否则显示标记为首图的图片

			if (Tools.isPicture(att.getExtName())
					&& (getList().get(position)
							.getAtts().size() == 1 || att.getIsFirstPicture())) {

				// The attachment's name is overwritten with the download URL for its GUID plus a
				// preview flag before the download request receives it.
				att.setAttName(MCApplication.getInstance().DownLoadUrl
						+ att.getGUID() + "&PreViewImage=Y");
				Bitmap bitmap = null;
				final String FileName = att.getGUID() + "."
						+ att.getExtName();

				File saveFile = new File(dir, FileName);	

				if (!saveFile.exists())
				{
					// If GUID.ext is absent, the GUID with a .JPEG extension is tried. For
					// example, GUID a1 with ext png checks a1.png and then a1.JPEG.
					saveFile = new File(dir, att.getGUID()+".JPEG");
				}

				if(saveFile.exists())
				{
					bitmap=ImageLoader.decodeSampledBitmapFromResource(saveFile.getPath());
					
				}

				if (bitmap != null) {
					holder.iv_pdtview.setImageBitmap(bitmap);
				} else {
					// A download is requested on every bind that obtained no bitmap. The callback
					// refreshes all rows only on SUCCESS with a non-null result and ignores size
					// reports.
					Manager.getInstatince().DownLoadFile(dir, att,
							new UICallback() {
								@Override
								public void execute(DONERESULT.ERRORCODE errcode,
										Object obj) {
									if (errcode == DONERESULT.ERRORCODE.SUCCESS
											&& obj != null) {
										notifyDataSetChanged();
									}
								}

								@Override
								public void onDownloadSize(int size) {
								}
							});
				}
				break;
			}

		}
		return convertView;
	}

	@Override
	protected void onReachBottom() {

    }

	static class ViewHolder {
		public ImageView iv_pdtview;
		public TextView tv_pdtname;
	}

}
