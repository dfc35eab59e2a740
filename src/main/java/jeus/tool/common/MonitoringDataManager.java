/*
 * Daemon thread that, while the shared running flag is true, repeatedly collects servlet engine
 * statistics for the local host and publishes them in a static list. The constructor reads
 * JEUSMain.xml from the host's config directory to map each node's servlet engines to their
 * containers, builds one ServletDataExtractor per engine, and then reads an optional update
 * interval. run calls updateInformation every interval and checkLogFiles on every tenth pass.
 * setRunning(true) must be called before start, or run returns immediately.
 */
package jeus.tool.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusProperties;

// background thread that periodically gathers servlet engine monitoring data
public class MonitoringDataManager extends Thread
{
	/**
	 * Static and replaced as a whole on each update, so readers see either the old list or the new
	 * one, with one entry per extractor.
	 */
	public static ArrayList allMonitorInfo =null;
	/**
	 * Static, so the flag is shared by every instance; run exits at the next loop check after it
	 * becomes false.
	 */
	private static volatile boolean isRunning = false;
	String localhost = "localhost";
	Hashtable engineContainerMap = new Hashtable();
	Vector nodeList = new Vector();
	Hashtable nodeEngineMap = new Hashtable();
	Vector informationGather =new Vector();

	/**
	 * Seconds between updates; parse failures in readMonitorParam and setUpdateIntv reset it to
	 * 10.
	 */
	int updateIntv = 10;

	public final static String fs = System.getProperty("file.separator");
	public final static String CONFIG_DIR = WIOParameters.CONFIG_DIR;

	public final static String JEUS_MAIN_XML = "JEUSMain.xml";
	public final static String JEUS_SYSTEM_CONFIG = "jeus-system";
	public final static String NODE_CONFIG = "node";
	public final static String NODE_NAME = "name";
	public final static String ENGINE_CONTAINER = "engine-container";
	public final static String ENGINE_COMMAND = "engine-command";
	public final static String TYPE = "type";
	public final static String NAME = "name";

	private static boolean isLogging = true;
	public MonitoringDataManager()
	{
		setDaemon(true);
		try
		{
			localhost = JeusProperties.getLocalInetAddress().getHostName();

			// keep only the short host name
			int index = localhost.indexOf('.');
			// Keeps only the part before the first dot, e.g. "alpha.dept" becomes "alpha"; a name
			// starting with a dot is kept whole because index is then 0.
			if(index > 0) localhost = localhost.substring(0,index);

			// Order matters: setupInformationList reads the node and engine maps this call fills.
			// Any exception skips the remaining steps and is ignored, leaving the manager with no
			// extractors and the default interval.
			loadEngineContainerMap();
			setupInformationList();

			readMonitorParam();
		}
		catch(Exception ex)
		{
		}
	}

	public void readMonitorParam() throws Exception
	{
		String configFilePath = CONFIG_DIR+fs+localhost+fs+"monitor-param.prop";
		File paramFile = new File(configFilePath);

		// A missing file keeps the current interval.
		if(!paramFile.exists()) return;

		InputStream is = new FileInputStream(paramFile);
		Properties p = new Properties();
		try
		{
			p.load(is);
		}
		finally
		{
			is.close();
		}

		if(p.getProperty("UPDATE_INTV") != null)
		{
			String updateIntvString =  p.getProperty("UPDATE_INTV");
			try
			{
				updateIntv = Integer.parseInt(updateIntvString);
			}
			catch(NumberFormatException ne)
			{
				updateIntv = 10;
			}
		}
	}

	public void setUpdateIntv(String value)
	{
		try
		{
			updateIntv = Integer.parseInt(value);
		}
		catch(NumberFormatException ne)
		{
			updateIntv = 10;
		}
	}

