// Stand-in for the Tmax WebT client library's tmax.webt.io.AbstractSharedConnectionGroup (no registry serves it): a
// connection group whose connections are shared by every caller of the JVM; the pool is the subclass's.
package tmax.webt.io;

import tmax.webt.WebtConnectionGroup;

public abstract class AbstractSharedConnectionGroup extends WebtConnectionGroup {
	protected AbstractSharedConnectionGroup(String name) {
		super(name);
	}

	public String getType() {
		return "shared";
	}
}
