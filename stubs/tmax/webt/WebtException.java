// Stand-in for the Tmax WebT client library's tmax.webt.WebtException (no registry serves it): a failed call, with its TP error number.
package tmax.webt;

public class WebtException extends RuntimeException {
	private final int tpError;

	public WebtException(int tpError, String message) {
		super(message);
		this.tpError = tpError;
	}

	public int getTPError() {
		return tpError;
	}
}
