/*
 * Draws a live chart of resource values on a black label, storing samples in a ResourceChartModel
 * and drawing them with a ResourceChartView. resume() starts a daemon thread that repaints every
 * 100 ms until pause() sets the shared paused flag. Each paint moves the view's right edge to the
 * current time.
 */
package jeus.tool.manager.common.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

public class ResourceChartPanel extends JLabel implements Runnable {
	ResourceChartModel rcm;
	ResourceChartView rcv;
	Thread t;

	private java.util.Date date = new java.util.Date();
	private GregorianCalendar gc = new GregorianCalendar();
	/**
	 * Starts true so the resume() call in the constructor passes its first check and launches the
	 * repaint thread.
	 */
	private boolean paused = true;

	private String yLabel = null;
	private String yUnit = null;
	private long yDivider = 1;

	public ResourceChartPanel(final int maxValues) {

		rcm = new ResourceChartModel(maxValues);
		rcv = new ResourceChartView(rcm, 10);

		setOpaque(true);
		setBackground(Color.black);
		setToolTipText("hehe");

		resume();
	}

	public void setUnitInfo(final String yLabel, final String yUnit, final long yDivider) {

		// A divider of zero or less is ignored and the old one, initially 1, is kept, so the
		// tooltip never divides by zero.
		if (yDivider > 0)
			this.yDivider = yDivider;
		this.yLabel = yLabel;
		this.yUnit = yUnit;

	}

	public String getToolTipText(final MouseEvent e) {

		// Screen y grows downward, so the scale is inverted: with height 200, mouse y 50 and max
		// 1000, the value is 1000 - 0.25 * 1000 = 750, then divided by yDivider and truncated.
		String s = new Long((long) ((rcv.getMaxY() - (double) ((float) e.getY() / getHeight()) * rcv.getMaxY()) / yDivider)).toString();

		String unitString = "";
		if (yUnit != null)
			unitString = yUnit;
		String labelString = "Value";
		if (yLabel != null)
			labelString = yLabel;

		long diff = rcv.getMaxX() - rcv.getMinX();
		// Maps x linearly onto the visible span: x 100 of width 400 over a 10000 ms span gives
		// minX + 2500 ms.
		date.setTime((long) ((double) ((float) e.getX() / getWidth()) * diff) + rcv.getMinX());

		gc.setTime(date);
		String tmpH = String.valueOf(gc.get(GregorianCalendar.HOUR));
		if (tmpH.length() == 1)
			tmpH = "0" + tmpH;
		String tmpM = String.valueOf(gc.get(GregorianCalendar.MINUTE));
		if (tmpM.length() == 1)
			tmpM = "0" + tmpM;
		String tmpS = String.valueOf(gc.get(GregorianCalendar.SECOND));
		if (tmpS.length() == 1)
			tmpS = "0" + tmpS;
		String timeString = tmpH + ":" + tmpM + ":" + tmpS;
		if (gc.get(GregorianCalendar.AM_PM) == 0)
			timeString += " AM";
		else
			timeString += " PM";

		return "[Time] " + timeString + " [" + labelString + "] " + s + " " + unitString + " (of " + rcv.getMaxY() / yDivider + " " + unitString + ")";

	}

	public void setMaxResourceValue(final long maxVal) {
		rcv.setMaxY(maxVal);
	}

	public void addNewResourceValue(final long val, final Object id) {
		rcm.addNewResourceValue(val, id);
		// Adding a value makes that series visible again, undoing an earlier setVisible(false,
		// id).
		rcv.setVisible(true, id);
		repaint();
	}

	public void setVisible(final boolean visible, final Object id) {
		rcv.setVisible(visible, id);
	}

	public void setSecondsToShow(final int secs) {
		rcv.setSecondsToShow(secs);
		repaint();
	}

	public void setDrawingColor(final Color col, final Object id) {
		rcv.setDrawingColor(col, id);
		repaint();
	}

	public void setGridColor(final Color col) {
		rcv.setGridColor(col);
		repaint();
	}

	public void run() {

		/** Thread does the repainting works */
		try {
			for (;;) {
				t.sleep(100);
				// A pause takes effect only after the current 100 ms sleep, when the thread then
				// exits.
				if (paused)
					return;
				repaint();
			}
		} catch (final InterruptedException ie) {
			return;
		}

	}

	public void pause() {
		paused = true;
	}

	public void resume() {

		if (!paused)
			return;

		// Returns without change while the previous thread is still alive, so only one repaint
		// thread runs at a time.
		if (t != null && t.isAlive())
			return;

		paused = false;

		t = new Thread(this);
		t.setDaemon(true);
		t.start();

	}

	@Override
	public void paint(final Graphics g) {

		super.paint(g);
		if (!paused)
			rcv.setMaxX(System.currentTimeMillis());
		rcv.repaint(g);

	}

}
