/*
 * Base for list adapters whose rows live in one ArrayList; every change is followed by
 * notifyDataSetChanged. getView calls onReachBottom when the last row is bound, then hands the row
 * to getExView.
 */
package emp.promotorapp.framework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList kept by reference. Subclasses draw rows in getExView;
 * onReachBottom is called when the last row is bound.
 */
public abstract class AdapterBase<T> extends BaseAdapter {
	private ArrayList<T> mList = new ArrayList<T>();

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		// The list is kept, not copied, and must not be null, since getCount reads its size.
		this.mList = list;
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fires each time the last row is bound, so it can fire again on redraw; with an
		// empty list it never fires.
		if (position == getCount() - 1) {
			onReachBottom();
		}
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	protected abstract void onReachBottom();
}
