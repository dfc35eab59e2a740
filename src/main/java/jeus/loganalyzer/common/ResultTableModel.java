/*
 * Builds sorted table rows of per-key statistics from an analysis or pattern storage obtained from
 * an AccessLogParser. Each constructor picks the column names, reads the storage's offset table
 * (fpTable), then decodes each key's serialized record either from the storage file or from an
 * in-memory map, depending on isFileSave. Decoded values become AccessLogData rows with derived
 * rates and averages, sorted once by LogListComparator using sortCol and sortAsc. The getters
 * expose the rows by row and column index, and clearing releases the storage and closes its file,
 * after which records can no longer be read.
 */
package jeus.loganalyzer.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import jeus.loganalyzer.analysis.AccessLogParser;
import jeus.loganalyzer.pattern.PatternStorage;
import jeus.loganalyzer.util.LogConstants;

public class ResultTableModel {

	private AccessLogParser logData = null;

	private Set hashCode = null;
	private Iterator hashCodeList = null;

	protected int sortCol = 0;
	protected boolean sortAsc = true;

	public String[] columnNames = null;

	private HashMap fpTable = null;
	private HashMap dataTable = null;
	private RandomAccessFile dbFile = null;
	private StorageEntry entry = null;

	private Object seqcode = null;

	private long totalCount = 0;

	private FileStorage anaFS = null;
	private PatternStorage patternFS = null;

	private long totalTime;
	
	private Vector rowData;

	/**
	 * The key prefix picks the column set, and any unmatched key falls back to the day columns.
	 * totalCount must be read before the row builders run, since every hit rate divides by it.
	 */
	public ResultTableModel(String flag, AccessLogParser log, String key) throws Exception
	{
		try {
			logData = log;

			if (key.startsWith("CLIENTIP_STATISTICS")) {
				columnNames = LogConstants.ip_columnNames;
			} else if (key.startsWith("REQUESTURI_STATISTICS")) {
				columnNames = LogConstants.uri_columnNames;
			} else if (key.startsWith("TIME")) {
				columnNames = LogConstants.time_columnNames;
			} else {
				columnNames = LogConstants.day_columnNames;
			}

			anaFS = logData.getFileStorage(key);
			
			totalCount = anaFS.getTotalHits();
			
			fpTable = anaFS.getFPTable();
			dbFile = anaFS.getDBfile();

			rowData = new Vector();

			// File-backed storage is read through dbFile at the offsets in fpTable; otherwise the
			// same records are looked up as byte arrays in dataTable under the same keys.
			if (logData.isFileSave()) {
				setRowData();
			} else {
				dataTable = anaFS.getDataTable();
				setRowMemData();
			}

		} catch (Exception t) {
			throw t;
		}
	}

	/**
	 * Pattern rows carry only key, hits and hit rate; totalTime is kept so digest patterns can use
	 * it as the rate denominator.
	 */
	public ResultTableModel(AccessLogParser log, String patternType) throws Exception
	{
		try {
			logData = log;
			columnNames = LogConstants.pattern_columnNames;
			
			patternFS = logData.getPatternObject(patternType);
			
			totalCount = patternFS.getTotalHits();
			
			totalTime = patternFS.getTotalTime();			

			fpTable = patternFS.getFPTable();
			dbFile = patternFS.getDBfile();

			rowData = new Vector();

			if (logData.isFileSave()) {
				setPatternRowData(patternFS.isDigist());
			} else {
				dataTable = patternFS.getDataTable();
				setPatternRowMemData(patternFS.isDigist());
			}

		} catch (Exception t) {
			throw t;
		}
	}

	public Vector getRowData() {
		return this.rowData;
	}

