/*
 * Shows members as memberitem rows, reusing row views through a ViewHolder kept in each view's
 * tag. Callers find a member's row with Contain and replace it with modify. onReachBottom does
 * nothing, so no rows are added on scrolling.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.adapter.AdapterBase;
import emp.promotorapp.framework.entity.Member;

import java.util.ArrayList;

/**
 * Member rows: name, mobile, points and the last active date. The list passed in is kept by
 * reference, so the caller may add to it and then call notifyDataSetChanged.
 */
public class MemberViewAdapter extends AdapterBase<Member> {
	private Context context;

	public MemberViewAdapter(Context context, ArrayList<Member> _listMember) {
		this.context = context;
		setList(_listMember);
	}

	static class ViewHolder {
		public TextView txt_membername;
		public TextView txt_Mobile;
		public TextView txt_MemberPoints;
		public TextView txt_LastActiveDate;
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated and its four text views are looked up once; a recycled row takes
		// its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.memberitem, null);
			holder.txt_membername = (TextView) convertView
					.findViewById(R.id.txt_membername);
			holder.txt_Mobile = (TextView) convertView.findViewById(R.id.txt_Mobile);
			holder.txt_MemberPoints = (TextView) convertView
					.findViewById(R.id.txt_MemberPoints);
			holder.txt_LastActiveDate = (TextView) convertView
					.findViewById(R.id.txt_LastActiveDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Member m = getList().get(position);
		holder.txt_membername.setText(m.getName());
		holder.txt_Mobile.setText(m.getMobile());
		// Points are followed by the unit 分; for example, 120 shows as 120分.
		holder.txt_MemberPoints.setText(String.valueOf(m.getMemberPoints()) + "分");
		// 只显示日期部分, 如 2015-06-30T00:00:00 显示为 2015-06-30
		String date = m.getLastActiveDate();
		// Null values and strings of ten characters or fewer are shown unchanged.
		holder.txt_LastActiveDate.setText(date != null && date.length() > 10 ? date
				.substring(0, 10) : date);
		return convertView;
	}

	/**
	 * Position of the member with this ID, or -1 when it is not listed.
	 */
	public int Contain(int memberId) {
		// This is a linear scan that stops at the first match, so with duplicate IDs only the
		// first position is returned.
		for (int i = 0; i < getList().size(); i++) {
			if (getList().get(i).getID() == memberId) {
				return i;
			}
		}
		return -1;
	}

	public void modify(int position, Member member) {
		// position must be a valid index, such as a Contain result other than -1.
		getList().set(position, member);
		this.notifyDataSetChanged();
	}

	@Override
	protected void onReachBottom() {
	}
}
