package jeus.descriptor;

/**
 * A configuration of the domain read from its XML file, that can check itself before it is used
 * or written.
 */
public interface JEUSConfiguration {
	void validate() throws DomainDescriptorException;
}
