/*
 * Drives the sell-out list screen through its two searches and checks what a day's row shows and
 * where tapping it leads. `search` logs in, optionally switches the screen to natural sales
 * through the function menu, fills the date range and waits for the expected number of day rows.
 * `lines` and `tapDay` then read a row's detail lines or open the screen a day leads to. Rows
 * added to the backend tables after a search are seen by later taps, because the detail screen and
 * the stocktake lookup query again.
 */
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
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SellOutDetailActivity;
import emp.promotorapp.framework.UI.CM_SellOutListActivity;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;
import emp.promotorapp.framework.UI.Inventory_CheckHistoryActivity;
import emp.promotorapp.framework.entity.CheckInventory;

/** Jobs 10 and 11: sales by day for a date range, and one day's scanned sales. */
public class SellOutTest extends StoreTest {
	/** Searches a date range for scan sales, or natural sales picked from the 扫码销售 menu. */
	private CM_SellOutListActivity search(boolean natural, String begin, String end, int days) throws Exception {
		// The login must come before the screen starts, since the screen reads the session as it
		// opens.
		login("zhangli");
		CM_SellOutListActivity a = start(CM_SellOutListActivity.class, new Intent(app, CM_SellOutListActivity.class));
		if (natural) {
			a.findViewById(R.id.funBtn).performClick();
			// The menu is a popup window, not part of the activity's view tree, so it is reached
			// through the application shadow's latest popup.
			shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_type5).performClick();
			assertEquals("自然销售", text(a, R.id.funBtn));
		}
		((TextView) a.findViewById(R.id.ev_BeginDate)).setText(begin);
		((TextView) a.findViewById(R.id.ev_EndDate)).setText(end);
		// The search runs asynchronously, so the row count is polled rather than read right after
		// the click.
		a.findViewById(R.id.bt_Search).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_selllist);
		// `days` is the exact row count expected; a search that returns a different number of days
		// times out here instead of failing an assertion.
		waitFor(() -> lv.getCount() == days);
		return a;
	}

	/** The texts of a row's sub-lines. */
	private static List<String> lines(View row) {
		// Each child of ll_detail is one line, and the line's own children are joined with single
		// spaces; for example, a name and a quantity give "婴儿奶粉/金装 2罐".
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
		// Populating the rows first lays out the list, so the item click below has a child view to
		// hit.
		rows(lv);
		shadowOf(lv).performItemClick(row);
		// The next started activity is peeked while waiting, then taken, so the returned intent is
		// consumed and the next tap sees only its own start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void totalsScanSalesByDayAndOpensADaysSales() throws Exception {
		CM_SellOutListActivity a = search(false, "2024-05-01", "2024-05-05", 2);
		// The total is summed over both day rows of the range.
		assertEquals("总计6个", text(a, R.id.tv_total));
		View day = rows((ListView) a.findViewById(R.id.lv_selllist)).get(1);
		assertEquals("销售日期:2024-05-03", text(day.findViewById(R.id.txt_Date)));
		assertEquals(List.of("婴儿奶粉/金装 2罐", "婴儿奶粉/金装 -1罐"), lines(day));
		// The subtotal nets the sale against its return: 2 + (-1) = 1.
		assertEquals("小计:1个", text(day.findViewById(R.id.txt_quantity)));

		// Earlier that day a sale that was all returned: it gets no row, and each row keeps its own sale.
		JsonObject returned = backend.find("StoreSellOuts", "ID", 2).deepCopy();
		// The copy keeps sale 2's other fields, then takes a new ID, an earlier time that day,
		// another member and only what is left after its first two items are removed.
		returned.addProperty("ID", 6);
		returned.addProperty("SellDate", "2024-05-03 09:00:00");
		returned.addProperty("Member", 1001);
		returned.getAsJsonArray("Items").remove(0);
		returned.getAsJsonArray("Items").remove(0);
		backend.table("StoreSellOuts").add(returned);
		Intent sales = tapDay(a, 1);
		assertEquals(CM_SellOutDetailActivity.class.getName(), sales.getComponent().getClassName());
		// The detail screen is started from the exact intent the list produced, so the day it
		// shows comes from the extras the list put there.
		CM_SellOutDetailActivity d = start(CM_SellOutDetailActivity.class, sales);
		assertEquals("2024-05-03扫码销售", text(d, R.id.txtTitle));
		View sale = rows((ListView) d.findViewById(R.id.lv_selllist)).get(0);
		// Row 0 still belongs to the original sale, so the added sale neither gets a row nor
		// shifts its member details.
		assertEquals("王静", text(sale.findViewById(R.id.txt_membername)));
		assertEquals("13900000002", text(sale.findViewById(R.id.txt_Mobile)));
		// The returned piece (negative points) is left out of the sale's lines and its subtotal.
		assertEquals(List.of("金装1段 1001202403010006 27分", "金装1段 1001202403010007 27分"), lines(sale));
		// Only the two kept pieces count: 27 + 27 = 54.
		assertEquals("小计:54分", text(sale.findViewById(R.id.txt_points)));

		// A range without sales leaves nothing of the last one.
		((TextView) a.findViewById(R.id.ev_BeginDate)).setText("2020-01-01");
		((TextView) a.findViewById(R.id.ev_EndDate)).setText("2020-01-02");
		a.findViewById(R.id.bt_Search).performClick();
		// The toast is polled because the empty result arrives asynchronously.
		waitFor(() -> "未能查询到数据".equals(toast()));
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_selllist)).getCount());
		// The total is cleared to an empty string, not set to a zero count.
		assertEquals("", text(a, R.id.tv_total));
	}

	@Test
	public void opensANaturalSalesDaysConfirmedStocktakes() throws Exception {
		CM_SellOutListActivity a = search(true, "2024-02-20", "2024-03-02", 2);
		// The natural-sales search finds two days in its range with six pieces in total.
		assertEquals("总计6个", text(a, R.id.tv_total));

		// With a single stocktake on the day, the tap opens that stocktake directly.
		Intent one = tapDay(a, 0);
		assertEquals(Inventory_CheckActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(3001, ((CheckInventory) one.getSerializableExtra("CheckInventory")).getID());

		// A second confirmed stocktake and a revoked one on that day.
		for (int[] extra : new int[][] { { 3005, 2 }, { 3006, 8 } }) {
			JsonObject check = backend.find("InventoryChecks", "ID", 3001).deepCopy();
			check.addProperty("ID", extra[0]);
			// The two copies differ only in State; the assertion below shows the State 8 copy is
			// left out of the list.
			check.addProperty("State", extra[1]);
			backend.table("InventoryChecks").add(check);
		}
		// With more than one matching stocktake, the same tap opens the history screen with the
		// list instead.
		Intent more = tapDay(a, 0);
		assertEquals(Inventory_CheckHistoryActivity.class.getName(), more.getComponent().getClassName());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object c : (List<?>) more.getSerializableExtra("surechecklist"))
			ids.add(((CheckInventory) c).getID());
		// The list keeps 3001 before 3005, and the copy with State 8 is not in it.
		assertEquals(List.of(3001, 3005), ids);
		assertEquals("2024-02-21", more.getStringExtra("sDate"));
	}
}
