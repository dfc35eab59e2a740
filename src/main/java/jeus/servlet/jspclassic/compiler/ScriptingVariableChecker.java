/*
 * Keeps the current nesting level as a chain of ScriptingVariableGroup objects. increaseDepth
 * pushes a child of the current group, decreaseDepth goes back to the parent, and getMyGroup
 * returns the group for the current depth. Calls must be paired; decreaseDepth at depth 0 leaves
 * current null.
 */
package jeus.servlet.jspclassic.compiler;

final class ScriptingVariableChecker {
    private int currentDepth;
    private ScriptingVariableGroup root;
    private ScriptingVariableGroup current;

    ScriptingVariableChecker() {
	currentDepth = 0;
	root = new ScriptingVariableGroup((ScriptingVariableGroup) null,
					  currentDepth);
	current = root;
    }

    void increaseDepth() {
	currentDepth++;
	current = new ScriptingVariableGroup(current, currentDepth);
    }

    void decreaseDepth() {
	currentDepth--;
	current = current.getParent();
    }

    ScriptingVariableGroup getMyGroup() {
	return current;
    }
}

/* end of ScriptingVariableChecker.java */
