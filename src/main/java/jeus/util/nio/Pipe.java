package jeus.util.nio;

/**
 * A <code>Pipe</code> is a pair of file descriptors connected to form a 
 * unidirectional communications channel. This class cannot be instantiated 
 * directly. Instead, a <code>Pipe</code> is created by calling the create method.
 * 
 * @see PipeReadSource
 * @see PipeWriteSource    
 */
public class Pipe
{
    PipeReadSource readSource;
    PipeWriteSource writeSource;


    /**
     * fds[0] becomes the read end and fds[1] the write end. Only create() calls this.
     */
    Pipe(int[] fds)
    {
        readSource = new PipeReadSource(this, fds[0]);
        writeSource = new PipeWriteSource(this, fds[1]);
    }


    public PipeReadSource getReadSource()
    {
        return readSource;
    }


    public PipeWriteSource getWriteSource()
    {
        return writeSource;
    }


    /**
     * Creates a pipe.
     */
    public static Pipe create()
    {
        int tp_fds[] = new int[2];
        // initPipe fills both slots of the two-element array.
        IOUtil.initPipe(tp_fds,true);

        return new Pipe(tp_fds);
    }


}
