package jeus.tool.configui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * The editor of one schema item: a text field, a check box ("true"/"false") or a choice, whose
 * value is a String. The item type ("Integer", "Empty", ...) and the default are kept for the
 * container panel that checks and writes the value.
 */
public class ConfigItemPanel extends JPanel implements ConfigPanel {
	JComponent itemComp;
	String type;
	String defaultValue;

	public ConfigItemPanel(JComponent comp) {
		itemComp = comp;
		setLayout(new BorderLayout());
		add(itemComp, BorderLayout.CENTER);
	}

	public JComponent getComponent() {
		return itemComp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** Back to the default value. */
	public void resetValue() {
		if (itemComp instanceof JCheckBox)
			((JCheckBox) itemComp).setSelected("true".equals(defaultValue) || ("Empty".equals(type) && !itemComp.isEnabled()));
		else
			setValue(defaultValue != null ? defaultValue : "");
	}

	public Vector getMessage() {
		return null;
	}

	public Object getValue() {
		if (itemComp instanceof JTextComponent)
			return ((JTextComponent) itemComp).getText();
		if (itemComp instanceof JComboBox) {
			Object selected = ((JComboBox) itemComp).getSelectedItem();
			return selected == null ? null : selected.toString();
		}
		if (itemComp instanceof JCheckBox) {
			boolean selected = ((JCheckBox) itemComp).isSelected();
			// an Empty item is written when checked, and left out otherwise
			if ("Empty".equals(type))
				return selected ? "true" : null;
			return selected ? "true" : "false";
		}
		return null;
	}

	public void setValue(Object value) {
		String text = value == null ? null : value.toString();
		if (itemComp instanceof JTextComponent) {
			((JTextComponent) itemComp).setText(text == null ? "" : text);
		} else if (itemComp instanceof JComboBox) {
			JComboBox box = (JComboBox) itemComp;
			if (text != null) {
				boolean found = false;
				for (int i = 0; i < box.getItemCount(); i++)
					found |= text.equals(box.getItemAt(i));
				if (!found)
					box.addItem(text);
			}
			box.setSelectedItem(text);
		} else if (itemComp instanceof JCheckBox) {
			// an Empty element present in the document means checked
			((JCheckBox) itemComp).setSelected("true".equals(text) || ("Empty".equals(type) && text != null));
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		itemComp.setEnabled(enabled);
	}
}
