/*
 * Shows each entered point code as a list row with its code, add type and date, read from the list
 * that AdapterBase keeps. getExView recycles rows through a ViewHolder stored in the view's tag.
 * ClearItems only forwards to AdapterBase.clear(), so it acts on that same shared list.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.AdapterBase;
import emp.promotorapp.framework.entity.Points;

import java.util.ArrayList;

/**
 * Codes entered for a points charge: the code, how it was added (录入/扫描) and the date. The list
 * is kept by reference, so ClearItems also empties the caller's list.
 */
public class PointsViewAdapter extends AdapterBase<Points> {
	private Context context;

	public PointsViewAdapter(Context context, ArrayList<Points> _listPoints) {
		this.context = context;
		setList(_listPoints);
	}

	static class ViewHolder {
		public TextView tv_pointcode;
		public TextView tv_addtype;
		public TextView tv_adddate;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated and its views are looked up once. A recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.pointitem, null);
			holder.tv_pointcode = (TextView) convertView.findViewById(R.id.tv_pointcode);
			holder.tv_addtype = (TextView) convertView.findViewById(R.id.tv_addtype);
			holder.tv_adddate = (TextView) convertView.findViewById(R.id.tv_adddate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Points p = getList().get(position);
		holder.tv_pointcode.setText(p.getPintCode());
		holder.tv_addtype.setText(p.getAddType());
		holder.tv_adddate.setText(p.getAddDate());
		return convertView;
	}

	/**
	 * Public wrapper over AdapterBase.clear(), kept under this name for callers.
	 */
	public void ClearItems() {
		clear();
	}

	/**
	 * Empty, so nothing more is loaded when the list reaches its end.
	 */
	@Override
	protected void onReachBottom() {
	}
}
