/*
 * Builds, sends and parses a binary frame: a 16-byte big-endian header followed by optional name,
 * key and value byte runs. The setters write header fields straight into the header array and the
 * getters read them back from it, so that array alone holds the opcode, sequence number and three
 * lengths. send streams the header, name, key and the first valueLength bytes of value. receive
 * checks the magic number and then fills the same fields from a stream. The value can also carry a
 * batch of entries, appended one at a time by dumpEntry and unpacked by getEntryList.
 */
package jeus.server.sessionmgr;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

final class Packet implements SMCode {
    /**
     * Field sizes by offset: magic 2 bytes, opcode 2, sequence number 4, name length 2, key length
     * 2, value length 4, all stored high byte first.
     */
    static final int HEADER_SIZE = 16;
    static final int MAGIC_NUMBER = 1204 ;
		
    static final int MAGIC_OFFSET = 0 ;
    static final int OPCODE_OFFSET = 2 ;
    static final int SEQNO_OFFSET = 4 ;
    static final int NAMELEN_OFFSET = 8 ;
    static final int KEYLEN_OFFSET = 10 ;
    static final int VALUELEN_OFFSET = 12 ;

    /**
     * Starting buffer size in readBytes; a larger declared value length is reached by doubling
     * rather than allocated at once.
     */
    private static final int READ_CHUNK_SIZE = 8192 ;

    private byte[] header = new byte[HEADER_SIZE] ;
    private byte[] smName = null ;
    private byte[] key = null ;
    private byte[] value = null ;

    /**
     * Count of value bytes in use, which can be smaller than value.length when entries are
     * appended into a preallocated buffer; send writes only this many.
     */
    private int valueLength = 0 ;

    //////////////////////////////////////////
    // Static Packet Creation
    //////////////////////////////////////////

    static Packet makePacket(
	int opcode, 
	int seqno, 
	String name, 
	Object key, 
	byte[] value) {

	Packet packet = new Packet(opcode) ;
	packet.setSequenceNumber(seqno) ;
	packet.setName(name) ;
	packet.setKey(key) ;	
	packet.setValue(value) ;
	    
	return packet ;

    }
	
    /**
     * The header length and valueLength become len while the array keeps its full size, so
     * dumpEntry can later append records after the first len bytes.
     */
    static Packet makePacket(
	int opcode, 
	int seqno, 
	String name, 
	Object key, 
	byte[] value, 
	int len) {

	Packet packet = new Packet(opcode) ;
	packet.setSequenceNumber(seqno) ;
	packet.setName(name) ;
	packet.setKey(key) ;
	packet.setValue(value,len) ;
	    
	return packet ;

    }

    static Packet makePacket( 
	int opcode, 
	int seqno, 
	String name, 
	int value) {

	Packet packet = new Packet(opcode) ;
	packet.setSequenceNumber(seqno) ;
	packet.setName(name) ;
	// The int travels as 4 big-endian bytes and can be read on the other side with
	// readValueInt(0).
	byte[] valueBytes = new byte[4] ;
	writeInt(valueBytes,0,value) ;
	packet.setValue(valueBytes) ;
         
	return packet ;

    }

    //////////////////////////////////////////
    // Packet Class 
    /////////////////////////////////////////

    Packet() {
	// magic number at the start of the header
	writeShort(header,MAGIC_OFFSET,MAGIC_NUMBER) ;
    }

    Packet(int opcode) {
	this() ;
	setOpcode(opcode) ;
    }

    // setting methods

    void setOpcode(int opcode) {
	writeShort(header,OPCODE_OFFSET,opcode) ;
    }

    void setSequenceNumber(int seqno) {
	writeInt(header, SEQNO_OFFSET, seqno) ;
    }

    /**
     * Bytes use the platform default charset, as getName does, so both ends need the same default;
     * an empty name gives length 0 and comes back as null after receive.
     */
    void setName(String name) {

	if ( name != null ) {
	    smName = name.getBytes() ;
	    writeShort(header, NAMELEN_OFFSET, smName.length) ;
	} else {
	    smName = null ;
	    writeShort(header, NAMELEN_OFFSET, 0) ;
	}
	  
    }

