/*
 * Runs the game as a full-screen activity. onCreate reads the screen size and density, loads the
 * saved high score from a one-row SQLite table, and checks whether the ringer is silenced. It then
 * installs a GameView15 built with that flag as the content view. The options menu forwards pause
 * and resume to that view or closes the activity, and hiscore writes a score back to the same row.
 * exit finishes the instance stored near the end of onCreate, so it needs onCreate to have run
 * first.
 */
package com.bradano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class Chappie extends Activity {

	final static private int MENU_ITEM0 = 0;
	final static private int MENU_ITEM1 = 1;
	final static private int MENU_ITEM2 = 2;
	
	// スクリーンサイズ
	public int disp_w, disp_h;
	// ハイスコア
	public int hscore;
	
	// 密度(DPI)
	public float density;

	/**
	 * Holds the most recently created activity; exit finishes whichever one is stored here.
	 */
	private static Chappie game_new;
	
	private GameView15 gameview15;
	
	/**
	 * True for silent and vibrate ringer modes. It is read once in onCreate and handed to
	 * GameView15 at construction, so later ringer changes are not seen.
	 */
	public boolean manners_flg; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// スクリーンサイズを取得
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(metrics);
		
		// スクリーンサイズ(px)を取得
		disp_w = metrics.widthPixels;
		disp_h = metrics.heightPixels;
		
		density = metrics.density;

		// Window features must be requested before setContentView, which is why this comes before
		// the view is installed at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		
		
		DBHelper helper = new DBHelper(this);
		// Opening the database runs DBHelper.onCreate on first use, so the table exists before
		// readDB queries it.
		db = helper.getWritableDatabase();
		
		// readDB throws when no row has id '0', and parseInt throws on text that is not an
		// integer; either way the catch leaves hscore at 0.
		try {
			// データベースからハイスコアを取得する
	    	String str = readDB();
	    	// 文字列を整数に変換
	    	hscore = Integer.parseInt(str);
		} catch(Exception e) {
			// 失敗した場合はスコアを0とする（初めて起動した場合失敗する）
			hscore = 0;
		}
		
		AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int rmode = amanager.getRingerMode();
		if(rmode == AudioManager.RINGER_MODE_SILENT) {
			manners_flg = true;
			// ダイアログ表示
			showDialog(this, "注意", "マナーモードです ");
		} else if(rmode == AudioManager.RINGER_MODE_VIBRATE) {
			manners_flg = true;
			// ダイアログ表示
			showDialog(this, "注意", "マナーモードです ");
		} else {
			manners_flg = false;
		}
		
		game_new = this;
		// Built only after manners_flg is decided, because the flag reaches the view solely
		// through this constructor.
		gameview15 = new GameView15(this,manners_flg);
		setContentView(gameview15);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
	/**
	 * Stores the given score as text without comparing it to hscore or updating that field; a
	 * failed write shows an error dialog instead of propagating.
	 */
	public void hiscore(int hi_score) {
		try {
			String str = String.valueOf(hi_score);
			// データベースにスコアを書き込む
			writeDB(str);
		} catch(Exception e) {
			// ダイアログ表示
			showDialog(this, "エラー", "書き込み失敗しました ");
		}
	}
	
	// データベース
	private SQLiteDatabase db;
	private static final String DB_NAME = "hscore.db";
	private static final int DB_VERSION = 1;
	private static final String DB_TABLE = "hscore";

	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table if not exists " + DB_TABLE
				+ "(id text primary key,"
				+ "info text)";
			db.execSQL(sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + DB_TABLE);
			onCreate(db);

		}
	}
	// Databaseに書き込み
	private void writeDB(String str) throws Exception {
		// Keeps a single row keyed "0". Update with no where clause rewrites every row, and insert
		// runs only when nothing was updated. For example, the first save of 120 updates 0 rows
		// and inserts ("0","120"); a later save of 150 overwrites that row.
		ContentValues values = new ContentValues();
		values.put("id", "0");
		values.put("info", str);
		int cnt = db.update(DB_TABLE, values, null, null);
		if (cnt == 0) {
			db.insert(DB_TABLE, "", values);
		}
	}
	// Databaseから読み出し
	private String readDB() throws Exception {
		String val_str;
		Cursor cursor = db.query(DB_TABLE, new String[] {"id", "info"},
			"id='0'", null, null, null, null);
		// An empty result is reported by throwing after the cursor is closed, so the caller's
		// catch supplies the default score.
		if (cursor.getCount() == 0) { //初回起動
			cursor.close();
			throw new Exception();
		}

		cursor.moveToFirst();
		val_str = cursor.getString(1);
		cursor.close();
		return val_str;
	}
	// メニューボタンが押された時に呼ばれる
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    
	    menu.add(0,MENU_ITEM0,0,"PAUSE").setIcon(android.R.drawable.ic_media_pause);
	    menu.add(0,MENU_ITEM1,0,"RESUME").setIcon(android.R.drawable.ic_media_play);
	    menu.add(0,MENU_ITEM2,0,"QUIT").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    return true;
	}
	
	// メニュー選択時
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true for every item, unknown ids included.
	    switch(item.getItemId()) {
			case MENU_ITEM0:
		    	gameview15.pause_hantei(true);
				break;
			case MENU_ITEM1:
		    	gameview15.pause_hantei(false);
				break;
			case MENU_ITEM2:
		    	exit();
				break;
			default:
				break;
	    }
	    return true;
	}
	
	/**
	 * Shows a one-button dialog; pressing OK only sets RESULT_OK on the given activity.
	 */
	private static void showDialog(final Activity activity, final String title, final String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.setResult(Activity.RESULT_OK);
            }
        });
        ad.create();
        ad.show();
	}

	public static void exit() {
		game_new.finish();
	}

}
