package jeus.tool.manager;

import javax.swing.UIManager;

import jeus.tool.manager.common.LoginDialog;
import jeus.util.Logger;

/**
 * Starts the GUI manager: sets the look and feel, logs in to the node through the login dialog
 * (the node's name, a user and a password) and opens the main frame. Cancelling the login ends
 * the program.
 */
public class Main {
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Logger.log(12002, e, 1);
		}
		if (!new LoginDialog().showDialog())
			System.exit(0);
		MainFrame frame = new MainFrame();
		frame.setVisible(true);
	}
}
