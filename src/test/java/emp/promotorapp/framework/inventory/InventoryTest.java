/*
 * Base class for the inventory screen tests. It signs in before each test and gives the tests
 * helpers that act like a user: open screens, click, type, read texts and lists, and drive the
 * scanner screen. Other helpers read the latest dialog and the backend tables. scan() holds the
 * one required order of steps: click the scan button, peek the request, start the scanner, enter
 * each code, then hand the scanner's result back to the calling screen and idle.
 */
package emp.promotorapp.framework.inventory;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.Inventory_CheckActivity;

/** The inventory screens' tests: zhangli signed in (store 101), with the user's hands on the screens. */
public abstract class InventoryTest extends AppTest {
	@Before
	public void signIn() throws Exception {
		login("zhangli");
	}

	/**
	 * Starts the screen with an empty intent, so it gets no extras.
	 */
	protected <T extends Activity> T open(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	/** The stocktake screen, once it shows the store's open stocktake. */
	protected Inventory_CheckActivity startStocktake() {
		Inventory_CheckActivity a = open(Inventory_CheckActivity.class);
		// Returns only once the backend's open stocktake is loaded and shown.
		waitFor(() -> text(a, R.id.tv_State).equals("盘点状态: 盘点中"));
		return a;
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row of a list as its views' texts, in the order the row layout shows them. */
	protected List<String> rows(View root, int listId) {
		// A list with no adapter yet gives an empty result, so callers can poll it with size() >
		// 0.
		ListView lv = (ListView) root.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		if (lv.getAdapter() != null)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				rows.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv), new ArrayList<String>())));
		return rows;
	}

	/** Each row of a list as the texts of the given views. */
	protected List<String> rows(View root, int listId, int... ids) {
		ListView lv = (ListView) root.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			List<String> texts = new ArrayList<String>();
			for (int id : ids)
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	private static List<String> texts(View v, List<String> out) {
		// Buttons, hidden views and empty texts are skipped, so a row's text holds only what the
		// user can read.
		if (v instanceof TextView && !(v instanceof Button) && v.getVisibility() == View.VISIBLE
				&& ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** A view of a screen with no ids (the scanner stand-in): the first of a class, or the button with a text. */
	protected static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Scans codes with the scanner the screen opens (bt id), then hands its result back, as the system does. */
	protected void scan(Activity screen, int button, String... codes) {
		click(screen, button);
		Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
		Activity capture = next(screen);
		View root = capture.getWindow().getDecorView();
		for (String code : codes) {
			// Each code is typed into the scanner's first EditText and confirmed with its "确定"
			// button.
			find(root, EditText.class, null).setText(code);
			find(root, Button.class, "确定").performClick();
		}
		// The "完成" button is pressed only when the scanner has one.
		Button done = find(root, Button.class, "完成");
		if (done != null)
			done.performClick();
		ShadowActivity sc = shadowOf(capture);
		// The scanner's result code and intent are passed to the calling screen as if the system
		// delivered them.
		shadowOf(screen).receiveResult(request, sc.getResultCode(), sc.getResultIntent());
		// Gives the screen time to handle the returned codes.
		idle(100);
	}

	protected AlertDialog dialog() {
		// The latest dialog shown, which may be one from an earlier step.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String message() {
		AlertDialog d = dialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The store a code's piece is in the stock of (0: none). */
	protected int stockOf(String code) {
		return backend.find("InventoryCodes", "Code", code).get("Client").getAsInt();
	}

	/**
	 * The row added last to the table, or null if the table is empty.
	 */
	protected JsonObject last(String table) {
		JsonObject last = null;
		for (JsonElement e : backend.table(table))
			last = e.getAsJsonObject();
		return last;
	}
}
