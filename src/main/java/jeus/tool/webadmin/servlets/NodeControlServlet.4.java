package jeus.tool.webadmin.servlets;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.tool.admin.config.JeusSystemConfig;

/*
 * Request handlers for connector sources and mail sources, which read form parameters,
 * edit the system configuration and save it back.
 */
public class NodeControlServlet extends HttpServlet {

	/**
	 * Configuration loaded by loadSystemConfig for the node in the current request. Both handlers
	 * reload it before they read or change it.
	 */
	JeusSystemConfig systemConfig = null;

	/**
	 * Returns null on success or an error message. Commands are add, modify, delete and any
	 * command ending in "Property". Any other command changes nothing but still saves the
	 * configuration.
	 */
	public String handleConSource (HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		String exportName = req.getParameter("exportName");
		String rarName = req.getParameter("rarName");
		String transactionSupport = req.getParameter("transactionSupport");
		String userName = req.getParameter("userName");
		String password =  req.getParameter("password");
		boolean wait_free_connection = false; 
		long waiting_time = 0; 
		int max_pool_size = 0; 
		long resizing_period = 0;
		// A missing tuning parameter leaves its default of 0 or false. A non-numeric value throws
		// NumberFormatException out of this method. Only "true", in any case, gives true.
		if (req.getParameter("wait_free_connection") != null) {
			wait_free_connection = Boolean.valueOf(req.getParameter("wait_free_connection")).booleanValue();
		}
		if (req.getParameter("waiting_time") != null) {
			waiting_time = Long.parseLong(req.getParameter("waiting_time")); 
		}
		if (req.getParameter("max_pool_size") != null) {
			max_pool_size = Integer.parseInt(req.getParameter("max_pool_size")); 
		}
		if (req.getParameter("resizing_period") != null) {
			resizing_period = Long.parseLong(req.getParameter("resizing_period"));
		}
		req.getParameter("resizingPeriod");
		req.getParameter("waitingTime");
		req.getParameter("waiting");
		String nodeName = req.getParameter("node");
		String row = req.getParameter("row");
		String consource = req.getParameter("consource");
		String propertyName = req.getParameter("propertyName");
		String propertyType = req.getParameter("propertyType");
		String propertyValue = req.getParameter("propertyValue");
		String conproperty = req.getParameter("conproperty");

		// A row given as a request parameter takes precedence over the request attribute.
		if (row == null) {
			row = (String) req.getAttribute("row");
		}
		// The configuration is loaded before the command is checked, so a load error is reported
		// instead of "command is null".
		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null) {
			return errorMessage;
		}
		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}
		Vector conSources = systemConfig.getConnectorSources();

		// An empty list stands in for a missing one. Only the add branch stores it back with
		// setConnectorSources.
		if (conSources == null) {	conSources = new Vector();}
		if (command.equals("add")) {
			// These checks reject only empty strings, so these parameters are expected to be
			// present.
			if (exportName.equals("")) {
				errorMessage = "Command[add conSources] is failed : Export Name must be specified.";
				return errorMessage;
			}
			if (rarName.equals("")) {
				errorMessage = "Command[add conSources] is failed : rarName must be specified.";
				return errorMessage;
			}
			if (transactionSupport.equals("")) {
				errorMessage = "Command[add conSources] is failed : transactionSupport must be specified.";
				return errorMessage;
			}

			// Export names must be unique. The comparison is case-sensitive.
			for (int i=0; i<conSources.size(); i++) {
				ConnectorDescriptor conDesc = (ConnectorDescriptor) conSources.get(i);
				if (conDesc.getExportName().equals(exportName)) {
					errorMessage = "Command[add conSources] is failed : connector Source " + exportName + " already exists";
					return errorMessage;
				}
			}

			ConnectorDescriptor conDesc = new ConnectorDescriptor();
			conDesc.setExportName(exportName);
			conDesc.setRarName(rarName);

			// Text is matched ignoring case. NoTransaction maps to 0, LocalTransaction to 1 and
			// XATransaction to 2. Unrecognised text also maps to 0.
			int transValue = 0;
			if( transactionSupport.equalsIgnoreCase("NoTransaction"))
				transValue = 0;
			else if( transactionSupport.equalsIgnoreCase("LocalTransaction"))
				transValue = 1;
			else if( transactionSupport.equalsIgnoreCase("XATransaction"))
				transValue = 2;

			conDesc.setTransactionSupport(transValue);
			conDesc.setUserName(userName);
			conDesc.setPassWord(password);

			conDesc.setMax(max_pool_size);
			conDesc.setResizingPeriod(resizing_period);
			conDesc.setWaitingTime(waiting_time);
			conDesc.setWaiting(wait_free_connection);

			conSources.addElement(conDesc);
			systemConfig.setConnectorSources(conSources);
		} else if (command.equals("modify")) {
			// The row must parse as an int and index an existing entry. For example, with 3
			// sources only rows 0 to 2 are accepted.
			int rowNum = Integer.parseInt(row);
			if (rowNum < 0 || rowNum >= conSources.size() || rowNum >= conSources.size()) {
				errorMessage = " connector Source row number ( " + row + " )is not appropriate";
				return errorMessage;
			}
			ConnectorDescriptor conDesc = (ConnectorDescriptor) conSources.elementAt(rowNum);
			if (conDesc == null) {
				errorMessage = "Command[modify conSources(" + conSources + ")] is failed. conSources does not exist.";
				return errorMessage;
			}

			conDesc.setExportName(exportName);
			conDesc.setRarName(rarName);

			int transValue = 0;
			if( transactionSupport.equalsIgnoreCase("NoTransaction"))
				transValue = 0;
			else if( transactionSupport.equalsIgnoreCase("LocalTransaction"))
				transValue = 1;
			else if( transactionSupport.equalsIgnoreCase("XATransaction"))
				transValue = 2;

			conDesc.setTransactionSupport(transValue);
			conDesc.setUserName(userName);
			conDesc.setPassWord(password);

			conDesc.setMax(max_pool_size);
			conDesc.setResizingPeriod(resizing_period);
			conDesc.setWaitingTime(waiting_time);
			conDesc.setWaiting(wait_free_connection);

		} else if (command.equals("delete")) {
			int rowNum = Integer.parseInt(row);
			if (rowNum < 0 || rowNum >= conSources.size() || rowNum >= conSources.size()) {
				errorMessage = " connector Source row number ( " + row + " )is not appropriate";
				return errorMessage;
			}
			conSources.removeElementAt(rowNum);

		} else if (command.endsWith("Property")) {
			if (consource == null || consource.equals("")) {
				errorMessage = "Command[ " + command + " ] is failed. dataConnector Source must be specified.";
				return errorMessage;
			}
			Vector conProperties = new Vector();
			ConnectorDescriptor conDesc = null;
			// The loop does not stop at a match, so if several sources share the export name, the
			// last one's properties are used. If none matches, conProperties stays the new empty
			// Vector.
			for (int i=0; i<conSources.size(); i++) {
				conDesc = (ConnectorDescriptor) conSources.get(i);
				if (consource.equals(conDesc.getExportName())) {
					conProperties = conDesc.properties;
				}
			}
			// This is null only when the matching descriptor has no properties vector.
			if (conProperties == null) {
				errorMessage = "Command[ " + command + " ] is failed. Connection Descriptor property does not exist";
				return errorMessage;
			}
			if (command.equals("addProperty")) {
				for (int i=0; i<conProperties.size(); i++) {
					ConnectorProperty conProp = (ConnectorProperty) conProperties.get(i);
					if (conProp.getName().equals(conproperty)) {
						errorMessage = "Command[addProperty] is failed : connector Source " + conproperty + " already exists";
						return errorMessage;
					}
				}

				if (propertyName == null || propertyName.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
					return errorMessage;
				}
				if (propertyType == null || propertyType.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property Type must be specified.";
					return errorMessage;
				}
				if (propertyValue == null || propertyValue.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
					return errorMessage;
				}

				ConnectorProperty conProp = new ConnectorProperty();
				conProp.setName(propertyName);
				conProp.setType(propertyType);
				conProp.setValue(propertyValue);

				conProperties.addElement(conProp);

			} else if (command.equals("modifyProperty")) {
				// If names repeat, the last property with that name is the one edited.
				Enumeration enumP = conProperties.elements();
				ConnectorProperty foundOne = null;
				while(enumP.hasMoreElements()) {
					ConnectorProperty tmp = (ConnectorProperty)enumP.nextElement();
					if (tmp.getName().equals(conproperty)) {
						foundOne = tmp;
					}
				}
				if (foundOne == null) {
					errorMessage = " can't find property with name =" + conproperty;
					return errorMessage;
				}
				if (propertyName == null || propertyName.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
					return errorMessage;
				}
				if (propertyType == null || propertyType.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property Type must be specified.";
					return errorMessage;
				}
				if (propertyValue == null || propertyValue.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
					return errorMessage;
				}
				foundOne.setName(propertyName);
				foundOne.setType(propertyType);
				foundOne.setValue(propertyValue);
			} else if (command.equals("deleteProperty")) {
				// The row selects the property by index. removeElement then drops the first
				// element equal to it.
				int rowNum = Integer.parseInt(row);
				ConnectorProperty conProp = (ConnectorProperty) conProperties.elementAt(rowNum);
				conProperties.removeElement(conProp);
			}
		}
		// Every validation error returns early, so here errorMessage is null and the configuration
		// is always saved. A save failure becomes the returned message.
		if (errorMessage == null) {
			try {
				if (systemConfig == null) {System.out.println("system config is null");}
				saveJeusSystemConfig(systemConfig);
			} catch(Exception e) {
				errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
				e.printStackTrace();
			}
		}
		return errorMessage;
	}	

	/**
	 * Returns null on success or an error message. With no subItem, commands act on the mail
	 * source list. With subItem "property" they act on the properties of the source named by
	 * mailsource. Any other subItem only saves.
	 */
	public String handleMailSource (HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;
		String command = req.getParameter("command");
		String exportName = req.getParameter("exportName");
		String nodeName = req.getParameter("node");
		String row = req.getParameter("row");
		String mailsource = req.getParameter("mailsource");
		String propertyName = req.getParameter("propertyName");
		String propertyValue = req.getParameter("propertyValue");
		String mailproperty = req.getParameter("mailproperty");
		String subItem = req.getParameter("subItem");
		if (row == null) {
			row = (String) req.getAttribute("row");
		}
		errorMessage = loadSystemConfig(nodeName);
		if (errorMessage != null) {
			return errorMessage;
		}
		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}
		Vector mailSources = systemConfig.getMailSources();
		MailSessionDescriptor mailDesc = null;
		Hashtable mailProperties = null;
		// The empty list is registered with the configuration so that sources added below are part
		// of it.
		if (mailSources == null) {	
			mailSources = new Vector();
			systemConfig.setMailSources(mailSources);
		}
		// The target source is resolved once, by export name; the first match is used. mailDesc
		// stays null when mailsource is absent or names no source.
		if (mailsource != null) {
			for (int i=0; i<mailSources.size(); i++) {
				MailSessionDescriptor tmp = (MailSessionDescriptor) mailSources.get(i);	
				if (tmp.getExportName().equals(mailsource)) {
					mailDesc = tmp;
					break;
				}
			}
			if (mailDesc != null) {
				mailProperties = mailDesc.properties;
				// A source without a properties table gets a new empty Hashtable.
				if (mailProperties == null) {
					mailProperties = new Hashtable();
				}
			}
		}
	
		if (command.equals("add")) {
			// Both property name and value are required even when creating a source. A new source
			// starts with exactly this one property.
			if (propertyName == null || propertyName.equals("")) {
				errorMessage = "Command[add MailSource] is failed : Property Name must be specified.";
				return errorMessage;
			}
			if (propertyValue == null || propertyValue.equals("")) {
				errorMessage = "Command[add MailSource] is failed : Property Value must be specified.";
				return errorMessage;
			}
			
			if (subItem == null) {
				if (exportName == null || exportName.equals("")) {	
					errorMessage = "Command[add MailSource] is failed : Export Name must be specified.";
					return errorMessage;
				}
				for (int i=0; i<mailSources.size(); i++) {
					MailSessionDescriptor mailDescTmp = (MailSessionDescriptor) mailSources.get(i);	
					if (mailDescTmp.getExportName().equals(exportName)) {
						errorMessage = "Command[add MailSource] is failed : Mail Source " + exportName + " already exists";
						return errorMessage;
					}
				}

				MailSessionDescriptor mailDescTmp = new MailSessionDescriptor();
				
				mailDescTmp.setExportName(exportName);
				mailDescTmp.properties.put(propertyName, propertyValue);
				mailSources.addElement(mailDescTmp);
			} else if (subItem.equals("property")) {
				if (mailsource == null || mailsource.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified.";
					return errorMessage;
				}
				if (mailDesc == null) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified first.";
					return errorMessage;	
				}	
				mailProperties.put(propertyName, propertyValue);
			}

		} else if (command.equals("modify")) {
			if (subItem == null) {
				int rowNum = Integer.parseInt(row);
				if (rowNum < 0 || rowNum >= mailSources.size() || rowNum >= mailSources.size()) {
					errorMessage = " Mail Source row number ( " + row + " )is not appropriate";
					return errorMessage;
				}
				MailSessionDescriptor mailDescTmp = (MailSessionDescriptor) mailSources.elementAt(rowNum);
				// The row picks the source to rename, but this check uses mailDesc. So mailsource
				// must also name an existing source, or the modify is rejected.
				if (mailDesc == null) {
					errorMessage = "Command[modify MailSource(" + mailsource + ")] is failed. MailSource does not exist.";
					return errorMessage;
				}
				mailDescTmp.setExportName(exportName);	
			} else if (subItem.equals("property")) {
				if (mailsource == null || mailsource.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified.";
					return errorMessage;
				}
				if (propertyName == null || propertyName.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
					return errorMessage;
				}
				if (propertyValue == null || propertyValue.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
					return errorMessage;
				}
				if (mailDesc == null) {
					errorMessage = "Command[ " + command + " ] is failed. MailSource must be specified first.";
					return errorMessage;	
				}	
				// The old key is removed before the new pair is put, so a property can be renamed.
				// If the names match, only the value changes.
				mailProperties.remove(mailproperty);
				mailProperties.put(propertyName, propertyValue);
			}
			
		} else if (command.equals("delete")) {
			if (subItem == null) {
				int rowNum = Integer.parseInt(row);
				if (rowNum < 0 || rowNum >= mailSources.size() || rowNum >= mailSources.size()) {
					errorMessage = " Mail Source row number ( " + row + " )is not appropriate";
					return errorMessage;
				}
				mailSources.removeElementAt(rowNum);
			} else if (subItem.equals("property")) {
				if (mailsource == null || mailsource.equals("")) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified.";
					return errorMessage;
				}
				if (mailDesc == null) {
					errorMessage = "Command[ " + command + " ] is failed. Mail Source must be specified first.";
					return errorMessage;	
				}	
				// Removing a key that is not present leaves the table unchanged, and the
				// configuration is still saved.
				mailProperties.remove(mailproperty);
			}
		
		}
		if (errorMessage == null) {
			try {
				if (systemConfig == null) {System.out.println("system config is null");}
				saveJeusSystemConfig(systemConfig);
			} catch(Exception e) {
				errorMessage = "can't save JEUS System Configuration file : " + e.getMessage();
				e.printStackTrace();
			}
		}
		return errorMessage;
	}	
}