	public void loadEngineContainerMap() throws Exception
	{
		String configFilePath = CONFIG_DIR+fs+localhost+fs+JEUS_MAIN_XML;
		File configFile = new File(configFilePath);

		XMLTree systemTree = null;

		InputStream in = new FileInputStream(configFile);
		XMLUtil xmlUtil = new XMLUtil();
		boolean validate = false;
		try
		{
			systemTree = xmlUtil.process(in,validate,"publicid","systemid");
		}
		finally
		{
			in.close();
		}

		// Any other root element leaves all maps empty.
		if(!systemTree.getName().equals(JEUS_SYSTEM_CONFIG)) return;

		Enumeration e = systemTree.elements(NODE_CONFIG);
		while(e.hasMoreElements())
		{
			XMLTree nodeTree = (XMLTree)e.nextElement();
			String nodeName = XMLUtil.getSubtreeValue(nodeTree,NODE_NAME);
			nodeList.add(nodeName);
			Enumeration enumeration = nodeTree.elements(ENGINE_CONTAINER);
			Vector engineList = new Vector();
			while(enumeration.hasMoreElements())
			{
				XMLTree engineContainerTree = (XMLTree)enumeration.nextElement();
				String containerName = XMLUtil.getSubtreeValue(engineContainerTree,NAME);
				// For example, node "n1" with container "c1" gives "n1_c1"; a servlet engine named
				// "e1" in it becomes "n1_servlet_e1", mapped to "n1_c1".
				String fullContName = nodeName+"_"+containerName;

				Enumeration enumEng = engineContainerTree.elements(ENGINE_COMMAND);
				while(enumEng.hasMoreElements())
				{
					XMLTree engineTree = (XMLTree)enumEng.nextElement();
					String type = XMLUtil.getSubtreeValue(engineTree,TYPE);
					String name = XMLUtil.getSubtreeValue(engineTree,NAME);

					// Only servlet engines are recorded; other engine types are skipped.
					if(type.equals("servlet"))
					{
						String engineName = nodeName+"_"+type+"_"+name;
						engineContainerMap.put(engineName,fullContName);
						engineList.add(engineName);
					}
				}
			}
			// Each node gets an entry, empty when it has no servlet engines, so
			// setupInformationList always finds a list for it.
			nodeEngineMap.put(nodeName,engineList);
		}
	}

	public void setupInformationList()
	{

		Enumeration nodeEnum = nodeList.elements();
		while(nodeEnum.hasMoreElements())
		{
			String nodeName = (String)nodeEnum.nextElement();
			Vector engineList = (Vector)nodeEngineMap.get(nodeName);

			Enumeration egEnum = engineList.elements();
			while(egEnum.hasMoreElements())
			{
				String engineName = (String)egEnum.nextElement();
				String contName = (String)engineContainerMap.get(engineName);
				informationGather.add(new ServletDataExtractor(nodeName,engineName,contName));
			}
		}
	}

	public void updateInformation()
	{

		ArrayList newInfo = new ArrayList();
		Enumeration ei = informationGather.elements();
		while(ei.hasMoreElements())
		{
			ServletDataExtractor sde = (ServletDataExtractor)ei.nextElement();
			// The logging flag is passed through, so setLogging affects every extractor on the
			// next update.
			ArrayList oneEngineInfo = sde.generateInfo(isLogging);

			newInfo.add(oneEngineInfo);
		}

		allMonitorInfo = newInfo;
	}

	public void checkLogFiles()
	{
		Enumeration ei = informationGather.elements();
		while(ei.hasMoreElements())
		{
			ServletDataExtractor sde = (ServletDataExtractor)ei.nextElement();
			sde.checkLogFiles();
		}
	}

	public void setRunning(boolean value)
	{
		isRunning = value;
	}


	public boolean isRunning()
	{
		return isRunning;
	}

	public void setLogging(boolean value)
	{
		isLogging = value;
	}

	public boolean isLogging()
	{
		return isLogging;
	}

	public void run()
	{
		try
		{
			int count = 0;
			while(isRunning)
			{
				updateInformation();
				// The sleep follows the update, so the first data is gathered as soon as the
				// thread starts.
				Thread.sleep(updateIntv*1000);
				// check the log files every 10 updates
				count++;
				// With the default 10 seconds, log files are checked about every 100 seconds plus
				// update time.
				if(count == 10 )
				{
					count = 0;
					checkLogFiles();
				}
			}
		}
		catch(InterruptedException ie)
		{
		}
	}

}
