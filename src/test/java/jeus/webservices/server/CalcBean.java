package jeus.webservices.server;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The stateless session bean of the EJB web service endpoint that the tests deploy.
 */
public class CalcBean implements SessionBean {
	public void ejbCreate() {
	}

	public int add(int a, int b) {
		return a + b;
	}

	public String echo(String text) {
		return text;
	}

	public void setSessionContext(SessionContext context) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
