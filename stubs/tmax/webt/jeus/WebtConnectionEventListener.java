// Stand-in for the Tmax WebT client library's tmax.webt.jeus.WebtConnectionEventListener (no registry serves it): told
// when the application closes a pooled connection's handle or a call on it fails.
package tmax.webt.jeus;

import tmax.webt.WebtException;

public interface WebtConnectionEventListener {
	void connectionClosed();

	void connectionErrorOccurred(WebtException exception);
}
