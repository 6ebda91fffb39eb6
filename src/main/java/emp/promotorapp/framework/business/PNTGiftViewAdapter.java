/*
 * Binds gift rows, each showing a picture and the gift's PNTPoints. getExView asks getBitmap for
 * the picture and shows a loading image while there is none. getBitmap tries the per-position
 * bitmap list, then the disk cache, then starts one download per GUID through Manager. A
 * successful download triggers notifyDataSetChanged, and the rebind finds the saved file.
 * downGuids records the downloads in progress.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.AdapterBase;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Product;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of the gift grid: each gift's picture and its points. Pictures are cached in Dir as
 * GUID.ext. listbitmap holds the decoded picture of each position; the page keeps it through
 * getBitmaps, hands it back on a later visit, and recycles it when the page is far away.
 */
public class PNTGiftViewAdapter extends AdapterBase<Product> {
	private ArrayList<Bitmap> listbitmap;
	private Context context;
	private String Dir;
	private ArrayList<String> downGuids = new ArrayList<String>();

	public PNTGiftViewAdapter(Context context, String dir,
			ArrayList<Product> _listgifts, ArrayList<Bitmap> _listbitmap) {
		this.context = context;
		Dir = dir;
		setList(_listgifts);
		// A null list is replaced with an empty one, so getBitmaps never returns null.
		listbitmap = _listbitmap == null ? new ArrayList<Bitmap>() : _listbitmap;
	}

	public ArrayList<Bitmap> getBitmaps() {
		return listbitmap;
	}

	static class ViewHolder {
		public ImageView iv_giftpic;
		public TextView tv_chargepoint;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.giftitem, null);
			holder.iv_giftpic = (ImageView) convertView.findViewById(R.id.iv_giftpic);
			holder.tv_chargepoint = (TextView) convertView
					.findViewById(R.id.tv_chargepoint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bitmap bitmap = getBitmap(position);
		if (bitmap != null) {
			holder.iv_giftpic.setImageBitmap(bitmap);
		} else {
			holder.iv_giftpic.setImageResource(R.drawable.giftlogding);
		}
		holder.tv_chargepoint.setText(String.valueOf(getList().get(position)
				.getPNTPoints()));
		return convertView;
	}

	/**
	 * The kept picture of this position, else the cached file decoded and kept. With no cached
	 * file the picture is downloaded and the grid redrawn once it is saved; null until then.
	 */
	private Bitmap getBitmap(int position) {
		// The list is padded with nulls so get and set work at this position. For example, size 2
		// and position 4 adds three nulls.
		while (listbitmap.size() <= position) {
			listbitmap.add(null);
		}
		Bitmap bitmap = listbitmap.get(position);
		// A recycled bitmap cannot be drawn, so it falls through and is decoded again from the
		// file.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		Attachment _m = null;
		// Only the first picture attachment is used; a gift without one keeps the loading image.
		for (Attachment att : getList().get(position).getAtts()) {
			if (Tools.isPicture(att.getExtName())) {
				_m = att;
				break;
			}
		}
		if (_m == null) {
			return null;
		}
		File saveFile = new File(Dir, _m.getGUID() + "." + _m.getExtName());
		if (saveFile.exists()) {
			bitmap = Tools.decodeFile(saveFile, 4);
			// The decoded picture is kept, so the next bind of this position skips the disk.
			listbitmap.set(position, bitmap);
			return bitmap;
		}
		// 同一图片只下载一次
		if (downGuids.contains(_m.getGUID())) {
			return null;
		}
		downGuids.add(_m.getGUID());
		final String guid = _m.getGUID();
		// AttName is overwritten with the preview URL, built from the PreImageDownPath format and
		// the current ServerIP, so the attachment now carries the download address.
		_m.setAttName(String.format(
				context.getResources().getString(R.string.PreImageDownPath),
				MCApplication.getInstance().ServerIP)
				+ "?PreViewImage=Y&GUID=" + _m.getGUID());
		Manager.getInstatince().DownLoadFile(Dir, _m, new UICallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// The GUID is released on failure as well, so a later bind starts a new download.
				// On success the rebind finds the saved file.
				downGuids.remove(guid);
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					notifyDataSetChanged();
				}
			}

			@Override
			public void onDownloadSize(int size) {
			}
		});
		return null;
	}

	@Override
	protected void onReachBottom() {
	}
}
