/*
 * Declares the remote management operations of a JMS server engine, each able to fail with
 * RemoteException. Calls either return descriptor snapshots (the whole server, one destination,
 * connection factory, client or durable subscription) or change the running server (log level,
 * shutdown, adding or removing connection factories and destinations).
 */
package jeus.jms.server;

import java.rmi.RemoteException;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerDescriptor;
import jeus.descriptor.jms.ServerallDescriptor;
import jeus.server.EngineController;

public interface JMSServerController extends EngineController {

	void setLog(int level) throws RemoteException;

	void down() throws RemoteException;

	ServerDescriptor getServerDescriptor() throws RemoteException;

	DestinationDescriptor getDestinationDescriptor(String name) throws RemoteException;

	ConnectionFactoryDescriptor getConnectionFactoryDescriptor(String name) throws RemoteException;

	/**
	 * A client is identified by its numeric entry ID, the value the descriptors report as the
	 * client number.
	 */
	ClientDescriptor getClientDescriptor(long clientNumber) throws RemoteException;

	/**
	 * A durable subscription is located by topic, client ID and subscription name together.
	 */
	DurableSubscriberDescriptor getDurableSubscriberDescriptor(String topicName, String clientID, String name) throws RemoteException;

	void addConnectionFactory(int destinationType, String clientID, String factoryName, String jndiName, int maxThreadNumber) throws RemoteException;

	void removeConnectionFactory(String factoryName, String jndiName) throws RemoteException;

	void addDestination(int destinationType, String destinationName, String jndiName) throws RemoteException;

	void removeDestination(String destinationName, String jndiName) throws RemoteException;

	ServerallDescriptor getServerallDescriptor() throws RemoteException;
}
