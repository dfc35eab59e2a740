/*
 * Signals that a wait for a pooled connection ended without one being handed.
 */
package jeus.connector;

import javax.resource.spi.ResourceAllocationException;

public class ConnectionWaitTimeoutException extends ResourceAllocationException {

}
