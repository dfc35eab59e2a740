/*
 * Handles incoming RMI calls for JEUS4Scheduler, covering four registerSchedule overloads.
 * dispatch first settles the operation number: a negative opnum is mapped from the per-method
 * hash, and a non-negative one requires the interface hash to match. The chosen case then
 * unmarshals the arguments in declared order, releases the input stream, calls the server and
 * writes the result to the result stream.
 */
package jeus.schedule;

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
import java.util.Hashtable;

public final class JEUS4Scheduler_Skel implements Skeleton {
    /**
     * Array positions match the case numbers in dispatch, 0 to 3, and callers that pass opnum
     * directly rely on this order.
     */
    private static final Operation[] operations = {
	new Operation("jeus.schedule.ScheduleController registerSchedule(java.lang.String, java.util.Hashtable, boolean)"),
	new Operation("jeus.schedule.ScheduleController registerSchedule(java.lang.String, java.util.Hashtable, boolean, boolean)"),
	new Operation("jeus.schedule.ScheduleController registerSchedule(jeus.schedule.Schedule)"),
	new Operation("jeus.schedule.ScheduleController registerSchedule(jeus.schedule.Schedule, boolean)")
    };
    
    /**
     * Checked only when the caller supplies a non-negative opnum.
     */
    private static final long interfaceHash = -1161669883362205117L;
    
    
    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
	throws Exception
    {
    	// A negative opnum means the method is identified by its hash; any hash not listed is
    	// rejected as an UnmarshalException.
    	if (opnum < 0) {
	    if (hash == 1311710753100862117L)
	    	opnum = 0;
	    else if (hash == 9060725492803518368L)
	    	opnum = 1;
			else if (hash == 8482920382033845680L)
	    	opnum = 2;
			else if (hash == 5700458588359426251L)
	    	opnum = 3;
	    else
	    	throw new UnmarshalException("invalid method hash");
	} else {
	    if (hash != interfaceHash)
	    	throw new SkeletonMismatchException("interface hash mismatch");
	}

	// A ClassCastException results if obj is not a JEUS4Scheduler.
	JEUSScheduler server = (JEUS4Scheduler) obj;
	ScheduleController $result;
	switch (opnum) {
	case 0: 
	    {
		String $param_String_1;
		Hashtable $param_Hashtable_2;
		boolean $param_boolean_3;
		try {
		    // Arguments are read in the order the stub wrote them: objects through readObject and
		    // the boolean as a primitive.
		    ObjectInput in = theCall.getInputStream();
		    $param_String_1 = (String)in.readObject();
		    $param_Hashtable_2 = (Hashtable)in.readObject();
		    $param_boolean_3 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Runs on both success and failure, so the input stream is always released before the
		    // server method runs.
		    theCall.releaseInputStream();
		}
		// Exceptions thrown by registerSchedule leave dispatch unwrapped, so they are not reported
		// as marshalling errors.
		$result
		    = server.registerSchedule($param_String_1,
					      $param_Hashtable_2,
					      $param_boolean_3);
		try {
		    // Passing true asks for a normal-return result stream.
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	    }
	    break;
	    
	// Same as case 0, with a second boolean read after the first.
	case 1: 
	    {
		String $param_String_1;
		Hashtable $param_Hashtable_2;
		boolean $param_boolean_3;
		boolean $param_boolean_4;
		try {
		    ObjectInput in = theCall.getInputStream();
		    $param_String_1 = (String)in.readObject();
		    $param_Hashtable_2 = (Hashtable)in.readObject();
		    $param_boolean_3 = in.readBoolean();
		    $param_boolean_4 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		$result
		    = server.registerSchedule($param_String_1,
					      $param_Hashtable_2,
					      $param_boolean_3,
					      $param_boolean_4);
		try {
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	    }
	    break;
	    
	// Reads one Schedule object.
	case 2: 
	    {
		Schedule $param_Schedule_1;
		try {
		    ObjectInput in = theCall.getInputStream();
		    $param_Schedule_1 = (Schedule)in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		$result
		    = server.registerSchedule($param_Schedule_1);
		try {
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	    }
	    break;
	    
	// Reads a Schedule followed by a boolean.
	case 3: 
	    {
		Schedule $param_Schedule_1;
		boolean $param_boolean_2;
		try {
		    ObjectInput in = theCall.getInputStream();
		    $param_Schedule_1 = (Schedule)in.readObject();
		    $param_boolean_2 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    theCall.releaseInputStream();
		}
		$result
		    = server.registerSchedule($param_Schedule_1,
					      $param_boolean_2);
		try {
		    ObjectOutput out = theCall.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
	    }
	    break;
	    
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    /**
     * Returns a copy so callers cannot change the shared operations array.
     */
    public Operation[] getOperations() {
	return operations.clone();
    }
}
