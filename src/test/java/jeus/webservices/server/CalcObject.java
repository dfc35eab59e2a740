package jeus.webservices.server;

import javax.ejb.EJBObject;

import jeus.webservices.deploy.service.Calc;

/**
 * Remote view of the bean of the EJB web service endpoint that the tests deploy.
 */
public interface CalcObject extends EJBObject, Calc {
}
