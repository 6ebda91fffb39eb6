package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_ClientDetailBaseActivity;

/** Job 2: the store's master data (门店资料). */
public class StoreInfoTest extends StoreTest {
	/**
	 * Checks that the store detail screen shows the store's name, code, phone, postcode and
	 * address once loaded; the name is awaited first because all fields arrive from one
	 * asynchronous load.
	 */
	@Test
	public void showsTheStoresMasterData() throws Exception {
		login("zhangli");
		Activity a = start(CM_ClientDetailBaseActivity.class, new Intent(app, CM_ClientDetailBaseActivity.class));
		waitFor(() -> text(a, R.id.ClientInfo_FullName).length() > 0);
		assertEquals("爱婴坊人民路店", text(a, R.id.ClientInfo_FullName));
		assertEquals("RT000101", text(a, R.id.ClientInfo_ClientCode));
		assertEquals("0571-88000101", text(a, R.id.ClientInfo_TeleNum));
		assertEquals("310002", text(a, R.id.ClientInfo_PostCode));
		assertEquals("杭州市上城区人民路101号", text(a, R.id.ClientInfo_Address));
	}

}
