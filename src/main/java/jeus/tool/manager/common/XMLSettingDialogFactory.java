package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

/**
 * Makes the dialog that lists what is wrong with the settings of an XML editor.
 */
public class XMLSettingDialogFactory {

	/** A dialog that lists the messages, or null when there are none. */
	public static ConfigDialog getDlg(Vector msgVector) {
		if (msgVector == null || msgVector.size() == 0)
			return null;
		ConfigPane pane = new ConfigPane();
		pane.setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(new JList(msgVector));
		scroll.setPreferredSize(new Dimension(450, 200));
		pane.add(scroll, BorderLayout.CENTER);
		ConfigDialog dlg = new ConfigDialog(pane);
		dlg.setTitle(new Translation().getObject(WIOParameters.LANGUAGE, "XMLSettingError"));
		dlg.removeCancel();
		return dlg;
	}
}
