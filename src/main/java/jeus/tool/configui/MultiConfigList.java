/*
 * Keeps the elements of a repeated schema container in two parallel lists. model holds the XMLTree
 * values and listModel the same objects for the JList, and each change goes to both at the same
 * index. The three buttons route through actionPerformed to add, modify and remove. add and modify
 * pick the element's schema with getElementSchema, edit it in a dialog, and store the result only
 * when the dialog ends with OK. getValue copies model and resets the message Vector that
 * getMessage returns.
 */
package jeus.tool.configui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigExclusiveContainer;
import jeus.tool.manager.WIOParameters;

/**
 * The list of the elements of a multi schema container. Add and Modify edit one element in a
 * ConfigContainerPanel of the container (of the chosen one, for an exclusive container) shown in
 * a ConfigDialog; each entry shows the value of the container's multiDisplayName child. Its value
 * is the Vector of the elements (XMLTree), null when there are none.
 */
public class MultiConfigList extends ConfigPane implements ConfigPanel, ActionListener {
	protected ConfigContainer configContainer;
	protected Vector model = new Vector();
	/**
	 * Names of the choices of an exclusive container, at the same indices as exclusiveContainers.
	 * Both stay empty for an ordinary container, and that emptiness is how the rest of the class
	 * tells the two kinds apart.
	 */
	protected Vector exclusiveList = new Vector();
	protected Vector exclusiveContainers = new Vector();
	/**
	 * Null until the first getValue, an empty Vector after it.
	 */
	protected Vector msgVector;

	Translation translation = new Translation();
	DefaultListModel listModel = new DefaultListModel();
	JList list = new JList(listModel);
	JButton addBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Add"));
	JButton modifyBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Modify"));
	JButton removeBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Remove"));

	public MultiConfigList() {
		initList();
	}

	public MultiConfigList(ConfigContainer anyConfig) {
		this.configContainer = anyConfig;
		// title comes from ConfigPane and also captions the choice dialog in getElementSchema.
		this.title = anyConfig.getName();
		if (anyConfig instanceof ConfigExclusiveContainer) {
			ConfigContainer[] choices = anyConfig.getConfigContainer();
			for (int i = 0; i < choices.length; i++) {
				// Each choice schema takes the parent's global ID before it is stored.
				choices[i].setGlobalID(anyConfig.getGlobalID());
				exclusiveList.add(choices[i].getName());
				exclusiveContainers.add(choices[i]);
			}
		}
		initList();
	}

	private void initList() {
		setLayout(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttonPane = new JPanel();
		buttonPane.add(addBT);
		buttonPane.add(modifyBT);
		buttonPane.add(removeBT);
		add(buttonPane, BorderLayout.SOUTH);
		addBT.addActionListener(this);
		modifyBT.addActionListener(this);
		removeBT.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addBT)
			add();
		else if (e.getSource() == modifyBT)
			modify();
		else if (e.getSource() == removeBT)
			remove();
	}

	/** The schema of an element: the container, or the chosen one of an exclusive container. */
	protected ConfigContainer getElementSchema(String elementName) {
		// For an ordinary container, every element uses the container's own schema.
		if (exclusiveContainers.size() == 0)
			return configContainer;
		// A known element name picks its choice directly. A null name (from add) or an unknown one
		// asks the user instead, and cancelling returns null, so the caller stops.
		int index = elementName == null ? -1 : exclusiveList.indexOf(elementName);
		if (index < 0) {
			Object choice = JOptionPane.showInputDialog(this, "Select", title, JOptionPane.QUESTION_MESSAGE, null,
					exclusiveList.toArray(), exclusiveList.get(0));
			if (choice == null)
				return null;
			index = exclusiveList.indexOf(choice);
		}
		return (ConfigContainer) exclusiveContainers.get(index);
	}

