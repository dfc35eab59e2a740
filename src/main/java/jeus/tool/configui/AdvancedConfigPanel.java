package jeus.tool.configui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import jeus.tool.common.ConfigDialog;
import jeus.tool.configui.schema.ConfigContainer;

/**
 * Stands for an advanced sub container in its parent's panel: a check box that says whether the
 * element is written, and a button that opens the container's own panel in a dialog. Its value is
 * the panel's element while the box is checked, else null.
 */
public class AdvancedConfigPanel extends JPanel implements ConfigPanel, ActionListener {
	ConfigContainer schema;
	ConfigContainerPanel subPane;
	JCheckBox useCB = new JCheckBox();
	JButton setBT = new JButton("set..");

	public AdvancedConfigPanel(ConfigContainer schema, ConfigContainerPanel subPane) {
		this.schema = schema;
		this.subPane = subPane;
		setLayout(new BorderLayout());
		add(useCB, BorderLayout.WEST);
		add(setBT, BorderLayout.CENTER);
		useCB.addActionListener(this);
		setBT.addActionListener(this);
		setBT.setEnabled(false);
	}

	public ConfigContainerPanel getSubPanel() {
		return subPane;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == useCB) {
			setBT.setEnabled(useCB.isSelected());
		} else if (e.getSource() == setBT) {
			subPane.setTitle(ConfigContainerPanel.labelOf(schema));
			ConfigDialog dlg = new ConfigDialog(subPane);
			dlg.removeCancel();
			dlg.showDialog();
		}
	}

	public void resetValue() {
		useCB.setSelected(false);
		setBT.setEnabled(false);
		subPane.resetValue();
	}

	public Vector getMessage() {
		return useCB.isSelected() ? subPane.getMessage() : null;
	}

	public Object getValue() {
		return useCB.isSelected() ? subPane.getValue() : null;
	}

	public void setValue(Object value) {
		subPane.setValue(value);
		boolean set = value != null;
		useCB.setSelected(set);
		setBT.setEnabled(set);
	}
}
