// Stand-in for pt.ipb.agentapi.mibs.MibModule (the MIB library of the agentapi project, not served by any registry).
package pt.ipb.agentapi.mibs;

/**
 * One module of a MIB file ("NAME DEFINITIONS ::= BEGIN ... END") and the OID tree of the objects
 * it defines.
 */
public class MibModule {
	private final String name;
	private final MibNode root;

	MibModule(String name, MibNode root) {
		this.name = name;
		this.root = root;
	}

	/** The root of the OID tree; its children start with iso(1). */
	public MibNode getRoot() {
		return root;
	}

	public String toString() {
		return name;
	}
}
