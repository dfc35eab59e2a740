package jeus.transport.unification;

/**
 * Whether the connections of a listener are read by a NIO selector or by a thread each.
 */
public enum UnifiedTransportIoType {
	NON_BLOCKING, BLOCKING
}
