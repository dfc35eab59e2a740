/*
 * Parses the text fields of a calendar schedule into value sets, then walks a calendar forward one
 * field at a time to find the next allowed whole second. The raw field texts, time zone, start and
 * end are the serialized state. The parsed sets are transient: the constructor builds them, and
 * readResolve builds them again after deserialization. getInitialExpirationTime and
 * getNextExpirationTime both go through next, which gives null past the end date, past year 2999,
 * or when no allowed year is left. getScheduleExpressionAsString joins the fields with '#', and
 * valueOf splits that text back into an equal instance.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.ejb.ScheduleExpression;

/**
 * The expirations of a calendar timer: the times its ScheduleExpression allows (EJB 3.1 calendar
 * syntax: "*", values, lists, ranges, increments "x/y", month and day names, "Last", "-n",
 * "1st Mon" ... in the expression's time zone, between its start and end). When both day of month
 * and day of week are restricted, a day matches either of them, as in cron.
 */
public class ScheduleExpressionInterpretor implements ExpirationTimeCalculator, Serializable {
	private static final long serialVersionUID = 1L;
	private static final String[] MONTHS = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct",
			"nov", "dec" };
	private static final String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	/**
	 * The year field cannot go above this value, and next gives up once its search reaches a later
	 * year.
	 */
	private static final int MAX_YEAR = 2999;

	/**
	 * Normalized field texts. With timezone, start and end they are the serialized state, and
	 * every parsed set is rebuilt from them.
	 */
	private final String second, minute, hour, dayOfMonth, month, dayOfWeek, year, timezone;
	private final Date start, end;

	/**
	 * Each set is indexed by the field's own values: seconds and minutes 0-59, hours 0-23, months
	 * 1-12 with index 0 unused, and days of week 0-6 with Sunday as 0.
	 */
	private transient BitSet seconds, minutes, hours, months, daysOfWeek;
	/**
	 * Day-of-month terms stay as lowercase text. Terms such as 'last' or '2nd mon' depend on the
	 * month being tested, so matchesDayOfMonth interprets them for each date.
	 */
	private transient String[] dayOfMonthTerms;
	private transient BitSet years;
	/**
	 * True when the year is '*'. In that case years stays null and next never reads it.
	 */
	private transient boolean anyYear;

	public ScheduleExpressionInterpretor(ScheduleExpression ex) {
		this(ex.getSecond(), ex.getMinute(), ex.getHour(), ex.getDayOfMonth(), ex.getMonth(), ex.getDayOfWeek(),
				ex.getYear(), ex.getTimezone(), ex.getStart(), ex.getEnd());
	}

	private ScheduleExpressionInterpretor(String second, String minute, String hour, String dayOfMonth, String month,
			String dayOfWeek, String year, String timezone, Date start, Date end) {
		// A missing or blank second, minute or hour defaults to 0, and the other fields default to
		// '*'. An empty expression therefore fires every day at 00:00:00. Inner whitespace
		// collapses to one space, so '1st   Mon' becomes '1st Mon'.
		this.second = norm(second, "0");
		this.minute = norm(minute, "0");
		this.hour = norm(hour, "0");
		this.dayOfMonth = norm(dayOfMonth, "*");
		this.month = norm(month, "*");
		this.dayOfWeek = norm(dayOfWeek, "*");
		this.year = norm(year, "*");
		this.timezone = timezone == null || timezone.trim().length() == 0 ? null : timezone.trim();
		this.start = start;
		this.end = end;
		// Parsing here makes a malformed field fail at construction, with IllegalArgumentException
		// or NumberFormatException, rather than at the first expiration.
		parse();
	}

	/** Reads the text made by getScheduleExpressionAsString. */
	public static ScheduleExpressionInterpretor valueOf(String text) {
		// The limit -1 keeps trailing empty fields. A text with no start and no end therefore
		// still splits into ten parts.
		String[] f = text.split("#", -1);
		if (f.length < 10)
			throw new IllegalArgumentException("not a schedule: " + text);
		return new ScheduleExpressionInterpretor(f[0], f[1], f[2], f[3], f[4], f[5], f[6],
				f[7].length() == 0 ? null : f[7], f[8].length() == 0 ? null : new Date(Long.parseLong(f[8])),
				f[9].length() == 0 ? null : new Date(Long.parseLong(f[9])));
	}

	private static String norm(String s, String dflt) {
		return s == null || s.trim().length() == 0 ? dflt : s.trim().replaceAll("\\s+", " ");
	}

	public ScheduleExpression toScheduleExpression() {
		ScheduleExpression ex = new ScheduleExpression().second(second).minute(minute).hour(hour)
				.dayOfMonth(dayOfMonth).month(month).dayOfWeek(dayOfWeek).year(year);
		if (timezone != null)
			ex.timezone(timezone);
		return ex.start(start).end(end);
	}

	public String getScheduleExpressionAsString() {
		// The order here must match the indexes valueOf reads. Start and end are written as epoch
		// milliseconds, and an absent time zone, start or end is written as an empty field.
		return second + "#" + minute + "#" + hour + "#" + dayOfMonth + "#" + month + "#" + dayOfWeek + "#" + year
				+ "#" + (timezone == null ? "" : timezone) + "#" + (start == null ? "" : start.getTime()) + "#"
				+ (end == null ? "" : end.getTime());
	}

	public String getScheduleExpressionAsDebugString() {
		return "second=" + second + ", minute=" + minute + ", hour=" + hour + ", dayOfMonth=" + dayOfMonth
				+ ", month=" + month + ", dayOfWeek=" + dayOfWeek + ", year=" + year
				+ (timezone != null ? ", timezone=" + timezone : "") + (start != null ? ", start=" + start : "")
				+ (end != null ? ", end=" + end : "");
	}

	public String toString() {
		return "schedule[" + getScheduleExpressionAsDebugString() + "]";
	}

	private void parse() {
		seconds = parseField(second, 0, 59, null, true);
		minutes = parseField(minute, 0, 59, null, true);
		hours = parseField(hour, 0, 23, null, true);
		months = parseField(month, 1, 12, MONTHS, false);
		// Every '7' becomes '0' before parsing, so both 0 and 7 mean Sunday.
		daysOfWeek = parseField(dayOfWeek.replace('7', '0'), 0, 6, DAYS, false);
		// Day of month is split on commas only. Each term's shape is checked now, but the term is
		// interpreted per date later.
		dayOfMonthTerms = dayOfMonth.toLowerCase(Locale.ENGLISH).split(",");
		anyYear = year.equals("*");
		if (!anyYear)
			years = parseField(year, 1900, MAX_YEAR, null, false);
		for (String term : dayOfMonthTerms)
			checkDayOfMonthTerm(term.trim());
	}

	private Object readResolve() {
		parse();
		return this;
	}

	private static BitSet parseField(String text, int min, int max, String[] names, boolean increments) {
		BitSet set = new BitSet(max + 1);
		for (String term : text.toLowerCase(Locale.ENGLISH).split(",")) {
			term = term.trim();
			if (term.equals("*")) {
				set.set(min, max + 1);
			} else if (term.indexOf('/') >= 0) {
				if (!increments)
					throw new IllegalArgumentException("increments are not allowed in " + text);
				String[] p = term.split("/");
				int from = p[0].trim().equals("*") ? min : value(p[0].trim(), min, max, names);
				int step = Integer.parseInt(p[1].trim());
				if (step <= 0)
					throw new IllegalArgumentException("bad increment in " + text);
				for (int v = from; v <= max; v += step)
					set.set(v);
			} else if (term.indexOf('-') > 0) {
				String[] p = term.split("-");
				int a = value(p[0].trim(), min, max, names), b = value(p[1].trim(), min, max, names);
				if (a <= b) {
					set.set(a, b + 1);
				} else {
					set.set(a, max + 1);
					set.set(min, b + 1);
				}
			} else {
				set.set(value(term, min, max, names));
			}
		}
		return set;
	}

	/**
	 * A name matches by prefix on the lowercased term and maps to its index plus min. So 'mar' on
	 * months (min 1) gives 3, and 'wed' on days (min 0) gives 3. Any other text must parse as an
	 * integer within min..max.
	 */
	private static int value(String s, int min, int max, String[] names) {
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (s.startsWith(names[i]))
					return i + min;
			}
		}
		int v = Integer.parseInt(s);
		if (v < min || v > max)
			throw new IllegalArgumentException(s + " is out of range " + min + "-" + max);
		return v;
	}

	private static void checkDayOfMonthTerm(String term) {
		// Accepts only the shapes matchesDayOfMonth handles: '*', 'last', '-1' to '-7', a number,
		// a range of numbers, or an ordinal or 'last' followed by a day name.
		if (term.equals("*") || term.equals("last") || term.matches("-[1-7]") || term.matches("\\d+")
				|| term.matches("\\d+\\s*-\\s*\\d+") || term.matches("(1st|2nd|3rd|4th|5th|last)\\s+[a-z]{3}.*"))
			return;
		throw new IllegalArgumentException("bad day of month: " + term);
	}

	private boolean dayOfMonthRestricted() {
		return !dayOfMonth.equals("*");
	}

	private boolean dayOfWeekRestricted() {
		return !dayOfWeek.equals("*");
	}

	/**
	 * When both fields are restricted, a date matches if either matches. When only day of week is
	 * restricted, or neither field is, the day-of-week set decides, and it holds all days for '*'.
	 */
	private boolean dayMatches(Calendar c) {
		boolean dom = matchesDayOfMonth(c);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 lines it up with the
		// set's Sunday-0 indexes.
		boolean dow = daysOfWeek.get(c.get(Calendar.DAY_OF_WEEK) - 1);
		if (dayOfMonthRestricted() && dayOfWeekRestricted())
			return dom || dow;
		if (dayOfMonthRestricted())
			return dom;
		return dow;
	}

	private boolean matchesDayOfMonth(Calendar c) {
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The month's actual length, such as 28, 29, 30 or 31, anchors 'last', '-n' and the
		// last-weekday terms.
		int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (String term : dayOfMonthTerms) {
			term = term.trim();
			if (term.equals("*"))
				return true;
			if (term.equals("last")) {
				if (day == last)
					return true;
			} else if (term.matches("-[1-7]")) {
				// '-n' counts back from the last day: in a 31-day month '-3' matches day 28.
				if (day == last + Integer.parseInt(term))
					return true;
			} else if (term.matches("\\d+")) {
				if (day == Integer.parseInt(term))
					return true;
			} else if (term.matches("\\d+\\s*-\\s*\\d+")) {
				String[] p = term.split("-");
				int a = Integer.parseInt(p[0].trim()), b = Integer.parseInt(p[1].trim());
				// A range whose start is after its end wraps over the month end. For example,
				// '28-3' matches day 28 through the last day and days 1 to 3.
				if (a <= b ? (day >= a && day <= b) : (day >= a || day <= b))
					return true;
			} else {
				// Ordinal form such as '2nd mon': p[0] is the ordinal or 'last', and p[1] is the
				// day name, read by prefix through value.
				String[] p = term.split("\\s+");
				int dow = value(p[1], 0, 6, DAYS);
				if (c.get(Calendar.DAY_OF_WEEK) - 1 != dow)
					continue;
				if (p[0].equals("last")) {
					// The last such weekday is the one with no same weekday seven days later in
					// the month. For example, day 27 of a 31-day month qualifies, since 27 + 7 =
					// 34 > 31.
					if (day + 7 > last)
						return true;
				} else {
					int nth = p[0].charAt(0) - '0';
					// Days 1-7 hold the first occurrence of a weekday, days 8-14 the second, and
					// so on. Day 10 gives (9 / 7) + 1 = 2, which matches '2nd'.
					if ((day - 1) / 7 + 1 == nth)
						return true;
				}
			}
		}
		return false;
	}

	private Calendar calendar() {
		// A new calendar is made on each call, in the schedule's time zone or else the server
		// default.
		return new GregorianCalendar(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
	}

	public Date getInitialExpirationTime(Date from) {
		// Starting one second early lets next, which searches strictly after, return a matching
		// whole second at from itself. A later start date moves the search to start instead.
		Date after = new Date(from.getTime() - 1000);
		if (start != null && start.after(after))
			after = new Date(start.getTime() - 1000);
		return next(after);
	}

	public Date getNextExpirationTime(Date current) {
		if (current == null)
			return null;
		return next(current);
	}

	/** The first matching time strictly after the given one (at whole seconds). */
	private Date next(Date after) {
		// Truncating the milliseconds and adding one second gives the first whole second after the
		// given time. Each pass tests fields from year down to second. On a mismatch it zeroes the
		// smaller fields and steps the failing field by one, so the next pass begins at the
		// earliest candidate of the next unit. For example, with hour 9, minute 0 and second 0,
		// starting at 10:15:20 on a matching day, the hour steps to 11:00:00, then hour by hour
		// into the next day, and the search stops at 09:00:00.
		Calendar c = calendar();
		c.setTime(after);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.SECOND, 1);
		// The search is capped at one million passes, and reaching the cap also gives null.
		for (int guard = 0; guard < 1000000; guard++) {
			int y = c.get(Calendar.YEAR);
			if (y > MAX_YEAR)
				return null;
			if (end != null && c.getTime().after(end))
				return null;
			if (!anyYear && !years.get(y)) {
				int ny = years.nextSetBit(y + 1);
				if (ny < 0)
					return null;
				// Jumps straight to 1 January 00:00:00 of the next allowed year.
				c.set(ny, Calendar.JANUARY, 1, 0, 0, 0);
				continue;
			}
			if (!months.get(c.get(Calendar.MONTH) + 1)) {
				// The day is reset to 1 before the month is added, so the step lands on the first
				// of the next month.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.MONTH, 1);
				continue;
			}
			if (!dayMatches(c)) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.DAY_OF_MONTH, 1);
				continue;
			}
			if (!hours.get(c.get(Calendar.HOUR_OF_DAY))) {
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.HOUR_OF_DAY, 1);
				continue;
			}
			if (!minutes.get(c.get(Calendar.MINUTE))) {
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.MINUTE, 1);
				continue;
			}
			if (!seconds.get(c.get(Calendar.SECOND))) {
				c.add(Calendar.SECOND, 1);
				continue;
			}
			return c.getTime();
		}
		return null;
	}
}
