/*
 * Drives the picture viewer dialog and the full-screen video player against the backend data after
 * signing in. The picture test opens ImageDialog through show, which hands the attachment over in
 * shared preferences. It waits for the bitmap, then feeds synthetic touches built by touch and
 * reads the view's image matrix. The video test first fetches two files through download, fixes
 * every clip's length with the ShadowMediaPlayer info provider, and then steps time with idle to
 * pass the ends of clips. It checks the current file through playing.
 */
package emp.promotorapp.framework.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import emp.promotorapp.framework.AppTest;
import emp.promotorapp.framework.MCApplication;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.EmptyActivity;
import emp.promotorapp.framework.UI.SurfaceViewPlayVideo;
import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.common.MODCallback;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.dialog.ImageDialog;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.model.provider.MCSWebDownLoadProvider;

/**
 * The image viewer dialog and the full-screen video loop, with files downloaded by GUID from the stand-in
 * (data.json "Attachments").
 */
public class MediaTest extends AppTest {
	/**
	 * GUID of the picture attachment: the saved file is named after it with a .jpg extension, and
	 * its backend row is removed midway.
	 */
	static final String GIFT = "7a2b3c4d-1111-4222-8333-944455556666";
	/**
	 * Two video GUIDs; with two files the loop alternates between them, so after two completions
	 * the first file plays again.
	 */
	static final String[] VIDEOS = { "9c8d7e6f-2222-4333-8444-a55566667777", "9c8d7e6f-3333-4333-8444-a55566668888" };

	@Before
	public void signIn() throws Exception {
		login("zhangli");
	}

	@Test
	public void imageDialogDownloadsThePictureZoomsAndShowsItFromTheCacheNextTime() {
		Activity a = start(EmptyActivity.class, new Intent(app, EmptyActivity.class));
		ImageView view = show(a, GIFT);
		// Polls until the view holds a bitmap that is not the placeholder, which means the
		// download finished and was decoded.
		waitFor(() -> picture(view));
		// The dialog saves the picture under external storage in the HDImagePath folder as
		// GUID.jpg; the cache check at the end of the test depends on this file.
		File saved = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + app.getString(R.string.HDImagePath), GIFT + ".jpg");
		assertTrue(saved.exists());

