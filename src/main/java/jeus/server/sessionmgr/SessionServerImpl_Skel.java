/*
 * RMI skeleton that routes incoming remote calls to a SessionServerImpl; its one operation is
 * getInfo. dispatch takes either a method hash (negative opnum) or an operation number checked
 * against the interface hash. It then runs getInfo and writes the array to the result stream.
 */
package jeus.server.sessionmgr;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * The skel class.
 * This class does job of dispatching RMI calls to actual implementation.
 */
public final class SessionServerImpl_Skel implements Skeleton
{
    private static final Operation[] operations = new Operation[] {
        new Operation("jeus.server.sessionmgr.SessionManagerInfo getInfo()[]")
    };

    /**
     * Calls made by operation number must carry this value, or dispatch rejects them.
     */
    private static final long interfaceHash = 2373115403999093867L;

    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the call names its method by hash, and only the getInfo hash maps
        // to operation 0.
        if (opnum < 0) {
            // Deal with hash
            if (hash == -7325249462461344359L) {
                opnum = 0;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // Check interface hash
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }

        SessionServerImpl server = (SessionServerImpl)obj;

        // Real dispatch
        switch (opnum) {

       /* getInfo()[Ljeus.server.sessionmgr.SessionManagerInfo; */
       case 0: {

            // Run the method
            theCall.releaseInputStream();
            // The input stream is released just before this because getInfo reads no arguments;
            // the true flag on the result stream marks a normal return.
            SessionManagerInfo result[] = server.getInfo();

            // Return result
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject(result);
            } catch(IOException ex) {
                // Exception during marshalling
                throw new MarshalException("error marshalling return", ex);
            }
            return;
        }

        default:
            throw new UnmarshalException("invalid method number");
        }
    }


    public Operation[] getOperations()
    {
        // Returns a copy so that callers cannot change the shared operations array.
        return operations.clone();
    }
}
