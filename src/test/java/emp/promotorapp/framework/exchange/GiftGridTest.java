/*
 * Covers two exchange screens opened directly, with the member stored in prefs rather than reached
 * through the member tabs. The first is the paged gift grid: its pictures download by GUID, open
 * large in an ImageDialog, and its exchange button leads into the counter exchange. The second
 * takes a typed number of points. Each exchange is checked in the backend and in the stored
 * member. The grid reads the new balance from the result handed back.
 */
package emp.promotorapp.framework.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.ExchangeDetailBaseActivity;
import emp.promotorapp.framework.UI.ExchangeGiftsBaseActivity;
import emp.promotorapp.framework.UI.ExchangeNormalGiftsBaseActivity;
import emp.promotorapp.framework.dialog.ImageDialog;
import emp.promotorapp.framework.entity.Product;
import emp.promotorapp.framework.widget.MCScrollLayout;

/** The gift grid (GetExchangeGiftsJson) that opens the counter exchange, and points for points only. */
public class GiftGridTest extends ExchangeTestBase {

	@Test
	public void pagedGridOfGiftsOpensTheExchangeAndShowsItsPoints() {
		chooseMember(LINA);
		ExchangeGiftsBaseActivity grid = start(ExchangeGiftsBaseActivity.class, intent(ExchangeGiftsBaseActivity.class));
		MCScrollLayout pages = (MCScrollLayout) grid.findViewById(R.id.mcscr);
		// Gifts are split over pages: the first page holds 12 and a second page exists.
		waitFor(() -> pages.getChildCount() == 2);
		GridView first = (GridView) pages.getChildAt(0);
		assertEquals(12, first.getAdapter().getCount());
		assertEquals(120f, ((Product) first.getAdapter().getItem(0)).getPNTPoints(), 0);
		// The pictures come down by GUID into the image folder.
		File picture = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ app.getString(R.string.ImagePath), "a0000000-0000-0000-0000-000000000501.jpg");
		waitFor(picture::exists);
		// A gift's picture opens large (ImageDialog, downloaded by its GUID).
		first.performItemClick(first.getChildAt(1), 1, 1);
		assertTrue(latestDialog() instanceof ImageDialog);
		File large = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ app.getString(R.string.HDImagePath), "a0000000-0000-0000-0000-000000000502.jpg");
		waitFor(large::exists);
		// On Back the view lets go of the picture before it is recycled.
		ImageDialog big = (ImageDialog) latestDialog();
		// The bitmap field is read by reflection so that Back is pressed only after the large
		// picture is in place.
		waitFor(() -> ReflectionHelpers.getField(big, "bitmap") != null);
		big.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After Back the ImageView holds no drawable, so the bitmap is no longer shown when it is
		// released.
		assertNull(((ImageView) big.findViewById(R.id.image_view)).getDrawable());
		big.dismiss();

		click(grid, R.id.btn_Exchange);
		Activity detail = next(grid);
		assertTrue(detail instanceof ExchangeDetailBaseActivity);
		EditText ev = (EditText) detail.findViewById(R.id.ev_productcode);
		// Focus is set on the field through the shadow, as type() in CounterExchangeTest does with
		// requestFocus, before the code is entered.
		shadowOf(detail).setCurrentFocus(ev);
		ev.setText("G50100001");
		click(detail, R.id.bt_add);
		idle(1000);
		click(detail, R.id.bt_exchange);
		Dialog sms = latestDialog();
		click(sms.findViewById(R.id.getChecksumBtn));
		// No SMS was sent earlier in this test, so the first one is awaited by count.
		waitFor(() -> backend.outbox.size() == 1);
		idle(300);
		((EditText) sms.findViewById(R.id.checksumET)).setText(lastSms()[1]);
		click(sms.findViewById(R.id.nextBtn));
		// Worked numbers: 800 less the 120 of G50100001 leaves 680, read from the stored member
		// that the grid also uses.
		waitFor(() -> storedMember().getMemberPoints() == 680);

		returnResult(grid, detail);
		assertEquals("680分", text(grid, R.id.tv_memberpoints));
	}

	@Test
	public void exchangesTypedPointsForTheStoredMember() {
		chooseMember(LINA);
		ExchangeNormalGiftsBaseActivity a = start(ExchangeNormalGiftsBaseActivity.class, intent(ExchangeNormalGiftsBaseActivity.class));
		assertEquals("800分", text(a, R.id.tv_memberpoints));
		EditText points = (EditText) a.findViewById(R.id.tv_points);
		// A lone decimal point counts as no value and is refused before any confirmation dialog.
		points.setText(".");
		click(a, R.id.btn_Exchange);
		assertEquals("请输入兑换分值", toast());
		points.setText("900");
		click(a, R.id.btn_Exchange);
		// 900 is more than the 800 held. The confirmation is accepted, but the exchange is refused
		// and nothing is taken.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "积分分值不够 ".equals(toast()));
		assertEquals(800f, points(LINA), 0);

		points.setText("100");
		click(a, R.id.btn_Exchange);
		assertEquals("本次兑换分值为100，是否确认兑换", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With 100 confirmed, 800 - 100 = 700 shows on screen, in the backend and in the stored
		// member.
		waitFor(() -> "700分".equals(text(a, R.id.tv_memberpoints)));
		assertEquals(700f, points(LINA), 0);
		assertEquals(700, storedMember().getMemberPoints());
	}
}
