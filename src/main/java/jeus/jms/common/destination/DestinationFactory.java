package jeus.jms.common.destination;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes the destinations carried in a message header. A presence flag comes first, so
 * an unset destination reads back as null, then the destination's identity.
 */
public class DestinationFactory {

	public static DestinationIdentity readDestination(DataInput in) throws IOException {
		if (!in.readBoolean())
			return null;
		DestinationIdentity destination = new DestinationIdentity();
		destination.readIdentity(in);
		return destination;
	}

	public static void writeDestination(DestinationIdentity destination, DataOutput out) throws IOException {
		out.writeBoolean(destination != null);
		if (destination != null)
			destination.writeIdentity(out);
	}
}
