package jeus.util.nio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import jeus.util.ErrorMsgManager;

/**
 * It is a class that wraps a  <code>SelectSet</code> with 
 * an interrupt mechanism. It creates a socket connection between 
 * two <code>Threads</code>. If one <code>Thread</code> is waiting in the 
 * <code>select()</code> method, the other can interrupt it by 
 * calling <code>wakeup()</code>.
 */
public class InterruptibleSelectSet extends SelectSet
{
    /**
     * Wakeup is handled over a loopback socket pair. The monitor registers its read end with this
     * set while it is being built.
     */
    private InterruptMonitor interruptMonitor = new InterruptMonitor();
    /**
     * Set by InterruptMonitor.initInterrupt(). It is the first item added to the set, which
     * select() and getAll() rely on.
     */
    private SelectItem interruptItem;

    public InterruptibleSelectSet() throws IOException
    {
        super(true);
    }

    /* for interrupt socket */
    private class InterruptMonitor
    {
        private ServerSocket serverSocket;
        private Socket sendSocket;
        private Socket recvSocket;
        private OutputStream out;
        private InputStream in;
        private boolean interrupted = false;
        private IOException conerr;
        private Object sync = new Object();
        private int writeFd;
        private int readFd;

        private InterruptMonitor() throws IOException
        {
            initInterrupt();
        }

        // create interrupt socket 
        private void initInterrupt() throws IOException
        {
            conerr = null;
            // Port 0 binds an ephemeral port. A helper thread connects to it while this thread
            // blocks in accept().
            serverSocket = new ServerSocket(0);
            Runnable runner = new Runnable()
            {
                public void run()
                {
                    synchronized(sync)
                    {
                        try
                        {
                            sendSocket = new Socket("localhost",serverSocket.getLocalPort());
                            out = sendSocket.getOutputStream();
                        }
                        catch(IOException ioe)
                        {
                            conerr = ioe;
                        }
                        // notify is issued under the same lock that wait() takes, so the signal
                        // cannot be lost between the check of out and the wait.
                        sync.notify();
                    }
                }
            };
            Thread thread = new Thread(runner);
            thread.start();
            try
            {
                recvSocket = serverSocket.accept();
            }
            finally
            {
                serverSocket.close();
            }
            if(out == null)
            {
                synchronized(sync)
                {
                    // Checked again under the lock because the helper may have finished between
                    // the unlocked check and acquiring sync.
                    if(out == null)
                    {
                        try
                        {
                            sync.wait();
                        }
                        catch(InterruptedException ie)
                        {
                        }
                        if(conerr != null)
                            throw conerr;
                        else if(out == null)
                            throw new IOException(ErrorMsgManager.getLocalizedString(15200));
                    }
                }
            }
            if(sendSocket == null)
                throw new IOException(ErrorMsgManager.getLocalizedString(15208));
            if(recvSocket == null)
                throw new IOException(ErrorMsgManager.getLocalizedString(15209));
            in = recvSocket.getInputStream();
            // Only the receiving end is watched. A wakeup byte written to sendSocket makes it
            // READ_READY.
            interruptItem = new SelectItem(new SelectableWrapper(recvSocket),this,Selectable.READ_READY);
            InterruptibleSelectSet.this.add(interruptItem);
            writeFd = IOUtil.getfd(sendSocket);
            readFd = IOUtil.getfd(recvSocket);
        }

        // interrupt thread
        private synchronized void wakeup() throws IOException
        {
            // At most one byte is in flight. The flag stays set until interrupted() consumes that
            // byte, so repeated wakeups do not pile up in the socket.
            if(out == null)
                throw new IOException(ErrorMsgManager.getLocalizedString(15201));
            if(!interrupted)
            {
                IOUtil.blockWrite1(writeFd,(byte)0,-1);
                out.flush();
                interrupted = true;
            }
        }

        // return whether wakeup() called or not
        private synchronized boolean interrupted()
        {
            if(in == null)
                return false;
            if(interrupted)
            {
                // Reads the pending wakeup byte, leaving the socket empty for the next select().
                while(interrupted)
                {
                    try
                    {
                        IOUtil.blockRead1(readFd,-1);
                        interrupted = false;
                    }
                    catch(IOException ioe)
                    {
                        ioe.printStackTrace();
                        break;
                    }
                }
                return true;
            }
            return false;
        }
    }


    /**
     * Interrupt the thread waiting in the <code>select()</code> method.
     */
    public void wakeup() throws IOException
    {
        interruptMonitor.wakeup();
    }

    /**
     * Return whether <code>wakeup()</code> called or not.
     */
    public boolean interrupted()
    {
        return interruptMonitor.interrupted();
    }

    /**
     * Returns the number of File Descriptors selected.
     * @param timeout the number of milliseconds to block waiting
     *                for some i/o to occur on one of the File Descriptors.
     * @return the number of File Descriptors selected.
     */
    public int select(int timeout)
    {
        // Drains any earlier wakeup first, so select() is not ended at once by a stale byte.
        interruptMonitor.interrupted();
        int r = super.select(timeout);
        // The interrupt item's own readiness is removed from the count and cleared, so callers see
        // only their own items.
        if(interruptItem.revents != 0)
        {
            --r;
            interruptItem.revents = 0;
        }
        return r;
    }

    public SelectItem[] getAll()
    {
        SelectItem[] items = impl.getAll();
        // Index 0 is the interrupt item added during construction. It is left out, and null is
        // returned when no other item exists.
        if(items == null || items.length==1)
            return null;
        SelectItem[] nitems = new SelectItem[items.length-1];
        System.arraycopy(items,1,nitems,0,items.length-1);
        return nitems;
    }

}
