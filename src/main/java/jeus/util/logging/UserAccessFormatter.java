/*
 * Turns HTTP access records into log lines driven by a %-pattern, and parses such lines back into
 * a map of fields. The constructor splits the format into units, each made of literal text
 * followed by a one-letter field code with an optional {param}. checkDelimit then inserts a space
 * or double quote after any field whose following text would not stop that field's scanner, and
 * rewrites logFormat and the "web.accesslog.format" property to match. format walks the units,
 * appending each literal and the request, response or record value for its code, and caches the
 * line on the record under FORMATTER_ID. getLogRecord walks the same units over a line, skipping
 * literals by length and reading each field with a matching find* scanner, so it depends on the
 * delimiters added at construction.
 */
package jeus.util.logging;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.SimpleLogDateFormat;
import jeus.util.properties.JeusNetPropertyValues;

public final class UserAccessFormatter extends AccessFormatter
{
	/**
	 * After construction this holds the rewritten form with inserted delimiters, not the string
	 * passed in.
	 */
	protected String logFormat;
	/**
	 * Units in output order; null when the format yields no units, in which case format returns ""
	 * and getLogRecord returns an empty record's info.
	 */
	protected PatternUnit[] pattern;
	
	/**
	 * Written verbatim for %A, whatever address the request actually arrived on.
	 */
	private static String LOCAL_IP = JeusNetPropertyValues.LOCAL_HOSTADDRESS;
	/**
	 * Renders %T seconds with three decimals, e.g. 1234 ms becomes "1.234"; it is used only inside
	 * the synchronized format.
	 */
	DecimalFormat timeTakenFormatter = new DecimalFormat("0.000");

	private boolean delimiting = true;

	/**
	 * Leaves pattern null, so every access record without a cached line formats as an empty
	 * string.
	 */
	public UserAccessFormatter()
	{
	}

	public UserAccessFormatter(String logFormat)
	{
		super(null);
		this.logFormat = logFormat;
		// Parsing here also sets dateFormat and rewrites logFormat, so both are ready before any
		// format call.
		parseLogFormat();
	}

	/**
	 * One output step: fixedMessage is written first, then the value for pattern. Code ' ' marks
	 * trailing literal text with no field, and param holds the text between braces or null.
	 */
	private class PatternUnit
	{
		char pattern;
		String param;
		String fixedMessage;

		public String toString() {
			return new StringBuffer().append("PatternUnit : fixed[").append(this.fixedMessage).append("] pattern=[").append(this.pattern).append("] param =[").append(this.param).append("]").toString();
		}
	}

