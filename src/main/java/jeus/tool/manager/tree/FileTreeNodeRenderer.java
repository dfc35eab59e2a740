/*
 * For nodes whose user object is a File, shows only the file's own name instead of the node's
 * default text. Other nodes keep the default label. Every value must be a DefaultMutableTreeNode,
 * or the cast throws ClassCastException.
 */
package jeus.tool.manager.tree;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FileTreeNodeRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		JLabel defaultRenderingLabel = (JLabel) super
				.getTreeCellRendererComponent(tree, value, isSelected, expanded,
						leaf, row, hasFocus);
		DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) value;
		Object object = dtn.getUserObject();
		if (object instanceof File) {
			defaultRenderingLabel.setText(((File) object).getName());
		}
		return defaultRenderingLabel;
	}
}
