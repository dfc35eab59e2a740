/*
 * Keeps the scripting variables declared at one scope depth and links to the enclosing group
 * through parent, so a declaration check walks from the current group up to the root. isDeclarable
 * both tests a name and, when the test passes at the caller's own level, records the name in this
 * group. The upward walk passes AT_CHILD, so enclosing groups are only tested and never gain
 * entries.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Vector;

final class ScriptingVariableGroup
{
    /**
     * Scope value passed to parent groups during the upward check; it marks a lookup, not a
     * declaration.
     */
    public static int AT_CHILD = -1;

    private ScriptingVariableGroup parent;
    private int	 depth;
    private Vector	 varList;
    
    ScriptingVariableGroup(ScriptingVariableGroup parent, int depth) {
	this.parent = parent;
	this.depth  = depth;
	varList   = new Vector();	
    }

    ScriptingVariableGroup getParent() {
	return parent;
    }

    /**
     * A same-named entry with nonzero scope rejects any AT_CHILD lookup, and at the caller's own
     * level rejects unless bc is an ancestor of that entry's brace checker. A scope-0 entry
     * rejects only from a child, and only when both custom-tag checkers exist and ctc is not an
     * ancestor of the stored one.
     */
    boolean isDeclarable(String name, int scope, Checker bc, Checker ctc) {
	boolean declarable = true;
	for (Enumeration elements = varList.elements(); 
	     elements.hasMoreElements(); ) {
	    ScriptingVariableInfo already = (ScriptingVariableInfo) 
		elements.nextElement();
	    if (already.name.equals(name)) {
		if (already.scope != 0) {
		    if (scope == AT_CHILD) {
			return false;
		    } else {
			if (bc == null || already.braceChecker == null ||
			    !bc.isAncestorOf(already.braceChecker)) {
			    return false;
			} else {
				// at same <%, or at sub script block
			}
		    }
		} else {
		    //- scope's declaration variable in jsp:usebean
		    if (scope == AT_CHILD	&& 
			ctc != null			&& 
			already.customTagChecker != null	&&  
			!ctc.isAncestorOf(already.customTagChecker)) {
			/* it is used just in startTag
			 * <usebean id="test" scope="page" class="TT" />
			 * 
			 */
			return false;
		    }
		} // END if		
	    }
	} // END for	
	// Parents are checked even when this group passes; the root has a null parent, which ends the
	// walk.
	if (parent != null) {
	    declarable = parent.isDeclarable(name, AT_CHILD, bc, ctc);
	}
	if (declarable) {
	    // Only a check at the caller's own level records the name, so a second declaration of it
	    // is later tested against this entry.
	    if (scope != AT_CHILD) {
		ScriptingVariableInfo info = 
		    new ScriptingVariableInfo(name, scope, bc, ctc);
		varList.add(info);
	    }
	    return true;
	} else {
	    return false;
	}
    } // END of isDeclarable

    public String toString() {
        return new StringBuffer().append("<SVGroup(").append(super.toString()).append(") [depth = ").append(depth).append(", parent = ").append(parent).append("]").toString();
    }

    private class ScriptingVariableInfo
    {
	String name;
	int	 scope;
	Checker braceChecker;
	Checker customTagChecker;
	
	ScriptingVariableInfo(String name, int scope,
			      Checker bc, Checker ctc) {
	    this.name	  = name;
	    this.scope	  = scope;
	    braceChecker	  = bc;
	    customTagChecker = ctc;
	}

	public String toString() {
	    return new StringBuffer().append("<SVInfo:name[").append(name).append("] scope[").append(scope).append("]").toString();
	}
    } // END OF ScriptingVariableInfo CLASS
} // END of ScriptingVariableGroup
