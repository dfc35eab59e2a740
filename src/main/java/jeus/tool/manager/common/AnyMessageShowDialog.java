/*
 * Shows a message in a read-only text area with OK and More buttons, plus an optional longer
 * detail text that the More button shows or hides below the message. The static showException and
 * showMessage helpers build a dialog and call showDialog. showException first renders the
 * throwable's stack trace into a string between fixed marker lines and passes that string as the
 * detail text. A null detail text disables the More button. Because run only calls showDialog, an
 * instance can also be handed to a thread or to an event-queue call.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

/**
 * This dialog is for showing Exception context
 */
public class AnyMessageShowDialog extends CancelButtonDialog
		implements ActionListener, Runnable {
	String LANGUAGE = WIOParameters.LANGUAGE;
	Translation translation = new Translation();
	String message = null;
	String subMessage = null;

	String TITLE = "Message Dialog";
	String ok_label = translation.getObject(LANGUAGE, "JOK");
	String cancel_label = translation.getObject(LANGUAGE, "CANCEL");

	JButton okBT = new JButton(ok_label);

	JButton cancelBT = new JButton(cancel_label);
	/**
	 * Labels for the More button; the parity of moreCount picks the one to show, and an odd count
	 * means the details are open.
	 */
	String[] moreStr = new String[]{"More >>", "More <<"};
	int moreCount = 0;
	JButton moreBT = new JButton(moreStr[0]);
	JPanel buttonPane = new JPanel();

	JPanel mainPane = new JPanel();
	JTextArea messageTF = new JTextArea(3, 20);

	JTextArea subMessageTF = new JTextArea(10, 20);
	JPanel subPane = new JPanel();
	JPanel backPane = new JPanel();


	public AnyMessageShowDialog(String message, String subMessage) {
		this.message = message;
		this.subMessage = subMessage;
		try {
			setInit();
		} catch (Exception e) {
		}

	}

	public void setInit() throws Exception {

		Translation.setUIFont(new FontUIResource(WIOParameters.FONT,
		                                         Font.BOLD,
		                                         WIOParameters.FONT_SIZE));
		setTitle(TITLE);
		getContentPane().setLayout(new BorderLayout());

		messageTF.setEditable(false);
		subMessageTF.setEditable(false);

		mainPane.setLayout(new BorderLayout());

		JPanel messagePane = new JPanel();
		messagePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		messagePane.setLayout(new BorderLayout());
		messagePane.add(messageTF, BorderLayout.CENTER);

		mainPane.add(messagePane, BorderLayout.CENTER);
		mainPane.add(buttonPane, BorderLayout.EAST);

		backPane.setLayout(new BorderLayout());
		backPane.add(mainPane, BorderLayout.CENTER);

		getContentPane().add(backPane, BorderLayout.CENTER);

		subPane.setLayout(new BorderLayout());

		// The detail area is wrapped in a scroll pane, but subPane is only attached to backPane
		// once More is pressed.
		JScrollPane scroll = new JScrollPane(subMessageTF);
		subPane.add(scroll, BorderLayout.SOUTH);

		subPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		buttonPane.setLayout(new GridLayout(2, 1));

		cancelBT.addActionListener(this);
		okBT.addActionListener(this);
		moreBT.addActionListener(this);

		buttonPane.add(okBT);
		buttonPane.add(moreBT);

		messageTF.setText(message);

		// With no detail text, More is disabled, so the detail area stays hidden.
		if (subMessage == null) {
			moreBT.setEnabled(false);
			subMessageTF.setText("");
		} else {
			moreBT.setEnabled(true);
			subMessageTF.setText(subMessage);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okBT) {
			setOk();
			dispose();
			return;
		} else if (e.getSource() == moreBT) {
			// Each click flips the state: the first click makes moreCount 1, index 1, sets the
			// label "More <<" and attaches subPane; the second makes it 2, index 0, and removes
			// subPane.
			moreCount++;

			int index = moreCount % 2;

			moreBT.setText(moreStr[index]);

			if (index == 0) {
				backPane.remove(subPane);
			} else {
				backPane.add(subPane, BorderLayout.SOUTH);
			}

			// pack resizes the window to fit the added or removed detail area.
			pack();
			repaint();
		}
        if (e.getSource() == cancelBT) {
            setCanceled();
            dispose();
            return;
        }

	}

	public void run() {
		showDialog();
	}

	/**
	 * Shared by showException and printStackTraces; each showException call replaces both writers
	 * before printing into them.
	 */
	private static StringWriter out = null;
	private static PrintWriter pout = null;

	/**
	 * Shows simple exception trace
	 **/
	public static void showException(String msg, Throwable e) {
		out = new StringWriter();
		pout = new PrintWriter(out, true);

		printStackTraces(e);

		AnyMessageShowDialog resultDlg = new AnyMessageShowDialog(msg,
		                                                          out.toString());
		resultDlg.showDialog();
	}


	public static void showMessage(String msg, String subMessage) {
		AnyMessageShowDialog resultDlg = new AnyMessageShowDialog(msg,
		                                                          subMessage);
		resultDlg.showDialog();
	}

	private static final String stackTrPrefix = "<<__Exception__>>";

	private static final String stackTrPostfix = "<<__!Exception__>>";

	/**
	 * The output is the prefix line, then the stack trace from printStackTrace, then toString and
	 * getMessage joined by " : ", then a newline and the postfix marker.
	 */
	private static void printStackTraces(Throwable t) {
		out.write(stackTrPrefix + '\n');
		innerPrintStackTraces(t);
		out.write('\n' + stackTrPostfix);
	}

	private static void innerPrintStackTraces(Throwable t) {
		Throwable nextT = null;

		if (nextT != null) {
			innerPrintStackTraces(nextT);
		} else {
			t.printStackTrace(pout);
		}

		out.write(t.toString() + " : " + t.getMessage());
	}
}
