package jeus.server.util;

import java.util.Vector;

/**
 * Counts down num reports; the last success or fail wakes a waiting thread.
 */
public class EngineSync {
    private Vector list = null;
    private int totalNum = 0;
    public EngineSync(int num){
	list = new Vector(num);
	totalNum = num;
    }
    public synchronized void success(String engineName) {
	list.add(engineName);
	totalNum--;
	if(totalNum == 0) notify();
    }
    public synchronized void fail() {
	totalNum--;
	if(totalNum == 0) notify();
    }
	public synchronized void waiting() {
		// Skip waiting when all reports are already in; otherwise wait until every report
		// arrives, keeping the interrupt status for the caller.
		if(totalNum==0) return;
		boolean interrupted = false;
		while(totalNum > 0) {
			try {
				wait();
			} catch(InterruptedException t) {
				interrupted = true;
			}
		}
		if(interrupted) Thread.currentThread().interrupt();
    }	
	public Vector getList() {
		return list;
	}
}
