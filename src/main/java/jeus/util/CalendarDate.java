/*
 * Holds a date and a time of day in milliseconds and renders them through a pattern: getLogTime
 * splits times, set by setTimeOfDay, into hour, minute, second and millisecond. It then gathers
 * each run of one pattern letter, lets sprintf print the matching field zero-padded to the run's
 * length, and copies every other character as it stands.
 */
package jeus.util;

class CalendarDate
{
	private int year;	// year
	private int month;	// month
	private int mday;	// date
	private int hour;	// hour
	private int minute;	// minute
	private int second;	// second
	private int millisecond;	// millisecond
	private int times;	// times

	public CalendarDate(){}

	public CalendarDate(int year, int mon, int date)
	{
		this.year = year; month = mon; mday = date;
	}

	public int getYear()
	{
		return year;
	}

	public int getMonth()
	{
		return month;
	}

	public int getDate()
	{
		return mday;
	}

	public void setTimeOfDay(int x)
	{
		times = x;
	}

	public String getLogTime(String form)
	{
		// Example: times 3723004 gives hour 1, minute 2, second 3 and millisecond 4, so the form
		// HH:mm:ss.SSS yields 01:02:03.004.
		hour = times / 3600000;
		millisecond = times % 3600000;

		minute = millisecond / 60000;
		millisecond = millisecond % 60000;
		second = 0;
		if(millisecond != 0)
		{
			second = millisecond / 1000;
			millisecond = millisecond % 1000;
		}

		char ch, ch1 = ' ';
		int cou = 0;

		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < form.length(); i++)
		{
			ch = form.charAt(i);
			// A different letter ends the current run, so HHmm prints the hour and then the
			// minute.
			if(ch != ch1 && cou > 0)
			{
				sb.append(sprintf(ch1, cou));
				cou = 0;
				ch1 = ' ';
			}
			switch(ch)
			{
			case 'M':
				ch1 = ch;
				cou++;
				break;
			case 'm':
				ch1 = ch;
				cou++;
				break;
			case 'S':
				ch1 = ch;
				cou++;
				break;
			case 's':
				ch1 = ch;
				cou++;
				break;
			case 'H':
				ch1 = ch;
				cou++;
				break;
			case 'h':
				ch1 = ch;
				cou++;
				break;
			case 'd':
				ch1 = ch;
				cou++;
				break;
			case 'y':
				ch1 = ch;
				cou++;
				break;
			default:
				sb.append(sprintf(ch1, cou));
				sb.append(ch);
				cou = 0;
				ch1 = ' ';
				break;
			}
		}
		sb.append(sprintf(ch1, cou));

		return sb.toString();
	}

	private final String sprintf(char chs, int cou)
	{
		StringBuffer sb = null;

		switch(chs)
		{
		case 'y':
			sb = new StringBuffer(Integer.toString(year));
			break;
		case 'M':
			sb = new StringBuffer(Integer.toString(month));
			break;
		case 'm':
			sb = new StringBuffer(Integer.toString(minute));
			break;
		case 's':
			sb = new StringBuffer(Integer.toString(second));
			break;
		case 'S':
			sb = new StringBuffer(Integer.toString(millisecond));
			break;
		case 'd':
			sb = new StringBuffer(Integer.toString(mday));
			break;
		case 'h':
			// Hours above 12 lose 12, so 13 prints as 1; the case then falls through to print like
			// H.
			if(hour > 12)
			{
				hour = hour - 12;
			}
		case 'H':
			sb = new StringBuffer(Integer.toString(hour));
			break;
		default:
			sb = new StringBuffer();
		}

		// Pads with leading zeros up to the run length but never truncates: year 2024 under yy
		// still prints 2024.
		for(int i = sb.length(); i < cou; i++)
		{
			sb.insert(0, 0);
		}

		return sb.toString();
	}
}
