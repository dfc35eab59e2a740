/*
 * Local view of an account entry; it exposes only the amount.
 */
package jeus.ejb.ejbserver.bank;

import javax.ejb.EJBLocalObject;

public interface EntryLocal extends EJBLocalObject {
	int getAmount();
}
