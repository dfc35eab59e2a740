package jeus.management.j2ee;

public interface StatelessSessionBeanMBean extends EJBMBean {
	String J2EE_TYPE = "StatelessSessionBean";

	/** Whether the bean is the endpoint of a web service. */
	boolean isWebserviceProvider();
}
