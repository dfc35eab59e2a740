/*
 * Exports an AdminCall implementation through UnicastRemoteObject. Each constructor opens the
 * autoflushing writer held in out, on standard output or on a named file, and turns any failure
 * into a RemoteException with a short message. putContainerLog reads the container's figures, then
 * each context group's figures.
 */
package jeus.servlet.common;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class AdminCallImpl extends UnicastRemoteObject implements AdminCall {

	public PrintWriter out = null;
	public AdminCallImpl() throws RemoteException{
		try {
			out = new PrintWriter(System.out, true);
			out.println("Successfully generate writer: System.out");
		} catch (Exception e) {
			String msg = "System.out error ";
			throw new RemoteException(msg);
		}
	}

	public AdminCallImpl(String filename) throws RemoteException{
		try {
			// FileWriter(filename) replaces an existing file's contents rather than appending to
			// them.
			out = new PrintWriter(new FileWriter(filename), true);
			System.out.println("Successfully generate writer: FileWriter");
		} catch (Exception e) {
			String msg = "file error : "+filename;
			throw new RemoteException(msg);
		}
	}

	public void putContainerLog(WebContainerInfo container) throws RemoteException {
		ContextGroupInfo[] grpInfo = null;
		String[] ctxInfo = null;

		// the values are only read; nothing is written to the log
		container.getWebContainerName();
		grpInfo = container.getContextGroupInfo();
		container.getCurrentThreadNum();
		container.getTotalMemory();
		container.getFreeMemory();

		// A null array from getContextGroupInfo makes this loop throw NullPointerException.
		for(int n = 0; n < grpInfo.length; n++) {
			grpInfo[n].getContextGroupName();
			ctxInfo = grpInfo[n].getContextNames();
			grpInfo[n].getCurrentRequestNums();
			grpInfo[n].getAvgProcessingTimes();

			for (int i = 0; i < ctxInfo.length; i++) {
			}
		}
	}
}
