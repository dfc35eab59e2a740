/*
 * Keeps authorization policies in a distributed in-memory store and writes changes through to a
 * database via conv. A policy lookup tries memory first and falls back to the database; the set of
 * policy ids is read from the database alone. Adds and removes run on the parent first and write
 * to the database only when fromPeer is false. When a local remove finds the policy missing from
 * memory, it deletes the database row and sends a network message to peers. doSave writes every
 * in-memory policy to the database; doCreate must run before other methods because it builds conv.
 */
package jeus.security.impl.aznrep;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.security.PolicyMo;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.resource.CustomDBPolicyQuery;
import jeus.security.resource.DBPolicyQuery;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SQLQueryConstants;
import jeus.security.util.SecurityNetUtil;
import jeus.util.message.JeusMessage_Security;

public class CustomDBRealmAuthorizationRepositoryService extends JeusDistributedMemoryAuthorizationRepositoryService {
	/**
	 * Created in doCreate and set to null in doDestroy; the database-backed methods need it set.
	 */
	protected DBPolicyQuery conv;

    protected PolicyMo policyMo;

    protected void doCreate() throws ServiceException, SecurityException {
        super.doCreate();

        String exportName = getProperty("export-name");

        try {
            conv = new CustomDBPolicyQuery(getDomain().getName(), exportName);

            SQLQueryConstants constants = new SQLQueryConstants();
            // Loads the default policy queries, which "SQLQuery:"-prefixed properties then
            // override by key; the prefix has 9 characters.
            constants.initPolicySQLQuery();

            // properties named "SQLQuery:<key>" override the default SQL queries
            for (Enumeration enums = propertyNames(); enums.hasMoreElements();) {
                String key = (String) enums.nextElement();
                if (key.startsWith("SQLQuery:")) {
                    String kk = key.substring(9);
                    String vv = getProperty(key);
                    constants.setSQLQuery(kk, vv);
                }
            }
			conv.setProp(constants.getSQLQueryProp());
        } catch (Exception e) {
            throw new ServiceException("Failed creating DBRealmAuthenticationRepositoryService: exception occured", e);
        }
    }

    protected void doDestroy() {
        conv = null;

        super.doDestroy();
    }

    public void doRegisterMBean(ObjectName name) {
        try {
            policyMo = (PolicyMo) PolicyMo.createMBean("Policy", name, this);
        } catch (InstanceAlreadyExistsException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._7_LEVEL)) {
                LoggerUtil.logger.log(JeusMessage_Security._7_LEVEL, JeusMessage_Security._7, e);
            }
        }
    }

    protected Policy doGetPolicy(String href) throws ServiceException, SecurityException {
        Policy p = null;

        try {
            // Only PolicyNotExistsException falls back to the database lookup.
            p = super.doGetPolicy(href);
        } catch (PolicyNotExistsException e) {
			p = conv.queryGetPolicy(href);
        }

        // A null from the database means the href exists in neither store.
        if (p == null)
			throw new PolicyNotExistsException("Failed getting policy: the Policy does not exist : "+ getDomain().getName() + "/" + href);

        return p;
    }

    protected Set doGetPolicyIds() throws ServiceException, SecurityException {
		// Ids come from the database only.
		return conv.queryGetPolicyIds();
    }

	protected void refreshRepositryService() throws ServiceException {
    }

    protected void doAddPolicy(Policy policy, boolean fromPeer) throws ServiceException, SecurityException {
        super.doAddPolicy(policy, fromPeer);

        if (!fromPeer) {
			conv.queryAddPolicy(policy);
        }
    }

    protected void doRemovePolicy(Policy policy, boolean fromPeer) throws ServiceException, SecurityException {
        try {
            super.doRemovePolicy(policy, fromPeer);
        } catch (PolicyNotExistsException e) {
            // A peer-originated remove that misses in memory does nothing further.
            if (!fromPeer) {
				conv.queryRemovePolicy(policy);
				// After the database delete, the policy is broadcast so that peers can act on a
				// removal that memory did not record.
				SecurityNetUtil.sendMessage(new NetworkMessage((byte) 11, SecurityCommonService.getCurrentSubject(),
						1, new Serializable[] {policy}), true);
            }
            return;
        }

        if (!fromPeer) {
			conv.queryRemovePolicy(policy);
        }
    }

    protected void doRemovePolicy(String href, boolean fromPeer) throws ServiceException, SecurityException {
        try {
            super.doRemovePolicy(href, fromPeer);
        } catch (PolicyNotExistsException e) {
            if (!fromPeer) {
				conv.queryRemovePolicy(href);
				// Same as the Policy variant, but it carries the href and takes the broadcast type
				// from SecurityNetUtil instead of a fixed value.
				SecurityNetUtil.sendMessage(new NetworkMessage((byte) 12,
						SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(),
						new Serializable[] {href}), true);
            }
            return;
        }

        if (!fromPeer) {
			conv.queryRemovePolicy(href);
        }
    }

	protected void doSave() throws ServiceException, SecurityException {
        // Snapshot of in-memory policies, saved in one call.
        Policy[] policys = super.doGetPoliciesAsArray();
		conv.queryPolicySave(policys);
    }
}
