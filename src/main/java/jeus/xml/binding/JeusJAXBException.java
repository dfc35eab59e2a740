package jeus.xml.binding;

import javax.xml.bind.JAXBException;

/**
 * A JAXBException that tells which descriptor file could not be read or written.
 */
public class JeusJAXBException extends JAXBException {
	private String descriptorPath;

	public JeusJAXBException(String descriptorPath, Throwable cause) {
		super("Failed to process the descriptor " + descriptorPath + " : " + (cause == null ? "" : cause.getMessage()), cause);
		this.descriptorPath = descriptorPath;
	}

	public String getDescriptorPath() {
		return descriptorPath;
	}
}
