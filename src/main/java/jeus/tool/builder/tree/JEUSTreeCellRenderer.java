/*
 * Picks the icon and label for each node of the MBean tree. A static table maps icon keys to image
 * paths, and the static block loads those images once into a shared map. For each cell the key
 * starts from the inspector's j2eeType, or its jeusType when that is set. When the node or an
 * ancestor is a module, a state suffix taken from that module's state is appended. A node whose
 * key has no loaded icon keeps the default icon from DefaultTreeCellRenderer.
 */
package jeus.tool.builder.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EntityBean;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.MessageDrivenBean;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.Servlet;
import jeus.management.j2ee.StatefulSessionBean;
import jeus.management.j2ee.StatelessSessionBean;
import jeus.management.j2ee.WebModule;
import jeus.tool.builder.inspector.mbean.MBeanInspector;
import jeus.tool.builder.inspector.mbean.ModuleMBeanInspector;
import jeus.tool.builder.resource.ImgRscManager;

/**
 * JEUSTreeCellRenderer class is part of JEUSTree class. It is to render a icon
 * of JEUS MBeans by the state.
 * 
 * 
 */
public class JEUSTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Shared by all renderer instances; filled in the static block and only read afterwards.
	 */
	private static Hashtable iconMap = new Hashtable();

	private static final String RUNNING = "_running";

	private static final String STOPPED = "_stopped";

	private static final String FAILED = "_failed";

	/**
	 * Each row is {icon key, image resource path}. The container keys have no suffix, while
	 * application, module and component keys end in one of the three state suffixes, matching how
	 * getTreeCellRendererComponent builds its key.
	 */
	private static String[][] iconPairs = {
			// CONTAINER
			{ "JeusManager",
					"/jeus/tool/resource/image/mbean/node_running.gif" },
			{ "J2EEServer",
					"/jeus/tool/resource/image/mbean/container_running.gif" },

			// Applications
			{
					J2EEApplication.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ear_running.gif" },
			// Modules
			{
					EJBModule.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ejb_module_running.gif" },
			{
					WebModule.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/web_module_running.gif" },
			{
					ResourceAdapterModule.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ra_module_running.gif" },
			{
					"AppClientModule" + RUNNING,
					"/jeus/tool/resource/image/mbean/ca_module_running.gif" },
			// Components
			{
					StatelessSessionBean.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ejb_stateless_running.gif" },
			{
					StatefulSessionBean.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ejb_stateful_running.gif" },
			{
					EntityBean.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ejb_entity_running.gif" },
			{
					MessageDrivenBean.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/ejb_message_running.gif" },
			{
					Servlet.J2EE_TYPE + RUNNING,
					"/jeus/tool/resource/image/mbean/servlet_running.gif" },

			{
					J2EEApplication.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ear_stopped.gif" },
			// Modules
			{
					EJBModule.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ejb_module_stopped.gif" },
			{
					WebModule.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/web_module_stopped.gif" },
			{
					ResourceAdapterModule.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ra_module_stopped.gif" },
			{
					"AppClientModule" + STOPPED,
					"/jeus/tool/resource/image/mbean/ca_module_stopped.gif" },
			// Components
			{
					StatelessSessionBean.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ejb_stateless_stopped.gif" },
			{
					StatefulSessionBean.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ejb_stateful_stopped.gif" },
			{
					EntityBean.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ejb_entity_stopped.gif" },
			{
					MessageDrivenBean.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/ejb_message_stopped.gif" },
			{
					Servlet.J2EE_TYPE + STOPPED,
					"/jeus/tool/resource/image/mbean/servlet_stopped.gif" },

			{
					J2EEApplication.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ear_failed.gif" },
			// Modules
			{
					EJBModule.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ejb_module_failed.gif" },
			{
					WebModule.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/web_module_failed.gif" },
			{
					ResourceAdapterModule.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ra_module_failed.gif" },
			{
					"AppClientModule" + FAILED,
					"/jeus/tool/resource/image/mbean/ca_module_failed.gif" },
			// Components
			{
					StatelessSessionBean.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ejb_stateless_failed.gif" },
			{
					StatefulSessionBean.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ejb_stateful_failed.gif" },
			{
					EntityBean.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ejb_entity_failed.gif" },
			{
					MessageDrivenBean.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/ejb_message_failed.gif" },
			{
					Servlet.J2EE_TYPE + FAILED,
					"/jeus/tool/resource/image/mbean/servlet_failed.gif" }
	};

	static {
		for (int i = 0; i < iconPairs.length; i++) {
			try {
				// An image that fails to load leaves its key unmapped, so that node type falls
				// back to the default icon instead of class initialization failing.
				Icon icon = ImgRscManager.getImageIcon(iconPairs[i][1]);
				iconMap.put(iconPairs[i][0], icon);
			} catch (Exception ignore) {
				// icons that cannot be loaded are skipped
			}
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value,
				sel, expanded, leaf, row, hasFocus);

		if (value instanceof JEUSTreeNode) {
			JEUSTreeNode node = (JEUSTreeNode) value;

			MBeanInspector insp = node.getMBeanInspector();

			// For a servlet node whose own inspector is not a ModuleMBeanInspector but whose
			// parent module is stopped, the key becomes Servlet.J2EE_TYPE + "_stopped", with the
			// state taken from the parent.
			String iconKey = insp.getJ2eeType();
			if (insp.getJeusType() != null) {
				iconKey = insp.getJeusType();
			}

			// A node with no module at or above it gets no suffix, which matches the bare
			// container keys in the table.
			ModuleMBeanInspector minsp = findModuleMBeanInspector(node);
			if (minsp != null) {
				// state codes: 1 running, 3 stopped, anything else failed
				switch (minsp.getState().getState()) {
				case 1:
					iconKey += RUNNING;
					break;
				case 3:
					iconKey += STOPPED;
					break;
				default:
					iconKey += FAILED;
					break;
				}
			}

			// A missing key leaves the icon the superclass already set for the leaf or expanded
			// state.
			Icon icon = (Icon) iconMap.get(iconKey);
			if (icon != null) {
				label.setIcon(icon);
			}
			// The label shows the inspector's name instead of the superclass's text for the node.
			label.setText(insp.getName());
		}

		return label;
	}

	/**
	 * To find icon type of the node, this method finds the ModuleMBeanInspector
	 * of the node itself or of its nearest ancestor.
	 */
	private ModuleMBeanInspector findModuleMBeanInspector(JEUSTreeNode node) {
		// Walks up parent links until a module inspector is found and returns null past the root;
		// the parent cast assumes every ancestor is a JEUSTreeNode.
		if (node.getMBeanInspector() instanceof ModuleMBeanInspector) {
			return (ModuleMBeanInspector) node.getMBeanInspector();
		}

		JEUSTreeNode parent = (JEUSTreeNode) node.getParent();
		if (parent == null) {
			return null;
		}

		return findModuleMBeanInspector(parent);
	}

	/*
	 * Selection colors.
	 */
	public Color getTextSelectionColor() {
		return Color.WHITE;
	}

	public Color getBorderSelectionColor() {
		// The selection border is the selection background darkened twice.
		return Color.decode("#597FBF").darker().darker();
	}

	public Color getBackgroundSelectionColor() {
		return Color.decode("#597FBF");
	}

}
