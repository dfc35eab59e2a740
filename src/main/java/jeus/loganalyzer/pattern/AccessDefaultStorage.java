/*
 * Counter store backed by a .fdb file, where each key maps to one record: an int key length, the
 * key bytes and a long count. store creates a record that lives only in logDataTable, with
 * startAdd -1. update adds one to the count, reading the record back from the file if it was
 * already flushed. flush writes buffered records to their file slots and empties the buffer.
 * fpTable keeps each key's position and length across flushes, and the value passed to update does
 * not change the count here.
 */
package jeus.loganalyzer.pattern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jeus.loganalyzer.common.StorageEntry;

public class AccessDefaultStorage extends PatternStorage {

	public AccessDefaultStorage(String _fileDBPath, String _fileDBName) {
		
		super(_fileDBPath, _fileDBName);

	}
	
	/**
	 * Runs from the PatternStorage constructor. It fixes the record layout as a 4-byte length
	 * prefix and an 8-byte long, and opens the file, wrapping an IOException in a
	 * RuntimeException.
	 */
	public void initializeHeaderInfo() {
		totalLen    = 0;
		KEY_SIZE    = 4;
		//value는 long
		BODY_SIZE   = 8;
		totalHits   = 0 ;
		totalTime   = 0 ;
		
		fpTable  = new HashMap();
		logDataTable  = new HashMap();
		
		try {
		 	makeDBFile() ;
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}
	
	public boolean isDigist() {
		return false ;
	}
	
	public void store(String idx, long value) throws IOException{

		 try {
		 	byte[] key = idx.getBytes() ;
		 	// Record size: key "GET" gives 4 + 3 + 8 = 15 bytes; getBytes uses the platform
		 	// default charset.
		 	totalLen = KEY_SIZE + key.length + BODY_SIZE ;
		 	
		 	byte[] content 	    = new byte[totalLen] ;
		 	content	= writeData(totalLen, key, value) ;
		 	logDataTable.put(idx, content) ;	
			
			// startAdd -1 marks a record not yet written to the file; flush assigns its position.
			entry        = new StorageEntry(-1, content.length) ;
			fpTable.put(idx, entry) ;
		 } catch (java.io.IOException e){
		 	throw e ;
		 }
	}
	
	/**
	 * Precondition: idx must already be in fpTable (see checkKey), otherwise entry is null and
	 * entry.length throws a NullPointerException.
	 */
	public void update(String idx, long value) throws IOException{
		
		try {
			entry = (StorageEntry) fpTable.get(idx) ;
			byte[] content = new byte[(int)entry.length] ;
			
			if  (  logDataTable.containsKey(idx)  )   {
				content = (byte[])logDataTable.get(idx) ;
				logDataTable.put(idx, readData(entry.length, content, value)) ;
			}else{
				// The record was already flushed, so it is read from its slot. The file pointer is
				// then restored so that flush still appends new records at the end.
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
	
	/**
	 * Decodes a record and re-encodes it with the count plus one, so count 4 becomes 5. entryLen
	 * only sizes the output buffer.
	 */
	protected byte[] readData(long entryLen, byte[] content, long value) throws IOException {

		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(content) ;
			DataInputStream dis      = new DataInputStream(bis) ;
			
			//int 가 Key String value 가 long
			int keyLen = dis.readInt() ;
			byte[] key  = new byte[keyLen] ;
			
			dis.readFully(key) ;
			long readValue = dis.readLong() ;
			readValue += 1;
		
			content = writeData(entryLen, key, readValue) ;
		}catch (IOException e) {
			throw e ;
		}
		return content ;
	}
	
	protected byte[] writeData(long entryLen, byte[] key, long value) throws IOException{

		try {
			// totalHits counts every record encoded, from both store and update.
			totalHits += 1 ;
			
			ByteArrayOutputStream bos   = new ByteArrayOutputStream((int)entryLen) ;
			DataOutputStream dout 		= new DataOutputStream(bos) ;

			dout.writeInt	(key.length) ;
			dout.write		(key, 0, key.length) ;
			dout.writeLong	(value) ;
			
			return bos.toByteArray() ;
		}catch(IOException e){
			throw e ;
		}
	}
	
	/**
	 * New records (startAdd -1) are appended at the current pointer, which stays at the file end,
	 * and their position is recorded. Existing records overwrite their old slot, which works
	 * because a key's record length never changes.
	 */
	public void flush() throws IOException{
		try {
			String key						= null ;
			Set keySet      				= logDataTable.keySet() ;
			Iterator keyList 				= keySet.iterator() ;
			long originalPointer 			= 0 ;
			long pos 						= 0 ;
			
			while(keyList.hasNext()) {
				originalPointer = DBfile.getFilePointer() ;
				key = (String)keyList.next() ;
				StorageEntry entry = (StorageEntry) fpTable.get(key) ;
				 
				byte[] value      = new byte[(int)entry.length] ;	     	
		     	value = (byte[]) logDataTable.get(key) ; 
		      
				 
				if (entry.startAdd == -1) {		 	
					pos = DBfile.getFilePointer() ;			
					entry.startAdd = pos ;
					
					DBfile.seek(pos) ;
					DBfile.write(value) ;
					DBfile.getFD().sync();
				}else {
	      			pos = entry.startAdd ;      		
					DBfile.seek(pos) ;
					DBfile.write(value) ;
					
					// Restoring the pointer keeps the next new record at the file end rather than
					// just after this slot.
					DBfile.seek(originalPointer) ;			
					DBfile.getFD().sync();
				}

				fpTable.put(key, entry) ;
			}
			
			// Once the buffer is cleared, later updates read these records back from the file.
			logDataTable.clear() ;
		}catch (IOException e) {
			throw e ;
		}		
	}
	
}
