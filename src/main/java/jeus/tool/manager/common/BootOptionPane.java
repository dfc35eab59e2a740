/*
 * Builds a panel with two bordered groups: a boot group with a dynamic checkbox and an xml/ser
 * mode choice, and an EJB group with a fast-reload checkbox. setInit lays out the controls and
 * must run before any value is set, because it fills the mode combo box. setInitValue and
 * setCompileReload then push values in, and isDynamic, isXML and isCompileReload read the current
 * choices back. The panel holds no copy of the values: each getter reads the Swing control
 * directly.
 */
package jeus.tool.manager.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;

/**
 * This pane is for showing Boot Option
 */
public class BootOptionPane extends ConfigPane {

	Translation translation = new Translation();

	/**
	 * Labels are translated once, at construction, in the language that is current at that moment.
	 */
	String LANGUAGE = WIOParameters.LANGUAGE;

	String dynamic_label = translation.getObject(LANGUAGE, "Dynamic");

	String bootMode_label = translation.getObject(LANGUAGE, "BootMode");

	String boot_label = translation.getObject(LANGUAGE, "BootTitle");
	String ejb_label = translation.getObject(LANGUAGE, "EJBTitle");

	String fastReload_label = translation.getObject(LANGUAGE, "FastReload");

	JLabel reloadCompileLB = new JLabel(fastReload_label);
	JCheckBox reloadCompileCB = new JCheckBox();

	JLabel bootLB = new JLabel(boot_label);
	JLabel ejbLB = new JLabel(ejb_label);


	JLabel dynLB = new JLabel(dynamic_label);
	JLabel modeLB = new JLabel(bootMode_label);

	JCheckBox dynCB = new JCheckBox();
	/**
	 * The order of its items is a contract with setInitValue and isXML: index 0 means xml and
	 * index 1 means ser.
	 */
	JComboBox modeCB = new JComboBox();

	JPanel backPane = new JPanel();

	public BootOptionPane() {
		try {
			setInit();
		} catch (Exception e) {
		}
	}

	/**
	 * setInit has to run first, because setSelectedIndex on an empty combo box throws
	 * IllegalArgumentException; here the catch below would absorb that exception and leave the
	 * values unset.
	 */
	public BootOptionPane(boolean isDynamic, boolean isXML) {
		try {
			setInit();
			setInitValue(isDynamic, isXML);
		} catch (Exception e) {
		}
	}

