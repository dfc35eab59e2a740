/*
 * Holds one JMS server's configuration as a mutable bean. The settings are its network address and
 * port, server numbering, thread limit, logging, persistence and storage settings, and
 * load-balancing mode. It also keeps lists of destination, connection factory, durable subscriber,
 * server info, relay destination and file storage descriptors. Every field is public and also has
 * plain accessors that store or return values without checks. The lists start empty. Add methods
 * append to whatever list is current, and list setters replace it, so an add after a set lands in
 * the caller's list. Getters hand back the live list, so a caller that modifies it changes this
 * descriptor.
 */
package jeus.descriptor.jms;

import java.io.Serializable;
import java.util.ArrayList;

import jeus.util.JeusPort;

public class JMSDescriptor implements Serializable, JMSDescriptorClass {
    /**
     * These defaults are public, static and not final, and the instance field initializers read
     * them at construction. Reassigning one changes the starting values of descriptors created
     * afterwards but not of existing ones.
     */
    public static int DEFAULT_SERVER_NUMBER = 1;
    public static int DEFAULT_TOTAL_NUMBER = 1;
    public static int DEFAULT_MAX_THREAD = 20;
    public static int DEFAULT_load_balance = 1;

    /**
     * Codes for loadBalance. The default, DEFAULT_load_balance, is 1, the same value as
     * LOADBALANCE_RANDOM.
     */
    public static int LOADBALANCE_RANDOM = 1;
    public static int LOADBALANCE_WEIGHTED = 2;
    public static int LOADBALANCE_BACKUP_RANDOM = 3;
    public static int LOADBALANCE_BACKUP_WEIGHTED = 4;

    public String hostAddress;
    /**
     * Starts from the shared JeusPort.JMS value until setPort replaces it.
     */
    public int port = JeusPort.JMS;
    public int serverNumber = DEFAULT_SERVER_NUMBER;
    public int totalServerNumber = DEFAULT_TOTAL_NUMBER;
    public int maxThread = DEFAULT_MAX_THREAD;

    public String dbExportName;

    public LoggerDescriptor logger = new LoggerDescriptor();

    /**
     * Raw lists, so element types are not enforced: the add methods accept only the named
     * descriptor types, but the list setters accept a list with any contents.
     */
    public ArrayList destDescriptor = new ArrayList();
    public ArrayList connectionFactoryDescriptor = new ArrayList();
    public ArrayList durableDescriptor = new ArrayList();
    public ArrayList serverInfoDescriptor = new ArrayList();

    public int loadBalance = DEFAULT_load_balance;
    public boolean isSendLoadBalance = false;

    public boolean isSupportPersistent = false;
    /**
     * Field name is capitalised; setStoragePath and getStoragePath read and write it as given,
     * with no check on the path.
     */
    public String StoragePath;

    // for Relay Destination
    public ServerInfoDescriptor primary;
    public ServerInfoDescriptor backup;
    public ArrayList relayDestinations = new ArrayList();
    public boolean security = false;
    /** The file storages (FileStorageDescriptor) of the persistent messages. */
    public ArrayList fileStorageDescriptor = new ArrayList();

    public JMSDescriptor() {
    }

    public void setStoragePath(String _StoragePath) {
        StoragePath = _StoragePath;
    }

     public String getStoragePath() {
        return StoragePath;
    }

    /**
     * Keeps the caller's list itself, as setServerInfo does.
     */
    public void setFileStorageDescriptor(ArrayList _fileStorageDescriptor) {
        fileStorageDescriptor = _fileStorageDescriptor;
    }

    public ArrayList getFileStorageDescriptor() {
        return fileStorageDescriptor;
    }

    /**
     * Replaces the list rather than copying it, and serverInfoDescriptor has no add method, so
     * this setter or direct field access is how it gets filled.
     */
    public void setServerInfo(ArrayList _serverInfoDescriptor) {
        serverInfoDescriptor = _serverInfoDescriptor;
    }

    public ArrayList getServerInfo() {
        return serverInfoDescriptor;
    }

    public void setLoadBalance(int _loadBalance) {
        loadBalance = _loadBalance;
    }

    public int getLoadBalance() {
        return loadBalance;
    }

    public void setDBExportName(String _dbExportName) {
        dbExportName = _dbExportName;
    }

    public String getDBExportName() {
        return dbExportName;
    }

    public void addDestination(DestinationDescriptor dc) {
        destDescriptor.add(dc);
    }

    public ArrayList getDestinations() {
        return destDescriptor;
    }

    public void addDurableSubscriber(DurableSubscriberDescriptor dc) {
        durableDescriptor.add(dc);
    }

    public ArrayList getDurableSubscriber() {
        return durableDescriptor;
    }

    /**
     * After this call addDurableSubscriber appends to the list passed in here; a null argument
     * makes later adds throw NullPointerException.
     */
    public void setDurableSubscriber(ArrayList _durableDescriptor) {
        durableDescriptor = _durableDescriptor;
    }

    public void setConnectionFactory(ArrayList _connectionFactoryDescriptor) {
        connectionFactoryDescriptor = _connectionFactoryDescriptor;
    }

    public void setDestinations(ArrayList _destDescriptor) {
        destDescriptor = _destDescriptor;
    }

    public void addConnectionFactory(ConnectionFactoryDescriptor cfc) {
        connectionFactoryDescriptor.add(cfc);
    }

    public ArrayList getConnectionFactory() {
        return connectionFactoryDescriptor;
    }

    public void setLoggerDescriptor(LoggerDescriptor logger) {
        this.logger = logger;
    }

    public LoggerDescriptor getLoggerDescriptor() {
        return logger;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setServerNumber(int serverNumber) {
        this.serverNumber = serverNumber;
    }

    public int getServerNumber() {
        return serverNumber;
    }

    public void setTotalServerNumber(int totalServerNumber) {
        this.totalServerNumber = totalServerNumber;
    }

    public int getTotalServerNumber() {
        return totalServerNumber;
    }

    public void setMaxThread(int maxThread) {
        this.maxThread = maxThread;
    }

    public int getMaxThread() {
        return maxThread;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setSupportPersistent(boolean isSupportPersistent) {
        this.isSupportPersistent = isSupportPersistent;
    }

    /**
     * Shares its name with the boolean field, which Java allows for a method and a field; it
     * returns that field.
     */
    public boolean isSupportPersistent() {
        return isSupportPersistent;
    }

    public ServerInfoDescriptor getPrimary() {
        return primary;
    }

    public void setPrimary(ServerInfoDescriptor primary) {
        this.primary = primary;
    }

    public ServerInfoDescriptor getBackup() {
        return backup;
    }

    public void setBackup(ServerInfoDescriptor backup) {
        this.backup = backup;
    }

    public ArrayList getRelayDestinations() {
        return relayDestinations;
    }

    public void setRelayDestinations(ArrayList relayDestinations) {
        this.relayDestinations = relayDestinations;
    }

}
