/*
 * Holds one process-wide group membership handle, built from the domain descriptor and started and
 * stopped as a boot-time lifecycle service. initJeusGMS must run before startService. It derives a
 * domain-unique group name and the current server's cluster, and it creates the handle only if
 * none exists yet. startService logs and returns when the handle is still null, and stopService
 * clears it so a later initJeusGMS can build a new one. The handle and the cluster name are static
 * and shared by every caller, and membership queries fall back to defaults while no handle exists.
 */
package jeus.server.service.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.gms.JeusGMS;
import jeus.gms.shoal.JeusGMSImpl;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.server.lifecycle.LifeCycle;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.util.JEUSGMSUtil;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server1;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.GmsType;
import jeus.xml.binding.jeusDD.GroupCommunicationInfoType;

public class JEUSGroupManagementService implements JeusLifeCycleService {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.clustering");

    private static final JEUSGroupManagementService instance = new JEUSGroupManagementService();

    /**
     * Shared cluster name. initJeusGMS overwrites it only when the server belongs to a cluster,
     * while the no-argument getJeusClusterGMS overwrites it on every call, with null when there is
     * no cluster.
     */
    private static String clusterName;

    /**
     * Matches the literal -1 that getMemberPid returns when no handle exists.
     */
    public static final int UNKNOWN_PID = -1;

    /**
     * Stays null until initJeusGMS runs and becomes null again after stopService.
     */
    private static JeusGMS jeusGMS;

    @Override
    public String getServiceName() {
        return getClass().getSimpleName();
    }

    public static JEUSGroupManagementService getInstance() {
        return instance;
    }

    public List<String> getAliveServers() {
        // Returns a snapshot copy of the current core members wrapped read-only, so later
        // membership changes do not show through; without a handle it returns an empty list.
        List<String> result = jeusGMS == null ? Collections.<String>emptyList() : new ArrayList<String>(jeusGMS.getCurrentCoreMembers());
        return Collections.unmodifiableList(result);
    }

    public static void initJeusGMS(JEUSDomainDescriptor domainDesc, int nodePriority) {
        ServerContext serverContext = JeusEnvironment.currentServerContext();
        // Example: domain name "dom" with domain id 7 gives "dom_7"; with no server context the
        // prefix stays empty and the result is "_7".
        String uniqueDomainName = "";
        if (serverContext != null) {
            uniqueDomainName = serverContext.getDomainName();
        } 
        uniqueDomainName = uniqueDomainName + "_" + domainDesc.getDomainId();
        
        JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
        String serverName = serverDes.getServerName();

        ClusterType clusterType = domainDesc.getClusterTypeOf(serverName);
        // When the server is in no cluster, clusterName keeps whatever value an earlier call left
        // in it.
        if (clusterType != null) {
            clusterName = clusterType.getName();
        }

        GmsType gmsType = domainDesc.getDomainType().getGms();
        GroupCommunicationInfoType domainLevelGroupCommunicationInfoType = domainDesc.getDomainType().getGroupCommunicationInfo();

        // The handle is built only once; later calls ignore new descriptor values and priority
        // until stopService has cleared it.
        if (jeusGMS == null) {
            jeusGMS = new JeusGMSImpl(
                    uniqueDomainName, serverName, clusterName,
                    JEUSGMSUtil.createProperties(gmsType, domainLevelGroupCommunicationInfoType, nodePriority));
        }
    }

    public static JeusGMS getJeusDomainGMS() {
        return jeusGMS;
    }

    public static JeusGMS getJeusClusterGMS() {
        JEUSDomainDescriptor descriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
        ClusterType clusterType = descriptor.getClusterTypeOf(JeusEnvironment.getCurrentServerName());
        // Rereads the runtime descriptor on each call and overwrites the shared clusterName,
        // setting it to null for a server outside any cluster.
        clusterName = clusterType == null ? null : clusterType.getName();

        return getJeusClusterGMS(clusterName);
    }

    public static JeusGMS getJeusClusterGMS(String clusterName) {
        // Returns null for a null name; a non-null name assumes initJeusGMS has already built the
        // handle, because the handle is dereferenced without a check.
        if (clusterName != null)
            return jeusGMS.getSubGMS(clusterName);
        else
            return null;
    }

    @Override
    public void startService() throws JeusException {
        // Without a prior initJeusGMS the service only logs and returns normally, with no
        // exception.
        if (jeusGMS == null) {
            if (logger.isLoggable(JeusMessage_Server1._601_LEVEL)) {
                logger.log(JeusMessage_Server1._601_LEVEL, JeusMessage_Server1._601);
            }
            return;
        }
        startGMS(jeusGMS);
    }

    @Override
    public void stopService() throws JeusException {
        destroyJeusGMS();
    }

    public int getMemberPid(final String memberToken) {
        if (jeusGMS == null) {
            // Same value as UNKNOWN_PID.
            return -1;
        }
        return jeusGMS.getPIDFromSystemAdvertisement(memberToken);
    }

    public boolean isMemberAlive(final String memberToken) {
        if (jeusGMS == null) {
            // With no handle, every member is reported alive.
            return true;
        }

        return jeusGMS.isMemberAlive(memberToken);
    }

    @Override
    public boolean isStartOnBoot() {
        // Always true; setStartOnBoot below ignores its argument.
        return true;
    }

    @Override
    public void setStartOnBoot(boolean start) {
    }

    private void destroyJeusGMS() {
        if (logger.isLoggable(JeusMessage_Server1._700_LEVEL)) {
            logger.log(JeusMessage_Server1._700_LEVEL, JeusMessage_Server1._700);
        }

        // stopJeusGMS catches every failure itself, so the field is cleared even when stopping
        // fails.
        stopJeusGMS(jeusGMS);
        jeusGMS = null;

        if (logger.isLoggable(JeusMessage_Server1._703_LEVEL)) {
            logger.log(JeusMessage_Server1._703_LEVEL, JeusMessage_Server1._703);
        }
    }

    private static void startGMS(JeusGMS jeusGms) throws JeusException {
        try {
            ((LifeCycle) jeusGms).start();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Server1._603_LEVEL)) {
                logger.log(JeusMessage_Server1._603_LEVEL, JeusMessage_Server1._603, jeusGms.getGroupName(),
                        jeusGms.getMemberToken(), t);
            }
        }
    }

    private static void stopJeusGMS(JeusGMS jeusGms) {
        try {
            ((LifeCycle) jeusGms).stop();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Server1._701_LEVEL)) {
                logger.log(JeusMessage_Server1._701_LEVEL, JeusMessage_Server1._701, jeusGms);
            }
        }
    }
}
