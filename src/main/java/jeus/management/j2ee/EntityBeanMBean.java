/*
 * Supplies the type name an EntityBean registers under.
 */
package jeus.management.j2ee;

public interface EntityBeanMBean extends EJBMBean {
	String J2EE_TYPE = "EntityBean";
}
