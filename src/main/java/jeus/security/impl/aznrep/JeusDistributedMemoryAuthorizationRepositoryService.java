package jeus.security.impl.aznrep;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.base.ServiceException;
import jeus.security.util.SecurityNetUtil;

/*
 * In-memory authorization repository that, when created, downloads the policies
 * from a remote master environment that has been running long enough. Policies
 * added or removed here are broadcast to the other environments.
 */
@Deprecated
public class JeusDistributedMemoryAuthorizationRepositoryService extends JeusMemoryAuthorizationRepositoryService {

    /*
     * Returns the time (in milliseconds) a remote environment must have been running
     * before policies are downloaded from it. Defaults to 15000.
     */
    private long getSynchTrigger() {
        String s = getProperty("synchtrigger");
        // A non-numeric property throws NumberFormatException.
        if(s!=null)
            return  Long.parseLong(s);
    
        return  15000 ;
    }

    protected void doCreate() throws ServiceException, SecurityException {
        // Runs first, so remote policies are added on top of what the superclass loaded.
        super.doCreate();
        // Now download remote policies if it is possible.
        Environment env = getRemoteEnvToDownloadFrom();
        if(env==null) return; // Nothing to do in this case.
        Set remotePolicies = getRemotePolicies();
        if(remotePolicies!=null && remotePolicies.size()>0) {
            Iterator iter = remotePolicies.iterator();
            while(iter.hasNext()) {
                Policy p = (Policy)iter.next();
                // Added through policyManager directly, not doAddPolicy, so downloaded policies
                // are not broadcast again.
                policyManager.addPolicy(p);
            }
        }
    }

    protected void doDestroy() {
        super.doDestroy();
    }

    protected void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, SecurityException {
        super.doAddPolicy(policy, localAdd);

        // The local update happens before the send. If it throws, nothing is broadcast.
        if(!localAdd) {
            SecurityNetUtil.sendMessage(new NetworkMessage((byte) 10, SecurityCommonService.getCurrentSubject(),
                    1, new Serializable[] {policy}), true);
        }
    }

    protected void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, SecurityException {
        super.doRemovePolicy(policy, localRemove);

        if(!localRemove) {
            SecurityNetUtil.sendMessage(new NetworkMessage((byte) 11, SecurityCommonService.getCurrentSubject(),
                    1, new Serializable[] {policy}), true);
        }
    }

    protected void doRemovePolicy(String contextId, boolean localRemove) throws ServiceException, SecurityException {
        super.doRemovePolicy(contextId, localRemove);
        if(!localRemove) {
            SecurityNetUtil.sendMessage(new NetworkMessage((byte) 12,
                SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(),
                new Serializable[] {contextId}), true);
        }
    }

    private Set getRemotePolicies() throws ServiceException, SecurityException {
        // First log in as standard subject.
        SecurityCommonService.loginCodeSubject();
        // Send the request.
        Set result = null;
        try {
            // First get list of policy ids.
            Set ids = (Set)SecurityNetUtil.sendMessage(new NetworkMessage((byte) 9,
                SecurityCommonService.getCurrentSubject(), null), false);
            // Get each policy in a specific entry.
            Iterator iter = ids.iterator();
            result = new HashSet();
            while(iter.hasNext()) {
                String id = (String)iter.next();
                Policy p = (Policy)SecurityNetUtil.sendMessage(new NetworkMessage((byte) 8, 
                    SecurityCommonService.getCurrentSubject(), new Serializable[] {id}), false);
                result.add(p);
            }
        } finally{
            // Logs out even if a request throws.
            SecurityCommonService.logout();
        }
        return result;
    }

    // Returns a remote master environment that has been running long enough to download policies from.
    private Environment getRemoteEnvToDownloadFrom() throws SecurityException, ServiceException {
        long now = System.currentTimeMillis();
        Environment[] remoteEnvs = SecurityNetworkServer.getRemoteEnvironments();
        if(remoteEnvs==null) return null;
        for(int i=0;i<remoteEnvs.length;i++) {
            // With a 15000 trigger, a master started 10000 ms ago is skipped, and one started
            // 20000 ms ago is taken.
            if(remoteEnvs[i].startTime!=-1 && Math.abs(now-remoteEnvs[i].startTime)>getSynchTrigger()
                    && remoteEnvs[i].master) 
                return remoteEnvs[i]; // The first matching one is taken.
        }
        return null; 
    }
}
