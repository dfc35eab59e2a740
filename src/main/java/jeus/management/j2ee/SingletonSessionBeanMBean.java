package jeus.management.j2ee;

public interface SingletonSessionBeanMBean extends EJBMBean {
	String J2EE_TYPE = "SingletonSessionBean";

	/** Whether the bean is the endpoint of a web service. */
	boolean isWebserviceProvider();
}
