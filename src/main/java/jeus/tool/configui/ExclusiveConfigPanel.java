/*
 * Edits an element that must be exactly one of several alternatives. The constructor takes each
 * item of the schema and then each sub container, and passes it to addChoice, which makes a radio
 * button, an excludeList entry and a cardPane card at the same index. A button's position in
 * buttons is therefore the index of its name in excludeList. Choosing a button shows the card of
 * that name. getValue and getMessage ask only the chosen editor, which they find in panelList by
 * name. setValue picks the button from the name of the element it is given.
 */
package jeus.tool.configui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jeus.tool.common.ConfigPane;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigItem;

/**
 * The editor of an exclusive schema container: one radio button for each of its items and sub
 * containers (excludeList, in schema order), of which the chosen one's editor shows in
 * cardPane. Its value is the element of the chosen one: an XMLTree, or a Vector for a multi
 * item. getItemPanel builds the editor of an item and may be overridden; the editors are kept in
 * panelList by name.
 */
public class ExclusiveConfigPanel extends ConfigPane implements ConfigPanel, ActionListener {
	public static Color REQUIRED_COLOR = ConfigContainerPanel.REQUIRED_COLOR;

	protected ConfigContainer mySchema;
	protected String externalID;
	protected Hashtable panelList = new Hashtable();
	/**
	 * Choice names in the order they were added. Index i matches buttons.get(i), which
	 * actionPerformed, select and selectedIndex rely on.
	 */
	protected Vector excludeList = new Vector();
	protected ButtonGroup bg = new ButtonGroup();
	protected JPanel cardPane = new JPanel(new CardLayout());
	protected JPanel radioPane = new JPanel();
	Vector buttons = new Vector();

	public ExclusiveConfigPanel(ConfigContainer anyConfig) {
		mySchema = anyConfig;
		externalID = anyConfig.getGlobalID();
		setLayout(new BorderLayout());
		add(radioPane, BorderLayout.NORTH);
		add(cardPane, BorderLayout.CENTER);
		ConfigItem[] items = anyConfig.getConfigItem();
		for (int i = 0; i < items.length; i++) {
			// The ID is set on each child schema before its editor is built from that schema.
			if (externalID != null)
				items[i].setGlobalID(externalID);
			// getItemPanel puts the item editor into panelList itself, while sub container panels
			// are put there just below.
			addChoice(items[i].getName(), labelOf(items[i].getDisplayName(), items[i].getName()), getItemPanel(items[i]));
		}
		ConfigContainer[] containers = anyConfig.getConfigContainer();
		for (int i = 0; i < containers.length; i++) {
			if (externalID != null)
				containers[i].setGlobalID(externalID);
			ConfigContainerPanel panel = new ConfigContainerPanel(containers[i]);
			panelList.put(containers[i].getName(), panel);
			addChoice(containers[i].getName(), ConfigContainerPanel.labelOf(containers[i]), panel);
		}
		// The first choice starts selected. setSelected does not fire actionPerformed, but
		// CardLayout already shows the first card added, which is the same choice.
		if (buttons.size() > 0)
			((JRadioButton) buttons.get(0)).setSelected(true);
	}

	static String labelOf(String displayName, String name) {
		// A null or blank display name falls back to the element name, e.g. display name " " with
		// name "port" gives "port".
		return displayName == null || displayName.trim().equals("") ? name : displayName;
	}

	private void addChoice(String name, String label, JPanel panel) {
		JRadioButton button = new JRadioButton(label);
		button.addActionListener(this);
		bg.add(button);
		buttons.add(button);
		radioPane.add(button);
		// The name doubles as the card key, so cardPane can show a panel by its name in
		// excludeList.
		excludeList.add(name);
		cardPane.add(panel, name);
	}

	public String getExternalID() {
		return externalID;
	}

	/** Whether an element of this name is one of the choices. */
	public boolean handles(String elementName) {
		return excludeList.contains(elementName);
	}

