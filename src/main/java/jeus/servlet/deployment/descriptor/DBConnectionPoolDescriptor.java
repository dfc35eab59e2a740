/*
 * Holds a database connection pool's settings, filled from configuration text through String
 * setters, read back through typed getters and dumped by printDescriptor. Setters for required
 * values (pool type, id, URL, driver class, max capacity) throw DescriptorException on null or
 * invalid input. Most optional numeric setters ignore text that does not parse and keep the
 * default or previous value. Connection argument strings are split into Properties as well as kept
 * raw. printDescriptor reads the pool type without a null check, so setPoolType must have
 * succeeded before printing.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Properties;

/* DBConnectionPool DBMS Information */
public class DBConnectionPoolDescriptor implements Serializable {
	/** connetion pool type **/
	private String connectionPoolType;
	/** connection pool id **/
	private String connectionPoolID;
	/** connection url **/
	private String connectionURL;
	/** connection pooling rule **/
	private String connectionPoolingRule = "stack";
	/** driver class name **/
	private String driverClassName;
	/** connection info password encryption **/
	private boolean encryption = false;
	/** connection arguments **/
	private Properties connectionArgs;
	/** string of connection arguments **/
	private String connectionArgsStr = null;

	/** initial capacity **/
	private int initCapacity = 1;
	/** maximum capacity **/
	private int maxCapacity;
	/** increment rate **/
	private int incrementRate = 1;
	/** max idle time **/
	private long maxIdleTime = -1;
	/** max alive time when request **/
	private long maxAliveTimeWhenRequest = -1;
	/** connnectors **/
	private java.util.Vector listenerIds = new java.util.Vector();
	/** dynamic increment **/
	private boolean dynamicIncrement = false;
	/** default connection time out **/
	private long defaultConnectionTimeOut = 10000;
	/** close long active connection **/
	private boolean closeLongActiveConnection;
	/** maximum active time **/
	private long maxActiveTime = -1;
	/** login delay **/
	private long loginDelay = -1;
	/** close delay **/
	private long closeDelay = -1;
	/** fetch size **/
	private int fetchSize = -1;

	/** maximum use count **/
	private int maxUseCount = -1;
	/** forced close **/
	private boolean forcedClose = false;

	/** dba connection info **/
	private String dbaConnectionURL;
	/**
	 * Name/value pairs parsed by setDBAConnectionArguments; null until that setter gets a non-null
	 * string.
	 */
	private java.util.Properties dbaConnectionArgs;
	/**
	 * Raw argument text kept alongside the parsed form.
	 */
	private String dbaConnectionArgsStr = null;

	/** check query **/
	private String checkQuery = null;

	/** read timeout **/
	private int readTimeout = 0;

	/**
	 * Returns the pool id, which is null until setConnectionPoolId has been called.
	 */
	public String toString() {
		return connectionPoolID;
	}

	/**
	 * Matches one of five names ignoring case and stores the lowercase form, so "SHARED" becomes
	 * "shared". Null throws 2163; any other text throws 2162 with the value.
	 */
	public void setPoolType(String type) throws DescriptorException {
		if(type != null) {
			if(type.equalsIgnoreCase("shared")) connectionPoolType = "shared";
			else if(type.equalsIgnoreCase("non-shared")) connectionPoolType = "non-shared";
			else if(type.equalsIgnoreCase("shared:non-jeus")) connectionPoolType = "shared:non-jeus";
			else if(type.equalsIgnoreCase("non-shared:non-jeus")) connectionPoolType = "non-shared:non-jeus";
			else if(type.equalsIgnoreCase("dummy")) connectionPoolType = "dummy";
			else throw new DescriptorException(2162, new String[]{type});
		} else throw new DescriptorException(2163);
	}
	/**
	 * Maps aliases onto two stored names: "round-robin" and "queue" become "queue", and "lifo" and
	 * "stack" become "stack". Unknown text and null fall back to "stack", so this setter never
	 * throws.
	 */
	public void setPoolingRule(String rule) {
		if(rule != null) {
		    if(rule.equalsIgnoreCase("round-robin")) {
		        connectionPoolingRule = "queue";
		    } else if(rule.equalsIgnoreCase("lifo")) {
		        connectionPoolingRule = "stack";
		    } else if(rule.equalsIgnoreCase("stack")) {
		        connectionPoolingRule = "stack";
		    } else if(rule.equalsIgnoreCase("queue")) {
                connectionPoolingRule = "queue";
		    } else {// in case of wrong rule specified, use default value. (lifo)
		        connectionPoolingRule = "stack";
		    }
		} else { // in case of no rule specified, use default value. (lifo)
	        connectionPoolingRule = "stack";
		}
	}

