/*
 * Mirror of Enemy: one enemy starts just off the left edge, waits a random 10 to 509 calls, then
 * moves rightward on each zahyou call until clear returns false.
 */
package com.bradano;

public class Enemy2 {
	public int display_w;		// 画面(x)
	public int display_h;		// 画面(y)
	public int teki_w;		// 敵(x)
	public int teki_h;		// 敵(y)
	public int ga_level;
	public int duration;
	public double[] z; 	// [0]=x, [1]=y

	// 初期化
	public Enemy2(float display_wpx, float display_hpx,  float teki_wpx,float teki_hpx,int g_level) {
		// 画面サイズ
		display_w = (int) display_wpx;
		display_h = (int) display_hpx;
		// ザコ幅
		teki_w = (int) teki_wpx;
		teki_h = (int) teki_hpx;

		ga_level = g_level;
		
		// 初期位置
		z = new double[2];
		z[0] = -teki_w;
		z[1] = (int) ((display_h - teki_h) * (Math.random()));
		duration =  (int) (500.0  * (Math.random()) + 10.0);
		
	}

	// 次の位置に更新
	public double[] zahyou() {
			if(duration > 0 ) {
				duration --;
			} else 
			{
				// Speed by row: even y moves 3 - level, odd multiples of 5 move 7 - level, and the
				// rest move 5 - level. For example, y=15 at level 2 moves 5 px right per call. A
				// level at or above the step stops the enemy or moves it left.
				if(z[1] % 2 == 0) {
					z[0] = z[0] + 3.0 - ga_level;
				}else if(z[1] % 5 == 0) {
					z[0] = z[0] + 7.0 - ga_level;
				} else
				{
					z[0] = z[0] + 5.0 - ga_level;
				}
			}

		return z;
	}

	public boolean clear() {
		// 領域内にいる間はtrueを返す
		return (z[0] > (-teki_w - 1.0) && z[0] < (display_w + 1.0) &&
				z[1] > -1.0 && z[1] <  (display_h - teki_h + 1.0));
	}
	public boolean collision(double px, double py) {
		// 当たり判定
		return ((z[0] + 40.0) > (px + 15.0) && (px + 40.0) > z[0] + 10.0 
					&& ((z[1] + 50.0) > (py + 10.0) && (py +  71.0) > (z[1]  + 10.0)));				
	}

}
