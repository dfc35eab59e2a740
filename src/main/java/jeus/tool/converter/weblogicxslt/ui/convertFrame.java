package jeus.tool.converter.weblogicxslt.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * A window of its own for the conversion utility: it hosts one ConvertMainPanel, which closes it
 * through exit when the conversion is finished.
 */
public class convertFrame extends JFrame {
	ConvertMainPanel mainPane = new ConvertMainPanel(this);

	public convertFrame() {
		setTitle("Conversion Utility");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPane, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	public void exit() {
		dispose();
	}
}
