/*
 * Checks the store photo flow from the camera intent through the upload to the stored picture, and
 * that the screen opens without external storage. The test asks for the camera, recreates the
 * activity as the system would while the camera is open, then writes a JPEG at the path the intent
 * named and delivers the result to the new instance. So the output path must survive recreation
 * for the upload to find the file. After the upload it checks the stored record's client, category
 * name, description and the stored image's size.
 */
package emp.promotorapp.framework.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import com.google.gson.JsonObject;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.UI.CM_SendPhotoBaseActivity;

/**
 * Job 3: a store photo taken with the camera, stamped with the server's time and uploaded (上传图片). The stamp is
 * drawn text, which only Robolectric's native graphics render; that mode needs a sandbox of its own, whose stand-in
 * cannot share the fixed port with the other tests' one, so this test checks the photo's size and upload.
 */
public class StorePhotoTest extends StoreTest {
	@Test
	public void takesStampsAndUploadsAPhoto() throws Exception {
		login("zhangli");
		ActivityController<CM_SendPhotoBaseActivity> c = Robolectric.buildActivity(CM_SendPhotoBaseActivity.class,
				new Intent(app, CM_SendPhotoBaseActivity.class)).setup();
		c.get().findViewById(R.id.bt_takephoto).performClick();
		// The camera is started for a result, so it is peeked in the for-result queue, not among
		// plain started activities.
		waitFor(() -> shadowOf(c.get()).peekNextStartedActivityForResult() != null);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The system reclaims the screen while the camera app is open.
		CM_SendPhotoBaseActivity a = c.recreate().get();

		// The camera app writes a 2048x1536 photo where it was asked to, and returns.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The 2048x1536 source lets the halving on upload be checked: 2048/2 = 1024 and 1536/2 =
		// 768.
		Bitmap shot = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Spinner category = (Spinner) a.findViewById(R.id.spinner1);
		// The category spinner is filled once the photo is handled, with three entries.
		waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 3);

		// Position 1 is the category stored as PicName "陈列照".
		category.setSelection(1);
		((EditText) a.findViewById(R.id.ev_remark)).setText("堆头陈列");
		a.findViewById(R.id.bt_sendphoto).performClick();
		// The screen finishes itself after a successful upload, which marks the end of the
		// request.
		waitFor(() -> a.isFinishing());
		assertEquals("上传成功", toast());
		// The local photo is deleted once it has been uploaded.
		assertFalse(photo.exists());

		assertEquals(1, backend.table("StorePictures").size());
		JsonObject pic = backend.table("StorePictures").get(0).getAsJsonObject();
		assertEquals(101, pic.get("Client").getAsInt());
		assertEquals("陈列照", pic.get("PicName").getAsString());
		assertEquals("堆头陈列", pic.get("Description").getAsString());
		// PicData holds the JPEG as Base64, so it is decoded before being read back as a bitmap.
		byte[] jpeg = Base64.getDecoder().decode(pic.get("PicData").getAsString());
		Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(1024, stored.getWidth());
		assertEquals(768, stored.getHeight());
	}

	@Test
	public void opensWithoutAnSdCard() throws Exception {
		login("zhangli");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The storage state is set before start, so the screen's check of the SD card at open sees
		// it unmounted.
		assertFalse(start(CM_SendPhotoBaseActivity.class, new Intent(app, CM_SendPhotoBaseActivity.class)).isFinishing());
	}
}
