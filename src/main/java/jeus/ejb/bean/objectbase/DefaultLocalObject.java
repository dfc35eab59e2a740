package jeus.ejb.bean.objectbase;

import javax.ejb.EJBLocalObject;

/**
 * The local interface given to a CMP 2.x bean that declares none (see DefaultLocalHome).
 */
public interface DefaultLocalObject extends EJBLocalObject {
}
