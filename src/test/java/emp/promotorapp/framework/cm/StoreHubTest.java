/*
 * Checks that each tile of the store hub starts its own screen, and that the customer menu screen
 * opens with no adapter on its list.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CMManagementBaseActivity;
import emp.promotorapp.framework.UI.CM_ClientDetailBaseActivity;
import emp.promotorapp.framework.UI.CM_ManageBaseActivity;
import emp.promotorapp.framework.UI.CM_ManageProductActivity;
import emp.promotorapp.framework.UI.CM_ProductPublishListActivity;
import emp.promotorapp.framework.UI.CM_SendPhotoBaseActivity;
import emp.promotorapp.framework.UI.CM_SetServicesItemActivity;
import emp.promotorapp.framework.UI.MoreActivity;

/** Job 1: the store tab's hub (门店管理); job 13: the customer menu screen. */
public class StoreHubTest extends StoreTest {
	@Test
	public void eachTileOpensItsScreen() throws Exception {
		login("zhangli");
		Activity hub = start(CM_ManageBaseActivity.class, new Intent(app, CM_ManageBaseActivity.class));
		assertEquals("门店管理", text(hub, R.id.txtTitle));
		// The tile IDs and the screen classes are parallel arrays: entry i of one must match entry
		// i of the other, so both must be kept in the same order when a tile is added or removed.
		int[] tiles = { R.id.ll_RTDetail, R.id.ll_uploadimange, R.id.ll_serviceitem, R.id.ll_publishlist, R.id.ll_runpdtlist,
				R.id.funBtn };
		Class<?>[] screens = { CM_ClientDetailBaseActivity.class, CM_SendPhotoBaseActivity.class,
				CM_SetServicesItemActivity.class, CM_ProductPublishListActivity.class, CM_ManageProductActivity.class,
				MoreActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			hub.findViewById(tiles[i]).performClick();
			// Taking the started intent after each click keeps one tile's start from being
			// mistaken for the next tile's.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theCustomerMenuShowsAnEmptyList() throws Exception {
		login("zhangli");
		Activity a = start(CMManagementBaseActivity.class, new Intent(app, CMManagementBaseActivity.class));
		// A null adapter means the screen never loaded any customer list.
		assertNull(((ListView) a.findViewById(R.id.lv_Customers)).getAdapter());
	}
}
