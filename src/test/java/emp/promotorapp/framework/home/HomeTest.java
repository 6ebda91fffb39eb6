/*
 * Exercises the home page that MainTabActivity hosts as its local activity "main": the
 * advertisement carousel, the ten-minute advertisement cache, the unread-notice banner and the
 * shortcut tiles. Every test first signs in, adds or changes backend rows if it needs to, and then
 * calls home(). home() starts a fresh tab host, and the page reads the backend when it starts. The
 * page loads in the background, so each check polls with waitFor. The tabs field keeps the last
 * host started, so a test can destroy the page and see its carousel thread end.
 */
package emp.promotorapp.framework.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SellOutListActivity;
import emp.promotorapp.framework.UI.Inventory_CheckHistoryActivity;
import emp.promotorapp.framework.UI.Inventory_PutInBaseActivity;
import emp.promotorapp.framework.UI.MB_FindBaseActivity;
import emp.promotorapp.framework.UI.MB_MemberDetailActivity;
import emp.promotorapp.framework.UI.MainTabActivity;
import emp.promotorapp.framework.UI.NT_NoticeDetailBaseHttpActivity;
import emp.promotorapp.framework.UI.NT_NoticeListBaseHttpActivity;
import emp.promotorapp.framework.UI.PDT_FeebieRuleActivity;
import emp.promotorapp.framework.common.ImageLoader;
import emp.promotorapp.framework.common.SharePreferenceUtil;

/** The home page, page "main" of the signed-in main tabs: advertisements, the unread-notice banner and the tiles. */
public class HomeTest extends AppTest {
	/**
	 * GUID that ad() turns into the picture file name of the advertisement the tests add.
	 */
	static final String LOGO = "6f1c2a10-0000-4000-8000-000000000003";
	/**
	 * Tab host from the latest home() call; each call replaces it.
	 */
	private MainTabActivity tabs;

	@Before
	public void signIn() throws Exception {
		login("zhangli");
	}

