/*
 * Tallies each record under the week key that LogConstants.getWeekKey builds from a Calendar set
 * to the record time, then forwards the record to the next link.
 */
package jeus.loganalyzer.common.chain;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jeus.loganalyzer.common.FileStorage;
import jeus.loganalyzer.util.LogConstants;

public class WeekChain extends LogChain{
	
	public WeekChain(LogChain chain,FileStorage storage)
	{
		super(chain,storage);
	}
	
	public void doAction(long time,long tmpSize,String code,long processingTime) throws IOException
	{
	
		Date date = new Date(time);
		// Calendar.getInstance uses the default time zone and locale, so the Calendar handed to
		// getWeekKey carries both.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String key = LogConstants.getWeekKey(cal);
		statisticResult(tmpSize, key, code, processingTime);
		
		chain.doAction(time, tmpSize, code, processingTime);
	}
}
