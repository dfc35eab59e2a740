/*
 * Writes access records, each stamped with the time, to the stream Logger opens, and turns connect
 * and disconnect events into localized messages.
 */
package jeus.jms.common.logger;

import java.util.Date;

import jeus.util.ErrorMsgManager;

public class AccessLogger extends Logger {
	public static int CONNECT = 1;
	public static int DISCONNECT = 2;

	public AccessLogger(String parentDirPath, String logTypeString,
			int bsize, int days, boolean isAbsolute) {
		super(parentDirPath, logTypeString, bsize, days, isAbsolute);
	}
	
	public void log(int msgID, String[] args) {
		Date d = new Date();
		String date = new StringBuffer()
				.append("[")
				.append(df.format(d))
				.append("] ")
				.toString();

		out.println(date + ErrorMsgManager.getLocalizedString(msgID, (Object[])args));
		checkLogFile();
	}
	
	/**
	 * Any order other than CONNECT or DISCONNECT writes nothing; both cases pass the host address
	 * and the client number as message arguments.
	 */
	public void log(String hostAddress, long clientNumber, int order) {
		if (order == CONNECT) {
			log(4311, new String[]{hostAddress, String.valueOf(clientNumber)});
		} 
		else if (order == DISCONNECT) {
			log(4312, new String[]{hostAddress, String.valueOf(clientNumber)});
		}
	}
}