	/**
	 * Clears the storage objects before their maps and closes dbFile last; rows already built stay
	 * in rowData, but no row builder can read records afterwards.
	 */
	public void clearing() throws Exception {
		try {
			if (anaFS != null) anaFS.clear();
			if (patternFS != null) patternFS.clear();
			
			if (fpTable != null)
				fpTable.clear();
			if (dataTable != null)
				dataTable.clear();
			if (dbFile != null)
				dbFile.close();
		} catch (Exception t) {
			throw t;
		}
	}

	/**
	 * Record layout as decoded here: an int key length, that many key bytes (skipped, since the
	 * row label is the fpTable key itself), then longs for hits, errors and summed time. Every
	 * fpTable key must be a String with a record of entry.length bytes at entry.startAdd.
	 */
	private void setRowData() throws Exception {

		this.rowData.removeAllElements();

		hashCode = fpTable.keySet();
		hashCodeList = hashCode.iterator();

		while (hashCodeList.hasNext()) {
			seqcode = hashCodeList.next();

			entry = (StorageEntry) fpTable.get(seqcode);
			byte[] content = new byte[(int) entry.length];

			dbFile.seek(entry.startAdd);
			dbFile.read(content);

			ByteArrayInputStream bis = new ByteArrayInputStream(content);
			DataInputStream dis = new DataInputStream(bis);

			int keyLen = dis.readInt();
			byte[] key = new byte[keyLen];
			dis.readFully(key);

			Long hitsSize = new Long(dis.readLong());
			Long errorsSize = new Long(dis.readLong());

			long timeAvgSize = dis.readLong();
			long timeavg = 0;
			long hitsLong = hitsSize.longValue();

			// Example: 25 hits out of a totalCount of 200 gives 12.5, which rounds to 13. If both
			// are 0, the quotient is NaN and Math.round yields 0.
			double hitRate = Math.round((hitsSize.doubleValue() / new Long(
					totalCount).doubleValue()) * 100);
			// This is the percentage of hits that are not errors: 40 hits with 10 errors gives 75.
			// With 0 hits the quotient is NaN, which rounds to 0.
			double errorRate = Math.round(((hitsSize.doubleValue() - errorsSize.doubleValue()) / hitsSize.doubleValue()) * 100);

			// Integer division of summed time by hits, e.g. 1050 / 4 = 262; it stays 0 when there
			// are no hits, which avoids dividing by zero.
			if (hitsLong > 0) {
				timeavg = timeAvgSize / hitsLong;
			}

			rowData.addElement(new AccessLogData((String)seqcode, hitsSize, hitRate,
					errorsSize, errorRate, timeavg));
			
		}

		// Sorts by key, since sortCol defaults to 0. Because sortAsc defaults to true, the
		// comparator's negation leaves keys in descending order.
		Collections.sort(this.rowData, new LogListComparator(sortCol,
				this.sortAsc));
	}

	/**
	 * Same decoding as setRowData, but each record's bytes come from dataTable, which must hold an
	 * entry for every fpTable key.
	 */
	private void setRowMemData() throws Exception {

		this.rowData.removeAllElements();

		hashCode = fpTable.keySet();
		hashCodeList = hashCode.iterator();

		while (hashCodeList.hasNext()) {
			seqcode = hashCodeList.next();

			entry = (StorageEntry) fpTable.get(seqcode);
			byte[] content = new byte[(int) entry.length];

			content = (byte[]) dataTable.get(seqcode);

			ByteArrayInputStream bis = new ByteArrayInputStream(content);
			DataInputStream dis = new DataInputStream(bis);

			int keyLen = dis.readInt();
			byte[] key = new byte[keyLen];
			dis.readFully(key);

			Long hitsSize = new Long(dis.readLong());
			Long errorsSize = new Long(dis.readLong());

			long timeAvgSize = dis.readLong();
			long timeavg = 0;
			long hitsLong = hitsSize.longValue();

			double hitRate = Math.round((hitsSize.doubleValue() / new Long(
					totalCount).doubleValue()) * 100);
			double errorRate = Math.round(((hitsSize.doubleValue() - errorsSize.doubleValue()) / hitsSize.doubleValue()) * 100);
			
			if (hitsLong > 0) {
				timeavg = timeAvgSize / hitsLong;
			}
			
			rowData.addElement(new AccessLogData((String)seqcode, hitsSize, hitRate,
					errorsSize, errorRate, timeavg));
		}

		Collections.sort(rowData, new LogListComparator(sortCol, this.sortAsc));
	}

