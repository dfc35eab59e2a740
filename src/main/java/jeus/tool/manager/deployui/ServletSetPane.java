/*
 * Builds one row per configuration item: a label and an editor chosen by the item's type, with
 * multi-valued items shown as a one-column table. Each editor is stored in the inherited panelList
 * under the item name, which is how values are later read or set. Rows for "servlet-class" and
 * "jsp-file" also get a button that lists the classes or JSPs found in the file descriptor
 * registered for this panel's external ID, and writes the picked entry back through panelList.
 * Radio buttons switch which card of the exclusive layout is shown.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.ExclusiveConfigPanel;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.tool.manager.common.FileDirMapDescriptor;

public class ServletSetPane extends ExclusiveConfigPanel {

	public ServletSetPane(ConfigContainer anyConfig) {
		super(anyConfig);
	}

	/**
	 * Returns the row panel for one item; it must run before a list button for that item is used,
	 * since the button finds its editor through panelList.
	 */
	public JPanel getItemPanel(ConfigItem subItem) {
		JPanel backPanel = new JPanel();
		backPanel.setLayout(new GridBagLayout());

		String itemName = subItem.getName();
		String itemDisplayName = subItem.getDisplayName();
		String itemType = subItem.getItemType();
		String defaultValue = subItem.getDefaultValue();
		String isMulti = subItem.getMulti();
		String required = subItem.getRequired();

		// Multi-valued items get only a table whose column header is the display name, or the item
		// name if that is blank; no label or default is applied.
		if (isMulti != null && isMulti.equals("true")) {
			MultiItemTable mTable = new MultiItemTable();
			String multiItemDisplay = itemName;
			if (itemDisplayName != null && !itemDisplayName.trim().equals("")) {
				multiItemDisplay = itemDisplayName;
			}
			String[] colNames = { multiItemDisplay };
			mTable.setColumnNames(colNames);

			panelList.put(itemName, mTable);
			// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the table fills the rest of the
			// row.
			backPanel.add(mTable, new GridBagConstraints(1, 0, 0, 1, 9.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

			return backPanel;
		}

		// An empty default is turned into null so later checks need only one test and no blank
		// text is put into editors.
		if (defaultValue == null || defaultValue.equals("")) {
			defaultValue = null;
		}

		String[] candValues = new String[0];
		if (itemType != null && itemType.equals("Choice")) {
			candValues = subItem.getCandidateValue();
		}

		String labelName = "";
		if (itemDisplayName != null && !itemDisplayName.trim().equals("")) {
			labelName = itemDisplayName;
		} else {
			labelName = itemName;
		}
		JLabel itemLB = new JLabel(new StringBuffer().append("  ").append(labelName).append("  ").toString());
		if (required != null && required.equals("true")) {
			itemLB.setForeground(REQUIRED_COLOR);
		}
		backPanel.add(itemLB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		JComponent itemValueCmp = null;
		// Items without a type are treated as plain strings and get a text field.
		if (itemType == null) {
			itemType = "String";
		}
		if (itemType.equals("Boolean")) {
			itemValueCmp = new JCheckBox();
			if (defaultValue != null && defaultValue.equals("true")) {
				((JCheckBox) itemValueCmp).setSelected(true);
			}
		} else if (itemType.equals("Choice")) {
			itemValueCmp = new JComboBox();

			// setSelectedItem on a non-editable combo box only changes the selection when the
			// value is already in the list, so calling it each pass selects the default once it is
			// added; if the default is not a candidate the first item stays selected.
			for (int j = 0; j < candValues.length; j++) {
				((JComboBox) itemValueCmp).addItem(candValues[j]);

				if (defaultValue != null) {
					((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
				}
			}

		} else if (itemType.equals("Empty")) {
			// An "Empty" item shows a box that is fixed as checked and cannot be changed.
			JCheckBox myCheck = new JCheckBox();
			myCheck.setSelected(true);
			myCheck.setEnabled(false);
			itemValueCmp = myCheck;
		} else {
			// Any other type falls back to a text field holding the default.
			itemValueCmp = new JTextField();
			if (defaultValue != null) {
				((JTextField) itemValueCmp).setText(defaultValue);
			}
		}

		// The editor is registered under the item name, replacing any earlier entry with the same
		// name.
		ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
		panelList.put(itemName, itemPanel);
		itemPanel.setType(itemType);
		itemPanel.setDefaultValue(defaultValue);

		// Weights 8.8 and 0.2 give the editor nearly all extra width and leave the button narrow.
		if (itemName.equals("servlet-class") || itemName.equals("jsp-file")) {
			ServletListButton slBT = new ServletListButton(this, itemName);
			backPanel.add(itemPanel, new GridBagConstraints(1, 0, 1, 1, 8.8,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			backPanel.add(slBT, new GridBagConstraints(2, 0, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		} else {
			backPanel.add(itemPanel, new GridBagConstraints(1, 0, 0, 1, 9.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}

		return backPanel;
	}

	/**
	 * Walks the radio buttons in group order and shows the card named at the same index in
	 * excludeList, so both must list the choices in the same order.
	 */
	public void actionPerformed(ActionEvent e) {
		int index = 0;
		for (Enumeration elements = bg.getElements(); elements.hasMoreElements();) {
			JRadioButton myButton = (JRadioButton) elements.nextElement();
			if (myButton.isSelected()) {
				CardLayout cl = (CardLayout) (cardPane.getLayout());
				cl.show(cardPane, (String) excludeList.get(index));
			}
			index++;
		}
	}

	/**
	 * Returns null when no descriptor is registered for this panel's external ID; getJspList below
	 * behaves the same way.
	 */
	public ArrayList getClassList() {
		FileDirMapDescriptor fdesc = ClassListHolder
				.getFileDescriptor(getExternalID());
		if (fdesc == null) {
			return null;
		}
		return fdesc.getClassList();
	}

	public ArrayList getJspList() {
		FileDirMapDescriptor fdesc = ClassListHolder
				.getFileDescriptor(getExternalID());
		if (fdesc == null) {
			return null;
		}
		return fdesc.getJSPList();
	}

	/**
	 * The list is fetched once when the button is built, so later changes to the descriptor are
	 * not seen by this button.
	 */
	public static class ServletListButton extends JButton {
		String itemName;
		String value;
		ArrayList classList;
		private final ServletSetPane owner;

		public ServletListButton(ServletSetPane owner, String itemName) {
			super("set");
			this.owner = owner;
			classList = null;
			this.itemName = itemName;

			if (itemName.equals("servlet-class")) {
				classList = owner.getClassList();
			} else {
				classList = owner.getJspList();
			}

			// With no entries to offer, the button is disabled rather than opening an empty list.
			if (classList == null || classList.size() == 0) {
				setEnabled(false);
			}
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showList();
				}
			});
		}

		/**
		 * Shows the entries in a single-selection list inside a dialog and copies the picked one
		 * into the item's editor.
		 */
		public void showList() {
			if (classList == null || classList.size() == 0) {
				return;
			}
			ConfigPane listPane = new ConfigPane();

			JList myList = new JList();
			myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			DefaultListModel myModel = new DefaultListModel();
			for (int i = 0; i < classList.size(); i++) {
				myModel.addElement(classList.get(i));
			}
			myList.setModel(myModel);

			listPane.setLayout(new BorderLayout());
			listPane.add(myList, BorderLayout.CENTER);

			ConfigDialog dlg = new ConfigDialog(listPane);
			dlg.showDialog();

			// Nothing is written unless the dialog reports OK.
			if (!dlg.getOk()) {
				return;
			}
			// getSelectedValue returns null when OK is pressed with no entry picked, and that null
			// is passed on to setValue.
			String selectedValue = (String) myList.getSelectedValue();

			ConfigItemPanel itemPanel = (ConfigItemPanel) owner.panelList
					.get(itemName);
			itemPanel.setValue(selectedValue);
		}
	}
}
