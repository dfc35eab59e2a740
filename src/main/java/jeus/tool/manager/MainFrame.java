package jeus.tool.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import jeus.tool.resource.MessageResourceID;
import jeus.tool.resource.MessageResourceMgr;
import jeus.util.Logger;

/**
 * The main window of the GUI manager. The selection panel in the north chooses the domain (admin,
 * deploy, analysis); the tree manager in the west and the domain manager in the centre both
 * observe it and show that domain's tree and work panel. The domain manager also observes the tree
 * manager, which hands it on to each tree it makes, so a choice in a tree reaches the work panel.
 * The Edit and Tool menus are those of MenuSetter.
 */
public class MainFrame extends JFrame {
	MenuSetter menuSetter;
	JMenuBar menuBar = new JMenuBar();
	JMenu editMenu = new JMenu();
	JMenu toolMenu = new JMenu();
	JMenuItem optionMenu = new JMenuItem();

	public MainFrame() {
		try {
			jbInit();
		} catch (Exception e) {
			Logger.log(12004, e, 1);
		}
	}

	private void jbInit() throws Exception {
		MessageResourceMgr.initResourceManager();
		setTitle(MessageResourceMgr.getMainframeString(MessageResourceID.ID_MAINFRAME, MessageResourceID.MAINFRAME_TITLE));
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		menuSetter = new MenuSetter(this);
		menuSetter.editMenuSet(editMenu);
		menuSetter.toolMenuSet(toolMenu);
		toolMenu.addSeparator();
		toolMenu.add(optionMenu);
		menuSetter.optionMenuSet(optionMenu);
		menuBar.add(editMenu);
		menuBar.add(toolMenu);
		setJMenuBar(menuBar);

		setContentPane(createWorkPane());
		setSize(1024, 768);
	}

	/**
	 * The window's content: the selection panel in the north, the tree manager in the west and the
	 * domain manager in the centre, registered with each other.
	 */
	static JPanel createWorkPane() {
		MenuSelectionPanel selectionPanel = new MenuSelectionPanel();
		WIODomainTreeManager treeManager = new WIODomainTreeManager();
		WIODomainManager domainManager = new WIODomainManager();
		domainManager.registerSource(selectionPanel);
		treeManager.registerSource(selectionPanel);
		domainManager.registerSource(treeManager);

		treeManager.setPreferredSize(new Dimension(250, 600));
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(selectionPanel, BorderLayout.NORTH);
		pane.add(treeManager, BorderLayout.WEST);
		pane.add(domainManager, BorderLayout.CENTER);
		return pane;
	}
}
