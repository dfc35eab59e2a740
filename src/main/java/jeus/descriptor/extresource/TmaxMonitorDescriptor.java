/*
 * Wraps one TmaxMonitorType binding as an external resource. validate requires the binding to be
 * present.
 */
package jeus.descriptor.extresource;

import java.io.Serializable;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.TmaxMonitorType;

/**
 * The monitoring of a Tmax system.
 */
public class TmaxMonitorDescriptor implements ExtResourceDescriptor, Serializable {
	private TmaxMonitorType tmaxMonitorType;

	public TmaxMonitorType getTmaxMonitorType() {
		return tmaxMonitorType;
	}

	public void setTmaxMonitorType(TmaxMonitorType tmaxMonitorType) {
		this.tmaxMonitorType = tmaxMonitorType;
	}

	public TmaxMonitorDescriptor(TmaxMonitorType tmaxMonitorType) {
		this.tmaxMonitorType = tmaxMonitorType;
	}

	/**
	 * Unlike the Tmax pool and cluster descriptors, this one signals a missing binding with a
	 * plain JeusException.
	 */
	public void validate() throws JeusException {
		if (tmaxMonitorType == null)
			throw new JeusException("A Tmax monitor has no configuration");
	}

}
