package jeus.jms.common.destination;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import javax.naming.Reference;
import javax.naming.Referenceable;

import jeus.jms.common.util.ProtocolUtil;

/**
 * JMS administered object
 */
@SuppressWarnings("rawtypes")
public abstract class JeusDestination extends DestinationIdentity implements Referenceable {

	// export name
	private String exportName;

	// peer list
	private List relays;

	// jeus limit information
	private int lowMark;

	private int highMark;

	private int limit;

	// cluster information

	private byte relayType;

	public JeusDestination() {
	}

	public JeusDestination(byte type) {
		super(type);
	}

	public JeusDestination(byte type, String brokerName, String name) {
		super(type, brokerName, name);
	}

	/**
	 * Read external representation
	 *
	 * @param in DataInput
	 * @throws IOException IO exception when reading data
	 */
	public void readExternal(DataInput in) throws IOException {
		// Fields follow the base identity in a fixed order: export name, low mark, high mark,
		// limit, relays. writeExternal must match this order, and subclasses append their fields
		// after it.
		super.readExternal(in);

		// exportName
		exportName = ProtocolUtil.readString(in);

		// lowmark
		lowMark = in.readInt();
		// highmark
		highMark = in.readInt();
		// limit
		limit = in.readInt();

		// peers
		relays = ProtocolUtil.readStringList(in);
	}

	/**
	 * Write external representation
	 *
	 * @param out DataOutput
	 * @throws IOException IO exception when writing data
	 */
	public void writeExternal(DataOutput out) throws IOException {
		// Must mirror readExternal field for field.
		super.writeExternal(out);

		// exportName
		ProtocolUtil.writeString(exportName, out);

		// lowmark
		out.writeInt(lowMark);
		// highmark
		out.writeInt(highMark);
		// limit
		out.writeInt(limit);

		// remote list
		ProtocolUtil.writeStringList(relays, out);
	}

	/**
	 * Gets the exportName associated with this destination
	 *
	 * @return The exportName associated with this destination
	 */

	public String getExportName() {
		return exportName;
	}

	/**
	 * Sets the exportName associated with this destination to the specified exportName.
	 *
	 * @param exportName The destination exportName
	 */
	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	/**
	 * Gets the low mark value.
	 *
	 * @return The low mark value
	 */
	public int getLowMark() {
		return lowMark;
	}

	/**
	 * Sets the low mark value.
	 *
	 * @param lowMark The low mark value
	 */
	public void setLowMark(int lowMark) {
		this.lowMark = lowMark;
	}

	/**
	 * Gets the high mark value.
	 *
	 * @return The high mark value
	 */
	public int getHighMark() {
		return highMark;
	}

	/**
	 * Sets the high mark value.
	 *
	 * @param highMark The high mark value
	 */
	public void setHighMark(int highMark) {
		this.highMark = highMark;
	}

	/**
	 * Gets the limit of this destination.
	 *
	 * @return The limit of this destination
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the limit of this destination.
	 *
	 * @param limit The limit of this destination
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	// get, set relay-type

	public void setRelayType(byte relayType) {
		this.relayType = relayType;
	}

	public byte getRelayType() {
		return relayType;
	}

	// get remote list
	public List getRelays() {
		// The list itself is returned, so changes made through it affect this destination.
		return relays;
	}

	// set remote list
	public void setRelays(List relays) {
		this.relays = relays;
	}

	// add cluster peer
	public void addClusterPeer(String peerName) {
		// Requires relays to be set first by setRelays or readExternal, since the field starts
		// null.
		relays.add(peerName);
	}

	// get reference
	public Reference getReference() {
		// The subclass supplies the class and factory names, and the broker and local names are
		// then added as addresses.
		Reference ref = createReference();
		addReferenceInfo(ref);
		return ref;
	}

	/**
	 * Must name a class that DestinationOF recognizes, or lookup fails.
	 */
	protected abstract Reference createReference();
}