		// Two fingers 100 px apart, moved to 200 px apart: the picture doubles around their midpoint.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// The action code carries the pointer index in its upper bits: 1 shifted by
		// ACTION_POINTER_INDEX_SHIFT marks pointer 1 as the one going down, and both positions are
		// sent.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(view, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		// The finger distance grows from 100 to 200, so the scale is 2; the midpoint x is 150, so
		// a point x maps to 2(x-150)+150 = 2x-150, a translate of -150 from the identity.
		assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
		assertEquals(-150f, m[Matrix.MTRANS_X], 0.001f);
		// One finger drags.
		touch(view, MotionEvent.ACTION_UP, 50, 100);
		// Lifting one finger ends the pinch; a new down starts a one-finger drag from (10,10).
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_MOVE, 40, 30);
		view.getImageMatrix().getValues(m);
		// The drag moves 30 px in x (10 to 40) on top of the pinch, so the translate goes from
		// -150 to -120 while the scale stays 2.
		assertEquals(-120f, m[Matrix.MTRANS_X], 0.001f);

		// The stand-in no longer has the picture: the next viewer shows the saved file.
		backend.table("Attachments").remove(backend.find("Attachments", "GUID", GIFT));
		// With the row gone from the backend, only the file saved earlier can supply a bitmap, and
		// picture is checked at once without waiting.
		ImageView again = show(a, GIFT);
		assertTrue(picture(again));
	}

	@Test
	public void videoLoopPlaysTheDownloadedFilesAndResumesAfterUnlock() {
		// VideoPath is appended with no separator between; the path the activity stores under
		// videopath must begin with this exact string.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + app.getString(R.string.VideoPath);
		// download blocks until each file reports SUCCESS, so both files are on disk before the
		// activity is built.
		for (String guid : VIDEOS)
			download(dir, guid, "mp4");
		// The phone's decoder: every file plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		ActivityController<SurfaceViewPlayVideo> c = Robolectric.buildActivity(SurfaceViewPlayVideo.class,
				new Intent(app, SurfaceViewPlayVideo.class)).setup();
		SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.surfaceView);
		// Robolectric never creates a real surface, so every callback the activity registered gets
		// surfaceCreated by hand; the playback checks below depend on what those callbacks start.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		// The same MediaPlayer instance is queried for the rest of the test, including after pause
		// and unlock.
		MediaPlayer player = ReflectionHelpers.getField(c.get(), "mPlayer");
		SharePreferenceUtil util = new SharePreferenceUtil(app, "MCSPreferences");
		// Which of the two files plays first is not fixed here, so later checks compare against
		// this stored value.
		String first = util.getStringValue("videopath");
		assertTrue(first.startsWith(dir));
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(first), playing(player));

		// At the end of a file the next one plays, and after the last the first again.
		idle(1100);
		// 1100 ms of idle passes the 1000 ms length set above, so one completion fires and the
		// other file is loaded.
		DataSource second = playing(player);
		assertFalse(second.equals(DataSource.toDataSource(first)));
		assertTrue(player.isPlaying());
		// A second completion wraps past the last of the two files back to the first.
		idle(1100);
		assertEquals(DataSource.toDataSource(first), playing(player));

		// Leaving keeps the place; unlocking the screen plays on from it.
		idle(400);
		// After a further 400 ms of playback, pausing must stop the player and save stop=1 with a
		// position above zero.
		c.pause();
		assertFalse(player.isPlaying());
		assertEquals(1, util.getIntValue("stop"));
		int position = util.getIntValue("position");
		assertTrue(position > 0);
		// ACTION_USER_PRESENT is the system broadcast for an unlocked screen; afterwards the same
		// file must play on from at least the saved position, with stop cleared to 0.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(100);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(first), playing(player));
		assertTrue(player.getCurrentPosition() >= position);
		assertEquals(0, util.getIntValue("stop"));
	}

	/** Opens the viewer as ExchangeGiftsBaseActivity does: the picture attachment in prefs "DialogImage". */
	private ImageView show(Activity a, String guid) {
		Attachment att = new Attachment();
		att.setGUID(guid);
		att.setExtName("jpg");
		// AttName is the download address: the DownPath format filled with the server address,
		// followed by the GUID.
		att.setAttName(String.format(a.getString(R.string.DownPath), MCApplication.getInstance().ServerIP) + guid);
		// The dialog takes its attachment from this preference, so it must be written before the
		// dialog is shown.
		new SharePreferenceUtil(a, "MCSPreferences").setObjectValue("DialogImage", att);
		ImageDialog dialog = new ImageDialog(a, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Lets the dialog's startup work run before the ImageView is looked up; the download may
		// still be pending, which is why the first caller waits.
		idle(100);
		return (ImageView) dialog.findViewById(R.id.image_view);
	}

	/**
	 * Builds one MotionEvent from x,y pairs: pointer i gets id i and the i-th pair, so an odd
	 * trailing value is ignored. Down time and event time are both now, x and y precision are 1
	 * and everything else is zero, and the event goes straight to the view.
	 */
	private void touch(ImageView view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Downloads an attachment by GUID from the stand-in into dir, as the app's downloader does. */
	private void download(String dir, String guid, String ext) {
		Attachment att = new Attachment();
		att.setGUID(guid);
		att.setExtName(ext);
		att.setAttName(String.format(app.getString(R.string.DownPath), MCApplication.getInstance().ServerIP) + guid);
		// An AtomicReference carries the result code out of the callback, which may run on another
		// thread.
		AtomicReference<DONERESULT.ERRORCODE> done = new AtomicReference<DONERESULT.ERRORCODE>();
		MCSWebDownLoadProvider.getInstatince().DownLoadFile(dir, att, new MODCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE code, Object value) {
				done.set(code);
			}

			@Override
			public void onDownloadSize(int size) {
			}
		});
		// Only SUCCESS ends the wait; any other code never satisfies this condition.
		waitFor(() -> done.get() == DONERESULT.ERRORCODE.SUCCESS);
	}

	private static DataSource playing(MediaPlayer player) {
		// The shadow remembers the data source last set on the player, so equality with
		// DataSource.toDataSource(path) identifies the current file.
		return shadowOf(player).getDataSource();
	}

	/** The viewer shows a picture, not its company_logo placeholder. */
	private static boolean picture(ImageView view) {
		// getCreatedFromResId tells a placeholder loaded from resources from a bitmap decoded from
		// a file; no drawable, or one that is not a bitmap, counts as no picture.
		return view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.company_logo;
	}
}
