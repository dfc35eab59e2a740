/*
 * Form panel for a method element of a descriptor, laid out as a grid. Its first row is a "set"
 * button, and each later row holds a label and a value editor for one schema sub-item, or a table
 * for a multi-valued item. The button asks ClassListHolder, through getMethodList and the panel's
 * external ID, for the known methods and shows them in a single-choice dialog. It then passes the
 * chosen Method through getXMLFromMethod into setValue, so the form is filled from that method.
 * Editors are registered in configManagerList under each item's name.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import jeus.descriptor.tool.Method;
import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.tool.manager.WIOParameters;

public class MethodInfoPanel extends ConfigContainerPanel {
	String LANGUAGE = WIOParameters.LANGUAGE;
	private Translation translation = new Translation();

	public MethodInfoPanel() {
		super();
	}

	public MethodInfoPanel(ConfigContainer desc) {
		super(desc);
	}

	/**
	 * pane_xml_y is the inherited grid-row counter, and it is advanced before every add, so each
	 * component lands on a fresh row after whatever the superclass already placed.
	 */
	public void setInitSubItems(ConfigItem[] subItems) {
		// add set button first.
		MethodSetButton setBT = new MethodSetButton(this);
		pane_xml_y++;
		basicPane.add(setBT, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		// This extra step leaves one row index unused between the button and the first item.
		pane_xml_y++;
		for (int i = 0; i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String required = subItem.getRequired();

			// Multi-valued items get no label: the single-column table spans both grid columns,
			// and its header is the translated item name.
			if (isMulti != null && isMulti.equals("true")) {
				// multi-valued items are shown as a table
				MultiItemTable mTable = new MultiItemTable();
				String[] colNames = { translation.getObject(
						WIOParameters.LANGUAGE, itemName) };
				mTable.setColumnNames(colNames);
				configManagerList.setPanel(itemName, mTable);
				pane_xml_y++;
				basicPane.add(mTable, new GridBagConstraints(0, pane_xml_y, 2,
						1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
						0, 0));
				continue;
			}

			// Empty defaults become null, so only a non-empty value preselects anything below.
			if (defaultValue == null || defaultValue.equals("")) {
				defaultValue = null;
			}
			String[] candValues = new String[0];
			if (itemType != null && itemType.equals("Choice")) {
				candValues = subItem.getCandidateValue();
			}

			JLabel itemLB;
			// A blank display name falls back to the item name, and either one is passed through
			// translation before it is shown.
			if (itemDisplayName == null || itemDisplayName.trim().equals("")) {
				itemLB = new JLabel(translation.getObject(
						WIOParameters.LANGUAGE, itemName));
			} else {
				itemLB = new JLabel(translation.getObject(
						WIOParameters.LANGUAGE, itemDisplayName));
			}

			if (required != null && required.equals("true")) {
				itemLB.setForeground(REQUIRED_COLOR);
			}
			pane_xml_y++;
			basicPane.add(itemLB, new GridBagConstraints(0, pane_xml_y, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
					0));

			// add the item value
			JComponent itemValueCmp = null;
			// A missing type is treated as "String", so untyped items get a text field like any
			// other unrecognised type.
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
				// Calling setSelectedItem after each add makes the default stick once it is in the
				// list, because a non-editable JComboBox ignores a value it does not contain. With
				// candidates "A","B" and default "B", "A" stays selected after the first pass and
				// "B" after the second.
				for (int j = 0; j < candValues.length; j++) {
					((JComboBox) itemValueCmp).addItem(candValues[j]);
					if (defaultValue != null) {
						((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
					}
				}
			} else {
				itemValueCmp = new JTextField();
				if (defaultValue != null) {
					((JTextField) itemValueCmp).setText(defaultValue);
				}
			}
			// The editor is wrapped and registered under the item name, and it sits in column 1 on
			// the same row as its label.
			ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
			this.configManagerList.setPanel(itemName, itemPanel);
			basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1,
					1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
					0));
		}
	}

	ArrayList methodList = new ArrayList();

	public void setMethodList(ArrayList values) {
		methodList = values;
	}

	/**
	 * Reloads the list from ClassListHolder on every call, replacing whatever setMethodList
	 * stored.
	 */
	public ArrayList getMethodList() {
		methodList = ClassListHolder.getAllMethods(getExternalID());
		return methodList;
	}

	public static class MethodSetButton extends JButton {
		String itemName;
		String value;

		private final MethodInfoPanel panel;

		public MethodSetButton(final MethodInfoPanel panel) {
			super("set");
			this.panel = panel;
			this.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showList();
				}
			});

			// The button is disabled when no methods are known at construction time, and showList
			// reloads and checks the list again on each click.
			panel.getMethodList();
			if (panel.methodList == null || panel.methodList.size() == 0) {
				this.setEnabled(false);
			}
		}

		public void showList() {
			panel.getMethodList();
			if (panel.methodList == null || panel.methodList.size() == 0) {
				return;
			}

			ConfigPane listPane = new ConfigPane();
			JList myList = new JList();
			myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			DefaultListModel myModel = new DefaultListModel();
			for (int i = 0; i < panel.methodList.size(); i++) {
				myModel.addElement(panel.methodList.get(i));
			}
			myList.setModel(myModel);
			listPane.setLayout(new BorderLayout());
			listPane.add(myList, BorderLayout.CENTER);

			ConfigDialog dlg = new ConfigDialog(listPane);
			dlg.showDialog();
			if (dlg.getOk() == false) {
				return;
			}
			// With nothing selected this is null, which getXMLFromMethod turns into a null tree
			// that is then passed to setValue.
			Method selectedMethod = (Method) myList.getSelectedValue();
			XMLTree methodInfoTree = panel.getXMLFromMethod(selectedMethod);
			panel.setValue(methodInfoTree);
		}
	}

	XMLTree getXMLFromMethod(Method methodInfo) {
		String DESCRIPTION = "description";
		String METHOD = "method";
		String EJB_NAME = "ejb-name";
		String METHOD_INTF = "method-intf";
		String METHOD_NAME = "method-name";
		String METHOD_PARAMS = "method-params";
		String METHOD_PARAM = "method-param";

		if (methodInfo == null) {
			return null;
		}
		XMLTree myTree = new XMLTree(METHOD);
		// Children are added in a fixed order: description, ejb-name, method-intf, method-name,
		// then method-params.
		XMLUtil.constructStrictSubtree(myTree, DESCRIPTION, methodInfo
				.getDescription());
		XMLUtil.constructStrictSubtree(myTree, EJB_NAME, methodInfo
				.getEJBName());
		XMLUtil.constructStrictSubtree(myTree, METHOD_INTF, methodInfo
				.getMethodIntf());
		XMLUtil.constructStrictSubtree(myTree, METHOD_NAME, methodInfo
				.getMethodName());

		// A null array adds no method-params element, while an empty array adds an empty one;
		// {"int","java.lang.String"} yields two method-param children in that order.
		String[] params = methodInfo.getMethodParams();
		if (params != null) {
			XMLTree methodParamsTree = new XMLTree(METHOD_PARAMS);
			for (int i = 0; i < params.length; i++) {
				XMLUtil.constructStrictSubtree(methodParamsTree, METHOD_PARAM,
						params[i]);
			}
			myTree.addElement(methodParamsTree);
		}
		return myTree;
	}
}
