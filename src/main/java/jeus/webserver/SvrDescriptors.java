/*
 * Builds a list of SvrDescriptor objects from a Shmc snapshot and refreshes their live fields on
 * each lookup. initialize() must run before any getter, because container is created there. Every
 * lookup registers again with the Shmc, rereads status, count and average at the descriptor's
 * stored slot, then exits, and updates the shared descriptor object in place.
 */
package jeus.webserver;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This Class handles with all SvrDescriptor(s) at specific machine. This is a
 * set of SvrDescriptor and gives convenient methods to Administrator to treat
 * with it.
 */

/**
 * This class has reference to SHMC so can connect with JNI directly
 */
public class SvrDescriptors implements Serializable {

	// member variables
	private Vector container;
	private Shmc shmc;
	private int svrcount;

	public SvrDescriptors(Shmc shmc) {
		this.shmc = shmc;

	}

	public void initialize() {
		container = new Vector();

		svrcount = shmc.getNodeCount();

		// create SvrDescriptor(s)
		SvrDescriptor svrdesc;
		String sname;
		int hth = shmc.getNodeHTH();

		float avg;
		int count;

		// One descriptor is made per server for each HTH not reported NOTREADY, so 2 such HTHs and
		// 3 servers give 6 entries, with the servers of the first HTH first.
		for (int i = 0; i < hth; i++) {
			if (shmc.getHTH(i).equals("NOTREADY"))
				continue;

			for (int j = 0; j < svrcount; j++) {
				sname = shmc.getSvr(j);

				int starti = shmc.getStarti(j);
				shmc.getEndi(j);
				int startspri = shmc.getStartspri(i);

				// The slot is startspri of HTH i plus starti of server j; for example, 10 and 2
				// give slot 12, where status, count and average are read.
				int l = startspri + starti;
				count = shmc.getCount(l);
				// The average is read only when the count is positive; otherwise 0 is stored.
				if (count > 0)
					avg = shmc.getAvg(l);
				else
					avg = 0;

				svrdesc = new SvrDescriptor();
				svrdesc.setSvrName(sname);
				svrdesc.setStatus(shmc.getSvrStatus(l));
				svrdesc.setMinProc(shmc.getMinPro(j));
				svrdesc.setMaxProc(shmc.getMaxPro(j));
				svrdesc.setCount(count);
				svrdesc.setAvg(avg);
				svrdesc.setPosition(l);

				container.add(svrdesc);

			}
		}

	}

	public int getSvrCount() {
		return svrcount;
	}

	/**
	 * An index past the container's size makes Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	public SvrDescriptor getSvrInfo(int index) {
		SvrDescriptor svr = (SvrDescriptor) container.get(index);
		return update(svr);
	}

	public SvrDescriptor[] getAllSvr() {
		// Only the first svrcount entries are returned, for example 3 of 6 with two ready HTHs and
		// 3 servers, which are those of the first ready HTH.
		SvrDescriptor[] svrdescp = new SvrDescriptor[Math.min(svrcount, container.size())];
		for (int i = 0; i < svrdescp.length; i++) {
			svrdescp[i] = getSvrInfo(i);
		}
		return svrdescp;
	}

	/**
	 * Returns the first descriptor with this name, so entries with the same name under later HTHs
	 * are never reached.
	 */
	public SvrDescriptor getSvrInfo(String svrname)
			throws SvrNameNotFoundException {
		for (Enumeration e = container.elements(); e.hasMoreElements();) {
			SvrDescriptor svr = (SvrDescriptor) e.nextElement();

			String name = svr.getSvrName();
			if (name != null && name.equals(svrname)) {
				return update(svr);
			}
		}
		throw new SvrNameNotFoundException(svrname);
	}

	private SvrDescriptor update(SvrDescriptor svr) {
		int pos = svr.getPosition();
		String status;
		float avg;
		int count;

		// Only a positive result counts as registered here; otherwise the server is reported
		// NOTREADY with zero count and average, and exit() is skipped.
		int result = shmc.register();

		if (result > 0)
			status = shmc.getSvrStatus(pos);
		else
			status = "NOTREADY";

		if (!status.equals("NOTREADY")) {
			count = shmc.getCount(pos);
			if (count > 0)
				avg = shmc.getAvg(pos);
			else
				avg = 0;
		} else {
			count = 0;
			avg = 0;
		}
		if (result > 0)
			shmc.exit();

		svr.setStatus(status);
		svr.setCount(count);
		svr.setAvg(avg);

		return svr;
	}

}
