/*
 * Builds one form row per configuration sub-item of a bean. Each row has a label in column 0 and
 * an input in column 1, and the class-name items also get a "set" button in column 2. Multi-valued
 * items get a table spanning two columns instead. Each input is registered in configManagerList
 * under its item name, and the button later fetches it from there by that name to write a chosen
 * class. The class list comes from ClassListHolder, keyed by the panel's external ID.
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

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.tool.manager.common.FileDirMapDescriptor;

public class EJBBeanPanel extends ConfigContainerPanel
{

	public EJBBeanPanel()
	{
		super();
	}

	public EJBBeanPanel(ConfigContainer desc)
	{
		super(desc);
	}

	/** Setting subItems by find element data */
	public void setInitSubItems(ConfigItem[] subItems)
	{
		for (int i = 0; i < subItems.length; i++)
		{
			ConfigItem subItem = subItems[i];
			// When the panel has an external ID, each sub-item's global ID is overwritten with it
			// before any component is built for that item.
			if (externalID != null)
				subItem.setGlobalID(externalID);
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String required = subItem.getRequired();
			// Only the exact string "true" makes an item multi-valued; its table takes gridwidth
			// 2, so it covers both the label and the value column of its row.
			if (isMulti != null && isMulti.equals("true"))
			{
				MultiItemTable mTable = new MultiItemTable();
				String[] colNames =
				{ itemName };
				mTable.setColumnNames(colNames);
				configManagerList.setPanel(itemName, mTable);
				// pane_xml_y is the shared row counter; it is incremented before each add so every
				// item starts a new row below the previous one.
				pane_xml_y++;
				basicPane.add(mTable, new GridBagConstraints(0, pane_xml_y, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			}
			else
			{
				// An empty default is treated as no default, so the text field stays blank, the
				// check box stays clear and no combo entry is forced.
				if (defaultValue != null)
				{
					if (defaultValue.equals(""))
						defaultValue = null;
				}
				// Candidate values are fetched only for "Choice"; every other type keeps the empty
				// array, so the combo loop below never runs for them.
				String[] candValues = new String[0];
				if (itemType != null)
				{
					if (itemType.equals("Choice"))
						candValues = subItem.getCandidateValue();
				}
				JLabel itemLB;
				// A missing or whitespace-only display name falls back to the raw item name.
				if (itemDisplayName == null || itemDisplayName.trim().equals(""))
					itemLB = new JLabel(itemName);
				else
					itemLB = new JLabel(itemDisplayName);
				if (required != null)
					if (required.equals("true"))
						itemLB.setForeground(REQUIRED_COLOR);
				pane_xml_y++;
				basicPane.add(itemLB, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				// value component
				JComponent itemValueCmp = null;
				// A missing type is treated as "String", which falls through to the text-field
				// branch.
				if (itemType == null)
					itemType = "String";
				if (itemType.equals("Boolean"))
				{
					itemValueCmp = new JCheckBox();
					if (defaultValue != null)
						if (defaultValue.equals("true"))
							((JCheckBox) itemValueCmp).setSelected(true);
				}
				else if (itemType.equals("Choice"))
				{
					itemValueCmp = new JComboBox();
					// setSelectedItem runs after each add; on a non-editable combo it only takes
					// effect once the default is among the added items. If the default never
					// appears, the first candidate stays selected.
					for (int j = 0; j < candValues.length; j++)
					{
						((JComboBox) itemValueCmp).addItem(candValues[j]);
						if (defaultValue != null)
						{
							((JComboBox) itemValueCmp).setSelectedItem(defaultValue);
						}
					}
				}
				else
				{
					itemValueCmp = new JTextField();
					if (defaultValue != null)
						((JTextField) itemValueCmp).setText(defaultValue);
				}
				ConfigItemPanel itemPanel = new ConfigItemPanel(itemValueCmp);
				// Registration under the item name is what lets ClassListButton.showList find this
				// panel and write the chosen class into it.
				configManagerList.setPanel(itemName, itemPanel);
				basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				// Special button
				if (itemName.equals("local-home") ||
						itemName.equals("local") ||
						itemName.equals("remote") ||
						itemName.equals("home") ||
						itemName.equals("ejb-class"))
				{
					// Only local-home, local, remote, home and ejb-class get a button, placed in
					// column 2 of the same row as the value.
					ClassListButton clBT = new ClassListButton(this, itemName);
					basicPane.add(clBT, new GridBagConstraints(2, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				}
			}
		}
		// Rows here use up to three grid columns: label, value and button.
		setXIndexMax(3);
	}

	public ArrayList getClassList()
	{
		// Returns null when no descriptor is registered for this panel's external ID; otherwise it
		// returns the descriptor's class list as is.
		FileDirMapDescriptor fdesc = ClassListHolder.getFileDescriptor(getExternalID());
		if (fdesc == null)
			return null;
		return fdesc.getClassList();
	}

	/**
	 * Opens a single-selection list of the panel's classes and copies the chosen entry into the
	 * input registered under itemName.
	 */
	public static class ClassListButton extends JButton
	{
		String itemName;
		String value;
		private final EJBBeanPanel panel;

		public ClassListButton(EJBBeanPanel panel, String itemName)
		{
			super("set");
			this.panel = panel;
			this.itemName = itemName;
			ArrayList classList = panel.getClassList();
			// The enabled state is decided once, at construction. Nothing in this class re-enables
			// the button if a class list is registered later.
			if (classList == null || classList.size() == 0)
			{
				super.setEnabled(false);
			}
			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showList();
				}
			});
		}

		public void showList()
		{
			// The list is read again at click time and the method returns silently when it is
			// empty.
			ArrayList classList = panel.getClassList();
			if (classList == null || classList.size() == 0)
			{
				return;
			}
			ConfigPane listPane = new ConfigPane();
			JList myList = new JList();
			myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			DefaultListModel myModel = new DefaultListModel();
			for (int i = 0; i < classList.size(); i++)
			{
				myModel.addElement(classList.get(i));
			}
			myList.setModel(myModel);
			listPane.setLayout(new BorderLayout());
			listPane.add(myList, BorderLayout.CENTER);
			ConfigDialog dlg = new ConfigDialog(listPane);
			dlg.showDialog();
			// On cancel the input keeps its current value.
			if (dlg.getOk() == false)
				return;
			// If OK is pressed with no row selected, getSelectedValue returns null, and that null
			// is passed to setValue.
			String selectedValue = (String) myList.getSelectedValue();
			ConfigItemPanel itemPanel = (ConfigItemPanel) panel.configManagerList.getPanel(itemName);
			itemPanel.setValue(selectedValue);
		}
	}
}
