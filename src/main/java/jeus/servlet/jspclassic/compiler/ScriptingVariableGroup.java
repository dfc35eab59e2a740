/*
 * Holds the scripting variable names declared at one nesting depth, linked to the group that
 * encloses it. isDeclarable checks a name against this group and, through the parent chain,
 * against every enclosing group, and records the name when the check passes and scope is
 * non-negative.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Enumeration;
import java.util.Vector;

final class ScriptingVariableGroup {
    private ScriptingVariableGroup parent;
    private int depth;
    private Vector varList;
    
    ScriptingVariableGroup(ScriptingVariableGroup parent, int depth) {
	this.parent = parent;
	this.depth = depth;
	varList = new Vector();
    }

    ScriptingVariableGroup getParent() {
	return parent;
    }

    boolean isDeclarable(String name, 
			 int scope, 
			 Checker currentBraceChecker,
			 Checker currentCustomTagChecker) {
	// Checks this group and its ancestors for a conflicting declaration;
	// a negative scope only checks, a non-negative scope also records the name.
	
	boolean declarable = true;
	// An entry with the same name blocks the new one unless the rules below let it through.
	ScriptingVariableInfo already; 

	Enumeration enumeration = varList.elements();
	while (enumeration.hasMoreElements()) {
	    already = (ScriptingVariableInfo) enumeration.nextElement();
	    if (already.name.equals(name)) {
		// Parent lookups pass -1, so any same-named entry in an enclosing group makes the name
		// undeclarable.
		if (scope < 0) {
		    return false;
	        }
		// An existing entry with scope 0 does not block a new declaration in this group.
		if (already.scope != 0) {
		    if (scope < 0) {
			return false;
		    }
		    // Skipped when currentBraceChecker.isAncester(already.braceChecker) returns true; if
		    // either checker is null, the name is rejected.
		    if (currentBraceChecker != null &&
			already.braceChecker != null &&
			currentBraceChecker.isAncester(already.braceChecker)) {
				continue;
		    }
		    return false;	
		} else {
		    if (scope < 0 &&
			currentCustomTagChecker != null &&
			already.customTagChecker != null &&
			!currentCustomTagChecker.isAncester(already.customTagChecker)) {
				return false;
		    }
		}
	    }
	}

	// Walks up the chain, so a name declared in any ancestor group fails here.
	if (parent != null) {
	    declarable = parent.isDeclarable(name, 
						 -1, 
						 currentBraceChecker,
						 currentCustomTagChecker);
	}
	if(declarable) {
	    // A name allowed through the continue path is recorded again, so one group can hold
	    // several entries with the same name.
	    if (scope >= 0) {
		ScriptingVariableInfo info = 
		    new ScriptingVariableInfo(name, 
					      scope, 
					      currentBraceChecker,
					      currentCustomTagChecker);
		varList.add(info);
			}
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Printing includes the parent, which prints its own parent, so the string shows the chain up
     * to the root.
     */
    public String toString() {
	return "<SVGroup("+super.toString()+") "+
	    "[depth = "+depth+
	    ", parent = "+parent+"]"; 
    }

    /**
     * One recorded declaration, together with the brace and custom-tag checkers that were current
     * when it was made.
     */
    private class ScriptingVariableInfo {
	String name;
	int scope;
	Checker braceChecker;
	Checker customTagChecker;

	ScriptingVariableInfo(String name, 
			      int scope, 
			      Checker braceChecker,
			      Checker customTagChecker) {
	    this.name = name;
	    this.scope = scope;
	    this.braceChecker = braceChecker;
	    this.customTagChecker = customTagChecker;
	}

	public String toString() {
	    return "<SVInfo"+
		":name["+name+"]"+ 
		" scope["+scope+"]"; 
	}
    }
}

/* end of ScriptingVariableGroup.java */
