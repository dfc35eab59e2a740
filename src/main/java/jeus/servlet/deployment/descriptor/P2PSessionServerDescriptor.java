/*
 * Holds the peer-to-peer session server settings, with two sets of setters. Typed setters store
 * values directly, while string setters trim and parse the text and keep the old value when
 * parsing fails. Every port change goes through checkPort, and setCheckLevel keeps the level text
 * and its int constant in step. The file DB can be given as a FileDbType or a FileDBDescriptor,
 * and the two setters keep both fields consistent. getFileDBDescriptor builds a descriptor from
 * the FileDbType when that is the form that was set.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusPort;
import jeus.xml.binding.jeusDD.FileDbType;

/**
 * property container class for the p2p session server.
 */
public class P2PSessionServerDescriptor implements Serializable {
    public static final int BACKUP_CHECK_LEVEL_SET = 1;
    public static final int BACKUP_CHECK_LEVEL_GET = 2;
    public static final int BACKUP_CHECK_LEVEL_ALL = 3;

    public static final String BACKUP_ID_AUTO = "auto";

    /**
     * Read once, when the class initializes. It seeds the port field without passing through
     * checkPort.
     */
    public static final int DEFAULT_PORT = EngineContainer.getBasePort();

    private String nodeName;
    private int connectTimeout = 5000;
    private int readTimeout = 20000;

    //backup 관련 property
    private String backupName = null;
    private int backupTrigger = 1000;
    private long backupCheckTo = 30000;

    // session server connection descriptors
    private boolean sessionSync = false;
    private int port = DEFAULT_PORT;

    // nonblocking io connection descriptors
    private boolean useNio = true;

    // worker pool descriptors
    private int poolMin = 2;
    private int poolMax = 5;
    private long poolPeriod = 3600000;

    // filedb descriptor
    private FileDbType fileDB = null;

    // backup check level property
    private SocketDispatcherDescriptor socketDispatcher = null;

    private String checkLevel = "set";
    /**
     * Kept in step with checkLevel by setCheckLevel, and starts at the SET level to match "set".
     */
    private int checkLevelInt = BACKUP_CHECK_LEVEL_SET;

    public void setConnectTimeout(int value) {
        connectTimeout = value;
    }

    public void setReadTimeout(int value) {
        readTimeout = value;
    }

    /**
     * Joins the two names with a colon, so ("e1", "n1") gives "e1:n1". If either name is null, the
     * backup name is cleared.
     */
    public void setBackupName(String ename, String nname) {
        if (ename == null || nname == null) {
            backupName = null;
            return;
        }

        backupName = ename + ':' + nname;
    }

    public void setBackupTrigger(int value) {
        backupTrigger = value;
    }

    public void setBackupCheckTo(long value) {
        backupCheckTo = value;
    }

    public void setSessionSync(boolean value) {
        sessionSync = value;
    }

    public void setPort(int value) {
        // Out-of-range values are replaced rather than rejected, so the call never fails.
        port = checkPort(value);
    }

    public void setUseNio(boolean value) {
        useNio = value;
    }

    public void setPoolMin(int min) {
        poolMin = min;
    }

    public void setPoolMax(int max) {
        poolMax = max;
    }

    public void setPoolPeriod(long period) {
        poolPeriod = period;
    }

    public void setSocketDispatcher(SocketDispatcherDescriptor socketDispatcher) {
        this.socketDispatcher = socketDispatcher;
    }

    public SocketDispatcherDescriptor getSocketDispatcher() {
        return socketDispatcher;
    }