    void setKey(Object keyObject) {
	if ( keyObject != null ) {
	    // The key must be a String; any other type fails the cast with ClassCastException.
	    key = ((String)keyObject).getBytes();
	    writeShort(header,KEYLEN_OFFSET, key.length) ;	    
	} else {
	    key = null ;
	    writeShort(header,KEYLEN_OFFSET, 0) ;
	}
	
    }

    void setValue(byte buf[]){
	// A null or empty array is stored as null with length 0, so send writes no value bytes.
	if ( buf != null && buf.length != 0 ) {
	    writeInt(header,VALUELEN_OFFSET, buf.length) ;
	    value = buf ;
	    valueLength = buf.length ; 
	} else {
	    writeInt(header,VALUELEN_OFFSET, 0) ;
	    value = null ;
	    valueLength = 0 ;
	}
    }

    void setValue(byte buf[], int len){
	writeInt(header,VALUELEN_OFFSET, len) ;
	valueLength = len ;
	value = buf ;
    }

    void setValue(int val){

	value = new byte[4] ;
	writeInt(value,0,val) ;
	valueLength = 4 ;
	writeInt(header,VALUELEN_OFFSET, 4) ;
    }

    /**
     * Changes only the recorded length, not the array; send then writes that many bytes of value.
     */
    void setValueLength(int size) {
	writeInt(header,VALUELEN_OFFSET,size) ;
	valueLength = size ;
    }
	
    boolean isShutdownMessage() {
	int c = getOpcode() ;
	return (c == SHUTDOWN_REQUEST || c == SHUTDOWN_REPLY );
    }

    boolean hasMoreBackupData() {
	return ( getOpcode() == BACKUP_DATA_MORE ) ;
    }

    boolean hasMoreNewData() {
	return ( getOpcode() == NEW_DATA_MORE ) ;
    }

    // getting methods
    short getMagic() {
	return readShort(header,MAGIC_OFFSET) ;
    }

    short getOpcode() {
	return readShort(header,OPCODE_OFFSET) ;
    }

    int getSequenceNumber() {
	return readInt(header,SEQNO_OFFSET) ;
    }
		
    short getNameLength() {
	return readShort(header,NAMELEN_OFFSET) ;
    }

    short getKeyLength() {
	return readShort(header,KEYLEN_OFFSET) ;
    }

    int getValueLength() {
	return readInt(header,VALUELEN_OFFSET) ;

    }

    String getName() {
	if ( smName == null ) {
	    return null;
	} else {
	    return new String(smName);
	}
    }

    Object getKey(){
	if ( key == null ) {
	    return null ;
	} else {
	    return new String(key) ;
	}
    }

    byte[] getValue() { 
	return value;
    }

    /**
     * Appends one record at offset valueLength: 8-byte access time, 4-byte key length, key bytes,
     * 4-byte content length, then content, 16 + key + content bytes in all. For a 2-byte key and
     * 10 content bytes that is 28 bytes, and false comes back with nothing written if valueLength
     * + 28 exceeds value.length. On success valueLength and the header's value length both grow by
     * the record size.
     */
    boolean dumpEntry(Entry entry) {

	long accessTime = entry.lastAccessTime;
	byte[] keyBytes = ((String)entry.key).getBytes();
	byte[] contents = entry.contents;
        
        int contlen = 0;
	contlen = (contents==null)? 0:contents.length;
      
	if ( keyBytes != null ) {
	
	    int total = 16+keyBytes.length+contlen ;
	    // Requires value to be allocated already, with room beyond valueLength for the record.
	    if ( total + valueLength > value.length ) return false ;

	    // write accessTime
	    writeLong(value,valueLength,accessTime) ;
	    valueLength += 8 ;
		    
	    // write key length
	    writeInt(value,valueLength,keyBytes.length) ;
	    valueLength += 4 ;

	    // write key 
	    System.arraycopy(keyBytes,0,value,valueLength,keyBytes.length) ;
	    valueLength += keyBytes.length ;

	    // write contlen
	    if ( contents != null ) {
		writeInt(value,valueLength,contlen) ;
		valueLength += 4 ;
		System.arraycopy(contents,0,value,valueLength,contlen) ;
		valueLength += contlen ;
	    } else {
		writeInt(value,valueLength,0) ;
		valueLength += 4 ;
	    }

	    // update value length in header
	    writeInt(header,VALUELEN_OFFSET, valueLength) ;

	}
       
	return true ; 

    }

