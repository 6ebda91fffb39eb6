/*
 * Exercises the product tab against the running back end. It covers the hub's tiles and the
 * intents they start, the catalogue grid with its picture download, and piece-code lookup by
 * scanner, by typing and by whole-text input. It also covers the trace page opened in a browser.
 * Screens are reached through AppTest's start and next, and asynchronous loads are awaited with
 * waitFor. The static helpers scan and type are shared with FreebieTest: scan answers the capture
 * screen that a screen started for a result, and type feeds text one prefix at a time so that text
 * watchers see the same states they would see under hand typing.
 */
package emp.promotorapp.framework.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SaleVolumeActivity;
import emp.promotorapp.framework.UI.CM_SellOutListActivity;
import emp.promotorapp.framework.UI.CaseProductInfoBaseActivity;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;
import emp.promotorapp.framework.UI.Inventory_CheckHistoryActivity;
import emp.promotorapp.framework.UI.Inventory_PutInBaseActivity;
import emp.promotorapp.framework.UI.Inventory_PutInListBaseActivity;
import emp.promotorapp.framework.UI.Inventory_ReturnActivity;
import emp.promotorapp.framework.UI.Inventory_SearchBaseActivity;
import emp.promotorapp.framework.UI.PDT_FeebieRuleActivity;
import emp.promotorapp.framework.UI.ProductListBaseHttpActivity;
import emp.promotorapp.framework.UI.ProductManageBaseActivity;
import emp.promotorapp.framework.UI.ProductRetrospectActivity;
import emp.promotorapp.framework.client.CaptureActivity;

/** The product tab: stock hub, catalogue, code lookup and trace, against the back end stand-in. */
public class ProductTest extends AppTest {
	/**
	 * The GUID of the first catalogue product's picture; the picture is saved as this name plus
	 * .png under the app's image path.
	 */
	static final String PICTURE = "6f1d2a40-1c2b-4e11-9a01-000000000001";

