/*
 * Collects monitoring figures for one engine of a web container on one node and turns them into a
 * row of strings, which it can also append to per-category monitor log files. generateInfo
 * refreshes both monitors and sets the shared status field. The fill methods then append thread,
 * pool and session figures after the node, engine and status. Every fill method reads status, so
 * generateInfo must run first; until then status is "OFF" and the fills add only "--". Every
 * branch adds the same number of entries, so the row always holds twelve values.
 */
package jeus.tool.common;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.jdbc.connectionpool.CPInfo;
import jeus.server.NodeControllerStub;
import jeus.servlet.common.ConnectorInfo;
import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.common.WebContainerInfo;
import jeus.tool.admin.EngineContainerMonitor;
import jeus.tool.admin.WEBMonitor;
import jeus.tool.manager.WIOParameters;

/** This class extracts info from the WEBMonitor and puts them as formatted strings
 */
public class ServletDataExtractor {
    WEBMonitor webMonitor = null;
    EngineContainerMonitor contMonitor = null;
    String nodeName = null;
    String engineName = null;
    /**
     * Shared by generateInfo, the fill methods and saveToFile, and only ever assigned "ON" or
     * "OFF".
     */
    String status = "OFF";
    String FS = System.getProperty("file.separator");
    /**
     * Computed once at construction from the current JEUS_HOME plus logs/monitor, joined with the
     * platform file separator.
     */
    String savingDir = WIOParameters.JEUS_HOME + FS + "logs" + FS + "monitor";
    /**
     * The three loggers are created lazily on the first save and then reused for the life of this
     * object.
     */
    MonitorLogger threadLogger = null;
    MonitorLogger dbpoolLogger = null;
    MonitorLogger sessionLogger = null; 
    NodeControllerStub nodeController = new NodeControllerStub();
    /**
     * Replaced with the node controller's engine list on each successful isNodeRunning call, and
     * left unchanged when that call fails.
     */
    Vector runningEngineList = new Vector();

    public ServletDataExtractor(String nodeName, String engineName, String containerName) {
        this.nodeName = nodeName;
        this.engineName = engineName;
        webMonitor = new WEBMonitor(nodeName, containerName, engineName, false);
        contMonitor = new EngineContainerMonitor(nodeName, containerName);
    }  

    public boolean isNodeRunning() {
        boolean isWorking = false;
        try {
            // Any failure while connecting or querying makes the method return false. The finally
            // block still tries to disconnect and ignores any error from doing so.
            nodeController.connectTo(nodeName, WIOParameters.NODE_CONNECT_TIMEOUT);
            isWorking = nodeController.isWorking();
            runningEngineList = nodeController.getAllEngineList();                       
            return isWorking;   
        } catch (Exception e) {           
            return false;
        } finally {
            try {
                nodeController.disconnect();
            } catch (Throwable e1) {}
        }
    }

    public ArrayList generateInfo(boolean logging) {
        // Both monitors are refreshed before any getter reads from them.
        webMonitor.refresh();
        contMonitor.refresh();

        // set engine status

        if (webMonitor.getStatus() != null && webMonitor.getStatus().equalsIgnoreCase("Running")) {
            status = "ON";
        } else {
            status = "OFF";
        }

        
        ArrayList info = new ArrayList();
        info.add(nodeName);
        info.add(engineName);
        info.add(status);
        
       // This order fixes the columns: thread total, active and long-running, then max pool size,
       // DB pool size and in use, then remote sessions, server name and server type.
       fillThreadState(info);
       fillMaxPoolSize(info);
       fillDBPoolInfo(info);
       fillSessionInfo(info); 
      
       // saveToFile writes nothing unless status is "ON". So for an engine that is not running,
       // the row is only returned, even with logging on.
       if (logging) saveToFile(info);
       
       return info;
    }

    /** saves gathered data to seperate files */
    public void saveToFile(ArrayList info) {
        if (status != null && status.equalsIgnoreCase("ON")) { 
            saveThreadStateToFile(info);
            saveDBPoolToFile(info);
            saveSessionToFile(info);         
        }
    }

