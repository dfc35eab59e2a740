/*
 * Pairs a Coordinator with a time that TMTimer compares against System.currentTimeMillis.
 */
package jeus.transaction;

public final class TimerEntry {
	private Coordinator coord;
	private long time;

	public TimerEntry(Coordinator coord, long time) {
		this.coord = coord;
		this.time = time;
	}

	public Coordinator getCoordinator() {
		return coord;
	}

	public long getTime() {
		return time;
	}
}
