/*
 * Shows MBean inspectors as a Swing tree and lets the user start, stop, undeploy or refresh
 * modules from a right-click popup. Each node wraps one inspector, and setMBeanInspector swaps in
 * a new DefaultTreeModel rooted at a fresh node. The refresh methods ask nodes to reload against
 * that model. Popup actions work on the current selection, which handlePopupTrigger sets before
 * the menu shows. They then notify registered JEUSTreeListener objects with the module's
 * ObjectName and refresh the matching nodes.
 */
package jeus.tool.builder.tree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEApplication;
import jeus.tool.builder.inspector.mbean.BaseMBeanInspector;
import jeus.tool.builder.inspector.mbean.JEUSManagerInsp;
import jeus.tool.builder.inspector.mbean.MBeanInspector;
import jeus.tool.builder.inspector.mbean.MBeanInspectorUtils;
import jeus.tool.builder.inspector.mbean.ModuleMBeanInspector;
import jeus.tool.builder.resource.MsgRscManager;

/**
 * The JEUSTree is to show the MBeanInspector information to tree view.
 * This class setups a JEUSTreeNode on JTree and manages it.
 * 
 */
public class JEUSTree extends JTree implements ActionListener {
	/**
	 * Built once in the constructor with this tree as their action listener; showPopupMenu adds
	 * the same items to each new popup and resets their enabled flags for the clicked node.
	 */
	private JMenuItem start, stop, undeploy, refresh;

