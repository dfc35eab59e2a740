/*
 * Holds the write-side descriptor of a Pipe and writes a whole buffer to it, looping over partial
 * writes.
 */
package jeus.util.nio;

import java.io.EOFException;
import java.io.IOException;

/**
 * The write end of a <code>Pipe</code>.
 *
 * @see Pipe
 */
public class PipeWriteSource
{
    private int fdNum;
    private Pipe parent;


    PipeWriteSource(Pipe _parent, int _fdNum)
    {
        fdNum = _fdNum;
        parent = _parent;
    }


    /**
     * Writes data to the file descriptor.
     */
    public int write(byte[] data, int off, int length) throws IOException
    {
        int howMuchWrite = 0;

        // Repeats until all length bytes are written; for example, length 10 with a first write of
        // 6 retries at off+6 for the remaining 4.
        while(howMuchWrite < length)
        {
            int tpHowMuch = 0;

            tpHowMuch = IOUtil.write(fdNum,data,off+howMuchWrite,length-howMuchWrite);

            howMuchWrite += tpHowMuch;

            if(tpHowMuch < 0)
            {
                throw new EOFException();
            }
        }
        
        return howMuchWrite;
    }


}
