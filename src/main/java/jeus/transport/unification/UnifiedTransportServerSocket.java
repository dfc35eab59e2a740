package jeus.transport.unification;

public class UnifiedTransportServerSocket {
}
