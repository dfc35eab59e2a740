package jeus.net;

/**
 * The same as jeus.net.helper.MsgSync, under the package name some callers use.
 */
public class MsgSync extends jeus.net.helper.MsgSync {

	public MsgSync(long waitTimeOut) {
		super(waitTimeOut);
	}
}
