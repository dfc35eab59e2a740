package jeus.jms.console;

import java.rmi.RemoteException;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerDescriptor;
import jeus.descriptor.jms.ServerallDescriptor;
import jeus.jms.server.JMSServerController;

/**
 * Class&nbsp;&nbsp;JMSMonitor
 *
 * It is a main class for JMSMonitor
 * User can retrieve some useful information about server, destination,
 * connection factory, client, client durable
 *
 */
public class JMSMonitor {
	
	/**
	 * Every getter delegates to this controller and nothing is cached here, so each call returns
	 * whatever the controller reports at that moment.
	 */
	private JMSServerController controller;
	
	/**
	 * Protected, so instances come from this package or subclasses. A null controller is not
	 * checked and fails on the first getter call.
	 */
	protected JMSMonitor(JMSServerController _controller)
	{
		this.controller = _controller;
	}
	
	/**
	 * Return a specified information of server
	 * @return ServerDescriptor server descriptor which includes an information of server
	 * @throws RemoteException if I/O error is occured
	 */
	public ServerDescriptor getServerDescriptor() throws RemoteException {
		// Any RemoteException from the controller passes through unchanged; the other getters
		// behave the same way.
		return controller.getServerDescriptor();
	}
	
	/**
	 * Return a specified information of destination
	 * @param name Name of destination
	 * @return DestinationDescriptor a destination descriptor which includes a destination's information
	 * @throws RemoteException if I/O error is occured
	 */
	public DestinationDescriptor getDestinationDescriptor(String name) throws RemoteException {
		return controller.getDestinationDescriptor(name);
	}
	
	/**
	 * a specified information of connection factory
	 * @param name Name of connection factory
	 * @return ConnectionFactoryDescriptor a connection factory descriptor which includes
	 * 				a connection factory's information
	 * @throws RemoteException if I/O error is occured
	 */
	public ConnectionFactoryDescriptor getConnectionFactoryDescriptor(String name) throws RemoteException {
		return controller.getConnectionFactoryDescriptor(name);
	}
	
	/**
	 * return a specified information of client
	 * @param clientNumber client number
	 * @return ClientDescriptor client descriptor which includes client's information
	 * @throws RemoteException if I/O error is occured
	 */
	public ClientDescriptor getClientDescriptor(long clientNumber) throws RemoteException {
		return controller.getClientDescriptor(clientNumber);
	}
	
	/**
	 * return a sepcified information of durable subscriber
	 * @param topicName topic name
	 * @param clientID client ID
	 * @param name durable name
	 * @return DurableSubscriberDescriptor durable subscriber descriptor which includes
	 * 				a durable subscriber's information
	 * @throws RemoteException if I/O error is occured
	 */
	public DurableSubscriberDescriptor getDurableSubscriberDescriptor(String topicName, String clientID, String name) throws RemoteException {
		return controller.getDurableSubscriberDescriptor(topicName, clientID, name);
	}
	
	/**
	 * all specified information of server
	 * @return ServerallDescriptor serverall descriptor which includes all server information
	 * @throws RemoteException if I/O error is occured
	 */	
	public ServerallDescriptor getServerallDescriptor() throws RemoteException {
		return controller.getServerallDescriptor();
	}
}
