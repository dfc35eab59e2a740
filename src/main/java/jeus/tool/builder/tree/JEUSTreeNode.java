/*
 * Adapts a hierarchy of MBeanInspector objects to a Swing tree: each node wraps one inspector and
 * builds its child nodes lazily from the inspector's getChildren the first time any child query
 * runs. refresh syncs an already built subtree with the live inspectors through a
 * DefaultTreeModel, so the model fires the matching events. It drops nodes whose inspector no
 * longer exists and inserts nodes for new children, recognising existing ones through equals,
 * which compares the wrapped inspectors.
 */
package jeus.tool.builder.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import jeus.tool.builder.inspector.mbean.MBeanInspector;
import jeus.tool.builder.inspector.mbean.ModuleMBeanInspector;

public class JEUSTreeNode implements MutableTreeNode {
    private MBeanInspector insp;
    private JEUSTreeNode parentNode;
    /**
     * Stays null until checkChildren or refresh creates it.
     */
    private ArrayList children;

    public JEUSTreeNode(MBeanInspector insp) {
        this.insp = insp;
    }

    public JEUSTreeNode(MBeanInspector insp, JEUSTreeNode parentNode) {
        this.insp = insp;
        this.parentNode = parentNode;
    }

    public Enumeration children() {
        checkChildren();
        return Collections.enumeration(children);
    }

    public boolean getAllowsChildren() {
        return !isLeaf();
    }

    public TreeNode getChildAt(int childIndex) {
        checkChildren();
        // Returns null rather than throwing when the index is past the end, e.g. index 3 with
        // three children.
        if (children.size() < childIndex + 1) {
            return null;
        }
        return (TreeNode) children.get(childIndex);
    }

    public int getChildCount() {
        checkChildren();
        return children.size();
    }

    public int getIndex(TreeNode node) {
        checkChildren();
        for (int i = 0; i < children.size(); i++) {
            // Matches by reference, not equals, so a distinct node wrapping an equal inspector is
            // not found.
            if (node == children.get(i)) {
                return i;
            }
        }
        return -1;
    }

    void removeChild(JEUSTreeNode child) {
        checkChildren();
        if (children != null) {
            children.remove(child);
        }
    }

    /**
     * A node whose inspector is gone removes itself through the model and re-syncs its parent
     * instead; a root with a missing inspector carries on and syncs its children.
     */
    public void refresh(DefaultTreeModel model) {
        if (!insp.exists()) {
            JEUSTreeNode parent = (JEUSTreeNode) getParent();
            if (parent != null) {
                model.removeNodeFromParent(this);
                parent.refresh(model);
                return;
            }
        }

        if (insp instanceof ModuleMBeanInspector) {
            ((ModuleMBeanInspector)insp).updateState();
        }
        // Vanished children are collected first and removed afterwards, because
        // model.removeNodeFromParent calls back into remove and would shift the list being walked.
        if (children != null && children.size() > 0) {
            ArrayList removeList = new ArrayList();
            for (int i = 0; i < children.size(); i++) {
                JEUSTreeNode node = (JEUSTreeNode) children.get(i);
                if (!node.getMBeanInspector().exists()) {
                    removeList.add(node);
                } else {
                    node.refresh(model);
                }
            }
            for (int i = 0; i < removeList.size(); i++) {
                JEUSTreeNode node = (JEUSTreeNode) removeList.get(i);
                model.removeNodeFromParent(node);
            }
        }
        if (children == null) {
            children = new ArrayList();
        }
        try {
            MBeanInspector[] childInsps = insp.getChildren();
            for (int i = 0; i < childInsps.length; i++) {
                JEUSTreeNode node = new JEUSTreeNode(childInsps[i], this);
                // contains uses equals, so a child with an equal inspector is kept and a new one
                // goes in at the inspector's position, e.g. children [A, C] and inspector children
                // [A, B, C] insert B at index 1.
                if (!children.contains(node)) {
                    model.insertNodeInto(node, this, i);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the child list once; if getChildren throws, the node keeps an empty list and counts
     * as a leaf.
     */
    private void checkChildren() {
        if (children == null) {
            children = new ArrayList();
            try {
                MBeanInspector[] childInsps = insp.getChildren();
                for (int i = 0; i < childInsps.length; i++) {
                    children.add(new JEUSTreeNode(childInsps[i], this));
                }
            } catch (Exception e) {
            }
        }
    }

    public TreeNode getParent() {
        return parentNode;
    }

    public void insert(MutableTreeNode child, int index) {
        children.add(index, child);
    }

    public void remove(int index) {
        children.remove(index);
    }

    public void remove(MutableTreeNode node) {
        children.remove(node);
    }

    public void removeFromParent() {
        parentNode.removeChild(this);
    }

    public void setParent(MutableTreeNode newParent) {
        parentNode = (JEUSTreeNode) newParent;
    }

    /* MBeanInspector 를 넣지 않고 다른 object 를 넣으면 예외가 발생한다. */
    public void setUserObject(Object object) {
        insp = (MBeanInspector) object;
    }

    public MBeanInspector getMBeanInspector() {
        return insp;
    }

    /**
     * Triggers lazy child loading, and getAllowsChildren follows it, so a model that asks for
     * allowsChildren also treats a childless node as a leaf.
     */
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    /**
     * refresh relies on this to recognise children it already has.
     */
    public boolean equals(Object o) {
        if (o instanceof JEUSTreeNode) {
            return ((JEUSTreeNode) o).getMBeanInspector().equals(insp);
        }
        return false;
    }

    /**
     * Label has the form j2eeType:jeusType:name.
     */
    public String toString() {
        return new StringBuffer().append(insp.getJ2eeType()).append(":").append(insp.getJeusType()).append(":").append(insp.getName()).toString();
    }

}
