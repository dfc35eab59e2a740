package jeus.transport.unification;

public class UnifiedTransportServerInfo {
}