	@Test
	public void hubTilesOpenTheirScreensAndStocktakeWhenAllowedToday() throws Exception {
		login("zhangli");
		ProductManageBaseActivity hub = start(ProductManageBaseActivity.class, new Intent());
		ShadowActivity shadow = shadowOf(hub);
		// Tiles and screens are paired by index, so both arrays must keep the same length and
		// order; the SaleIn and purchase tiles share one screen and differ only in the Type extra.
		int[] tiles = { R.id.ll_inventscanin, R.id.ll_searchinventin, R.id.ll_sellout, R.id.ll_invent,
				R.id.ll_searchpdt, R.id.ll_pdtlist, R.id.ll_inventhistory, R.id.ll_SaleIn, R.id.ll_purchase,
				R.id.ll_retrospectpdt, R.id.ll_inventout, R.id.ll_getgift };
		Class<?>[] screens = { Inventory_PutInBaseActivity.class, Inventory_PutInListBaseActivity.class,
				CM_SellOutListActivity.class, Inventory_SearchBaseActivity.class, CaseProductInfoBaseActivity.class,
				ProductListBaseHttpActivity.class, Inventory_CheckHistoryActivity.class, CM_SaleVolumeActivity.class,
				CM_SaleVolumeActivity.class, ProductRetrospectActivity.class, Inventory_ReturnActivity.class,
				PDT_FeebieRuleActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			hub.findViewById(tiles[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each tile is checked only
			// against the start that its own click made.
			Intent opened = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The inventory search tile opens its list with State 2; SaleIn passes Type 3 and
			// purchase passes Type 2.
			if (tiles[i] == R.id.ll_searchinventin)
				assertEquals(2, opened.getIntExtra("State", 0));
			if (tiles[i] == R.id.ll_SaleIn || tiles[i] == R.id.ll_purchase)
				assertEquals(tiles[i] == R.id.ll_SaleIn ? 3 : 2, opened.getIntExtra("Type", 0));
		}
		// zhangli's store may take stock every day: the answer to CanCheckToday opens the stocktake.
		waitFor(() -> {
			// The click is repeated on each poll, because the tile opens the stocktake only once
			// the CanCheckToday answer is in, and an earlier click may start nothing.
			hub.findViewById(R.id.ll_inventbegin).performClick();
			return shadow.peekNextStartedActivity() != null;
		});
		assertEquals(Inventory_CheckActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());

		login("wangfang");
		ProductManageBaseActivity other = start(ProductManageBaseActivity.class, new Intent());
		// The refusal changes nothing until the tile is clicked, so the test idles to let the
		// answer arrive; the click then gives a toast and starts no screen.
		idle(500);
		other.findViewById(R.id.ll_inventbegin).performClick();
		assertEquals("对不起，今日不可盘库!", toast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void catalogueShowsThePictureGridAndATapOpensTheProduct() throws Exception {
		login("zhangli");
		ProductListBaseHttpActivity list = start(ProductListBaseHttpActivity.class, new Intent());
		GridView grid = list.findViewById(R.id.gridview);
		// The grid's adapter is set only after the catalogue loads, and four products are
		// expected.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
		assertEquals("贝佳金装婴儿配方奶粉1段 900g", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_pdtname)).getText());
		assertEquals("贝佳营养米粉 225g", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_pdtname)).getText());
		// The first picture is fetched by GUID (not the PDF beside it) and shown once saved.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ app.getString(R.string.HDImagePath));
		// The file name is the GUID plus .png, under external storage joined with the HDImagePath
		// string; both the saved file and a bitmap in the cell are awaited.
		waitFor(() -> new File(dir, PICTURE + ".png").length() > 0
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_pdtview)).getDrawable() instanceof BitmapDrawable);
		assertFalse(new File(dir, "6f1d2a40-1c2b-4e11-9a01-000000000002.pdf").exists());

		// Tapping the first cell opens the product information screen in view-only form, with its
		// button row hidden.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity info = next(list);
		assertEquals("产品信息", text(info, R.id.txtTitle));
		assertEquals(View.GONE, info.findViewById(R.id.ll_button).getVisibility());
		assertEquals("贝佳金装婴儿配方奶粉1段 900g", text(info, R.id.tv_caseProductName));
		// The standard price shows with two decimals and the currency unit.
		assertEquals("268.00元", text(info, R.id.tv_stdprice));
		assertNotNull(((ImageView) info.findViewById(R.id.iv_product)).getDrawable());
	}

	@Test
	public void scannedPieceCodeShowsProductLotPictureAndStockState() throws Exception {
		login("zhangli");
		CaseProductInfoBaseActivity lookup = start(CaseProductInfoBaseActivity.class, new Intent());
		lookup.findViewById(R.id.btn_Scancasecode).performClick();
		scan(lookup, "1001202403010008");
		// The code comes back from the scanner screen and the card fills asynchronously, so the
		// test waits for the stock state before reading the other fields.
		waitFor(() -> "本店库存".equals(text(lookup, R.id.tv_ProductState)));
		assertEquals(View.VISIBLE, lookup.findViewById(R.id.ll_CaseProductinfo).getVisibility());
		assertEquals("贝佳金装婴儿配方奶粉1段 900g", text(lookup, R.id.tv_caseProductName));
		assertEquals("900g/罐，6罐/箱", text(lookup, R.id.tv_caseSpec));
		assertEquals("268.00元", text(lookup, R.id.tv_stdprice));
		assertEquals("B20240301", text(lookup, R.id.tv_lotnumber));
		ImageView picture = lookup.findViewById(R.id.iv_product);
		// The picture is fetched on its own after the card, so it is awaited separately.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

		// The next product's picture, not yet on the card, is fetched in place of the first.
		Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		((EditText) lookup.findViewById(R.id.ev_searchCaseCode)).setText("2001202404150002");
		waitFor(() -> "贝佳金装较大婴儿配方奶粉2段 900g".equals(text(lookup, R.id.tv_caseProductName)));
		// The bitmaps are compared by identity: any new Bitmap object counts as the next product's
		// picture.
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != first);
	}

	@Test
	public void typedUnknownCodeSaysSo() throws Exception {
		login("zhangli");
		CaseProductInfoBaseActivity lookup = start(CaseProductInfoBaseActivity.class, new Intent());
		type(lookup.findViewById(R.id.ev_searchCaseCode), "9999888877776666");
		// The typed code is looked up only on the Search tap; an unknown code gives a toast and
		// leaves the card hidden.
		lookup.findViewById(R.id.btn_Search).performClick();
		waitFor(() -> "未找到相应产品信息".equals(toast()));
		assertEquals(View.GONE, lookup.findViewById(R.id.ll_CaseProductinfo).getVisibility());
	}

	@Test
	public void hardwareScannerInputShowsWhereTheCodeWent() throws Exception {
		login("zhangli");
		CaseProductInfoBaseActivity lookup = start(CaseProductInfoBaseActivity.class, new Intent());
		// A hardware scanner puts the whole code into the field at once.
		((EditText) lookup.findViewById(R.id.ev_searchCaseCode)).setText("1001202403010001");
		// Setting the whole text with no Search tap is enough to run the lookup; the first code
		// reads as sold, with its sale date, and the second as another store's stock.
		waitFor(() -> "已销售(2024-05-02)".equals(text(lookup, R.id.tv_ProductState)));
		((EditText) lookup.findViewById(R.id.ev_searchCaseCode)).setText("1001202403010011");
		waitFor(() -> "其他门店库存".equals(text(lookup, R.id.tv_ProductState)));
	}

	@Test
	public void traceOpensTheTracePageOfTheScannedCode() throws Exception {
		login("zhangli");
		ProductRetrospectActivity trace = start(ProductRetrospectActivity.class, new Intent());
		trace.findViewById(R.id.bt_scancode).performClick();
		scan(trace, "1001202403010008");
		Intent browser = shadowOf(trace).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(app.getString(R.string.RetrospectURL) + "1001202403010008", browser.getDataString());
		// The scanned text also fills the field, whose scanner watcher opens the same page once more.
		assertEquals(browser.getDataString(), shadowOf(trace).getNextStartedActivity().getDataString());
		String page;
		// The trace URL is fetched over HTTP, and the served page must name the product, its lot
		// and the store.
		try (InputStream in = new URL(browser.getDataString()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("贝佳金装婴儿配方奶粉1段 900g") && page.contains("B20240301")
				&& page.contains("爱婴坊人民路店"));

		// The code is typed with spaces around it, and the URL built from it has none.
		type(trace.findViewById(R.id.ev_productcode), " 2001202404150001 ");
		trace.findViewById(R.id.bt_search).performClick();
		assertEquals(app.getString(R.string.RetrospectURL) + "2001202404150001",
				shadowOf(trace).getNextStartedActivity().getDataString());
	}

	/** The scanner stand-in that the screen started for a result: the code typed, 确定, the result handed back. */
	static void scan(Activity from, String code) {
		// The pending request for a result must be aimed at CaptureActivity.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		// A start for a result is also recorded in the plain started list; taking it off here
		// keeps later getNextStartedActivity and peek calls from seeing the scanner.
		shadowOf(from).getNextStartedActivity();
		// The capture screen is built from the request's intent and run through setup, so its
		// views exist before they are searched.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		// Only direct children of the content root are searched, so the field and the confirm
		// button must sit at that level; every EditText there receives the code.
		ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof EditText)
				((EditText) root.getChildAt(i)).setText(code);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Button && "确定".equals(((Button) root.getChildAt(i)).getText()))
				root.getChildAt(i).performClick();
		// The capture screen's result code and intent are handed to the opener for the pending
		// request, which runs the opener's onActivityResult.
		shadowOf(from).receiveResult(request.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
	}

	/** Typing by hand: key by key, so a scanner watcher sees a length-1 state first. */
	static void type(EditText field, String text) {
		// The field is cleared first and then set to each prefix: for "ab" it holds "", then "a",
		// then "ab"; an empty text leaves only the cleared field.
		field.setText("");
		for (int i = 1; i <= text.length(); i++)
			field.setText(text.substring(0, i));
	}

	/**
	 * The Activity-only form of FreebieTest.text.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
