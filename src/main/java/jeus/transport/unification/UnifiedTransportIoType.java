package jeus.transport.unification;

public enum UnifiedTransportIoType {
	X;
}
