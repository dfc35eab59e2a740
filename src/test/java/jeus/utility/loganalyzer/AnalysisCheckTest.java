package jeus.utility.loganalyzer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jeus.utility.loganalyzer.common.TableData;

import org.junit.Test;

/**
 * The rules the log analysis tests each log line against: the day range, the message level, the
 * module (or the web container's message codes) and the access log filters.
 */
public class AnalysisCheckTest {

	@Test
	public void dayAndMessageLevel() {
		assertTrue(AnalysisCheck.checkDate("2024.03.15", 20240301L, 20240315L));
		assertFalse(AnalysisCheck.checkDate("2024.03.16", 20240301L, 20240315L));
		assertFalse(AnalysisCheck.checkDate("[INFO]", 20240301L, 20240315L));
		// a level above 3 counts as 3
		assertTrue(AnalysisCheck.checkMsgLevel("7", 3));
		assertFalse(AnalysisCheck.checkMsgLevel("3", 2));
		assertFalse(AnalysisCheck.checkMsgLevel("x", 3));
	}

	@Test
	public void moduleOrWebContainerMessageCode() {
		assertTrue(AnalysisCheck.checkLocation("[EJBDescriptor]", "3", false));
		assertFalse(AnalysisCheck.checkLocation("[EJBDescriptor]", "2", false));
		assertFalse(AnalysisCheck.checkLocation("[NoSuchModule]", "3", false));
		// the web container's codes: 2000 to 2999 and 9700 to 9799
		assertTrue(AnalysisCheck.checkLocation("[WEB0-2105]", "2", true));
		assertTrue(AnalysisCheck.checkLocation("[WEB0-9750]", "2", true));
		assertFalse(AnalysisCheck.checkLocation("[WEB0-3105]", "2", true));
		assertFalse(AnalysisCheck.checkLocation("[EJBDescriptor]", "2", true));
		assertTrue(AnalysisCheck.checkErrLevel("[E]", "E"));
		assertFalse(AnalysisCheck.checkErrLevel("[W]", "E"));
	}

	private static TableData row(String kind, String field, String op, String content) {
		return new TableData(kind + "|" + field + "|" + op + "|" + content);
	}

	@Test
	public void accessLogFiltersCombineInTheirOrder() {
		Vector filters = new Vector();
		filters.add(row("Include", "CLIENT_IP", "STARTWITH", "10."));
		filters.add(row("Exclude", "STATUS_CODE", "EQUAL", "404"));
		assertTrue(AnalysisCheck.checkData(filters, "10.0.0.1", "/index.jsp", "200"));
		assertFalse(AnalysisCheck.checkData(filters, "10.0.0.1", "/index.jsp", "404"));
		assertFalse(AnalysisCheck.checkData(filters, "192.168.0.1", "/index.jsp", "200"));
		// an Include row after an Exclude row is ORed in: not 404, or a request ending in .jsp
		filters.clear();
		filters.add(row("Exclude", "STATUS_CODE", "EQUAL", "404"));
		filters.add(row("Include", "REQUEST", "ENDWITH", ".jsp"));
		assertTrue(AnalysisCheck.checkData(filters, "192.168.0.1", "/missing.jsp", "404"));
		assertFalse(AnalysisCheck.checkData(filters, "192.168.0.1", "/missing.html", "404"));
		assertFalse(AnalysisCheck.checkData(new Vector(), "10.0.0.1", "/", "200"));
	}
}
