/*
 * Serializable record of one servlet's name, class, JSP file, state code and total request count,
 * readable both as public fields and through getters and setters. The JSV_STAT constants give
 * state codes 0 to 2, but setState stores any int unchecked.
 */
package jeus.servlet.common;

import java.io.Serializable;

/**
	서블릿의 이름, 클래스, JSP 파일, 상태, 요청 수 정보를 담는다.
*/

public class ServletInfo implements Serializable {
	
    public static final int JSV_STAT_NOTLOADED    = 0;
    public static final int JSV_STAT_READY        = 1;
    public static final int JSV_STAT_SUSPENDED    = 2;   

	public String servletName;
	public String servletClass;
	public String jspFileName;
	public int    state;
	public long   totalReqs;

	/**
	 * Leaves the strings null and both numbers 0, so state starts as JSV_STAT_NOTLOADED.
	 */
	public ServletInfo () {}
	public ServletInfo (String servletName, String servletClass, String jspFileName, int state, long totalReqs) {
		this.servletName = servletName;
		this.servletClass = servletClass;
		this.jspFileName = jspFileName;
		this.state = state;
		this.totalReqs = totalReqs;
	}

	public void setServletName ( String servletName) { this.servletName = servletName; }
	public void setServletClass ( String servletClass) { this.servletClass = servletClass; }
	public void setJspFileName ( String jspFileName) { this.jspFileName = jspFileName; }
	public void setState ( int state) { this.state = state; }
	public void setTotalRequests ( long totalRequests) { this.totalReqs = totalRequests; }

	public String getServletName () { return servletName; }
	public String getServletClass () { return servletClass; }
	public String getJspFileName () { return jspFileName; }
	public int getState () { return state; }
	public long getTotalRequests () { return totalReqs; }

	/**
	 * Returns the servlet name alone, so an instance with no name set yields null.
	 */
	public String toString () {
		return servletName;
	}
}
