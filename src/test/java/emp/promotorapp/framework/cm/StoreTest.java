/*
 * Gives the store tests helpers that act on screens as a user would: reading a view's text,
 * listing a ListView's laid-out rows, finding a row by its product name and typing a number on the
 * number pad dialog. They build on AppTest's login, start and wait helpers.
 */
package emp.promotorapp.framework.cm;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;

/** The user's hands on the store screens: texts, list rows and the number pad. */
abstract class StoreTest extends AppTest {
	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		// The view must be a TextView or a subclass; any other view makes the cast throw.
		return ((TextView) v).getText().toString();
	}

	/** The list's rows as shown. */
	static List<View> rows(ListView lv) {
		// Populating lays out the rows first, so the child count below is the number of rows
		// actually shown, not the adapter's item count.
		shadowOf(lv).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(lv.getChildAt(i));
		return rows;
	}

	/** The row whose txt_product reads name (indented or not). */
	static View row(ListView lv, String name) {
		// The name is matched after trimming, so rows indented with spaces still match.
		for (View r : rows(lv))
			if (text(r.findViewById(R.id.txt_product)).trim().equals(name))
				return r;
		// Failing with an AssertionError makes a missing row a test failure rather than a null
		// pointer later.
		throw new AssertionError("no row " + name);
	}

	/** Types a number on the open number pad and confirms it. */
	static void enterNumber(String digits) {
		// The pad must be the most recently shown dialog.
		Dialog pad = ShadowDialog.getLatestDialog();
		int[] keys = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7,
				R.id.btn_8, R.id.btn_9 };
		// Each character indexes the key array by its distance from '0', so '7' presses btn_7;
		// digits must be 0-9 only, or the index falls outside the array.
		for (char c : digits.toCharArray())
			pad.findViewById(keys[c - '0']).performClick();
		// The positive button confirms the number once all digits are typed.
		pad.findViewById(R.id.btnPositive).performClick();
	}
}
