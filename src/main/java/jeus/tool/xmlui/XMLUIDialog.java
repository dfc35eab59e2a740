package jeus.tool.xmlui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog listing what is wrong with the input of an editor panel. OK answers getOk true;
 * Cancel (or closing the dialog) false.
 */
public class XMLUIDialog extends JDialog {
	private final JButton cancelButton = new JButton("Cancel");
	private boolean ok = false;

	private XMLUIDialog(String question, Vector messages) {
		setModal(true);
		setTitle("Input");
		JTextArea text = new JTextArea(8, 50);
		text.setEditable(false);
		for (int i = 0; messages != null && i < messages.size(); i++)
			text.append(messages.get(i) + "\n");
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = true;
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JLabel(question), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** The problems of the input, to be corrected. */
	public static XMLUIDialog getDlg(Vector messages) {
		return new XMLUIDialog("The input has problems:", messages);
	}

	/** The problems of the input; OK goes back to correct them, Cancel goes on without. */
	public static XMLUIDialog getIgnorableDlg(Vector messages) {
		return new XMLUIDialog("The input has problems. Correct them (OK) or go on (Cancel)?", messages);
	}

	public void removeCancel() {
		cancelButton.setVisible(false);
	}

	public void showDialog() {
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public boolean getOk() {
		return ok;
	}
}
