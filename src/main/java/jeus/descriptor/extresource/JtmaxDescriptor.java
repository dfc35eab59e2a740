/*
 * Wraps one JtmaxType binding as an external resource. The only rule enforced is that the binding
 * is present.
 */
package jeus.descriptor.extresource;

import java.io.Serializable;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.JtmaxType;

/**
 * A Jtmax (Tmax to JEUS EJB) listener configuration.
 */
public class JtmaxDescriptor implements ExtResourceDescriptor, Serializable {
	private JtmaxType jtmaxType;

	public JtmaxType getJtmaxType() {
		return jtmaxType;
	}

	public void setJtmaxType(JtmaxType jtmaxType) {
		this.jtmaxType = jtmaxType;
	}

	public JtmaxDescriptor(JtmaxType jtmaxType) {
		this.jtmaxType = jtmaxType;
	}

	/**
	 * Constructing with null, or calling setJtmaxType(null), makes this check throw.
	 */
	public void validate() throws JeusException {
		if (jtmaxType == null)
			throw new JeusException("A Jtmax resource has no configuration");
	}

}
