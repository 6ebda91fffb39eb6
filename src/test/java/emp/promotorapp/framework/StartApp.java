/*
 * Starts the launcher activity, saves its screen, waits until it finishes itself, starts the
 * activity it opened and saves that screen too.
 */
package emp.promotorapp.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import emp.promotorapp.framework.UI.InitActivity;

/**
 * The start (`mvn -q test -Dtest=StartApp`): the back end stand-in runs, the launcher activity starts, and this
 * plays only the host's part: it runs the looper and the clock, creates each activity that the app starts, and
 * saves a picture of each screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	/**
	 * A relative path, so the pictures land under the directory the test run starts in.
	 */
	static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws IOException {
		InitActivity init = start(InitActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, InitActivity.class));
		save("1-init", init.getWindow().getDecorView());
		// About 2 s later the start screen opens the login screen and closes.
		waitFor(init::isFinishing);
		Activity login = next(init);
		save("2-login", login.getWindow().getDecorView());
	}

	/** Draws the view as the screen shows it into target/screens/NAME.png and prints the file's name. */
	public static void save(String name, View view) throws IOException {
		SCREENS.mkdirs();
		// The view must already be laid out: with a width or height of 0, createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getPath());
	}
}
