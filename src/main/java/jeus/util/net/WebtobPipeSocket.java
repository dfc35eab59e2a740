/*
 * Pipe socket that also keeps hthno and shows it in toString when it is non-negative. For hthno 2
 * and port 9000 the text is "unix(hth-2:9000:" plus the descriptor and ")".
 */
package jeus.util.net;

import java.io.IOException;

public class WebtobPipeSocket extends PipeSocket {
	private int hthno;
	
	public WebtobPipeSocket(String path, int port, int hthno)
			throws IOException {
		super(path, port);
		this.hthno = hthno;
	}

	public String toString() {
		if (hthno >= 0) {
			return "unix(hth-"+hthno+":"+ getPort() + ":" + getImpl().getFileDescriptor() + ")"; 
		}
		else {
			return "unix(" + getPort() + ":" + getImpl().getFileDescriptor() + ")"; 
		}
	}
}
