/*
 * Declares what a server-side channel endpoint provides: its resource, broker address and
 * management name, recovery, and handling of cancelled or failed client and cluster channels. It
 * also supplies factories for the reader and writer bound to a ChannelHandler. checkAvailable
 * reports exhaustion by throwing ResourceAllocationException.
 */
package jeus.jms.server.comm;

import javax.jms.ResourceAllocationException;
import javax.management.ObjectName;

import jeus.jms.common.JMSBrokerAddress;
import jeus.jms.common.LifeCycle;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.server.mbean.JMSServerResource;
import jeus.jms.server.util.ServiceConfiguration;

public interface ServerChannel extends ChannelRegistable, LifeCycle, ServiceConfiguration {
    JMSServerResource getResource();

    JMSBrokerAddress getBrokerAddress();

    ObjectName getObjectName();

    void recoverServerChannel();

    void cancelClientChannel(ChannelHandler entry);

    void failedClientChannel(ChannelHandler entry);

    void failedClusterChannel(ChannelHandler entry);

    ServerSocketReader createReader(ChannelHandler entry);

    ServerSocketWriter createWriter(ChannelHandler entry);
    
    void checkAvailable() throws ResourceAllocationException;
}
