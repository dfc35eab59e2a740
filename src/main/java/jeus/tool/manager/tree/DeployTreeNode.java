package jeus.tool.manager.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import jeus.tool.manager.WIOContext;

/**
 * A node of the deploy tree: a module opened for deployment (its source path and module type)
 * or a part of one (a bean, a servlet, a module of an application), shown by its display name.
 */
public class DeployTreeNode extends DefaultMutableTreeNode {
	private String name;
	private int type;
	private String displayName;
	private String moduleName;

	public DeployTreeNode(String name, int type, String displayName) {
		super(displayName);
		this.name = name;
		this.type = type;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The module a bean or servlet node belongs to. */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public Enumeration elements() {
		return children();
	}

	/** The context of the deploy domain that selects this node. */
	public WIOContext getContext() {
		WIOContext context = new WIOContext();
		context.setLevel(20);
		context.setDomain("domain_deploy");
		context.setValue(name);
		context.setType(type);
		context.setModuleName(moduleName);
		return context;
	}

	public String toString() {
		return displayName;
	}
}
