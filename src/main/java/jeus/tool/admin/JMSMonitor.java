/*
 * Tracks one JMS engine through the controller and status inherited from EngineMonitor, and caches
 * that engine's server descriptor. Each constructor refreshes only when the node is booted, so on
 * an unbooted node the descriptor stays null and no lookup is made. The refresh methods re-run
 * lookup() and cast the controller to JMSServerController to read the descriptor. The per-item
 * descriptor getters do their own fresh lookup and return null on any failure, so callers cannot
 * tell a missing item from an unreachable server.
 */
package jeus.tool.admin;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerDescriptor;
import jeus.jms.server.JMSServerController;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.common.StatusMonitorValue;

public class JMSMonitor extends EngineMonitor 
{
	private ServerDescriptor descriptor = null;

	public JMSMonitor(String nodeName, String engineName, boolean isNodeBooted) 
	{ 
		super(nodeName, engineName);
		if (isNodeBooted) refresh();
	}

	public JMSMonitor(String nodeName, String engineContainerName, String engineName, boolean isNodeBooted) 
	{ 
		super(nodeName, engineContainerName, engineName);
		if (isNodeBooted) refresh();
	}


	public JMSMonitor(String nodeName, String engineName, EngineCommandConfig engineCommand, boolean isNodeBooted) 
	{ 
		super(nodeName, engineName, engineCommand);
		if (isNodeBooted) refresh();
	}

	public JMSMonitor(String nodeName, String engineContainerName, String engineName, EngineCommandConfig engineCommand, boolean isNodeBooted) 
	{ 
		super(nodeName, engineContainerName, engineName, engineCommand);
		if (isNodeBooted) refresh();
	}

	/**
	 * Lighter form of refresh: on failure it clears only the descriptor and leaves the controller
	 * set, and it never calls checkRunning(). If lookup() leaves the controller null, the old
	 * descriptor and status are kept.
	 */
	public void refreshServerDescriptor()
	{
		try {
			lookup();
			if (controller == null) return;

			descriptor = ((JMSServerController) controller).getServerDescriptor();
			status = "Running";
		} catch (Exception ex) {
			status = "Not Running";
			descriptor = null;
		}
	}

	public void refresh() 
	{
		try {
			lookup();
			// With no controller the method returns here, skipping the checkRunning() pass below
			// and leaving status and descriptor from the previous refresh.
			if (controller == null) return;

			descriptor = ((JMSServerController) controller).getServerDescriptor();
			status = "Running";
		} catch (Exception ex) {
			status = "Not Running";
			controller = null;
			descriptor = null;
		}

		// A successful descriptor fetch is confirmed by checkRunning(); if that flips status to
		// "Not Running", the controller and descriptor are dropped, as on an exception.
		if (status.equals("Running")) {
			checkRunning();
			if (status.equals("Not Running")) {
				controller = null;
				descriptor = null;
			}
		}
	}

	/**
	 * Gives StatusMonitorValue(0) once status is "Not Running" (compared ignoring case),
	 * StatusMonitorValue(5) when there is no controller or the remote call throws, and otherwise
	 * the controller's own value.
	 */
	public StatusMonitorValue getMonitorStatus()
	{
		if (status != null && status.equalsIgnoreCase("Not Running"))
		{
			return new StatusMonitorValue(0);
		}
		
		if (controller == null) return new StatusMonitorValue(5);

		try {
			return controller.getStatus();
		} catch (Exception e) {
			return new StatusMonitorValue(5);
		}
	}

	public ClientDescriptor getClientDescriptor(long clientNumber)
	{
		try {
			lookup();
			if (controller == null) return null;

			return ((JMSServerController) controller).getClientDescriptor(clientNumber);
		} catch (Exception ex) {
			return null;
		}
	}

	public DestinationDescriptor getDestinationDescriptor(String name)
	{
		try {
			lookup();
			if (controller == null) return null;
			return ((JMSServerController) controller).getDestinationDescriptor(name);
		} catch (Exception ex) {
			return null;
		}
	}

	public DurableSubscriberDescriptor getDurableSubscriberDescriptor(String topicName, String clientID, String name)
	{
		try {
			lookup();
			if (controller == null) return null;
			return ((JMSServerController) controller).getDurableSubscriberDescriptor(topicName, clientID, name);
		} catch (Exception ex) {
			return null;
		}
	}

	public ConnectionFactoryDescriptor getConnectionFactoryDescriptor(String name)
	{
		try {
			lookup();
			if (controller == null) return null;
			return ((JMSServerController) controller).getConnectionFactoryDescriptor(name);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns the descriptor of JMS server.
	 */
	public ServerDescriptor getServerDescriptor()
	{
		return descriptor;
	}
}