    /**
     * Reads an int entry count at offset 0, then that many records in dumpEntry's layout from
     * offset 4; a null value or a count of zero or less yields an empty Vector.
     */
    Vector getEntryList() {

	if ( value == null ) return new Vector() ;

	Vector list = null;
	long accessTime ;
	byte[] keyBytes;
	byte[] cont ;
	int contlen ;

	int size = readInt(value,0) ;
	int bufcnt = 4  ;

	if ( size <= 0 ) return new Vector() ;

	// every entry takes at least 16 bytes of the value
	list = new Vector(Math.min(size, Math.max(0, (value.length - 4) / 16))) ;

	for ( int i = 0 ; i < size ; ++i ) {

	    // get access Time
	    accessTime = readLong(value,bufcnt) ;
	    bufcnt += 8 ;

	    // get key 
	    int keylen = readInt(value,bufcnt) ;
	    bufcnt += 4 ;
	    // Lengths are checked against the bytes left, so a corrupt frame throws
	    // IndexOutOfBoundsException instead of allocating a negative or oversized array.
	    if ( keylen < 0 || keylen > value.length - bufcnt ) {
		throw new IndexOutOfBoundsException("key length out of range : " + keylen) ;
	    }
	    keyBytes = new byte[keylen] ;
	    System.arraycopy(value, bufcnt, keyBytes, 0, keylen) ;
	    bufcnt += keylen ;
		    
	    // get cont 
	    contlen = readInt(value,bufcnt) ;
	    bufcnt += 4 ;
	    cont = null ;
	    // A length of zero or less gives null contents, matching the 0 that dumpEntry writes for
	    // null contents.
	    if ( contlen > 0 ) {
		if ( contlen > value.length - bufcnt ) {
		    throw new IndexOutOfBoundsException("content length out of range : " + contlen) ;
		}
		cont = new byte[contlen] ;
		System.arraycopy(value, bufcnt, cont, 0, contlen) ;
		bufcnt += contlen ;
	    }

	    Entry entry = new Entry(new String(keyBytes), cont, accessTime);
	  
	    list.add(entry);
	}
		    
	return list;

    }

    /**
     * Bounds-checked int access into value: throws IOException if value is null or off + 4 runs
     * past its end.
     */
    void writeValueInt(int off, int val) throws IOException {
	if ( value == null ) 
	    throw new IOException("value is null") ;
	if ( value.length < off + 4 ) 
	    throw new IOException("not enough bytes in value") ;
	writeInt(value, off, val) ;
    }

    int readValueInt(int off) throws IOException {
	if ( value == null ) 
	    throw new IOException("value is null") ;
	if ( value.length < off + 4 ) 
	    throw new IOException("not enough bytes in value") ;
	return readInt(value, off) ;
    }

    /**
     * The peer reads name, key and value using the lengths in the header, so the byte counts
     * written here must match those fields.
     */
    void send(OutputStream out) throws IOException {
	out.write(header) ;
	if ( smName != null ) out.write(smName) ;
	if ( key != null ) out.write(key) ;
	if ( value != null ) out.write(value,0,valueLength) ;
	out.flush() ;
    }

    /**
     * Reads exactly the byte counts the header declares; a wrong magic throws IOException before
     * any body bytes are read, and a stream that ends early throws EOFException.
     */
    void receive(InputStream in) throws IOException {

	readFully(in,header) ;
	short magic = getMagic() ;

	if ( magic != MAGIC_NUMBER ) {
	    throw new IOException("magic number mismatch : "+magic) ;
	}

	// reading smname
	short namelen = getNameLength() ;
	if ( namelen > 0 ) { 
	    smName = new byte[namelen] ;
	    readFully(in, smName) ;
	} else {
	    smName = null  ;
	}

	// reading key
	short keylen = getKeyLength() ;
	if (keylen > 0) { 
	    key = new byte[keylen] ;
	    readFully(in, key) ;
	} else {
	    key = null ;
	}
 
	// reading value
	int valuelen = getValueLength() ;
	if ( valuelen > 0 ) {
	    value = readBytes(in, valuelen) ;
	} else {
	    value = null ;
	}

    }	

