package jeus.management.j2ee.servlet;

/**
 * A session container that keeps its sessions on a central session server.
 */
public interface SessionContainerCentralMoMBean extends SessionContainerMoMBean {
}
