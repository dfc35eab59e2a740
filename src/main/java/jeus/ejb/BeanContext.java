package jeus.ejb;

/**
 * The context of one bean instance as the engine sees it: the container that owns the instance
 * and the check of which EJBContext operations its current state allows.
 */
public interface BeanContext {
	/**
	 * Throws IllegalStateException unless operation opnum (1003 caller principal, 1004 caller in
	 * role, 1005 user transaction, 1006/1007 set/get rollback-only, 1008 timer service, 1009 JNDI
	 * access, 1012 resource access, 1100 UserTransaction methods, 1200 timer methods) is allowed.
	 */
	void checkOperationsAllowed(int opnum) throws IllegalStateException;

	BeanContainer getContainer();
}