	/**
	 * Required value: null throws 2164, while any non-null text, including an empty string, is
	 * accepted.
	 */
	public void setConnectionPoolId(String id) throws DescriptorException {
		if(id != null) connectionPoolID = id;
		else throw new DescriptorException(2164);
	}

	/**
	 * Required value: null throws 2165, and the URL text is not otherwise checked.
	 */
	public void setConnectionUrl(String url) throws DescriptorException {
		if(url != null) connectionURL = url;
		else throw new DescriptorException(2165);
	}

	/**
	 * Required value: null throws 2166; the class name is only stored, not loaded.
	 */
	public void setDriverClassName(String driver) throws DescriptorException {
		if(driver != null) driverClassName = driver;
		else throw new DescriptorException(2166);
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any case, so any other non-null text sets
	 * false; null keeps the current value.
	 */
	public void setEncryption(String value) {
		if(value != null) encryption = Boolean.valueOf(value).booleanValue();
	}

	/**
	 * Splits on ';' and then at the first '=' in each token, so "user=scott;opt=a=b" gives
	 * user→scott and opt→"a=b". StringTokenizer skips empty tokens such as those in ";;". A token
	 * with no '=' or a leading '=' throws 2167 after the raw string and earlier pairs are already
	 * stored. Null leaves both fields unchanged.
	 */
	public void setConnectionArguments(String args) throws DescriptorException {
		if(args != null) {
			connectionArgsStr = args;
			connectionArgs = new java.util.Properties();
			java.util.StringTokenizer parser = new java.util.StringTokenizer(args, ";");
			while(parser.hasMoreTokens()) {
				String arg = parser.nextToken();
				int pos = arg.indexOf("=");
				if(pos > 0) {
					String name = arg.substring(0, pos);
					String value = arg.substring(pos+1);
					connectionArgs.put(name, value);
				} else throw new DescriptorException(2167, new String[]{arg});
			}
		}
	}

	/**
	 * Null and empty ids are ignored; duplicates are kept.
	 */
	public void addListenerId(String id) {
		if(id != null && !id.equals("")) listenerIds.add(id);
	}

	/**
	 * Text that does not parse keeps the current value. A negative number resets to 1, so "-5"
	 * gives 1, while 0 is accepted.
	 */
	public void setInitCapacity(String cap) {
		if(cap != null) {
			try {
				initCapacity = Integer.parseInt(cap);
			} catch (NumberFormatException nfe) {
			}
			if(initCapacity < 0) initCapacity = 1;
		}
	}

	/**
	 * Required: null throws 2171, and non-numeric or negative text throws 2170. With "-3", the
	 * field already holds -3 when the exception is thrown.
	 */
	public void setMaxCapacity(String cap) throws DescriptorException {
		if(cap != null) {
			try {
				maxCapacity = Integer.parseInt(cap);
			} catch (NumberFormatException nfe) {
				throw new DescriptorException(2170, new String[]{cap});
			}
			if(maxCapacity < 0) throw new DescriptorException(2170, new String[]{cap});
		} else throw new DescriptorException(2171);
	}

	/**
	 * Same rule as setInitCapacity: unparsable text keeps the current value and a negative number
	 * becomes 1.
	 */
	public void setIncrementRate(String rate) {
		if(rate != null) {
			try {
				incrementRate = Integer.parseInt(rate);
			} catch (NumberFormatException nfe) { }

			if(incrementRate < 0) incrementRate = 1;
		}
	}

	/**
	 * Unparsable text keeps the current value, default -1. No range check is made, so any long,
	 * including a negative one, is stored.
	 */
	public void setMaxIdleTime(String time) {
		if(time != null) {
			try {
				maxIdleTime = Long.parseLong(time);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Same parsing rule as setMaxIdleTime, default -1.
	 */
	public void setMaxAliveTimeWhenRequest(String time) {
		if(time != null) {
			try {
				maxAliveTimeWhenRequest = Long.parseLong(time);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Only the exact, case-sensitive "true" enables it, so "TRUE" gives false, unlike
	 * setEncryption. Null also sets false.
	 */
	public void setDynamicIncrement(String dynamic) {
		if(dynamic != null && dynamic.equals("true")) dynamicIncrement = true;
		else dynamicIncrement = false;
	}

	/**
	 * Keeps 10000 when the text is null or unparsable; printDescriptor shows the value in
	 * milliseconds.
	 */
	public void setConnectionTimeOut(String timeout) {
		if(timeout != null) {
			try {
				defaultConnectionTimeOut = Long.parseLong(timeout);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Case-sensitive "true" check, as in setDynamicIncrement; any other input, including null,
	 * sets false.
	 */
	public void setCloseLongActiveConnection(String closeLong) {
		if(closeLong != null && closeLong.equals("true")) closeLongActiveConnection = true;
		else closeLongActiveConnection = false;
	}

	/**
	 * Unparsable text keeps the current value, default -1; printed in milliseconds.
	 */
	public void setMaxActiveTime(String time) {
		if(time != null) {
			try {
				maxActiveTime = Long.parseLong(time);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Same parsing rule as setMaxActiveTime, default -1.
	 */
	public void setLoginDelay(String delay) {
		if(delay != null) {
			try {
				loginDelay = Long.parseLong(delay);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Same parsing rule as setLoginDelay, default -1.
	 */
	public void setCloseDelay(String delay) {
		if(delay != null) {
			try {
				closeDelay = Long.parseLong(delay);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Parsed as an int; unparsable text keeps -1 or the previous value.
	 */
	public void setMaxUseCount(String count) {
		if(count != null) {
			try {
				maxUseCount = Integer.parseInt(count);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Parsed as an int; unparsable text keeps -1 or the previous value.
	 */
	public void setFetchSize(String count) {
		if(count != null) {
			try {
				fetchSize = Integer.parseInt(count);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * Can only switch the flag on; a later call with other text does not reset it to false.
	 */
	public void setForcedClose(String close) {
		if(close != null && close.equals("true")) forcedClose = true;
	}

	/**
	 * Optional: null is ignored instead of throwing, unlike setConnectionUrl.
	 */
	public void setDBAConnectionUrl(String url) {
		if(url != null) dbaConnectionURL = url;
	}

	/**
	 * Uses the same split as setConnectionArguments, but malformed tokens are silently dropped
	 * instead of throwing.
	 */
	public void setDBAConnectionArguments(String args) {
		if(args != null) {
			dbaConnectionArgsStr = args;
			dbaConnectionArgs = new java.util.Properties();
			java.util.StringTokenizer parser = new java.util.StringTokenizer(args, ";");
			while(parser.hasMoreTokens()) {
				String arg = parser.nextToken();
				int pos = arg.indexOf("=");
				if(pos > 0) {
					String name = arg.substring(0, pos);
					String value = arg.substring(pos+1);
					dbaConnectionArgs.put(name, value);
				}
			}
		}
	}

	/**
	 * Stored as given; passing null clears any earlier query.
	 */
	public void setCheckQuery(String query) {
		checkQuery = query;
	}

	/**
	 * Parsed as an int; unparsable text keeps the current value, default 0.
	 */
	public void setReadTimeout(String timeout) {
		if(timeout != null) {
			try {
				readTimeout = Integer.parseInt(timeout);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	public String getPoolType() {
		return connectionPoolType;
	}
	public String getPoolingRule () {
		return connectionPoolingRule;
	}
	public String getConnectionPoolId() {
		return connectionPoolID;
	}
	public String getConnectionUrl() {
		return connectionURL;
	}
	public String getDriverClassName() {
		return driverClassName;
	}
	public boolean isEncryption() {
		return encryption;
	}

	/**
	 * Returns the field itself, so a caller's changes affect this descriptor; null if no arguments
	 * were set.
	 */
	public java.util.Properties getConnectionArguments() {
		return connectionArgs;
	}
	public String getConnectionArgumentsString() {
		return connectionArgsStr;
	}
	/**
	 * Returns the live Vector, not a copy.
	 */
	public java.util.Vector getListenerIds() {
		return listenerIds;
	}
	public int getInitCapacity() {
		return initCapacity;
	}
	public int getMaxCapacity() {
		return maxCapacity;
	}
	public int getIncrementRate() {
		return incrementRate;
	}
	public long getMaxIdleTime() {
		return maxIdleTime;
	}
	public long getMaxAliveTimeWhenRequest() {
		return maxAliveTimeWhenRequest;
	}
	public boolean isDynamicIncrement() {
		return dynamicIncrement;
	}
	public long getConnectionTimeOut() {
		return defaultConnectionTimeOut;
	}
	public boolean isCloseLongActiveConnection() {
		return closeLongActiveConnection;
	}
	public long getMaxActiveTime() {
		return maxActiveTime;
	}
	public long getLoginDelay() {
		return loginDelay;
	}
	public long getCloseDelay() {
		return closeDelay;
	}

	public int getMaxUseCount() {
		return maxUseCount;
	}
	public int getFetchSize() {
		return fetchSize;
	}
	public boolean isForcedClose() {
		return forcedClose;
	}

	public String getDBAConnectionUrl() {
		return dbaConnectionURL;
	}
	public java.util.Properties getDBAConnectionArguments() {
		return dbaConnectionArgs;
	}
	public String getDBAConnectionArgumentsString() {
		return dbaConnectionArgsStr;
	}
	public String getCheckQuery() {
		return checkQuery;
	}
	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * The connection arguments print in Properties enumeration order, which need not match the
	 * input order. Shared pools print capacity settings, and every other type prints its connector
	 * ids instead.
	 */
	public void printDescriptor(PrintWriter out) {
		out.println("<<< DB Connection Pool >>>");

		out.println("- connection pool id       : "+connectionPoolID);
		out.println("- connection pool type     : "+connectionPoolType);
		out.println("- connection pooling rule  : "+connectionPoolingRule);
		out.println("- connection url           : "+connectionURL);
		out.println("- check query              : "+checkQuery);
		out.println("- driver class             : "+driverClassName);
		out.println("- password encryption      : "+encryption);
		out.print("- connection arguments     : ");
		if(connectionArgs != null) {
			java.util.Enumeration args = connectionArgs.keys();
			while(args.hasMoreElements()) {
				String key = (String)args.nextElement();
				String value = (String)connectionArgs.get(key);
				out.print(key+"="+value+" ");
			}
		}
		out.println();
		// Throws NullPointerException if no pool type was set.
		if(connectionPoolType.equals("shared")) {
			out.println("- initial capacity(dmin)   : "+initCapacity);
			out.println("- maximum capacity(dmax)   : "+maxCapacity);
			out.println("- increment rate(drate)    : "+incrementRate);
			out.println("- max idle time(didle)     : "+maxIdleTime);
			out.println("- max alive time           : "+maxAliveTimeWhenRequest);
		} else {
			out.print("- connectors : ");
			java.util.Enumeration enumeration = listenerIds.elements();
			while(enumeration.hasMoreElements()) {
				String port = (String)enumeration.nextElement();
				out.print(port+" ");
			}
			out.println();
		}
		out.println("- dynamic increment(di)    : "+dynamicIncrement);
		out.println("- connection timeout(ctos) : "+defaultConnectionTimeOut+" ms");
		out.println("- close long active connection(clac) : "+closeLongActiveConnection);
		out.println("- max active time(dmat)    : "+maxActiveTime+" ms");
		out.println("- login delay              : "+loginDelay+" ms");
		out.println("- close delay              : "+closeDelay+" ms");
		out.println("- max use count(muc)       : "+maxUseCount);
		out.println("- fetch size               : "+fetchSize);
		out.println("- read timeout             : "+readTimeout+" ms");
	}
}
