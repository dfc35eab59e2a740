/*
 * Client-side policy repository that forwards every policy operation to a server as a
 * NetworkMessage through SecurityNetUtil and mirrors the results in a local two-level cache, keyed
 * by the local "host:port" node and then by context id. Lookups check that cache first only when
 * the static client-cache flag is on. Adds and removes send the message first and update the cache
 * only after the send returns. doCreate must run before lookups, because it sets the flag they
 * test. The MBean and repository read/write hooks return null or do nothing.
 */
package jeus.security.impl.aznrep;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.SecurityNetUtil;

/**
 * Deprecated.
 *
 */
@Deprecated
public class ClientAuthorizationRepositoryService extends AuthorizationRepositoryService implements ClientService 
{
    // node ("host:port") -> Hashtable of contextId -> Policy
    Hashtable cache = new Hashtable();

    /**
     * Static, so one value is shared by every instance, and the last doCreate to run decides it.
     */
    private static boolean enableClientCache;
    
    public Object getMBean() {
        return null;
    }

    protected MBeanInfo getMBeanInfo() {
        return null;
    }
    
    protected void doCreate() {
    	enableClientCache = SecurityInstaller.getEnvironment().isEnableClientAznCache();
    }

    protected void doDestroy() {
    }

    public void doRegisterMBean(ObjectName parent) {
    }
    
    /**
     * Drops the node's whole inner table, so the next getCache for that node starts from an empty
     * table.
     */
    public void removeCache(String node) {
    	cache.remove(node);
    }
    
    protected Policy doGetPolicy(String contextId)
    	throws ServiceException, jeus.security.base.SecurityException {
	
			// A cache hit returns without any network call; a miss falls through to the server
			// request below.
			if (enableClientCache) {
				Policy policy = (Policy)getCache().get(contextId);
				if (policy != null)
					return policy;
			}
			Policy policy =
				(Policy)SecurityNetUtil
					.sendMessage(
							new NetworkMessage(
									(byte) 8,
									SecurityCommonService
											.getCurrentSubject(),
									new Serializable[] { contextId }),
								null);
		
			// The reply is cached even when the client cache is disabled, and doGetPoliciesAsArray
			// reads these entries regardless of the flag. Hashtable rejects null values, so a null
			// reply throws NullPointerException here.
			getCache().put(contextId, policy);
			
			return policy;
}

	protected Set doGetPolicyIds()
		throws ServiceException, jeus.security.base.SecurityException {
		if (enableClientCache) {
			// Returns the key set of this node's table, so it holds only the ids this client has
			// fetched or added, not the server's full list.
			return getCache().keySet();
		} else {
			return (Set)SecurityNetUtil
				.sendMessage(
						new NetworkMessage(
					(byte) 9,
					SecurityCommonService.getCurrentSubject(),
						null),
					null);
		}
	}
	
	protected Policy[] doGetPoliciesAsArray()
		throws ServiceException, jeus.security.base.SecurityException {
		// Always built from the local cache, whatever the flag, so it lists only the policies this
		// client has seen.
		return (Policy[])getCache().values().toArray(new Policy[0]);
	}

	protected void doAddPolicy(Policy policy, boolean localAdd)
		throws ServiceException, jeus.security.base.SecurityException {
		// The cache is updated only after this send returns; if the send throws, the local state
		// is unchanged.
		SecurityNetUtil
			.sendMessage(
					new NetworkMessage(
							(byte) 10, SecurityCommonService
							.getCurrentSubject(), new Serializable[] {
							policy }), null);
		// The same Policy object is stored once per resource policy id; for example, ids {"a","b"}
		// give two entries pointing to one policy.
		Set ids = policy.getResourcePolicyIds();
		Iterator it = ids.iterator();
		while (it.hasNext()) {
			String contextId = (String)it.next();
			getCache().put(contextId, policy);
		}

	}

	protected void doRemovePolicy(Policy policy, boolean localRemove)
		throws ServiceException, jeus.security.base.SecurityException {
		SecurityNetUtil
			.sendMessage(
					new NetworkMessage(
				(byte) 11,
					SecurityCommonService
												.getCurrentSubject(),
								new Serializable[] { policy }), null);

		// Each id the policy covers is removed locally, mirroring how doAddPolicy stored it.
		Set ids = policy.getResourcePolicyIds();
		Iterator it = ids.iterator();
		while (it.hasNext()) {
			String contextId = (String)it.next();
						getCache().remove(contextId);
				}
		}


	protected void doRemovePolicy(String contextId, boolean localRemove)
		throws ServiceException, jeus.security.base.SecurityException {
		SecurityNetUtil
			.sendMessage(
					new NetworkMessage(
				(byte) 12,
							SecurityCommonService
								.getCurrentSubject(),
							new Serializable[] { contextId }),
					null);

		getCache().remove(contextId);

		}

	protected void doSave()
		throws ServiceException, jeus.security.base.SecurityException {
		// Saving happens entirely on the server; no local state changes.
		SecurityNetUtil.sendMessage(new NetworkMessage(
			(byte) 17, SecurityCommonService
							.getCurrentSubject(),
						null), null);
	}
	private Hashtable getCache() {
		// Node key is host name, a colon and the security port; for example, host "srv" and port
		// 1234 give "srv:1234".
		String node = SecurityInstaller.getEnvironment().localHostName + ":"
			+ SecurityInstaller.getEnvironment().baseSecurityPort;
		return getCache(node);
	}

	private Hashtable getCache(String node) {
		// The inner table is created lazily on the first access for a node and stored for later
		// calls.
		Object hash = cache.get(node);
		if (hash == null) {
			hash = new Hashtable();
			cache.put(node, hash);
			return (Hashtable)hash;
		} else {
			return (Hashtable)hash;
		}
	}

	@Override
	protected void refreshRepositryService() throws ServiceException {

	}

	@Override
	public Object readPoliciesInRepository() throws ServiceException {

		return null;
	}

	@Override
	public void writePoliciesToRepository(Object policies) throws ServiceException {

	}

}
