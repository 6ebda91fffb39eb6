package emp.promotorapp.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import emp.promotorapp.framework.R;

/**
 * 单选列表对话框，点击项时把序号交给监听器
 */
public class ChoiceItemDialog extends Dialog {
	private ArrayAdapter<String> adapter;

	public ChoiceItemDialog(Context context, String title, String[] items,
			AdapterView.OnItemClickListener listener) {
		super(context);
		setTitle(title);
		setContentView(R.layout.choiceitem_dialog);
		adapter = new ArrayAdapter<String>(context, R.layout.choiceitem_dialog_list_tem,
				R.id.value, new ArrayList<String>());
		setData(items);
		ListView lst = (ListView) findViewById(R.id.lst);
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(listener);
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 更新列表内容（对话框被缓存复用时） */
	public void setData(String[] items) {
		adapter.clear();
		if (items != null) {
			adapter.addAll(Arrays.asList(items));
		}
		adapter.notifyDataSetChanged();
	}
}
