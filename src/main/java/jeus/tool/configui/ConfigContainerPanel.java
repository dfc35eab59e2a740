/*
 * Turns a ConfigContainer schema into a Swing editor, and converts between that editor and an
 * XMLTree. Building runs once: each setInit step adds rows to basicPane through the shared
 * pane_xml_y cursor, or adds tabs to tabPane, and stores each part in configManagerList. Reading
 * and writing walk the schema or tree again and find each part by the same name it was stored
 * under. Nested containers get their own ConfigContainerPanel or custom panel, so both building
 * and conversion recurse, and the messages of child parts are merged into this panel's msgVector.
 */
package jeus.tool.configui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigExclusiveContainer;
import jeus.tool.configui.schema.ConfigItem;
import jeus.util.ErrorMsgManager;

/**
 * The settings panel of one schema container. setInit builds it from the schema: a row of
 * label and editor in basicPane for each single item, and for each sub container a tab in
 * tabPane (a list for a multi container, a choice for an exclusive one, a button for an
 * advanced one). Every part is registered in configManagerList under the schema name of the
 * element it edits. getConfigurationValue builds the element back from the parts, in schema
 * order, and collects what is wrong in msgVector; setConfigurationValue shows an element.
 * A subclass may override any of the setInit steps.
 */
public class ConfigContainerPanel extends ConfigPane implements ConfigPanel {
	/**
	 * Public and mutable. Panels built after a change use the new color for the labels of required
	 * items.
	 */
	public static Color REQUIRED_COLOR = Color.red;

	protected ConfigContainer mySchema;
	protected XMLTree myTree;
	protected Vector msgVector = new Vector();
	/**
	 * The next free GridBag row in basicPane. Every building step moves it forward, so the steps
	 * must run in the order setInit calls them.
	 */
	protected int pane_xml_y = 0;
	/**
	 * Two columns, one for labels and one for editors. Only rows added after a call to
	 * setXIndexMax use the new span, so with the schema constructor the call comes too late.
	 */
	protected int xml_x_max = 2;
	protected JPanel basicPane = new JPanel();
	protected JTabbedPane tabPane = new JTabbedPane();
	/**
	 * A Hashtable keyed by element name, so a second setPanel with the same name replaces the
	 * first.
	 */
	protected ConfigManagerList configManagerList = new ConfigManagerList();
	/**
	 * Copied into the global ID of every sub item and sub container while building. The schema
	 * objects are changed in place.
	 */
	protected String externalID;

	public ConfigContainerPanel() {
	}

