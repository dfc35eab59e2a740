/*
 * Serves a monitoring page and a monitoring-settings page, and keeps their settings in instance
 * fields. The settings are thresholds, refresh interval, logging flag and auto-update flag,
 * persisted to a per-host monitor-param.prop file. init resolves the short host name, loads that
 * file and configures the shared MonitoringDataManager, starting it when auto-update is enabled.
 * doGet routes on the "title" parameter to handleMonitoring or handleControl. Both forward to a
 * JSP with the original query string appended. handleControl can stop the manager or replace it
 * with a fresh started one, and both handlers may rewrite the file through saveSetting.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.tool.common.MonitoringDataManager;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusProperties;

public class ServletInfoMonitorServlet extends HttpServlet {
	/**
	 * Short host name used as the per-host directory under CONFIG_DIR; for example
	 * "app1.corp.local" becomes "app1".
	 */
	String localhost;
	final static public String fs = System.getProperty("file.separator");
	final public static String CONFIG_DIR = WIOParameters.CONFIG_DIR;
	final public static String JEUS_MAIN_XML = "JeusMain.xml";
	final public static String JEUS_SYSTEM_CONFIG = "JeusSystemConfig";
	final public static String NODE_CONFIG = "NodeConfig";
	final public static String NODE_NAME = "NodeName";
	final public static String ENGINE_CONTAINER = "EngineContainer";
	final public static String ENGINE_COMMAND = "EngineCommand";
	final public static String TYPE = "Type";
	final public static String NAME = "Name";

	/**
	 * Kept as text because it is handed unchanged to the manager and stored in the file;
	 * readMonitorParam resets it to "10" when the file holds a non-numeric value.
	 */
	String updateIntv = "10";

	/**
	 * Thresholds are only stored, saved and exposed to the JSP, never parsed here, so any text is
	 * accepted.
	 */
	String ExtThreshold = "20";
	String oldThreshold = "20";
	String dbPoolInUse = "20";
	boolean isLogging = false;
	boolean isMonitoringAuto = false;
	/**
	 * handleControl may swap this for a new instance, so other code must not keep its own
	 * reference to it.
	 */
	MonitoringDataManager monitorThread = new MonitoringDataManager();

	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			localhost = (JeusProperties.getLocalInetAddress()).getHostName();
			int index = localhost.indexOf('.');
			// index > 0 leaves a name that starts with '.' unchanged.
			if (index > 0)
				localhost = localhost.substring(0, index);
			
			// The file is read first so its values replace the field defaults before they are
			// pushed to the manager.
			readMonitorParam();
			monitorThread.setLogging(isLogging);
			monitorThread.setUpdateIntv(updateIntv);
			if (isMonitoringAuto && !monitorThread.isRunning()) {
				monitorThread.setRunning(true);
				monitorThread.start();
			}
		} catch (Exception ex) {
			// Any failure, including a read error on the settings file, fails init with only the
			// exception text kept.
			throw new ServletException(ex.toString());
		}
	}
	public void destroy(){
		if(monitorThread!=null){
			// Only clears the running flag; it does not wait for the manager to finish.
			monitorThread.setRunning(false);
		}
	}
	
	
	/**
	 * A missing file leaves every default in place, and each key overrides its field only when
	 * present.
	 */
	public void readMonitorParam() throws Exception{
		String configFilePath = CONFIG_DIR + fs + localhost + fs + "monitor-param.prop";
		File paramFile = new File(configFilePath);
		if(!paramFile.exists())
			return;
		InputStream is = new FileInputStream(paramFile);
		Properties p = new Properties();
		try {
			p.load(is);
		} finally {
			is.close();
		}
		if(p.getProperty("EX_THREAD_LIMIT")!=null){
			ExtThreshold = p.getProperty("EX_THREAD_LIMIT");
		}
		if(p.getProperty("OLD_THREAD_LIMIT")!=null){
			oldThreshold = p.getProperty("OLD_THREAD_LIMIT");
		}
		if(p.getProperty("DB_POOL_IN_USE")!=null){
			dbPoolInUse = p.getProperty("DB_POOL_IN_USE");
		}
		if(p.getProperty("UPDATE_INTV")!=null){
			updateIntv = p.getProperty("UPDATE_INTV");
		}
		// The parse only validates the interval; for example "abc" makes updateIntv fall back to
		// "10".
		int updateIntvInt = 10;
		try{
			updateIntvInt = Integer.parseInt(updateIntv);
		}catch(NumberFormatException ne){
			updateIntv="10";
			updateIntvInt = 10;
		}
		if(p.getProperty("ENABLE_LOGGING")!=null){
			String isLoggingString = p.getProperty("ENABLE_LOGGING");
			try{
				// Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" give
				// false.
				isLogging = Boolean.valueOf(isLoggingString).booleanValue();
			}catch(Exception e){
				isLogging = false;
			}
		}
		if(p.getProperty("MONITOR_AUTO_UPDATE")!=null){
			String isMonitoringString = p.getProperty("MONITOR_AUTO_UPDATE");
			try{
				isMonitoringAuto = Boolean.valueOf(isMonitoringString).booleanValue();
			}catch(Exception e){
				isMonitoringAuto = false;
			}
		}
		
	}
	/**
	 * Writes all six values and replaces the whole file; the parent directory must already exist
	 * or createNewFile throws IOException.
	 */
	public synchronized void saveSetting() throws IOException{
		String configFilePath = CONFIG_DIR + fs + localhost + fs + "monitor-param.prop";
		File saveFile = new File(configFilePath);
		saveFile.createNewFile();
		OutputStream os = new FileOutputStream(saveFile);
		try {
			Properties p = new Properties();
			p.setProperty("EX_THREAD_LIMIT", ExtThreshold);
			p.setProperty("OLD_THREAD_LIMIT", oldThreshold);
			p.setProperty("DB_POOL_IN_USE", dbPoolInUse);
			
			p.setProperty("UPDATE_INTV", updateIntv);
			p.setProperty("ENABLE_LOGGING",String.valueOf(isLogging));
			p.setProperty("MONITOR_AUTO_UPDATE", String.valueOf(isMonitoringAuto));
			// Properties.store also writes this comment and a timestamp line at the top of the
			// file.
			p.store(os,"WEBManager Monitoring Options");
		} finally {
			os.close();
		}
	}
	public void handleMonitoring(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String jspPage = "/node/systemMonitor_allservlet.jsp";
		String errorMessage = null;

		// Auto refresh is requested only when "refresh" is present, and an "interval" cookie
		// overrides its value.
		String refresh = req.getParameter("refresh");
		if (refresh != null) {
			Cookie[] cookielist = req.getCookies();
			if (cookielist != null)
				for (int i = 0; i < cookielist.length; i++) {
					if (cookielist[i].getName() != null
							&& cookielist[i].getName().equals("interval")) {

						String interval = cookielist[i].getValue();
						// only a numeric cookie value overrides the refresh interval
						try {
							Integer.parseInt(interval);
							refresh = interval;
					    } catch (Exception ne) {

					}
				}
			}
		}

		// Only an all-digit value becomes the Refresh header; "30" passes, while a cookie of "-5"
		// parses as an int but fails this pattern, so no header is set.
		if (refresh != null && refresh.matches("[0-9]+")) {
			res.setHeader("Refresh", refresh);
		}
		String type = req.getParameter("type");
		String command = req.getParameter("command");
		// When "command" is present, the posted thresholds are stored and saved before rendering,
		// so the page shows the new values.
		if (command != null) {
			ExtThreshold = req.getParameter("ExtThreshold");
			oldThreshold = req.getParameter("oldThreshold");
			dbPoolInUse = req.getParameter("dbPoolInUse");
			saveSetting();
		}
		try {
			// This is the static list owned by MonitoringDataManager, shared with every request.
			ArrayList allInfo = gatherInformation();
			req.setAttribute("allInformation", allInfo);
			req.setAttribute("ExtThreshold", ExtThreshold);
			req.setAttribute("oldThreshold", oldThreshold);
			req.setAttribute("dbPoolInUse", dbPoolInUse);
			req.setAttribute("updateIntv", updateIntv);
		} catch (Exception ex) {
			errorMessage = "monitoring failed : " + ex.getMessage();
			ex.printStackTrace();
		}
		if (errorMessage != null) {

			// The error page links back to the monitor view, keeping the engine type if one was
			// given.
			String errLink = "/webadmin/servlets/ServletInfoMonitorServlet?title=Monitor";
			if (type != null && !type.equals(""))
				errLink += "&type=" + type;
			req.setAttribute("errorLink", errLink);
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}
		RequestDispatcher rd = getServletContext().getRequestDispatcher(
				jspPage + "?" + req.getQueryString());
		rd.forward(req, res);
	}

	/**
	 * Synchronized so interval, flags and the manager reference change together for concurrent
	 * control requests.
	 */
	public synchronized void handleControl(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String errorMessage = null;
		String jspPage = "/node/systemControl_monitorSetting.jsp";
		String subtitle = req.getParameter("subtitle");
		String command = req.getParameter("command");
		// Without "command", the settings are only displayed.
		if(command != null){
			String updateIntvTmp = req.getParameter("updateIntv");
			try{
				// A non-integer interval forwards to the error page at once and leaves every
				// setting unchanged.
				Integer.parseInt(updateIntvTmp);
			}
			catch(NumberFormatException ne)
			{
				errorMessage = "Interval value must be integer";
			}
			if(errorMessage != null){
				String errLink = "/webadmin/servlets/ServletInfoMonitorServlet?title=Control";
				if (subtitle != null && !subtitle.equals(""))
					errLink += "&subtitle=" + subtitle;
				req.setAttribute("errorLink", errLink);
				req.setAttribute("error", errorMessage);
				jspPage = "/error/errorMessage.jsp";
				RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage + "?" + req.getQueryString());
				rd.forward(req, res);
				return;
			}
			else
				updateIntv = updateIntvTmp;
			
			// Treated like a checkbox: an absent parameter means false.
			String isLoggingString = req.getParameter("isLogging");
			if(isLoggingString != null){
				try{
					isLogging = Boolean.valueOf(isLoggingString).booleanValue();
				}catch(Exception e){
					isLogging = false;
				}
			}
			else{
				isLogging = false;
			}
			
			// The previous flag detects the transition: off to on starts a new manager, and on to
			// off stops the current one. No change only updates logging and interval.
			boolean prevMonitorAuto = isMonitoringAuto;
			String enable_monitor = req.getParameter("enable_monitor");
			if(enable_monitor != null){
				try{
					isMonitoringAuto = Boolean.valueOf(enable_monitor).booleanValue();
				}catch(Exception e){
					isMonitoringAuto = false;
				}
			}
			else{
				isMonitoringAuto = false;
			}
			// Settings reach the current instance even when it is about to be replaced, which
			// keeps the on-to-off path correct.
			monitorThread.setLogging(isLogging);
			monitorThread.setUpdateIntv(updateIntv);
			if (!prevMonitorAuto && isMonitoringAuto) {
				// A fresh instance is started instead of reusing one whose running flag was
				// cleared.
				monitorThread = new MonitoringDataManager();
				monitorThread.setLogging(isLogging);
				monitorThread.setUpdateIntv(updateIntv);
				if (!monitorThread.isRunning()) {
					monitorThread.setRunning(true);
					monitorThread.start();
				}
			} else if (prevMonitorAuto && !isMonitoringAuto) {
				monitorThread.setRunning(false);
			}

			// Saved so that the next init applies the same interval, logging and auto-update
			// choices.
			saveSetting();
		}
		
		req.setAttribute("updateIntv", updateIntv);
		req.setAttribute("isLogging", String.valueOf(isLogging));
		req.setAttribute("enable_monitor", String.valueOf(isMonitoringAuto));

		if (errorMessage != null) {
			req.setAttribute("error", errorMessage);
			jspPage = "/error/errorMessage.jsp";
		}
		RequestDispatcher rd = getServletContext().getRequestDispatcher(
				jspPage + "?" + req.getQueryString());
		rd.forward(req, res);
	}

	/**
	 * Any other or missing title forwards nowhere and leaves the response empty.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String title = req.getParameter("title");
		if (title != null && title.equals("Monitor")) {
			handleMonitoring(req, res);
		} else if (title != null && title.equals("Control")) {
			handleControl(req, res);
		}
	}

	public ArrayList gatherInformation() {
		return MonitoringDataManager.allMonitorInfo;
	}

}
