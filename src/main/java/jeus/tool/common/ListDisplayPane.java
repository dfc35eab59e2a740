package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeus.tool.manager.WIOParameters;

/**
 * A titled list of strings with Add, Modify and Remove buttons. Remove takes the selected items
 * away. Add and Modify go to the listener given to the constructor, or without one to add() and
 * modify(), which a subclass fills in.
 */
public class ListDisplayPane extends JPanel implements ActionListener {
	Translation translation = new Translation();
	public JButton addBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Add"));
	public JButton modifyBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Modify"));
	public JButton removeBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Remove"));
	protected DefaultListModel model = new DefaultListModel();
	protected JList list = new JList(model);
	JPanel buttonPane = new JPanel();
	boolean duplicationEnabled;

	public ListDisplayPane(String title) {
		this(title, null, false);
	}

	public ListDisplayPane(String title, ActionListener listener, boolean duplicationEnabled) {
		this.duplicationEnabled = duplicationEnabled;
		setLayout(new BorderLayout());
		if (title != null)
			setTitle(title);
		add(new JScrollPane(list), BorderLayout.CENTER);
		buttonPane.add(addBT);
		buttonPane.add(modifyBT);
		buttonPane.add(removeBT);
		add(buttonPane, BorderLayout.SOUTH);
		ActionListener target = listener != null ? listener : this;
		addBT.addActionListener(target);
		modifyBT.addActionListener(target);
		removeBT.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == removeBT)
			removeSelected();
		else if (e.getSource() == addBT)
			add();
		else if (e.getSource() == modifyBT)
			modify();
	}

	/** Asks for an item to add; nothing here. */
	public void add() {
	}

	/** Asks for the new text of the selected item; nothing here. */
	public void modify() {
	}

	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public void setDuplicationEnabled(boolean enabled) {
		duplicationEnabled = enabled;
	}

	public void setModificationEnabled(boolean enabled) {
		if (enabled) {
			if (modifyBT.getParent() == null)
				buttonPane.add(modifyBT, 1);
		} else {
			buttonPane.remove(modifyBT);
		}
		buttonPane.revalidate();
	}

	/** Adds the item unless it is empty, or already there while duplicates are not allowed. */
	public void addItem(String item) {
		if (item == null || item.trim().length() == 0)
			return;
		if (!duplicationEnabled && model.contains(item))
			return;
		model.addElement(item);
	}

	public void modifyValueAt(int index, String item) {
		if (index >= 0 && index < model.size() && item != null)
			model.set(index, item);
	}

	public void removeSelected() {
		int[] indices = list.getSelectedIndices();
		for (int i = indices.length - 1; i >= 0; i--)
			model.remove(indices[i]);
	}

	public Object[] getSelectedValues() {
		return list.getSelectedValuesList().toArray();
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public Object[] getValues() {
		return model.toArray();
	}

	public void removeAllItems() {
		model.removeAllElements();
	}
}