	/**
	 * Scans logFormat once: plain characters accumulate in fbuf until a '%', and the character
	 * after it closes a unit that takes fbuf as its literal prefix. For example "%h -
	 * %{User-Agent}i" gives a unit with literal "" and code 'h', then one with literal " - ", code
	 * 'i' and param User-Agent.
	 */
	private void parseLogFormat()
	{
		ArrayList<PatternUnit> p = new ArrayList<PatternUnit>();
		Map cookie = new HashMap();
		Map<String, String> header = new HashMap<String, String>();
		StringBuffer buffer = new StringBuffer();

		StringBuffer fbuf = new StringBuffer();
		int len = logFormat.length(); 
		char ch;
		boolean replace = false;

		for(int i = 0; i < len; ++i)
		{
			ch = logFormat.charAt(i);

			// replace means the previous character was '%', so this one is the field code or the
			// '{' opening a parameter.
			if( replace == true )
			{
				String fstr = fbuf.toString();
				if( fstr == null || fstr.length() == 0 ) fstr = "";
				// The literal is handed to this unit whether or not the unit is kept, so a dropped
				// unit also drops the text before it.
				fbuf = new StringBuffer();

				PatternUnit unit = new PatternUnit();

				if( '{' == ch )
				{
					int j;
					StringBuffer name = new StringBuffer();
					// Collects the parameter name up to the first '}'; j stops at that brace, or
					// at len when there is none.
					for(j = i + 1;j < len;j++)
					{
						if( '}' == logFormat.charAt(j) ) break;
						name.append(logFormat.charAt(j));
					}
					// The code letter must follow the '}'. When the brace is missing or last, the
					// unit falls back to code '{' with no parameter, and i is not advanced, so the
					// name characters are read again as literal text.
					if( j+1 < len )
					{
						j++;
						unit.fixedMessage = fstr;
						unit.pattern = logFormat.charAt(j);
						unit.param = name.toString();
						if( unit.param == null || unit.param.length() == 0 ) unit.param = null;

						// Moves past the name, the brace and the code letter.
						i = j;
					} else {
						unit.fixedMessage = fstr;
						unit.pattern = ch;
						unit.param = null;
					}
				} else {
					unit.fixedMessage = fstr;
					unit.pattern = ch;
					unit.param = null;
				}

				// dateFormat setting
				if( unit.pattern == 't' && dateFormat != null )
				{
					// When dateFormat is already set, a %t parameter replaces the date pattern,
					// with "yyyy.MM.dd HH:mm:ss" as the default. dateFormatString is kept so
					// getLogRecord can reparse dates of the same width.
					String param = unit.param;
					if( param == null || param.length() == 0 ) param = "yyyy.MM.dd HH:mm:ss";
					dateFormat = new SimpleLogDateFormat(param);
					dateFormatString = param;
				}

				replace = false;

				// %i and %c name a header or cookie, so without a {param} the unit is discarded.
				if( unit.pattern  == 'i' && unit.param == null ||
					unit.pattern == 'c' && unit.param == null ) continue;


				p.add(unit);
			} else {
				if( ch == '%' )
				{
					replace = true;
				} else {
					fbuf.append(ch);
				}
			}
		}

		// Text after the last field becomes a unit with code ' ', which writes only its literal.
		String fstr = fbuf.toString();

		if( fstr != null && fstr.length() > 0 )
		{
			PatternUnit unit = new PatternUnit();
			unit.fixedMessage = fstr;
			unit.pattern = ' ';
			unit.param = null;

			p.add(unit);
		}

		// adding delimit string
		checkDelimit(p);

		// checkDelimit has already edited the units in place, so the array holds the delimited
		// form.
		if( p.size() == 0 ) {
			pattern = null;
		} else {
			Object[] temp = p.toArray();
			pattern = new PatternUnit[p.size()];
			for(int ii = 0;ii < p.size();ii++)
			{
				pattern[ii] = (PatternUnit)temp[ii];
			}
		}

		// Guarantees format a date formatter even when the format has no %t.
		if( dateFormat == null )
			dateFormat = new SimpleLogDateFormat("yyyy.MM.dd HH:mm:ss");
	}

	/**
	 * Rebuilds the format string from the units after checkDelimit0 has adjusted each one, so
	 * logFormat and the stored property show the delimiters that format really writes. For example
	 * "%h%m" becomes "%h %m", because an empty literal cannot end a host name.
	 */
	private void checkDelimit(ArrayList p)
	{
		int size = p.size();
		if( size == 0 ) return;

		String newFormat = "";
		for(int i = 0;i < size;i++)
		{
			// Units are adjusted in order; checkDelimit0 may prepend to the next unit's literal,
			// which that unit then sees on its own turn.
			PatternUnit unit = checkDelimit0(p, i);

			if( unit.pattern == ' ' )
			{
				newFormat = new StringBuffer().append(newFormat).append(unit.fixedMessage).toString();
			} else if( unit.param != null ) {
				newFormat = new StringBuffer().append(newFormat).append(unit.fixedMessage).append("%{").append(unit.param).append("}").append(unit.pattern).toString();
			} else {
				newFormat = new StringBuffer().append(newFormat).append(unit.fixedMessage).append("%").append(unit.pattern).toString();
			}
		}

		logFormat = newFormat;

		// Adds to the existing property map rather than replacing it.
		Map props = getProperty();
		if( props == null ) props = new HashMap();
		props.put("web.accesslog.format", newFormat);

		setProperty(props);
	}

