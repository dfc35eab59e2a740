package jeus.descriptor.extresource;

import jeus.util.JeusException;

/**
 * An external resource of a node (a JMS provider, a Tmax connection, ...), bound by the node when
 * it starts.
 */
public interface ExtResourceDescriptor {
	void validate() throws JeusException;
}
