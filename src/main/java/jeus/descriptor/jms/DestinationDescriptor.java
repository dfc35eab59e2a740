/*
 * Describes one JMS destination: queue or topic type, name and JNDI name, message count, byte
 * limit, receivers, durable subscribers and async relay targets. The receiver and
 * durable-subscriber lists stay null until initArrayList creates them. Equality depends on the
 * name alone.
 */
package jeus.descriptor.jms;

import java.io.Serializable;
import java.util.ArrayList;

import jeus.xml.binding.jeusDD.DestinationType;

public class DestinationDescriptor implements Serializable, JMSDescriptorClass {
    public final static int DEFAULT_TYPE = 1;

    public int type = DEFAULT_TYPE;

    public String name;

    public String JNDIname;

    public int numberOfMessages;

	/**
	 * Null until initArrayList, so addReceiverDescriptor and the receiver getters throw
	 * NullPointerException before it is called; durableSubscribers behaves the same way.
	 */
	public ArrayList receiverAddress;

    public ArrayList durableSubscribers;

    public boolean isSyncReceive;

    /**
     * Starts at -1.
     */
    public int maxBytes = -1;

    public ArrayList asyncRelayDestinations = new ArrayList();

    /**
     * The flow-control threshold 3000, the prefetch count 30 and the multiple-receiver flag are
     * read through getters; only the DestinationType constructor assigns permitMultipleReceiver.
     */
    private int thresholdNumberForFlowControl = 3000;

    private boolean permitMultipleReceiver = false;

    private int prefetchNumber =30;

	public DestinationDescriptor() {
	}

    /**
     * "queue" or "topic", in any case, gives type 1 or 2; any other string keeps 1, and a null
     * type throws NullPointerException. The JNDI name falls back to the name when no export name
     * is given.
     */
    public DestinationDescriptor(DestinationType d) {
    	String _type = d.getType();
    	// 1 = queue, 2 = topic
    	if(_type.equalsIgnoreCase("queue")) {
    		type = 1;
    	} else if (_type.equalsIgnoreCase("topic")) {
       		type = 2;
    	}
    	name = d.getName();
    	String _exportName = d.getExportName();
    	if(_exportName != null) {
    		JNDIname = _exportName;
    	} else {
    		JNDIname = name;
    	}
              permitMultipleReceiver =d.isMultipleReceiver();
    }


    public int getThresholdNumberForFlowControl(){
        return thresholdNumberForFlowControl;
    }

    public int getPrefetchNumber(){
        return prefetchNumber;
    }
    public boolean isPermitMultipleReceiver(){
        return permitMultipleReceiver;
    }

    /**
     * Replaces both lists with new empty ones, so calling it again drops any receivers and
     * subscribers already added.
     */
    public void initArrayList() {
        receiverAddress = new ArrayList();
        durableSubscribers = new ArrayList();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setMaxBytes(int _maxBytes) {
        maxBytes = _maxBytes;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    /**
     * Also resets JNDIname to the new name, so any export name has to be set again afterwards with
     * setJNDIName.
     */
    public void setName(String name) {
        this.name = name;
        JNDIname = name;
    }

    public String getName() {
        return name;
    }

    public void setJNDIName(String name) {
        JNDIname = name;
    }

    public String getJNDIName() {
        return JNDIname;
    }

    public String toString() {
        return name;
    }


    /**
     * Compares names only; a null name on this object throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DestinationDescriptor) {
            return name.equals( ( (DestinationDescriptor)obj).name);
        }
        return false;
    }

	public void setMessageNumber(int number) {
		this.numberOfMessages = number;
	}

	public int getMessageNumber() {
		return numberOfMessages;
	}

	public void addReceiverDescriptor(ClientDescriptor client) {
		receiverAddress.add(client);
	}

	public int getReceiverAddressSize() {
		return receiverAddress.size();
	}

	public ClientDescriptor getReceiverAddress(int index) {
		return (ClientDescriptor)receiverAddress.get(index);
	}

	public void addDurableDescriptor(DurableSubscriberDescriptor durable) {
		durableSubscribers.add(durable);
	}

	public int getDurableSubscriberSize() {
		return durableSubscribers.size();
	}

	public DurableSubscriberDescriptor getDurableSubscriber(int index) {
		return (DurableSubscriberDescriptor)durableSubscribers.get(index);
	}

	public void setSyncReceive( boolean isSyncReceive) {
		this.isSyncReceive = isSyncReceive;
	}

	public boolean isSyncReceive() {
		return isSyncReceive;
	}

    public ArrayList getDurableSubscribers() {
		return durableSubscribers;
    }

    public ArrayList getReceiverAddresses() {
	return receiverAddress;
    }

    public ArrayList getAsyncRelayDestinations() {
        return asyncRelayDestinations;
    }

    public void setAsyncRelayDestinations(ArrayList asyncRelayDestinations) {
        this.asyncRelayDestinations = asyncRelayDestinations;
    }
}
