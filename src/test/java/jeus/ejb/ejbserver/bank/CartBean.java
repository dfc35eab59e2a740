/*
 * Holds one session's items, each tagged with the owner name given at creation; reads return
 * copies of the list.
 */
package jeus.ejb.ejbserver.bank;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/** A stateful session bean of the test module: the items of one owner's session. */
public class CartBean implements SessionBean {
	private String owner;
	private final List items = new ArrayList();

	public void ejbCreate(String owner) throws CreateException {
		// A null owner fails creation, so no item gets a null prefix.
		if (owner == null)
			throw new CreateException("a cart needs an owner");
		this.owner = owner;
	}

	public void add(String item) {
		// For owner "ann", adding "pen" stores "ann:pen".
		items.add(owner + ":" + item);
	}

	public List items() {
		return new ArrayList(items);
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
