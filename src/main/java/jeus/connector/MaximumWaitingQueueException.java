package jeus.connector;

import javax.resource.spi.ResourceAllocationException;

/**
 * used to report that connection can not be allocated.
 */
public class MaximumWaitingQueueException extends ResourceAllocationException {
}
