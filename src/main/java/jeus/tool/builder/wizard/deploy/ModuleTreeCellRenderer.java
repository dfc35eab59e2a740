/*
 * Tree cell renderer that labels each ModuleTreeNode with its inspector's name and, when that
 * inspector's type has a loaded icon, shows that icon. Icons are loaded once in a static block
 * from a fixed table of type-to-image pairs, and types whose image fails to load render as text
 * with the default icon. Selection colors are fixed: white text on a blue background with a darker
 * border.
 */
package jeus.tool.builder.wizard.deploy;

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
import jeus.tool.builder.resource.ImgRscManager;

public class ModuleTreeCellRenderer extends DefaultTreeCellRenderer {
	/**
	 * Shared by all renderer instances and filled only by the static initializer; keys are type
	 * strings.
	 */
	private static Hashtable iconMap = new Hashtable();

	/**
	 * Each row pairs a type string with a class path image location; the application client type
	 * is given as a literal.
	 */
	private static String[][] iconPairs = {

		// Deployable Module Types
		{ J2EEApplication.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ear_running.gif" },
		{ EJBModule.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ejb_module_running.gif" },
		{ WebModule.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/web_module_running.gif" },
		{ ResourceAdapterModule.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ra_module_running.gif" },
		{ "AppClientModule",
				"/jeus/tool/resource/image/mbean/ca_module_running.gif" },

		// EJB Component Types
		{ StatelessSessionBean.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ejb_stateless_running.gif" },
		{ StatefulSessionBean.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ejb_stateful_running.gif" },
		{ EntityBean.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ejb_entity_running.gif" },
		{ MessageDrivenBean.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/ejb_message_running.gif" },

		// Web Component Types
		{ Servlet.J2EE_TYPE,
				"/jeus/tool/resource/image/mbean/servlet_running.gif" }, };

	static {
		for (int i = 0; i < iconPairs.length; i++) {
			try {
				// A null icon makes Hashtable.put throw, which the catch also absorbs, so the map
				// never holds null.
				Icon icon = ImgRscManager.getImageIcon(iconPairs[i][1]);
				iconMap.put(iconPairs[i][0], icon);
			} catch (Exception e) {
				// ignore it. just text with no icon is alright
			}
		}
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value,
				sel, expanded, leaf, row, hasFocus);
		if (value instanceof ModuleTreeNode) {
			ModuleTreeNode node = (ModuleTreeNode) value;
			// Types with no entry keep the leaf, open or closed icon the superclass already chose.
			Icon icon = (Icon) iconMap.get(node.getXMLInspector().getType());
			if (icon != null)
				label.setIcon(icon);
			// The inspector's name replaces the text the superclass derived from the node.
			label.setText(node.getXMLInspector().getName());
		}
		return label;

	}

	public Color getTextSelectionColor() {
		return Color.WHITE;
	}

	public Color getBorderSelectionColor() {
		// The selection background color darkened twice.
		return Color.decode("#597FBF").darker().darker();
	}

	public Color getBackgroundSelectionColor() {
		return Color.decode("#597FBF");
	}

}
