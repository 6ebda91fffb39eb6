/*
 * Feeds a list view with one row per product from a points-charge result and adds up their points.
 * The constructor hands the caller's list to AdapterBase through setList. getExView fills one
 * recycled row per position from getList(). getSumPoint walks that same list, so the rows and the
 * total both follow whatever the list holds at the time of the call.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.AdapterBase;
import emp.promotorapp.framework.entity.RetailerSellOutDetailResut;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Result of a points charge, one row per product: name and code, points and the server's remark
 * on the point state.
 */
public class PointsChargeResultViewAdapter extends AdapterBase<RetailerSellOutDetailResut> {
	private Context context;
	/**
	 * Prints at most three decimals and drops trailing zeros, so 12.5 shows as 12.5 and 3.0 shows
	 * as 3; the row then appends 分.
	 */
	private DecimalFormat formatter = new DecimalFormat("#.###");

	public PointsChargeResultViewAdapter(Context context,
			ArrayList<RetailerSellOutDetailResut> _listResults) {
		this.context = context;
		setList(_listResults);
	}

	static class ViewHolder {
		public TextView txt_ProductName;
		public TextView txt_Points;
		public TextView txt_PointStateName;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a fresh row is inflated and searched for its three text views. A recycled row
		// carries its holder in its tag, so each view does the findViewById lookups once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.cm_selloutdetailitem, null);
			holder.txt_ProductName = (TextView) convertView
					.findViewById(R.id.txt_ProductName);
			holder.txt_Points = (TextView) convertView.findViewById(R.id.txt_Points);
			holder.txt_PointStateName = (TextView) convertView
					.findViewById(R.id.txt_PointStateName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetailerSellOutDetailResut m = getList().get(position);
		// The row reads as name(code), with the code in brackets straight after the name.
		holder.txt_ProductName.setText(m.getProductName() + "(" + m.getProductCode() + ")");
		holder.txt_Points.setText(formatter.format(m.getPoints()) + "分");
		// This view, despite its id, gets the remark text.
		holder.txt_PointStateName.setText(m.getRemark());
		return convertView;
	}

	/**
	 * Sum of the points of every row.
	 */
	public float getSumPoint() {
		// An empty list gives 0. Rows are added in list order as floats, so tiny rounding
		// leftovers are possible; the formatter hides them beyond three decimals.
		float sum = 0;
		for (RetailerSellOutDetailResut m : getList()) {
			sum += m.getPoints();
		}
		return sum;
	}

	/**
	 * Left empty, so reaching the end of the list triggers nothing from this adapter.
	 */
	@Override
	protected void onReachBottom() {
	}
}