	/**
	 * Exceptions from setInit are only printed, so the panel can be left partly built.
	 */
	public ConfigContainerPanel(ConfigContainer desc) {
		this.mySchema = desc;
		try {
			setInit(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ConfigContainer getSchema() {
		return mySchema;
	}

	public String getExternalID() {
		return externalID;
	}

	public void setExternalID(String id) {
		externalID = id;
	}

	/** The number of GridBag columns the tab pane spans. */
	public void setXIndexMax(int max) {
		xml_x_max = max;
	}

	public ConfigManagerList getConfigManagerList() {
		return configManagerList;
	}

	// building ------------------------------------------------------------

	public void setInit(ConfigContainer anyConfig) throws Exception {
		this.mySchema = anyConfig;
		setLayout(new BorderLayout());
		basicPane.setLayout(new GridBagLayout());
		setBorder(BorderFactory.createLineBorder(Color.black));
		add(basicPane, BorderLayout.NORTH);
		if (anyConfig == null)
			return;
		// A global ID on the schema replaces any externalID set before. Without one, the earlier
		// value stays.
		if (anyConfig.getGlobalID() != null)
			externalID = anyConfig.getGlobalID();
		String label = anyConfig.getDisplayName();
		if (label == null || label.trim().equals(""))
			label = anyConfig.getName();
		basicPane.add(new JLabel(label), new GridBagConstraints(0, pane_xml_y, xml_x_max, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		pane_xml_y++;
		setInitSimple(anyConfig);
	}

	public void setInitSimple(ConfigContainer anyConfig) {
		// Items come first, then one skipped row, then containers. The row reached here becomes
		// the lowest row the tab pane may take.
		setInitSubItems(anyConfig.getConfigItem());
		pane_xml_y++;
		setInitSubContainers(anyConfig.getConfigContainer(), pane_xml_y);
	}

	public void setInitSubItems(ConfigItem[] subItems) {
		for (int i = 0; subItems != null && i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			if (externalID != null)
				subItem.setGlobalID(externalID);
			String itemName = subItem.getName();
			String label = subItem.getDisplayName();
			if (label == null || label.trim().equals(""))
				label = itemName;
			// A multi item gets a one-column table in its own tab and no row in basicPane. The
			// required color is not applied to it.
			if ("true".equals(subItem.getMulti())) {
				MultiItemTable table = new MultiItemTable();
				table.setColumnNames(new String[] { label });
				configManagerList.setPanel(itemName, table);
				tabPane.addTab(label, table);
				continue;
			}
			JLabel itemLB = new JLabel(label);
			if ("true".equals(subItem.getRequired()))
				itemLB.setForeground(REQUIRED_COLOR);
			ConfigItemPanel itemPanel = createItemPanel(subItem);
			configManagerList.setPanel(itemName, itemPanel);
			// The cursor moves before the row is placed. The title sits on row 0, the cursor is 1
			// after it, and the first item lands on row 2.
			pane_xml_y++;
			basicPane.add(itemLB, new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			basicPane.add(itemPanel, new GridBagConstraints(1, pane_xml_y, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
	}

	/** The editor of an item as its type says, showing its default. */
	public static ConfigItemPanel createItemPanel(ConfigItem subItem) {
		// A missing item type is treated as String. An empty default counts as no default, so a
		// text field starts empty and the value is later compared against null.
		String itemType = subItem.getItemType() == null ? "String" : subItem.getItemType();
		String defaultValue = subItem.getDefaultValue();
		if (defaultValue != null && defaultValue.equals(""))
			defaultValue = null;
		JComponent comp;
		// Boolean and Empty both use a check box, which is checked only when the default is
		// "true".
		if (itemType.equals("Boolean") || itemType.equals("Empty")) {
			comp = new JCheckBox();
			((JCheckBox) comp).setSelected("true".equals(defaultValue));
		} else if (itemType.equals("Choice")) {
			JComboBox box = new JComboBox(subItem.getCandidateValue());
			if (defaultValue != null)
				box.setSelectedItem(defaultValue);
			comp = box;
		} else {
			comp = new JTextField();
			if (defaultValue != null)
				((JTextField) comp).setText(defaultValue);
		}
		ConfigItemPanel itemPanel = new ConfigItemPanel(comp);
		itemPanel.setType(itemType);
		itemPanel.setDefaultValue(defaultValue);
		return itemPanel;
	}

	public void setInitSubContainers(ConfigContainer[] subContainers, int y_index) {
		for (int i = 0; subContainers != null && i < subContainers.length; i++) {
			ConfigContainer subContainer = subContainers[i];
			if (externalID != null)
				subContainer.setGlobalID(externalID);
			// The order of the tests matters. Multi is tested first, so a multi container of type
			// "Double" becomes a MultiConfigList, and an exclusive multi container is treated the
			// same way.
			if ("true".equals(subContainer.getMulti())) {
				if (subContainer instanceof ConfigExclusiveContainer)
					setInitExclusiveMulti(subContainer);
				else
					setInitMulti(subContainer);
			} else if ("Double".equals(subContainer.getType())) {
				setInitDouble(subContainer);
			} else if (subContainer instanceof ConfigExclusiveContainer) {
				setInitExclusiveSingle(subContainer);
			} else {
				ConfigContainerPanel newPanel = getContainerPanel(subContainer);
				configManagerList.setPanel(subContainer.getName(), newPanel);
				if ("true".equals(subContainer.getAdvanced())) {
					AdvancedConfigPanel advancedPane = new AdvancedConfigPanel(subContainer, newPanel);
					// This replaces the plain panel stored just above under the same name. Lookups
					// then reach the wrapper, which returns null while its box is unchecked.
					configManagerList.setPanel(subContainer.getName(), advancedPane);
					pane_xml_y++;
					basicPane.add(new JLabel(labelOf(subContainer)), new GridBagConstraints(0, pane_xml_y, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					basicPane.add(advancedPane, new GridBagConstraints(1, pane_xml_y, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				} else {
					tabPane.addTab(labelOf(subContainer), newPanel);
				}
			}
		}
		// Example: after the title and two items the cursor is 4, and setInitSimple raised it to 5
		// before passing it as y_index. The tab pane then goes on row max(5 + 1, 5) = 6.
		if (tabPane.getTabCount() > 0) {
			pane_xml_y = Math.max(pane_xml_y + 1, y_index);
			basicPane.add(tabPane, new GridBagConstraints(0, pane_xml_y, xml_x_max, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
	}

	static String labelOf(ConfigContainer container) {
		String label = container.getDisplayName();
		return label == null || label.trim().equals("") ? container.getName() : label;
	}

	/** The panel of a sub container: its own UI class (taking the ConfigContainer), or this class. */
	public ConfigContainerPanel getContainerPanel(ConfigContainer subContainer) {
		// A custom panel is used only if it extends this class. Otherwise a generic panel is
		// built, which recurses into the sub container.
		Object panel = createCustomPanel(subContainer);
		if (panel instanceof ConfigContainerPanel)
			return (ConfigContainerPanel) panel;
		return new ConfigContainerPanel(subContainer);
	}

	static Object createCustomPanel(ConfigContainer container) {
		String className = container.getContainerUIClass();
		if (className == null || className.trim().equals(""))
			return null;
		// Any failure (class not found, no constructor taking a ConfigContainer, or a constructor
		// that throws) prints the class name and returns null, so the caller falls back to the
		// generic panel.
		try {
			Constructor c = Class.forName(className.trim()).getConstructor(new Class[] { ConfigContainer.class });
			return c.newInstance(new Object[] { container });
		} catch (Exception e) {
			System.out.println("class instantiation error : " + className);
			return null;
		}
	}

	public void setInitMulti(ConfigContainer anyConfig) {
		// The list edits each entry as a single element. So a deep copy with multi set to "false"
		// is used, and the shared schema keeps multi "true".
		ConfigContainer childConfig = anyConfig.cloneMe();
		childConfig.setMulti("false");
		Object custom = createCustomPanel(childConfig);
		MultiConfigList list = custom instanceof MultiConfigList ? (MultiConfigList) custom : new MultiConfigList(childConfig);
		configManagerList.setPanel(anyConfig.getName(), list);
		tabPane.addTab(labelOf(anyConfig), list);
	}

	public void setInitExclusiveMulti(ConfigContainer anyConfig) {
		setInitMulti(anyConfig);
	}

	public void setInitDouble(ConfigContainer anyConfig) {
		DoubleConfigPanel pane = new DoubleConfigPanel(anyConfig);
		configManagerList.setPanel(anyConfig.getName(), pane);
		tabPane.addTab(labelOf(anyConfig), pane);
	}

	public void setInitExclusiveSingle(ConfigContainer anyConfig) {
		ExclusiveConfigPanel pane = new ExclusiveConfigPanel(anyConfig);
		// Stored under getAnySubName, not getName. getConfigurationValue must look it up under the
		// same name.
		configManagerList.setPanel(((ConfigExclusiveContainer) anyConfig).getAnySubName(), pane);
		tabPane.addTab(labelOf(anyConfig), pane);
	}

	// values -------------------------------------------------------------

	/**
	 * The element of the current input, or null when nothing is set; what is wrong is in
	 * msgVector (getMessage).
	 */
	public XMLTree getConfigurationValue() throws XMLConverterException {
		// A new Vector on each call keeps messages from piling up across reads. descriptor is set
		// to the tree being built.
		msgVector = new Vector();
		String myName = mySchema.getName();
		myTree = new XMLTree(myName);
		descriptor = myTree;

		ConfigItem[] subItems = mySchema.getConfigItem();
		for (int i = 0; subItems != null && i < subItems.length; i++) {
			ConfigItem subItem = subItems[i];
			String itemName = subItem.getName();
			// Items with no stored part are skipped silently.
			ConfigPanel panel = configManagerList.getPanel(itemName);
			if (panel == null)
				continue;
			boolean required = "true".equals(subItem.getRequired());
			if (panel instanceof MultiItemTable) {
				String[] values = (String[]) panel.getValue();
				// Blank rows are already dropped by the table. Each remaining value becomes its
				// own element with the item's name.
				if (values.length == 0 && required)
					msgVector.add(ErrorMsgManager.getLocalizedString(12500, new String[] { myName, itemName }));
				for (int k = 0; k < values.length; k++)
					myTree.addElement(new XMLTree(itemName, values[k]));
				continue;
			}
			// Only text, choice and check box editors reach the type and default checks below.
			if (!(panel instanceof ConfigItemPanel))
				continue;
			ConfigItemPanel itemPanel = (ConfigItemPanel) panel;
			String value = (String) itemPanel.getValue();
			String type = itemPanel.getType();
			// A blank value counts as not set. It is never written, and it only produces a message
			// when the item is required.
			if (value == null || value.trim().equals("")) {
				if (required)
					msgVector.add(ErrorMsgManager.getLocalizedString(12500, new String[] { myName, itemName }));
				continue;
			}
			value = value.trim();
			// A value that fails to parse is reported and left out of the tree. For example, "12a"
			// fails for an Integer item.
			if (!checkType(type, value)) {
				msgVector.add(type + " value must be set for : [" + myName + "] " + itemName);
				continue;
			}
			// An Empty item reaches this point only when it is checked, because an unchecked box
			// gives null. It is written with no value.
			if ("Empty".equals(type)) {
				myTree.addElement(new XMLTree(itemName));
			} else if (XMLOptionParameter.SHOW_DEFAULT_XML || required || !value.equals(itemPanel.getDefaultValue())) {
				if ("attribute".equals(subItem.getXmlType()))
					myTree.addAttribute(itemName, value);
				else
					myTree.addElement(new XMLTree(itemName, value));
			}
		}

		ConfigContainer[] subContainers = mySchema.getConfigContainer();
		for (int j = 0; subContainers != null && j < subContainers.length; j++) {
			ConfigContainer subContainer = subContainers[j];
			// Must match the names used when storing the parts. An exclusive single container is
			// looked up by getAnySubName, and an exclusive multi container by getName, as
			// setInitMulti stored it.
			String containerName = subContainer instanceof ConfigExclusiveContainer && !"true".equals(subContainer.getMulti())
					? ((ConfigExclusiveContainer) subContainer).getAnySubName() : subContainer.getName();
			ConfigPanel panel = configManagerList.getPanel(containerName);
			if (panel == null)
				continue;
			Object value = panel.getValue();
			Vector subMessages = panel.getMessage();
			// Child messages are merged even when the child's value is null.
			if (subMessages != null && panel != this)
				msgVector.addAll(subMessages);
			// An empty Vector, a null value or any other type counts as missing. Message 12501 is
			// added only if the container is required.
			if (value instanceof Vector && ((Vector) value).size() > 0) {
				myTree.addElements((Vector) value);
			} else if (value instanceof XMLTree) {
				myTree.addElement((XMLTree) value);
			} else if ("true".equals(subContainer.getRequired())) {
				msgVector.add(ErrorMsgManager.getLocalizedString(12501, new String[] { containerName }));
			}
		}

		// Returning null lets a parent leave out an element that has nothing in it.
		if (myTree.getElementCount() == 0 && myTree.getAttributeCount() == 0)
			return null;
		return myTree;
	}

	/**
	 * Type names match in any case, and any other type or a null type passes. "3000000000" fails
	 * for Integer but passes for Long.
	 */
	static boolean checkType(String type, String value) {
		try {
			if ("Integer".equalsIgnoreCase(type))
				Integer.parseInt(value);
			else if ("Long".equalsIgnoreCase(type))
				Long.parseLong(value);
			else if ("Float".equalsIgnoreCase(type))
				Float.parseFloat(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Shows the element: each child (or attribute) in the part registered under its name. */
	public void setConfigurationValue(XMLTree xmlTree) {
		myTree = xmlTree;
		descriptor = xmlTree;
		for (int i = 0; i < xmlTree.getAttributeCount(); i++) {
			ConfigPanel panel = configManagerList.getPanel(xmlTree.getAttributeName(i));
			if (panel != null)
				panel.setValue(xmlTree.getAttributeValue(i));
		}
		// Children are grouped by element name. Hashtable order is unspecified, so the parts are
		// filled in no fixed order. Each group is taken to hold at least one tree.
		Hashtable elementTable = xmlTree.getElementMappingTable();
		for (Enumeration keys = elementTable.keys(); keys.hasMoreElements();) {
			String elementName = (String) keys.nextElement();
			Vector elements = (Vector) elementTable.get(elementName);
			ConfigPanel panel = configManagerList.getPanel(elementName);
			// Exclusive panels are stored under getAnySubName, so the name of a chosen child is
			// matched by asking each of them.
			if (panel == null)
				panel = findExclusivePanel(elementName);
			if (panel == null)
				continue;
			XMLTree first = (XMLTree) elements.get(0);
			if (panel instanceof ConfigItemPanel) {
				ConfigItemPanel itemPanel = (ConfigItemPanel) panel;
				// For an Empty item, being present in the tree is what checks the box.
				itemPanel.setValue("Empty".equals(itemPanel.getType()) ? "true" : first.getValue());
			} else if (panel instanceof MultiItemTable) {
				String[] values = new String[elements.size()];
				for (int k = 0; k < values.length; k++)
					values[k] = ((XMLTree) elements.get(k)).getValue();
				panel.setValue(values);
			} else if (panel instanceof MultiSelectTable) {
				Vector values = new Vector();
				for (int k = 0; k < elements.size(); k++)
					values.add(((XMLTree) elements.get(k)).getValue());
				panel.setValue(values);
			} else if (panel instanceof MultiConfigList || panel instanceof DoubleConfigPanel) {
				panel.setValue(elements);
			} else if (panel instanceof ExclusiveConfigPanel) {
				((ExclusiveConfigPanel) panel).setValue(elements.size() == 1 ? (Object) first : elements);
			} else {
				// Nested and advanced panels get only the first element of their name. Any later
				// elements with that name are ignored.
				panel.setValue(first);
			}
		}
	}

	private ConfigPanel findExclusivePanel(String elementName) {
		// The first exclusive panel that handles the name wins, in Hashtable order.
		for (Enumeration e = configManagerList.elements(); e.hasMoreElements();) {
			Object panel = e.nextElement();
			if (panel instanceof ExclusiveConfigPanel && ((ExclusiveConfigPanel) panel).handles(elementName))
				return (ConfigPanel) panel;
		}
		return null;
	}

	public void resetValue() {
		for (Enumeration e = configManagerList.elements(); e.hasMoreElements();)
			((ConfigPanel) e.nextElement()).resetValue();
	}

	/**
	 * Holds the messages of the last getConfigurationValue. Before the first call it is an empty
	 * Vector.
	 */
	public Vector getMessage() {
		return msgVector;
	}

	/** The element of the current input, or null (also when it cannot be built). */
	public Object getValue() {
		try {
			return getConfigurationValue();
		} catch (XMLConverterException e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/** The element of the current input; an empty element rather than null when nothing is set. */
	public XMLTree getValueTopTree() {
		XMLTree tree = (XMLTree) getValue();
		return tree != null ? tree : new XMLTree(mySchema.getName());
	}

	/** Shows an XMLTree; anything else only clears the panel. */
	public void setValue(Object val) {
		// Resetting first returns parts that are missing from the new tree to their defaults,
		// instead of keeping the old input.
		resetValue();
		if (val instanceof XMLTree) {
			setConfigurationValue((XMLTree) val);
			setConfigObject(val);
		}
	}

	public void createConfig() {
		// getConfigurationValue already set descriptor to the tree it built. This line replaces it
		// with the result, which is null when nothing is set.
		descriptor = getValue();
	}

	/**
	 * Reports the messages of the last build only, so getValue or getConfigurationValue must run
	 * first. Two messages a and b give "a\nb\n".
	 */
	public String checkInputValidity() {
		if (msgVector == null || msgVector.size() == 0)
			return null;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < msgVector.size(); i++)
			text.append(msgVector.get(i)).append('\n');
		return text.toString();
	}
}