	/**
	 * Decides whether the literal after cur can mark where cur's value ends; if not, it prepends a
	 * space, or a closing double quote when cur has a parameter. It then gives each parameterized
	 * unit other than %t an opening quote at the end of its own literal. For "%{X}i end" the
	 * literals become "\"" and "\" end", so the header value is written inside quotes.
	 */
	private PatternUnit checkDelimit0(ArrayList p, int i)
	{
		PatternUnit cur = (PatternUnit)p.get(i);
		PatternUnit prev  = null;
		PatternUnit next = null;

		if( i > 0 ) prev = (PatternUnit)p.get(i-1);
		if( i < p.size() - 1 ) next = (PatternUnit)p.get(i+1);

		// The last unit has no successor; a null delimitString counts as delimited because the
		// line ends there.
		String delimitString = next == null ? null:next.fixedMessage;

		if( isDelimiter(cur.pattern, delimitString, cur.param == null ? false:true) == false )
		{
			if( next != null )
			{
				// %U directly followed by %q stays joined: format writes "?query" right after the
				// URI, and getLogRecord's %U scanner reads both and splits them at '?'.
				if( cur.pattern == 'U' && next != null && next.pattern == 'q' ) {

				} else {
					// 고정 문자열 앞에 whitespace(파라미터가 있으면 double quote)를 붙인다.
					if( cur.param == null ) {
						next.fixedMessage = new StringBuffer().append(" ").append(next.fixedMessage).toString();
					} else {
						next.fixedMessage = new StringBuffer().append("\"").append(next.fixedMessage).toString();
					}
				}
			}
		} 

		// A %t unit never gets an opening quote, even with a parameter.
		if( cur.pattern == 't' )
		{

		} else {
			// Checks the trimmed end, so a literal that already ends in a quote, such as one just
			// given a closing quote for the previous unit, gets no second one.
			if( cur.param != null && cur.fixedMessage.trim().endsWith("\"") == false )
			{
				cur.fixedMessage = new StringBuffer().append(cur.fixedMessage).append("\"").toString();
			}
		}

		return cur;
	}

	/**
	 * True when the first character of delimitString would stop the scanner getLogRecord uses for
	 * this code, so the value and the next literal can be told apart. %t and %l have a fixed width
	 * (date pattern length, one character) and need no stop character. For the other codes an
	 * empty literal counts as no delimiter.
	 */
	private boolean isDelimiter(char pattern, String delimitString, boolean param_exist)
	{
		if( delimitString == null ) return true;

		if( pattern == ' ' || pattern == 't' || pattern == 'l' ) return true;
			
		if( delimitString.length() == 0 ) return false;

		char delimit = delimitString.charAt(0);

		switch(pattern)
		{
			case 'a':
			case 'A':
				// For example, after %a a literal starting with "." would be read as part of the
				// address, so it is rejected.
				return !isIPAddress(delimit);
			case 'b':
			case 'D':
			case 'p':
			case 'B':
				return !isDigit(delimit);
			case 'h':
				return !isHostname(delimit);
			case 'H':
				return !isProtocol(delimit);
			case 'm':
				return !isLetter(delimit);
			case 'q':
				return isRequestLineDelimiter(delimit);
			case 'l':
				return true;
			case 'u':
			case 'v':
				return isWhitespace(delimit);
			case 'U':
				return isRequestURIDelimiter(delimit);
			case 'S':
				return isWhitespace(delimit);
			case 'T':
				return !isFloatNumber(delimit);
			case 'r':
				// Without a parameter %r is the request line; with one it is a request attribute
				// read up to the next double quote, so the literal, ignoring leading whitespace,
				// must start with one.
				if( param_exist == false )
				{
					return isRequestLineDelimiter(delimit);
				} else {
					delimitString = delimitString.trim();
					if( delimitString.length() == 0 ) return false;
					delimit = delimitString.charAt(0);

					return isDoubleQuote(delimit);
				}
			case 'i':
				delimitString = delimitString.trim();
				if( delimitString.length() == 0 ) return false;
				delimit = delimitString.charAt(0);

				return isDoubleQuote(delimit);
			case 'c':
				delimitString = delimitString.trim();
				if( delimitString.length() == 0 ) return false;
				delimit = delimitString.charAt(0);

				return isDoubleQuote(delimit);
			case 's':
				// Without a parameter %s is the numeric status; with one it is a session attribute
				// in quotes.
				if( param_exist == false ) return !isDigit(delimit);
				delimitString = delimitString.trim();
				if( delimitString.length() == 0 ) return false;
				delimit = delimitString.charAt(0);

				return isDoubleQuote(delimit);
			case ' ':
				return true;
			default:
				// Unknown codes, including '{' from an unclosed parameter, always get a delimiter
				// added.
				return false;
		}
	}

