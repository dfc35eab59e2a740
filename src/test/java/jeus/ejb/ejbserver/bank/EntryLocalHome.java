/*
 * Local home of an entry: create one from an id and amount, or find it by its id.
 */
package jeus.ejb.ejbserver.bank;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface EntryLocalHome extends EJBLocalHome {
	EntryLocal create(String id, int amount) throws CreateException;

	EntryLocal findByPrimaryKey(String id) throws FinderException;
}
