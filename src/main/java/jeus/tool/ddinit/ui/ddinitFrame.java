package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * A window of its own for the deployment descriptor initializer wizard: it hosts one
 * DDInitMainPanel, which closes it through exit when the wizard is finished.
 */
public class ddinitFrame extends JFrame {
	DDInitMainPanel mainPane = new DDInitMainPanel(this);

	public ddinitFrame() {
		setTitle("DD Init");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPane, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	public void exit() {
		dispose();
	}
}