    /**
     * Loggers that no save has created yet are skipped.
     */
    public void checkLogFiles() {
        if(threadLogger != null) {
            threadLogger.checkLogFile();
        }

        if(dbpoolLogger != null) {
            dbpoolLogger.checkLogFile();
        }

        if(sessionLogger != null) {
            sessionLogger.checkLogFile();
        }
    }

    public void saveThreadStateToFile(ArrayList info) {
        if(threadLogger == null) {
            // The three save methods differ only in the category constant passed to MonitorLogger;
            // the directory and engine name are the same.
            threadLogger = new MonitorLogger(this.savingDir, this.engineName, MonitorLogger.THREAD_STATE_STRING, 1024, 1, null);
        }
        threadLogger.log(info); 
    }
   
    public void saveDBPoolToFile(ArrayList info) {
        if(dbpoolLogger == null) {
            dbpoolLogger =  new MonitorLogger(this.savingDir, this.engineName, MonitorLogger.DB_STATE_STRING, 1024, 1, null);    

        }
        dbpoolLogger.log(info);
    }

    public void saveSessionToFile(ArrayList info) {
        if(sessionLogger == null) {
            sessionLogger = new MonitorLogger(this.savingDir, this.engineName, MonitorLogger.SESSION_STATE_STRING, 1024, 1, null);            
        }
        sessionLogger.log(info);
    }
    
    public void fillDBPoolInfo(ArrayList infoArray) {
        CPInfo[] cpInfos = contMonitor.getCPInfos();
        String currentPoolSize, currentInUse;
        int poolSize = 0, inuse = 0;
        // Two dashes are added when there are no pool infos or the engine is off, which keeps the
        // row length fixed.
        if (cpInfos == null || status == null || status.equalsIgnoreCase("OFF")) {
            infoArray.add("--");
            infoArray.add("--");
        } else {
            int currentPoolSizeInt = 0;
            int currentInUseInt = 0;
	    
            for (int i = 0; i < cpInfos.length; i++) {
                CPInfo oneInfo = cpInfos[i];
                poolSize = oneInfo.getSize();
                currentPoolSizeInt += poolSize;
                // In-use is size minus idle for each pool, summed across pools. For example, pools
                // of (size 10, idle 4) and (size 5, idle 5) give a pool size of 15 and an in-use
                // count of 6.
                inuse = oneInfo.getSize() - oneInfo.getIdle();
                currentInUseInt += inuse;
            }

            currentPoolSize = String.valueOf(currentPoolSizeInt);
            currentInUse = String.valueOf(currentInUseInt);

            infoArray.add(currentPoolSize);
            infoArray.add(currentInUse);
        }
    }

    public void fillSessionInfo(ArrayList infoArray) {
        WebContainerInfo containerInfo = webMonitor.getContainerLog();
        String remoteSession = "--";
        String serverName = "--";
        String serverType = "--";
        int sessionSize;
        SessionInfo ssInfo;

        // Three dashes keep the column count equal to the other branches.
        if (containerInfo == null || status == null || status.equalsIgnoreCase("OFF")) {
            infoArray.add("--");
            infoArray.add("--");
            infoArray.add("--");
        } else {
            if (containerInfo != null) {
                ssInfo = containerInfo.getSessionInfo();
                if (ssInfo != null) {
                    sessionSize = ssInfo.getRemoteSessionSize();
                    serverName = ssInfo.getCurrentServerName();
                    remoteSession = String.valueOf(sessionSize);            
                    infoArray.add(remoteSession);
                    // String.valueOf turns a null server name into the text "null" rather than a
                    // dash.
                    infoArray.add(String.valueOf(serverName));
                 
                    // The type is "Backup" only when the backup server name equals the current
                    // server name; a null backup name gives "Primary".
                    if (ssInfo.getBackupServerName() != null && ssInfo.getBackupServerName().equals(serverName)) {
                        infoArray.add("Backup");
                    } else {
                        infoArray.add("Primary");
                    }

                } else {
                    infoArray.add(remoteSession);
                    infoArray.add(serverName);
                    infoArray.add(serverType);
                }
            } else {
                infoArray.add(remoteSession);
                infoArray.add(serverName);
                infoArray.add(serverType);
            }
        }
    }

