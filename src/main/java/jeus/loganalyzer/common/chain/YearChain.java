/*
 * Final link of the chain: it tallies each record under the scale-0 key and forwards nothing,
 * since it is built without a next link.
 */
package jeus.loganalyzer.common.chain;

import java.io.IOException;

import jeus.loganalyzer.common.FileStorage;
import jeus.loganalyzer.util.LogConstants;

public class YearChain extends LogChain{
	
	public YearChain(FileStorage storage) {
		super(storage);
	}

	public void doAction(long time,long tmpSize,String code,long processingTime) throws IOException
	{
		
		String key = LogConstants.getTimeScaleKey(time, 0);
		statisticResult(tmpSize, key, code,processingTime);
		
	}
}
