/*
 * Records where each date and time field sits in a fixed-layout timestamp pattern, as a start
 * index and a length for each field. Callers either set fields directly through the paired setters
 * or pass a pattern to setLogTime. setLogTime scans the pattern once and sends each run of pattern
 * letters through setDateInfo to the matching setter. Any field never set keeps 0 for both index
 * and length. The constructor's string is only stored and returned by getFormat, because
 * setLogTime parses its own argument.
 */
package jeus.utility.loganalyzer.tree;

import java.io.Serializable;

public class DateFormatInfo implements Serializable {
	private int yearIdx;
	private int yearLen;

	private int monthIdx;
	private int monthLen;

	private int mdayIdx;
	private int mdayLen;

	private int hourIdx;
	private int hourLen;

	private int minuteIdx;
	private int minuteLen;

	private int secondIdx;
	private int secondLen;

	private int millisecondIdx;
	private int millisecondLen;

	/**
	 * Filled only by an explicit setTimes call, since no pattern letter in setLogTime reaches it.
	 */
	private int timesIdx;
	private int timesLen;

	private String format;

	public DateFormatInfo(String format) {
		this.format = format;
	}

	public void setYear(int idx, int len) {
		yearIdx = idx;
		yearLen = len;
	}

	public void setMonth(int idx, int len) {
		monthIdx = idx;
		monthLen = len;
	}

	public void setMday(int idx, int len) {
		mdayIdx = idx;
		mdayLen = len;
	}

	public void setHour(int idx, int len) {
		hourIdx = idx;
		hourLen = len;
	}

	public void setMinute(int idx, int len) {
		minuteIdx = idx;
		minuteLen = len;
	}

	public void setSecond(int idx, int len) {
		secondIdx = idx;
		secondLen = len;
	}

	public void setMillisecond(int idx, int len) {
		millisecondIdx = idx;
		millisecondLen = len;
	}

	public void setTimes(int idx, int len) {
		timesIdx = idx;
		timesLen = len;
	}

	// ------------- Getter 부분
	public int getYearIdx() { return yearIdx; }

	public int getMonthIdx() { return monthIdx; }

	public int getMdayIdx() { return mdayIdx; }

	public int getHourIdx() { return hourIdx; }

	public int getMinuteIdx() { return minuteIdx; }

	public int getSecondIdx() { return secondIdx; }

	public int getMillisecondIdx() { return millisecondIdx; }

	public int getTimesIdx() { return timesIdx; }

	public int getYearLen() { return yearLen; }

	public int getMonthLen() { return monthLen; }

	public int getMdayLen() { return mdayLen; }

	public int getHourLen() { return hourLen; }

	public int getMinuteLen() { return minuteLen; }

	public int getSecondLen() { return secondLen; }

	public int getMillisecondLen() { return millisecondLen; }

	public int getTimesLen() { return timesLen; }

	public String getFormat() {

		return format;
	}

	/**
	 * Trace for "yyyy-MM-dd HH:mm:ss": the y run from 0 ends at '-', giving year (0,4), then month
	 * (5,2), day (8,2), hour (11,2) and minute (14,2). The second (17,2) is stored by the call
	 * after the loop. A run must be followed by some other character, since a change of letter
	 * alone does not end it and the run is filed under its last letter.
	 */
	public void setLogTime(String form) {
		// Scans the pattern; each run of pattern letters is recorded with its start index and length
		int idx = 0;
		// time marks an open run, so idx keeps the run's first position while later letters only
		// add to codeLen.
		boolean time = false;
		char ch = ' ';
		char codeName = ' ';
		int codeLen = 0;
		for (int k = 0; k < form.length(); k++) {
			ch = form.charAt(k);
			switch (ch) {
			case 'H':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 'M':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 'S':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 'd':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 'h':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 'm':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 's':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			case 'y':
				if (time == false) {
					idx = k;
					time = true;
				}
				codeName = ch;
				codeLen++;
				break;
			// Any other character closes the open run. With no run open, codeName is ' ', which
			// setDateInfo ignores, so repeated separators are harmless.
			default:
				setDateInfo(codeName, codeLen, idx);
				codeName = ' ';
				codeLen = 0;
				time = false;
				break;
			}//// end of switch
		}////////// end of for

		// Stores a run that reaches the end of the pattern, because no separator followed it to
		// trigger the default branch.
		setDateInfo(codeName, codeLen, idx);
	}/////////////// end of method

	/**
	 * Both 'H' and 'h' land in the hour slot and 'S' in milliseconds; any other character,
	 * including the blank placeholder, changes nothing.
	 */
	private void setDateInfo(char codeName, int codeLen, int idx) {
		switch (codeName) {
		case 'H':
			setHour(idx, codeLen);
			return;
		case 'M':
			setMonth(idx, codeLen);
			return;
		case 'S':
			setMillisecond(idx, codeLen);
			return;
		case 'd':
			setMday(idx, codeLen);
			return;
		case 'h':
			setHour(idx, codeLen);
			return;
		case 'm':
			setMinute(idx, codeLen);
			return;
		case 's':
			setSecond(idx, codeLen);
			return;
		case 'y':
			setYear(idx, codeLen);
			return;
		default:
			return;
		}
	}
}
