// Stand-in for the Tmax WebT client library's tmax.webt.io.ClusteredWebtConnectionGroup (no registry serves it): a
// connection group spread over several Tmax servers. The code here only names the type.
package tmax.webt.io;

import tmax.webt.WebtConnectionGroup;

public abstract class ClusteredWebtConnectionGroup extends WebtConnectionGroup {
	protected ClusteredWebtConnectionGroup(String name) {
		super(name);
	}

	public String getType() {
		return "clustered";
	}
}
