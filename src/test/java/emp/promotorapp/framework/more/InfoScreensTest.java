/*
 * Opens the user centre and About screens after login and checks what they show from the backend:
 * the store's points balance, the names and the About text with the latest version. The promoter
 * test sets the user's AccountType to 3 before login, and the screen then also shows the store
 * name.
 */
package emp.promotorapp.framework.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.LoginInfoActivity;
import emp.promotorapp.framework.UI.aboutactivity;

/** The user centre and About, as More opens them. */
public class InfoScreensTest extends AppTest {
	@Test
	public void userCentreShowsTheNamesAndTheStoresPointsBalance() throws Exception {
		login("zhangli");
		// The store's RetailerPoints row is the one read; a balance of 1500 shows as 1500分.
		backend.find("RetailerPoints", "ClientID", 101).addProperty("Balance", 1500);
		LoginInfoActivity screen = start(LoginInfoActivity.class, new Intent(app, LoginInfoActivity.class));
		TextView balance = screen.findViewById(R.id.pointBlances);
		// The balance arrives after the screen starts, so the test waits for any text before
		// comparing.
		waitFor(() -> balance.getText().length() > 0);
		assertEquals("1500分", balance.getText().toString());
		assertEquals("张丽", ((TextView) screen.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void aPromoterAccountShowsThePromoterAndTheStore() throws Exception {
		backend.find("Users", "UserName", "zhangli").getAsJsonObject("UserInfo").addProperty("AccountType", 3);
		login("zhangli");
		LoginInfoActivity screen = start(LoginInfoActivity.class, new Intent(app, LoginInfoActivity.class));
		assertEquals("张丽", ((TextView) screen.findViewById(R.id.userName)).getText().toString());
		assertEquals("爱婴坊人民路店", ((TextView) screen.findViewById(R.id.rtName)).getText().toString());
	}

	@Test
	public void aboutShowsTheServersTextAndVersion() throws Exception {
		login("zhangli");
		aboutactivity screen = start(aboutactivity.class, new Intent(app, aboutactivity.class));
		TextView about = screen.findViewById(R.id.txt_about);
		waitFor(() -> about.getText().length() > 0);
		// The About text is the backend's About string, followed at the end by the latest version
		// line.
		assertTrue(about.getText().toString().startsWith(backend.data.get("About").getAsString()));
		assertTrue(about.getText().toString().endsWith("最新版本：V1.0"));
	}
}