    /**
     * checks value if it's larger than 0 and smaller than 65535.
     * if value is out of this range, the default session server port will be used.
     */
    private int checkPort(int value) {
        int result = value;
        // Values of 0 or less, and of 65535 or more, fall back to JeusPort.SessionServer. For
        // example, 70000 and 65535 itself are both replaced, while 8088 is kept.
        if (result <= 0 || result >= 65535)
            result = JeusPort.SessionServer;

        return result;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Null is treated as "set", and the comparison ignores case, so "ALL" gives
     * BACKUP_CHECK_LEVEL_ALL while getCheckLevel returns "ALL". Unknown text is still stored in
     * checkLevel, but checkLevelInt keeps its previous value.
     */
    public void setCheckLevel(String level) {
        this.checkLevel = level;
        if (level == null)
            checkLevel = "set";

        if (checkLevel.equalsIgnoreCase("set"))
            checkLevelInt = BACKUP_CHECK_LEVEL_SET;
        else if (checkLevel.equalsIgnoreCase("get"))
            checkLevelInt = BACKUP_CHECK_LEVEL_GET;
        else if (checkLevel.equalsIgnoreCase("all"))
            checkLevelInt = BACKUP_CHECK_LEVEL_ALL;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getBackupName() {
        return backupName;
    }

    public int getBackupTrigger() {
        return backupTrigger;
    }

    public long getBackupCheckTo() {
        return backupCheckTo;
    }

    public boolean isSessionSync() {
        return sessionSync;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseNio() {
        return useNio;
    }

    public int getPoolMin() {
        return poolMin;
    }

    public int getPoolMax() {
        return poolMax;
    }

    public long getPoolPeriod() {
        return poolPeriod;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getCheckLevel() {
        return checkLevel;
    }

    public int getCheckLevelInt() {
        return checkLevelInt;
    }

    /**
     * Prints the connection, pool and backup settings. The node name, file DB, shutdown timeout
     * and socket dispatcher are not printed.
     */
    public void printDescriptor(PrintWriter out) {
        out.println("    <<< Distributed Session Server Information >>>");
        out.println("        - port                         : " + port);
        out.println("        - session synchronization      : " + sessionSync);
        out.println("        - connect timeout              : " + connectTimeout);
        out.println("        - read timeout                 : " + readTimeout);
        out.println("        - backup-check-level           : " + checkLevel);
        out.println("        - use nonblocking io           : " + useNio);
        out.println("        - <worker-pool>");
        out.println("            - min                 : " + poolMin);
        out.println("            - max                 : " + poolMax);
        out.println("            - period              : " + poolPeriod);
        out.println("        - <backup>");
        out.println("            - name                : " + backupName);
        out.println("            - trigger             : " + backupTrigger);
        out.println("            - checkto             : " + backupCheckTo);
    }

    public FileDbType getFileDB() {
        return fileDB;
    }

    public void setFileDB(FileDbType fileDB) {
        this.fileDB = fileDB;
        // Clearing the cached descriptor makes getFileDBDescriptor rebuild it from the new
        // FileDbType instead of returning an older one.
        this.fileDBDesc = null;
    }

    // The forms the XML reader (SessionRouterConfiguration) sets: the element text, null when the
    // element is absent. Null or unparsable text keeps the previous value.

    private long shutdownTimeout = -1;
    /**
     * Set only by setFileDB(FileDBDescriptor) and cleared by setFileDB(FileDbType). When it is
     * null, getFileDBDescriptor derives a descriptor from fileDB.
     */
    private FileDBDescriptor fileDBDesc = null;

    /**
     * Delegates to setPort(int), so checkPort still applies: " 70000 " parses and is then replaced
     * by the default. Catching Exception also covers the NullPointerException from trim on null.
     */
    public void setPort(String value) {
        try {
            setPort(Integer.parseInt(value.trim()));
        } catch (Exception e) {
        }
    }

    public void setConnectTimeout(String value) {
        try {
            connectTimeout = Integer.parseInt(value.trim());
        } catch (Exception e) {
        }
    }

    public void setReadTimeout(String value) {
        try {
            readTimeout = Integer.parseInt(value.trim());
        } catch (Exception e) {
        }
    }

    public void setShutdownTimeout(String value) {
        try {
            shutdownTimeout = Long.parseLong(value.trim());
        } catch (Exception e) {
        }
    }

    public long getShutdownTimeout() {
        return shutdownTimeout;
    }

    public void setBackupTrigger(String value) {
        try {
            backupTrigger = Integer.parseInt(value.trim());
        } catch (Exception e) {
        }
    }

    public void setBackupCheckTo(String value) {
        try {
            backupCheckTo = Long.parseLong(value.trim());
        } catch (Exception e) {
        }
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case. Text such as "yes" therefore sets
     * false rather than keeping the old value; only null keeps it.
     */
    public void setSessionSync(String value) {
        if (value != null)
            sessionSync = Boolean.valueOf(value.trim()).booleanValue();
    }

    public void setUseNio(String value) {
        if (value != null)
            useNio = Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * "ename:nname" or, with a port, "ename:nname:port".
     */
    public void setBackupName(String ename, String nname, String port) {
        // The port is appended only when both the port and the node name are non-null, so ("e1",
        // "n1", " 9000 ") gives "e1:n1:9000". A null port gives the two-part form, and a null node
        // name clears the backup name.
        setBackupName(ename, port == null || nname == null ? nname : nname + ':' + port.trim());
    }

    /**
     * Sets the file DB in both forms.
     */
    public void setFileDB(FileDBDescriptor desc) {
        fileDBDesc = desc;
        if (desc == null) {
            fileDB = null;
            return;
        }
        // Builds a new FileDbType from the descriptor's values, so both forms describe the same
        // file DB. The min hole value is narrowed with an int cast.
        fileDB = new FileDbType();
        fileDB.setPath(desc.getPath());
        fileDB.setMinHole((int) desc.getMinHole());
        fileDB.setPackingRate(desc.getPackingRate());
        fileDB.setPassivationTimeout(desc.getPassivationTo());
    }

    /**
     * The file DB as a FileDBDescriptor, made from the FileDbType when that is what was set; null
     * when there is none.
     */
    public FileDBDescriptor getFileDBDescriptor() {
        // Both setters clear the two fields together, so a null fileDB means there is no file DB
        // in either form.
        if (fileDB == null)
            return null;
        if (fileDBDesc == null) {
            // Built on each call and not cached, so every call returns a new object, and edits to
            // it do not reach this descriptor. Only the fields that the FileDbType reports as set
            // are copied, as strings. The rest keep FileDBDescriptor's own defaults.
            FileDBDescriptor desc = new FileDBDescriptor();
            desc.setPath(fileDB.getPath());
            if (fileDB.isSetMinHole())
                desc.setMinHole(String.valueOf(fileDB.getMinHole()));
            if (fileDB.isSetPackingRate())
                desc.setPackingRate(String.valueOf(fileDB.getPackingRate()));
            if (fileDB.isSetPassivationTimeout())
                desc.setPassivationTo(String.valueOf(fileDB.getPassivationTimeout()));
            return desc;
        }
        return fileDBDesc;
    }
}
