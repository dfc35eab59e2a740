package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeus.tool.manager.WIOParameters;

/**
 * Shows a ConfigPane with OK and Cancel. OK lets the pane take its input over (createConfig) and
 * asks it what is wrong (checkInputValidity): with nothing the dialog closes with OK, otherwise
 * it shows the text and stays open (setCustomizeErrorDlg: the pane shows it itself).
 */
public class ConfigDialog extends CancelButtonDialog implements ActionListener {
	public boolean SHOW_ERROR_DEFAULT_DLG = true;

	ConfigPane confPane;
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	JPanel buttonPane = new JPanel();
	JButton okBT = new JButton(translation.getObject(LANGUAGE, "JOK"));
	JButton cancelBT = new JButton(translation.getObject(LANGUAGE, "Cancel"));

	public ConfigDialog(ConfigPane confPane) {
		this.confPane = confPane;
		if (confPane.getTitle() != null)
			setTitle(confPane.getTitle());
		okBT.addActionListener(this);
		cancelBT.addActionListener(this);
		getContentPane().add(new JScrollPane(confPane), BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.add(okBT, null);
		buttonPane.add(cancelBT, null);
		buttonPane.setBorder(BorderFactory.createEtchedBorder());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okBT) {
			ok();
		} else if (e.getSource() == cancelBT) {
			setCanceled();
			dispose();
		}
	}

	void ok() {
		confPane.createConfig();
		String message = checkInputValidity();
		if (message != null) {
			if (SHOW_ERROR_DEFAULT_DLG)
				JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		setOk();
		dispose();
	}

	public String checkInputValidity() {
		try {
			return confPane.checkInputValidity();
		} catch (Throwable t) {
			return String.valueOf(t);
		}
	}

	public void setCustomizeErrorDlg() {
		SHOW_ERROR_DEFAULT_DLG = false;
	}

	public void removeCancel() {
		buttonPane.remove(cancelBT);
	}

	public void setConfig(Object config) {
		confPane.setConfigObject(config);
	}

	public Object getConfig() {
		return confPane.getConfigObject();
	}
}