	/** The editor of one item: a ConfigItemPanel, or a MultiItemTable for a multi item. */
	public JPanel getItemPanel(ConfigItem subItem) {
		JPanel panel;
		// Only the exact string "true" makes a multi item; anything else, null included, gets a
		// single-value editor.
		if ("true".equals(subItem.getMulti())) {
			MultiItemTable table = new MultiItemTable();
			table.setColumnNames(new String[] { labelOf(subItem.getDisplayName(), subItem.getName()) });
			panel = table;
		} else {
			panel = ConfigContainerPanel.createItemPanel(subItem);
		}
		panelList.put(subItem.getName(), panel);
		return panel;
	}

	/** Shows the editor of the chosen radio button. */
	public void actionPerformed(ActionEvent e) {
		// An event whose source is not one of the radio buttons gives index -1 and is ignored.
		int index = buttons.indexOf(e.getSource());
		if (index >= 0)
			((CardLayout) cardPane.getLayout()).show(cardPane, (String) excludeList.get(index));
	}

	/**
	 * Position of the selected radio button, or -1 when none is selected, as with no choices at
	 * all.
	 */
	int selectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (((JRadioButton) buttons.get(i)).isSelected())
				return i;
		}
		return -1;
	}

	/**
	 * Selects the button and shows its card together, because setSelected alone does not change
	 * the card.
	 */
	void select(int index) {
		((JRadioButton) buttons.get(index)).setSelected(true);
		((CardLayout) cardPane.getLayout()).show(cardPane, (String) excludeList.get(index));
	}

	public void resetValue() {
		// Every choice's editor is reset, not just the chosen one, and then the first choice is
		// chosen again.
		for (Enumeration e = panelList.elements(); e.hasMoreElements();)
			((ConfigPanel) e.nextElement()).resetValue();
		if (buttons.size() > 0)
			select(0);
	}

	public Vector getMessage() {
		int index = selectedIndex();
		if (index < 0)
			return null;
		return ((ConfigPanel) panelList.get(excludeList.get(index))).getMessage();
	}

	public Object getValue() {
		int index = selectedIndex();
		if (index < 0)
			return null;
		String name = (String) excludeList.get(index);
		ConfigPanel panel = (ConfigPanel) panelList.get(name);
		Object value = panel.getValue();
		if (panel instanceof ConfigItemPanel) {
			// Blank text means the choice is unset and gives null. An Empty item yields just the
			// named element, with no value. Otherwise the element gets the trimmed text, e.g. " 30
			// " under "timeout" gives timeout with value "30".
			if (value == null || value.toString().trim().equals(""))
				return null;
			return "Empty".equals(((ConfigItemPanel) panel).getType()) ? new XMLTree(name) : new XMLTree(name, value.toString().trim());
		}
		if (panel instanceof MultiItemTable) {
			// A MultiItemTable returns its non-blank rows. Each row becomes its own element of the
			// same name, so rows a and b give two XMLTrees in the Vector.
			String[] values = (String[]) value;
			if (values.length == 0)
				return null;
			Vector trees = new Vector();
			for (int i = 0; i < values.length; i++)
				trees.add(new XMLTree(name, values[i]));
			return trees;
		}
		// A container panel's own value is passed through unchanged.
		return value;
	}

	/** Chooses and shows the element (XMLTree) or elements (Vector of one name). */
	public void setValue(Object val) {
		// Only the first element's name decides the choice. A null, an empty Vector or any other
		// type leaves the panel as it is.
		XMLTree first = val instanceof XMLTree ? (XMLTree) val
				: val instanceof Vector && ((Vector) val).size() > 0 ? (XMLTree) ((Vector) val).get(0) : null;
		if (first == null)
			return;
		// An element whose name is not one of the choices is ignored.
		int index = excludeList.indexOf(first.getName());
		if (index < 0)
			return;
		select(index);
		ConfigPanel panel = (ConfigPanel) panelList.get(first.getName());
		if (panel instanceof ConfigItemPanel) {
			// An Empty item is checked whenever its element is present, whatever its value.
			panel.setValue("Empty".equals(((ConfigItemPanel) panel).getType()) ? "true" : first.getValue());
		} else if (panel instanceof MultiItemTable) {
			// A single XMLTree given for a multi item is treated as a one-element list.
			Vector trees = val instanceof Vector ? (Vector) val : new Vector();
			if (trees.size() == 0)
				trees.add(first);
			String[] values = new String[trees.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = ((XMLTree) trees.get(i)).getValue();
			panel.setValue(values);
		} else {
			panel.setValue(first);
		}
	}
}
