package jeus.ejb.ejbserver.bank;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.naming.InitialContext;

/** A CMP 2.x entity bean of the test module: the container stores its fields in a table. */
public abstract class AccountBean implements EntityBean {
	public abstract String getId();

	public abstract void setId(String id);

	public abstract int getBalance();

	public abstract void setBalance(int balance);

	public String ejbCreate(String id, int balance) {
		setId(id);
		setBalance(balance);
		return null;
	}

	public void ejbPostCreate(String id, int balance) {
	}

	public abstract Collection getEntries();

	public abstract void setEntries(Collection entries);

	/** The deposit is kept as an entry of the account, in the container-managed relationship. */
	public void deposit(int amount) {
		setBalance(getBalance() + amount);
		try {
			EntryLocalHome entries = (EntryLocalHome) new InitialContext().lookup("local/Entry");
			getEntries().add(entries.create(getId() + "-" + getEntries().size(), amount));
		} catch (Exception e) {
			throw new javax.ejb.EJBException(e);
		}
	}

	public int entryCount() {
		return getEntries().size();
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
