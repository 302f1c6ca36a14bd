/*
 * Drives the game end to end through Start, which plays the phone's part: launch() sets up
 * sensors, clips and ringer, starts Chappie with a level, and takes its GameView15 and that view's
 * ShadowDisplaySurface holder. Once the surface is created, the game's loop draws on its own
 * thread. The test steps touch, tilt and menu clicks in between awaited frames and then check
 * frame pixels, the view's public fields, the media player shadows and the hscore.db table. A test
 * must launch before it creates the surface. Every surface it launches is destroyed after the
 * test, so no drawing thread carries over into the next one.
 */
package com.bradano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** The game, through Chappie as the launcher starts it and the loop drawing on the stand-in surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	// Colours of the placeholder pictures.
	static final int BACK = 0x1f3f7f, BACK2 = 0x6f3f1f, BACK3 = 0x0f0f2f, TITLE = 0xe0e0ff,
			LIFE = 0xff4060, SHIP = 0xffff00, SHIP2 = 0xff8000, GAMEOVER = 0x808080,
			CONGRATULATION = 0xffe080, CONTINUE = 0x40c040;

	/**
	 * The create listener adds to this list while clip() reads it, so clip() holds the list's lock
	 * while it iterates, as Collections.synchronizedList requires.
	 */
	final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Holds every view a test launched, including both views of tests that launch twice, so stop()
	 * can destroy each surface.
	 */
	final List<GameView15> views = new ArrayList<>();
	SensorManager sm;
	Chappie chappie;
	GameView15 view;
	ShadowDisplaySurface.Holder surface;

	void launch(int ringer, String level) {
		// The listener is set before host and launch so that players made while Chappie is set up
		// are recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		sm = Start.host(ringer);
		chappie = Start.launch(level);
		view = (GameView15) shadowOf(chappie).getContentView();
		views.add(view);
		surface = ShadowDisplaySurface.holder(view);
	}

	/** Launches with sound and touches the title to start a game. */
	void play(String level) throws Exception {
		launch(AudioManager.RINGER_MODE_NORMAL, level);
		surface.create();
		// Two frames let the title loop run before the touch; the second wait lets the started
		// game be drawn.
		surface.awaitFrames(2);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		surface.awaitFrames(2);
	}

	@After
	public void stop() {
		// Holder.destroy does nothing for a surface that was never created, so views whose test
		// skipped create() are passed over.
		for (GameView15 v : views) ShadowDisplaySurface.holder(v).destroy();
	}

	void touch(int action, float x, float y) {
		Start.touch(view, action, x, y);
	}

	/** Waits frame by frame for the condition, then returns the next frame. */
	Bitmap until(BooleanSupplier condition) throws Exception {
		// The condition is checked after each posted frame, at most 300 of them; since lockCanvas
		// sleeps 4 ms per frame this allows at least 1.2 s. The frame returned is the one after
		// the condition held, so it already shows that state.
		for (int i = 0; i < 300; i++) {
			surface.awaitFrames(1);
			if (condition.getAsBoolean()) return surface.awaitFrames(1);
		}
		throw new AssertionError("not reached");
	}

	static int color(Bitmap frame, double x, double y) {
		// Masking keeps only RGB, so pixels compare with the colour constants whatever their
		// alpha.
		return frame.getPixel((int) x, (int) y) & 0xffffff;
	}

	static int center(Bitmap frame) {
		// Integer halves of the size, e.g. a 320 x 470 frame samples (160, 235).
		return color(frame, frame.getWidth() / 2, frame.getHeight() / 2);
	}

	/** The players made for the clip, oldest first. */
	List<ShadowMediaPlayer> clip(int id) {
		// Builds the same resource URI that Start.host registers for each clip, so
		// DataSource.equals matches the players made for this id.
		DataSource source = DataSource.toDataSource("android.resource://com.bradano/" + id);
		List<ShadowMediaPlayer> made = new ArrayList<>();
		synchronized (players) {
			for (ShadowMediaPlayer p : players) if (source.equals(p.getDataSource())) made.add(p);
		}
		return made;
	}

	boolean playing(int id) {
		for (ShadowMediaPlayer p : clip(id)) if (p.getState() == State.STARTED) return true;
		return false;
	}

	/** Lets the clips' 500 ms of playback pass. */
	static void hear() {
		// 600 ms is more than the 500 ms each clip is given in Start.host, so a clip that does not
		// loop has finished by the time this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** A steep tilt drops the ship to the ground. */
	void crash() throws Exception {
		// Pitch -90 drives the ship down until it leaves state 2. The tilt is then put back to
		// pitch -30, which every other step here uses, so the next round does not start on the
		// ground.
		Start.tilt(sm, -90, 0);
		until(() -> view.gamestate != 2);
		Start.tilt(sm, -30, 0);
	}

	@Test
	public void launchReadsNoHighScoreAndShowsTheTitle() throws Exception {
		launch(AudioManager.RINGER_MODE_NORMAL, "Easy");
		// Resolves the launcher intent of this package to check that Chappie is its main activity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.bradano");
		assertEquals(Chappie.class.getName(),
				chappie.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		assertEquals(0, chappie.hscore);
		assertFalse(chappie.manners_flg);
		surface.create();
		assertEquals(TITLE, center(surface.awaitFrames(2)));
	}

	@Test
	public void silentRingerWarnsAndPlaysWithoutSound() throws Exception {
		launch(AudioManager.RINGER_MODE_SILENT, "Easy");
		// With the ringer silent, the first dialog shown is the warning, not the level choice.
		AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("注意", shadowOf(warning).getTitle().toString());
		assertEquals("マナーモードです ", shadowOf(warning).getMessage().toString());
		assertTrue(chappie.manners_flg);
		assertNull(view.bgm);
		surface.create();
		surface.awaitFrames(2);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A DOWN touch alone, with no UP, is enough to leave the title.
		surface.awaitFrames(3);
		assertEquals(2, view.gamestate);
		assertTrue(players.isEmpty());

		// Vibrate mode counts as manner mode as well: again no MP3Play is made.
		launch(AudioManager.RINGER_MODE_VIBRATE, "Easy");
		assertTrue(chappie.manners_flg);
		assertNull(view.bgm);
	}

	@Test
	public void levelChoiceSetsDifficultyAndEnemyCount() throws Exception {
		launch(AudioManager.RINGER_MODE_NORMAL, "Easy");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("レベル：Level", shadowOf(dialog).getTitle().toString());
		int[] chosen = new int[3];
		// Items are clicked from the last to the first, so each click's g_level is read and item 0
		// stays chosen. Item 0 gives 2 and item 2 gives -2, the values the enemies below carry as
		// ga_level.
		for (int i = 2; i >= 0; i--) {
			shadowOf(dialog).clickOnItem(i);
			chosen[i] = view.g_level;
		}
		assertEquals(2, chosen[0]);
		assertEquals(0, chosen[1]);
		assertEquals(-2, chosen[2]);

		// At level 5 Easy lets one enemy come from each side (one per 6 levels), Difficult two (one per 3).
		surface.create();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		surface.awaitFrames(5);
		assertEquals(1, view.enemies.size());
		assertEquals(1, view.enemies2.size());
		assertEquals(2, view.enemies.get(0).ga_level);
		// Setting state 3, the state a game ends in, makes the next touch start a fresh game that
		// takes the newly clicked item, which gives -2.
		view.gamestate = 3;
		shadowOf(dialog).clickOnItem(2);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		surface.awaitFrames(5);
		assertEquals(2, view.enemies.size());
		assertEquals(2, view.enemies2.size());
		assertEquals(-2, view.enemies2.get(1).ga_level);
	}

	@Test
	public void titleLoopDrawsLivesScoreLineAndBackgroundByLevel() throws Exception {
		launch(AudioManager.RINGER_MODE_NORMAL, "Easy");
		surface.create();
		Bitmap frame = surface.awaitFrames(2);
		assertEquals(1, view.gamestate);
		assertEquals(TITLE, center(frame));
		// Samples two of the life icons shown on the title.
		assertEquals(LIFE, color(frame, 14, 34));
		assertEquals(LIFE, color(frame, 74, 34));
		assertEquals(BACK, color(frame, 5, 400));
		assertEquals(0xffffff, color(frame, frame.getWidth() - 10, frame.getHeight() - 10)); // logo
		boolean green = false;
		// The score line is looked for as any pure green pixel in the top 20 rows, without fixing
		// its position.
		for (int x = 0; x < frame.getWidth(); x++) {
			for (int y = 0; y < 20; y++) green |= color(frame, x, y) == 0x00ff00;
		}
		assertTrue("score line", green);
		// until(() -> true) returns the second frame after the change, so the new level has been
		// drawn. Levels 10 and 12 each get their own background, and level 17 is back to the
		// first.
		view.level = 10;
		assertEquals(BACK2, color(until(() -> true), 5, 400));
		view.level = 12;
		assertEquals(BACK3, color(until(() -> true), 5, 400));
		view.level = 17;
		assertEquals(BACK, color(until(() -> true), 5, 400));
	}

	@Test
	public void touchStartsContinuesAndRetries() throws Exception {
		play("Easy");
		assertEquals(2, view.gamestate);
		assertEquals(3, view.life);
		assertTrue(playing(R.raw.loop));
		view.bonus = 300;
		long start = view.starttime;
		crash();
		assertEquals(5, view.gamestate);
		assertEquals(2, view.life);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(2, view.gamestate);
		assertEquals(300, view.bonus);
		assertEquals(start, view.starttime);
		assertEquals(2, view.life);

		// With one life left, a crash goes to state 3 instead of 5, and the touch then starts over
		// with bonus 0, three lives and a later start time.
		view.life = 1;
		crash();
		assertEquals(3, view.gamestate);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(2, view.gamestate);
		assertEquals(0, view.bonus);
		assertEquals(3, view.life);
		assertTrue(view.starttime > start);
	}

	@Test
	public void tiltAndTouchSteerTheShipInsideTheSides() throws Exception {
		play("Easy");
		double x = view.mx;
		Start.tilt(sm, -30, 6); // roll right: the ship goes left
		until(() -> view.mx < x - 10);
		Start.tilt(sm, -30, 0);
		surface.awaitFrames(2);
		double left = view.mx;
		// A touch at x 1000, past any edge of the frame and level with the ship, drives the ship
		// right until it is held at the frame width minus 50.
		touch(MotionEvent.ACTION_DOWN, 1000, (float) view.my + 35);
		until(() -> view.mx > left + 10);
		int right = surface.awaitFrames(1).getWidth() - 50;
		Bitmap frame = until(() -> view.mx == right);
		assertEquals(SHIP, color(frame, view.mx + 25, view.my + 50));
		touch(MotionEvent.ACTION_UP, 1000, 0);
		// Roll 90 drives it to the left edge, where mx stops at 0.
		Start.tilt(sm, -30, 90);
		until(() -> view.mx == 0);
		Start.tilt(sm, -30, 0);
		crash();
		assertEquals(5, view.gamestate);
		assertEquals(2, view.life);
	}

	@Test
	public void enemiesOnTheShipCostLivesUntilGameOver() throws Exception {
		play("Easy");
		until(() -> !view.enemies.isEmpty());
		Enemy enemy = view.enemies.get(0);
		// Putting the enemy on the ship's own position makes their boxes overlap, as in EnemyTest,
		// so the next frames count a hit.
		enemy.z[0] = view.mx;
		enemy.z[1] = view.my;
		assertEquals(CONTINUE, center(until(() -> view.gamestate == 5)));
		assertEquals(2, view.life);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// The touch resumes from state 5. With life set to 1, the next hit ends the game.
		view.life = 1;
		until(() -> !view.enemies2.isEmpty());
		Enemy2 enemy2 = view.enemies2.get(0);
		enemy2.z[0] = view.mx;
		enemy2.z[1] = view.my;
		assertEquals(GAMEOVER, center(until(() -> view.gamestate == 3)));
		assertEquals(0, view.life);
	}

	/** Moves the first bonus onto the ship until it is caught. */
	void catchBonus(int before) throws Exception {
		// The bonus moves every frame, so it is put back on the ship each time the condition runs
		// between frames.
		until(() -> {
			view.bx = view.mx;
			view.by = view.my;
			return view.bonus != before;
		});
	}

	@Test
	public void bonusesAddPointsByLevelAndPlayTheCatch() throws Exception {
		play("Easy");
		catchBonus(0);
		assertEquals(500, view.bonus);
		assertTrue(playing(R.raw.bcatch));
		assertFalse(view.bonusstate2 || view.bonusstate3);
		// Moving the start back by 300 s raises the level. The second catch is worth 2000 (2500 -
		// 500) against 500 for the first.
		view.starttime -= 10 * 30000; // level 15
		until(() -> view.bonusstate2 && view.bonusstate3);
		catchBonus(500);
		assertEquals(2500, view.bonus);
	}

	@Test
	public void progressionByLevelAndScore() throws Exception {
		play("Easy");
		view.life = 1;
		// After the life refill at this level, life_saisei goes false. Setting life to 2
		// afterwards stays 2, so the refill happens only once.
		view.starttime -= 12 * 30000 + 500; // level 17
		until(() -> !view.life_saisei);
		assertEquals(3, view.life);
		view.life = 2;
		surface.awaitFrames(3);
		assertEquals(2, view.life);

		view.bonus = 70001;
		Bitmap frame = until(() -> view.sound_fire);
		assertEquals(SHIP2, color(frame, view.mx + 25, view.my + 50));
		assertTrue(playing(R.raw.fire));
		// One frame between two pauses moves the ship 1.8 times the tilt: 30 / 3 * 1.8 px.
		ShadowMediaPlayer fire = clip(R.raw.fire).get(0);
		Start.tilt(sm, -30, 30);
		pause(fire);
		double x = view.mx;
		// Counting posted frames between the two pauses shows that resuming drew exactly one
		// frame.
		int posted = surface.posted();
		shadowOf(chappie).clickMenuItem(1);
		pause(fire);
		assertEquals(posted + 1, surface.posted());
		assertEquals(x - 18, view.mx, 1e-9);
		Start.tilt(sm, -30, 0);
		shadowOf(chappie).clickMenuItem(1);
		until(() -> view.teki3_state1 && view.teki5_state1);
		// The two durations are zeroed before every check, so the teki3 and teki4 waits end at
		// once and the shadow clip starts.
		until(() -> {
			view.duration_teki3 = 0;
			view.duration_teki4 = 0;
			return view.teki4_bgm_once;
		});
		assertTrue(playing(R.raw.shadow));

		// A bonus of 100000 ends the game in state 4. The score is saved as the single row with id
		// 0.
		view.bonus = 100000;
		assertEquals(CONGRATULATION, center(until(() -> view.gamestate == 4)));
		assertEquals(100000, view.high_score);
		assertEquals(List.of("0=100000"), saved());
		assertTrue(playing(R.raw.congratulation));
	}

	/**
	 * Opens the game's own hscore.db read-write from the test thread.
	 */
	SQLiteDatabase database() {
		return SQLiteDatabase.openDatabase(chappie.getDatabasePath("hscore.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/** The rows of hscore.db, as id=info. */
	List<String> saved() {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = database();
		try (Cursor c = db.rawQuery("select id, info from hscore", null)) {
			while (c.moveToNext()) rows.add(c.getString(0) + "=" + c.getString(1));
		}
		db.close();
		return rows;
	}

	/** PAUSE from the menu; returns once the loop waits with its music paused. */
	void pause(ShadowMediaPlayer music) throws Exception {
		shadowOf(chappie).clickMenuItem(0);
		long end = System.currentTimeMillis() + 5000;
		while (music.getState() != State.PAUSED && System.currentTimeMillis() < end) Thread.sleep(2);
		assertEquals(State.PAUSED, music.getState());
	}

	@Test
	public void highScoreIsSavedAndReadBack() throws Exception {
		play("Easy");
		view.bonus = 1234;
		crash();
		assertEquals(5, view.gamestate);
		// The first crash inserts the row. The second below updates the same id 0 row instead of
		// adding one.
		assertEquals(List.of("0=" + view.high_score), saved()); // inserted
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		view.bonus = 2345;
		view.life = 1;
		crash();
		assertEquals(3, view.gamestate);
		int score = view.high_score;
		assertTrue(score >= 2345);
		surface.awaitFrames(2);
		assertEquals(List.of("0=" + score), saved()); // updated in place
		surface.destroy();

		launch(AudioManager.RINGER_MODE_NORMAL, "Easy");
		assertEquals(score, chappie.hscore);
		assertEquals(score, view.high_score);

		// Writing non-numeric text into info makes the next launch read a high score of 0.
		SQLiteDatabase db = database();
		ContentValues text = new ContentValues();
		text.put("info", "many");
		db.update("hscore", text, "id = ?", new String[] {"0"});
		db.close();
		launch(AudioManager.RINGER_MODE_NORMAL, "Easy");
		assertEquals(0, chappie.hscore);
	}

	@Test
	public void menuPausesResumesAndQuits() throws Exception {
		play("Easy");
		ShadowMediaPlayer loop = clip(R.raw.loop).get(0);
		pause(loop);
		int posted = surface.posted();
		// Over 200 ms no frame is posted while paused. Menu item 1 then resumes the loop and its
		// music.
		Thread.sleep(200);
		assertEquals(posted, surface.posted());
		shadowOf(chappie).clickMenuItem(1);
		surface.awaitFrames(3);
		assertEquals(State.STARTED, loop.getState());
		pause(loop);
		// Menu item 2 finishes the activity. Destroying the surface still ends the loop even
		// though it was paused.
		shadowOf(chappie).clickMenuItem(2);
		assertTrue(chappie.isFinishing());
		surface.destroy(); // a paused loop ends too
		assertFalse(surface.drawing());
	}

	@Test
	public void loopsRepeatOthersAreReleasedAndDestroyStops() throws Exception {
		launch(AudioManager.RINGER_MODE_NORMAL, "Easy");
		surface.create();
		MP3Play bgm = view.bgm;
		for (int id : new int[] {R.raw.loop, R.raw.fire}) {
			// playSound(1) plays the loop clip and 5 the fire clip. A second call for either makes
			// a new player, and the earlier one ends up in END.
			bgm.playSound(id == R.raw.loop ? 1 : 5);
			hear();
			List<ShadowMediaPlayer> made = clip(id);
			assertEquals(2, made.size());
			assertEquals(State.END, made.get(0).getState());
			assertEquals(State.STARTED, made.get(1).getState());
		}
		// playSound(2) plays the game-over clip once. After its 500 ms it has ended, and no second
		// player was made.
		bgm.playSound(2);
		hear();
		assertEquals(1, clip(R.raw.gameover).size());
		assertEquals(State.END, clip(R.raw.gameover).get(0).getState());

		bgm.playSound(1);
		surface.awaitFrames(1);
		surface.destroy(); // the loop has ended when surfaceDestroyed returns
		assertFalse(surface.drawing());
		// Index 2 is the third loop player, the one started just above. It has ended by the time
		// destroy returns.
		assertEquals(State.END, clip(R.raw.loop).get(2).getState());
	}
}
