/*
 * A session bean whose hi returns "hi " plus the name; its lifecycle callbacks do nothing.
 */
package jeus.util.ddinit;

public class HelloBean implements javax.ejb.SessionBean {
	public String hi(String name) {
		return "hi " + name;
	}

	public void ejbCreate() {
	}

	public void setSessionContext(javax.ejb.SessionContext context) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
