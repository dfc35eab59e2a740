/*
 * Each call reads the desktop's frames and size again, so the layout follows the desktop's current
 * size.
 */
package jeus.tool.manager.adminui.InternalFrame;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Arranges the visible, not iconified frames of a desktop: tiled in a grid that fills it, or
 * cascaded from the top left corner.
 */
public class FramePositioning {
	static final int CASCADE_OFFSET = 30;
	private final JDesktopPane desktop;

	public FramePositioning(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	/**
	 * Hidden and iconified frames are skipped and keep their bounds.
	 */
	JInternalFrame[] frames() {
		JInternalFrame[] all = desktop.getAllFrames();
		java.util.Vector shown = new java.util.Vector();
		for (int i = 0; i < all.length; i++) {
			if (all[i].isVisible() && !all[i].isIcon())
				shown.add(all[i]);
		}
		return (JInternalFrame[]) shown.toArray(new JInternalFrame[shown.size()]);
	}

	public void tileInternalFrames() {
		JInternalFrame[] frames = frames();
		if (frames.length == 0)
			return;
		// Five frames give 3 columns and 2 rows; on a 900 by 600 desktop each frame is 300 by 300,
		// and frame 4 goes to (300, 300). Pixels left over by the integer division stay empty at
		// the right and bottom.
		int cols = (int) Math.ceil(Math.sqrt(frames.length));
		int rows = (int) Math.ceil((double) frames.length / cols);
		Dimension size = desktop.getSize();
		int width = size.width / cols;
		int height = size.height / rows;
		for (int i = 0; i < frames.length; i++) {
			restore(frames[i]);
			frames[i].setBounds((i % cols) * width, (i / cols) * height, width, height);
		}
	}

	public void cascadeInternalFrames() {
		JInternalFrame[] frames = frames();
		Dimension size = desktop.getSize();
		// Frames are never smaller than 200 by 150; each one sits 30 pixels lower and further
		// right than the one before, so frame 3 is at (90, 90).
		int width = Math.max(200, size.width * 2 / 3);
		int height = Math.max(150, size.height * 2 / 3);
		for (int i = 0; i < frames.length; i++) {
			restore(frames[i]);
			frames[i].setBounds(i * CASCADE_OFFSET, i * CASCADE_OFFSET, width, height);
			frames[i].toFront();
		}
	}

	/**
	 * The frame leaves the maximized state before its new bounds are set; if the change is vetoed,
	 * the frame is left as it is.
	 */
	private void restore(JInternalFrame frame) {
		try {
			frame.setMaximum(false);
		} catch (PropertyVetoException e) {
		}
	}
}
