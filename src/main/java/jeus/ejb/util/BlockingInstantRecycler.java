package jeus.ejb.util;

import java.rmi.RemoteException;

import javax.jms.ServerSession;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container.InstantRecycler;
import jeus.ejb.container.InstantRecyclerControlable;

/**
 * A recycler that takes a slot from a thread pool before handing out an
 * object and gives it back when the object is returned.
 */

public class BlockingInstantRecycler extends InstantRecycler
{
    private ThreadPool threadPool;
    public BlockingInstantRecycler(int size, int max, long resizingPeriod,
            InstantRecyclerControlable con) throws ContainerException
    {
        super(size, max, resizingPeriod, con);
        // The pool is sized to max, matching the largest number of objects the recycler may hold.
        threadPool = new ThreadPool(max);
    }

    public Object getObject() throws ContainerException
    {
        // A pool slot is taken before an object is handed out.
        threadPool.getThread();
        boolean handedOut = false;
        try
        {
            // The recycled objects must be ServerSessions, or the cast throws ClassCastException.
            Object obj = (ServerSession) super.getObject();
            handedOut = true;
            return obj;
        }
        finally
        {
            if (!handedOut)
            {
                releaseSlot();
            }
        }
    }

    private void releaseSlot()
    {
        try
        {
            threadPool.putThread();
        }
        catch (Exception ex)
        {
            // The failure of getObject is the one reported to the caller.
        }
    }

    public void putObject(Object obj) throws ContainerException
    {
        try
        {
            // The slot is given back before the object; a RemoteException from the put is wrapped
            // in ContainerException.
            threadPool.putThread();
            super.putObject(obj);
        }
        catch (RemoteException ex)
        {
            throw new ContainerException(
                    "Exception occured during putObject", ex);
        }
    }
}
