/*
 * Serializable deployment module ID that pairs a PermanentTarget with a module name; it reports no
 * web URL, no parent and no children.
 */
package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

public class PermanentTargetModuleID implements TargetModuleID, Serializable {
	private PermanentTarget target;
	private String name;

	public PermanentTargetModuleID(PermanentTarget target, String _name) {
		this.target = target;
		this.name = _name;
	}

	@Override
	public Target getTarget() {
		return this.target;
	}

	@Override
	public String getModuleID() {
		return name;
	}

	@Override
	public String getWebURL() {
		// null means this module has no web URL.
		return null;
	}

	@Override
	public TargetModuleID getParentTargetModuleID() {
		return null;
	}

	@Override
	public TargetModuleID[] getChildTargetModuleID() {
		// An empty array rather than null, so callers can loop over it without a check.
		return new TargetModuleID[0];
	}
}
