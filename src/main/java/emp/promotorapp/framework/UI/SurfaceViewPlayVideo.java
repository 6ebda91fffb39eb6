/*
 * Full-screen video player that loops through the supported files found in the VideoPath directory
 * on external storage. The last played path and position persist through SharePreferenceUtil in
 * "MCSPreferences". onCreate builds videoList and stores its first path before the surface exists.
 * surfaceCreated then plays that stored path and seeks to the saved position. Each completion
 * calls nextVideo, which wraps around the list. onPause saves the position and sets a "stop" flag.
 * The ACTION_USER_PRESENT receiver uses that flag to restart the saved path once the screen is
 * unlocked. onDestroy clears the flag, unregisters the receiver and releases the player.
 */
package emp.promotorapp.framework.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import emp.promotorapp.framework.CrashHandler;
import emp.promotorapp.framework.R;
import emp.promotorapp.framework.common.SharePreferenceUtil;
import emp.promotorapp.framework.common.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SurfaceViewPlayVideo extends Activity {

	MediaPlayer mPlayer;
	/**
	 * Playback offset in milliseconds for seekTo. A stored 0 becomes 1, and surfaceCreated only
	 * resumes while it is positive.
	 */
	int position = 1;
	/**
	 * Index into videoList advanced by nextVideo, starting from 0.
	 */
	int currentListItem = 0;
	ImageButton play;
	ImageButton pause;
	ImageButton stop;
	SurfaceView surfaceView;
	SharePreferenceUtil util;
	List<String> videoList = new ArrayList<String>();
	String PositionKey = "position";
	String PathKey = "videopath";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_fullscreen);

		util = new SharePreferenceUtil(this, "MCSPreferences");
		position = util.getIntValue(PositionKey);
		position = position == 0 ? 1 : position;
		// Must run before the surface exists, because it writes the PathKey value that
		// surfaceCreated reads.
		videoList();
		mPlayer = new MediaPlayer();
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);

		surfaceView.getHolder().addCallback(new SurfaceListener());
		registerScreenActionReceiver();

		
		//注册崩溃处理器
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	void videoList() {
		String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ getResources().getString(R.string.VideoPath);
		File homeDir = new File(videoPath);

		File[] files = homeDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// The extension is everything after the first dot, so "clip.v1.mp4" gives
				// "v1.mp4". A name with no dot is passed whole, since indexOf returns -1 and
				// substring(0) keeps the full name.
				if (Tools.IsSupportVideos(file.getName().substring(file.getName().indexOf(".") + 1))) {
					videoList.add(file.getPath());
				}
			}
		}
		if (videoList.size() > 0) {
			// On every creation the stored path is replaced by the first listed file, while the
			// stored position is kept.
			util.setStringValue(PathKey, videoList.get(0));
		}
	}

	private class SurfaceListener implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// nothing to do
		}

		// Called once the holder is ready
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (position > 0) {

				try {
					play(util.getStringValue(PathKey));

					// Seeking happens after play has prepared and started the player.
					mPlayer.seekTo(position);

					// After one resume the offset drops to 1, so a later recreation of the surface
					// seeks to the start.
					position = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	}

	/**
	 * Resets the player, persists the new path and prepares synchronously before starting.
	 * setDataSource and prepare can throw IOException, which callers catch. The completion
	 * listener is reattached on every call.
	 */
	private void play(String path) throws IOException {
		/* 重设Meadia player */
		mPlayer.reset();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDataSource(path);
		util.setStringValue(PathKey, path);
		mPlayer.setDisplay(surfaceView.getHolder());
		mPlayer.prepare();
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				nextVideo();
			}
		});
	}

	void nextVideo() {

		currentListItem++;
		// Wraps to the first entry, so with three videos index 2 advances to 3 and resets to 0.
		if (currentListItem >= videoList.size()) {
			currentListItem = 0;
		}
		try {
			play(videoList.get(currentListItem));
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Position and the stop flag are saved only when playback was active, and that flag is
		// what later lets the unlock receiver resume.
		if (mPlayer.isPlaying()) {
			position = mPlayer.getCurrentPosition();
			util.setIntValue(PositionKey, position);
			util.setIntValue("stop", 1);
			mPlayer.stop();
		}
		super.onPause();
	}

	@Override
    protected void onDestroy() {
		
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		// The flag is cleared and the receiver registered in onCreate is unregistered before the
		// player is released.
		util.setIntValue("stop", 0);
		unregisterReceiver(receiver);
		mPlayer.release();
    	
    	super.onDestroy();

    }
	

	/**
	 * registers the receiver for the screen being unlocked
	 */
	private void registerScreenActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Created with the activity instance, so it already exists when onCreate registers it.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				if (mPlayer != null) {

					if (mPlayer.isPlaying()) {
						mPlayer.start();
					} else {
						// Resumes only after onPause saved a stop. The flag is cleared first so
						// that a single unlock restarts playback once.
						int stop = util.getIntValue("stop");
						if (stop > 0) {
							util.setIntValue("stop", 0);
							position = util.getIntValue(PositionKey);
							try {
								play(util.getStringValue(PathKey));
								mPlayer.seekTo(position);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

	};
}
