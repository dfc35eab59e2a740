/*
 * A daemon thread that checkpoints the transaction log when LogManager asks it to. It moves
 * logging to a new numbered file, writes a checkpoint record there for each transaction still
 * open, and then deletes the file it replaced. work() and end() wake it through this object's
 * monitor.
 */
package jeus.transaction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.Vector;

import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.root.RootCoordinator;
import jeus.util.Logger;

/*
 * Thread that performs checkpointing of the transaction log.
 */
final class CheckPointer extends Thread {
	private boolean stop = false;
	private LogManager logManager;

	CheckPointer(LogManager logManager) {
		super("jeus.transaction.CheckPointer");	
		this.logManager = logManager;
		setDaemon(true);
	}

// *************************************
// * Implementation of CheckPointer
// *************************************
	public void end() {
		// stop is set before the notify, so the woken thread returns instead of checkpointing.
		stop = true;
		synchronized (this) {
			this.notify(); 
		}
	}

	public void work() {
		// run holds this monitor for the whole checkpoint, so a caller blocks here until the
		// thread is waiting again.
		synchronized (this) {
			this.notify();
		}
	}

	public void run() {
		synchronized (this) {
			while (true) {
				try {
					this.wait();
				} catch (InterruptedException ex) {
					continue;
				}
				if (stop)
					return;
				checkPointing();
				if (stop)
					return;
			}
		}
	}

	private void checkPointing() {
		try {
			// openOutput switches LogManager to a new file, so the records below land in that
			// file.
			BufferedOutputStream output = logManager.openOutput();

			Vector list = TMServer.getLocalCoordinatorList();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Coordinator coord = (Coordinator) list.elementAt(i);
				// Only root coordinators whose global decision is 0 are carried into the new file.
				if (coord instanceof RootCoordinator && ((RootCoordinator) coord).getGlobalDecision() == 0) {
					logManager.log((byte) LogManager.LOG_TYPE_CHECK_POINTING,
							coord.getGTID().getLTID(), false);
				}
			}

			IncompletedTx[] txs = TMServer.getAllincompletedTx();
			int currTMStarttime = TMServer.getTMInfo().getTime();
			for (int i = 0; i < txs.length; i++) {
				IncompletedTx tx = txs[i];

				// Only incomplete transactions from this TM's start time are carried over.
				if (tx.getTime() == currTMStarttime)
					logManager.log((byte) LogManager.LOG_TYPE_CHECK_POINTING, tx.getLTID(),
							false);
			}

			output.flush();

			// openOutput raised fileID, so fileID - 1 names the replaced file. It is deleted only
			// after the flush; an earlier failure is logged and leaves the file in place.
			String origFile = logManager.getFileName(logManager.getFileID() - 1);
			new File(origFile).delete();
		} catch (Throwable ex) {
			Logger.log(6001, ex, 1);
		}
	}
// *************************************
}
