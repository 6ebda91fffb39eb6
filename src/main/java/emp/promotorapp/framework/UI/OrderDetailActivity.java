package emp.promotorapp.framework.UI;

import android.os.Bundle;
import android.widget.TextView;

import emp.promotorapp.framework.R;
import emp.promotorapp.framework.entity.RMSellOut;

/**
 * 电商订单详情：由订单列表(extra "order")或消息(extra "OrderID")打开。
 */
public class OrderDetailActivity extends BaseHttpActivity {

	private RMSellOut order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshoporderdetail);
		order = (RMSellOut) getIntent().getSerializableExtra("order");

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("订单详情");
		findViewById(R.id.navBack).setOnClickListener(this);

		if (order != null) {
			((TextView) findViewById(R.id.sheetcodeTV)).setText(order.getSheetCode());
		}
	}
}
