/*
 * Stand-in for a phone's display surface, for Robolectric only (not part of the game): a shadow of
 * SurfaceView whose holder keeps the view's callbacks, hands out a Canvas over a Bitmap of the size
 * given to setFixedSize, waits a few milliseconds in lockCanvas as a display's refresh would, and
 * keeps and counts the posted frames. Android calls surfaceCreated and surfaceDestroyed; create and
 * destroy do that here, and once surfaceDestroyed has returned the surface is gone: lockCanvas
 * gives null, as Android's does.
 */
package com.bradano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The holder of the given view. */
	public static Holder holder(SurfaceView view) {
		return ((ShadowDisplaySurface) Shadow.extract(view)).holder;
	}

	public static class Holder extends FakeSurfaceHolder {
		private Bitmap screen, lastFrame;
		private int posted;
		private volatile Thread drawer;
		private volatile boolean created;

		@Override
		public void setFixedSize(int width, int height) {
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			drawer = Thread.currentThread();
			try {
				Thread.sleep(4);
			} catch (InterruptedException e) {
			}
			return created ? new Canvas(screen) : null;
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = screen.copy(Bitmap.Config.ARGB_8888, false);
			posted++;
			notifyAll();
		}

		public void create() {
			created = true;
			for (Callback c : getCallbacks()) c.surfaceCreated(this);
		}

		/** Calls surfaceDestroyed if the surface was created; then the surface is gone. */
		public void destroy() {
			if (!created) return;
			for (Callback c : getCallbacks()) c.surfaceDestroyed(this);
			created = false;
		}

		/** Whether the thread that last drew still runs. */
		public boolean drawing() {
			return drawer != null && drawer.isAlive();
		}

		public synchronized int posted() {
			return posted;
		}

		/** Waits until n more frames are posted and returns the last; fails after 10 s. */
		public synchronized Bitmap awaitFrames(int n) throws InterruptedException {
			int target = posted + n;
			long end = System.currentTimeMillis() + 10000;
			while (posted < target) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError("no frame posted");
				wait(left);
			}
			return lastFrame;
		}
	}
}
