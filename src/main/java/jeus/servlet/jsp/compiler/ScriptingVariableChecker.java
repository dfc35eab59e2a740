package jeus.servlet.jsp.compiler;

final class ScriptingVariableChecker
{
    //-depth of current scope. currentDepth is increased when out of every
    //open <% symbols and decreased when encountering %> symbols.
    private int currentDepth	 = 0;

    //-root group : @see ScriptingVariableGroup
    private ScriptingVariableGroup root = new ScriptingVariableGroup(null, 0);

    //pointer of current ScriptingVariableGroup; 
    private ScriptingVariableGroup current = root;

    ScriptingVariableChecker() {}

    /**
     * Each increase pushes a child group under the current one. Every call must be paired with
     * decreaseDepth, because root's parent is null.
     */
    void increaseDepth() {
	++currentDepth;
	current = new ScriptingVariableGroup(current, currentDepth);
    }

    /**
     * An unmatched extra call moves current past root to null, and later getMyGroup callers get
     * null.
     */
    void decreaseDepth() {
	--currentDepth;
	current = current.getParent();
    }

    ScriptingVariableGroup getMyGroup() {
	return current;
    } 
}
