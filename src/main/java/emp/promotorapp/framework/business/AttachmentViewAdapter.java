/*
 * Backs a list of attachments, rendering each row from the downnotification layout with the
 * attachment's name, a 0% label and a progress bar whose maximum is 100. The adapter keeps the
 * caller's list by reference, so addItem, remove, modify and ClearItems change that same list and
 * then call notifyDataSetChanged so the attached view redraws. Row views are recycled through a
 * ViewHolder kept in each view's tag.
 */
package emp.promotorapp.framework.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.Attachment;

import java.util.ArrayList;

public class AttachmentViewAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference once the constructor has run.
	 */
	ArrayList<Attachment> listAtts = new ArrayList<Attachment>();
	private Context context;

	public AttachmentViewAdapter(Context context, ArrayList<Attachment> _listAtts) {
		this.context = context;
		this.listAtts = _listAtts;
	}

	public ArrayList<Attachment> getItems() {
		return listAtts;
	}

	@Override
	public Attachment getItem(int position) {
		return listAtts.get(position);
	}

	/**
	 * Caches the three child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		public TextView notificationTitle;
		public ProgressBar notificationProgress;
		public TextView notificationPercent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates only when no recycled view is offered; otherwise it reuses the holder stored in
		// the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.downnotification, null);
			holder.notificationTitle = (TextView) convertView
					.findViewById(R.id.notificationTitle);
			holder.notificationPercent = (TextView) convertView
					.findViewById(R.id.notificationPercent);
			holder.notificationProgress = (ProgressBar) convertView
					.findViewById(R.id.notificationProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.notificationTitle.setText(listAtts.get(position).getAttName());
		// Every bind resets the label to 0%; no progress value is read from the attachment.
		holder.notificationPercent.setText("0%");

		// 设置进度条的最大值
		holder.notificationProgress.setMax(100);
		return convertView;
	}

	@Override
	public int getCount() {
		return listAtts.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when earlier items are removed.
		return position;
	}

	public void addItem(Attachment att) {
		listAtts.add(att);
		this.notifyDataSetChanged();
	}

	public void remove(int index) {
		// Negative indexes are ignored; an index at or past the size still throws from
		// ArrayList.remove.
		if (index >= 0) {
			listAtts.remove(index);
			this.notifyDataSetChanged();
		}
	}

	public void modify(int index, Attachment att, int downed, int downing) {
		if (index >= 0) {
			// instanceof is true for any non-null element, so a null slot is left unchanged.
			if (listAtts.get(index) instanceof Attachment) {
				listAtts.set(index, att);
				this.notifyDataSetChanged();
			}
		}
	}

	public void ClearItems() {
		listAtts.clear();
		this.notifyDataSetChanged();
	}

}
