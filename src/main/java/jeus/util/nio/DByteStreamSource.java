/*
 * Provides a byte pipe over two buffers: writeData appends to the write buffer up to writePos,
 * while reads consume the read buffer between readPos and readLimit. When the read buffer runs
 * out, the reader takes this object's lock and calls changeBuffer so all bytes written so far
 * become readable. If none are and the source is open, it waits until writeData or close clears
 * isWaitingForData and notifies. Lock-free reads touch only the read buffer and read positions,
 * which writeData never changes.
 */
package jeus.util.nio;

import java.io.IOException;

public abstract class DByteStreamSource {

    /**
     * Public and mutable. The array source sizes its buffers from INITIAL_BUFFER_SIZE at
     * construction, and both sources grow by INCREASE_SIZE when a write buffer fills.
     */
    public static int INITIAL_BUFFER_SIZE = 2056;
    public static int INCREASE_SIZE = 512;

    protected int readPos;
    protected int readLimit;
    protected int writePos;
    protected boolean isClosed;
    protected boolean isWaitingForData;
    protected boolean isMarked;
    protected byte[] markBuffer;
    protected int markReadPos;
    protected int markAheadSize;
    protected int markCount;

    protected abstract void changeBuffer();
    protected abstract int getIntIncreaseReadPos();
    protected abstract void copyData(byte[] b, int off, int length);

    public abstract int writeData(Object readableSource);
    protected abstract byte getOneByte();

    public void mark(int readAheadLimit){
        throw new RuntimeException("Not supported");
    }

    /**
     * Clearing isMarked makes read() replay markBuffer before any new data.
     */
    protected void reset() {
        if (!isMarked) {
            throw new IllegalStateException();
        }

        isMarked = false;
    }

    /**
     * Counts bytes in both buffers: readLimit 100, readPos 40 and writePos 30 give 90.
     */
    protected synchronized int available() {
        return (writePos + readLimit - readPos);
    }

    public synchronized void close() {
        if (isClosed) {
            return;
        }
        
        isClosed = true;
        if (isWaitingForData) {
            isWaitingForData = false;
            notify();
        }
    }

    /**
     * Skips only within the read buffer: readPos 40, readLimit 100 and n 80 skip 60. A negative n
     * returns 0.
     */
    protected long skip(long n) {
        if (readPos + n > readLimit) {
            n = readLimit - readPos;
        }

        if (n < 0) {
            return 0;
        }

        readPos = (int)(readPos + n);

        return n;
    }

    public boolean isReadRemaining(){
        return (((readLimit - readPos) > 0) || writePos >0);
    }

    /**
     * Replays marked bytes after a reset, then reads without the lock while the read buffer has
     * data. An interrupt does not end the wait, which repeats while the flag is set. Bytes written
     * before close are still returned, because the swap runs before the closed check.
     */
    protected int read() throws IOException {

        if (!isMarked && markAheadSize > 0 && markBuffer != null) {
            if (markCount > markReadPos) {
                return markBuffer[markReadPos++] & 0xFF;
            }
            markBuffer = null;
        }

        int avail = readLimit - readPos;

        if (avail > 0) {
            checkMarking();
            return getIntIncreaseReadPos();
        }

        synchronized (this) {
            changeBuffer();
            while (true) {
                avail = (readLimit - readPos);
                if (avail > 0) {
                    checkMarking();
                    return getIntIncreaseReadPos();
                }
                if (isClosed) {
                    return -1;
                }
                isWaitingForData = true;
                while (isWaitingForData) {
                    try {
                        wait();
                    } catch (InterruptedException ignore) {
                        // Do nothing
                    }
                }
                changeBuffer();
            }
        }
    }

    private void checkMarking(){
        if (isMarked && markAheadSize > markCount) {
            markBuffer[markCount++] = getOneByte();
        }

    }

    /**
     * Returns only when len bytes are copied or the source is closed. With 10 bytes readable and
     * len 25, it copies 10 and swaps; if 30 are then readable, it copies 15 more and returns 25.
     * After close it returns the partial count, or -1 if nothing was copied.
     */
    protected int read(byte[] b, int off, int len) throws IOException {
        int howMuchRead = 0;
        int avail = readLimit - readPos;

        if (avail > 0) {
            if (avail >= len) {
                copyData(b, off, len);
                readPos += len;

                return len;
            } else {
                copyData(b, off, avail);

                readPos += avail;
                off += avail;
                len -= avail;
                howMuchRead += avail;
            }
        }

        synchronized (this) {
            changeBuffer();

            while (true) {
                avail = readLimit - readPos;

                if (avail > 0) {
                    if (avail >= len) {
                        copyData(b, off, len);

                        readPos += len;
                        return howMuchRead + len;
                    } else {
                        copyData(b, off, avail);

                        readPos += avail;
                        off += avail;
                        len -= avail;
                        howMuchRead += avail;
                    }
                }
                if (isClosed) {
                    if (howMuchRead > 0) {
                        return howMuchRead;
                    }

                    return -1;
                }

                isWaitingForData = true;

                while (isWaitingForData) {
                    try {
                        wait();
                    } catch (InterruptedException ignore) {
                        // Do nothing
                    }
                }
                changeBuffer();
            }
        }
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("[DBStrSrc]");
        sb.append("readPos:").append(readPos).append(",");
        sb.append("readLimit:").append(readLimit).append(", ");
        sb.append("writePos:").append(writePos);
        
        return sb.toString();
    }
        
}
