/*
 * Jk-style router that reports a primary name fixed by the constructor and a backup that stays
 * null, and recovers a session's primary server from its id.
 */
package jeus.sessionmanager.distributed;

import jeus.security.util.Base64Coder;
import jeus.sessionmanager.JkRouter;

public class DistributedJkRouter extends JkRouter implements DistributedRouter {

	private String primary;
	private String backup;

	public DistributedJkRouter() {
		this(null, null);
	}

	public DistributedJkRouter(String name, String suffix) {
		super(suffix);
		this.primary = name;
		this.backup = null;
	}

	public String getPrimary() {
		return primary;
	}

	public String getBackup() {
		return backup;
	}

	public String getPrimaryFromId(String id) {
		if (id == null)
			return null;
		int pos = id.indexOf('.');
		if (pos <= 0)
			return null;

		String encodedRoutingInfo = id.substring(pos + 1);
		String routingFrom;
		// The text after the first dot is decoded only when it passes the Base64 check and is used
		// as-is otherwise.
		if (Base64Coder.isBase64(encodedRoutingInfo)) {
			routingFrom = Base64Coder.decode(encodedRoutingInfo);
		} else {
			routingFrom = encodedRoutingInfo;
		}

		// For routing text "dom/node1" the result is "node1"; with no slash, or a slash at index
		// 0, the whole text is returned.
		int domainPos = routingFrom.indexOf('/');
		if (domainPos > 0)
			return routingFrom.substring(domainPos + 1);
		return routingFrom;
	}
}
