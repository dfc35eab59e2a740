/*
 * Sum store that keeps AccessDefaultStorage's record layout and buffering. Each key's long is a
 * running total of the values passed in rather than a hit count, and totalTime tracks the sum over
 * all keys. readData and writeData keep totalTime in step by removing a key's old total before
 * adding its new one.
 */
package jeus.loganalyzer.pattern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jeus.loganalyzer.common.StorageEntry;

public class ProcessingTime extends AccessDefaultStorage {

	public boolean isDigist() {
		return true ;
	}
	
	public ProcessingTime(String fileDBPath, String fileDBName) {
		super(fileDBPath, fileDBName);
	}

	/**
	 * A new key adds its initial value to totalTime through writeData.
	 */
	public void store(String idx, long value) throws IOException{

		 try {
		 	byte[] key = idx.getBytes() ;
		 	totalLen = KEY_SIZE + key.length + BODY_SIZE ;
		 	
		 	byte[] content 	    = new byte[totalLen] ;
		 	content	= writeData(totalLen, key, value) ;
		 	logDataTable.put(idx, content) ;	
			
			entry        = new StorageEntry(-1, content.length) ;
			fpTable.put(idx, entry) ;		 	
		 } catch (java.io.IOException e){
		 	throw e ;
		 }
	}
	/**
	 * Adds value to the key's stored total; idx must already be in fpTable.
	 */
	public void update(String idx, long value) throws IOException{
		
		try {
			entry = (StorageEntry) fpTable.get(idx) ;
			byte[] content = new byte[(int)entry.length] ;
			
			if  (  logDataTable.containsKey(idx)  )   {
				content = (byte[])logDataTable.get(idx) ;
				logDataTable.put(idx, readData(entry.length, content, value)) ;
			}else{
				long  originalPointer = DBfile.getFilePointer() ;
				DBfile.seek(entry.startAdd) ;
				DBfile.read(content) ;
				logDataTable.put(idx, readData(entry.length, content, value)) ;			
	
				DBfile.seek(originalPointer) ;
				DBfile.getFD().sync();
			}
		}catch (java.io.IOException e) {
			throw e ;
		}
	}
	
	protected byte[] readData(long entryLen, byte[] content, long value) throws IOException {

		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(content) ;
			DataInputStream dis      = new DataInputStream(bis) ;
			
			//int 가 Key, long이 value
			int keyLen = dis.readInt() ;
			byte[] key  = new byte[keyLen] ;
			
			dis.readFully(key) ;
			long readValue = dis.readLong() ;
			// Removing the old total before writeData adds the new one keeps totalTime equal to
			// the sum over keys: an old total of 30 and a value of 20 take off 30 and add back 50,
			// a net gain of 20.
			totalTime -= readValue ;

			readValue += value;
			content = writeData(entryLen, key, readValue) ;

		}catch (IOException e) {
			throw e ;
		}
		return content ;
	}
	
	protected byte[] writeData(long entryLen, byte[] key, long value) throws IOException{

		try {
			// totalHits counts encodings, so each store and each update adds one.
			totalHits += 1 ;
			totalTime += value;
			
			ByteArrayOutputStream bos   = new ByteArrayOutputStream((int)entryLen) ;
			DataOutputStream dout       = new DataOutputStream(bos) ;

			dout.writeInt	(key.length) ;
			dout.write		(key, 0, key.length) ;
			dout.writeLong	(value) ;
			
			return bos.toByteArray() ;
		}catch(IOException e){
			throw e ;
		}
	}
}