	private boolean isDigit(char delimit)
	{
		return Character.isDigit(delimit);
	}

	private boolean isDoubleQuote(char delimit)
	{
		return delimit == '"';
	}

	private boolean isFloatNumber(char delimit)
	{
		return Character.isDigit(delimit) || delimit == '.';
	}

	private boolean isHostname(char delimit)
	{
		return Character.isLetterOrDigit(delimit) ||
			delimit == '.' ||
			delimit == '_' ||
			delimit == '-';
	}

	private boolean isIPAddress(char delimit)
	{
		return Character.isDigit(delimit) || delimit == '.';
	}

	private boolean isProtocol(char delimit)
	{
		return Character.isLetterOrDigit(delimit) || 
			delimit == '/' || 
			delimit == '.';
	}

	private boolean isLetter(char delimit)
	{
		return Character.isLetter(delimit);
	}

	private boolean isWhitespace(char delimit)
	{
		return Character.isWhitespace(delimit);
	}

	private boolean isRequestLineDelimiter(char delimit)
	{
		return (
			Character.isWhitespace(delimit) ||
			delimit == '\'' ||
			delimit == '"'
		);
	}

	private boolean isRequestURIDelimiter(char delimit)
	{
		return isRequestLineDelimiter(delimit) ||
			delimit == '?';
	}

