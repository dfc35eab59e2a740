/*
 * Schedule expressions are built in UTC, and each test checks the next expiration the interpretor
 * computes from a given instant. The cases cover month-end rules, a year limit that yields null, a
 * round trip through the text form, and fixed-interval timers.
 */
package jeus.ejb.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.ejb.ScheduleExpression;

import org.junit.Test;

/**
 * The expirations of calendar timers (EJB 3.1 schedule expressions) and of interval timers.
 */
public class ScheduleExpressionInterpretorTest {
	/**
	 * Parses in UTC so the expected dates line up with UTC schedules, whatever the JVM's default
	 * zone is.
	 */
	private static Date at(String s) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.parse(s);
	}

	private static ScheduleExpression utc() {
		return new ScheduleExpression().timezone("UTC");
	}

	@Test
	public void everyFifteenMinutes() throws Exception {
		ScheduleExpressionInterpretor i = new ScheduleExpressionInterpretor(utc().hour("*").minute("*/15"));
		assertEquals(at("2012-03-04 10:15:00"), i.getNextExpirationTime(at("2012-03-04 10:07:30")));
		assertEquals(at("2012-03-04 11:00:00"), i.getNextExpirationTime(at("2012-03-04 10:45:00")));
	}

	@Test
	public void lastFridayOfTheMonthAtNoon() throws Exception {
		ScheduleExpressionInterpretor i = new ScheduleExpressionInterpretor(utc().dayOfMonth("Last Fri").hour("12"));
		// From 2012-03-04, the last Friday of March is the 30th. Asked at that exact expiration,
		// the next is the last Friday of April, the 27th.
		assertEquals(at("2012-03-30 12:00:00"), i.getNextExpirationTime(at("2012-03-04 00:00:00")));
		assertEquals(at("2012-04-27 12:00:00"), i.getNextExpirationTime(at("2012-03-30 12:00:00")));
	}

	@Test
	public void weekdaysByNameAndYearsEnd() throws Exception {
		ScheduleExpressionInterpretor i = new ScheduleExpressionInterpretor(
				utc().dayOfWeek("Mon-Fri").hour("9").minute("30").year("2012"));
		// Saturday 2012-12-29: the next weekday is Monday the 31st; then no more in 2012
		assertEquals(at("2012-12-31 09:30:00"), i.getNextExpirationTime(at("2012-12-29 10:00:00")));
		// The year field limits the schedule to 2012, so after its last expiration there is none
		// and null is returned.
		assertNull(i.getNextExpirationTime(at("2012-12-31 09:30:00")));
	}

	@Test
	public void theTextFormSurvivesARoundTrip() throws Exception {
		// dayOfMonth -1 means one day before the month's last day. February 2012 has 29 days, so
		// that is the 28th.
		ScheduleExpressionInterpretor i = new ScheduleExpressionInterpretor(utc().month("Feb").dayOfMonth("-1").hour("0"));
		// Rebuilt from the string form; the copy must compute the same expiration as the original.
		ScheduleExpressionInterpretor j = ScheduleExpressionInterpretor.valueOf(i.getScheduleExpressionAsString());
		assertEquals(at("2012-02-28 00:00:00"), j.getNextExpirationTime(at("2012-01-01 00:00:00")));
	}

	@Test
	public void intervalTimers() throws Exception {
		IntervalDurationInterpretor every = new IntervalDurationInterpretor(60000);
		assertEquals(at("2012-01-01 00:01:00"), every.getNextExpirationTime(at("2012-01-01 00:00:00")));
		// An interval of 0 ms yields no next expiration.
		assertNull(new IntervalDurationInterpretor(0).getNextExpirationTime(at("2012-01-01 00:00:00")));
	}
}
