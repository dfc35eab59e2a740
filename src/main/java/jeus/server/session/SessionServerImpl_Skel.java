/*
 * RMI skeleton that unmarshals calls for a SessionServerImpl and serves one operation, getInfo. A
 * call is accepted either by its per-method hash, when opnum is negative, or by the interface
 * hash. The returned array is written to the call's result stream.
 */
package jeus.server.session;

public final class SessionServerImpl_Skel implements java.rmi.server.Skeleton {
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("jeus.server.session.SessionManagerInfo getInfo()[]")
	};
	
	private static final long interfaceHash = 758609648354488907L;
	
	public void dispatch(java.rmi.Remote objref, java.rmi.server.RemoteCall call, int opnum, long hash)
		throws Exception
	{
		if (opnum < 0) {
			// A negative opnum means the per-method hash form. The only recognised hash maps to
			// operation 0, and any other hash is rejected.
			if (hash != -2434456059124163938L)	// -2434456059124163938
				throw new java.rmi.UnmarshalException("invalid method hash");
			opnum = 0;
		}
		else {
			if (hash != interfaceHash)
				throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
		}

		SessionServerImpl server = (SessionServerImpl) objref;
		switch (opnum) {
			case 0: // getInfo()
			{
				// getInfo takes no arguments, so the input stream is released before the server
				// method runs.
				call.releaseInputStream();
				jeus.server.session.SessionManagerInfo[] $result = server.getInfo();
				try {
					java.io.ObjectOutput out = call.getResultStream(true);
					out.writeObject($result);
				} catch (java.io.IOException e) {
					throw new java.rmi.MarshalException("error marshalling return", e);
				}
				break;
			}
			default:
				throw new java.rmi.UnmarshalException("invalid method number");
		}
	}
	
	public java.rmi.server.Operation[] getOperations() {
		// Returns a copy, so callers cannot change the shared static array.
		return operations.clone();
	}
}
