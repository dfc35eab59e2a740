/*
 * Marks message-driven bean MBeans and names their JSR-77 type.
 */
package jeus.management.j2ee;

public interface MessageDrivenBeanMBean extends EJBMBean {
	String J2EE_TYPE = "MessageDrivenBean";
}
