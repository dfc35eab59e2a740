package jeus.client.container;

import jeus.util.RuntimeContextImpl;

/**
 * The client context of a process that is no server: the installation layout, and the domain
 * found by createDomainContext.
 */
public class ClientContextImpl extends RuntimeContextImpl implements ClientContext {
}