    public void fillMaxPoolSize(ArrayList infoArray) {
        WebContainerInfo containerInfo = webMonitor.getContainerLog();      
	String maxPoolSize = "--";
        int maxPoolSizeInt = 0;

        if (containerInfo == null || status == null || status.equalsIgnoreCase("OFF")) {
            infoArray.add("--");
        } else {
            if (containerInfo != null) {
                ContextGroupInfo[] ctxGroupInfo = containerInfo.getContextGroupInfo();
	       
                // A null context-group array still yields "0", not "--", and groups with no
                // connectors add nothing to the sum.
                if (ctxGroupInfo != null) {
                    for (int i = 0; i < ctxGroupInfo.length; i++) {
                        ContextGroupInfo oneCtxGroup = ctxGroupInfo[i];
                        ConnectorInfo[] connInfos = oneCtxGroup.getConnectorInfo();
                        if (connInfos != null) {	       
                            for (int j = 0; j < connInfos.length ; j++) {
                                ConnectorInfo oneInfo = connInfos[j];
                                // The result is the sum of the maximum thread counts of every
                                // connector in every context group.
                                maxPoolSizeInt += oneInfo.getMaxThreadNum();
                            }
                        }
                    }
                }

                maxPoolSize = String.valueOf(maxPoolSizeInt);
                infoArray.add(maxPoolSize);
            } else {
                infoArray.add(maxPoolSize);
            }	
        }
    }

    public void fillThreadState(ArrayList infoArray) { 
        Hashtable threadInfos = webMonitor.getThreadStateInfo();
        
        // Returning after three dashes keeps the row length when thread data is missing or the
        // engine is off.
        if (threadInfos == null || status == null || status.equalsIgnoreCase("OFF")) {
            infoArray.add("--");
            infoArray.add("--");
            infoArray.add("--");
            return;
        }
        
        Enumeration enumeration = threadInfos.keys();     
        int activeCountPerEngine = 0;
        int idleCountPerEngine = 0;   
        long longElpCountPerEngine = 0;

        while (enumeration.hasMoreElements()) {
            // Keys are cast to String and values to a Vector of ThreadStateInfo, one Vector per
            // key. Counts from all keys are added together.
            String port = (String) enumeration.nextElement();
            Vector infos = (Vector) threadInfos.get(port);
            ThreadStateInfo tinfo;
            int activeCount = 0;
            int idleCount = 0;
            int i, size = infos.size();
            int elpCount = 0;
            long elpTime = 0;

            // count active threads running 30 seconds or longer
            for (i = 0; i < size; i++) {
                tinfo = (ThreadStateInfo) infos.elementAt(i);
                if (tinfo.active) {
                    activeCount++;
                    elpTime = tinfo.elapsedTime;
                    // elapsedTime is compared with 30000 directly, and idle threads are never
                    // counted as long-running, whatever their elapsed time.
                    if (elpTime >= 30000) {
                        elpCount++;
                    }
                } else {
                    idleCount++;
                }
            }

            activeCountPerEngine += activeCount;
            idleCountPerEngine += idleCount;
            longElpCountPerEngine += elpCount;
        }
          
        // Total is active plus idle. For example, one port with threads active at 45000, active at
        // 1000 and idle gives a total of 3, active 2 and long-running 1.
        int total = activeCountPerEngine + idleCountPerEngine;
        infoArray.add(String.valueOf(total));
        infoArray.add(String.valueOf(activeCountPerEngine));
        infoArray.add(String.valueOf(longElpCountPerEngine));
    }
}
