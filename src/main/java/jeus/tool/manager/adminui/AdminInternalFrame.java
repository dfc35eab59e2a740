/*
 * Wraps one AdminMainPanel in a resizable, closable internal frame, titled from the panel's
 * context value when there is one. A static counter cascades new frames 30 pixels apart, and
 * closing the frame asks the owning AdminContainer to delete the panel.
 */
package jeus.tool.manager.adminui;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 *	Internal frame that hosts an AdminMainPanel inside an AdminContainer.
 */
public class AdminInternalFrame extends JInternalFrame {
	/**
	 * Shared by all frames and only raised by the constructors, so the third frame opens at (90,
	 * 90) unless setOpenFrameCount resets it.
	 */
	static int openFrameCount = 0;
	static final int xOffset = 30, yOffset = 30;
	AdminContainer myContainer;
	AdminMainPanel myPane;
	
	public AdminInternalFrame() {
		super("No Title", true, true, true, true);
		openFrameCount++;
		setVisible(true);
		setSize(500, 500);
		setLocation(xOffset*openFrameCount, yOffset*openFrameCount);
	}
	
	public static void setOpenFrameCount(int val) {
		openFrameCount = val;
	}
		
	public AdminMainPanel getMainPanel() {
		return myPane;
	}
	
	/**
	 * Asks the panel inside the frame to finish its work.
	 */
	public void finish() {
		if (myPane != null)
			myPane.finish();
	}
		
	public AdminInternalFrame(AdminMainPanel pane, AdminContainer container) {
		super("No Title", true, true, true, true);
		openFrameCount++;
		setSize(500, 500);
		setVisible(true);
		myContainer = container;
		myPane = pane;
		if (pane.getContext() != null) {
			setTitle(pane.getContext().getValue());
		}
		setLocation(xOffset*openFrameCount, yOffset*openFrameCount);
		getContentPane().add(pane);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				closing();
			}
		});
	}
	
	public void closing() {
		// The frame is disposed and marked closed before the container is told, so the container
		// sees a frame that is already gone.
		super.dispose();
		this.isClosed = true;
		
		myContainer.deleteComponent(myPane);		
	}
}
