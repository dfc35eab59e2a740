package jeus.management.j2ee.servlet;

/**
 * A distributed session container, which shares its sessions with the other servers.
 */
public interface SessionRouterMoMBean extends SessionContainerMoMBean {
}