	/**
	 * Pattern records are decoded only up to the hits count; any bytes after it are ignored.
	 */
	private void setPatternRowData(boolean isDigist) throws Exception {

		rowData.removeAllElements();

		hashCode = fpTable.keySet();
		hashCodeList = hashCode.iterator();

		while (hashCodeList.hasNext()) {
			seqcode = hashCodeList.next();
			
			entry = (StorageEntry) fpTable.get(seqcode);
			byte[] content = new byte[(int) entry.length];

			dbFile.seek(entry.startAdd);
			dbFile.read(content);

			ByteArrayInputStream bis = new ByteArrayInputStream(content);
			DataInputStream dis = new DataInputStream(bis);

			int keyLen = dis.readInt();
			byte[] key = new byte[keyLen];
			dis.readFully(key);

			Long hitsSize = new Long(dis.readLong());
			
			// For digest patterns the denominator becomes totalTime. This overwrites the
			// totalCount field itself, so it stays changed after the loop.
			if(isDigist == true){
				totalCount = totalTime;
			}
			
			double hitRate = Math.round((hitsSize.doubleValue() / new Long(
					totalCount).doubleValue()) * 100);

			rowData.addElement(new AccessLogData((String)seqcode, hitsSize, hitRate 
					));
		}

		Collections.sort(rowData, new LogListComparator(sortCol, sortAsc));
	}

	/**
	 * In-memory variant of setPatternRowData, with the same denominator switch for digest
	 * patterns.
	 */
	private void setPatternRowMemData(boolean isDigist) throws Exception {

		rowData.removeAllElements();

		hashCode = fpTable.keySet();
		hashCodeList = hashCode.iterator();

		while (hashCodeList.hasNext()) {
			seqcode = hashCodeList.next();
			
			entry = (StorageEntry) fpTable.get(seqcode);
			byte[] content = new byte[(int) entry.length];

			content = (byte[]) dataTable.get(seqcode);

			ByteArrayInputStream bis = new ByteArrayInputStream(content);
			DataInputStream dis = new DataInputStream(bis);

			int keyLen = dis.readInt();
			byte[] key = new byte[keyLen];
			dis.readFully(key);

			Long hitsSize = new Long(dis.readLong());
			if(isDigist == true){
				totalCount = totalTime;
			}
			double hitRate = Math.round((hitsSize.doubleValue() / new Long(
					totalCount).doubleValue()) * 100);

			rowData.addElement(new AccessLogData((String)seqcode, hitsSize, hitRate
					));
		}

		Collections.sort(rowData, new LogListComparator(sortCol, sortAsc));
	}

	public int getColumnCount() {

		return columnNames.length;

	}

	public int getRowCount() {

		return rowData == null ? 0 : rowData.size();

	}

	/**
	 * Marks the sort column by appending >> when sortAsc is true and << otherwise; other column
	 * names are returned unchanged.
	 */
	public String getColumnName(int col) {

		String str = columnNames[col];
		if (col == sortCol) {
			str += (sortAsc ? ">>" : "<<");
		}

		return str;

	}

	/**
	 * Column indexes 0 to 5 map onto AccessLogData fields. Rows outside the list and unknown
	 * columns yield an empty string rather than an exception.
	 */
	public Object getValueAt(int row, int col) {

		if (row < 0 || row >= getRowCount()) {
			return "";
		}

		AccessLogData rowList = (AccessLogData) rowData.elementAt(row);

		switch (col) {

		case 0:
			return rowList.key;
		case 1:
			return rowList.hits;
		case 2:
			return rowList.hitRate;
		case 3:
			return rowList.errors;
		case 4:
			return rowList.errorRate;
		case 5:
			return rowList.times;
		default:
			return "";

		}

	}

