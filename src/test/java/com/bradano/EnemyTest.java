package com.bradano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of Enemy (from the right) and Enemy2 (from the left) on a 320 x 470 screen. */
public class EnemyTest {

	static double step(Enemy e, double y) {
		e.z[0] = 100;
		e.z[1] = y;
		return e.zahyou()[0] - 100;
	}

	static double step(Enemy2 e, double y) {
		e.z[0] = 100;
		e.z[1] = y;
		return e.zahyou()[0] - 100;
	}

	@Test
	public void enemiesWaitThenStepByRowAndLevel() {
		Enemy e = new Enemy(320, 470, 50, 60, 2);
		Enemy2 e2 = new Enemy2(320, 470, 50, 60, 2);
		assertEquals(320, e.z[0], 0);
		assertEquals(-50, e2.z[0], 0);
		assertTrue(e.duration >= 10 && e.duration < 510);
		e.duration = 2;
		e2.duration = 1;
		assertEquals(0, step(e, 10), 0);
		assertEquals(0, step(e2, 10), 0);
		assertEquals(0, step(e, 10), 0);
		assertEquals(0, e.duration);

		assertEquals(-1, step(e, 10), 0);  // even: 3 - level
		assertEquals(-5, step(e, 21), 0);  // odd multiple of 7: 7 - level
		assertEquals(-3, step(e, 15), 0);  // other: 5 - level
		assertEquals(1, step(e2, 10), 0);  // even: 3 - level
		assertEquals(5, step(e2, 15), 0);  // odd multiple of 5: 7 - level
		assertEquals(3, step(e2, 21), 0);  // other: 5 - level

		e.ga_level = -2;
		e2.ga_level = -2;
		assertEquals(-9, step(e, 21), 0);
		assertEquals(9, step(e2, 15), 0);
	}

	@Test
	public void enemiesClearOnlyInsideTheScreen() {
		Enemy e = new Enemy(320, 470, 50, 60, 0);
		Enemy2 e2 = new Enemy2(320, 470, 50, 60, 0);
		assertTrue(e.clear());
		assertTrue(e2.clear());
		double[][] outside = {{-51, 100}, {321, 100}, {100, -1}, {100, 411}};
		for (double[] z : outside) {
			e.z[0] = e2.z[0] = z[0];
			e.z[1] = e2.z[1] = z[1];
			assertFalse(e.clear());
			assertFalse(e2.clear());
		}
		e.z[0] = -50;
		e.z[1] = 410;
		assertTrue(e.clear());
	}

	@Test
	public void collisionHitsOnlyWhenTheBoxesOverlap() {
		Enemy e = new Enemy(320, 470, 50, 60, 0);
		Enemy2 e2 = new Enemy2(320, 470, 50, 60, 0);
		e.z[0] = e2.z[0] = 100;
		e.z[1] = e2.z[1] = 200;
		assertTrue(e.collision(100, 200));
		assertTrue(e2.collision(100, 200));
		assertTrue(e.collision(71, 140));
		assertTrue(e2.collision(124, 239));
		assertFalse(e.collision(70, 200));   // ship left of the enemy's box
		assertFalse(e.collision(125, 200));  // ship right of it
		assertFalse(e.collision(100, 139));  // above it
		assertFalse(e2.collision(100, 240)); // below it
	}
}
