package jeus.tool.xmlui.component;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * An item chosen from a list (which init fills, once the session is set), or typed in when the
 * list is editable.
 */
public abstract class XMLUIChoice extends XMLUIComponent {
	protected JComboBox comboBox = new JComboBox();

	public XMLUIChoice() {
		setLayout(new BorderLayout());
		add(comboBox, BorderLayout.CENTER);
	}

	public abstract void init();

	public void addItem(Object item) {
		comboBox.addItem(item);
	}

	public void resetValue() {
		comboBox.setSelectedItem(null);
	}

	public void setValue(Object value) {
		comboBox.setSelectedItem(value);
	}

	public Object getValue() {
		Object value = comboBox.getSelectedItem();
		return value == null ? null : value.toString();
	}

	public JComponent getItemComp() {
		return comboBox;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		comboBox.setEnabled(enabled);
	}
}
