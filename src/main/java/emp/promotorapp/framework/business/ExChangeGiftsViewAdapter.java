/*
 * Shows a list of chosen gift products, each row with a picture, its point cost and a delete
 * button, next to a parallel list of gift code strings. addItem and remove keep listgifts and
 * list_giftcode aligned by index, getgiftcodes joins the codes with semicolons, and getGiftPoints
 * sums point costs, which the long-press delete handler writes into the summary TextView given to
 * the constructor. For the picture, getView takes the first attachment whose extension is a
 * picture, decodes a cached file under Dir when present and otherwise asks Manager to download it.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.Tools;
import emp.promotorapp.framework.common.UICallback;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.entity.Product;

import java.io.File;
import java.util.ArrayList;

public class ExChangeGiftsViewAdapter extends BaseAdapter {
	private ArrayList<Product> listgifts = new ArrayList<Product>();
	private Context context;
	/**
	 * Directory where gift pictures are looked up and saved, by GUID plus extension.
	 */
	private String Dir;
	/**
	 * Index-aligned with listgifts: entry i is the code passed with product i to addItem.
	 */
	private ArrayList<String> list_giftcode;
	private TextView tv_sumpoints;

	public ExChangeGiftsViewAdapter(Context context, String dir,
			ArrayList<Product> _listgifts, TextView _tv_sumpoints) {
		this.context = context;
		listgifts = _listgifts;
		Dir = dir;
		list_giftcode = new ArrayList<String>();
		tv_sumpoints = _tv_sumpoints;
	}

	@Override
	public int getCount() {
		return listgifts.size();
	}

	@Override
	public Object getItem(int position) {
		return listgifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public ImageView iv_giftpic;
		public TextView tv_chargepoint;
		public ImageButton imgb_del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.exchangegiftitem,
					null);
			holder.iv_giftpic = (ImageView) convertView
					.findViewById(R.id.iv_giftpic);
			holder.tv_chargepoint = (TextView) convertView
					.findViewById(R.id.tv_chargepoint);
			holder.imgb_del = (ImageButton) convertView
					.findViewById(R.id.imgb_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The logo goes in first as a placeholder so a recycled row never keeps the previous
		// gift's picture.
		holder.iv_giftpic.setImageBitmap(Tools.decodeDrawable(context
				.getResources(), R.drawable.company_logo, 2));
		// If no picture attachment is found, _m stays this fresh Attachment and the GUID check
		// below decides whether anything is loaded.
		Attachment _m = new Attachment();
		for (Attachment att : listgifts.get(position).getAtts()) {
			if (Tools.isPicture(att.getExtName())) {
				// The matched attachment's name is overwritten with a preview URL built from the
				// PreImageDownPath format, the server IP and the GUID, changing the product's
				// attachment in place on each bind.
				att.setAttName(String
						.format(context.getResources().getString(
								R.string.PreImageDownPath),
								MCApplication.getInstance().ServerIP)
						+ "?PreViewImage=Y&GUID=" + att.getGUID());
				_m = att;
				break;
			}
		}
		if (_m.getGUID() != null) {
			String FileName = _m.getGUID() + "." + _m.getExtName();
			File saveFile = new File(Dir, FileName);
			// A cached file is decoded at factor 4; otherwise a download starts and the row keeps
			// the placeholder until it is bound again.
			if (saveFile.exists()) {
				holder.iv_giftpic.setImageBitmap(Tools.decodeFile(saveFile, 4));
			} else {
				Manager.getInstatince().DownLoadFile(Dir, _m,
						new UICallback() {
							@Override
							public void execute(
									DONERESULT.ERRORCODE errcode, Object obj) {
								if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								}
							}
							@Override
							public void onDownloadSize(int size) {
							}
						});
			}
		}

		holder.tv_chargepoint.setText(String.valueOf(listgifts.get(position)
				.getPNTPoints()));

		// Deletion needs a long press; the listener captures this bind's position, and
		// notifyDataSetChanged rebinds rows so listeners get current positions.
		holder.imgb_del.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				ExChangeGiftsViewAdapter.this.remove(position);
				// The total is recomputed from the products left after removal.
				tv_sumpoints.setText("积分总计:"
						+ String.valueOf(getGiftPoints()));
				return true;
			}
		});

		// Even positions get white and odd ones the light blue tint, e.g. position 3 gives 3 % 2 =
		// 1.
		int colors[] = { Color.WHITE, Color.rgb(219, 238, 244) };
		convertView.setBackgroundColor(colors[position % 2]);
		return convertView;
	}

	public void addItem(Product value, String giftcode) {
		listgifts.add(value);
		list_giftcode.add(giftcode);
		// 刷新列表的内容
		this.notifyDataSetChanged();
	}

	public void remove(int index) {
		// Both lists drop the same index so they stay aligned; negative indexes are ignored.
		if (index >= 0) {
			list_giftcode.remove(index);
			listgifts.remove(index);
			// 刷新列表的内容
			this.notifyDataSetChanged();
		}
	}

	public void modify(int index, Product value) {
		if (index >= 0) {
			// Only the product is replaced; the gift code at that index stays as it was.
			if (listgifts.get(index) instanceof Product) {
				listgifts.set(index, value);
				// 刷新列表的内容
				this.notifyDataSetChanged();
			}
		}
	}

	public void ClearItems() {
		listgifts.clear();
		list_giftcode.clear();
		// 刷新列表的内容
		this.notifyDataSetChanged();
	}

	/**
	 * Linear scan comparing product IDs with key, stopping at the first match.
	 */
	public boolean Contain(int key) {
		boolean flag = false;
		for (Product m : listgifts) {
			if (m.getID() == key) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Codes "A" and "B" build "A;B;" and the trailing separator is cut to give "A;B"; an empty
	 * list returns "".
	 */
	public String getgiftcodes() {
		String codes = "";
		for (String key : list_giftcode) {
			codes += key + ";";
		}
		if (!codes.equals("")) {
			codes = codes.substring(0, codes.length() - 1);
		}
		return codes;
	}

	/**
	 * Sums PNTPoints as a float; an empty list yields 0.
	 */
	public float getGiftPoints() {
		float Points = 0;
		for (Product m : listgifts) {
			Points += m.getPNTPoints();
		}
		return Points;
	}
}