	/**
	 * Compares the key of the row just before row with date. row must be at least 1, because row 0
	 * makes elementAt(-1) throw.
	 */
	public boolean compareDateValue(int row, int col, String date) {

		int preRow = row - 1;
		AccessLogData rowPreList = (AccessLogData) rowData.elementAt(preRow);
		String preDate = rowPreList.key;

		if (preDate.equals(date)) {
			return true;
		}

		return false;

	}

	/**
	 * Same previous-row key comparison as compareDateValue, applied to IP strings, with the same
	 * precondition that row is at least 1.
	 */
	public boolean compareIPValue(int row, int col, String ip) {

		int preRow = row - 1;
		AccessLogData rowPreList = (AccessLogData) rowData.elementAt(preRow);
		String preIP = rowPreList.key;

		if (preIP.equals(ip)) {
			return true;
		}

		return false;

	}

	/**
	 * Takes the type from row 0. With no rows, getValueAt returns an empty string, so the reported
	 * class is String.
	 */
	public Class getColumnClass(int c) {

		return getValueAt(0, c).getClass();

	}

	/**
	 * Orders AccessLogData rows by the column given at construction. Arguments that are not
	 * AccessLogData compare as equal, and an unknown column gives 0.
	 */
	class LogListComparator implements Comparator {

		protected int sortCol;

		protected boolean sortAsc;

		public LogListComparator(int sortCol, boolean sortAsc) {

			this.sortCol = sortCol;

			this.sortAsc = sortAsc;

		}

		public int compare(Object o1, Object o2) {

			if (!(o1 instanceof AccessLogData) || !(o2 instanceof AccessLogData))

				return 0;

			AccessLogData s1 = (AccessLogData) o1;

			AccessLogData s2 = (AccessLogData) o2;

			int result = 0;
			long preHits = 0;
			long currentHits = 0;

			double preRate = 0;
			double currentRate = 0;

			long preTime = 0;
			long currentTime = 0;

			switch (sortCol) {

			case 0:
				result = s1.key.compareTo(s2.key);
				break;
			case 1: // Hits
				preHits = s1.hits.longValue();
				currentHits = s2.hits.longValue();

				result = preHits < currentHits ? -1
						: (preHits > currentHits ? 1 : 0);
				break;
			case 2:
				preRate = s1.hitRate.doubleValue();
				currentRate = s2.hitRate.doubleValue();

				result = preRate < currentRate ? -1
						: (preRate > currentRate ? 1 : 0);

				break;
			case 3: // Errors
				preHits = s1.errors.longValue();
				currentHits = s2.errors.longValue();

				result = preHits < currentHits ? -1
						: (preHits > currentHits ? 1 : 0);
				break;
			case 4:
				preRate = s1.errorRate.doubleValue();
				currentRate = s2.errorRate.doubleValue();

				result = preRate < currentRate ? -1
						: (preRate > currentRate ? 1 : 0);

				break;

			case 5: // Times
				preTime = s1.times.longValue();
				currentTime = s2.times.longValue();

				result = preTime < currentTime ? -1
						: (preTime > currentTime ? 1 : 0);

				break;

			}

			// The natural order is reversed when sortAsc is true: hits 5 and 9 then compare as 1,
			// which places 9 before 5.
			if (sortAsc)

				result = -result;

			return result;

		}

		/**
		 * Two comparators are equal when both the sort column and the direction match.
		 */
		public boolean equals(Object obj) {

			if (obj instanceof LogListComparator) {

				LogListComparator compObj = (LogListComparator) obj;

				return (compObj.sortCol == sortCol)
						&& (compObj.sortAsc == sortAsc);

			}

			return false;

		}

	}

}
