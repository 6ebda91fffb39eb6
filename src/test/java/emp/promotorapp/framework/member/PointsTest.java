/*
 * Drives a member's tab screen through its points functions against the in-memory backend,
 * checking both the screens and the stored records. Each test opens the tab for a member by mobile
 * number and clicks its buttons or popup items. It then reads which activity the tab hosts through
 * pageOf, or takes that page itself. The charge tests add codes, confirm through two dialogs via
 * submit, and compare the result dialog, the result list and the backend rows. The history test
 * searches a date range and reads the rows it gets through row.
 */
package emp.promotorapp.framework.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.ExchangeDetailBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberDetailActivity;
import emp.promotorapp.framework.UI.MB_MemberSalesReturnActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.UI.PDT_FeebieRuleActivity;
import emp.promotorapp.framework.UI.PointsChangeListBaseActivity;
import emp.promotorapp.framework.UI.PointsChargeBaseActivity;
import emp.promotorapp.framework.UI.Exchange.IntefralExchangeDirActivity;
import emp.promotorapp.framework.UI.Exchange.MyExchangeOrderActivity;

public class PointsTest extends MemberScreens {
	/**
	 * Class name of the component in the tab's page intent, that is, which activity the tab is
	 * showing now; comparing names means no activity instance is needed.
	 */
	private String pageOf(MB_MemberTabActivity tab) {
		return pageIntent(tab).getComponent().getClassName();
	}

	/**
	 * Picks one item from the popup a tab button just opened. It asserts the popup was showing
	 * before the click and closed after it, so an item that leaves the popup open fails here.
	 */
	private void popupItem(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(id).performClick();
		assertTrue(!pop.isShowing());
	}

	@Test
	public void theTabsSwitchBetweenTheMembersFunctions() throws Exception {
		MB_MemberTabActivity tab = memberTab("13900000001");
		assertEquals(MB_MemberDetailActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_addpoint).performClick();
		assertEquals(PointsChargeBaseActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_SalesReturn).performClick();
		assertEquals(MB_MemberSalesReturnActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_getgift).performClick();
		assertEquals(PDT_FeebieRuleActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_Exchange).performClick();
		// The two exchange buttons only open a popup, so the page changes once an item is picked;
		// rbt_sub1 and rbt_sub2 lead to different pages for each button.
		popupItem(R.id.rbt_sub1);
		assertEquals(IntefralExchangeDirActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_Exchange).performClick();
		popupItem(R.id.rbt_sub2);
		assertEquals(ExchangeDetailBaseActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_Exchangedetail).performClick();
		popupItem(R.id.rbt_sub1);
		assertEquals(MyExchangeOrderActivity.class.getName(), pageOf(tab));
		tab.findViewById(R.id.bt_Exchangedetail).performClick();
		popupItem(R.id.rbt_sub2);
		assertEquals(PointsChangeListBaseActivity.class.getName(), pageOf(tab));
		// The charge tab is opened first so that btnMain is seen switching back to the detail page
		// from another page, not from itself.
		tab.findViewById(R.id.bt_addpoint).performClick();
		tab.findViewById(R.id.btnMain).performClick();
		assertEquals(MB_MemberDetailActivity.class.getName(), pageOf(tab));
		// The gift tab closes an open popup, as the other tabs do.
		tab.findViewById(R.id.bt_Exchange).performClick();
		tab.findViewById(R.id.bt_getgift).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(PDT_FeebieRuleActivity.class.getName(), pageOf(tab));
	}

	private PointsChargeBaseActivity chargePage(String mobile) throws Exception {
		MB_MemberTabActivity tab = memberTab(mobile);
		tab.findViewById(R.id.bt_addpoint).performClick();
		return page(tab);
	}

