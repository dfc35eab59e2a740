/*
 * Tallies each record under the scale-1 key from LogConstants.getTimeScaleKey, then forwards the
 * same record to the next link, which must not be null.
 */
package jeus.loganalyzer.common.chain;

import java.io.IOException;

import jeus.loganalyzer.common.FileStorage;
import jeus.loganalyzer.util.LogConstants;

public class MonthChain extends LogChain{
	
	public MonthChain(LogChain chain, FileStorage storage) {
		super(chain, storage);
	}

	public void doAction(long time,long tmpSize,String code,long processingTime) throws IOException
	{
		String key = LogConstants.getTimeScaleKey(time, 1);
		statisticResult(tmpSize, key, code,processingTime);
		chain.doAction(time, tmpSize, code,processingTime);
	}
}
