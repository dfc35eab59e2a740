package jeus.ejb.ejbserver.bank;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/** A CMP 2.x entity of the test module with a local view only: an entry of an account. */
public abstract class EntryBean implements EntityBean {
	public abstract String getId();

	public abstract void setId(String id);

	public abstract int getAmount();

	public abstract void setAmount(int amount);

	public String ejbCreate(String id, int amount) {
		setId(id);
		setAmount(amount);
		return null;
	}

	public void ejbPostCreate(String id, int amount) {
	}

	public void setEntityContext(EntityContext ctx) {
	}

	public void unsetEntityContext() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
	}
}
