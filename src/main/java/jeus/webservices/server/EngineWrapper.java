/*
 * Callback that runs an Axis engine for a given endpoint tie and message context.
 */
package jeus.webservices.server;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

public interface EngineWrapper {
	public void invoke(AxisEngine engine, EndpointTie engineTie, MessageContext msgContext) throws Exception;
}
