package jeus.tool.builder.wizard.deploy;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import jeus.tool.builder.inspector.xml.XMLInspector;

import org.w3c.dom.Element;

/**
 * This class is wrapper class for XMLInspector class for displaying the XMLInspector as a tree node.
 *
 */
public class ModuleTreeNode implements MutableTreeNode
{
	/**
	 * The inspector whose children and type/name this node exposes to the tree.
	 */
	private XMLInspector insp;
	private ModuleTreeNode parentNode;
	/**
	 * Stays null until checkChildren first runs, so child nodes are built on first access, not in
	 * the constructors.
	 */
	private LinkedList children; // ModuleTreeNode type

	public ModuleTreeNode(XMLInspector insp)
	{
		this.insp = insp;
	}

	public ModuleTreeNode(XMLInspector insp, ModuleTreeNode parentNode)
	{
		this.insp = insp;
		this.parentNode = parentNode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#children()
	 */
	public Enumeration children()
	{
		checkChildren();
		return Collections.enumeration(children);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	public boolean getAllowsChildren()
	{
		// Children are allowed only when there already are some, so calling this loads the
		// children.
		return !isLeaf();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	public TreeNode getChildAt(int childIndex)
	{
		checkChildren();
		return (TreeNode) children.get(childIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount()
	{
		checkChildren();
		return children.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	public int getIndex(TreeNode node)
	{
		checkChildren();
		// Matches by identity, not equals(), because equals() treats any node with the same type
		// and name as equal.
		for (int i = 0; i < children.size(); i++)
		{
			if (node == children.get(i))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Builds the child list once from the inspector. Later changes to the inspector reach the tree
	 * only through refresh().
	 */
	private void checkChildren()
	{
		if (children == null)
		{
			children = new LinkedList();
			XMLInspector[] childInsps = insp.getChildren();
			for (int i = 0; i < childInsps.length; i++)
			{
				children.add(new ModuleTreeNode(childInsps[i], this));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	public TreeNode getParent()
	{
		return parentNode;
	}

	/**
	 * Return encapsulated data - XMLInspector object.
	 */
	public XMLInspector getXMLInspector()
	{
		return insp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf()
	{
		return (getChildCount() == 0);
	}

	/**
	 * It refresh tree node, whenever the data associated with this mode is changed.
	 * 
	 * @param model
	 */
	public void refresh(DefaultTreeModel model)
	{
		checkChildren();
		XMLInspector[] childInsps = insp.getChildren();

		// Check whether old child node exists in new child node list.
		for (int i = children.size() - 1; i >= 0; i--)
		{
			XMLInspector tinsp = ((ModuleTreeNode) children.get(i)).getXMLInspector();

			boolean found = false;
			for (int j = 0; j < childInsps.length; j++)
			{
				if (childInsps[j].equals(tinsp))
				{
					// This child node is still alive.
					found = true;
					break;
				}
			}

			if (!found)
			{
				// This child is removed.
				model.removeNodeFromParent(((ModuleTreeNode) children.get(i)));
			}
		}

		// Check whether new child node exists in old child node list.
		for (int i = 0; i < childInsps.length; i++)
		{
			XMLInspector tinsp = childInsps[i];

			boolean found = false;
			for (int j = 0; j < children.size(); j++)
			{
				XMLInspector myInsp = ((ModuleTreeNode) children.get(j)).getXMLInspector();

				if (myInsp.equals(tinsp))
				{
					// This child node is still alive.
					found = true;
					break;
				}
			}

			if (!found)
			{
				// This child node is a newer one.
				model.insertNodeInto(new ModuleTreeNode(childInsps[i], this), this, i);

			}
		}
	}

	/**
	 * It refresh tree node, whenever the data associated with this mode is changed.
	 * 
	 * @param model
	 */
	public void refresh(DefaultTreeModel model, Element newElement)
	{
		// The element is swapped first so that getChildren() in refresh(model) reflects the new
		// content.
		insp.setJ2eeElement(newElement);
		refresh(model);
	}

	/**
	 * removes the receives from its parent.
	 */
	public void removeFromParent()
	{
		parentNode.remove(this);
	}

	/**
	 * Remove the node at index.
	 * 
	 * @param index
	 */
	public void remove(int index)
	{
		children.remove(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.MutableTreeNode#setUserObject(java.lang.Object)
	 */
	public void setUserObject(Object object)
	{
		this.insp = (XMLInspector) object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.MutableTreeNode#remove(javax.swing.tree.MutableTreeNode)
	 */
	public void remove(MutableTreeNode node)
	{
		// LinkedList.remove uses equals(), so the first child with the same type and name is
		// removed.
		children.remove(node);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.MutableTreeNode#setParent(javax.swing.tree.MutableTreeNode)
	 */
	public void setParent(MutableTreeNode newParent)
	{
		this.parentNode = (ModuleTreeNode) newParent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.MutableTreeNode#insert(javax.swing.tree.MutableTreeNode, int)
	 */
	public void insert(MutableTreeNode child, int index)
	{
		children.add(index, child);
	}

	/**
	 * Two nodes are equal when their inspectors share type and name. A bare XMLInspector also
	 * compares against this node's inspector; any other object gives false.
	 */
	public boolean equals(Object obj)
	{
		XMLInspector tinsp = null;
		if (obj instanceof ModuleTreeNode)
		{
			ModuleTreeNode tnode = (ModuleTreeNode) obj;
			tinsp = tnode.getXMLInspector();
		}
		else if (obj instanceof XMLInspector)
		{
			tinsp = (XMLInspector) obj;
		}

		if (tinsp != null)
		{
			if (tinsp.getType() == null || tinsp.getName() == null)
			{
				System.err.println(tinsp.getName());
				return false;
			}

			if (tinsp.getType().equals(insp.getType()) && tinsp.getName().equals(insp.getName()))
			{
				return true;
			}
		}

		return false;
	}
}
