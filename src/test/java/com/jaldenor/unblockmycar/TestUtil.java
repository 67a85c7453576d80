package com.jaldenor.unblockmycar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/**
 * Test helper. Tests pause Robolectric's Choreographer (the game's views loop their animations
 * forever), so a frame, and the layout pass that a new content view waits for, runs only when the
 * clock moves: this moves it one frame at a time until a condition holds.
 */
public class TestUtil {
	public interface Condition {
		boolean holds();
	}

	public static void idleUntil(Condition condition) {
		// Wall-clock limit of 10 s, so a condition that never holds fails the test instead of
		// hanging it.
		long lEnd = System.currentTimeMillis() + 10000;
		while (true) {
			// Moves the paused main looper's clock by one 16 ms frame per round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > lEnd) {
				throw new AssertionError("condition not met in time");
			}
			try {
				// Gives background threads, such as the tests' draw loops, real time to run
				// between frames.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
