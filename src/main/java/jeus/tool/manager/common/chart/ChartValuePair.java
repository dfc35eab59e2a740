package jeus.tool.manager.common.chart;

/**
 * One point of a chart: x is the time in milliseconds, y the value measured then.
 */
public class ChartValuePair {
	private final long x;
	private final long y;

	public ChartValuePair(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
