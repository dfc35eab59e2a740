package jeus.ejb.ejbserver.bank;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/** A stateless session bean of the test module. */
public class TellerBean implements SessionBean {
	public void ejbCreate() {
	}

	public int add(int a, int b) {
		return a + b;
	}

	public void setSessionContext(SessionContext ctx) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
