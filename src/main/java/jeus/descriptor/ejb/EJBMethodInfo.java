package jeus.descriptor.ejb;

import java.io.Serializable;

/**
 * A method of an enterprise bean, named by its bean and its full method name.
 */
public class EJBMethodInfo implements Serializable {

	public EJBMethodInfo() {
	}

	public String beanName;
	public String methodName;

	public EJBMethodInfo(String beanName, String methodName) {
		this.beanName = beanName;
		this.methodName = methodName;
	}

}
