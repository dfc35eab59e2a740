/*
 * Holds one node's settings: its name, backup node, engine containers, on/off flags kept as
 * strings, and its log, session server, session router, email and JMX settings. JeusSystemConfig
 * reads these getters, and reads engineContainers directly, to build that node's main descriptor.
 */
package jeus.tool.admin.config;

import java.io.Serializable;

import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.tool.util.KeyTable;

public class NodeConfig implements Serializable{

	private String nodeName = null;
	/**
	 * Starts empty and the setter ignores null, so getBackupNode never returns null. Callers
	 * compare it with equals and no null check.
	 */
	private String backupNode = "";
	/**
	 * Values are EngineContainerConfig. The field stays null when a node has no containers, which
	 * JeusSystemConfig checks.
	 */
	public KeyTable engineContainers = null;
	/**
	 * These flags are strings read with Boolean.valueOf, so only "true" in any letter case turns
	 * one on.
	 */
	private String classFTP = new String("false");
	private String serialStart = new String("false");
	private String scheduling = new String("false");
	private String useJNLP = new String("false");
	private String useWB = new String("false");
	/**
	 * Starts as a fresh LogInfo. The setter accepts null, which JeusSystemConfig replaces with
	 * defaults.
	 */
	private LogInfo logInfo = new LogInfo();
	private SessionServerConfig sessionServerConfig = null;
	private SessionRouterConfigDescriptor sessionRouterConfig = null;
	private EmailDescriptor emailConfig = null;
	private JMXManagerDescriptor jmxDesc = null;
	
	public void setJMXConfig(JMXManagerDescriptor jmxdesc) { jmxDesc = jmxdesc; }
	public JMXManagerDescriptor getJMXConfig() { return jmxDesc; }
	public void setEmailConfig(EmailDescriptor ec) { emailConfig = ec; }
	public EmailDescriptor getEmailConfig() { return emailConfig; }
	
	public void setNodeName(String nodeName) { this.nodeName = nodeName; }
	public void setBackupNode(String backupNode){
		if( backupNode == null )
			return;
		this.backupNode = backupNode;
	}	
	public void setClassFTP(String classFTP) { this.classFTP = classFTP; }
	public void setSerialStart(String serialStart) { this.serialStart = serialStart; }
	public void setScheduling(String scheduling) { this.scheduling = scheduling; }
	public void setJNLP(String val) { useJNLP = val; }
	public void setWebAdmin(String val) { useWB = val; }
	public void setLogInfo(LogInfo logInfo) { this.logInfo = logInfo; }
	public void setSsDesc(SessionServerConfig sc) { this.sessionServerConfig = sc; }
	public SessionServerConfig getSsDesc(){	return sessionServerConfig; }
	public SessionRouterConfigDescriptor getSessionRouterConfig(){ return sessionRouterConfig; }
	public void setSessionRouterConfig(SessionRouterConfigDescriptor sessionRouterConfig) { this.sessionRouterConfig = sessionRouterConfig; }

	public String getNodeName() { return nodeName; }
	public String getBackupNode() { return backupNode; }	
	public String getClassFTP() { return classFTP; }
	public String getSerialStart() { return serialStart; }
	public String getScheduling() { return scheduling; }
	public String getJNLP() { return useJNLP; }
	public String getWebAdmin() { return useWB; }
	public LogInfo getLogInfo() { return logInfo; }
	
    /**
     * Returns the node name, which stays null until set.
     */
    public String toString()
    {
        return nodeName;
    }

}
