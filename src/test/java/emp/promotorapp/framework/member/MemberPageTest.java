/*
 * Checks the two counters on the member management page and where each of its five entries leads.
 * The expected registered count is computed from the Members rows with RegistRetailer 101. A
 * copied points change stamped with the current time makes exactly one member active this month.
 * opens clicks an entry and returns the started class name, with MMcode appended when the intent
 * has it, so the add entry compares as the detail class followed by 2001.
 */
package emp.promotorapp.framework.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import android.content.Intent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.MB_FindBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberDetailActivity;
import emp.promotorapp.framework.UI.MB_MemberListBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberManageBaseActivity;

public class MemberPageTest extends MemberScreens {
	private String opens(MB_MemberManageBaseActivity page, int id) {
		page.findViewById(id).performClick();
		Intent started = shadowOf(page).getNextStartedActivity();
		// Without an MMcode extra, an empty string is appended, so the result is the bare class
		// name.
		return started.getComponent().getClassName() + (started.hasExtra("MMcode") ? started.getIntExtra("MMcode", 0) : "");
	}

	@Test
	public void theMemberPageCountsTheStoresMembersAndOpensItsFunctions() throws Exception {
		login("zhangli");
		int registered = 0;
		for (JsonElement m : backend.table("Members"))
			if (m.getAsJsonObject().get("RegistRetailer").getAsInt() == 101)
				registered++;
		// 李娜's points changed this month: she is the store's one member active this month.
		JsonObject change = backend.table("PointsChanges").get(0).getAsJsonObject().deepCopy();
		// The deep copy leaves the original row unchanged. Only the copy gets the current time as
		// its ChangeTime.
		change.addProperty("ChangeTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		backend.table("PointsChanges").add(change);
		MB_MemberManageBaseActivity page = start(MB_MemberManageBaseActivity.class, new Intent());
		String count = String.valueOf(registered);
		// The counter shows a placeholder until the load, so the test waits for the exact count.
		waitFor(() -> text(page, R.id.tv_mbCount).equals(count));
		assertEquals("1", text(page, R.id.tv_ActiveCount));

		assertEquals(MB_FindBaseActivity.class.getName(), opens(page, R.id.ll_search));
		assertEquals(MB_FindBaseActivity.class.getName(), opens(page, R.id.ll_addpoint));
		assertEquals(MB_FindBaseActivity.class.getName(), opens(page, R.id.ll_salesreturn));
		assertEquals(MB_MemberListBaseActivity.class.getName(), opens(page, R.id.ll_mymb));
		assertEquals(MB_MemberDetailActivity.class.getName() + 2001, opens(page, R.id.ll_add));
	}
}
