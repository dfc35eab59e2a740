/*
 * Keeps authorization policies in the distributed in-memory repository of its superclass and
 * mirrors them to a database through a DBPolicyQuery. doCreate builds that query object from
 * either a datasource id or explicit connection settings, plus SQL overrides taken from
 * properties. Lookups try memory first and fall back to the database, while the list of policy ids
 * comes only from the database. Adds and removes change memory first and touch the database only
 * when the operation is not local.
 */
package jeus.security.impl.aznrep;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.impl.aznrep.db.DBPolicyQueryImpl;
import jeus.security.management.PolicyMo;
import jeus.security.resource.DBPolicyQuery;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SQLQueryConstants;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class DBRealmAuthorizationRepositoryService extends DistributedMemoryAuthorizationRepositoryService {
    /**
     * Set in doCreate and cleared in doDestroy; every database operation goes through it.
     */
    protected DBPolicyQuery conv;
    protected PolicyMo policyMo;

    public DBRealmAuthorizationRepositoryService() {
    }

    /**
     * When datasource-id is given, no other connection property is read. Otherwise vendor, driver,
     * url, username and password are each required to be non-empty, and each missing one fails
     * with its own message.
     */
    protected void doCreate() throws jeus.security.base.ServiceException, jeus.security.base.SecurityException {
        super.doCreate();

        String datasourceId = getProperty("datasource-id");
        Map<String, String> map = new Hashtable<String, String>();

        try {
            if (datasourceId == null) {
                String vendor = getProperty("vendor");
                if (vendor == null || vendor.equals(""))
                    throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._33));
                map.put("vendor", vendor);

                String driver = getProperty("driver");

                if (driver == null || driver.equals(""))
                    throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._34));

                map.put("driver", driver);
                String url = getProperty("url");

                if (url == null || url.equals(""))
                    throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._35));

                map.put("url", url);
                String username = getProperty("username");

                if (username == null || username.equals(""))
                    throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._36));

                map.put("username", username);
                // The password may be stored encrypted ("{algorithm}cipher"); it is used in clear.
                String password = jeus.security.util.EncryptionUtil.decryptPassword(getProperty("password"));

                if (password == null || password.equals(""))
                    throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._37));

                map.put("password", password);
            } else {
                map.put("datasource-id", datasourceId);
            }

            SQLQueryConstants queryConstants = new SQLQueryConstants();

            queryConstants.initPolicySQLQuery();
            Enumeration propNames = propertyNames();

            while (propNames.hasMoreElements()) {
                String name = (String) propNames.nextElement();

                // A property such as "SQLQuery:foo" replaces the default query stored under key
                // "foo"; substring(9) removes the nine-character prefix.
                if (name.startsWith("SQLQuery:")) {
                    String key = name.substring(9);
                    String value = getProperty(name);
                    queryConstants.setSQLQuery(key, value);
                }
            }

            // The domain name scopes every query, and the map holds either the datasource id or
            // the five connection values.
            conv = new DBPolicyQueryImpl(getDomain().getName(), map, queryConstants.getSQLQueryProp());
        } catch (Exception e) {
            // Any failure, including a missing property, is wrapped in a ServiceException that
            // carries this class name.
            throw new jeus.security.base.ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32, getClass()
                    .getName()), e);
        }
    }

    /**
     * Dropping the reference first means a call after destroy fails instead of reaching the
     * database.
     */
    protected void doDestroy() {
        conv = null;
        super.doDestroy();
    }

    /**
     * If an MBean is already registered, the exception is logged at its level and policyMo keeps
     * its previous value.
     */
    public void doRegisterMBean(ObjectName parent) {
        try {
            policyMo = (PolicyMo) PolicyMo.createMBean("Policy", parent, this);
        } catch (InstanceAlreadyExistsException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL))
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
        }
    }

    /**
     * The database is read only when memory reports no policy; a policy loaded from the database
     * is not put into memory here.
     */
    @SuppressWarnings("Unchecked")
    protected Policy doGetPolicy(String contextId)
            throws jeus.security.base.ServiceException, jeus.security.base.SecurityException {
        Policy policy;

        try {
            policy = super.doGetPolicy(contextId);
        } catch (PolicyNotExistsException e) {
            policy = conv.queryGetPolicy(contextId);
        }

        // Reached when the database also has no policy for contextId.
        if (policy == null) {
            throw new PolicyNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._59, new Object[] { getDomain().getName(), contextId }));
        }

        return policy;
    }

    /**
     * Ids come straight from the database, not from memory.
     */
    protected Set doGetPolicyIds() throws jeus.security.base.ServiceException, jeus.security.base.SecurityException {
        return conv.queryGetPolicyIds();
    }

    /**
     * Left empty, so refresh requests make no change here.
     */
    protected void refreshRepositryService() throws jeus.security.base.ServiceException {
    }

    /**
     * Left empty, because changes reach the database as they happen in add and remove.
     */
    protected void doSave() throws jeus.security.base.ServiceException {
    }

    /**
     * Memory is always updated first. The database is written only for a non-local add, and a
     * failure in the in-memory add stops the database write.
     */
    protected void doAddPolicy(Policy policy, boolean localAdd)
            throws jeus.security.base.ServiceException, jeus.security.base.SecurityException {
        super.doAddPolicy(policy, localAdd);

        if (!localAdd) {
            conv.queryAddPolicy(policy);
        }
    }

    @SuppressWarnings("Unchecked")
    protected void doRemovePolicy(Policy policy, boolean localRemove)
            throws jeus.security.base.ServiceException, jeus.security.base.SecurityException {
        try {
            super.doRemovePolicy(policy, localRemove);
        } catch (PolicyNotExistsException e) {
            // The policy is not in memory. A local remove has nothing more to do, but a non-local
            // one still deletes it from the database and from the memory of the other nodes.
            if (localRemove)
                return;

            conv.queryRemovePolicy(policy);
            // The broadcast lets other nodes drop the policy from memory after it is removed from
            // the database.
            SecurityNetUtil.sendMessage(new NetworkMessage((byte) 11, SecurityCommonService.getCurrentSubject(),
                    1, new Serializable[] {policy}), true);
            return;
        }

        if (!localRemove) {
            conv.queryRemovePolicy(policy);
        }
    }

    /**
     * Same flow as the Policy overload, keyed by contextId. It uses the current broadcast type and
     * a different message code.
     */
    protected void doRemovePolicy(String contextId, boolean localRemove)
            throws jeus.security.base.ServiceException, jeus.security.base.SecurityException {
        try {
            super.doRemovePolicy(contextId, localRemove);
        } catch (PolicyNotExistsException e) {
            if (localRemove)
                return;

            conv.queryRemovePolicy(contextId);
            SecurityNetUtil.sendMessage(new NetworkMessage((byte) 12,
                SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(),
                new Serializable[] {contextId}), true);
            return;
        }

        if (!localRemove) {
            conv.queryRemovePolicy(contextId);
        }
    }
}
