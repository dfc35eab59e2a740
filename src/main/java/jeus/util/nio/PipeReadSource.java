package jeus.util.nio;

import java.io.IOException;

/**
 * The read end of a <code>Pipe</code>.
 * 
 * @see Pipe 
 */
public class PipeReadSource
{
    private int fdNum;
    private Pipe parent;


    PipeReadSource(Pipe _parent, int _fdNum)
    {
        fdNum = _fdNum;
        parent = _parent;
    }


    /**
     * Package-private. SelectableWrapper uses it to register this end with a SelectSet.
     */
    int getFDNumber()
    {
        return fdNum;
    }


    /**
     * Reads data from the file descriptor.
     */
    public int read(byte[] data, int off, int length) throws IOException
    {
        // A single read that may return fewer than length bytes.
        return IOUtil.read(this.fdNum,data, off, length);
    }


}
