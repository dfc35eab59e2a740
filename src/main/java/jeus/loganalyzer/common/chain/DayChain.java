/*
 * Tallies each record under the time key that LogConstants.getTimeScaleKey gives at scale 3, then
 * passes the same record on to the next link, which must not be null.
 */
package jeus.loganalyzer.common.chain;

import java.io.IOException;

import jeus.loganalyzer.common.FileStorage;
import jeus.loganalyzer.util.LogConstants;

public class DayChain extends LogChain{	
	
	public DayChain(LogChain chain,FileStorage	storage)
	{
		super(chain,storage);
	}
	
	public void doAction(long time,long tmpSize,String code,long processingTime) throws IOException
	{
		String key = LogConstants.getTimeScaleKey(time, 3);
		statisticResult(tmpSize, key,code,processingTime);
		chain.doAction(time, tmpSize,code,processingTime);
	}
}
