package jeus.transport.unification;

public class UnifiedTransportConfig {
}