	/**
	 * The backend already holds two advertisements (adsAreKeptTenMinutes sees 2), so one more
	 * makes the pager count 3.
	 */
	@Test
	public void carouselShowsTheAdsPicturesFlipsAndOpensTheirTargets() throws Exception {
		backend.table("Advertisements").add(ad(1, LOGO));
		Activity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpAdv);
		// The adapter is set only after the advertisement list arrives, so it is null until then.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// The page's private list of advertisement views, read by reflection because no view id
		// reaches them.
		List<View> ads = ReflectionHelpers.getField(home, "advs");
		// Each picture is downloaded from the stand-in, saved under its GUID and shown.
		waitFor(() -> picture(ads.get(0)));
		// The file checked belongs to the first advertisement's picture, not to LOGO.
		assertTrue(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ app.getString(R.string.HDImagePath), "6f1c2a10-0000-4000-8000-000000000001.png").exists());
		// Every 3 s the next advertisement.
		waitFor(() -> pager.getCurrentItem() == 1);

		// The first advertisement has a URL, so a click starts a browser on it with the session's
		// AuthKey appended as a query parameter.
		ads.get(0).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://hy.portal.example/activity/mother-baby-festival?AuthKey=" + MCApplication.AuthKey,
				browser.getDataString());
		ads.get(2).performClick();
		Activity notice = next(home);
		assertTrue(notice instanceof NT_NoticeDetailBaseHttpActivity);
		waitFor(() -> "三月会员积分翻倍活动".equals(((TextView) notice.findViewById(R.id.txt_topic)).getText().toString()));

		// The carousel stops with the page.
		Thread carousel = ReflectionHelpers.getField(home, "carouselthread");
		// Destroying the host's local activities destroys the home page, and the page must then
		// stop its flipping thread; join waits up to 5 s.
		tabs.getLocalActivityManager().dispatchDestroy(true);
		carousel.join(5000);
		assertFalse(carousel.isAlive());
	}

	@Test
	public void adsAreKeptTenMinutes() {
		ViewPager first = (ViewPager) home().findViewById(R.id.vpAdv);
		// This first start fetches two advertisements and keeps them, together with the time of
		// the fetch.
		waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 2);
		// Added after the fetch, so a page started while the kept list is fresh must not show it.
		backend.table("Advertisements").add(ad(1, LOGO));

		// As after a restart: no pictures in memory or on the card; the kept list is shown and its pictures come again.
		MCApplication.getInstance().cachImages = new ImageLoader();
		for (File f : new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ app.getString(R.string.HDImagePath)).listFiles())
			f.delete();
		Activity home = home();
		ViewPager cached = (ViewPager) home.findViewById(R.id.vpAdv);
		List<View> ads = ReflectionHelpers.getField(home, "advs");
		waitFor(() -> picture(ads.get(0)));
		// Still 2 although the backend now has 3: the kept list is used and only its pictures are
		// downloaded again.
		assertEquals(2, cached.getAdapter().getCount());

		// Pushing the stored fetch time 11 minutes back makes the kept list older than ten
		// minutes, so the next start fetches again and finds 3.
		new SharePreferenceUtil(app, "MCSPreferences").setLongValue("GetPDTInfoTime",
				System.currentTimeMillis() - 11 * 60 * 1000);
		ViewPager renewed = (ViewPager) home().findViewById(R.id.vpAdv);
		waitFor(() -> renewed.getAdapter() != null && renewed.getAdapter().getCount() == 3);
	}

	@Test
	public void bannerCountsTheUnreadNoticesAndOpensThem() {
		Activity home = home();
		View banner = home.findViewById(R.id.unLL4);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// Both seeded notices are unread by the signed-in user.
		assertEquals("您有2条公告未读", ((TextView) home.findViewById(R.id.txt_noticecount)).getText().toString());
		// The page also stores the count on the application object.
		assertEquals(2, MCApplication.getInstance().noticeCount);
		banner.performClick();
		assertEquals(NT_NoticeListBaseHttpActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Once every notice is read there is no banner.
		for (JsonElement n : backend.table("Notices"))
			n.getAsJsonObject().getAsJsonArray("ReadBy").add("zhangli");
		Activity again = home();
		// The banner may already be hidden before the load finishes, so a fixed idle is used
		// rather than waitFor, which would pass at once.
		idle(500);
		assertEquals(View.GONE, again.findViewById(R.id.unLL4).getVisibility());
	}

	@Test
	public void tilesOpenTheirScreens() {
		Activity home = home();
		// Parallel arrays: the tile at index i must open screens[i], and three tiles share
		// MB_FindBaseActivity.
		int[] tiles = { R.id.ll_search, R.id.ll_addpoint, R.id.ll_Exchangedetail, R.id.ll_add, R.id.ll_getgift,
				R.id.ll_inventhistory, R.id.ll_inventscanin, R.id.ll_sellout };
		Class<?>[] screens = { MB_FindBaseActivity.class, MB_FindBaseActivity.class, MB_FindBaseActivity.class,
				MB_MemberDetailActivity.class, PDT_FeebieRuleActivity.class, Inventory_CheckHistoryActivity.class,
				Inventory_PutInBaseActivity.class, CM_SellOutListActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// getNextStartedActivity consumes the intent, so each pass sees only its own click.
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (tiles[i] == R.id.ll_add)
				assertEquals(2001, opened.getIntExtra("MMcode", 0));
		}
		// A pressed tile shows its pressed picture until the finger lifts.
		View tile = home.findViewById(R.id.ll_search);
		View button = home.findViewById(R.id.bt_search);
		touch(tile, MotionEvent.ACTION_DOWN);
		// The press shows on the child button bt_search, not on the touched tile.
		assertEquals(R.drawable.searchmb_press, shadowOf(button.getBackground()).getCreatedFromResId());
		touch(tile, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.searchmb, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	private Activity home() {
		// Mcode 0 is passed so that the host opens its "main" page, which is then taken from its
		// local activity manager.
		tabs = start(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("Mcode", 0));
		return tabs.getLocalActivityManager().getActivity("main");
	}

	/**
	 * Builds one Advertisements row: it opens notice noticeId, has an empty URL, and has an
	 * attachment picture named guid + ".png".
	 */
	private static JsonObject ad(int noticeId, String guid) {
		JsonObject ad = new JsonObject();
		ad.addProperty("NoticeID", noticeId);
		ad.addProperty("URL", "");
		ad.addProperty("ImageURL", "http://hy.portal.example/RMIF2/Attachment/" + guid + ".png");
		return ad;
	}

	/** The advertisement shows its downloaded picture, not a placeholder. */
	private static boolean picture(View ad) {
		// A resource id of -1 means the drawable was not built from a resource, so it is a decoded
		// bitmap.
		return ((ImageView) ad).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) ad).getDrawable()).getCreatedFromResId() == -1;
	}

	private static void touch(View v, int action) {
		// Down and event time are the same, the point is (10, 10) inside the view, and there is no
		// meta state.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}
}
