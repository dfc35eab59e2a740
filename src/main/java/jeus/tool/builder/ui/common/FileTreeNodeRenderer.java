/*
 * Draws JTree nodes with the default look, but shows a node holding a File by its last name
 * segment instead of its full path.
 */
package jeus.tool.builder.ui.common;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FileTreeNodeRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        JLabel defaultRenderingLabel = (JLabel) super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

        // Every node passed in must be a DefaultMutableTreeNode; any other node type fails this
        // cast.
        DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) value;
        Object object = dtn.getUserObject();

        if (object instanceof File) {
            defaultRenderingLabel.setText(((File) object).getName());
        }

        return defaultRenderingLabel;
    }
}
