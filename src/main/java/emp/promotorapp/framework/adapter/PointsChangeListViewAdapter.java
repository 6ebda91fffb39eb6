/*
 * Shows a list of point-change records, one row per entry. getExView inflates the row layout on
 * first use and afterwards reuses the view and the holder cached in its tag. It then fills in the
 * date, a type label, points, balance and product, and colours the row by position parity.
 */
package emp.promotorapp.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.PointsChangeDetail;

import java.util.ArrayList;

public class PointsChangeListViewAdapter extends AdapterBase<PointsChangeDetail> {


	/**
	 * The context is kept so a layout inflater can be obtained each time a row is built.
	 */
	public PointsChangeListViewAdapter(Context context, ArrayList<PointsChangeDetail> _list){
		this.context = context;
		setList(_list);
	}
	private Context context;

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pointchargeitem,null);
			holder.tv_ChargeTime = (TextView) convertView
					.findViewById(R.id.tv_ChargeTime);
			holder.tv_Flag = (TextView) convertView.findViewById(R.id.tv_Flag);
			holder.tv_Points = (TextView) convertView.findViewById(R.id.tv_Points);
			holder.tv_Balance = (TextView) convertView.findViewById(R.id.tv_Balance);
			holder.tv_Product = (TextView) convertView.findViewById(R.id.tv_Product);
			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first ten characters of the change time are shown, so a twenty-character
		// timestamp is cut to its first ten characters. A shorter string throws
		// StringIndexOutOfBoundsException.
		holder.tv_ChargeTime.setText(getList().get(position).getChangeTime().substring(0, 10));
		// Flag 1 selects the first label, and every other value, including 0 or a negative number,
		// selects the second.
		holder.tv_Flag.setText(getList().get(position).getFlag()==1?"充值":"兑换");
		holder.tv_Points.setText(String.valueOf(getList().get(position).getPoints()));
		holder.tv_Balance.setText(String.valueOf(getList().get(position).getBalance()));
		holder.tv_Product.setText(getList().get(position).getProduct());

		int[] colorId = { Color.WHITE, Color.rgb(219, 238, 244) };
		// Even positions are white and odd ones light blue, so row 0 is white and row 1 is tinted.
		// Setting the colour on every bind replaces whatever colour a recycled view kept.
		convertView.setBackgroundColor(colorId[position % 2]);

		return convertView;
	}

	@Override
	protected void onReachBottom() {

	}

	static class ViewHolder {
		public TextView tv_ChargeTime;
		public TextView tv_Flag;
		public TextView tv_Points;
		public TextView tv_Balance;
		public TextView tv_Product;
	}
}
