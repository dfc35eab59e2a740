/*
 * Draws each log tree row with an icon chosen by the node's numeric type. The icons are loaded
 * from classpath images when each renderer instance initialises its fields. Every cell starts from
 * the standard label built by DefaultTreeCellRenderer. Only TreeNodeObject values whose type
 * matches a listed code get their icon replaced. Any other value, and any failure while rendering,
 * falls back to the plain default rendering.
 */
package jeus.utility.loganalyzer.tree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LogTreeCellRenderer extends DefaultTreeCellRenderer {
	public static final String fs = "/";

	/**
	 * Classpath folder for every icon except systemIcon, which is read from a sibling image folder
	 * one level up.
	 */
	public static final String RESOURCE_DIR = fs + "jeus" + fs + "tool" + fs
			+ "manager" + fs + "tree" + fs + "image";

	private ImageIcon systemIcon = new ImageIcon(getClass().getResource(
			fs + "jeus" + fs + "tool" + fs + "manager" + fs + "image" + fs
					+ "jeus_title.gif"));

	private ImageIcon nodeOnIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "node_on.gif"));

	private ImageIcon engContainerOnIcon = new ImageIcon(getClass()
			.getResource(RESOURCE_DIR + fs + "eng_container_on.gif"));

	private ImageIcon ejbEngineOnIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "ejb_on.gif"));

	private ImageIcon webEngineOnIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "web_on.gif"));

	private ImageIcon webtobOnIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "webtob_on.gif"));

	private ImageIcon beanIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "bean.gif"));
	private ImageIcon servletIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "servlet.gif"));

	private ImageIcon groupOnIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "group_on.gif"));

	private ImageIcon ejbModuleIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "deployed-ejbs.gif"));

	private ImageIcon contextGroupIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "context-group.gif"));

	private ImageIcon contextIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "context.gif"));

	private ImageIcon jmsEngineOnIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "jms-engine_on.gif"));

	/**
	 * Reads the same image file as contextGroupIcon but is used for type 2000 rather than 401.
	 */
	private ImageIcon webGroupIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "context-group.gif"));
	private ImageIcon webLeafIcon = new ImageIcon(getClass().getResource(
			RESOURCE_DIR + fs + "dot.gif"));

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		try {
			// The label comes from super first, so text, selection colours and the default icon
			// are already set and the checks below only swap the icon.
			JLabel ret = (JLabel) super.getTreeCellRendererComponent(tree,
					value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof TreeNodeObject) {
				TreeNodeObject node = (TreeNodeObject) value;
				int type = node.getType();

				// The type codes are distinct, so at most one of these independent checks fires;
				// an unlisted type keeps the icon super chose.
				if (type == 1)
					ret.setIcon(systemIcon);
				if (type == 8)
					ret.setIcon(nodeOnIcon);
				if (type == 2) {
					ret.setIcon(ejbEngineOnIcon);
				}
				if (type == 4) {

					ret.setIcon(webEngineOnIcon);
				}
				if (type == 3) {

					ret.setIcon(jmsEngineOnIcon);
				}
				if (type == 5) {

					ret.setIcon(webtobOnIcon);
				}

				if (type == 9) {

					ret.setIcon(engContainerOnIcon);
				}

				if (type == 10) {
					ret.setIcon(groupOnIcon);
				}
				if (type == 300) {
					ret.setIcon(ejbModuleIcon);
				}
				if (type == 301) {
					ret.setIcon(beanIcon);
				}
				if (type == 401) {
					ret.setIcon(contextGroupIcon);
				}
				if (type == 402) {
					ret.setIcon(contextIcon);
				}
				if (type == 403) {
					ret.setIcon(servletIcon);
				}
				if (type == 2000) {
					ret.setIcon(webGroupIcon);
				}
				// Two type codes share the small leaf icon.
				if (type == 2001
						|| type == 2002) {

					ret.setIcon(webLeafIcon);
				}
			} else {
				return super.getTreeCellRendererComponent(tree, value, sel,
						expanded, leaf, row, hasFocus);
			}
			return ret;
		} catch (Throwable t) {
			return super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row, hasFocus);
		}
	}
}
