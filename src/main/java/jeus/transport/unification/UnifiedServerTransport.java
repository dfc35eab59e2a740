package jeus.transport.unification;

public class UnifiedServerTransport {
}
