/*
 * Extends the memory repository so that several environments share one set of subjects. doCreate
 * fills the memory container once from a remote master that has run longer than the synch trigger.
 * It fetches the name set and then each subject while logged in as the code subject. After that,
 * changes made through the plain add and remove methods, and through the flagged ones when local
 * is false, are applied locally first and then broadcast.
 */
package jeus.security.impl.atnrep;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.util.SecurityNetUtil;

/**
 * Memory repository that, once created, copies the subjects of a remote master. Subject changes
 * not flagged as local are then sent to the other environments.
 */
public class DistributedMemoryAuthenticationRepositoryService extends MemoryAuthenticationRepositoryService {
    /**
     * The environment picked at creation, or null when none qualified.
     */
    private Environment env;

    /**
     * Milliseconds a remote environment must have been running before it is used as a source. Set
     * by the "synchtrigger" property, default 15000.
     */
    private long getSynchTrigger() {
        String s = getProperty("synchtrigger");
        // A value that is not a number makes Long.parseLong throw NumberFormatException.
        return s != null ? Long.parseLong(s) : 15000;
    }

    protected void doCreate() throws ServiceException, SecurityException {
        super.doCreate();
        env = getRemoteEnvToDownloadFrom();
        if (env == null) {
            return;
        }
        // Added straight to the container, so downloaded subjects are not broadcast again.
        SecurityCommonService.loginCodeSubject();
        // The logout sits in finally so the code subject login ends even when the download fails
        // midway.
        try {
            // Opcodes 3 and 2 are the ones ClientAuthenticationRepositoryService sends for the
            // name set and for one subject. A null subject reply is skipped.
            Set names = (Set) SecurityNetUtil.sendMessage(new NetworkMessage((byte) 3,
                    SecurityCommonService.getCurrentSubject(), null), false, env);
            for (Iterator iter = names.iterator(); iter.hasNext();) {
                Subject s = (Subject) SecurityNetUtil.sendMessage(new NetworkMessage((byte) 2,
                        SecurityCommonService.getCurrentSubject(), new Serializable[]{(String) iter.next()}), false, env);
                if (s != null) {
                    subjectContainer.addSubject(s);
                }
            }
        } finally {
            SecurityCommonService.logout();
        }
    }

    protected void doAddSubject(Subject subject) throws ServiceException, SecurityException {
        // Broadcasting follows the local change, so a change that throws here, for instance on a
        // permission check, is not sent on.
        super.doAddSubject(subject);
        broadcast((byte) 4, subject);
    }

    public void doAddSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
        super.doAddSubject(subject, local);
        if (!local) {
            broadcast((byte) 4, subject);
        }
    }

    protected void doRemoveSubject(Subject subject) throws ServiceException, SecurityException {
        super.doRemoveSubject(subject);
        broadcast((byte) 5, subject);
    }

    public void doRemoveSubject(Subject subject, boolean local) throws ServiceException, SecurityException {
        super.doRemoveSubject(subject, local);
        if (!local) {
            broadcast((byte) 5, subject);
        }
    }

    protected void doRemoveSubject(String name) throws ServiceException, SecurityException {
        super.doRemoveSubject(name);
        broadcast((byte) 6, name);
    }

    /**
     * Opcodes 4, 5 and 6 match the client repository's add, remove by subject and remove by name.
     */
    private void broadcast(byte opcode, Serializable arg) throws ServiceException, SecurityException {
        SecurityNetUtil.sendMessage(new NetworkMessage(opcode, SecurityCommonService.getCurrentSubject(), 1,
                new Serializable[]{arg}), true);
    }

    /**
     * The first remote master running longer than the synch trigger, null if there is none.
     */
    private Environment getRemoteEnvToDownloadFrom() throws SecurityException, ServiceException {
        long now = System.currentTimeMillis();
        Environment[] remoteEnvs = SecurityNetworkServer.getRemoteEnvironments();
        if (remoteEnvs == null) {
            return null;
        }
        for (int i = 0; i < remoteEnvs.length; i++) {
            // The age is taken as an absolute difference, and startTime -1 is skipped. With the
            // default 15000, an environment started 20000 ms ago qualifies and one started 10000
            // ms ago does not. Only masters count, and the first in array order wins.
            if (remoteEnvs[i].startTime != -1 && Math.abs(now - remoteEnvs[i].startTime) > getSynchTrigger()
                    && remoteEnvs[i].master) {
                return remoteEnvs[i];
            }
        }
        return null;
    }
}
