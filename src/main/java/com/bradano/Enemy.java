/*
 * Moves one enemy leftward from the right edge after a random delay. Callers step it with zahyou,
 * drop it once clear returns false, and test hits with collision.
 */
package com.bradano;

public class Enemy {
	public int display_w;		// 画面(x)
	public int display_h;		// 画面(y)
	public int teki_w;		// 敵(x)
	public int teki_h;		// 敵(y)
	public int ga_level;
	public int duration;
	public double[] z; 	// [0]=x, [1]=y

	// 初期化
	public Enemy(float display_wpx, float display_hpx,  float teki_wpx,float teki_hpx,int g_level) {
		// 画面サイズ
		display_w = (int) display_wpx;
		display_h = (int) display_hpx;
		// ザコ幅
		teki_w = (int) teki_wpx;
		teki_h = (int) teki_hpx;

		ga_level = g_level;
		
		// 初期位置
		z = new double[2];
		z[0] = display_w;
		z[1] = (int) ((display_h - teki_h) * (Math.random()));
		// Number of zahyou calls to wait before moving, from 10 to 509.
		duration =  (int) (500.0  * (Math.random()) + 10.0);
		
	}

	// 次の位置に更新
	public double[] zahyou() {
			if(duration > 0 ) {
				duration --;
			} else 
			{
				// y is a whole number, so one step is fixed per enemy: even y moves 3 - level, odd
				// multiples of 7 move 7 - level, and the rest move 5 - level. For example, y=21 at
				// level 1 moves 6 px per call.
				if(z[1] % 2 == 0) {
					z[0] = z[0] - 3.0 + ga_level;
				}else if(z[1] % 7 == 0) {
					z[0] = z[0] - 7.0 + ga_level;
				} else
				{
					z[0] = z[0] - 5.0 + ga_level;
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
