package jeus.tool.common;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A modal dialog that the Escape key and the window's close box cancel. A subclass calls setOk
 * or setCanceled from its buttons before it disposes the dialog; showDialog centres the dialog,
 * waits until it is closed and answers whether it was closed with OK.
 */
public class CancelButtonDialog extends JDialog {
	protected boolean isOk = false;
	protected boolean isCanceled = false;

	public CancelButtonDialog() {
		super();
		init();
	}

	public CancelButtonDialog(Frame owner) {
		super(owner);
		init();
	}

	public CancelButtonDialog(Frame owner, String title) {
		super(owner, title);
		init();
	}

	private void init() {
		setModal(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setCanceled();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setCanceled();
				dispose();
			}
		});
	}

	public void setOk() {
		isOk = true;
		isCanceled = false;
	}

	public void setCanceled() {
		isCanceled = true;
		isOk = false;
	}

	public boolean getOk() {
		return isOk;
	}

	public boolean getCanceled() {
		return isCanceled;
	}

	/** Shows the dialog in the middle of the screen and waits until it is closed. */
	public boolean showDialog() {
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		setVisible(true);
		return isOk;
	}
}
