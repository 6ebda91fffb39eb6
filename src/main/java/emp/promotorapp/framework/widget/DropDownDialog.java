package emp.promotorapp.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 下拉选择对话框：列表显示每一项 fieldName 字段的值
 */
public class DropDownDialog<T> extends Dialog {
	private List<T> items;
	private String fieldName;

	public DropDownDialog(Context context, String title, String fieldName, List<T> items,
			AdapterView.OnItemClickListener listener) {
		super(context);
		this.items = items;
		this.fieldName = fieldName;
		setTitle(title);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(listener);
		setContentView(listView);
	}

	private String getText(T item) {
		try {
			return String.valueOf(item.getClass().getMethod("get" + fieldName).invoke(item));
		} catch (NoSuchMethodException e) {
			try {
				Field f = item.getClass().getDeclaredField(fieldName);
				f.setAccessible(true);
				return String.valueOf(f.get(item));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						android.R.layout.simple_list_item_1, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setText(getText(items.get(position)));
			return convertView;
		}
	}
}