	public void setInit() throws Exception {
		Translation.setUIFont(new FontUIResource(WIOParameters.FONT,
		                                         Font.BOLD,
		                                         WIOParameters.FONT_SIZE));

		// Two rows and a column count of zero: with two components this gives one column, so the
		// boot and EJB groups stack vertically, one per row.
		backPane.setLayout(new GridLayout(2, 0));

		JPanel bootPane = new JPanel();
		JPanel ejbPane = new JPanel();

		bootPane.setLayout(new GridBagLayout());
		ejbPane.setLayout(new GridBagLayout());

		// Adding the items here, before any setInitValue call, gives the indexes 0 for xml and 1
		// for ser.
		modeCB.addItem("xml");
		modeCB.addItem("ser");

		// count is the GridBag row; it advances after each row of the boot group and restarts at 0
		// for the EJB group.
		int count = 0;

		// The title spans both columns (gridwidth 2) and has weightx 1.0, so it takes any extra
		// width; the other cells use weightx 0.
		bootPane.add(bootLB,
		             new GridBagConstraints(0,
		                                    count,
		                                    2,
		                                    1,
		                                    1.0,
		                                    0.0,
		                                    GridBagConstraints.CENTER,
		                                    GridBagConstraints.HORIZONTAL,
		                                    new Insets(5, 5, 5, 5),
		                                    0,
		                                    0));

		count++;

		// The label in column 0 and the checkbox in column 1 share row 1.
		bootPane.add(dynLB,
		             new GridBagConstraints(0,
		                                    count,
		                                    1,
		                                    1,
		                                    0.0,
		                                    0.0,
		                                    GridBagConstraints.CENTER,
		                                    GridBagConstraints.HORIZONTAL,
		                                    new Insets(5, 5, 5, 5),
		                                    0,
		                                    0));
		bootPane.add(dynCB,
		             new GridBagConstraints(1,
		                                    count,
		                                    1,
		                                    1,
		                                    0.0,
		                                    0.0,
		                                    GridBagConstraints.CENTER,
		                                    GridBagConstraints.HORIZONTAL,
		                                    new Insets(5, 5, 5, 5),
		                                    0,
		                                    0));

		count++;

		// Row 2 holds the boot mode label and its combo box.
		bootPane.add(modeLB,
		             new GridBagConstraints(0,
		                                    count,
		                                    1,
		                                    1,
		                                    0.0,
		                                    0.0,
		                                    GridBagConstraints.CENTER,
		                                    GridBagConstraints.HORIZONTAL,
		                                    new Insets(5, 5, 5, 5),
		                                    0,
		                                    0));
		bootPane.add(modeCB,
		             new GridBagConstraints(1,
		                                    count,
		                                    1,
		                                    1,
		                                    0.0,
		                                    0.0,
		                                    GridBagConstraints.CENTER,
		                                    GridBagConstraints.HORIZONTAL,
		                                    new Insets(5, 5, 5, 5),
		                                    0,
		                                    0));

		bootPane.setBorder(BorderFactory.createEtchedBorder());


		count = 0;

		// The EJB title repeats the constraints of the boot title: row 0, both columns, and the
		// extra width.
		ejbPane.add(ejbLB,
		            new GridBagConstraints(0,
		                                   count,
		                                   2,
		                                   1,
		                                   1.0,
		                                   0.0,
		                                   GridBagConstraints.CENTER,
		                                   GridBagConstraints.HORIZONTAL,
		                                   new Insets(5, 5, 5, 5),
		                                   0,
		                                   0));

		count++;
		// Row 1 of the EJB group holds the fast-reload label and its checkbox.
		ejbPane.add(reloadCompileLB,
		            new GridBagConstraints(0,
		                                   count,
		                                   1,
		                                   1,
		                                   0.0,
		                                   0.0,
		                                   GridBagConstraints.CENTER,
		                                   GridBagConstraints.HORIZONTAL,
		                                   new Insets(5, 5, 5, 5),
		                                   0,
		                                   0));
		ejbPane.add(reloadCompileCB,
		            new GridBagConstraints(1,
		                                   count,
		                                   1,
		                                   1,
		                                   0.0,
		                                   0.0,
		                                   GridBagConstraints.CENTER,
		                                   GridBagConstraints.HORIZONTAL,
		                                   new Insets(5, 5, 5, 5),
		                                   0,
		                                   0));


		ejbPane.setBorder(BorderFactory.createEtchedBorder());


		backPane.add(bootPane);
		backPane.add(ejbPane);

		backPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setLayout(new BorderLayout());
		// NORTH keeps the groups at their preferred height at the top instead of stretching them
		// over the whole pane.
		add(backPane, BorderLayout.NORTH);
	}

	/**
	 * true selects index 0 (xml) and false selects index 1 (ser); this needs the two combo items
	 * added by setInit.
	 */
	public void setInitValue(boolean isDynamic, boolean isXML) {
		dynCB.setSelected(isDynamic);

		if (isXML) {
			modeCB.setSelectedIndex(0);
		} else {
			modeCB.setSelectedIndex(1);
		}
	}

	public boolean isDynamic() {
		return dynCB.isSelected();
	}

	/**
	 * True only for index 0; index 1 and -1 (no selection) both give false.
	 */
	public boolean isXML() {
		if (modeCB.getSelectedIndex() == 0)
			return true;

		return false;
	}

	/**
	 * Sets only the checkbox; the value is kept nowhere else until a caller reads isCompileReload.
	 */
	public void setCompileReload(boolean isCompileReload) {
		reloadCompileCB.setSelected(isCompileReload);
	}

	public boolean isCompileReload() {
		return reloadCompileCB.isSelected();
	}


}
