/*
 * Plays one bundled raw clip at a time through a single MediaPlayer, chosen by a code from 1 to 6;
 * the View serves only as the Context. Every playSound releases any current player before creating
 * a new one. Codes 1 and 5 repeat, because onCompletion calls playSound again and builds a fresh
 * player; other codes release the player when they finish. All player calls swallow exceptions.
 */
package com.bradano;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

public class MP3Play extends View implements MediaPlayer.OnCompletionListener {
    /**
     * Last code started; onCompletion reads it to choose between replaying and releasing.
     */
    private int sound_loop;
	/**
	 * Null when idle or after stopSound; replaced on each playSound.
	 */
	private MediaPlayer player = null;

	public MP3Play(Context context) {
		super(context);
	}

	/** MP3リソースの再生 */
    public void playSound(int sound) {
        // リソースファイルを取得
        if(sound == 1) {
            sound_loop = 1;
        	 if(player != null) {
        		stopSound();
        	 }
        	 try {
 	            // MediaPlayer.create returns null when the resource cannot be prepared; the
 	            // exception that follows is caught and player stays null.
 	            player = MediaPlayer.create(getContext(), R.raw.loop);
 	            player.seekTo(0);
 	            player.start();
 	            player.setOnCompletionListener(this); 
 	        } catch (Exception e) {
        	 }
        } else  if(sound == 5) {
            sound_loop = 5;
        	 if(player != null) {
        		stopSound();
        	 }
        	 try {
 	            player = MediaPlayer.create(getContext(), R.raw.fire);
 	            player.seekTo(0);
 	            player.start();
 	            player.setOnCompletionListener(this); 
 	        } catch (Exception e) {
        	 }
        } else if(sound == 2) {
            sound_loop = 2;
            if(player != null) {
           	 stopSound();
            }
           	 try {
	            stopSound();
	            player = MediaPlayer.create(getContext(), R.raw.gameover);
	            player.seekTo(0);
	            player.start();
	            player.setOnCompletionListener(this); 
	        } catch (Exception e) {
           	 }
        } else if(sound == 3) {
            sound_loop = 3;
            if(player != null) {
           	 stopSound();
            }
           	 try {
	            stopSound();
	            player = MediaPlayer.create(getContext(), R.raw.congratulation);
	            player.seekTo(0);
	            player.start();
	            player.setOnCompletionListener(this); 
	        } catch (Exception e) {
           	 }
        } else if(sound == 4) {
            sound_loop = 4;
            if(player != null) {
           	 stopSound();
            }
           	 try {
	            stopSound();
	            player = MediaPlayer.create(getContext(), R.raw.bcatch);
	            player.seekTo(0);
	            player.start();
	            player.setOnCompletionListener(this); 
	        } catch (Exception e) {
           	 }
        } else if(sound == 6) {
            sound_loop = 6;
            if(player != null) {
           	 stopSound();
            }
           	 try {
	            stopSound();
	            player = MediaPlayer.create(getContext(), R.raw.shadow);
	            player.seekTo(0);
	            player.start();
	            player.setOnCompletionListener(this); 
	        } catch (Exception e) {
           	 }
        }
    }
    /** MP3リソースの一時停止 */
    public void pauseSound() {
        // Keeps the player and its position, so resumeSound continues from where playback paused.
        try {
       	 if(player != null) {
        player.pause();
       	 }
        } catch (Exception e) {
        }
    }
    /** MP3リソースの再開 */
    public void resumeSound() {
        try {
       	 if(player != null) {
            player.start();
       	 }
        } catch (Exception e) {
        }
    }
    /** MP3リソースの停止 */
    public void stopSound() {
        // The listener is removed before release, and player is nulled so later null checks treat
        // this as idle.
        try {
       	 if(player != null) {
        // stop throws in the error state; the player is released all the same.
        try { player.stop(); } catch (IllegalStateException e) { }
        // リスナ解除
        player.setOnCompletionListener(null);
            // リソースを解放
            player.release();
            player = null;
       	 }
        } catch (Exception e) {
        }
    }

    /** 
     * リソースの再生が終了した時に呼び出される
     * ループ音以外はリソースを解放する	 
     */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// ループ音なら繰り返し再生
	    if(sound_loop == 1) playSound(1);
	    else if(sound_loop == 5) playSound(5);
		else
		// それ以外は停止
		stopSound();
	}

}
