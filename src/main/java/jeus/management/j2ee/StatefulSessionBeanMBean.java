/*
 * Marks stateful session bean MBeans and names their JSR-77 type.
 */
package jeus.management.j2ee;

public interface StatefulSessionBeanMBean extends EJBMBean {
	String J2EE_TYPE = "StatefulSessionBean";
}
