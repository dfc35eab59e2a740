package jeus.servlet.jsp.compiler;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Records the declared beans with their scopes and class names.
 */
public class BeanCache {

	/**
	 * Maps each bean name to its scope string. Declaring a name again keeps only the latest scope.
	 */
	private Hashtable beans;
	/**
	 * Holds distinct class names in insertion order. Callers get this same Vector through
	 * getBeanClassNames.
	 */
	private Vector beanClassNames;
	public BeanCache(){
		beans = new Hashtable();
		beanClassNames = new Vector();
	}

	public Vector getBeanClassNames(){
		return beanClassNames;
	}
	/**
	 * add
	 *
	 * @param beanName key
	 * @param className bean class name
	 * @param scope value
	 */
	public void addBean(Object beanName, Object className, String scope){
		beans.put(beanName, scope);
		if(beanClassNames.contains(className)){
			//if it already exists
		}else{
			beanClassNames.addElement(className);
		}
	}


	/**
	 * Checks whether a bean with the given name is already declared.
	 *
	 * @param beanName
	 * @return
	 */
	public boolean checkVariable(Object beanName){
		Object scope = beans.get(beanName);

		if(scope != null)
			return true;
		return false;
	}

	/**
	 * Ranks scopes as page 1, request 2, session 3, application 4. An undeclared name or an
	 * unrecognised scope gives -1, and the match is case-sensitive.
	 */
	public int checkBeanScope(String beanName){
		String scope = (String)beans.get(beanName);
		if(scope == null){
			return -1;
		}
		if(scope.equals("page")){
			return 1;
		}else if(scope.equals("session")){
			return 3;
		}else if(scope.equals("request")){
			return 2;
		}else if(scope.equals("application")){
			return 4;
		}
		return -1;
	}
}
