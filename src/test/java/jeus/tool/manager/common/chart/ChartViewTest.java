package jeus.tool.manager.common.chart;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A chart drawn into an image, as the monitor panels draw it: the line reaches the newest point in
 * range.
 */
public class ChartViewTest {

	@Test
	public void theLineReachesTheNewestPointInRange() {
		ChartModel model = new ChartModel();
		model.addChartValuePair(new ChartValuePair(0, 0), "a");
		model.addChartValuePair(new ChartValuePair(50, 50), "a");
		model.addChartValuePair(new ChartValuePair(100, 100), "a");
		ChartView view = new ChartView(model);
		view.setVisible(true, "a");
		view.setDrawingColor(Color.white, "a");
		view.setMaxX(100);
		view.setMaxY(100);

		BufferedImage image = new BufferedImage(101, 101, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 100, 100);
		view.repaint(g);
		g.dispose();

		// (75, 75) lies on the segment from (50, 50) to (100, 100), drawn at (75, 25)
		assertEquals(Color.white.getRGB(), image.getRGB(75, 25));
	}
}