	/**
	 * Each find* scanner returns the run from start that its predicate accepts, or the text up to
	 * its first stop character; the result may be empty, and start must not exceed msg.length().
	 */
	private String findIPAddress(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isIPAddress(ch) == false ) break;
		}

		return msg.substring(start, i);
	}

	private String findDigit(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isDigit(ch) == false ) break;
		}

		return msg.substring(start, i);
	}

	/** msg의 start위치에 숫자+'.'으로 되어있는 문자열이 있다면 이를 문자열로 반환한다 */
	private String findDouble(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isFloatNumber(ch) == false ) break;
		}

		return msg.substring(start, i);
	}

	/**
	 * Reads a parameterized value up to the closing double quote that checkDelimit placed after
	 * it.
	 */
	private String findAttribute(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isDoubleQuote(ch) == true ) break;
		}

		return msg.substring(start, i);
	}
	private String findHostname(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isHostname(ch) == false ) break;
		}

		return msg.substring(start, i);
	}

	private String findProtocol(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isProtocol(ch) == false ) break;
		}

		return msg.substring(start, i);
	}

	private String findMethod(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isLetter(ch) == false ) break;
		}

		return msg.substring(start, i);
	}

	private String findRequestURI(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isRequestURIDelimiter(ch) == true ) break;
		}

		return msg.substring(start, i);
	}

	/**
	 * Uses the URI stop set, so it ends at the next '?', whitespace or quote.
	 */
	private String findQueryString(String msg, int start)
	{
		return findRequestURI(msg, start);
	}

	private String findRequestLine(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isRequestLineDelimiter(ch) == true ) break;
		}

		return msg.substring(start, i);
	}

	private String findToken(String msg, int start)
	{
		int i = 0, len = msg.length();
		char ch;

		for(i = start;i < len;++i)
		{
			ch = msg.charAt(i);
			if( isWhitespace(ch) == true ) break;
		}

		return msg.substring(start, i);
	}

	public synchronized String format(LogRecord r)
	{
		if( r instanceof JeusAccessRecord )
		{
			JeusAccessRecord record = (JeusAccessRecord)r;

			HttpServletRequestImpl request = record.getRequest();
			HttpServletResponseImpl response = record.getResponse();

			String formattedMessage = record.getFormattedMessage(FORMATTER_ID);

			if( formattedMessage != null ) {
				return formattedMessage;
			}

			if( pattern == null ) return "";

			StringBuffer text = new StringBuffer();

			String value = null;
			Object obj = null;

			for(int i = 0;i < pattern.length; ++i)
			{
				PatternUnit unit = pattern[i];
				char ch = unit.pattern;

				// The literal goes first, so delimiters added by checkDelimit surround the value.
				text.append(unit.fixedMessage);

				if( ch == 't' ) { // 날짜
					Date dat = new Date();
					dat.setTime(record.getMillis());
					text.append(dateFormat.format(dat));
				} else if( ch == 'a' ) { // client의 IP address 혹은 host명
					text.append(request.getRemoteAddr());
				} else if( ch == 'A' ) { // server의 IP address(not host name)
					text.append(LOCAL_IP);
				} else if( ch == 'b' ) {
					// %b writes "-" for zero or unknown length, while %B writes 0; getLogRecord
					// reads "-" back as 0.
					int length = response.getContentLength();
					if( length <= 0 ) {
						value = "-";
					} else {
						value = new StringBuffer().append("").append(length).toString();
					}
					text.append(value);
				} else if( ch == 'B' ) { // response의 length
					int length = response.getContentLength();
					if( length < 0 ) length = 0;
					text.append(length);
				} else if( ch == 'h' ) {
					text.append(request.getRemoteHost());
				} else if( ch == 'H' ) { // HTTP 프로토콜
					text.append(request.getProtocol());
				} else if( ch == 'l') { // identification check는 -로 표시함
					text.append("-");
				} else if( ch == 'm' ) { // host의 request method
					text.append(request.getMethod());
				} else if( ch == 'p' ) { // server의 포트번호
					text.append(request.getServerPort());
				} else if( ch == 'D' ) { // request를 처리하는데 걸린 시간에 대한 milli second
					text.append(record.getProcessingTime());
				} else if( ch == 'q' ) {
					// With a query, writes "?" plus the query; without one, writes "-" only when
					// the unit has literal text, so %U%q leaves nothing after the URI.
					String query = request.getQueryString();
					if( query != null ) {
						value = new StringBuffer().append("?").append(query).toString();
					} else {
						if( unit.fixedMessage.length() > 0 ) {
							value = "-";
						} else {
							value = "";
						}
					}
					text.append(value);
				} else if( ch == 'r' ) {
					if( unit.param == null ) {
						// request 라인을 기록. 즉 method, uri, protocol을 그대로 기록함
						text.append(request.getMethod());
						text.append(' ');
						value = request.getRequestURI();
						if( value == null ) value = "-";
						text.append(value);
						String query = request.getQueryString();
						if( query != null ) {
							text.append('?');
							text.append(query);
						}
						text.append(' ');
						text.append(request.getProtocol());
					} else {
						// The attribute is written through its toString; a missing one writes
						// nothing between the quotes.
						obj = request.getAttribute(unit.param);
						text.append(obj == null ? "" : obj);
					}
				} else if( ch == 'S' ) {
					// getSession(false) does not create a session, so logging never starts one.
					if( request.getSession(false) != null ) {
						String sid = request.getSession(false).getId();
						if( sid == null ) sid = "-";
						text.append(sid);
					} else {
						text.append("-");
					}
				} else if( ch == 's' ) {
					if( unit.param == null ) {
						// 응답코드를 기록
						text.append(response.getStatus());
					} else {
						// With no session nothing is written, not even an empty value.
						HttpSession sess = request.getSession(false);
						if( null != sess )
						{
							obj = sess.getAttribute(unit.param);
							text.append(obj == null ? "" : obj);
						}
					}
				} else if( ch == 'T' ) { // 요청을 처리하는데 걸린 시간(초)
					// E.g. 2500 ms is written as "2.500".
					text.append(timeTakenFormatter.format(record.getProcessingTime()/1000.0));
				} else if( ch == 'u' ) { // 사용자 이름을 찍음
					value = request.getRemoteUser();
					if( value == null ) value = "-";
					text.append(value);
				} else if( ch == 'U' ) { // 사용자가 request 한 URI를 query string없이 기록
					value = request.getRequestURI();
					if( value == null ) value = "-";
					text.append(value);
				} else if( ch == 'v' ) {
					value = request.getServerName();
					if( value == null ) value = "-";
					text.append(value);
				} else if( ch == 'i' ) {
					obj = request.getHeader(unit.param);
					text.append(obj == null ? "" : obj);
				} else if( ch == 'c' ) {
					// Takes the first cookie with this name; no cookies or no match writes
					// nothing.
					Cookie[] c = request.getCookies();

					value = null;
					for(int k = 0;c != null && k < c.length;++k)
					{
						if( unit.param.equals(c[k].getName()) ) {
							value = c[k].getValue();
							break;
						}
					}
					if( value == null ) value = "";

					text.append(value);
				} else if( ch == ' ' ) {

				} else {
					// An unknown code is written as "???x???" with the code letter in the middle.
					value = new StringBuffer().append("???").append(ch).append("???").toString();
					text.append(value);
				}
			}

			// Every line ends with lineSeparator before it is cached.
			text.append(lineSeparator);

			formattedMessage = text.toString();

			record.setFormattedMessage(FORMATTER_ID, formattedMessage);

			return formattedMessage;
		} else {
			// Records of any other type go to the plain formatter.
			return SimpleFormatter.formatLogRecord(this, r, null, true);
		}
	}

	/**
	 * Rebuilds a field map from a line written with this format. The line is assumed to match:
	 * literals are skipped by length, not compared, and each field is read with the scanner whose
	 * stop set checkDelimit relied on. Fields absent from the format stay null or -1.
	 */
	public Map getLogRecord(String message) throws ParseException
	{
		if( pattern == null ) return new JeusAccessRecord(Level.INFO, "").getLogInfo();

		// Created once on first use, with the same pattern string used for writing.
		if( dateFormat2 == null ) dateFormat2 = new SimpleDateFormat(dateFormatString);

		Date date = null;
		String localIP = null;
		String remoteIP = null;
		int contentLength = -1;
		String remoteHostname = null;
		String protocol = null;
		String method = null;
		int serverPort = -1;
		String status = null;
		long processingTime = -1;
		String query = null;
		String uri = null;
		String sessionId = null;
		String remoteUser = null;
		String serverName = null;
		HashMap sessionAttributes = new HashMap();
		HashMap requestAttributes = new HashMap();
		HashMap cookieValues = new HashMap();
		HashMap headerValues = new HashMap();
		// Shadows the date formatter field and holds the raw date text as it appears in the line.
		String dateFormat = null;

		int pos = 0;
		int k;
		char ch;
	
		for(int i = 0;i < pattern.length;++i)
		{
			try {
				// Skips the literal before the field by its length.
				k = pattern[i].fixedMessage.length();
				pos += k;

				ch = pattern[i].pattern;

					if( ch == ' ') {
						continue;
					} else if( ch == 'a' ) {
						remoteIP = findIPAddress(message, pos);
						pos += remoteIP.length();
					} else if( ch == 'A' ) {
						localIP = findIPAddress(message, pos);
						pos += localIP.length();
					} else if( ch == 't' ) {
						// Dates are read by width: the pattern string's length is taken as the
						// text length, e.g. 19 characters for "yyyy.MM.dd HH:mm:ss", so every
						// element of the pattern must print as wide as its letters.
						k = dateFormatString.length();
						String d = message.substring(pos, pos+k);
						dateFormat = d;
						date = dateFormat2.parse(d);

						pos += k;
					} else if( ch == 'b' ) {
						// Matches the "-" that %b writes for no content.
						if( message.charAt(pos) == '-' ) {
							contentLength = 0;
							pos += 1;
						} else {
							String num = findDigit(message, pos);
							pos += num.length();

							try {
								contentLength = Integer.parseInt(num);
							} catch(Exception e) { e.printStackTrace(); }
						}
					} else if( ch == 'B' ) {
						String num = findDigit(message, pos);
						pos += num.length();
						try {
							contentLength = Integer.parseInt(num);
						} catch(Exception e) { e.printStackTrace(); };
					} else if( ch == 'c' ) {
						String name = pattern[i].param;
						String value = findAttribute(message, pos);
						pos += value.length();

						cookieValues.put(name, value);
					} else if( ch == 'D' ) { // millisecond
						String time = findDigit(message, pos);

						try {
							processingTime = Long.parseLong(time);
						} catch(Exception e) { }

						pos += time.length();
					} else if( ch == 'h' ) {
						remoteHostname = findHostname(message, pos);
						pos += remoteHostname.length();
					} else if( ch == 'H' ) {
						protocol = findProtocol(message, pos);
						pos += protocol.length();
					} else if( ch == 'i' ) {
						String name = pattern[i].param;
						String value = findAttribute(message, pos);
						pos += value.length();

						headerValues.put(name, value);
					} else if( ch == 'l' ) {
						// %l always writes a single "-".
						pos += 1;
					} else if( ch == 'm' ) {
						method = findMethod(message, pos);
						pos += method.length();
					} else if( ch == 'p' ) {
						String port = findDigit(message, pos);
						pos += port.length();
						try {
							serverPort = Integer.parseInt(port);
						} catch(Exception e) { }
					} else if( ch == 'q' ) {
						// An empty literal means %q came straight after %U, whose scanner already
						// took the query, so nothing is read here.
						if( pattern[i].fixedMessage.length() > 0 ) {
							query = findQueryString(message, pos);
							pos += query.length();

							if( query.startsWith("?") ) {
								query = query.substring(1);
							}
						}
					} else if( ch == 's' ) {
						if( pattern[i].param == null ) {
							status = findDigit(message, pos);
							pos += status.length();
						} else {
							String name = pattern[i].param;
							String value = findAttribute(message, pos);
							pos += value.length();
							sessionAttributes.put(name, value);
						}
					} else if( ch == 'r' ) {
						// Reads "METHOD URI[?query] PROTOCOL" as format writes it, stepping over
						// the single space after the method and after the URI.
						if( pattern[i].param == null ) {
							method = findMethod(message, pos); // method name
							pos += method.length();
							++pos; // skip delimiting character
							uri = findRequestLine(message, pos); // uri query string

							// A '?' after the first character splits the query from the path:
							// "/a?x=1" gives uri "/a" and query "x=1".
							int j = uri.indexOf('?');

							pos += uri.length();
							++pos; // skip delimiting character
							if( j > 0 ) {
								query = uri.substring(j + 1);
								uri = uri.substring(0, j);
							}
							protocol = findProtocol(message, pos); // protocol
							pos += protocol.length();
						} else {
							String name = pattern[i].param;
							String value = findAttribute(message, pos);
							pos += value.length();
							requestAttributes.put(name, value);
						}
					} else if( ch == 'S' ) {
						// Without a session "-" is written, so it is read as one character.
						if( message.charAt(pos) == '-' ) {
							sessionId = "-";
							pos += 1;
						} else {
							sessionId = findToken(message, pos);
							pos += sessionId.length();
						}
					} else if( ch == 'u' ) {
						remoteUser = findToken(message, pos);
						pos += remoteUser.length();
					} else if( ch == 'U' ) {
						uri = findRequestLine(message, pos);

						int j = uri.indexOf('?');

						pos += uri.length();

						if( j > 0 ) {
							query = uri.substring(j + 1);
							uri = uri.substring(0, j);
						}
					} else if( ch == 'v' ) {
						serverName = findToken(message, pos);
						pos += serverName.length();
					} else if( ch == 'T' ) { // second
						// Turns seconds back into milliseconds: "2.500" gives 2500; an unparsable
						// number leaves processingTime at -1.
						String time = findDouble(message, pos);
						double dd = 0;

						try {
							dd = Double.parseDouble(time);
							dd *= 1000;
							processingTime = Math.round(dd);
						} catch(Exception e) { }

						pos += time.length();
				}
			} catch(ParseException e) {
				// Date parse errors propagate unchanged.
				e.printStackTrace();
				throw e;
			} catch(Exception e) {
				// Any other failure, such as reading past the end of a short line, is rethrown as
				// a ParseException naming the unit as %{param}x or %x, with pos as the error
				// offset.
				e.printStackTrace();
				String p = null;
				if( pattern[i].param != null ) {
					p = new StringBuffer().append("%{").append(pattern[i].param).append("}").append(pattern[i].pattern).toString();
				} else {
					p = new StringBuffer().append("%").append(pattern[i].pattern).toString();
				}
				throw new ParseException(new StringBuffer().append("parse failed. pattern = ").append(p).append(", message = ").append(message).toString(), pos);
			}
		}
		// The collected fields go into a new JeusAccessRecord, and its getLogInfo map is returned.
		return new JeusAccessRecord(
			Level.INFO, message, "",
			date, localIP, remoteIP, contentLength, remoteHostname, protocol, method, serverPort, status, processingTime, query, uri, sessionId, remoteUser, serverName, sessionAttributes, requestAttributes, cookieValues, headerValues, dateFormat).getLogInfo();
	}
}
