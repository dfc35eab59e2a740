/*
 * Lets the user pick a directory from a FileSystemTree in a modal dialog with OK and Cancel
 * buttons. OK stores the tree's selected file in a static field shared by all instances. Both
 * buttons then record the dialog size in static fields and dispose the dialog.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.tree.FileSystemTree;

public class DirectoryDialog extends CancelButtonDialog{

	FileSystemTree fTree = new FileSystemTree();

	JButton okBT = new JButton();
	JButton cancelBT = new JButton();

	/**
	 * Static, so getSelectedDirectory after a Cancel returns the directory chosen in an earlier
	 * dialog, or null if OK has never been pressed.
	 */
	static File selectedDir = null;
	/**
	 * Hold the width and height of the last closed dialog, starting at 240 and 300.
	 */
	static int lastX = 240;
	static int lastY = 300;

    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;
	String chooseDir_label = translation.getObject(LANGUAGE, "ChooseDir");
	String cancel_label = translation.getObject(LANGUAGE, "Cancel");
	String ok_label = translation.getObject(LANGUAGE, "JOK");

	public DirectoryDialog() {
		try {
			setInit();
		} catch(Exception e) {
		}
	}

	public void setInit() throws Exception {

        // Passes a bold font of the configured face and size to Translation.setUIFont before the
        // buttons get their labels.
        Translation.setUIFont (new FontUIResource(WIOParameters.FONT,Font.BOLD,WIOParameters.FONT_SIZE));
        setTitle(chooseDir_label);
        setModal(true);

        JPanel jPanel1 = new JPanel();

        jPanel1.setLayout(new FlowLayout());

        cancelBT.setText(cancel_label);
        cancelBT.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelBT_actionPerformed(e);
                }
            });

        okBT.setText(ok_label);
        okBT.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okBT_actionPerformed(e);
                }
            });

        getContentPane().add(fTree, BorderLayout.CENTER);
        getContentPane().add(jPanel1,BorderLayout.SOUTH);

        jPanel1.setPreferredSize(new Dimension(270,50));

        jPanel1.add(okBT,null);
        jPanel1.add(cancelBT,null);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
	}
	/* ************************************* Listeners ************************************* */

	void cancelBT_actionPerformed(ActionEvent e) {
	    setCanceled();
	    lastX = getWidth();
	    lastY = getHeight();
		dispose();
	}

	void okBT_actionPerformed(ActionEvent e) {

		// Takes the tree's current selection as the result before the size is recorded and the
		// dialog is closed.
		selectedDir = fTree.getSelectedFile();
		lastX = getWidth();
		lastY = getHeight();
		setOk();
		dispose();
	}

	public File getSelectedDirectory() {
		return selectedDir;
	}
}
