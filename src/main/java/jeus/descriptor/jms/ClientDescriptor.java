/*
 * A serializable record of one JMS client: host address, port, client number, a sync-receive flag,
 * and the destinations and durable subscribers tied to it. The add methods append to two
 * ArrayLists, the indexed getters read entries back by position with a cast, and the plural
 * getters hand out the live lists.
 */
package jeus.descriptor.jms;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientDescriptor implements Serializable, JMSDescriptorClass {
    ArrayList destination = new ArrayList();
    ArrayList durable = new ArrayList();
    String hostAddress;
    long clientNumber;
    int port;
    boolean isSyncReceive;

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * Returns the int field widened to long; setPort takes an int, so the value always stays
     * within int range.
     */
    public long getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getClientNumber() {
        return clientNumber;
    }

    public void setClientNumber(long clientNumber) {
        this.clientNumber = clientNumber;
    }

    
    /**
     * Appends without checking for duplicates, so the same destination can be listed twice.
     */
    public void addDestinationDescriptor(DestinationDescriptor dest) {
        destination.add(dest);
    }

    public int getDestinationSize() {
        return destination.size();
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 to size minus one. Throws
     * ClassCastException if another type was added through the live list from
     * getDestinationDescriptors.
     */
    public DestinationDescriptor getDestinationDescriptor(int index) {
        return (DestinationDescriptor)destination.get(index);
    }

    
    public void addDurableSubscriberDescriptor(DurableSubscriberDescriptor dest) {
        durable.add(dest);
    }

    public int getDurableSubscriberSize() {
        return durable.size();
    }

    public DurableSubscriberDescriptor getDurableSubscriberDescriptor(int index) {
        return (DurableSubscriberDescriptor)durable.get(index);
    }

    public void setSyncReceive( boolean isSyncReceive) {
        this.isSyncReceive = isSyncReceive;
    }

    public boolean isSyncReceive() {
        return isSyncReceive;
    }

    public ArrayList getDestinationDescriptors() {
        return destination;
    }

    public ArrayList getDurableSubscriberDescriptors() {
        return durable;
    }

}
