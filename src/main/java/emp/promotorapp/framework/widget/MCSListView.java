package emp.promotorapp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 订单列表使用的 ListView
 */
public class MCSListView extends ListView {

	public MCSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
