package jeus.tool.manager;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import jeus.tool.manager.adminui.AdminContainer;
import jeus.tool.manager.adminui.AdminMainPanel;
import jeus.tool.manager.adminui.TabbedAdminContainer;
import jeus.tool.manager.adminui.WindowAdminContainer;
import jeus.tool.manager.common.ElementMapTable;

/**
 * The work area of the admin domain: one AdminMainPanel for each element selected in the admin
 * tree (a context of level 20), kept by context and shown as tabs or as internal windows.
 */
public class WIOAdminManager extends JPanel implements MainPanel, WIOChain, WIOObserver {
	WIOContext currentContext = new WIOContext();
	WIOChain nextChain;
	WIOUIFactory factory = new MainPanelFactory();
	ElementMapTable mappingTable = new ElementMapTable();
	AdminContainer container;
	int viewMode = WIOParameters.ADMIN_UI_TAB;

	public WIOAdminManager() {
		setLayout(new BorderLayout());
		setViewMode(WIOParameters.ADMIN_UI_TAB);
	}

	/** WIOParameters.ADMIN_UI_TAB or ADMIN_UI_WINDOW. */
	public void setViewMode(int mode) {
		viewMode = mode;
		if (container != null)
			remove((java.awt.Component) container);
		if (mode == WIOParameters.ADMIN_UI_WINDOW)
			container = new WindowAdminContainer(mappingTable, this);
		else
			container = new TabbedAdminContainer(mappingTable, this);
		add((java.awt.Component) container, BorderLayout.CENTER);
		validate();
		repaint();
	}

	public int getViewMode() {
		return viewMode;
	}

	public AdminContainer getAdminContainer() {
		return container;
	}

	public void setContext(WIOContext context) {
		currentContext = context;
	}

	public WIOContext getContext() {
		return currentContext;
	}

	/** The panel of the context, made and shown the first time, brought to front afterwards. */
	public MainPanel getMainPanel(WIOContext context) {
		AdminMainPanel panel = (AdminMainPanel) mappingTable.get(context);
		if (panel == null) {
			MainPanel created = factory.createMainPanel(context);
			if (!(created instanceof AdminMainPanel))
				return created;
			panel = (AdminMainPanel) created;
			mappingTable.put(context, panel);
			container.addNewComponent(panel);
		}
		container.setFront(panel);
		return panel;
	}

	/** Forgets the panel of a context that its container has closed. */
	public void remove(WIOContext context) {
		mappingTable.remove(context);
	}

	public void sendNotify(WIOContext context) {
		sendToChain(context);
	}

	public void addChain(WIOChain chain) {
		nextChain = chain;
	}

	public void sendToChain(WIOContext context) {
		if (context == null)
			return;
		if (context.getLevel() == 20) {
			currentContext = context;
			getMainPanel(context);
		}
		if (nextChain != null)
			nextChain.sendToChain(context);
	}

	public WIOChain getChain() {
		return nextChain;
	}
}
