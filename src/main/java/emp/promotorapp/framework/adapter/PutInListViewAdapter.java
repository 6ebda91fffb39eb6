/*
 * Shows put-in records with a warehouse name and one date per row, on alternating backgrounds. The
 * flag passed to the constructor decides, for the adapter's whole lifetime, which date each row
 * uses. The product and quantity fields of the layout are hidden on every row.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.PutIn;

import java.util.ArrayList;

public class PutInListViewAdapter extends AdapterBase<PutIn>{

	public PutInListViewAdapter(Context context, ArrayList<PutIn> _list,int flag){
		this.context = context;
		state=flag;
		setList(_list);
	}
	private Context context;
	/**
	 * A value of 1 selects the un-put-in time; any other value selects the confirm time.
	 */
	private int state;

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inventory_putindetail,null);
			holder.tv_ProductName = (TextView) convertView
					.findViewById(R.id.tv_ProductName);
			holder.tv_Quantity = (TextView) convertView.findViewById(R.id.tv_Quantity);
			holder.tv_WareHouseName = (TextView) convertView.findViewById(R.id.tv_WareHouseName);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			// The holder is stored in the tag so a reused row finds its four text views without
			// searching again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_WareHouseName.setText(getList().get(position).getWareHouseName());
		holder.tv_date.setText(state == 1 ? getList().get(position).getUnPutInTime() : getList().get(position).getConfirmTime());

		// Both fields are hidden on each bind, so no row shows a product or quantity, even a
		// recycled one.
		holder.tv_Quantity.setVisibility(View.GONE);
		holder.tv_ProductName.setVisibility(View.GONE);

		int[] colorId = { Color.WHITE, Color.rgb(219, 238, 244) };
		// Position parity picks the background: even rows are white and odd rows light blue.
		convertView.setBackgroundColor(colorId[position % 2]);
		
		return convertView;
	}

	@Override
	protected void onReachBottom() {

	}

	static class ViewHolder {
		public TextView tv_ProductName; 
		public TextView tv_Quantity; 
		public TextView tv_WareHouseName; 
		public TextView tv_date;
		
	}
}
