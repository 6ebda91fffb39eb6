/*
 * Shows the outcome for each submitted product code as a 1-based number, the code and the entry's
 * result text, on alternating white and light blue backgrounds. Rows are display-only, and the
 * adapter does not change its entries.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.PutINCode;

import java.util.ArrayList;

public class PutInResultViewAdapter extends AdapterBase<PutINCode>{
	
	public PutInResultViewAdapter(Context context, ArrayList<PutINCode> listProduct) {
 
		this.context = context;
		setList(listProduct);
		 
	}
	
	private Context context;

 
	@Override
	protected View getExView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.saleresutitem, null);
			holder.tv_pointProductName = (TextView) convertView
					.findViewById(R.id.tv_pointProductName);
			holder.tv_PointState = (TextView) convertView
					.findViewById(R.id.tv_PointState);
			holder.tv_sortid = (TextView) convertView
					.findViewById(R.id.tv_sortid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbering is 1-based, so the third row shows 3.
		holder.tv_sortid.setText(String.valueOf(position+1));
		holder.tv_pointProductName.setText(getList().get(position).ProductCode);
		holder.tv_PointState.setText(getList().get(position).Result);

		 
		
		int[] colorId = { Color.WHITE, Color.rgb(219, 238, 244) };
		// Position parity picks the colour, so even rows are white and odd rows tinted.
		convertView.setBackgroundColor(colorId[position % 2]);

		return convertView;
	}

	@Override
	protected void onReachBottom() {
 
		
	}
	
	/**
	 * Caches the three text views of a row so a recycled row skips the lookups.
	 */
	static class ViewHolder {
		public TextView tv_pointProductName; 
		public TextView tv_PointState; 
		
		public TextView tv_sortid;
	}

}
