/*
 * A modal dialog that lists node names, optionally pre-filled from an array or a Vector, and lets
 * the user add names and select some. actionPerformed reacts to the list pane's add button by
 * opening a one-column input dialog and appending the entry. After the modal show returns, callers
 * read the chosen names with getNodeList. Cancel also calls setCanceled, while OK only closes the
 * dialog.
 */
package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.manager.WIOParameters;

public class NodeListDialog extends CancelButtonDialog implements ActionListener {
	JPanel jPanel1 = new JPanel();
	JButton cancelBT = new JButton();
	/**
	 * This dialog is passed in as the listener, so actionPerformed can receive the pane's
	 * add-button events.
	 */
	ListDisplayPane nodeList = new ListDisplayPane("Node List", this, false);
	JButton okBT = new JButton();

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	/**
	 * Field initializers run before any constructor body, so both labels already hold their text
	 * when jbInit sets the button captions.
	 */
	String cancel_label = translation.getObject(LANGUAGE, "Cancel");
	String ok_label = translation.getObject(LANGUAGE, "JOK");
	
	public NodeListDialog() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(nodeList.addBT)) {
			addNode();
		}
	}
	
	public NodeListDialog(String[] nodes) {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null argument leaves the dialog fully built but with an empty list.
		if (nodes == null) return;
		for (int i = 0; i < nodes.length; i++) {
			nodeList.addItem(nodes[i]);
		}
	}

	public NodeListDialog(Vector nodes) {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nodes == null) return;
		Enumeration e = nodes.elements();
		while(e.hasMoreElements()) {
			// Every element must be a String, because any other type throws a ClassCastException
			// here.
			nodeList.addItem((String)e.nextElement());
		}
	}

	private void jbInit() throws Exception {
	    Translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
		cancelBT.setText(cancel_label);
		cancelBT.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelBT_actionPerformed(e);
			}
		});
		nodeList.setModificationEnabled(false);
		this.setTitle("Connect Dialog");
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it.
		this.setModal(true);
		okBT.setText(ok_label);
		okBT.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okBT_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(okBT, null);
		jPanel1.add(cancelBT, null);
		this.getContentPane().add(nodeList,  BorderLayout.CENTER);
	}
	
	private void addNode() {
		String[] columnNames = {"Node"};
		TableRowInputDialog dlg = new TableRowInputDialog(columnNames);
		dlg.setTitle("Enter node name to add");
		boolean returnVal = dlg.showDialog();
		// When showDialog returns true, nothing is added; otherwise the value of the first input
		// column is appended.
		if (returnVal) return;
		this.nodeList.addItem(dlg.getInputData(0));
	}
	
	void cancelBT_actionPerformed(ActionEvent e) {
	  setCanceled();
	  dispose();
	}

	/**
	 * Returns only the selected entries, not the whole list, copied into a String array of the
	 * same length.
	 */
	public String[] getNodeList() {
		Object[] objects = nodeList.getSelectedValues();
		String[] nodes = new String[objects.length];
		for (int i = 0; i < objects.length; i++) {
			nodes[i] = (String)objects[i];
		}
		return nodes;
	}
	
	void okBT_actionPerformed(ActionEvent e) {
		this.dispose();
	}
}
