/*
 * Measures game time in milliseconds since creation or restart, from a GameClock's elapsed
 * nanoseconds. It therefore advances only when the clock updates. getRemainingMillis counts down
 * from a duration set in whole seconds and goes negative once the duration passes.
 */
package com.galvarix.engine.render;

public final class Stopwatch {
	private long startNanos;
	private long durationMillis;
	private GameClock clock;

	public Stopwatch(GameClock clock) {
		this.startNanos = 0;
		this.clock = clock;
		startNanos = clock.getElapsedNanos();
	}


	public final long getRemainingMillis() {
		return durationMillis - getElapsedMillis();
	}

	public final void setDuration(int seconds) {
		// Stored in milliseconds; 3 gives 3000.
		durationMillis = seconds * 1000;
	}
	
	public final long getElapsedMillis() {
		return (clock.getElapsedNanos() - startNanos) / 1000000;
	}

	public final void restart() {
		startNanos = clock.getElapsedNanos();
	}
}
