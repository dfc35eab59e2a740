package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.manager.WIOParameters;

/**
 * Asks for the values of one table row: a text field per column. showDialog answers whether the
 * input was canceled; getInputData gives the value of a column after OK.
 */
public class TableRowInputDialog extends CancelButtonDialog {
	Translation translation = new Translation();
	JTextField[] fields;
	JButton okBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "JOK"));
	JButton cancelBT = new JButton(translation.getObject(WIOParameters.LANGUAGE, "Cancel"));

	public TableRowInputDialog(String[] columns) {
		JPanel inputPane = new JPanel(new GridBagLayout());
		fields = new JTextField[columns.length];
		for (int i = 0; i < columns.length; i++) {
			fields[i] = new JTextField(20);
			inputPane.add(new JLabel(columns[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			inputPane.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		JPanel buttonPane = new JPanel();
		buttonPane.add(okBT);
		buttonPane.add(cancelBT);
		getContentPane().add(inputPane, BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okBT);
		okBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setOk();
				dispose();
			}
		});
		cancelBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCanceled();
				dispose();
			}
		});
		setCanceled();
	}

	/** The dialog with the column's field filled with a value to edit. */
	public TableRowInputDialog(String[] columns, int column, String value) {
		this(columns);
		fields[column].setText(value);
	}

	/** Shows the dialog and answers true when it was canceled. */
	public boolean showDialog() {
		super.showDialog();
		return getCanceled();
	}

	public String getInputData(int column) {
		return fields[column].getText();
	}

	/** The values of all columns, in column order. */
	public String[] getAllInputData() {
		String[] values = new String[fields.length];
		for (int i = 0; i < fields.length; i++)
			values[i] = fields[i].getText();
		return values;
	}

	public void setInputData(int column, String value) {
		fields[column].setText(value);
	}
}