	/** The panel that edits one element. */
	public ConfigContainerPanel getContainerPanel(ConfigContainer subContainer) {
		// A panel from createCustomPanel is used only when it is a ConfigContainerPanel; otherwise
		// the generic panel is built.
		Object custom = ConfigContainerPanel.createCustomPanel(subContainer);
		if (custom instanceof ConfigContainerPanel)
			return (ConfigContainerPanel) custom;
		return new ConfigContainerPanel(subContainer);
	}

	XMLTree edit(ConfigContainer schema, XMLTree value) {
		ConfigContainerPanel pane = getContainerPanel(schema);
		// A new element (null) starts from the panel as built; an existing one is loaded into it
		// first.
		if (value != null)
			pane.setValue(value);
		pane.setTitle(ConfigContainerPanel.labelOf(schema));
		ConfigDialog dlg = new ConfigDialog(pane);
		dlg.showDialog();
		if (!dlg.getOk())
			return null;
		// Only OK returns the dialog's config, cast to XMLTree; a cancel gives null, which add and
		// modify treat as no change.
		return (XMLTree) dlg.getConfig();
	}

	public void add() {
		ConfigContainer schema = getElementSchema(null);
		if (schema == null)
			return;
		XMLTree tree = edit(schema, null);
		if (tree != null)
			addItem(tree);
	}

	public void modify() {
		int index = list.getSelectedIndex();
		if (index < 0)
			return;
		XMLTree old = (XMLTree) model.get(index);
		ConfigContainer schema = getElementSchema(old.getName());
		if (schema == null)
			return;
		// The dialog edits a clone, so a cancelled edit leaves the stored element as it was.
		XMLTree tree = edit(schema, (XMLTree) old.clone());
		if (tree != null) {
			// The edited tree gets its display name before it replaces the old entry in both lists
			// at the same index.
			setDisplayName(tree);
			model.set(index, tree);
			listModel.set(index, tree);
		}
	}

	public void remove() {
		int[] indices = list.getSelectedIndices();
		// Indices are removed from the highest down so the lower ones stay valid. Removing 1 first
		// would shift the old entry 3 to index 2, and removing 3 next would then take the wrong
		// one.
		for (int i = indices.length - 1; i >= 0; i--) {
			model.remove(indices[i]);
			listModel.remove(indices[i]);
		}
	}

	void setDisplayName(XMLTree tree) {
		// With no multiDisplayName, the tree's display is left untouched.
		if (configContainer != null && configContainer.getMultiDisplayName() != null)
			tree.setDisplayItemName(configContainer.getMultiDisplayName());
	}

	public void addItem(XMLTree tree) {
		setDisplayName(tree);
		model.add(tree);
		listModel.addElement(tree);
	}

	public void clear() {
		model.clear();
		listModel.clear();
	}

	public void resetValue() {
		clear();
	}

	public Vector getMessage() {
		return msgVector;
	}

	public Object getValue() {
		msgVector = new Vector();
		// An empty list gives null rather than an empty Vector. Otherwise a new Vector of the same
		// trees is returned, so later adds or removes in the list do not change it.
		return model.size() == 0 ? null : new Vector(model);
	}

	/** Shows a Vector of elements (XMLTree). */
	public void setValue(Object val) {
		clear();
		// Exclusive containers go through the overridable setValueExclusive. A value that is not a
		// Vector leaves the list empty, and setValueFinish runs either way.
		if (exclusiveContainers.size() > 0)
			setValueExclusive(val);
		else if (val instanceof Vector) {
			for (Enumeration e = ((Vector) val).elements(); e.hasMoreElements();)
				addItem((XMLTree) e.nextElement());
		}
		setValueFinish();
	}

	/** Adds the elements of an exclusive container's Vector. */
	public void setValueExclusive(Object val) {
		if (val instanceof Vector) {
			for (Enumeration e = ((Vector) val).elements(); e.hasMoreElements();)
				addItem((XMLTree) e.nextElement());
		}
	}

	/** Called after setValue has added the elements. */
	public void setValueFinish() {
	}
}
