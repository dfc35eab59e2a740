/*
 * Supplies the distributed session manager's settings, most of them held in a session router
 * configuration object rather than in fields of its own. The static factories create an instance,
 * fill that object with defaults and the server's identity, and getJeusManagerConfig then
 * overrides each value the server's cluster sets in the runtime domain. The timeout, delay and
 * file DB accessors read or write that object directly, so they need it filled first.
 * printDescriptor logs the resulting values.
 */
package jeus.descriptor.sessionmanager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.server.JeusEnvironment;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.util.HostInfo;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.message.JeusMessage_Session3;
import jeus.xml.binding.jeusDD.BackupLevelType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.FileDbType;
import jeus.xml.binding.jeusDD.SessionRouterConfigType;

public class DistributedSessionManagerDescriptor implements Serializable,
        DistributedManagerConfig {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
    /**
     * Sentinel for passivationTO meaning no default passivation timeout was given, so
     * fillDefaultDescriptor leaves the file DB's passivation timeout alone.
     */
    private static final int UNDEFINED_DEFAULT_FILE_DB_PASSIVATION_TO = Integer.MIN_VALUE;

    /**
     * Null after construction; fillDefaultDescriptor assigns it, and every method that reads it
     * throws NullPointerException before then.
     */
    private SessionRouterConfigType sessionRouterConfigJAXB = null;
    /**
     * Set only through setBackupLevelInt, which setBackupLevel calls with 1, 2 or 3; it stays 0
     * until then.
     */
    private int backupLevelInt;
    private String clusterName = null;
    private String sessionManagerName = null;
    private String serverId = null;
    private HostInfo serverHostInfo = null;
    private String networkScope = null;
    private boolean stopWithPassivation = true;
    /**
     * Zero unless setReservedThreadNum is called, as getJeusManagerConfig does when the cluster
     * sets it.
     */
    private int reservedThreadNum = 0;

    public DistributedSessionManagerDescriptor() {
    }

    public void setConnectTimeout(long value) {
        sessionRouterConfigJAXB.setConnectTimeout(value);
    }

    public void setClusterName(String name) {
        clusterName = name;
    }

    public String getClusterName() {
        return clusterName;
    }

    public long getConnectTimeout() {
        return sessionRouterConfigJAXB.getConnectTimeout();
    }

    public void setReadTimeout(long value) {
        sessionRouterConfigJAXB.setReadTimeout(value);
    }

    public long getReadTimeout() {
        return sessionRouterConfigJAXB.getReadTimeout();
    }

    public String getFilePath() {
        FileDbType fileDb = getFileDB();
        if (fileDb == null)
            return null;

        String path = fileDb.getPath();
        // Strips one trailing separator, so on a system using / the path "/data/sess/" becomes
        // "/data/sess" and "/data/sess//" becomes "/data/sess/".
        if (path != null && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

    public float getFilePackingRate() {
        FileDbType fileDb = getFileDB();
        if (fileDb != null)
            return fileDb.getPackingRate();
        // -1 marks the absence of a file DB; getFileMinHole and getPassivationTimeout return the
        // same value in that case.
        return -1;
    }

    public int getFileMinHole() {
        FileDbType fileDb = getFileDB();
        if (fileDb != null)
            return fileDb.getMinHole();
        return -1;
    }

    public void setPassivationTimeout(long passivationTo) {
        FileDbType fileDb = getFileDB();
        // Without a file DB the timeout is silently dropped.
        if (fileDb != null)
            fileDb.setPassivationTimeout(passivationTo);
    }

    public long getPassivationTimeout() {
        FileDbType fileDb = getFileDB();
        if (fileDb != null)
            return fileDb.getPassivationTimeout();
        return -1;
    }

    /**
     * Decides whether printDescriptor lists the file DB block.
     */
    public boolean useFile() {
        return getFileDB() != null;
    }

    public int getBackupTrigger() {
        return sessionRouterConfigJAXB.getBackupTrigger();
    }

    public long getBackupCheckTo() {
        return sessionRouterConfigJAXB.getCheckTo();
    }

    public void setBackupLevelInt(int backupLevelInt) {
        this.backupLevelInt = backupLevelInt;
    }

    public int getBackupLevelInt() {
        return backupLevelInt;
    }

    public long getFailOverDelay() {
        return sessionRouterConfigJAXB.getFailoverDelay();
    }

    public void setFailOverDelay(long timeout) {
        sessionRouterConfigJAXB.setFailoverDelay(timeout);
    }

    public long getRestartDelay() {
        return sessionRouterConfigJAXB.getRestartDelay();
    }

    public void setRestartDelay(long timeout) {
        sessionRouterConfigJAXB.setRestartDelay(timeout);
    }

    public void setNetworkScope(String scope) {
        this.networkScope = scope;
    }

    public boolean isStopWithPassivation() {
        return stopWithPassivation;
    }

    public void setStopWithPassivation(boolean stopWithPassivation) {
        this.stopWithPassivation = stopWithPassivation;
    }

    public String getNetworkScope() {
        return networkScope;
    }

    /**
     * Starts from the defaults and overrides only the fields the cluster's session router config
     * sets. Throws the JAXBException if the defaults could not be built.
     */
    public static DistributedSessionManagerDescriptor getJeusManagerConfig(String engineId, long passivationTO) throws IOException, JAXBException {
        // The runtime domain must be loaded; a missing domain type is reported as a JAXBException
        // with a server message.
        DomainType domainType = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDomainType();
        if (domainType == null)
            throw new JAXBException(JeusMessageBundles.getMessage(JeusMessage_Server1._823));

        String serverName = JeusEnvironment.getCurrentServerName();
        DistributedSessionManagerDescriptor desc = new DistributedSessionManagerDescriptor();
        // Defaults are filled before the cluster is searched, so every value the cluster leaves
        // unset keeps its default.
        desc.fillDefaultDescriptor(engineId, passivationTO);
        if (desc == null)
            return null;

        SessionRouterConfigType sessionRouterConfig = null;
        if (domainType.isSetClusters()) {
            // Picks the router config of a cluster whose server list contains this server; the
            // loop does not stop at a match, so if several clusters list the server the last one's
            // value, even null, is kept.
            for (ClusterType clusterType : domainType.getClusters().getCluster()) {
                if (clusterType.isSetServers() && clusterType.getServers().getServerName().contains(serverName)) {
                    sessionRouterConfig = clusterType.getSessionRouterConfig();
                }
            }
        }

        // A server in no cluster, or in a cluster without a router config, gets the defaults
        // alone.
        if (sessionRouterConfig == null) {
            return desc;
        }

        if (sessionRouterConfig.isSetConnectTimeout())
            desc.setConnectTimeout(sessionRouterConfig.getConnectTimeout());

        if (sessionRouterConfig.isSetReadTimeout())
            desc.setReadTimeout(sessionRouterConfig.getReadTimeout());

        // Goes through setBackupLevel so backupLevelInt is updated along with the stored enum.
        if (sessionRouterConfig.isSetBackupLevel())
            desc.setBackupLevel(sessionRouterConfig.getBackupLevel()); // jeus default : set

        if (sessionRouterConfig.isSetFailoverDelay())
            desc.setFailOverDelay(sessionRouterConfig.getFailoverDelay());

        if (sessionRouterConfig.isSetRestartDelay())
            desc.setRestartDelay(sessionRouterConfig.getRestartDelay());

        // Replaces the whole default file DB, including any passivation timeout set from
        // passivationTO.
        if (sessionRouterConfig.isSetFileDb())
            desc.setDefaultFileDB(sessionRouterConfig.getFileDb());
        
        if (sessionRouterConfig.isSetReservedThreadNum())
        	desc.setReservedThreadNum(sessionRouterConfig.getReservedThreadNum());
        
        return desc;
    }

    public static DistributedSessionManagerDescriptor getJeusDefaultManagerConfig(String engineId, long passivationTO) {
        DistributedSessionManagerDescriptor desc = new DistributedSessionManagerDescriptor();
        try {
            // Unlike getJeusManagerConfig, this reads no domain configuration; a JAXBException is
            // printed and turned into null.
            desc.fillDefaultDescriptor(engineId, passivationTO);
        } catch (JAXBException e) {
            e.printStackTrace();
            return null;
        }

        return desc;
    }

    public void setServerName(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return this.serverId;
    }

    public void initServerHostInfo() {
    	// Uses the current server name as the host name, paired with the server's listen port.
    	String hostName = JeusEnvironment.getCurrentServerName();
    	int baseport = JeusEnvironment.getListenPort();
        serverHostInfo = new HostInfo(hostName, baseport);
    }

    public HostInfo getServerHostInfo() {
        return serverHostInfo;
    }

    public void setSessionManagerName(String name) {
        this.sessionManagerName = name;
    }

    public String getSessionManagerName() {
        return this.sessionManagerName;
    }

    public FileDbType getFileDB() {
        return sessionRouterConfigJAXB.getFileDb();
    }

    public int getPort() {
        return JeusEnvironment.getListenPort();
    }

    public String getNodeName() {
        return JeusEnvironment.currentServerContext().getLocalHostName();
    }

    public void printDescriptor() {
        // Checked first so the buffer is only built when the message will be logged; the version
        // line is fixed at 1.
        if (logger.isLoggable(JeusMessage_Session3._31000_LEVEL)) {
            StringBuilder buf = new StringBuilder(1280);

            buf.append("\n    <<< Distributed Session Manager Information >>>\n");

            buf.append("        - port                         : " + getPort() + "\n");
            buf.append("        - connect timeout              : " + getConnectTimeout() + "\n");
            buf.append("        - read timeout                 : " + getReadTimeout() + "\n");
            // getBackupLevel stores SET into the config and backupLevelInt if no level was set, so
            // logging can change state.
            buf.append("        - backup-level                 : " + getBackupLevel() + "\n");

            buf.append("        - version                      : 1\n");

            if (useFile()) {
                buf.append("        - <filedb>\n");
                buf.append("            - path                : " + getFilePath() + "\n");
                buf.append("            - passivation-timeout : " + getPassivationTimeout() + "\n");
                buf.append("            - min-hole            : " + getFileMinHole() + "\n");
                buf.append("            - packing-rate        : " + getFilePackingRate() + "\n");
            }
            logger.log(JeusMessage_Session3._31000_LEVEL, JeusMessage_Session3._31000, buf.toString());
        }
    }

    private void fillDefaultDescriptor(String engineId, long passivationTO)
            throws JAXBException {
        // A fresh config replaces any earlier one, so a second call discards overrides made since
        // the first.
        sessionRouterConfigJAXB = new SessionRouterConfigType();

        if (!sessionRouterConfigJAXB.isSetFileDb()) {
            sessionRouterConfigJAXB.setFileDb(new FileDbType());
        }

        // Applied before XmlUtils.fillDefault, whose returned object then becomes the config used
        // from here on.
        if (passivationTO != UNDEFINED_DEFAULT_FILE_DB_PASSIVATION_TO) {
            sessionRouterConfigJAXB.getFileDb().setPassivationTimeout(passivationTO);
        }

        sessionRouterConfigJAXB = XmlUtils.fillDefault(sessionRouterConfigJAXB);

        // The engineId becomes the server name, the session manager name is empty, no network
        // scope is set and stop with passivation is turned on.
        setServerName(engineId);
        setSessionManagerName("");
        initServerHostInfo();
        setNetworkScope(null);
        setStopWithPassivation(true);
    }

    private void setDefaultFileDB(FileDbType fileDB) {
        sessionRouterConfigJAXB.setFileDb(fileDB);
    }

    // backup levels: 1 = set, 2 = get, 3 = all
    private void setBackupLevel(BackupLevelType level) {
        // Maps SET, GET and ALL to 1, 2 and 3; null or any other value is stored as SET with 1, so
        // the enum and the int agree after this call.
        if (level == BackupLevelType.SET) {
            setBackupLevelInt(1);
        } else if (level == BackupLevelType.GET) {
            setBackupLevelInt(2);
        } else if (level == BackupLevelType.ALL) {
            setBackupLevelInt(3);
        } else {
            setBackupLevelInt(1);
            level = BackupLevelType.SET;
        }

        sessionRouterConfigJAXB.setBackupLevel(level);
    }

    private String getBackupLevel() {
        // A missing level is filled with SET here, so the first read also fixes backupLevelInt at
        // 1.
        if (sessionRouterConfigJAXB.getBackupLevel() == null)
            setBackupLevel(BackupLevelType.SET);

        return sessionRouterConfigJAXB.getBackupLevel().value();
    }

	public void setReservedThreadNum(int reservedThreadNum) {
		this.reservedThreadNum = reservedThreadNum;
		
	}

	@Override
	public int getReservedThreadNum() {
		return this.reservedThreadNum;
	}

	@Override
	public String getPrimaryServerName() {
		// The primary and secondary server names are not held here: both getters return null and
		// both setters store nothing.
		return null;
	}

	@Override
	public String getSecondaryServerName() {
		return null;
	}

	@Override
	public void setPrimaryServerName(String serverName) {
	}

	@Override
	public void setSecondaryServerName(String serverName) {
	}
}
