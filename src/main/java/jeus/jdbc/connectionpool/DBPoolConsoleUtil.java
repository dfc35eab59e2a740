/*
 * Builds fixed-width text tables for a console. One table lists each pooled connection per data
 * source with its state, use count and seconds in that state; the other lists pool settings and
 * sizes for each connection pool. Each public method sizes a Printer, writes a header through a
 * prefix helper, and appends one padded row per entry through left/center/right/skip calls. It
 * then writes a closing rule and returns the text.
 */
package jeus.jdbc.connectionpool;

import jeus.external.tmax.Printer;
import jeus.management.j2ee.JDBCDataSourceMBean;
import jeus.management.j2ee.JDBCResourceMBean;

public class DBPoolConsoleUtil {
	/**
	 * Falls back to "\n" when the line.separator property is unset; every header and rule line
	 * ends with it.
	 */
	public static final String ls = System.getProperty("line.separator", "\n");

	/**
	 * Prints the connection information of all data sources.
	 */
	public static String printConnectionInfo(JDBCDataSourceMBean[] datasources) {

		// Initial capacity grows with the number of data sources in integer arithmetic: for 3 data
		// sources, 960/2 + 3*160/2 = 480 + 240 = 720.
		Printer p = new Printer(960/2+datasources.length*160/2);
		coninfoPrefix(p);

		for(int dsInd =0; dsInd < datasources.length; dsInd ++) {

			PooledConnectionInfo[] cons = datasources[dsInd].getPooledConnectionInfo();
			p.append("threads in connection pool " + datasources[dsInd].getExportName()).next();

			for(int k=0; k < cons.length; k++) {
				String id = cons[k].getConnectionId();
				String stateName = (cons[k].isActive() ? "active" : "idle");
				int usecount = cons[k].getUseCount();
				// The long millisecond difference is divided by 1000L before widening to double,
				// so fractions are dropped: 2500 ms shows as 2.0.
				double duration = (System.currentTimeMillis() - cons[k].getStateChangedTime()) / 1000L;

				// Widths 22, 8, 11 and 16 line the values up under the header columns written by
				// coninfoPrefix.
				p.left(id, 22)
				.center(stateName, 8)
				.right(usecount, 11)
				.right(duration, 16).next();
			}
		}

		return coninfoPostfix(p).next().toString();
	}

	private static Printer coninfoPrefix(Printer p) {
		p.append("=========================================================").append(ls);
		p.append("id                   | state | usecount | state time(sec)").append(ls);
		p.append("---------------------------------------------------------").append(ls);
		return p;
	}

	private static Printer coninfoPostfix(Printer p) {
		p.append("=========================================================").append(ls);
		return p;
	}

	public static String printPoolInfo(JDBCResourceMBean[] ds) throws Exception {

		Printer p = new Printer(ds.length*400);
		infoPrefix(p);

		// Numbering runs across all containers rather than restarting per container, so the first
		// pool of a second container gets the number after the last pool of the first.
		int count = 1;
		for(int nDS = 0; nDS < ds.length; nDS ++) {

			CPInfo[] cps = ds[nDS].getCPInfo();
			p.append("connection pools in container " + ds[nDS].getContainerName()).next();

			for(int i = 0; i < cps.length; i ++) {

				p.right(count++, 3)
				.skip(4)
				.left(cps[i].toString(), 15)
				.right(cps[i].getMin(), 7)
				.right(cps[i].getMax(), 7);

				p.right(cps[i].getStep(), 6)
				.right(cps[i].getSize(), 8)
				.right(cps[i].getIdle(), 7);
				
				p.right(cps[i].getResizingPeriod(), 11)
				.center(String.valueOf(cps[i].isWorking()), 6).next();
			}
		}

		infoPostfix(p);
		return p.toString();
	}


	/**
	 * Each data source yields a single CPInfo here, so the row number is simply its index plus
	 * one.
	 */
	public static String printPoolInfo(JDBCDataSourceMBean[] ds) throws Exception {

		Printer p = new Printer(ds.length*400);
		infoPrefix(p);
		CPInfo cp;

		for(int i = 0; i < ds.length; i ++) {
			cp = ds[i].getCPInfo();
			p.right(i+1, 3)
			.skip(4)
			.left(cp.toString(), 15)
			.right(cp.getMin(), 7)
			.right(cp.getMax(), 7);

			p.right(cp.getStep(), 6)
			.right(cp.getSize(), 8)
			.right(cp.getIdle(), 7);
			p.right(cp.getResizingPeriod(), 11)
			.center(String.valueOf(cp.isWorking()), 6).next();
		}
		infoPostfix(p).next();
		return p.toString();
	}

	private static Printer infoPrefix(Printer buf) {
		buf.append("==============================================================================").append(ls);
		buf.append(" id    name               min    max   step  current  free  max_idle working  ").append(ls);
		buf.append("------------------------------------------------------------------------------").append(ls);
		return buf;
	}

	private static Printer infoPostfix(Printer buf) {
		buf.append("==============================================================================").append(ls);
		return buf;

	}
}
