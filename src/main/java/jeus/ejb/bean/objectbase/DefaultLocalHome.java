package jeus.ejb.bean.objectbase;

import javax.ejb.EJBLocalHome;

/**
 * The local home given to a CMP 2.x bean that declares none, so that its relationships can refer
 * to it locally.
 */
public interface DefaultLocalHome extends EJBLocalHome {
}
