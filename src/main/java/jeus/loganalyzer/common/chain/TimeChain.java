/*
 * Tallies each record by hour alone, so the same hour on different days shares one getHourKey
 * bucket, then forwards the record to the next link.
 */
package jeus.loganalyzer.common.chain;

import java.io.IOException;

import jeus.loganalyzer.common.FileStorage;
import jeus.loganalyzer.util.LogConstants;

public class TimeChain extends LogChain{
	
	public TimeChain(LogChain chain, FileStorage storage) {
		super(chain, storage);
	}

	public void doAction(long time,long tmpSize,String code,long processingTime) throws IOException {
	
		// the hour (HH) of the scale-4 key yyyyMMddHH
		String timeKey =  LogConstants.getTimeScaleKey(time,4);
		// substring(8, 10) needs a scale-4 key at least 10 characters long; a shorter one throws
		// StringIndexOutOfBoundsException.
		String key = LogConstants.getHourKey(timeKey.substring(8, 10));
		statisticResult(tmpSize, key, code,processingTime);
		chain.doAction(time, tmpSize, code,processingTime);
	}
}
