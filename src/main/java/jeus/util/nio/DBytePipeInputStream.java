/*
 * Presents a DByteStreamSource as an InputStream by passing reads, skip, available, mark and reset
 * on to it. resetStreamSource lets one stream be reused over another source.
 */
package jeus.util.nio;

import java.io.IOException;
import java.io.InputStream;

public class DBytePipeInputStream extends InputStream
{
    protected DByteStreamSource streamSrc;
    /**
     * Creates a stream with no source. A source must be attached with
     * resetStreamSource() method before it is used.
     */
    public DBytePipeInputStream(){
    }

    public DBytePipeInputStream(DByteStreamSource _streamSrc){
        this.streamSrc = _streamSrc;
    }
    
    public void resetStreamSource(DByteStreamSource _streamSrc){
        this.streamSrc = _streamSrc;
    }

    public int read() throws IOException {
        return streamSrc.read();
    }
    
    /**
     * Checks arguments as InputStream.read does and returns 0 for len 0 without touching the
     * source. Otherwise the source's read blocks until len bytes are copied or the source is
     * closed.
     */
    public int read(byte[] b, int off, int len) throws IOException {
	if (b == null) {
	    throw new NullPointerException();
	} 
        if (off < 0 || off > b.length || len < 0 ||
		   (off + len) > b.length || (off + len) < 0) {
	    throw new IndexOutOfBoundsException();
	} 

        if (len == 0) {
            return 0;
        }
        
        return streamSrc.read(b, off, len);
    }
    
    public synchronized long skip(long n){
        return streamSrc.skip(n);
    }
    
    public synchronized int available(){
        return streamSrc.available();
    }
    
    /**
     * DByteStreamSource.mark itself throws RuntimeException, so marking works only with a source
     * that overrides it.
     */
    public boolean markSupported(){
        return true;
    }

    public void mark(int readAheadLimit){
        if( readAheadLimit < 1 ){
            throw new IllegalArgumentException();
        }

        streamSrc.mark(readAheadLimit);
    }
    public synchronized void reset(){
        streamSrc.reset();
    
    }
    public void close() throws IOException {
    	// the underlying stream source is left open
    }

    /**
     * Produces text such as "[BytePipeInputStream] [DBStrSrc]readPos:0,readLimit:0, writePos:0".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[BytePipeInputStream] ");
            sb.append(streamSrc);
            
            return sb.toString();
    }    
}
