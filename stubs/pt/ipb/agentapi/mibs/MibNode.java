// Stand-in for pt.ipb.agentapi.mibs.MibNode (the MIB library of the agentapi project, not served by any registry).
package pt.ipb.agentapi.mibs;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of the OID tree of a MIB module: an OBJECT IDENTIFIER, an OBJECT-TYPE or another macro
 * value, or one of the standard nodes (iso, org, ..., enterprises) it hangs under.
 */
public class MibNode {
	private final String label;
	private final int subId;
	private final MibNode parent;
	private final Vector<MibNode> children = new Vector<MibNode>();
	private String description;

	MibNode(String label, int subId, MibNode parent) {
		this.label = label;
		this.subId = subId;
		this.parent = parent;
	}

	public String getLabel() {
		return label;
	}

	/** The OID of the node, written ".1.3.6.1..."; the empty string for the root. */
	public String getOID() {
		if (parent == null) {
			return "";
		}
		return parent.getOID() + "." + subId;
	}

	public MibNode getParent() {
		return parent;
	}

	/** The children, in the order of their sub-identifiers. */
	public Enumeration children() {
		return children.elements();
	}

	/** The DESCRIPTION clause of the definition as it stands in the file (quotes included), or null. */
	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	int getSubId() {
		return subId;
	}

	MibNode getChild(int id) {
		for (MibNode child : children) {
			if (child.subId == id) {
				return child;
			}
		}
		return null;
	}

	/** The child with the sub-identifier, made with the given label when there is none. */
	MibNode child(int id, String childLabel) {
		MibNode child = getChild(id);
		if (child == null) {
			child = new MibNode(childLabel, id, this);
			int i = 0;
			while (i < children.size() && children.get(i).subId < id) {
				i++;
			}
			children.insertElementAt(child, i);
		}
		return child;
	}

	public String toString() {
		return label + "(" + getOID() + ")";
	}
}