	/**
	 * Creates a tree whose root node wraps the given inspector, using a
	 * DefaultTreeModel.
	 * 
	 * @param insp
	 *            MBeanInspector is the inspector of JEUSManager MBean.
	 */
	public JEUSTree(MBeanInspector insp) {
		// Gives the tree a DefaultTreeModel before anything else touches the model; false skips
		// the repaint during construction.
		setMBeanInspector(insp, false);
		setCellRenderer(new JEUSTreeCellRenderer());

		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Checked only on release, so the menu appears only where the platform reports the
				// popup trigger on mouse release.
				if (e.isPopupTrigger()) {
					handlePopupTrigger(e.getX(), e.getY());
				}
			}
		});

		start = new JMenuItem(MsgRscManager
				.getString("menu.popup.item.start"));
		stop = new JMenuItem(MsgRscManager.getString("menu.popup.item.stop"));
		undeploy = new JMenuItem(MsgRscManager
				.getString("menu.popup.item.undeploy"));
		refresh = new JMenuItem(MsgRscManager
				.getString("menu.popup.item.refresh"));

		start.addActionListener(this);
		stop.addActionListener(this);
		undeploy.addActionListener(this);
		refresh.addActionListener(this);
	}

	/**
	 * Replaces the tree model with a new root node for the given inspector and
	 * repaints the tree if requested.
	 * 
	 * @param insp
	 *            MBeanInspector is the inspector of JEUSManager MBean.
	 */
	private void setMBeanInspector(MBeanInspector insp, boolean repaint) {
		// A new root is built on every call, and the model swap drops the old selection and
		// expansion state.
		JEUSTreeNode root = new JEUSTreeNode(insp);
		// Goes through the setModel override below, which accepts only DefaultTreeModel.
		setModel(new DefaultTreeModel(root));

		if (repaint) {
			repaint();
		}
	}

	/**
	 * setMBeanInspector(MBeanInspector) is to set a MBeanInspector and repaint
	 * the tree.
	 * 
	 * @param insp
	 *            MBeanInspector is the inspector of JEUSManager MBean.
	 */
	public void setMBeanInspector(MBeanInspector insp) {
		setMBeanInspector(insp, true);
	}

	public void addJEUSTreeListener(JEUSTreeListener lsnr) {
		// Kept in JTree's inherited listenerList under the JEUSTreeListener class key, which the
		// fire methods scan for.
		listenerList.add(JEUSTreeListener.class, lsnr);
	}

	public void removeJEUSTreeListener(JEUSTreeListener lsnr) {
		listenerList.remove(JEUSTreeListener.class, lsnr);
	}

	public void fireStartModule(ObjectName objectName) {
		Object[] listeners = listenerList.getListenerList();
		// getListenerList returns alternating class and listener entries, so the loop steps back
		// by two from the last pair and notifies in reverse order of registration. With A then B
		// registered, the array is [cls, A, cls, B], so B is called at i=2 and then A at i=0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == JEUSTreeListener.class) {
				((JEUSTreeListener) listeners[i + 1]).startModule(objectName);
			}
		}
	}

	public void fireStopModule(ObjectName objectName) {
		Object[] listeners = listenerList.getListenerList();
		// Same reverse pair walk as fireStartModule.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == JEUSTreeListener.class) {
				((JEUSTreeListener) listeners[i + 1]).stopModule(objectName);
			}
		}
	}

	public void fireUndeployModule(ObjectName objectName) {
		Object[] listeners = listenerList.getListenerList();
		// Same reverse pair walk as fireStartModule.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == JEUSTreeListener.class) {
				((JEUSTreeListener) listeners[i + 1]).undeployModule(objectName);
			}
		}
	}

	private void handlePopupTrigger(int x, int y) {
		// Picks the nearest row even for a click below the last row, so a click on empty space
		// still targets a node; null only when no row is viewable.
		TreePath treePath = getClosestPathForLocation(x, y);
		if (treePath == null) {
			return;
		}

		// Needed because actionPerformed reads the selection, not the click point, to decide which
		// module a menu item acts on.
		setSelectionPath(treePath);

		JEUSTreeNode treeNode = (JEUSTreeNode) treePath.getLastPathComponent();
		showPopupMenu(treeNode, x, y);
	}

	private void showPopupMenu(JEUSTreeNode node, int x, int y) {
		JPopupMenu popup = new JPopupMenu();

		MBeanInspector insp = node.getMBeanInspector();

		if (insp instanceof ModuleMBeanInspector) {
			ModuleMBeanInspector minsp = (ModuleMBeanInspector) insp;
			ObjectName objectName = minsp.getObjectName();

			// All three are re-enabled first because the items are shared and may still be
			// disabled from an earlier node; the switch then disables only what the current state
			// rules out, and any other state code leaves all three enabled.
			start.setEnabled(true);
			stop.setEnabled(true);
			undeploy.setEnabled(true);

			// state codes: 1 running, 3 stopped, 4 failed
			switch (minsp.getState().getState()) {
			case 1:
				start.setEnabled(false);
				break;
			case 3:
				stop.setEnabled(false);
				break;
			case 4:
				start.setEnabled(false);
				stop.setEnabled(false);
				break;
			}

			popup.add(start);
			popup.add(stop);

			// Undeploy is offered only for EAR modules or when the object name's value for the
			// J2EEApplication.J2EE_TYPE key is the literal text "null".
			if (minsp.getModuleType().equals(ModuleType.EAR)
					|| objectName.getKeyProperty(J2EEApplication.J2EE_TYPE)
							.equals("null")) {
				popup.add(undeploy);
			}
			popup.addSeparator();
		}
		// Added for every node, so a node that is not a module gets a menu holding only this item.
		popup.add(refresh);
		popup.show(this, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == refresh) {
			// Reloads the selected node; no JEUSTreeListener is notified for a refresh.
			refreshSelectedNode();
		}

		TreePath path = getSelectionPath();
		if (path == null)
			return;

		JEUSTreeNode node = (JEUSTreeNode) path.getLastPathComponent();
		MBeanInspector insp = node.getMBeanInspector();
		if (insp instanceof ModuleMBeanInspector) {
			ObjectName objectName = ((ModuleMBeanInspector) insp)
					.getObjectName();

			if (source == start) {
				fireStartModule(objectName);
			} else if (source == stop) {
				fireStopModule(objectName);
			} else if (source == undeploy) {
				fireUndeployModule(objectName);
			}

			// After a module action, every node whose j2eeType and name key properties match is
			// reloaded, so the new state shows in icons and in the next popup's enabled items.
			refresh(objectName.getKeyProperty("j2eeType"), objectName
					.getKeyProperty("name"));
		}
	}

	/**
	 * Only a DefaultTreeModel is accepted; any other tree model is rejected.
	 */
	public void setModel(TreeModel newModel) {
		// Rejecting other models keeps the DefaultTreeModel casts in the refresh methods valid,
		// including on the constructor path through setMBeanInspector.
		if (!(newModel instanceof DefaultTreeModel)) {
			throw new UnsupportedOperationException(
					"except for DefualtTreeModel, other tree model is not allowed.");

		}
		super.setModel(newModel);
	}

	/**
	 * refresh(JEUSTreeNode node) calls JEUSTreeNode.refresh method and
	 * repaints the tree.
	 * 
	 * @param node
	 *            JTreeNode to refresh
	 */
	public void refresh(JEUSTreeNode node) {
		node.refresh((DefaultTreeModel) getModel());
		repaint();
	}

	/**
	 * Refreshes only the selected node.
	 */
	private void refreshSelectedNode() {
		TreePath path = getSelectionPath();
		// With no selection there is nothing to refresh.
		if (path == null)
			return;

		JEUSTreeNode node = (JEUSTreeNode) path.getLastPathComponent();
		refresh(node);
	}

	/**
	 * refresh() called for refreshing all tree.
	 */
	public void refresh() {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		JEUSTreeNode root = (JEUSTreeNode) model.getRoot();

		refresh(root);
	}

	/**
	 * Refreshes the nodes whose object name has the given j2eeType and name.
	 */
	public void refresh(String j2eeType, String name) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		JEUSTreeNode root = (JEUSTreeNode) model.getRoot();

		refreshMatching(root, j2eeType, name);

		repaint();
	}

	/**
	 * refreshMatching is a private method for refresh(String, String). It
	 * searches the tree recursively and refreshes each matching node.
	 */
	private void refreshMatching(JEUSTreeNode node, String j2eeType, String name) {
		// Only BaseMBeanInspector nodes carry an ObjectName to compare; other nodes are not
		// matched, but their children are still searched.
		if (node.getMBeanInspector() instanceof BaseMBeanInspector) {
			BaseMBeanInspector insp = (BaseMBeanInspector) node
					.getMBeanInspector();
			ObjectName objName = insp.getObjectName();
			String nodeJ2eeType = objName.getKeyProperty("j2eeType");
			String nodeName = objName.getKeyProperty("name");

			// j2eeType and name must be non-null since equals is called on them. A match reloads
			// that node and stops descending into it, but other branches are still walked, so
			// every node with the same type and name is reloaded.
			if (j2eeType.equals(nodeJ2eeType) && name.equals(nodeName)) {
				node.refresh((DefaultTreeModel) getModel());
				return;
			}
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			JEUSTreeNode child = (JEUSTreeNode) node.getChildAt(i);

			refreshMatching(child, j2eeType, name);
		}
	}

	/**
	 * refresh(ObjectName) finds JEUSTreeNode by objectName in all tree, and
	 * then calls refresh(JEUSTreeNode)
	 */
	public void refresh(ObjectName objectName) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		JEUSTreeNode root = (JEUSTreeNode) model.getRoot();

		JEUSTreeNode found = null;

		// The root is checked on its own because findJEUSTreeNode compares only the descendants of
		// the node it is given.
		if (compareObjectName(objectName, root)) {
			found = root;
		} else {
			found = findJEUSTreeNode(root, objectName);
		}

		// An ObjectName that no node carries is ignored without error.
		if (found != null) {
			refresh(found);
		}
	}

	/**
	 * Returns true if the node's inspector has the given object name.
	 */
	private boolean compareObjectName(ObjectName objectName, JEUSTreeNode node) {
		if (node.getMBeanInspector() instanceof BaseMBeanInspector) {
			BaseMBeanInspector insp = (BaseMBeanInspector) node
					.getMBeanInspector();

			// ObjectName equality uses the canonical name, so the order of key properties does not
			// affect the match.
			if (insp.getObjectName().equals(objectName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the subtree below node for the node with the given object name.
	 */
	private JEUSTreeNode findJEUSTreeNode(JEUSTreeNode node,
			ObjectName objectName) {
		int cnt = node.getChildCount();
		// Depth-first pre-order search: each child is compared before its own subtree, and the
		// first match found is returned.
		for (int i = 0; i < cnt; i++) {
			JEUSTreeNode child = (JEUSTreeNode) node.getChildAt(i);

			if (compareObjectName(objectName, child)) {
				return child;
			}

			JEUSTreeNode found = findJEUSTreeNode(child, objectName);
			if (found != null) {
				return found;
			}
		}

		return null;
	}

	/**
	 * Standalone demo that connects through MEJBUtility with the environment below and lists every
	 * manager. It shows the first manager's tree and rebuilds the tree when another manager is
	 * picked in the list.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("jeus.home", "D:/IdeaProjects/projects/jeus5");
		System.setProperty("jeus.baseport", "9736");

		Hashtable env = new Hashtable();
		env.put(Context.SECURITY_PRINCIPAL, "jeus");
		env.put(Context.SECURITY_CREDENTIALS, "<password>");
		env.put("USE_SECURITY_FOR_MEJB_UTILITY", Boolean.TRUE);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");

		MEJBUtility msc = MEJBUtility.getMEJBUtility(env);

		JEUSManagerInsp[] managers = MBeanInspectorUtils
				.getAllJEUSManagers(msc);
		// With no managers there is nothing to show, so no window opens.
		if (managers.length == 0)
			return;

		final JEUSList list = new JEUSList(managers);
		final JEUSTree tree = new JEUSTree(managers[0]);

		// Demo listener that only prints the requested action and object name.
		tree.addJEUSTreeListener(new JEUSTreeListener() {
			public void startModule(ObjectName objectName) {
				System.err.println("start:" + objectName);
			}

			public void stopModule(ObjectName objectName) {
				System.err.println("stop:" + objectName);
			}

			public void undeployModule(ObjectName objectName) {
				System.err.println("undeploy:" + objectName);
			}
		});

		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				JEUSManagerInsp insp = (JEUSManagerInsp) list
						.getSelectedValue();

				tree.setMBeanInspector(insp);
			}
		});

		JFrame frame = new JFrame();
		frame.setSize(400, 600);

		JScrollPane listPane = new JScrollPane(list);
		JScrollPane pane = new JScrollPane(tree);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setDividerSize(2);
		split.setTopComponent(listPane);
		split.setBottomComponent(pane);

		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM.
				System.exit(0);
			}
		});

		frame.show();
	}
}
