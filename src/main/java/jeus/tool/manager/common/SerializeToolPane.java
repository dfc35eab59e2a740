/*
 * Swing panel for choosing what to serialize: a source path, picked through a file chooser or
 * typed, and a descriptor type chosen by one of three radio buttons, each paired with a combo box.
 * Only the combo box of the selected radio button is enabled, and actionPerformed keeps that in
 * step when the selection changes. Callers read the result through getSourcePath and
 * serializeType, whose codes all appear in SerializeHandler.typeList, which is the form
 * SerializeHandler.serialize(String, int) expects.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

/**
 * The <code>SerializeToolPane</code> provides an object serialization tool.
 * 
 * @see SerializeHandler
 */
public class SerializeToolPane extends ConfigPane implements ActionListener {
	Translation translation = new Translation();

	String LANGUAGE = WIOParameters.LANGUAGE;

	String set_label = translation.getObject(LANGUAGE, "Set");

	JPanel backPane = new JPanel();

	JButton sourceBT = new JButton(set_label);

	JTextField sourceTF = new JTextField();

	String admin_label = translation.getObject(LANGUAGE, "Admin");

	String moduleDD_label = translation.getObject(LANGUAGE, "ModuleDD");

	String jeusDD_label = translation.getObject(LANGUAGE, "JeusDD");

	JRadioButton adminRB = new JRadioButton(admin_label);

	JRadioButton moduleRB = new JRadioButton(moduleDD_label);

	JRadioButton jeusddRB = new JRadioButton(jeusDD_label);

	ButtonGroup bg = new ButtonGroup();

	JComboBox adminCB = new JComboBox();

	JComboBox moduleCB = new JComboBox();

	JComboBox jeusddCB = new JComboBox();

	JFrame myFrame;

	/**
	 * Combo labels are matched by position with adminType, so "system" maps to the first code and
	 * "security" to the last; reordering one array without the other changes which converter is
	 * used.
	 */
	String[] adminItemString = { "system", "ejb main", "web main", "jms main",
			"jnlp resource", "security" };

	String[] moduleItemString = { "ejb-jar", "web-app", "application",
			"app-client", "connector" };

	String[] jeusddItemString = { "jeus-ejb-dd", "jeus-web-dd",
			"jeus-client-dd" };

	/**
	 * Each code here and in moduleType and jeusddType appears in SerializeHandler.typeList; a code
	 * missing there would make serialize(String, int) throw.
	 */
	int[] adminType = { 1, 2, 4, 3, 601, 7 };

	int[] moduleType = { 1100, 1101, 1103, 1102, 1105 };

	int[] jeusddType = { 1000, 1002, 1001 };

	/**
	 * Extension filter handed to the file chooser in actionPerformed.
	 */
	public final static String[] EXTENSION = { "xml" };

	/**
	 * Construct SerializeToolPane with Frame.
	 * 
	 * @param parentFrame
	 */
	public SerializeToolPane(JFrame parentFrame) {
		myFrame = parentFrame;
		try {
			setInit();
		} catch (Exception e) {
		}
	}

	/**
	 * Initialization of this class.
	 * 
	 * @throws Exception
	 */
	public void setInit() throws Exception {
		Translation.setUIFont(new FontUIResource(
				WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

		setLayout(new BorderLayout());
		add(backPane);

		// Grouping makes the three radio buttons mutually exclusive, which serializeType relies on
		// when it tests them in order.
		bg.add(adminRB);
		bg.add(moduleRB);
		bg.add(jeusddRB);

		adminRB.addActionListener(this);
		moduleRB.addActionListener(this);
		jeusddRB.addActionListener(this);

		sourceBT.addActionListener(this);

		// This start state matches the admin branch of actionPerformed; setSelected fires no
		// ActionEvent, so the combo boxes are enabled here by hand.
		adminRB.setSelected(true);
		adminCB.setEnabled(true);
		moduleCB.setEnabled(false);
		jeusddCB.setEnabled(false);

		// Items are added in the same order as the matching type arrays, so a combo index can be
		// used directly as an index into them.
		for (int i = 0; i < adminItemString.length; i++)
			adminCB.addItem(adminItemString[i]);
		for (int i = 0; i < moduleItemString.length; i++)
			moduleCB.addItem(moduleItemString[i]);
		for (int i = 0; i < jeusddItemString.length; i++)
			jeusddCB.addItem(jeusddItemString[i]);

		backPane.setLayout(new GridBagLayout());
		String serializeOption_label = this.translation.getObject(LANGUAGE,
				"SerializeOption");
		JLabel serL = new JLabel(serializeOption_label);
		// The label spans both grid columns in row 0; rows 1 to 4 put the button or radio button
		// in column 0 and its text field or combo box in column 1.
		backPane.add(serL, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		backPane.add(sourceBT, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		backPane.add(sourceTF, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		backPane.add(adminRB, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		backPane.add(adminCB, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		backPane.add(moduleRB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		backPane.add(moduleCB, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		backPane.add(jeusddRB, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		backPane.add(jeusddCB, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

	}

	/**
	 * Handles the source button and the type radio buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sourceBT) {
			String openSource_label = translation.getObject(LANGUAGE,
					"OpenSource");
			DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(
					openSource_label, false, true);
			// Directories can be selected too, so the path placed in the text field is not always
			// an XML file.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setFilteringExtension(EXTENSION, "xml file");
			int returnVal = fileChooser.showFileDialog(myFrame, null);
			// Cancelling or closing the dialog leaves the current text field value unchanged.
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;
			File sourceFile = fileChooser.getSelectedFile();
			if (sourceFile == null)
				return;
			sourceTF.setText(sourceFile.getPath());
		}

		// A radio button click enables only its own combo box, so the user can change just the
		// list that serializeType will read.
		if (e.getSource() == adminRB || e.getSource() == moduleRB
				|| e.getSource() == jeusddRB) {
			if (adminRB.isSelected()) {
				adminCB.setEnabled(true);
				moduleCB.setEnabled(false);
				jeusddCB.setEnabled(false);

			} else if (moduleRB.isSelected()) {
				adminCB.setEnabled(false);
				moduleCB.setEnabled(true);
				jeusddCB.setEnabled(false);

			} else if (jeusddRB.isSelected()) {
				adminCB.setEnabled(false);
				moduleCB.setEnabled(false);
				jeusddCB.setEnabled(true);

			}
		}
	}

	/**
	 * Returns Serialize Source File Path.
	 */
	public String getSourcePath() {
		String source = sourceTF.getText();
		// Whitespace-only input counts as empty and gives null; otherwise the text is returned
		// untrimmed.
		if (source.trim().equals(""))
			return null;
		else
			return source;
	}

	/**
	 * Returns Serialize Type.
	 */
	public int serializeType() {
		// The selected index maps to a code in the array that parallels the enabled combo box; for
		// example, "web-app" is index 1 in moduleCB, giving 1101. The final 0 is reached only if
		// no radio button is selected.
		if (adminRB.isSelected()) {
			int index = adminCB.getSelectedIndex();
			return adminType[index];
		} else if (moduleRB.isSelected()) {
			int index = moduleCB.getSelectedIndex();
			return moduleType[index];
		} else if (jeusddRB.isSelected()) {
			int index = jeusddCB.getSelectedIndex();
			return jeusddType[index];
		}
		return 0;
	}
}
