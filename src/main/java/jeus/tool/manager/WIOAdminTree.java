/*
 * The admin tree is both a source and a link of the manager's chain: a selection in the tree goes
 * out to its observers, while contexts passed down from upstream run through sendToChain on their
 * way to the next link. The one root node is kept for the life of the tree and refilled in place
 * by drawAll, which the constructor calls only after the renderer and listener are set.
 */
package jeus.tool.manager;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.tree.AdminTreeCellRenderer;
import jeus.tool.manager.tree.AdminTreeModel;
import jeus.tool.manager.tree.AdminTreeNode;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

/**
 * The tree of the admin domain: the system, its nodes, engine containers and engines as
 * SystemTreeManager builds them from the configuration. Selecting an element notifies the
 * observers with its context, so the admin manager opens its panel; a "domain_reload" context
 * rebuilds the tree. Every context is passed on down the chain.
 */
public class WIOAdminTree extends JScrollPane implements MainPanel, WIOObserver, WIOSource, WIOChain, TreeSelectionListener {
	WIOContext currentContext = new WIOContext();
	WIOChain nextChain;
	Vector observers = new Vector();

	/**
	 * The model and the JTree hold this same root, which is why drawAll empties and refills it and
	 * never replaces it.
	 */
	AdminTreeNode rootNode = new AdminTreeNode("JEUS System", WIOParameters.CONTEXT_TYPE_SYSTEM, false);
	AdminTreeModel treeModel = new AdminTreeModel(rootNode);
	JTree adminTree = new JTree(treeModel);
	SystemTreeManager treeManager = new SystemTreeManager();

	public WIOAdminTree() {
		adminTree.setCellRenderer(new AdminTreeCellRenderer());
		adminTree.addTreeSelectionListener(this);
		getViewport().add(adminTree, null);
		drawAll();
	}

	public void drawAll() {
		try {
			// Emptying the root first stops a rebuild from adding a second copy of every node.
			if (rootNode.getChildCount() > 0)
				rootNode.removeAllChildren();
			treeManager.refresh();
			treeManager.constructTree(rootNode);
		} catch (JeusException je) {
			// Errors are shown in a dialog and not rethrown, so the reload below still runs and
			// shows whatever part of the tree was built.
			AnyMessageShowDialog.showException(ErrorMsgManager.getLocalizedString(je), je);
		} catch (Exception e) {
			AnyMessageShowDialog.showException(e.toString(), e);
		}
		// The children were changed on the nodes directly, so the model is reloaded to make the
		// JTree show the new structure.
		treeModel.reload();
		adminTree.updateUI();
		adminTree.repaint();
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getPath();
		// Deselections and nodes of other types are ignored.
		if (path == null || !e.isAddedPath() || !(path.getLastPathComponent() instanceof AdminTreeNode))
			return;
		AdminTreeNode node = (AdminTreeNode) path.getLastPathComponent();
		// The root stands for the whole system and opens no panel, so selecting it notifies
		// nobody.
		if (node == rootNode)
			return;
		notifyObservers(node.getContext());
	}

	public void setContext(WIOContext context) {
		currentContext = context;
	}

	public WIOContext getContext() {
		return currentContext;
	}

	public MainPanel getMainPanel(WIOContext context) {
		return this;
	}

	public void registerSource(WIOSource source) {
		source.registerInterest(this);
	}

	public void sendNotify(WIOContext ctx) {
		sendToChain(ctx);
	}

	public void registerInterest(WIOObserver observer) {
		observers.addElement(observer);
	}

	public void notifyObservers(WIOContext context) {
		for (int i = 0; i < observers.size(); i++)
			((WIOObserver) observers.elementAt(i)).sendNotify(context);
	}

	public void addChain(WIOChain chain) {
		nextChain = chain;
	}

	public void sendToChain(WIOContext context) {
		if (context == null)
			return;
		// A reload context rebuilds the tree but does not become the current context; any other
		// context does. Either way it is still passed to the next link.
		if ("domain_reload".equals(context.getDomain()))
			drawAll();
		else
			currentContext = context;
		if (nextChain != null)
			nextChain.sendToChain(context);
	}

	public WIOChain getChain() {
		return nextChain;
	}
}
