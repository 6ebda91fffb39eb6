package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SellOutDetailActivity;
import emp.promotorapp.framework.UI.CM_SellOutListActivity;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;
import emp.promotorapp.framework.UI.Inventory_CheckHistoryActivity;
import emp.promotorapp.framework.entity.CheckInventory;

/** Jobs 10 and 11: sales by day for a date range, and one day's scanned sales. */
public class SellOutTest extends StoreTest {
	/** Searches 2026-12-09 to 2026-12-13 for scan sales, or natural sales picked from the 扫码销售 menu. */
	private CM_SellOutListActivity search(boolean natural, int days) throws Exception {
		login("zhangli");
		CM_SellOutListActivity a = start(CM_SellOutListActivity.class, new Intent(app, CM_SellOutListActivity.class));
		if (natural) {
			a.findViewById(R.id.funBtn).performClick();
			shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_type5).performClick();
			assertEquals("自然销售", text(a, R.id.funBtn));
		}
		((TextView) a.findViewById(R.id.ev_BeginDate)).setText("2026-12-09");
		((TextView) a.findViewById(R.id.ev_EndDate)).setText("2026-12-13");
		a.findViewById(R.id.bt_Search).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_selllist);
		waitFor(() -> lv.getCount() == days);
		return a;
	}

	/** The texts of a row's sub-lines. */
	private static List<String> lines(View row) {
		List<String> lines = new ArrayList<String>();
		ViewGroup detail = (ViewGroup) row.findViewById(R.id.ll_detail);
		for (int i = 0; i < detail.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) detail.getChildAt(i);
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < line.getChildCount(); j++)
				sb.append(j > 0 ? " " : "").append(text(line.getChildAt(j)));
			lines.add(sb.toString());
		}
		return lines;
	}

	private Intent tapDay(CM_SellOutListActivity a, int row) {
		ListView lv = (ListView) a.findViewById(R.id.lv_selllist);
		rows(lv);
		shadowOf(lv).performItemClick(row);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void totalsScanSalesByDayAndOpensADaysSales() throws Exception {
		CM_SellOutListActivity a = search(false, 2);
		assertEquals("总计4个", text(a, R.id.tv_total));
		View day = rows((ListView) a.findViewById(R.id.lv_selllist)).get(0);
		assertEquals("销售日期:2026-12-10", text(day.findViewById(R.id.txt_Date)));
		assertEquals(List.of("奶粉/1段 0罐", "米粉/6月+ 2盒", "奶粉/2段 1罐"), lines(day));
		assertEquals("小计:3个", text(day.findViewById(R.id.txt_quantity)));

		Intent sales = tapDay(a, 0);
		assertEquals(CM_SellOutDetailActivity.class.getName(), sales.getComponent().getClassName());
		CM_SellOutDetailActivity d = start(CM_SellOutDetailActivity.class, sales);
		assertEquals("2026-12-10扫码销售", text(d, R.id.txtTitle));
		List<View> members = rows((ListView) d.findViewById(R.id.lv_selllist));
		assertEquals(2, members.size());
		assertEquals("李娜", text(members.get(0).findViewById(R.id.txt_membername)));
		assertEquals("13900000001", text(members.get(0).findViewById(R.id.txt_Mobile)));
		assertEquals("小计:12分", text(members.get(0).findViewById(R.id.txt_points)));
		assertEquals(List.of("贝贝乐1段900g P1001A000001 10分", "安宝米粉250g P2001A000001 2分"), lines(members.get(0)));
		// A returned line (negative points) is left out of the sale's lines and its subtotal.
		assertEquals(List.of("贝贝乐2段900g P1002A000001 10分"), lines(members.get(1)));
		assertEquals("小计:10分", text(members.get(1).findViewById(R.id.txt_points)));
	}

	@Test
	public void opensANaturalSalesDaysConfirmedStocktakes() throws Exception {
		CM_SellOutListActivity a = search(true, 2);
		assertEquals("总计8个", text(a, R.id.tv_total));

		Intent one = tapDay(a, 0);
		assertEquals(Inventory_CheckActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(1, ((CheckInventory) one.getSerializableExtra("CheckInventory")).getID());

		Intent more = tapDay(a, 1);
		assertEquals(Inventory_CheckHistoryActivity.class.getName(), more.getComponent().getClassName());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object c : (List<?>) more.getSerializableExtra("surechecklist"))
			ids.add(((CheckInventory) c).getID());
		assertEquals(List.of(3, 4), ids);
		assertEquals("2026-12-12", more.getStringExtra("sDate"));
	}
}
