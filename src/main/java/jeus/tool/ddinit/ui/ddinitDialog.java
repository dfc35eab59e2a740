package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import jeus.tool.common.CancelButtonDialog;

/**
 * The deployment descriptor initializer wizard as a dialog of the manager window. While it is
 * open, myDialog is the open dialog (the wizard's pop-up windows belong to it).
 */
public class ddinitDialog extends CancelButtonDialog {
	public static ddinitDialog myDialog;

	DDInitMainPanel mainPane;

	public ddinitDialog(Frame owner) {
		super(owner, "DD Init");
		myDialog = this;
		mainPane = new DDInitMainPanel(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPane, BorderLayout.CENTER);
	}

	public void dispose() {
		if (myDialog == this)
			myDialog = null;
		super.dispose();
	}
}
