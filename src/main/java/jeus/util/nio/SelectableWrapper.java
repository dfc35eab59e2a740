/*
 * Wraps a socket, server socket, pipe socket, pipe read source or SSL socket wrapper, classifies
 * it into a type code, looks up its descriptor number by that type, and stores it in an
 * NBIOFileDescriptor, by default switching it to nonblocking mode. SelectItem reads the type code
 * and a clone of the descriptor back from the wrapper.
 */
package jeus.util.nio;

import java.net.ServerSocket;
import java.net.Socket;

import jeus.util.ErrorMsgManager;
import jeus.util.net.PipeServerSocket;
import jeus.util.net.PipeSocket;

/**
 * A wrapper that makes sockets, pipe sockets and pipe read sources 
 * usable as <code>Selectable</code> objects in a <code>SelectSet</code>.
 */
public class SelectableWrapper implements Selectable
{
	private int objectType;
	
    public static final int Type_ServerSocket = 0;  // java.net.ServerSocket
    public static final int Type_Socket = 1;  // java.net.Socket
    public static final int Type_PipeReadSource = 2;  // jeus.util.nio.PipeReadSource
    public static final int Type_PipeServerSocket = 3;  // jeus.util.net.PipeServerSocket
    public static final int Type_PipeSocket = 4;  // jeus.util.net.PipeSocket
    public static final int Type_SSLSocketWrapper = 5; // jeus.util.nio.SSLSocketWrapper

	private Object obj;
	private NBIOFileDescriptor niofd;
	
	/**
	 * Default for the one-argument constructor; this static field is never changed here, so that
	 * constructor always makes the descriptor nonblocking.
	 */
	private static boolean isNonBlocking = true;
	
	public SelectableWrapper(Object _obj)
	{
		this(_obj, isNonBlocking);
	}
	
	public SelectableWrapper(Object _obj, boolean setNonBlocking)
	{
		if (_obj == null)
		{
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(15204));
		}
		this.objectType = getObjectType(_obj);
		if (this.objectType == -1)
		{
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(15205));
		}
		
		this.obj = _obj;

		// Must follow the objectType and obj assignments, since getFDNumber switches on the type
		// and casts obj.
		this.niofd = new NBIOFileDescriptor(getFDNumber());
		
        if (setNonBlocking)
        {
            IOUtil.makeNonBlocking(this.niofd.fd);
        }
	}
	
	int getObjectType()
	{
		return objectType;
	}
	
	public static int getObjectType(Object _obj)
	{
	    // The checks run in this order, so an object that is an instance of more than one listed
	    // class gets the code of the first match.
	    if (_obj instanceof SSLSocketWrapper)
        {
            return Type_SSLSocketWrapper;
        }
		if (_obj instanceof PipeServerSocket)
		{
			return Type_PipeServerSocket;
		}
		else if (_obj instanceof PipeSocket)
		{
			return Type_PipeSocket;
		}
		else if (_obj instanceof ServerSocket)
		{
			return Type_ServerSocket;
		}
		else if (_obj instanceof Socket)
		{
			return Type_Socket;
		}
		else if (_obj instanceof PipeReadSource)
		{
			return Type_PipeReadSource;
		}
		
	    return -1;
	}
	
	public NBIOFileDescriptor getFileDescriptor()
	{
	    return niofd;
	}

	
	public Object getTarget()
	{
		return this.obj;
	}

	private int getFDNumber()
	{
		switch (this.objectType)
		{
			case Type_ServerSocket:
				return IOUtil.getFd2((ServerSocket)this.obj);
			case Type_Socket:
				return IOUtil.getFd((Socket)this.obj);
			case Type_PipeReadSource:
				return ((PipeReadSource)this.obj).getFDNumber();
			case Type_PipeServerSocket:
				return ((PipeServerSocket)this.obj).getfd();
			case Type_PipeSocket:
				return ((PipeSocket)this.obj).getfd();
		    case Type_SSLSocketWrapper:
		        return IOUtil.getFd(((SSLSocketWrapper)this.obj).getUnderlyingSocket());
		}
		// Not reached for a constructed wrapper, since the constructor rejects objects whose type
		// is -1.
		return -1;
	}
}
