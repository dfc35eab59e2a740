package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.jeusserver.SessionServerDescriptor;

/**
 * Adds only Serializable to SessionServerDescriptor and declares no members of its own.
 */
public class SessionServerDescriptorJB extends SessionServerDescriptor implements Serializable {
	
}
