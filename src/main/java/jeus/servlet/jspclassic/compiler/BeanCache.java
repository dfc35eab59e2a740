/*
 * Collects the jsp:useBean declarations of one page: each id with its scope name, plus the
 * distinct bean class names in the order they were first added.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.PageContext;

public class BeanCache {

    private Hashtable varNames = new Hashtable();
    private Vector beanClassNames = new Vector();
		
    public Vector getBeanClassNames() {
	return beanClassNames;
    }

    /**
     * Adding an id again replaces its scope; a class name already listed is not added twice.
     */
    public void addBean(String varName, String className, String scope){
        varNames.put(varName, scope);
        if(!beanClassNames.contains(className)) {
            beanClassNames.addElement(className);
        }
    }

    public boolean checkVariable(String varName){
        if(varNames.get(varName) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the stored scope name to its PageContext constant, e.g. "session" to SESSION_SCOPE; an
     * unknown id or an unrecognised scope string gives -1.
     */
    public int checkBeanScope(String varName){
        String scope = (String)varNames.get(varName);
        if(scope != null) {
            if(scope.equals("page")) {
                return PageContext.PAGE_SCOPE;
            } else if(scope.equals("session")) {
                return PageContext.SESSION_SCOPE;
            } else if(scope.equals("request")) {
                return PageContext.REQUEST_SCOPE;
            } else if(scope.equals("application")) {
                return PageContext.APPLICATION_SCOPE;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
