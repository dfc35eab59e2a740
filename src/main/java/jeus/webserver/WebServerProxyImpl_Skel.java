/*
 * Server-side skeleton that turns an incoming RemoteCall into a call on a WebServerProxyImpl.
 * dispatch first works out which of ten operations is meant: from a per-method hash when opnum is
 * negative, or from opnum itself after checking the interface hash. It then reads any argument
 * from the call's input stream, releases that stream, invokes the matching method and writes the
 * result to the result stream. The operations table and the switch in dispatch share one
 * numbering, so index n in operations must describe case n.
 */
package jeus.webserver;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import jeus.tool.common.StatusMonitorValue;

public final class WebServerProxyImpl_Skel implements Skeleton
{
    /**
     * The index in this array is the operation number used by dispatch. Reordering or inserting
     * entries without renumbering the switch cases and the hash mapping would send calls to the
     * wrong method. The two getSvrInfo entries differ only by parameter type, so they are separate
     * operations, 5 and 6.
     */
    private static final Operation[] operations =
    {
        new Operation("void down()"),
        new Operation("jeus.webserver.SvrDescriptor getAllSvr()[]"),
        new Operation("jeus.webserver.NodeDescriptor getNodeDescriptor()"),
        new Operation("jeus.tool.common.StatusMonitorValue getStatus()"),
        new Operation("int getSvrCount()"),
        new Operation("jeus.webserver.SvrDescriptor getSvrInfo(int)"),
        new Operation("jeus.webserver.SvrDescriptor getSvrInfo(java.lang.String)"),
        new Operation("boolean isRunning()"),
        new Operation("void isWorking()"),
        new Operation("void updateThreshold()")
    };
    
    /**
     * Same value that dispatch compares against when a caller sends a non-negative operation
     * number.
     */
    private static final long interfaceHash = -7058975461985537470L;
    
    /**
     * Declared to throw Exception, so any exception raised by the invoked WebServerProxyImpl
     * method passes unchanged to the caller of dispatch. Stream failures are wrapped instead:
     * MarshalException when writing the return, UnmarshalException when reading arguments.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the method is identified by its hash.
        if (opnum < 0) {
            // Each known method hash is translated to the operation number of its entry in
            // operations. For example, the first hash tagged getSvrInfo maps to 5, the int
            // overload, and the second maps to 6, the String overload.
            if (hash == -9074118343546327793L) // down
            {
                opnum = 0;
            } else if (hash == -5088245603952596267L) // getAllSvr
            {
                opnum = 1;
            } else if (hash == 5447179450225049672L) // getNodeDescriptor
            {
                opnum = 2;
            } else if (hash == -7037202173570577663L) // getStatus
            {
                opnum = 3;
            } else if (hash == 7619674186570495835L) // getSvrCount
            {
                opnum = 4;
            } else if (hash == 2832808944645221870L) // getSvrInfo
            {
                opnum = 5;
            } else if (hash == -816180640573401704L) { // getSvrInfo
                opnum = 6;
            } else if (hash == -6996876234795405326L) // isRunning
            {
                opnum = 7;
            } else if (hash == 2988046703461644420L) // isWorking
            {
                opnum = 8;
            } else if (hash == -473754671090702530L) // updateThreshold
            {
                opnum = 9;
            } else {
                // A hash that matches none of the ten methods cannot be dispatched, so the call
                // fails before the target object is touched.
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // With an explicit operation number the hash must be the whole-interface hash. Any
            // other value means the caller was built against a different interface, so its
            // numbering cannot be relied on.
            if (hash != -7058975461985537470L)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        
        // The cast fails with ClassCastException if obj is not a WebServerProxyImpl; every case
        // below calls directly on this reference.
        WebServerProxyImpl server = (WebServerProxyImpl) obj;
        switch (opnum)
        {
            case 0: // down()
            {
                // impl
                call.releaseInputStream();
                server.down();
                try
                {
                    // The result stream is still requested for a void method, because
                    // getResultStream(true) marks the call as a normal return; nothing is written
                    // to it.
                    @SuppressWarnings("unused")
                    ObjectOutput out = call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 1: // getAllSvr()
            {
                // impl
                call.releaseInputStream();
                SvrDescriptor [] result = server.getAllSvr();
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    // The whole array is sent as one object through writeObject; a null array is
                    // written as null.
                    stream.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 2: // getNodeDescriptor()
            {
                // impl
                call.releaseInputStream();
                NodeDescriptor result = server.getNodeDescriptor();
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    stream.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            case 3: // getStatus()
            {
                // impl
                call.releaseInputStream();
                StatusMonitorValue result = server.getStatus();
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    stream.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            case 4: // getSvrCount()
            {
                // impl
                call.releaseInputStream();
                int result = server.getSvrCount();
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    // Primitive results use the matching primitive write, writeInt here and
                    // writeBoolean in case 7, so no wrapper object is sent.
                    stream.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 5: // getSvrInfo(int)
            {
                // recieve
                int arg0;
                // The argument is read with readInt to match the int parameter of this overload.
                // The finally block releases the input stream whether or not the read succeeds, so
                // the stream is not left open while the method runs.
                try
                {
                    ObjectInput stream = call.getInputStream();
                    arg0 = stream.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                // impl
                SvrDescriptor result = server.getSvrInfo(arg0);
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    stream.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 6: // getSvrInfo(java.lang.String)
            {
                // recieve
                String arg0;
                try
                {
                    ObjectInput stream = call.getInputStream();
                    // The String overload reads its argument as an object and casts it.
                    // ClassNotFoundException, raised when the object's class cannot be resolved,
                    // is wrapped the same way as an IOException.
                    arg0 = (String) stream.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                // impl
                SvrDescriptor result = server.getSvrInfo(arg0);
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    stream.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 7: // isRunning()
            {
                // impl
                call.releaseInputStream();
                boolean result = server.isRunning();
                // send
                try
                {
                    ObjectOutput stream = call.getResultStream(true);
                    stream.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 8: // isWorking()
            {
                // impl
                call.releaseInputStream();
                server.isWorking();
                try
                {
                    // As in case 0, the result stream is opened only to signal a normal return.
                    @SuppressWarnings("unused")
                    ObjectOutput out = call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
                
            case 9: // updateThreshold()
            {
                // impl
                call.releaseInputStream();
                server.updateThreshold();
                try
                {
                    @SuppressWarnings("unused")
                    ObjectOutput out = call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            default:
                // Reached when a non-negative opnum outside 0 to 9 arrives with a matching
                // interface hash.
                throw new UnmarshalException("invalid method number");
        }
    }
    
    public Operation[] getOperations()
    {
        // A clone is returned so callers cannot replace entries in the shared static table that
        // fixes the operation numbering; the Operation objects themselves are shared.
        return operations.clone();
    }
}
