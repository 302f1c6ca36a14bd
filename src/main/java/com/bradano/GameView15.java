/*
 * Runs a game on a SurfaceView in which a sprite is steered by device tilt and by touch, avoiding
 * enemies and collecting bonus items, with one render thread that both draws and updates
 * everything. The constructor loads the bitmaps, sizes the surface from the display values of the
 * host Context, registers for orientation events and shows a difficulty dialog. surfaceCreated
 * starts the thread on run, and surfaceDestroyed stops it. Each pass of run draws a scrolling
 * background chosen by level, then acts on gamestate: title, play, game over, clear or continue.
 * The sensor callback writes sx and sy, and onTouchEvent writes the touch target and switches
 * states; the render thread reads these on its next pass. pause_hantei and myResume work with a
 * wait on this inside the loop to suspend and wake rendering.
 */
package com.bradano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves three roles: orientation listener, surface lifecycle callback, and the Runnable body of
 * the render thread.
 */
public class GameView15 extends SurfaceView implements SensorEventListener,
		SurfaceHolder.Callback, Runnable {
	/**
	 * The host Context cast to Chappie; it supplies disp_w, disp_h, density and hscore, and new
	 * high scores are passed to its hiscore method.
	 */
	private Chappie game_new15;
	private Bitmap img_bak, img_bak2, img_bak3, img_cloud, img_cloud2, img_cloud3,
			img_cloud4, img_cloud5, img_cloud6;
	private Bitmap img_jiki;
	private Bitmap img_jiki2;
	private Bitmap img_title;
	private Bitmap img_teki;
	private Bitmap img_teki2;
	private Bitmap img_teki3;
	private Bitmap img_teki4;
	private Bitmap img_teki5;
	private Bitmap img_teki6;
	private Bitmap img_bonus;
	private Bitmap img_bonus2;
	private Bitmap img_bonus3;
	private Bitmap img_bonus4;
	private Bitmap img_bonus5;
	private Bitmap img_bonus6;
	private Bitmap img_bonus7;
	private Bitmap img_bonus8;
	private Bitmap img_bonus9;
	private Bitmap img_gameover;
	private Bitmap img_congratulation;
	private Bitmap img_bradano;
	private Bitmap img_life;
    private Bitmap img_continue;
	private SurfaceHolder holder;
	/**
	 * run loops while this is non-null; volatile so that the null written by surfaceDestroyed on
	 * another thread is seen by the render thread.
	 */
	private volatile Thread thread;
	/**
	 * Top-left of the player sprite in surface pixels, moved each frame by tilt and touch.
	 */
	double mx, my;
	/**
	 * Set when a new game starts and kept on continue; duration is measured from it.
	 */
	long starttime;

	// 背景画像と画面のサイズ
	private float backimgWidth_px = 480;
	/**
	 * Match the 480x800 source rectangle used when drawing the background.
	 */
	private float backimgHeight_px = 800;
	private float displayWidth_dip;
	private float displayHeight_dip;
	private float displayWidth_px;
	private float displayHeight_px;

	// 敵1
	private float tekiWidth_px;
	private float tekiHeight_px;

	// 敵2
	private float tekiWidth_px2;
	private float tekiHeight_px2;
	private double[] enemyCoords;
	private double[] enemy2Coords;
	/**
	 * The render thread sets 5 or 3 when a life is lost and 4 at 100000 points; onTouchEvent moves
	 * states 1, 3, 4 and 5 back to 2.
	 */
	int gamestate = 1; // 1:タイトル 2:ゲーム 3:ゲームオーバー 4:クリア 5:リトライ
	/**
	 * Set by the dialog; 2 spawns enemies at one per 6 levels, any other value at one per 3
	 * levels.
	 */
	int g_level = 2;
	/**
	 * Starts at 5 so that the HUD, which prints level-4, shows 1.
	 */
	int level = 5;
	int duration = 0;
	/**
	 * A false flag makes the next play frame re-roll that sprite or bonus item.
	 */
	boolean teki3_state1 = false,teki4_state1 = false,teki5_state1 = false,teki6_state1 = false,bonusstate1 = false,bonusstate2 = false,bonusstate3 = false;
	public boolean pause_flag = false;
	int life = 3;
	/**
	 * Allows the single life restore at level 17; reset only when a new game starts.
	 */
	public boolean life_saisei = true;
	/**
	 * Set once the score passes 70000 so that sound 5 plays only once per game.
	 */
	public boolean sound_fire = false;
	/**
	 * When true, no MP3Play objects are created and every playback call in this class is skipped,
	 * so bgm stays null.
	 */
	public boolean manners_flag;
	public MP3Play b_bgm;
	/**
	 * ransu, ransu2 and ransu3 keep each bonus item's random roll, which is tested again every
	 * frame to keep the item's direction.
	 */
	public double teki3x, teki3y, teki4_x, teki4_y,teki5x, teki5y, teki6_x, teki6_y, bx, by, bx2, by2, ex, ey, ex2, ey2, ransu,ransu2,bx3, by3,ransu3;
	/**
	 * Frame countdowns before the special enemies start moving or speed up.
	 */
	public int duration_teki3,duration_teki4,duration_teki5,duration_teki6;
	float tx = 0, ty = 0; 
	int bonus,high_score;
	boolean touch_status = false;
	/**
	 * Touch steering: the offset from the sprite centre to the touch point, scaled into per-frame
	 * steps.
	 */
	double speed = 0, nx = 0, ny = 0, touchOffsetX, touchOffsetY;
	public MP3Play bgm, teki4_bgm, teki6_bgm;
	public int sound;
	public String[] game_level;
	/**
	 * Make the fast-phase sound of each special enemy play once per spawned pair.
	 */
	public boolean teki4_bgm_once = false,teki6_bgm_once = false;
	/**
	 * Set when an end or continue state is entered, and cleared after that state's sound has
	 * played once.
	 */
	public boolean sound1th = false;

	/**
	 * Scale factors from the 480x800 background to the surface size.
	 */
	private float ritu_w;
	private float ritu_h;
	private float denst;
	/**
	 * Per-frame tilt offsets written by onSensorChanged; they stay 0 if no orientation sensor was
	 * found.
	 */
	private float sx;
	private float sy;


	/**
	 * Five cloud slots 409 px apart, spanning 2045 px; c2x uses the same slots with other heights.
	 */
	int cx[] = {0, 409, 818, 1227, 1636};
	int cy[] = {20, 100, 50, 70, 30};

	int c2x[] = {0, 409, 818, 1227, 1636};
	int c2y[] = {50, 150, 200, 70, 100};

	/**
	 * Grown during play and cleared by onTouchEvent on start or continue.
	 */
	ArrayList<Enemy> enemies = new ArrayList<Enemy>();
	ArrayList<Enemy2> enemies2 = new ArrayList<Enemy2>();

	/**
	 * manners_flg decides whether any sound is set up or played.
	 */
	public GameView15(Context context, boolean manners_flg) {
		super(context);
		// 画像の読み込み
		Resources r = this.getResources();
		img_bak = BitmapFactory.decodeResource(r, R.drawable.s_back);
		img_bak2 = BitmapFactory.decodeResource(r, R.drawable.s_back2);
		img_bak3 = BitmapFactory.decodeResource(r, R.drawable.s_back3);
		img_cloud = BitmapFactory.decodeResource(r, R.drawable.s_cloud);
		img_cloud2 = BitmapFactory.decodeResource(r, R.drawable.s_cloud2);
		img_cloud3 = BitmapFactory.decodeResource(r, R.drawable.s_cloud3);
		img_cloud4 = BitmapFactory.decodeResource(r, R.drawable.s_cloud4);
		img_cloud5 = BitmapFactory.decodeResource(r, R.drawable.s_cloud5);
		img_cloud6 = BitmapFactory.decodeResource(r, R.drawable.s_cloud6);
		img_jiki = BitmapFactory.decodeResource(r, R.drawable.s_jiki);
		img_jiki2 = BitmapFactory.decodeResource(r, R.drawable.s_jiki2);
		img_title = BitmapFactory.decodeResource(r, R.drawable.s_title);
		img_teki = BitmapFactory.decodeResource(r, R.drawable.s_teki);
		img_teki2 = BitmapFactory.decodeResource(r, R.drawable.s_teki2);
		// Some fields decode the same resource into separate bitmaps: img_teki3 matches img_teki,
		// img_teki5 matches img_teki2, and img_bonus4 to img_bonus9 repeat the three bonus images.
		img_teki3 = BitmapFactory.decodeResource(r, R.drawable.s_teki);
		img_teki4= BitmapFactory.decodeResource(r, R.drawable.s_teki3);
		img_teki5 = BitmapFactory.decodeResource(r, R.drawable.s_teki2);
		img_teki6= BitmapFactory.decodeResource(r, R.drawable.s_teki4);
		img_bonus = BitmapFactory.decodeResource(r, R.drawable.s_bonus);
		img_bonus2 = BitmapFactory.decodeResource(r, R.drawable.s_bonus2);
		img_bonus3 = BitmapFactory.decodeResource(r, R.drawable.s_bonus3);
		img_bonus4= BitmapFactory.decodeResource(r, R.drawable.s_bonus);
		img_bonus5 = BitmapFactory.decodeResource(r, R.drawable.s_bonus2);
		img_bonus6= BitmapFactory.decodeResource(r, R.drawable.s_bonus3);
		img_bonus7= BitmapFactory.decodeResource(r, R.drawable.s_bonus);
		img_bonus8= BitmapFactory.decodeResource(r, R.drawable.s_bonus2);
		img_bonus9 = BitmapFactory.decodeResource(r, R.drawable.s_bonus3);
		img_gameover = BitmapFactory.decodeResource(r, R.drawable.s_gameover);
		img_congratulation = BitmapFactory.decodeResource(r,R.drawable.s_congratulation);
		img_bradano = BitmapFactory.decodeResource(r, R.drawable.s_bradano);
		img_life = BitmapFactory.decodeResource(r, R.drawable.s_life);
		img_continue = BitmapFactory.decodeResource(r, R.drawable.s_continue);
		
		holder = getHolder();
		// Registers the callbacks so that surfaceCreated can start the render thread.
		holder.addCallback(this);
		game_new15 = (Chappie) context;
		// 画面サイズを取得
		displayWidth_dip = game_new15.disp_w;
		displayHeight_dip = game_new15.disp_h;
		denst = game_new15.density; // 画面密度の取得
		// The display values are divided by density; for example 1080 and 1920 with density 3 give
		// 360 by 640.
		displayWidth_px = displayWidth_dip / denst;
		displayHeight_px = displayHeight_dip / denst;
		// With 360 by 640 these become 0.75 and 0.8.
		ritu_w = (displayWidth_px / backimgWidth_px);
		ritu_h = (displayHeight_px / backimgHeight_px);
		// Fixes the surface buffer at the computed size, so all drawing in run uses these pixel
		// units.
		holder.setFixedSize((int) displayWidth_px, (int) displayHeight_px);
		setFocusable(true);
		this.requestFocus();
		// Starts from the host's stored score; play raises it live.
		high_score = game_new15.hscore;
		manners_flag = manners_flg;
		// BGM始動
		if(manners_flag == false){
		bgm = new MP3Play(game_new15);
		}
		// 角度センサの設定
		SensorManager sm = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> list = sm.getSensorList(Sensor.TYPE_ORIENTATION);
		// Only the first orientation sensor is used; without one, the sprite responds only to
		// touch.
		if (list.size() > 0) {
			// 1つ目のセンサを使用
			Sensor sensor = list.get(0);
			// SENSOR_DELAY_FASTEST asks for updates as often as the device can deliver them.
			sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		// 画面をオンのまま保持
		setKeepScreenOn(true);
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		// Any exception while building or showing the dialog is swallowed, leaving g_level at 2.
		try {
			dlg.setTitle("レベル：Level");
			game_level = new String[3];
			game_level[0] = "やさしい　：Easy";
			game_level[1] = "ふつう　　：Middle";
			game_level[2] = "むずかしい：Difficult";

			// A choice takes effect on click; index 0 is pre-checked, matching g_level's initial
			// 2, so pressing OK without choosing keeps Easy.
			dlg.setSingleChoiceItems(game_level, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Within this class, 0 and -2 differ only in the value handed to the
							// Enemy and Enemy2 constructors.
							switch (which) {
							case 0:
								g_level = 2;// Easy
								break;
							case 1:
								g_level = 0;// Middle
								break;
							case 2:
								g_level = -2;// Difficult
								break;
							default:
                                g_level = 2;// Easy
								break;
							}
						}
					});

			// OK only closes the dialog, because g_level was already set on selection.
			dlg.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			dlg.show(); // ダイアログの表示
		} catch (Exception e) {
		}
	}

	/**
	 * Each pass draws one full frame and advances the game; movement is counted per frame, while
	 * score and level come from wall-clock time.
	 */
	public void run() {

		// One Paint is reused for all HUD text.
		Paint paint = new Paint();
		paint.setAntiAlias(true); // アンチエイリアスの使用設定
		paint.setTextSize(24);// 文字のサイズの設定
		paint.setColor(Color.GREEN); // 緑色の設定

		// Ends when surfaceDestroyed clears thread.
		while (thread != null) {
			Canvas canvas = holder.lockCanvas();
			// 背景
			// 画面サイズに合わせて拡大
			Rect src = new Rect(0, 0, 480, 800); // 480 x 800 pixels
			// Background bands: img_bak for levels 5-9 and 17 up, img_bak2 for 10-11, img_bak3 for
			// 12-16; the bonus sprites follow the same bands.
			if ((level >= 5 && level <= 9)|| level >= 17) {
				// The larger ratio makes the image cover both axes; with 0.75 and 0.8 it draws
				// 384x640 on a 360x640 surface, and the extra 24 px falls outside.
				if (ritu_w > ritu_h) {
					Rect dst = new Rect(0, 0, (int) (backimgWidth_px * ritu_w),
							(int) (backimgHeight_px * ritu_w));
					canvas.drawBitmap(img_bak, src, dst, null);
				} else {
					Rect dst = new Rect(0, 0, (int) (backimgWidth_px * ritu_h),
							(int) (backimgHeight_px * ritu_h));
					canvas.drawBitmap(img_bak, src, dst, null);
				}
				// 背景をスクロール
				for (int i = 0; i < c2x.length; i++) {
					// The far layer moves 1 px per frame and the near layer 2 px, so scroll speed
					// depends on frame rate.
					c2x[i]--;
					// 画面の左端まで移動したら、右端に戻る
					if (c2x[i] < -409) {
						// For example, cx at -408 minus 2 gives -410, which passes -409 and jumps
						// to 1636, the slot behind the last one.
						c2x[i] = 1636;
					}
					canvas.drawBitmap(img_cloud2, c2x[i], c2y[i], null);
				}
				for (int i = 0; i < cx.length; i++) {
					cx[i] -= 2;
					// 画面の左端まで移動したら、右端に戻る
					if (cx[i] < -409) {
						cx[i] = 1636;
					}
					canvas.drawBitmap(img_cloud, cx[i], cy[i], null);
				}
			} else if (level >= 10 && level <= 11){
				if (ritu_w > ritu_h) {
					Rect dst = new Rect(0, 0, (int) (backimgWidth_px * ritu_w),
							(int) (backimgHeight_px * ritu_w));
					canvas.drawBitmap(img_bak2, src, dst, null);
				} else {
					Rect dst = new Rect(0, 0, (int) (backimgWidth_px * ritu_h),
							(int) (backimgHeight_px * ritu_h));
					canvas.drawBitmap(img_bak2, src, dst, null);
				}
				// 背景をスクロール
				for (int i = 0; i < c2x.length; i++) {
					c2x[i]--;
					// 画面の左端まで移動したら、右端に戻る
					if (c2x[i] < -409) {
						c2x[i] = 1636;
					}
					canvas.drawBitmap(img_cloud4, c2x[i], c2y[i], null);
				}
				for (int i = 0; i < cx.length; i++) {
					cx[i] -= 2;
					// 画面の左端まで移動したら、右端に戻る
					if (cx[i] < -409) {
						cx[i] = 1636;
					}
					canvas.drawBitmap(img_cloud3, cx[i], cy[i], null);
				}
			}else if (level >= 12 && level <= 16) {
				if (ritu_w > ritu_h) {
					Rect dst = new Rect(0, 0, (int) (backimgWidth_px * ritu_w),
							(int) (backimgHeight_px * ritu_w));
					canvas.drawBitmap(img_bak3, src, dst, null);
				} else {
					Rect dst = new Rect(0, 0, (int) (backimgWidth_px * ritu_h),
							(int) (backimgHeight_px * ritu_h));
					canvas.drawBitmap(img_bak3, src, dst, null);
				}
				// 背景をスクロール
				for (int i = 0; i < c2x.length; i++) {
					c2x[i]--;
					// 画面の左端まで移動したら、右端に戻る
					if (c2x[i] < -409) {
						c2x[i] = 1636;
					}
					canvas.drawBitmap(img_cloud6, c2x[i], c2y[i], null);
				}
				for (int i = 0; i < cx.length; i++) {
					cx[i] -= 2;
					// 画面の左端まで移動したら、右端に戻る
					if (cx[i] < -409) {
						cx[i] = 1636;
					}
					canvas.drawBitmap(img_cloud5, cx[i], cy[i], null);
				}

			}
         // レベル17で一度だけライフを回復
			if (level == 17 && life_saisei ==true){
	             // Runs in every state, but level changes only during play; because life_saisei is
	             // reset only on a new game, a continue does not re-enable the restore.
	             life = 3;
	             life_saisei=false;
	            }
			// 残りライフの表示
			 if(life == 3){
		            // One icon per remaining life, 30 px apart; nothing is drawn at 0.
		            canvas.drawBitmap(img_life, 0, 20, null);
		            canvas.drawBitmap(img_life, 30, 20, null);
		            canvas.drawBitmap(img_life, 60, 20, null);
		            }else if(life ==2){
		            canvas.drawBitmap(img_life, 0, 20, null);
		            canvas.drawBitmap(img_life, 30, 20, null);
		            }else if(life ==1){
		            canvas.drawBitmap(img_life, 0, 20, null);
		             }
			// ロゴ
			canvas.drawBitmap(img_bradano, displayWidth_px- img_bradano.getWidth()-2,displayHeight_px - img_bradano.getHeight()-2,
					null);

			// Title screen; the HUD shows the score left from the last round.
			if (gamestate == 1) {//タイトル
				canvas.drawBitmap(img_title, (displayWidth_px / 2)
						- (img_title.getWidth() / 2), (displayHeight_px / 2)
						- (img_title.getHeight() / 2), null);
				
				// The y value of drawText is the text baseline, so 18 keeps the 24 px text at the
				// top edge.
				canvas.drawText("Lev:" + (level-4)+"　"+ "Score:" + ((duration/ 1000) + bonus)+"　"+"Hi:"+ high_score, 0,18, paint);
			} else if (gamestate == 2) { //ゲーム
				// The score is duration in seconds plus collected bonus points.
				if (((duration / 1000) + bonus) <= 70000) {// 70000点を超えると機体が変わり、傾きの影響が1.8倍になる
					canvas.drawBitmap(img_jiki, (int) (mx), (int) (my), null);
					mx -= sx;
	                my -= sy;
				} else {
					canvas.drawBitmap(img_jiki2, (int) (mx), (int) (my), null);
	                mx -= sx*1.8;
	                my -= sy*1.8;
					// Runs on the first frame past 70000 and is then latched by sound_fire.
					if (sound_fire == false) {
						sound = 5;
						if (manners_flag == false) {
							bgm.playSound(sound);
						}
						sound_fire = true;
					}
				}
				// While touching, the sprite closes 1/20 of the gap to the finger each frame; a
				// touch 100 px to the right of its centre moves it 5 px.
				if (touch_status) {// 移動
					touchOffsetX = (tx - (mx + img_jiki.getWidth() / 2));
					touchOffsetY = (ty - (my + img_jiki.getHeight() / 2));
					nx = touchOffsetX / 20;
					ny = touchOffsetY / 20;
					speed = ny;
				} else {
					nx = 0;
					ny = 0;
					speed = ny;
				}
				// Tilt has already been applied above, so touch and tilt add together.
				my += speed;
				mx += nx;
				// The top edge only clamps; the bottom edge costs a life.
				if (my < 0) {
					my = 0;
					if (speed < 0) {
						speed = 0;
					}
				}
				// Touching the ground costs a life and sends play to continue (5) or game over
				// (3).
				if (my > displayHeight_px - img_jiki.getHeight() + 5) {//地面に衝突
					life--;
					if(life > 0){
						gamestate = 5;
						sound1th = true;
					}else{gamestate = 3;
					sound1th = true;}
				}
				// Horizontal clamp keeps the sprite fully on screen, using img_jiki's width for
				// either sprite.
				if (mx > displayWidth_px - img_jiki.getWidth()) {
					mx = displayWidth_px - img_jiki.getWidth();
				}
				if (mx < 0) {
					mx = 0;
				}
				duration = (int) (System.currentTimeMillis() - starttime);// 経過時間
				// One level per 30 s; 65000 ms gives 2, so level 7, shown as Lev:3.
				level = (duration / 30000) + 5;
				// The high score follows the live score once it is overtaken.
				if (((duration / 1000) + bonus) >= high_score) high_score = (duration / 1000) + bonus;
				canvas.drawText("Lev:" + (level-4)+"　"+ "Score:" + ((duration/ 1000) + bonus)+"　"+"Hi:"+ high_score, 0,18, paint);
				// Reaching 100000 points ends the run as a clear.
				if (((duration / 1000) + bonus) >= 100000) {
					gamestate = 4;
					sound1th = true;
				}
				// At most one enemy is added per frame until size*step reaches level; on Easy at
				// level 5 that is 1 enemy (6 < 5 fails), with step 3 it is 2 (0 and 3 are below 5,
				// 6 is not).
				if (g_level == 2) {
					if (enemies.size() * 6 < level) {
						tekiWidth_px = img_teki.getWidth();
						tekiHeight_px = img_teki.getHeight();
						// The current g_level goes into each new enemy.
						Enemy e = new Enemy(displayWidth_px, displayHeight_px,
								tekiWidth_px, tekiHeight_px, g_level);
						enemies.add(e);
					}
				} else {

					if (enemies.size() * 3 < level) {
						tekiWidth_px = img_teki.getWidth();
						tekiHeight_px = img_teki.getHeight();
						Enemy e = new Enemy(displayWidth_px, displayHeight_px,
								tekiWidth_px, tekiHeight_px, g_level);
						enemies.add(e);
					}
				}
				// zahyou() supplies the drawn x and y at [0] and [1].
				for (int i = 0; i < enemies.size(); i++) {
					enemyCoords = enemies.get(i).zahyou();
					ex = enemyCoords[0];
					ey = enemyCoords[1];
					canvas.drawBitmap(img_teki, (int) (ex), (int) (ey), null);
				}
				// The iterator allows removal during the pass; an enemy whose clear() returns
				// false is dropped, and the spawn rule above refills the list.
				Iterator<Enemy> it = enemies.iterator();
				while (it.hasNext()) {
					Enemy e = it.next();
					if (e.clear() == false) {
						it.remove();
					} else {
						// Each colliding enemy found this frame takes a life.
						if (e.collision(mx, my) == true) {// 敵と主人公が衝突しているか検出
							life--;
							if(life > 0){
								gamestate = 5;
								sound1th = true;
							}else{gamestate = 3;
							sound1th = true;}
						}
					}
				}

				// Same spawn rule and step as the first enemy list.
				if (g_level == 2) {
					if (enemies2.size() * 6 < level) {
						tekiWidth_px2 = img_teki2.getWidth();
						tekiHeight_px2 = img_teki2.getHeight();
						Enemy2 e2 = new Enemy2(displayWidth_px,
								displayHeight_px, tekiWidth_px2,
								tekiHeight_px2, g_level);
						enemies2.add(e2);
					}
				} else {
					if (enemies2.size() * 3 < level) {
						tekiWidth_px2 = img_teki2.getWidth();
						tekiHeight_px2 = img_teki2.getHeight();
						Enemy2 e2 = new Enemy2(displayWidth_px,
								displayHeight_px, tekiWidth_px2,
								tekiHeight_px2, g_level);
						enemies2.add(e2);
					}
				}
				for (int i = 0; i < enemies2.size(); i++) {
					enemy2Coords = enemies2.get(i).zahyou();
					ex2 = enemy2Coords[0];
					ey2 = enemy2Coords[1];
					canvas.drawBitmap(img_teki2, (int) (ex2), (int) (ey2), null);
				}
				Iterator<Enemy2> it2 = enemies2.iterator();
				while (it2.hasNext()) {
					Enemy2 e2 = it2.next();
					if (e2.clear() == false) {
						it2.remove();
					} else {
						if (e2.collision(mx, my) == true) {// 敵と主人公が衝突しているか検出
							life--;
							if(life > 0){
								gamestate = 5;
								sound1th = true;
						}else{gamestate = 3;
						sound1th = true;}
						}
					}
				}
				// 敵追加
				if (((duration / 1000) + bonus) >= 50000) {// スコア50000以上で右から敵3・4が出現
					// Respawn of the right-side pair depends on teki3_state1 alone; both start
					// just past the right edge at one shared random height.
					if (teki3_state1 == false) {
						teki3y = (int) (Math.random() * (displayHeight_px- img_teki3.getHeight()));
						teki4_y = teki3y;
						teki3x = displayWidth_px + 1;
						teki4_x = teki3x;
						// Math.random() is in [0,1), so teki3 waits 10 to 509 frames and teki4 10
						// to 109 frames.
						duration_teki3 = (int) (Math.random() * 500 + 10);
						duration_teki4 = (int) (Math.random() * 100 + 10);
						teki3_state1 = true;
						teki4_state1 = true;
						teki4_bgm_once = false;
					} 
					// Nothing of the pair moves or is drawn until teki3's countdown reaches zero.
					if(duration_teki3 > 0){
						duration_teki3--;
					}else{
						if(teki3_state1 ==true){
						teki3x = teki3x - 3;
						// teki4's own countdown starts only after teki3's has ended; until then
						// both move 3 px together, after which teki4 moves 12 px per frame.
						if(duration_teki4 > 0){
							duration_teki4--;
							teki4_x = teki4_x - 3; }
						else{teki4_x = teki4_x - 12; 
						if(manners_flag == false){
							if(teki4_bgm_once != true){teki4_bgm_once = true;
							sound = 6;
							teki4_bgm = new MP3Play(game_new15);
							teki4_bgm.playSound(sound);}}
						}
						}
						// The visibility window reaches one sprite width past the left edge and 3
						// px past the right edge, so the start at width+1 already counts as
						// inside.
						if ((teki4_x  > -img_teki4.getWidth()-1)&& (teki4_x < (displayWidth_px + 3))) {
							canvas.drawBitmap(img_teki4, (int) (teki4_x),(int) (teki4_y), null);
							// Box overlap with fixed offsets; teki4_x = 100 and mx = 150 pass
							// horizontally because 170 > 165 and 190 > 100, and the vertical pair
							// works the same way.
							if (teki4_x + 70 > mx + 15&& mx + 40 > teki4_x + 0
									&& teki4_y + 67 > my + 10&& my + 71 > teki4_y + 0) {
								teki4_state1 = false;
								life--;
								if(life > 0){
									gamestate = 5;
									sound1th = true;
								}else{gamestate = 3;
								sound1th = true;}
							}
						} else {
							// teki4_x only decreases, so the sprite stays out of view until the
							// pair is re-rolled.
							teki4_state1 = false;
						}
						if ((teki3x  > -img_teki3.getWidth()-1)&& (teki3x < (displayWidth_px + 3))) {
							canvas.drawBitmap(img_teki3, (int) (teki3x),(int) (teki3y), null);
							if (teki3x + 70 > mx + 15&& mx + 40 > teki3x + 0
									&& teki3y + 67 > my + 10&& my + 71 > teki3y + 0) {
								// A hit on teki3 also clears its flag, so the pair is re-rolled on
								// the next play frame.
								teki3_state1 = false;
								life--;
								if(life > 0){
									gamestate = 5;
									sound1th = true;
								}else{gamestate = 3;
								sound1th = true;}
							}
						} else {
							teki3_state1 = false;
						}
					}
					// 左から敵5・6が出現
					if (teki5_state1 == false) {
						teki5y = (int) (Math.random() * (displayHeight_px- img_teki5.getHeight()));
						teki6_y = teki5y;
						teki5x = -img_teki5.getWidth();
						teki6_x = teki5x;
						duration_teki5 = (int) (Math.random() * 500 + 10);
						duration_teki6 = (int) (Math.random() * 100 + 10);
						teki5_state1 = true;
						teki6_state1 = true;
						teki6_bgm_once = false;
					} 
					if(duration_teki5 > 0){
						duration_teki5--;
					}else{
						if(teki5_state1 ==true){
						teki5x = teki5x + 3;
						if(duration_teki6 > 0){
							duration_teki6--;
							teki6_x = teki6_x + 3; }
						else{teki6_x = teki6_x + 12;
						if(manners_flag == false){
							if(teki6_bgm_once != true){teki6_bgm_once = true;
							sound = 6;
							teki6_bgm = new MP3Play(game_new15);
							teki6_bgm.playSound(sound);}}
						}
						}
						if ((teki6_x  > -img_teki6.getWidth()-1)&& (teki6_x < (displayWidth_px + 3))) {
							canvas.drawBitmap(img_teki6, (int) (teki6_x),(int) (teki6_y), null);
							if (teki6_x + 70 > mx + 15&& mx + 40 > teki6_x + 0
									&& teki6_y + 67 > my + 10&& my + 71 > teki6_y + 0) {
								teki6_state1 = false;
								life--;
								if(life > 0){
									gamestate = 5;
									sound1th = true;
								}else{gamestate = 3;
								sound1th = true;}
							}
						} else {
							teki6_state1 = false;
						}
						if ((teki5x  > -img_teki5.getWidth()-1)&& (teki5x < (displayWidth_px + 3))) {
							canvas.drawBitmap(img_teki5, (int) (teki5x),(int) (teki5y), null);
							if (teki5x + 70 > mx + 15&& mx + 40 > teki5x + 0
									&& teki5y + 67 > my + 10&& my + 71 > teki5y + 0) {
								teki5_state1 = false;
								life--;
								if(life > 0){
									gamestate = 5;
									sound1th = true;
								}else{gamestate = 3;
								sound1th = true;}
							}
						} else {
							teki5_state1 = false;
						}
					}
				}
				//ボーナス//////////////////////////////////////////////////////////////////////////////////////
				 if(bonusstate1 == false){
						// The roll sets both the height and the side for this item's whole pass.
						ransu = Math.random();
						by = (int) (ransu * (displayHeight_px-img_bonus.getHeight()));
						bonusstate1 = true; 
						// (int)(ransu*10+1) is between 1 and 10; ransu 0.15 gives 2, even, so the
						// item starts past the right edge, while 0.05 gives 1, odd, so it starts
						// on the left.
						if((int)(ransu * 10 + 1)%2 == 0){
						bx = displayWidth_px + 1;}else{bx = -img_bonus.getWidth();} } 
					 if(bonusstate1 == true){
						 if((int)(ransu * 10 + 1)%2 == 0){
						   // Speed rises from 1 px per frame at levels 5-9 to 5 px from level 25;
						   // items 2 and 3 use the same bands plus 1 and 2.
						   if(level >= 5 && level <= 9)
						     {bx = bx-1;
						     }
						  else if(level >= 10 && level <= 14)
						     {bx = bx-2;
						     }
						  else if(level >= 15 && level <= 19)
						     {bx = bx-3;
						     }
						  else if(level >= 20 && level <= 24)
							  {bx = bx-4;
							  }
						  else if(level >= 25)
							  {bx = bx-5;
							  }}else{
							 if(level >= 5 && level <= 9)
						     {bx = bx+1;
						     }
						  else if(level >= 10 && level <= 14)
						     {bx = bx+2;
						     }
						  else if(level >= 15 && level <= 19)
						     {bx = bx+3;
						     }
						  else if(level >= 20 && level <= 24)
							  {bx = bx+4;
							  }
						  else if(level >= 25)
							  {bx = bx+5;
							  }
						 }
					  // Same visibility window as the special enemies; leaving it clears
					  // bonusstate1 so that a new item is rolled.
					  if (bx > -img_bonus.getWidth()-1 && bx < displayWidth_px + 3) {
					    if( (level >= 5 && level <= 9) || level >= 17){
					   canvas.drawBitmap(img_bonus, (int) (bx), (int) (by), null);
					    }else if(level >=10 && level <= 11){
					    	  canvas.drawBitmap(img_bonus2, (int) (bx), (int) (by), null);
					      }else if(level >=12 && level <= 16){
					    	  canvas.drawBitmap(img_bonus3, (int) (bx), (int) (by), null);
					      }
					   
					   // The same fixed-offset overlap test as the special enemies, here used for
					   // pickup.
					   if (bx + 70 > mx + 15 && mx + 40 > bx + 0 && by + 67 > my + 10&& my + 71 > by + 0) {
						   // Points follow the level bands, from 500 at levels 5-9 to 10000 from
						   // level 25; a catch at level 12 adds 1000.
						   if(level >= 5 && level <= 9)
						     {bonus = bonus + 500;
						     }
						  else if(level >= 10 && level <= 14)
						     {bonus = bonus + 1000;
						     }
						  else if(level >= 15 && level <= 19)
						     {bonus = bonus + 2000;
						     }
						  else if(level >= 20 && level <= 24)
							  {bonus = bonus + 4000;
							  }
						  else if(level >= 25)
							  {bonus = bonus + 10000;
							  }
						    // A caught item is re-rolled on the next play frame.
						    bonusstate1 = false;
						    if(manners_flag == false){
						    	sound = 4;
							 b_bgm = new MP3Play(game_new15);
							 b_bgm.playSound(sound);
						    }
						   }
					  }else{  bonusstate1 = false;}
					 }
				
					 // The second item joins from level 7, after 60 s of duration, and the third
					 // from level 9, after 120 s.
					 if(level >= 7){
					 if(bonusstate2 == false){
						ransu2 = Math.random();
						by2 = (int) (ransu2 * (displayHeight_px-img_bonus4.getHeight()));
						bonusstate2 = true; 
						if((int)(ransu2 * 10 + 1)%2 == 0){
						bx2 = displayWidth_px + 1;}else{bx2 = -img_bonus4.getWidth();}} 
					 if(bonusstate2 == true){
					 if((int)(ransu2 * 10 + 1)%2 == 0){
						   // Speeds here run from 2 to 6 px per frame, one more than the first
						   // item in each band.
						   if(level >= 5 && level <= 9)
						     {bx2 = bx2-2;
						     }
						  else if(level >= 10 && level <= 14)
						     {bx2 = bx2-3;
						     }
						  else if(level >= 15 && level <= 19)
						     {bx2 = bx2-4;
						     }
						  else if(level >= 20 && level <= 24)
							  {bx2 = bx2-5;
							  }
						  else if(level >= 25)
							  {bx2 = bx2-6;
							  }}else{
							 if(level >= 5 && level <= 9)
						     {bx2 = bx2+2;
						     }
						  else if(level >= 10 && level <= 14)
						     {bx2 = bx2+3;
						     }
						  else if(level >= 15 && level <= 19)
						     {bx2 = bx2+4;
						     }
						  else if(level >= 20 && level <= 24)
							  {bx2 = bx2+5;
							  }
						  else if(level >= 25)
							  {bx2 = bx2+6;
							  }
						 }
					  if (bx2 > -img_bonus4.getWidth()-1 && bx2 < displayWidth_px + 3) {
						  if((level >= 5 && level <= 9)|| level >= 17){
								   canvas.drawBitmap(img_bonus4, (int) (bx2), (int) (by2), null);
								    }else if(level >=10 && level <= 11){
								    	  canvas.drawBitmap(img_bonus5, (int) (bx2), (int) (by2), null);
								      }else if(level >=12 && level <= 16){
								    	  canvas.drawBitmap(img_bonus6, (int) (bx2), (int) (by2), null);
								      }
					  
					   if (bx2 + 70 > mx + 15 && mx + 40 > bx2 + 0 && by2 + 67 > my + 10&& my + 71 > by2 + 0) {
						   if(level >= 5 && level <= 9)
						     {bonus = bonus + 500;
						     }
						  else if(level >= 10 && level <= 14)
						     {bonus = bonus + 1000;
						     }
						  else if(level >= 15 && level <= 19)
						     {bonus = bonus + 2000;
						     }
						  else if(level >= 20 && level <= 24)
							  {bonus = bonus + 4000;
							  }
						  else if(level >= 25)
							  {bonus = bonus + 10000;
							  }
						   bonusstate2 = false;
						    if(manners_flag == false){
						    	sound = 4;
							 b_bgm = new MP3Play(game_new15);
							 b_bgm.playSound(sound);
						    }
						   }
					  }else{  bonusstate2 = false;}
					 }
					 }
				
					 if(level >= 9){
					 if(bonusstate3 == false){
						ransu3 = Math.random();
						by3 = (int) (ransu3 * (displayHeight_px-img_bonus7.getHeight()));
						bonusstate3 = true;
						if((int)(ransu3 * 10 + 1)%2 == 0){
						bx3 = displayWidth_px + 1;}else{bx3 = -img_bonus7.getWidth();}} 
					 if(bonusstate3 == true){
						 if((int)(ransu3 * 10 + 1)%2 == 0){
						   // Speeds here run from 3 to 7 px per frame.
						   if(level >= 5 && level <= 9)
						     {bx3 = bx3-3;
						     }
						  else if(level >= 10 && level <= 14)
						     {bx3 = bx3-4;
						     }
						  else if(level >= 15 && level <= 19)
						     {bx3 = bx3-5;
						     }
						  else if(level >= 20 && level <= 24)
							  {bx3 = bx3-6;
							  }
						  else if(level >= 25)
							  {bx3 = bx3-7;
							  }}else{
							 if(level >= 5 && level <= 9)
						     {bx3 = bx3+3;
						     }
						  else if(level >= 10 && level <= 14)
						     {bx3 = bx3+4;
						     }
						  else if(level >= 15 && level <= 19)
						     {bx3 = bx3+5;
						     }
						  else if(level >= 20 && level <= 24)
							  {bx3 = bx3+6;
							  }
						  else if(level >= 25)
							  {bx3 = bx3+7;
							  }
						 }
					  if (bx3 > -img_bonus7.getWidth()-1 && bx3 < displayWidth_px + 3) {
						  if((level >= 5 && level <= 9)|| level >= 17){
							   canvas.drawBitmap(img_bonus7, (int) (bx3), (int) (by3), null);
							    }else if(level >=10 && level <= 11){
							    	  canvas.drawBitmap(img_bonus8, (int) (bx3), (int) (by3), null);
							      }else if(level >=12 && level <= 16){
							    	  canvas.drawBitmap(img_bonus9, (int) (bx3), (int) (by3), null);
							      }
					  // Pickup gives the same band points as the other two items.
					  if (bx3 + 70 > mx + 15 && mx + 40 > bx3 + 0 && by3 + 67 > my + 10&& my + 71 > by3 + 0) {
						   if(level >= 5 && level <= 9)
						     {bonus = bonus + 500;
						     }
						  else if(level >= 10 && level <= 14)
						     {bonus = bonus + 1000;
						     }
						  else if(level >= 15 && level <= 19)
						     {bonus = bonus + 2000;
						     }
						  else if(level >= 20 && level <= 24)
							  {bonus = bonus + 4000;
							  }
						  else if(level >= 25)
							  {bonus = bonus + 10000;
							  }
						    bonusstate3 = false;
						    if(manners_flag == false){
						    	sound = 4;
							 b_bgm = new MP3Play(game_new15);
							 b_bgm.playSound(sound);
						    }
						   }
					  }else{  bonusstate3 = false;}
					 }
					 }
		} else if (gamestate == 3) {
			canvas.drawBitmap(img_gameover, (displayWidth_px / 2)
					- (img_gameover.getWidth() / 2), (displayHeight_px / 2)
					- (img_gameover.getHeight() / 2), null);
			// Runs every frame of this screen; while the final score is at least high_score, it is
			// stored again and passed to hiscore.
			if (((duration / 1000) + bonus) >= high_score){
			high_score = (duration / 1000) + bonus;
			game_new15.hiscore(high_score);
			}
			canvas.drawText("Lev:" + (level-4)+"　"+ "Score:" + ((duration/ 1000) + bonus)+"　"+"Hi:"+ high_score, 0,18, paint);
			if (manners_flag == false){
				// sound1th makes sound 2 play once each time this state is entered.
				if(sound1th == true){
				sound = 2;
				bgm.playSound(sound);
				sound1th = false;
				}
			}
		} else if (gamestate == 4) {
			canvas.drawBitmap(img_congratulation,
					(displayWidth_px / 2) - (img_congratulation.getWidth() / 2),
					(displayHeight_px / 2)
							- (img_congratulation.getHeight() / 2), null);
			if (((duration / 1000) + bonus) >= high_score){
				// The clear screen records 100000 as the high score and prints 100000 as the
				// score, whatever bonus was carried past it.
				high_score = 100000;
				game_new15.hiscore(high_score);
				}
			canvas.drawText("Lev:" + (level-4)+"　"+ "Score:100000"+"　"+"Hi:"+ high_score, 0,18, paint);
			
			if (manners_flag == false){
				if(sound1th == true){
				sound = 3;
				bgm.playSound(sound);
				sound1th = false;
				}
			}
		} else if (gamestate == 5) {
			canvas.drawBitmap(img_continue, (displayWidth_px / 2)
					- (img_continue.getWidth() / 2), (displayHeight_px / 2)
					- (img_continue.getHeight() / 2), null);
			// The score reached so far is recorded on the continue screen as well, since the round
			// may not be resumed.
			if (((duration / 1000) + bonus) >= high_score){
			high_score = (duration / 1000) + bonus;
			game_new15.hiscore(high_score);
			}
			canvas.drawText("Lev:" + (level-4)+"　"+ "Score:" + ((duration/ 1000) + bonus)+"　"+"Hi:"+ high_score, 0,18, paint);
			if (manners_flag == false){
				if(sound1th == true){
				sound = 2;
				bgm.playSound(sound);
				sound1th = false;
				}
			}
		}
		// Posting must follow every lockCanvas so that the frame is shown and the surface
		// unlocked.
		holder.unlockCanvasAndPost(canvas);

		// Checked once per frame: with pause_flag set, the music pauses and the thread waits on
		// this until myResume notifies it or surfaceDestroyed interrupts it; the caught interrupt
		// lets the loop test thread again.
		synchronized (this) {
			if (pause_flag == true) {
				try {
					if (manners_flag == false)
					bgm.pauseSound();
				     wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
	// This sleep runs once after the loop has ended, not between frames.
	try {

		Thread.sleep(10);

	} catch (Exception e) {
	}

}

/**
 * Nothing to do: the buffer size was fixed in the constructor.
 */
public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){

}

public void surfaceCreated(SurfaceHolder holder){

	// A new thread is started for each created surface.
	thread = new Thread(this);

	thread.start();

}

public void surfaceDestroyed(SurfaceHolder holder){

// Clearing the field is what ends the loop condition in run.
Thread t = thread;
thread = null;//スレッドの終了
// Waits for the loop to end, waking it if paused, so it never draws on a destroyed surface.
t.interrupt();
try {
	t.join();
} catch (InterruptedException e) {
}
// bgm exists only when manners_flag is false, matching its creation in the constructor.
if(manners_flag == false){
bgm.stopSound();
}
}

/**
 * Orientation values are in degrees, each divided by 3; sy gets +10, so values[1] = -30 gives sy =
 * 0 and no vertical drift, values[1] = 0 gives sy = 10 and lifts the sprite 10 px a frame, and
 * values[2] = 15 gives sx = 5, moving it 5 px left per frame.
 */
public void onSensorChanged(SensorEvent sensorEvent) {
	if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			sx = (sensorEvent.values[2]/3);
		sy = (sensorEvent.values[1]/3)+10;
	}
}
public void onAccuracyChanged(Sensor sensor, int accuracy) {
}

/**
 * A press starts a round from the title, end and continue screens, or starts steering during play;
 * move and release keep the touch target up to date.
 */
public boolean onTouchEvent(MotionEvent event){

	final int touchAction = event.getAction();
	if (touchAction==MotionEvent.ACTION_DOWN){
		// A new game resets time, bonus, lives, every sprite and item flag, and the latches for
		// the level-17 restore and the 70000 sound.
		if(gamestate == 1 || gamestate == 3 || gamestate == 4){
			try {
	            // Waits 800 ms on the calling thread before resetting the round.
	            Thread.sleep(800);
	        } catch (Exception e) {
	        }
			gamestate = 2;
			mx = (displayWidth_px /2) - (img_jiki.getWidth()/2);
			my = 50;
			speed = 0;
			// Score and level start again from zero because duration is measured from here.
			starttime = System.currentTimeMillis(); // 開始時刻
			enemies.clear();
			enemies2.clear();
			bonus = 0;
			teki3_state1 = false;
			teki4_state1 = false;
			teki5_state1 = false;
			teki6_state1 = false;
			bonusstate1 = false;
			bonusstate2 = false;
			bonusstate3 = false;
			teki4_bgm_once = false;
			teki6_bgm_once = false;
			life_saisei = true;
			sound_fire = false;
			tx = 0; ty = 0;
			if (manners_flag == false){
				if(sound_fire ==false){
				sound = 1;
				bgm.playSound(sound);
				}else{
					sound = 5;
					bgm.playSound(sound);
				}
			}
			// Lives are reset last, after the state is already set to play.
			life =3;
		
		}else if(gamestate == 5){
			try {
	            Thread.sleep(800);
	        } catch (Exception e) {
	        }
			// A continue clears enemies and items and re-centres the sprite, but keeps starttime,
			// bonus, life, life_saisei and sound_fire, so the score carries on; the time spent on
			// the continue screen is counted in duration once play resumes.
			gamestate = 2;
			mx = (displayWidth_px /2) - (img_jiki.getWidth()/2);
			my = 50;
			speed = 0;
			enemies.clear();
			enemies2.clear();
			teki3_state1 = false;
			teki4_state1 = false;
			teki5_state1 = false;
			teki6_state1 = false;
			bonusstate1 = false;
			bonusstate2 = false;
			bonusstate3 = false;
			teki4_bgm_once = false;
			teki6_bgm_once = false;
			tx = 0; ty = 0;
			if (manners_flag == false){
				// Plays sound 5 instead of sound 1 if this game had already passed 70000 points.
				if(sound_fire ==false){
				sound = 1;
				bgm.playSound(sound);
				}else{
					sound = 5;
					bgm.playSound(sound);
				}
			}
		}else if(gamestate == 2){
			// タッチしている場合
		touch_status = true;
		// A press during play sets the steering target that run reads each frame.
		tx = event.getX(); ty = event.getY();}
	}else{
		// A move updates the target in any state; only the play branch of run uses it.
		if (touchAction==MotionEvent.ACTION_MOVE){
			// タッチしている場合
			touch_status = true;
			tx = event.getX(); ty = event.getY();
		}else if (touchAction==MotionEvent.ACTION_UP) {
			// タッチしてない場合
			touch_status = false;
		}
		}

	// Returning true consumes the gesture, so the move and up events that follow are delivered to
	// this view.
	return true;
}

/**
 * Sets pause_flag, which run checks after each frame; clearing it wakes the waiting thread through
 * myResume and resumes the music.
 */
public void pause_hantei(boolean pause_flg)
{
pause_flag = pause_flg;
if(pause_flag == false){
myResume();
if(manners_flag == false){
bgm.resumeSound();
}
}
}
/**
 * synchronized because notify must hold the monitor of this, the same object that run waits on.
 */
synchronized public void myResume(){
 notify();
}

}
