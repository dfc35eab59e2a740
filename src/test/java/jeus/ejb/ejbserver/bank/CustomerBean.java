/*
 * Customer names live in the static STORE map, keyed by id, which serves as the bean's table.
 * ejbCreate inserts a row. ejbFindByPrimaryKey only checks that the key exists. ejbLoad and
 * ejbStore copy the name between the fields and the map, and ejbRemove deletes the row. The entity
 * context must be set before ejbLoad, because the key is read from it.
 */
package jeus.ejb.ejbserver.bank;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * An entity bean with bean-managed persistence: it keeps its rows itself (in STORE), loading and
 * storing them when the container asks.
 */
public class CustomerBean implements EntityBean {
	/**
	 * Static, so all instances loaded by the same class loader share one table. The concurrent map
	 * lets container threads read and write it at the same time.
	 */
	public static final Map STORE = new ConcurrentHashMap();
	private EntityContext context;
	private String id;
	private String name;

	public String ejbCreate(String id, String name) throws CreateException {
		// A duplicate id fails before any field or row is written, so the existing name is kept.
		if (STORE.containsKey(id))
			throw new CreateException("customer " + id + " exists");
		this.id = id;
		this.name = name;
		STORE.put(id, name);
		return id;
	}

	public void ejbPostCreate(String id, String name) {
	}

	public String ejbFindByPrimaryKey(String id) throws FinderException {
		if (!STORE.containsKey(id))
			throw new ObjectNotFoundException("no customer " + id);
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Only the field changes here; the new name reaches STORE when the container calls
		// ejbStore.
		this.name = name;
	}

	public void ejbLoad() {
		// The key comes from the context, not the id field, so the row loaded is the one this
		// identity stands for.
		id = (String) context.getPrimaryKey();
		name = (String) STORE.get(id);
	}

	public void ejbStore() {
		STORE.put(id, name);
	}

	public void ejbRemove() {
		STORE.remove(id);
	}

	public void setEntityContext(EntityContext ctx) {
		context = ctx;
	}

	public void unsetEntityContext() {
		context = null;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
