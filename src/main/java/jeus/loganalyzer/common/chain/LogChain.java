/*
 * Base link of a chain: each subclass derives a time-bucket key, records the hit in its own
 * FileStorage through statisticResult, and may forward the record to chain, the next link. Links
 * share nothing but the arguments passed down.
 */
package jeus.loganalyzer.common.chain;

import java.io.IOException;

import jeus.loganalyzer.common.FileStorage;

public abstract class LogChain {
	
	protected LogChain chain;
	protected FileStorage storage;
	protected boolean isfdbSave = true;
	
	public LogChain(FileStorage storage)
	{
		this.storage = storage;
	}
	
	public LogChain(LogChain chain,FileStorage storage)
	{
		this.chain = chain;
		this.storage = storage;
	}

	public FileStorage getStorage() {
		return storage;
	}
	
	public void setIsfdbSave(boolean isfdbSave)
	{
		this.isfdbSave = isfdbSave;
	}
	
	abstract void doAction(long time,long tmpSize,String code,long processingTime) throws IOException;
	
	protected void statisticResult(long tmpSize,String key,String code,long processingTime) throws IOException {
		
		long processingTimes = 0;
		long fail =0;
		// A null code counts as success, and any code other than "200" counts as one failure:
		// "404" gives fail = 1.
		if (code!=null && !code.equals("200")){
			fail = 1;
		}
		
		processingTimes = processingTime;
		// A record with tmpSize 0 flushes the storage before the key lookup, but only while
		// isfdbSave is true.
		if (tmpSize==0 && isfdbSave) storage.flush(); 
		if(storage.checkKey(key)) {
			storage.update(key, fail,processingTimes);
		} else {
			storage.store(key, 1, fail, processingTimes);
		}
	}
}
