/*
 * Database-backed policy repository built on the inherited in-memory policyContainer. doCreate
 * requires non-empty vendor, driver, url, username and password properties and reads updateOption.
 * With updateOption 0, each lookup reads the policy from the database. Any other value serves
 * lookups from the container and reads from the database only on a miss. Option 1 may schedule a
 * periodic DataReloadTask. Option 2 reloads every policy on refresh, while the other options clear
 * the container on refresh. The conv converter is not created here and must be assigned by a
 * subclass before any database access. Saving writes only the "default" policy, and only on the
 * master node.
 */
package jeus.security.impl.aznrep;

import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.DBConverter;
import jeus.security.util.DataReloadTask;
import jeus.util.ErrorMsgManager;
import jeus.util.ScheduledExecutor;
import jeus.util.message.JeusMessage_Security_Exception;

public class DBPersistedDistributedMemoryAuthorizationRepositoryService extends DistributedMemoryAuthorizationRepositoryService {
    /**
     * Left unassigned here; a subclass sets it after calling doCreate.
     */
    protected DBConverter conv;
        protected String vendor;
        protected String driver;
        protected String url;
        protected String username;
        protected String password;
        /**
         * 0 reads per lookup; 1 enables periodic reload; 2 reloads everything on refresh. Any
         * nonzero value serves lookups from the container.
         */
        protected int updateOption = 0;

    /**
     * Created only for updateOption 1; doDestroy cancels it.
     */
    protected DataReloadTask reloadTask;
    
        protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
        super.doCreate();

        try {
        // Each required setting that is null or empty aborts creation, and the catch below wraps
        // the specific message.
        vendor = getProperty("vendor");
        if (vendor == null || vendor.equals(""))
            throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._33));

        driver = getProperty("driver");
        if (driver == null || driver.equals(""))
            throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._34));

        url = getProperty("url");
        if (url == null || url.equals(""))
            throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._35));

        username = getProperty("username");
        if (username == null || username.equals(""))
            throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._36));

        password = getProperty("password");
        if (password == null || password.equals(""))
            throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._37));

        String option = getProperty("updateOption");
        // A non-numeric value throws NumberFormatException, which is wrapped as a
        // ServiceException.
        if (option != null)
            updateOption = Integer.parseInt(option);

        if (updateOption == 1) { // schedule periodic reloading
        	reloadTask = new DataReloadTask(this);
        	
        	// Without a positive interval, the task is created but never scheduled. For "60000",
        	// the first run comes after 60000 units, with the same delay between runs.
        	long interval = -1L;
        	String value = getProperty("interval");
        	if (value != null)
        		interval = Long.parseLong(value);
        	
        	if (interval > 0L) {
        		ScheduledExecutor.getInstance().scheduleWithFixedDelay(reloadTask, interval, interval);
        	}
        }

        } catch (Exception e) {
    		throw new ServiceException(ErrorMsgManager
    			.getErrorStringMessage(JeusMessage_Security_Exception._32,
    					getClass().getName()), e);
    	}
    }

    protected void doDestroy(){
    	// Null-checked because the task exists only when updateOption is 1.
    	if (reloadTask != null)
    		reloadTask.cancel();
    	super.doDestroy();
    }
    
        protected Policy doGetPolicy(String contextId) throws ServiceException, jeus.security.base.SecurityException {
        // The permission check happens before any container or database access.
        SecurityCommonService.checkPermission(GET_POLICY_PERMISSION);

        Policy policy;

        if (updateOption == 0) { // read from the database on every lookup
            policy = refreshRead(contextId);
        } else { // use the cached policy, reading it from the database if missing
            try {
                // A missing policy is treated as a cache miss, the same as a null result.
                policy = policyContainer.getPolicy(contextId);
            } catch (PolicyNotExistsException e)                 { policy = null; }

            if (policy == null) {
                policy = refreshRead(contextId);
            }
        }

        // Runs on every lookup, cache hit or not, and passes the policy to the superclass add with
        // localAdd true.
        super.doAddPolicy(policy, true);

        return policy;
    }

    protected void refreshRepositryService() throws ServiceException {
        // For options 0 and 1, the container is emptied instead, so later lookups reload policies
        // one at a time.
        if (updateOption == 2) {
            refreshRead();
        } else {
            clearPolicy();
        }
    }

    public Object readPoliciesInRepository() throws ServiceException {
        try {
            // Reads every policy from the database without changing the container.
            return (Policy[])conv.unmarshal();
        } catch (Exception e) {
                     throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
                                     JeusMessage_Security_Exception._57), e);
        }
    }

    public void writePoliciesToRepository(Object policies) throws ServiceException {
        try {
                    // Non-master nodes return silently without writing.
                    if (!SecurityInstaller.getEnvironment().master)
                      return;

            conv.marshal(policies);
        } catch (Exception e) {
                    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
                            JeusMessage_Security_Exception._58), e);
        }
    }

    /**
     * Synchronized on this instance, so the add and both remove overrides run one at a time.
     */
    protected synchronized void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
        super.doAddPolicy(policy, localAdd);
    }

    protected synchronized void doRemovePolicy(Policy policy, boolean localRemove)
        throws ServiceException, jeus.security.base.SecurityException {
        super.doRemovePolicy(policy, localRemove);
    }

    protected synchronized void doRemovePolicy(String contextId, boolean localRemove)
        throws ServiceException, jeus.security.base.SecurityException {
        super.doRemovePolicy(contextId, localRemove);
    }

    protected void doSave() throws ServiceException {
        refreshWrite();
    }

    private void refreshWrite() throws ServiceException {
        try {
                if (!SecurityInstaller.getEnvironment().master)
                  return;
                
                try {
                	// Only the "default" policy is written; if it is missing, nothing is written.
                	Policy p = policyContainer.getPolicy("default");
                	if (p != null)
                        conv.marshal(new Policy[]{p});
                } catch (PolicyNotExistsException p) {}

        } catch (Exception e) {
                throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
                        JeusMessage_Security_Exception._58), e);
        }
    }

        public void clearPolicy() {
                policyContainer.clearPolicies();
        }

        protected void refreshRead() throws ServiceException {
                try {
                        // The container is cleared before reading, so a database failure leaves it
                        // empty.
                        policyContainer.clearPolicies();

                        Policy[] policies = (Policy[])conv.unmarshal();

                        policyContainer.addPoliciesFromArray(policies);
                } catch (Exception e) {
                         throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
                                         JeusMessage_Security_Exception._57), e);
                }
        }

        private Policy refreshRead(String contextId) throws ServiceException {
                try {
                        // The single policy read from the database is added to the container
                        // before it is returned.
                        Policy policy = (Policy)conv.unmarshal(contextId);
            policyContainer.addPolicy(policy);

            return policy;
                } catch (Exception e) {
                    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
                        JeusMessage_Security_Exception._57), e);
                }
        }
}
