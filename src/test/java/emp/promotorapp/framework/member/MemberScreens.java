/*
 * Shared helpers for the member screen tests, built on AppTest. They open a member's tabs through
 * the find screen, build the current tab's page from its intent, drive the scanner and return its
 * result, read the latest AlertDialog, type into fields, and read a member from the backend or
 * from the preferences. memberTab logs in itself, so tests that call it need no separate login.
 * page needs a tab host that already has a current tab.
 */
package emp.promotorapp.framework.member;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_FindBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberTabActivity;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.entity.Member;

/** The host's part for the member screens: the member tabs' pages, the scanner's result, dialogs. */
abstract class MemberScreens extends AppTest {
	/** zhangli finds the member by phone on the find screen and gets the member tabs. */
	protected MB_MemberTabActivity memberTab(String mobile) throws Exception {
		login("zhangli");
		MB_FindBaseActivity find = start(MB_FindBaseActivity.class, new Intent());
		((TextView) find.findViewById(R.id.ev_searchTele)).setText(mobile);
		find.findViewById(R.id.bt_Find).performClick();
		// Only a phone that belongs to a member starts the tabs, so this helper suits known phones
		// only.
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		return (MB_MemberTabActivity) next(find);
	}

	/** The content intent of the member tabs' current tab (Robolectric's TabHost only records it). */
	protected Intent pageIntent(MB_MemberTabActivity tab) {
		// Extracts the tab spec's own shadow from the TabHost's current spec and reads the intent
		// set as that tab's content.
		return Shadow.<ShadowTabHost.ShadowTabSpec> extract(shadowOf(tab.tabHost).getCurrentTabSpec())
				.getContentAsIntent();
	}

	/** The page of the member tabs' current tab, created from its content intent as the TabHost does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T page(MB_MemberTabActivity tab) throws Exception {
		Intent intent = pageIntent(tab);
		// Loads the class named in the intent and starts it with that same intent, so the page
		// receives the intent's extras.
		return (T) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Scans a code with the scanner that the screen started and hands its result back to the screen. */
	protected void scan(Activity screen, String code) {
		// peek leaves the request in the queue for next to take. The request intent is kept so the
		// result can be routed back to it.
		Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
		Activity capture = next(screen);
		// The scanner screen is driven through the first EditText and the first Button found in
		// its view tree.
		EditText field = first(capture.getWindow().getDecorView(), EditText.class);
		field.setText(code);
		first(capture.getWindow().getDecorView(), Button.class).performClick(); // 确定
		// Back on the screen, its window's focused view is the current focus again.
		shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
		// Hands the scanner's result code and result intent to the screen, as Android does when a
		// started-for-result activity finishes.
		shadowOf(screen).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		idle(100);
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String message(AlertDialog d) {
		// String.valueOf turns a null message into the text null, so callers can compare with
		// equals without a null check.
		return String.valueOf(shadowOf(d).getMessage());
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the field (it takes the focus, which Robolectric's Activity.getCurrentFocus only learns so), clears it and
	 * types the text key by key.
	 */
	protected void type(Activity a, int id, String text) {
		TextView field = (TextView) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		// Clearing first makes the typed text replace what was there. Appending one character at a
		// time fires one text change per key.
		field.setText("");
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	protected JsonObject member(int id) {
		return backend.find("Members", "ID", id);
	}

	protected Member prefMember() {
		return (Member) new SharePreferenceUtil(app, "MCSPreferences").GetObjectValue("Member");
	}


	@SuppressWarnings("unchecked")
	private static <V extends View> V first(View v, Class<V> type) {
		if (type.isInstance(v))
			return (V) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
