/*
 * Drives the counter exchange page that memberTabPage opens from the member tabs. Codes are typed
 * into ev_productcode or come back from the scan activity, and each code's row fills in once its
 * lookup answers. An exchange goes through only after the SMS dialog's code is confirmed. Outcomes
 * are checked on screen and in the backend: member points, the code's State, the PointsChanges
 * ledger and the outbox.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.ExchangeDetailBaseActivity;
import emp.promotorapp.framework.client.CaptureActivity;

/** 积分兑换 (member tab 3): piece codes typed or scanned, SMS check, RetailerExchangeGift, points refreshed. */
public class CounterExchangeTest extends ExchangeTestBase {

	/** Member tab 3: 积分兑换 → 积分兑换单详细. */
	private ExchangeDetailBaseActivity open(int member) throws Exception {
		// The member's mobile is looked up in the Members table, so the page is reached by phone
		// search as a user would reach it.
		return memberTabPage(row("Members", "ID", member).get("Mobile").getAsString(), R.id.bt_Exchange, R.id.rbt_sub2);
	}

	private void type(ExchangeDetailBaseActivity a, String code, int button) {
		EditText ev = (EditText) a.findViewById(R.id.ev_productcode);
		// The field gets focus before its text is set, as when a user types into it.
		ev.requestFocus();
		ev.setText(code);
		click(a, button);
	}

	/** The name the row of a code shows, once its lookup has answered. */
	private String rowName(ExchangeDetailBaseActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listresults);
		// The row can exist with an empty caseProductName before its lookup answers, so waiting on
		// the count alone could read an empty name.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position
				&& !"".equals(((Map<?, ?>) list.getAdapter().getItem(position)).get("caseProductName")));
		return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("caseProductName");
	}

	/** The SMS dialog: get a code, type the given one (null: what the member's phone received), confirm. */
	private void verify(ExchangeDetailBaseActivity a, int button, String code) {
		// The outbox size is taken before the click so the wait below notices the new message even
		// when an earlier exchange in the same test already sent one.
		int sent = backend.outbox.size();
		click(a, button);
		Dialog d = latestDialog();
		click(d.findViewById(R.id.getChecksumBtn));
		waitFor(() -> backend.outbox.size() > sent);
		idle(300);
		((EditText) d.findViewById(R.id.checksumET)).setText(code == null ? lastSms()[1] : code);
		click(d.findViewById(R.id.nextBtn));
		idle(1000);
	}

	@Test
	public void exchangesTypedAndScannedCodesForPoints() throws Exception {
		ExchangeDetailBaseActivity a = open(LINA);
		assertEquals("800分", text(a, R.id.tv_memberpoints));
		type(a, "G50100001", R.id.bt_add);
		assertEquals("婴儿湿巾(80抽)", rowName(a, 0));

		click(a, R.id.bt_scancode);
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan returns two codes joined by '|'. G50100001 is already row 0, so only G50200001
		// adds a row and the list ends with two entries, not three.
		shadowOf(a).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("ponitcode", "G50200001|G50100001"));
		assertEquals("宝宝保温杯(300ml)", rowName(a, 1));
		assertEquals(2, ((ListView) a.findViewById(R.id.listresults)).getAdapter().getCount());

		verify(a, R.id.funBtn, null);
		assertEquals("13911110001", lastSms()[0]);
		// Worked numbers: 800 less 120 for G50100001 and 300 for G50200001 leaves 380, and the
		// ledger entry records the 420 spent.
		waitFor(() -> "380分".equals(text(a, R.id.tv_memberpoints)));
		assertEquals("兑换成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(380f, points(LINA), 0);
		assertEquals(3, row("GiftCodes", "Code", "G50200001").get("State").getAsInt());
		JsonObject entry = lastLedgerEntry();
		assertEquals(LINA, entry.get("MemberID").getAsInt());
		assertEquals(2, entry.get("Flag").getAsInt());
		assertEquals(420f, entry.get("Points").getAsFloat(), 0);
		// The member the other screens read is the new balance.
		assertEquals(380, storedMember().getMemberPoints());
		assertEquals(5000, shadowOf(a).getResultCode());
	}

	@Test
	public void tooFewPointsAreRefused() throws Exception {
		ExchangeDetailBaseActivity a = open(ZHAOMIN);
		type(a, "G50100001", R.id.bt_add);
		rowName(a, 0);
		verify(a, R.id.bt_exchange, null);
		// The member holds 30 points against the 120 this code costs, so the exchange is refused
		// and neither the balance nor the code's State changes.
		assertEquals("积分分值不够 ", toast());
		assertEquals(30f, points(ZHAOMIN), 0);
		assertEquals(1, row("GiftCodes", "Code", "G50100001").get("State").getAsInt());
	}

	@Test
	public void badCodesAndAWrongSmsCodeExchangeNothing() throws Exception {
		// The ledger length is taken first; the last assertion proves none of the refused attempts
		// below wrote an entry.
		int ledger = backend.table("PointsChanges").size();
		ExchangeDetailBaseActivity a = open(LINA);
		type(a, "X123", R.id.bt_add);
		assertEquals("产品码无效", rowName(a, 0));
		type(a, "G50100003", R.id.bt_searchgift);
		waitFor(() -> "已作为赠品送出".equals(text(a, R.id.tv_ProductState)));

		// A wrong SMS code is refused with its own message. The next attempt, with the right code,
		// is refused by the product check instead, since the invalid X123 row is still listed.
		verify(a, R.id.bt_exchange, "000000x");
		assertEquals("验证码校验失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		verify(a, R.id.bt_exchange, null);
		assertEquals("产品码无效", toast());
		// Another code is added and the exchange is still refused, this time because the code is
		// not held by this store.
		type(a, "G50300001", R.id.bt_add);
		rowName(a, 0);
		verify(a, R.id.bt_exchange, null);
		assertEquals("产品码不为当前门店的存货", toast());
		assertEquals(800f, points(LINA), 0);
		assertEquals(ledger, backend.table("PointsChanges").size());
	}

	@Test
	public void theNextSmsCarriesOnlyTheNextExchangesPoints() throws Exception {
		ExchangeDetailBaseActivity a = open(LINA);
		type(a, "G50200001", R.id.bt_add);
		rowName(a, 0);
		verify(a, R.id.bt_exchange, null);
		assertTrue(lastSms()[2], lastSms()[2].contains("使用300.0积分"));
		waitFor(() -> points(LINA) == 500f);

		// After the first exchange of 300 leaves 500, the second SMS names only this code's 120
		// and the balance ends at 380, so the code already exchanged is not counted again.
		type(a, "G50100001", R.id.bt_add);
		assertEquals("婴儿湿巾(80抽)", rowName(a, 0));
		verify(a, R.id.bt_exchange, null);
		assertTrue(lastSms()[2], lastSms()[2].contains("使用120.0积分"));
		waitFor(() -> "380分".equals(text(a, R.id.tv_memberpoints)));
	}
}
