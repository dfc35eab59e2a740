/*
 * Collects JMS engine details from a ServerDescriptor into four string lists, connection factory
 * names, destination names, durable subscribers and client addresses, each with its own count.
 * setServerDescriptor fills all four in one pass; the getters hand out iterators and the stored
 * counts.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerDescriptor;

public class JMSEngineMonitorInfo implements MonitorInfo, Serializable   {

    ArrayList connList = new ArrayList();
    ArrayList destList = new ArrayList();
    ArrayList durableList = new ArrayList();
    ArrayList clientList = new ArrayList();
    int connCount = 0;
    int destCount = 0;
    int durableCount = 0;
    int clientCount = 0;
    private ServerDescriptor serverD = null;
    private String ENGINE_NAME;
    
	public void setJMSName(String engineName) {
		ENGINE_NAME = engineName;
	}
    
	public String getJMSEngineName() {
		return ENGINE_NAME;
	}
		
    public JMSEngineMonitorInfo() {}
    
    /**
     * Appends to connList but overwrites connCount, so two calls with a descriptor of 2 factories
     * leave 4 names listed and a count of 2; the other three setters follow the same pattern.
     */
    public void setConnectionFactory(ServerDescriptor descriptor) {
        connCount = descriptor.getConnectionFactoryNameSize();
        for(int i = 0; i < connCount; i++) {
            String conn = descriptor.getConnectionFactoryName(i);
            connList.add(conn);
        }
    }

    public void setDestination(ServerDescriptor descriptor) {
        destCount = descriptor.getDestinationNameSize();
        for(int i = 0; i < destCount; i++) {
            String dest = descriptor.getDestinationName(i);
            destList.add(dest);
        }
    }

    public void setDurableSubscriber(ServerDescriptor descriptor) {
        durableCount = descriptor.getDurableSubscriberDescriptorSize();
        for(int i = 0; i < durableCount; i++) {
            DurableSubscriberDescriptor subscriber = descriptor.getDurableSubscriberDescriptor(i);
            // Each entry is the client ID and the subscriber name joined by a colon, such as
            // "c1:sub".
            durableList.add(subscriber.getClientID() + ":" + subscriber.getName());           
        }
    }
    
    /**
     * Keeps the descriptor and runs the four setters in order; a null descriptor throws
     * NullPointerException in the first setter.
     */
    public void setServerDescriptor(ServerDescriptor descriptor) {
    	serverD = descriptor;
    	setConnectionFactory(serverD);
    	setDestination(serverD);
    	setDurableSubscriber(serverD);
    	setClientAddress(serverD);
    }

    public void setClientAddress(ServerDescriptor descriptor) {
        clientCount = descriptor.getClientAddressSize();
        for(int i = 0; i < clientCount; i++) {
            ClientDescriptor clientD = descriptor.getClientAddress(i);
            // Each entry is the host address and port joined by a colon.
            String client = clientD.getHostAddress() + ":" + clientD.getPort();
            clientList.add(client);
        }
    }

    public Iterator getConnectionFactory() {
        return connList.iterator();
    }
    
    public Iterator getDestination() {
        return destList.iterator();
    }

    public Iterator getDurableSubscriber() {
        return durableList.iterator();
    }

    public Iterator getClientAddress() {
        return clientList.iterator();
    }    
    
    /**
     * Returns the count from the last setter call, not the list length; the two differ after
     * repeated calls.
     */
    public int getConnectionFactorySize() {
        return connCount;
    }
    
    public int getDesinationNameSize() {
        return destCount; 
    }

    public int getDurableSubscriberSize() {
        return durableCount;
    }
     
    public int getClientAddressSize() {
        return clientCount;
    }

}
