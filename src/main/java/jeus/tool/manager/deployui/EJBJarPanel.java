/*
 * Builds the same label/value rows as the bean form for jar-level items, with a "set" button only
 * beside "ejb-client-jar". The button opens a multi-select dialog over the classes registered for
 * this panel's external ID and stores the picks in clientJarList. That list is shared state: the
 * dialog preloads it, the setters replace it, and getClientJarList returns it. getClientJarList
 * also links the two values, throwing when a client jar name is set but no class is selected.
 */
package jeus.tool.manager.deployui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jeus.tool.common.ConfigDialog;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigItemPanel;
import jeus.tool.configui.MultiItemTable;
import jeus.tool.configui.MultiSelectTable;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.common.FileDirMapDescriptor;

public class EJBJarPanel extends ConfigContainerPanel
{
	/**
	 * Holds the classes chosen for the client jar. It starts empty and is replaced as a whole by
	 * the setters or by the dialog, never edited in place.
	 */
	Vector clientJarList = new Vector();

	public EJBJarPanel()
	{
		super();
	}

	public EJBJarPanel(ConfigContainer desc)
	{
		super(desc);
	}

	public void setInitSubItems(ConfigItem[] subItems)
	{
		for (int i = 0; i < subItems.length; i++)
		{
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			String itemDisplayName = subItem.getDisplayName();
			String itemType = subItem.getItemType();
			String defaultValue = subItem.getDefaultValue();
			String isMulti = subItem.getMulti();
			String required = subItem.getRequired();
			// Only the exact string "true" marks a multi-valued item; its table spans the label
			// and value columns on its own row.
			if (isMulti != null && isMulti.equals("true"))
			{
				MultiItemTable mTable = new MultiItemTable();
				String[] colNames =
				{ itemName };
				mTable.setColumnNames(colNames);
				configManagerList.setPanel(itemName, mTable);
				// pane_xml_y is incremented before each add, so every item starts a new row.
				pane_xml_y++;
				basicPane.add(mTable, new GridBagConstraints(0, pane_xml_y, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			}
			else
			{
				// An empty default counts as no default for all three input kinds below.
				if (defaultValue != null)
				{
					if (defaultValue.equals(""))
						defaultValue = null;
				}
				String[] candValues = new String[0];
				if (itemType != null)
				{
					if (itemType.equals("Choice"))
						candValues = subItem.getCandidateValue();
				}
				JLabel itemLB;
				// A blank or missing display name falls back to the raw item name.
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
				// A missing type falls through to a text field.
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
					for (int j = 0; j < candValues.length; j++)
					{
						((JComboBox) itemValueCmp).addItem(candValues[j]);
						// The default becomes the selection only once it has been added; if it is
						// absent from the candidates, the first entry stays selected.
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
				// The client jar input is registered as "ejb-client-jar", the name
				// getClientJarList and the button both look up.
				configManagerList.setPanel(itemName, itemPanel);
				basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				// Special button
				if (itemName.equals("ejb-client-jar"))
				{
					// Only the "ejb-client-jar" row gets a button, in column 2 of the same row.
					ClientJarListButton clBT = new ClientJarListButton(this, itemName);
					basicPane.add(clBT, new GridBagConstraints(2, pane_xml_y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				}
			}
		}
		setXIndexMax(3);
	}

	// method for ClientJarListButton
	public Vector getClassList()
	{
		// Returns null when no descriptor is registered; otherwise it returns a new Vector copy of
		// the class list, so callers can change it without touching the descriptor.
		FileDirMapDescriptor fdesc = ClassListHolder.getFileDescriptor(getExternalID());
		if (fdesc == null)
			return null;
		return new Vector(fdesc.getClassList());
	}

	public Vector getClientJarList() throws WIOToolException
	{
		// This relies on setInitSubItems having already registered an "ejb-client-jar" input.
		ConfigItemPanel clientJarPanel = (ConfigItemPanel) configManagerList.getPanel("ejb-client-jar");
		String value = (String) clientJarPanel.getValue();
		// A blank name means no client jar, so the list is returned unchecked. That list may be
		// empty, or null if the Vector setter stored null.
		if (value == null || value.trim().equals(""))
			return clientJarList;
		// A name with no selection fails. For example, the name "client.jar" with an empty list
		// throws instead of returning.
		if (clientJarList == null || clientJarList.size() == 0)
			throw new WIOToolException("At least one entry must be selected for Client Jar");
		return clientJarList;
	}

	public void setClientJarList(String[] valueList)
	{
		// A null array is ignored and the previous list is kept.
		if (valueList == null)
			return;
		// A new Vector is filled element by element, so later writes to the array do not reach
		// clientJarList.
		Vector jarList = new Vector();
		for (int i = 0; i < valueList.length; i++)
		{
			jarList.add(valueList[i]);
		}
		this.clientJarList = jarList;
	}

	public void setClientJarList(Vector valueList)
	{
		// Stores the given reference without copying, and accepts null.
		this.clientJarList = valueList;
	}

	public static class ClientJarListButton extends JButton
	{
		String itemName;
		String value;
		private final EJBJarPanel panel;

		/**
		 * Unlike ClassListButton, this button is always enabled; its preconditions are checked on
		 * each click instead.
		 */
		public ClientJarListButton(EJBJarPanel panel, String itemName)
		{
			super("set");
			this.panel = panel;
			this.itemName = itemName;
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
			ConfigItemPanel itemPanel = (ConfigItemPanel) panel.configManagerList.getPanel(itemName);
			String value = (String) itemPanel.getValue();
			// A client jar name must be entered before classes can be chosen.
			if (value == null || value.equals(""))
			{
				JOptionPane.showMessageDialog(this, "Set 'EJB Client Jar Name' first..");
				return;
			}
			Vector classList = panel.getClassList();
			if (classList == null || classList.size() == 0)
			{
				JOptionPane.showMessageDialog(this, "No Class List available");
				return;
			}
			// getClassList is called again here, so the table gets its own fresh copy of the class
			// list.
			MultiSelectTable selectList = new MultiSelectTable(panel.getClassList());
			selectList.setPreferredSize(new Dimension(340, 200));
			// The current selection is preloaded, so reopening the dialog shows the earlier picks.
			selectList.setValue(panel.clientJarList);
			selectList.setTitle("Class selection for Client Jar");
			ConfigDialog dlg = new ConfigDialog(selectList);
			dlg.showDialog();
			if (dlg.getOk() == false)
				return;
			// On OK the table's value replaces clientJarList; on cancel the old list stays.
			panel.clientJarList = (Vector) selectList.getValue();
		}
	}
}
