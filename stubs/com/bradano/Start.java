/*
 * Starts Chappie with Robolectric as its host (not part of the game): it does the phone's part and
 * nothing else. host() sets up the display surface (ShadowDisplaySurface), an orientation sensor,
 * the six clips and the ringer; launch() starts Chappie as Android does and picks the level in the
 * game's own dialog. The run (mvn -q test -Dtest=Start [-Dlevel=Easy|Middle|Difficult]) then creates
 * the surface, touches to start, tilts and touches to steer for a few seconds, writes the last frame
 * to target/chappie.png, prints the game's state, destroys the surface and quits from the menu.
 */
package com.bradano;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	static final int[] CLIPS = {R.raw.loop, R.raw.gameover, R.raw.congratulation, R.raw.bcatch,
			R.raw.fire, R.raw.shadow};

	/** The phone: orientation sensor, the clips (500 ms each) and the given ringer mode. */
	static SensorManager host(int ringerMode) {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		for (int clip : CLIPS) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bradano/" + clip),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
		return sm;
	}

	/** Launches Chappie as the launcher does and chooses the named level in its level dialog. */
	static Chappie launch(String level) {
		Chappie chappie = Robolectric.buildActivity(Chappie.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().endsWith(level)) shadowOf(dialog).clickOnItem(i);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return chappie;
	}

	static void touch(GameView15 view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tilt(SensorManager sm, float pitch, float roll) {
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {0, pitch, roll}).build());
	}

	@Test
	public void run() throws Exception {
		SensorManager sm = host(AudioManager.RINGER_MODE_NORMAL);
		Chappie chappie = launch(System.getProperty("level", "Easy"));
		GameView15 view = (GameView15) shadowOf(chappie).getContentView();
		ShadowDisplaySurface.Holder surface = ShadowDisplaySurface.holder(view);
		surface.create();
		try {
			surface.awaitFrames(5);
			touch(view, MotionEvent.ACTION_DOWN, 100, 100);
			touch(view, MotionEvent.ACTION_UP, 100, 100);
			for (int i = 0; i < 40; i++) {
				tilt(sm, -30 + (i % 7) - 3, (i % 5) - 2);
				if (i % 10 == 5) touch(view, MotionEvent.ACTION_DOWN, 60 + 10 * i, 200);
				if (i % 10 == 8) touch(view, MotionEvent.ACTION_UP, 60 + 10 * i, 200);
				surface.awaitFrames(3);
				Thread.sleep(50);
			}
			Bitmap frame = surface.awaitFrames(1);
			try (FileOutputStream out = new FileOutputStream("target/chappie.png")) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("gamestate " + view.gamestate + ", g_level " + view.g_level + ", level " + (view.level - 4)
					+ ", score " + (view.duration / 1000 + view.bonus) + ", lives " + view.life
					+ ", high score " + view.high_score + "; frame written to target/chappie.png");
		} finally {
			surface.destroy();
		}
		shadowOf(chappie).clickMenuItem(2);
		System.out.println("quit: activity finishing " + chappie.isFinishing());
	}
}