    /**
     * Grows the buffer by doubling from at most 8192 bytes up to len, so memory follows the bytes
     * actually received; for len 20000 the sizes are 8192, 16384, then 20000. The returned array
     * is always exactly len bytes long.
     */
    private byte[] readBytes(InputStream in, int len) throws IOException {
	byte[] buf = new byte[Math.min(len, READ_CHUNK_SIZE)] ;
	int n = 0 ;
	while ( n < len ) {
	    if ( n == buf.length ) {
		buf = Arrays.copyOf(buf, (int) Math.min((long) len, 2L * buf.length)) ;
	    }
	    int count = in.read(buf, n, buf.length - n) ;
	    if ( count < 0 ) {
		throw new EOFException() ;
	    }
	    n += count ;
	}
	return buf ;
    }

    /**
     * Loops because a single read may return fewer bytes than asked.
     */
    private void readFully(InputStream in, byte[] buf) throws IOException {
	int len = buf.length ;
	int n = 0 ;
	int count ;
 	while ( n < len ) {
	    count = in.read(buf, n, len-n) ;
	    if ( count < 0 ) {
		throw new EOFException() ;
	    }
	    n += count ;		
	}
    }

    /**
     * High byte first, so 258 becomes 00 00 01 02.
     */
    static void writeInt(byte[] buf, int off, int v) {
	buf[off + 0] = (byte)((v >>> 24) & 0xFF);
	buf[off + 1] = (byte)((v >>> 16) & 0xFF);
	buf[off + 2] = (byte)((v >>>  8) & 0xFF);
	buf[off + 3] = (byte)((v >>>  0) & 0xFF);
    }

    static void writeShort(byte[] buf, int off, int v) {
	buf[off + 0] = (byte)((v >>> 8) & 0xFF);
	buf[off + 1] = (byte)((v >>> 0) & 0xFF);
    }

    static void writeLong(byte[] buf, int off, long v) { 
	buf[off + 7] = (byte)((v >>>  0) & 0xFF);
	buf[off + 6] = (byte)((v >>>  8) & 0xFF);
	buf[off + 5] = (byte)((v >>> 16) & 0xFF);
	buf[off + 4] = (byte)((v >>> 24) & 0xFF);
	buf[off + 3] = (byte)((v >>> 32) & 0xFF);
	buf[off + 2] = (byte)((v >>> 40) & 0xFF);
	buf[off + 1] = (byte)((v >>> 48) & 0xFF);
	buf[off + 0] = (byte)((v >>> 56) & 0xFF);
    }

    static int readInt(byte[] buf, int off) {
	int ch1 = buf[off + 0] & 0xFF;
	int ch2 = buf[off + 1] & 0xFF;
	int ch3 = buf[off + 2] & 0xFF;
	int ch4 = buf[off + 3] & 0xFF;
	return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    /**
     * The result is sign-extended, so bytes FF FF read as -1.
     */
    static short readShort(byte[] buf, int off) {
	int ch1 = buf[off + 0] & 0xFF;
	int ch2 = buf[off + 1] & 0xFF;
	return (short)((ch1 << 8) + (ch2 << 0));
    }

    static long readLong(byte[] buf, int off) {
	// Masking the low half keeps its sign out of the sum; without it a low word of FFFFFFFF would
	// read as -1 and take one from the high word.
	return ((long)readInt(buf,off) << 32) + 
	    (readInt(buf, off+4) & 0xFFFFFFFFL);

    }	

    //////////////////////////////////
    // Test Code
    //////////////////////////////////

    public static void main( String argv[] ) {

	// Round-trips every sequence number from 0 to 1,000,000,000 through the header and stops at
	// the first mismatch.
	Packet packet = new Packet(ADD_SESSION) ;	
	for ( int i = 0 ; i <= 1000000000 ; ++i ) {
	    packet.setSequenceNumber(i) ;
	    int result = packet.getSequenceNumber() ;
	    if ( result != i ) {
		System.out.println("OOPS : result = "+result +", i = "+i) ;
		break ;
	    }

	}

    }
}
