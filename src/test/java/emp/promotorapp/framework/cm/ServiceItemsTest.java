/*
 * Checks the store's service-item screen: its check boxes reflect the store's saved options,
 * saving writes the changed values back to the store record, and a save that would leave no
 * delivery or no settlement option is refused. `open` logs in, starts the screen and waits for the
 * list to load, and `value` reads an option's saved value straight from the backend's client 101
 * record. A third test shows that a session the server rejects sends the user to login.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SetServicesItemActivity;
import emp.promotorapp.framework.UI.LoginBaseActivity;
import emp.promotorapp.framework.common.SharePreferenceUtil;

/** Job 4: the store's delivery and settlement options (服务项目). */
public class ServiceItemsTest extends StoreTest {
	private ListView open() throws Exception {
		login("zhangli");
		CM_SetServicesItemActivity a = start(CM_SetServicesItemActivity.class, new Intent(app, CM_SetServicesItemActivity.class));
		ListView lv = (ListView) a.findViewById(R.id.lv_serviceitem);
		// The adapter is set only after the options arrive, so its presence marks the end of
		// loading.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static CheckBox box(List<View> rows, int i) {
		return (CheckBox) rows.get(i).findViewById(R.id.cbx_check);
	}

	private String value(int id) {
		// The Value of the ServiceItems entry with the given ID is read from the store record;
		// null means no entry has that ID.
		for (com.google.gson.JsonElement e : backend.find("Clients", "ClientID", 101).getAsJsonArray("ServiceItems"))
			if (e.getAsJsonObject().get("ID").getAsInt() == id)
				return e.getAsJsonObject().get("Value").getAsString();
		return null;
	}

	@Test
	public void switchesOptionsAndSavesThem() throws Exception {
		ListView lv = open();
		List<View> rows = rows(lv);
		assertEquals("送货上门", text(rows.get(0).findViewById(R.id.tv_item)));
		assertTrue(box(rows, 0).isChecked());
		assertFalse(box(rows, 1).isChecked());

		box(rows, 0).performClick();
		box(rows, 1).performClick();
		// The save button lies outside the list, so it is found through the root view.
		lv.getRootView().findViewById(R.id.bt_set).performClick();
		waitFor(() -> "设置成功".equals(toast()));
		// Turning row 0 off and row 1 on changes the saved values of options 1 and 2 to what is
		// asserted here.
		assertEquals("8", value(1));
		assertEquals("3", value(2));
	}

	@Test
	public void refusesToTurnOffEveryDeliveryOrSettlementOption() throws Exception {
		ListView lv = open();
		List<View> rows = rows(lv);
		box(rows, 0).performClick();
		lv.getRootView().findViewById(R.id.bt_set).performClick();
		// Unchecking row 0 alone is refused, which shows row 0 is the only delivery option
		// switched on.
		waitFor(() -> "至少要开通一个配送方式".equals(toast()));

		// Row 0 is switched back on first, so only the settlement rule can refuse the second save.
		box(rows, 0).performClick();
		box(rows, 2).performClick();
		lv.getRootView().findViewById(R.id.bt_set).performClick();
		waitFor(() -> "至少要开通一个结算方式".equals(toast()));
		// Both refused saves leave the stored values unchanged.
		assertEquals("3", value(1));
		assertEquals("3", value(3));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLeadsToLogin() throws Exception {
		login("zhangli");
		// The stored AuthKey is overwritten after login, so the screen's first request carries a
		// key the server does not know.
		new SharePreferenceUtil(app, "MCSPreferences").setStringValue("AuthKey", "expired");
		CM_SetServicesItemActivity a = start(CM_SetServicesItemActivity.class, new Intent(app, CM_SetServicesItemActivity.class));
		waitFor(() -> "与服务器通信失败,请重新登录".equals(toast()));
		assertEquals(LoginBaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
