/*
 * Hosts a ConvertMainPanel, which is given this dialog, in the center of its content pane under a
 * fixed title.
 */
package jeus.tool.converter.weblogicxslt.ui;

import java.awt.BorderLayout;

import jeus.tool.common.CancelButtonDialog;

public class AutoConvertDialog extends CancelButtonDialog {
	private static final String fs = System.getProperty("file.separator");
	ConvertMainPanel mainPane = new ConvertMainPanel(this);

	public AutoConvertDialog() {
		this.setTitle("Conversion Utility");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPane, BorderLayout.CENTER);
	}
}
