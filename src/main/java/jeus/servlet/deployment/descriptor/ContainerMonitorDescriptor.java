/*
 * Holds the check periods of the container monitor, parsed from text. Positive values under 1000
 * are raised to 1000, and failed parses fall back to a per-field value. When a MonitoringType is
 * bound, the thread pool, session and servlet reload setters copy their result into it, so
 * setMonType must run before them for that copy to happen. isEnable reports whether monitoring has
 * anything to do.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

import jeus.xml.binding.jeusDD.MonitoringType;

public class ContainerMonitorDescriptor implements Serializable {
	/**
	 * Default for the thread pool, session, servlet reload and DB pool periods;
	 * webtPoolCheckPeriod starts at 0 instead.
	 */
	public static final long DEFAULT_PERIOD = 300000;

	private long threadPoolCheckPeriod = DEFAULT_PERIOD;

	private long sessionCheckPeriod = DEFAULT_PERIOD;
	
	private long servletReloadCheckPeriod = DEFAULT_PERIOD;
	
	private long webtPoolCheckPeriod = 0;

	private long dbPoolCheckPeriod = DEFAULT_PERIOD;
	
	private MonitoringType monType;

	/**
	 * @return Returns the monType.
	 */
	public MonitoringType getMonType() {
		return monType;
	}
	/**
	 * @param monType The monType to set.
	 */
	public void setMonType( MonitoringType monType ) {
		this.monType = monType;
	}

	public ContainerMonitorDescriptor() {
	}

	/**
	 * check whether the container monitor is enable or not.
	 */
	public boolean isEnable() {
		// True when any one of the thread pool, session, servlet reload or webtPool periods is
		// positive; dbPoolCheckPeriod is not consulted. With the defaults this is true.
		return threadPoolCheckPeriod > 0 || sessionCheckPeriod > 0
				|| servletReloadCheckPeriod > 0 || webtPoolCheckPeriod > 0;
	}

	/**
	 * period of the automatic thread pool check. positive values below 1000
	 * are raised to 1000.
	 */
	public void setThreadPoolCheckPeriod( String value ) {
		// "500" becomes 1000, "0" and "-1" are kept as given, and unparsable text gives
		// DEFAULT_PERIOD. Null changes nothing and pushes nothing to monType.
		if( value != null ) {
			try {
				threadPoolCheckPeriod = Long.parseLong(value);
				if( threadPoolCheckPeriod > 0 && threadPoolCheckPeriod < 1000 )
					threadPoolCheckPeriod = 1000;
			} catch( Exception e ) {
				threadPoolCheckPeriod = DEFAULT_PERIOD;
			}
			
			if(monType != null)
				monType.setCheckThreadPool(threadPoolCheckPeriod);
		}
	}

	/**
	 * period of the automatic session check. positive values below 1000
	 * are raised to 1000.
	 */
	public void setSessionCheckPeriod( String value ) {
		if( value != null ) {
			try {
				sessionCheckPeriod = Long.parseLong(value);
				if( sessionCheckPeriod > 0 && sessionCheckPeriod < 1000 )
					sessionCheckPeriod = 1000;
			} catch( Exception e ) {
				sessionCheckPeriod = DEFAULT_PERIOD;
			}
			
			if(monType != null)
				monType.setCheckSession(sessionCheckPeriod);

		}
	}
	
	/**
	 * Same rules as the other periods, except that unparsable text gives -1 rather than the
	 * default.
	 */
	public void setServletReloadCheckPeriod( String value ) {
		if( value != null ) {
			try {
				servletReloadCheckPeriod = Long.parseLong(value);
				if( servletReloadCheckPeriod > 0 && servletReloadCheckPeriod < 1000 )
					servletReloadCheckPeriod = 1000;
			} catch( Exception e ) {
				servletReloadCheckPeriod = -1;
			}
			
			if(monType != null)
				monType.setCheckClassReload(servletReloadCheckPeriod);
		}
	}	
	
	/**
	 * Unparsable text gives 0. Unlike the three setters above, this one does not copy the value
	 * into monType.
	 */
	public void setWebtPoolCheckPeriod( String value ) {
		if( value != null ) {
			try {
				webtPoolCheckPeriod = Long.parseLong(value);
				if( webtPoolCheckPeriod > 0 && webtPoolCheckPeriod < 1000 )
					webtPoolCheckPeriod = 1000;
			} catch( Exception e ) {
				webtPoolCheckPeriod = 0;
			}
		}
	}

	/**
	 * The period of the DB connection pool check, as the configuration tools keep it. An
	 * unparsable value keeps the period held.
	 */
	public void setDBPoolCheckPeriod( String value ) {
		if( value != null ) {
			try {
				// Only this setter trims its input, so " 600 " parses here but would fall to the
				// fallback value elsewhere.
				dbPoolCheckPeriod = Long.parseLong(value.trim());
			} catch( NumberFormatException e ) {
			}
		}
	}

	public long getDBPoolCheckPeriod() {
		return dbPoolCheckPeriod;
	}

	public long getThreadPoolCheckPeriod() {
		return threadPoolCheckPeriod;
	}

	public long getSessionCheckPeriod() {
		return sessionCheckPeriod;
	}
	
	public long getServletReloadCheckPeriod() {
		return servletReloadCheckPeriod;
	}

	public long getWebtPoolCheckPeriod() {
		return webtPoolCheckPeriod;
	}

	/**
	 * Prints only the thread pool, session and servlet reload periods.
	 */
	public void printDescriptor( PrintWriter out ) {
		out.println("<<< ContainerMonitor Information >>>");
		out.println(new StringBuffer().append("    - thread pool check period (tmi)         : ").append(threadPoolCheckPeriod).toString());
		out.println(new StringBuffer().append("    - session check period (smi)             : ").append(sessionCheckPeriod).toString());
		out.println(new StringBuffer().append("    - servlet reload check period (rmi)      : ").append(servletReloadCheckPeriod).toString());
	}
}
