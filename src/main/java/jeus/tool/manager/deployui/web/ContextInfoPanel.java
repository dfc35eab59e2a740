/*
 * Builds the tabbed editor for a web context's settings from schema items, then fills it from a
 * configuration tree. setInitSubItems puts a label and an input for every item on a "general" tab,
 * and registers each input in the inherited configManagerList under the item's name. setValue
 * loads an XMLTree. clearBaboTab then drops the env, ejb-ref, res-ref and res-env-ref tabs when
 * the loaded tree has no elements of that name. Row placement uses two counters: this class's
 * general_y and the inherited pane_xml_y.
 */
package jeus.tool.manager.deployui.web;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;

public class ContextInfoPanel extends ConfigContainerPanel {
	/**
	 * Recreated on each setInitSubItems call and added to tabPane as the "general" tab.
	 */
	JPanel basicPane;

	/**
	 * Grid row of the last core item on basicPane. Row 0 holds the "general" heading, and the
	 * counter is never reset between calls.
	 */
	int general_y = 0;

	public ContextInfoPanel() {

	}

	public ContextInfoPanel(ConfigContainer desc) {
		super(desc);
		// The listener is empty, so switching tabs triggers nothing here.
		tabPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		});
	}

	/**
	 * A value that is not an XMLTree skips loading, but clearBaboTab still runs against whatever
	 * config object was set before, and casts it to XMLTree.
	 */
	@Override
	public void setValue(Object val) {
		if (val instanceof XMLTree) {
			XMLTree valTree = (XMLTree) val;
			setConfigurationValue(valTree);
			setConfigObject(valTree);
		}

		clearBaboTab();
		repaint();
	}

	/**
	 * Tabs are found by title, so a tab is only removed when its title equals the element name.
	 * indexOfTab returns -1 for a missing title, which makes repeat calls harmless. The env tab
	 * goes when getElements returns null or an empty vector; the other three go when no first
	 * element exists.
	 */
	public void clearBaboTab() {
		XMLTree valTree = (XMLTree) getConfigObject();
		Vector envTrees = valTree.getElements("env");
		if (envTrees == null || envTrees.size() == 0) {
			int tabid = tabPane.indexOfTab("env");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}

		XMLTree ejbRefTree = valTree.getFirstElement("ejb-ref");
		if (ejbRefTree == null) {
			int tabid = tabPane.indexOfTab("ejb-ref");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}

		XMLTree resRefTree = valTree.getFirstElement("res-ref");
		if (resRefTree == null) {
			int tabid = tabPane.indexOfTab("res-ref");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}

		XMLTree resEnvRefTree = valTree.getFirstElement("res-env-ref");
		if (resEnvRefTree == null) {
			int tabid = tabPane.indexOfTab("res-env-ref");
			if (tabid != -1) {
				tabPane.removeTabAt(tabid);
			}
		}

	}

	/**
	 * Builds one input per schema item. The input type follows the item type: "Boolean" gives a
	 * check box, "Choice" a combo box, anything else a text field.
	 */
	public void setInitSubItems(ConfigItem[] subItems) {
		basicPane = new JPanel();
		basicPane.setLayout(new GridBagLayout());

		basicPane.add(new JLabel("general"), new GridBagConstraints(0, general_y, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		tabPane.addTab("general", basicPane);

		for (int i = 0; i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String[] candValues = null;
			subItem.getMulti();
			String required = subItem.getRequired();

			// An empty default is treated like no default, so nothing is preselected or prefilled.
			if (defaultValue == null || defaultValue.equals("")) {
				defaultValue = null;
			}

			// Only Choice items read candidate values. Every other type gets an empty array, so
			// the combo loop never runs for them.
			if (itemType == null || !itemType.equals("Choice")) {
				candValues = new String[0];
			} else {
				candValues = subItem.getCandidateValue();
			}

			String labelName = "";
			// A blank display name falls back to the raw item name.
			if (itemDisplayName != null && !itemDisplayName.trim().equals("")) {
				labelName = itemDisplayName;
			} else {
				labelName = itemName;
			}

			JLabel itemLB = new JLabel(labelName);
			if (required != null) {
				if (required.equals("true")) {
					itemLB.setForeground(ConfigContainerPanel.REQUIRED_COLOR);
				}
			}

			// pane_xml_y advances once for every item, core or not, and once more at 179 for
			// non-core items.
			pane_xml_y++;

			JComponent itemValueCmp = null;
			// A missing type is handled as "String", which ends in the text-field branch.
			if (itemType == null) {
				itemType = "String";
			}

			if (itemType.equals("Boolean")) {
				itemValueCmp = new JCheckBox();
				if (defaultValue != null) {
					if (defaultValue.equals("true")) {
						((JCheckBox) itemValueCmp).setSelected(true);
					}
				}
			} else {
				// setSelectedItem on a non-editable combo only takes effect once the default is
				// among the added items. A default missing from the candidates leaves the first
				// candidate selected.
				if (itemType.equals("Choice")) {
					itemValueCmp = new JComboBox();
					for (int j = 0; j < candValues.length; j++) {
						((JComboBox) itemValueCmp).addItem(candValues[j]);
						if (defaultValue != null) {
							((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
						}
					}
				} else {
					itemValueCmp = new JTextField();
					// the context name is shown but not editable
					if (itemName.equals("context-name")) {
						itemValueCmp.setEnabled(false);
					}

					if (defaultValue != null) {
						((JTextField) itemValueCmp).setText(defaultValue);
					}
				}
			}

			// The wrapper records the resolved type and default, and is registered under the item
			// name so the value can be found by that name.
			ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
			itemPanel.setType(itemType);
			itemPanel.setDefaultValue(defaultValue);
			configManagerList.setPanel(itemName, itemPanel);

			// core context items use the general_y rows, all others the pane_xml_y rows
			if (itemName.equals("context-name") || itemName.equals("context-path") || itemName.equals("docbase") || itemName.equals("enable-jsp") || itemName.equals("web-service-url")
					|| itemName.equals("max-instance-pool-size")) {
				// Incremented before use, so the first core item lands on row 1 below the heading.
				general_y++;
				basicPane.add(itemLB, new GridBagConstraints(0, general_y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				basicPane.add(itemPanel, new GridBagConstraints(1, general_y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			} else {
				pane_xml_y++;
				basicPane.add(itemLB, new GridBagConstraints(0, pane_xml_y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			}
		}
	}
}
