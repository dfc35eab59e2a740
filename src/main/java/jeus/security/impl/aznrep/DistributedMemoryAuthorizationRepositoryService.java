/*
 * Keeps authorization policies in memory and, on creation, fills them from a remote master
 * environment. doCreate picks the first master whose start time is older than the sync trigger,
 * stores it in env, and only then calls getRemotePolicies, which sends every request to that
 * environment. Each add or remove override applies the change through the superclass first. It
 * then sends a network message carrying the policy or context id, but only when the local flag is
 * false.
 */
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

public class DistributedMemoryAuthorizationRepositoryService extends MemoryAuthorizationRepositoryService {
    /**
     * The remote environment chosen by doCreate, or null when none qualifies; getRemotePolicies
     * sends its requests here, so this must be set before that call.
     */
    private Environment env;
    
    /**
     * Reads the "synchtrigger" property as milliseconds and falls back to 15000; a non-numeric
     * value makes Long.parseLong throw NumberFormatException. For example, "30000" means a master
     * must have started more than 30 seconds ago.
     */
    private long getSynchTrigger() {
        String s = getProperty("synchtrigger");
        
        if(s!=null)
            return Long.parseLong(s);
        return  15000 ;
    }
    
    protected void doCreate() throws ServiceException, SecurityException {
        super.doCreate();
        
        env = getRemoteEnvToDownloadFrom();

        // With no suitable remote master, the repository keeps only what super.doCreate produced.
        if(env == null) return;
        
        Set remotePolicies = getRemotePolicies();
        
        // Downloaded policies go straight into policyContainer rather than through doAddPolicy, so
        // loading them sends no network message.
        if(remotePolicies!=null && remotePolicies.size()>0) {
            for(Iterator iter=remotePolicies.iterator();iter.hasNext();) {
                Policy p = (Policy)iter.next();
                policyContainer.addPolicy(p);
            }
        }
    }
    
    protected void doDestroy() {}
    
    protected void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, SecurityException {
        super.doAddPolicy(policy, localAdd);

        // The change is applied locally first, and only when localAdd is false is it also sent out
        // as a message carrying the policy.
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
    
    /**
     * Unlike the two overrides above, this message carries only the context id, and its third
     * argument comes from SecurityNetUtil.getCurrentBroadcastType() instead of a fixed 1.
     */
    protected void doRemovePolicy(String contextId, boolean localRemove) throws ServiceException, SecurityException {
        super.doRemovePolicy(contextId, localRemove);
        
        if(!localRemove) {
            SecurityNetUtil.sendMessage(new NetworkMessage((byte) 12,
                SecurityCommonService.getCurrentSubject(), SecurityNetUtil.getCurrentBroadcastType(),
                new Serializable[] {contextId}), true);
        }
    }
    
    /**
     * Logs in as the code subject so that each request carries a subject, and the finally block
     * logs out even if a request fails. One request returns the set of policy ids, then one more
     * request per id fetches that policy; ids {"default", "app1"} lead to two further requests and
     * a two-element set.
     */
    private Set getRemotePolicies() throws ServiceException, SecurityException {
        SecurityCommonService.loginCodeSubject();
        
        Set result = null;
        try {
            Set ids = (Set)SecurityNetUtil.sendMessage(new NetworkMessage((byte) 9,
                SecurityCommonService.getCurrentSubject(), null), false, env);

            Iterator iter = ids.iterator();
            
            result = new HashSet();
            while(iter.hasNext()) {
                String id = (String)iter.next();
                Policy p = (Policy)SecurityNetUtil.sendMessage(new NetworkMessage((byte) 8,  
                    SecurityCommonService.getCurrentSubject(), new Serializable[] {id}), false, env);

                result.add(p);
            }
        } finally{
            SecurityCommonService.logout();
        }
        return result;
    }
    
    private Environment getRemoteEnvToDownloadFrom() throws SecurityException, ServiceException {
        
        // now is read once, so every environment is measured against the same instant.
        long now = System.currentTimeMillis();
        Environment[] remoteEnvs = SecurityNetworkServer.getRemoteEnvironments();
        
        if(remoteEnvs==null) 
            return null;

        // The first environment in array order wins if it has a known start time (not -1), is
        // master, and has been up longer than the trigger. With a trigger of 15000 and now 100000,
        // startTime 80000 gives 20000, which qualifies; startTime 90000 gives 10000, which is
        // skipped.
        for(int i=0;i<remoteEnvs.length;i++) {
            if(remoteEnvs[i].startTime!=-1 && 
                Math.abs(now-remoteEnvs[i].startTime)>getSynchTrigger() &&
                remoteEnvs[i].master) 
                return remoteEnvs[i];
        }
        // A null result tells doCreate to skip the download.
        return null; 
    }
}