	/**
	 * The first dialog is a confirmation, and only its positive button sends the charge. The wait
	 * needs a dialog other than the confirmation whose message starts with a space and then 本次积分,
	 * so the result dialog is returned rather than the confirmation.
	 */
	private AlertDialog submit(PointsChargeBaseActivity charge) {
		charge.findViewById(R.id.bt_sumibt).performClick();
		AlertDialog confirm = dialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog() != confirm && message(dialog()).startsWith(" 本次积分"));
		return dialog();
	}

	/**
	 * Builds the row view afresh from the adapter with no recycled view and reads one TextView, so
	 * rows can be checked without the list being laid out.
	 */
	private String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aScannedNewCodeAndATypedUsedCodeChargeOnlyTheNewOnesPoints() throws Exception {
		PointsChargeBaseActivity charge = chargePage("13900000001");
		assertEquals("65分", text(charge, R.id.tv_memberpoints));
		charge.findViewById(R.id.bt_scancode).performClick();
		scan(charge, "8801000000000002");
		type(charge, R.id.ev_productcode, "8801000000000101");
		charge.findViewById(R.id.bt_AddCode).performClick();
		ListView codes = (ListView) charge.findViewById(R.id.listproducts);
		// One scanned and one typed code: the rows keep input order, and tv_addtype tells them
		// apart as 扫描 (scanned) and 录入 (typed).
		assertEquals(2, codes.getAdapter().getCount());
		assertEquals("扫描", row(codes, 0, R.id.tv_addtype));
		assertEquals("录入", row(codes, 1, R.id.tv_addtype));

		AlertDialog result = submit(charge);
		// The balance was 65; the new code earns 35 and the already charged one earns 0, giving
		// 35.0 this time and 100 in total.
		assertEquals(" 本次积分:35.0分，积分余额为100分", message(result));
		result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertEquals(View.VISIBLE, charge.findViewById(R.id.ll_PointResult).getVisibility());
		ListView results = (ListView) charge.findViewById(R.id.listpointresults);
		assertEquals("35分", row(results, 0, R.id.txt_Points));
		assertEquals("积分成功", row(results, 0, R.id.txt_PointStateName));
		assertEquals("0分", row(results, 1, R.id.txt_Points));
		assertEquals("该积分码已积分", row(results, 1, R.id.txt_PointStateName));
		// After the neutral button, the result list shows each code's outcome and the code list is
		// emptied.
		assertEquals(0, codes.getAdapter().getCount());

		// The total is checked in the member row, in the points change record for the new code and
		// in the member held in preferences, so all three must be updated; State 2 marks the new
		// code as charged.
		assertEquals(100f, member(1001).get("MemberPoints").getAsFloat(), 0);
		assertEquals(2, backend.find("PieceCodes", "Code", "8801000000000002").get("State").getAsInt());
		assertEquals(100f, backend.find("PointsChanges", "ProductCode", "8801000000000002").get("Balance").getAsFloat(), 0);
		assertEquals(100f, prefMember().getMemberPoints(), 0);
	}

	@Test
	public void anUnknownOrOtherStoresCodeEarnsNothingAndSaysWhy() throws Exception {
		PointsChargeBaseActivity charge = chargePage("13900000003");
		// Neither code earns points. The result rows keep input order: the unknown code first,
		// reported invalid, then another store's code, reported as not this store's product.
		type(charge, R.id.ev_productcode, "8809999999999999");
		charge.findViewById(R.id.bt_AddCode).performClick();
		type(charge, R.id.ev_productcode, "8802000000000001");
		charge.findViewById(R.id.bt_AddCode).performClick();
		AlertDialog result = submit(charge);
		assertEquals(" 本次积分:0.0分，积分余额为0分", message(result));
		result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		ListView results = (ListView) charge.findViewById(R.id.listpointresults);
		assertEquals("积分码无效", row(results, 0, R.id.txt_PointStateName));
		assertEquals("非本店产品", row(results, 1, R.id.txt_PointStateName));
		// The other store's code stays at State 1, since a refused charge leaves it unchanged.
		assertEquals(1, backend.find("PieceCodes", "Code", "8802000000000001").get("State").getAsInt());
	}

	@Test
	public void theHistoryListsTheChangesBetweenTwoDays() throws Exception {
		MB_MemberTabActivity tab = memberTab("13900000001");
		tab.findViewById(R.id.bt_Exchangedetail).performClick();
		popupItem(R.id.rbt_sub2);
		PointsChangeListBaseActivity history = page(tab);
		type(history, R.id.ev_BeginDate, "2025-01-01");
		type(history, R.id.ev_EndDate, "2025-12-31");
		history.findViewById(R.id.bt_Search).performClick();
		ListView list = (ListView) history.findViewById(R.id.lv_changelist);
		// The list gets its adapter only after the search returns, so the wait is on the adapter
		// rather than on a count.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the charge of 35 that brought the balance to 65, the balance the charge test
		// starts from.
		assertEquals("2025-03-01", row(list, 1, R.id.tv_ChargeTime));
		assertEquals("充值", row(list, 1, R.id.tv_Flag));
		assertEquals("35.0", row(list, 1, R.id.tv_Points));
		assertEquals("65.0", row(list, 1, R.id.tv_Balance));

		// funBtn closes the history page.
		history.findViewById(R.id.funBtn).performClick();
		assertTrue(history.isFinishing());
	}
}
