/*
 * Covers sales returns, which need a code sent by SMS, and gifts of a scanned stock code. Each is
 * checked against the piece code's State and the member's points in the backend. Returns go
 * through submitWithSms, which reads the code the backend put in its outbox and types either it or
 * a wrong one.
 */
package emp.promotorapp.framework.member;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_MemberGiftActivity;
import emp.promotorapp.framework.UI.MB_MemberSalesReturnActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;

public class ReturnAndGiftTest extends MemberScreens {
	/** 确认退货, then the SMS dialog: get the code, type it (or another), 下一步. */
	private void submitWithSms(MB_MemberSalesReturnActivity page, boolean rightCode) {
		page.findViewById(R.id.bt_sumibt).performClick();
		Dialog sms = ShadowDialog.getLatestDialog();
		assertEquals("13900000001", ((TextView) sms.findViewById(R.id.phoneNumET)).getText().toString());
		// The outbox size is taken before the tap so the wait passes only once a new message
		// arrives. For a wrong code, 111111 is typed when the sent code is 000000 and 000000
		// otherwise, so the two never match.
		int sent = backend.outbox.size();
		sms.findViewById(R.id.getChecksumBtn).performClick();
		waitFor(() -> backend.outbox.size() > sent && "短信已发送，请查收!".equals(toast()));
		String code = backend.outbox.get(backend.outbox.size() - 1)[1];
		((TextView) sms.findViewById(R.id.checksumET)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.nextBtn).performClick();
	}

	@Test
	public void aReturnNeedsTheSmsCodeAndTakesThePointsBack() throws Exception {
		MB_MemberTabActivity tab = memberTab("13900000001");
		tab.findViewById(R.id.bt_SalesReturn).performClick();
		MB_MemberSalesReturnActivity page = page(tab);
		type(page, R.id.ev_productcode, "8801000000000102");
		type(page, R.id.ev_remark, "包装破损");

		submitWithSms(page, false);
		waitFor(() -> dialog() != null && "验证码校验失败".equals(message(dialog())));
		// A failed check changes nothing: the code stays at State 2 and the balance stays at 65.
		assertEquals(2, backend.find("PieceCodes", "Code", "8801000000000102").get("State").getAsInt());
		assertEquals(65f, member(1001).get("MemberPoints").getAsFloat(), 0);

		submitWithSms(page, true);
		// With the right code, the points that code earned are taken back: 65 less 35 leaves 30,
		// and the code moves to State 3.
		waitFor(() -> text(page, R.id.tv_memberpoints).equals("30分"));
		assertEquals("退货成功！", toast());
		assertEquals(3, backend.find("PieceCodes", "Code", "8801000000000102").get("State").getAsInt());
		assertEquals(30f, member(1001).get("MemberPoints").getAsFloat(), 0);
	}

	@Test
	public void anotherMembersCodeIsNotTakenBack() throws Exception {
		MB_MemberTabActivity tab = memberTab("13900000001");
		tab.findViewById(R.id.bt_SalesReturn).performClick();
		MB_MemberSalesReturnActivity page = page(tab);
		type(page, R.id.ev_productcode, "8801000000000103");
		submitWithSms(page, true);
		// Code 103 belongs to another member, so the return is refused and its State stays 2.
		waitFor(() -> dialog() != null && "该积分码不是该客户所购买".equals(message(dialog())));
		assertEquals(2, backend.find("PieceCodes", "Code", "8801000000000103").get("State").getAsInt());
	}

	@Test
	public void aScannedStockCodeIsGivenToTheMember() throws Exception {
		// The tab is opened only to pick the member; the gift page is then started on its own with
		// an empty intent.
		memberTab("13900000001");
		MB_MemberGiftActivity gift = start(MB_MemberGiftActivity.class, new Intent());
		gift.findViewById(R.id.bt_scancode).performClick();
		scan(gift, "8801000000000004");
		assertEquals("8801000000000004", text(gift, R.id.ev_productcode));
		type(gift, R.id.ev_remark, "生日礼物");
		gift.findViewById(R.id.bt_sumibt).performClick();
		waitFor(() -> "操作成功！".equals(toast()));
		// Once given out, the code reaches State 4, and a GivenOuts row for member 1001 keeps the
		// remark.
		assertEquals(4, backend.find("PieceCodes", "Code", "8801000000000004").get("State").getAsInt());
		assertEquals("生日礼物", backend.find("GivenOuts", "MemberID", 1001).get("GivenRemark").getAsString());

		// The same code is refused a second time because it is no longer in a sellable state.
		type(gift, R.id.ev_productcode, "8801000000000004");
		gift.findViewById(R.id.bt_sumibt).performClick();
		waitFor(() -> dialog() != null && "产品码不为可销售状态".equals(message(dialog())));
	}
}
