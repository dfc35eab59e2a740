/*
 * Holds one server's name, status, process limits, request count, average time and slot position.
 * Numeric fields start at the marker -502 and strings at "", so validate() can tell which fields
 * were never set and throws a localized JeusException for the first missing one. Setters are
 * protected, so only this package, such as SvrDescriptors, fills them in; toString returns the
 * name.
 */
package jeus.webserver;

import java.io.Serializable;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_WebtoBLight;

/*
 * This class contains server information which can
 * be reside outside of memory. -- only information communicated with outside
 * configuration should here.
 */
public class SvrDescriptor implements Serializable {
	private String svrname = new String("");
	private String status = new String("");
	/**
	 * -502 marks a field as not set; validate() compares against it.
	 */
	private int minproc = -502;
	private int maxproc = -502;
	private int count = -502;
	private float avg = -502;
	/**
	 * Slot index into the native per-server tables, used by SvrDescriptors.update to refresh
	 * status, count and average.
	 */
	private int pos = 0;

	public void validate() throws JeusException {
		if (svrname.equals(""))
			throw new JeusException(
					ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1101));
		if (status.equals(""))
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1102,
					svrname));
		if (minproc == -502)
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1103,
					svrname));
		if (maxproc == -502)
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1104,
					svrname));
		if (count == -502)
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1105,
					svrname));
		// avg is a float, so it is tested with < -500 rather than with equality to the marker; any
		// value below -500 counts as unset.
		if (avg < -500)
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1106,
					svrname));
	}

	protected void setSvrName(String svrname) {
		this.svrname = svrname;
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	protected void setMinProc(int minproc) {
		this.minproc = minproc;
	}

	protected void setMaxProc(int maxproc) {
		this.maxproc = maxproc;
	}

	protected void setCount(int count) {
		this.count = count;
	}

	protected void setAvg(float avg) {
		this.avg = avg;
	}

	protected void setPosition(int pos) {
		this.pos = pos;
	}

	public String getSvrName() {
		return svrname;
	}

	public String getStatus() {
		return status;
	}

	public int getMinProc() {
		return minproc;
	}

	public int getMaxProc() {
		return maxproc;
	}

	public int getCount() {
		return count;
	}

	public float getAvg() {
		return avg;
	}

	protected int getPosition() {
		return pos;
	}

	/**
	 * Returns the server name of this object
	 */
	public String toString() {

		return svrname;
	}
}
