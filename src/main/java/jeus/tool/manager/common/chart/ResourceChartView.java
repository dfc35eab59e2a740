/*
 * Draws a 5 by 5 grid behind the chart and limits the x range to the last secs seconds before
 * ChartView draws the data.
 */
package jeus.tool.manager.common.chart;

import java.awt.Color;
import java.awt.Graphics;

public class ResourceChartView extends ChartView {

	private int secs;
	private Color gridCol = Color.gray;

	public ResourceChartView(final ResourceChartModel rcm, final int secondsToShow) {
		super(rcm);
		super.setFrontPadding(false);
		super.setRearPadding(true);
		setSecondsToShow(secondsToShow);
	}

	public void setSecondsToShow(final int secs) {
		this.secs = secs;
	}

	public int getSecondsToShow() {
		return secs;
	}

	public void setGridColor(final Color col) {
		gridCol = col;
	}

	public Color getGridColor() {
		return gridCol;
	}

	@Override
	protected void repaint(final Graphics g) {
		// x values are milliseconds, so with secs 10 the window starts 10000 before maxX.
		setMinX(getMaxX() - 1000 * secs);

		int w = (int) g.getClipBounds().getWidth();
		int h = (int) g.getClipBounds().getHeight();

		int x = w / 5;
		int y = h / 5;

		g.setColor(gridCol);
		// Six lines each way, i from 0 to 5, so both edges get a line; the grid is drawn first so
		// the data lies on top.
		for (int i = 0; i < 6; i++) {
			g.drawLine(i * x, 0, i * x, h);
			g.drawLine(0, y * i, w, y * i);
		}
		super.repaint(g);
	}

}
