/*
 * Translates a web-container configuration between an XMLTree and a WebContainerDescriptor, in
 * both directions. getUserObject builds a fresh descriptor by running the static readers in a
 * fixed order: container manager settings, an optional top-level session-cluster, each
 * context-group (its contexts, virtual hosts, encodings, JSP settings, logging, listeners, session
 * cluster, response headers and e-mail notification), DB connection pools, the security switch,
 * and startup and shutdown classes. constructXMLTree walks a descriptor back out through the
 * construct writers, which pass the readers' fallback values as defaults, and most of them attach
 * a child element only when it got at least one element. The static addContextToGroup,
 * removeContextFromGroup, getContextGroupList and getGroupDocList work on an XMLTree alone, with
 * no descriptor. No fields are kept; state flows only through the trees and descriptors passed as
 * arguments.
 */
package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContainerMonitorDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.DistributedSessionDescriptor;
import jeus.servlet.deployment.descriptor.EmailNotifyDescriptor;
import jeus.servlet.deployment.descriptor.FileCachingDescriptor;
import jeus.servlet.deployment.descriptor.LoggerDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.RoleMappingDescriptor;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;

/**
 * Every reader here is static and takes the descriptor it fills, so a caller can reuse one piece,
 * such as processContextGroupConfig on a single context-group tree, without an instance; the
 * writers are instance methods.
 */
public class WIOWEBContainerConfigConverter extends XMLConverter implements WEBMainConstants {
	/* (non-Javadoc)
	 * @see jeus.tool.common.xml.XMLConverter#getType()
	 */
	public int getType()
	{
		// Fixed type number 4; getSystemID and getPublicID pass the same literal to WIOParameters,
		// so the three must be changed together to keep the document identifiers matched to this
		// converter type.
		return 4;
	}

	/* (non-Javadoc)
	 * @see jeus.tool.common.xml.XMLConverter#getSystemID()
	 */
	public String getSystemID()
	{
		return WIOParameters.getSystemID(4);
	}

	/* (non-Javadoc)
	 * @see jeus.tool.common.xml.XMLConverter#getPublicID()
	 */
	public String getPublicID()
	{
		return WIOParameters.getPublicID(4);
	}

	/**
	 * Inserts a context element with the given name and path into each context-group whose
	 * group-name equals groupName exactly. A group already holding a context with the same
	 * context-name is left as is; the existing context-path is neither compared nor updated, so
	 * calling again with a new path for a known name changes nothing. No group is created when
	 * none matches, and a null containerTree returns at once.
	 */
	public static void addContextToGroup(XMLTree containerTree, String groupName, String contextName, String contextPath) 
	{
		if(containerTree == null)
			return;

		XMLTree	ctxGrp;
		
		// The loop does not stop at the first match, so when two context-group elements share a
		// name, each of them gets the context.
		for(Enumeration ctxGrps = containerTree.elements("context-group");ctxGrps.hasMoreElements();) {
			ctxGrp = (XMLTree)ctxGrps.nextElement();
			
			String	grName = XMLUtil.getSubtreeValue(ctxGrp, "group-name");
			if(grName.equals(groupName)) {
				Enumeration	ctxEnum = ctxGrp.elements("context");
				XMLTree	ctxTree;
				// The flag is set rather than breaking out, so the scan reads every context of the
				// group; only its final value matters.
				boolean	isAlreadyExist = false;
				while(ctxEnum.hasMoreElements()) {
					ctxTree = (XMLTree)ctxEnum.nextElement();
					String	ctxName = XMLUtil.getSubtreeValue(ctxTree, "context-name");
					// Contexts without a context-name never count as duplicates.
					if(ctxName == null)
						continue;
					if(ctxName.equals(contextName))
						isAlreadyExist = true;
				}
				if(!isAlreadyExist) {
					ctxTree = new XMLTree("context");
					XMLUtil.constructStrictSubtree(ctxTree, "context-name", contextName);
					XMLUtil.constructStrictSubtree(ctxTree, "context-path", contextPath);
					ctxGrp.addElement(ctxTree);
				}
			} //end if	
		}
	}

	/**
	 * Counterpart of addContextToGroup: inside each context-group named groupName, drops the
	 * context elements whose context-name equals contextName, case-sensitively. A null
	 * containerTree is a no-op, contexts with no name are skipped, and a missing group or context
	 * leaves the tree unchanged.
	 */
	public static void removeContextFromGroup(XMLTree containerTree, String groupName, String contextName) 
	{
		if(containerTree == null)
			return;
		XMLTree	ctxGrp;
		for(Enumeration ctxGrps = containerTree.elements("context-group");ctxGrps.hasMoreElements();) {
			ctxGrp = (XMLTree)ctxGrps.nextElement();
			
			String	grName = XMLUtil.getSubtreeValue(ctxGrp, "group-name");
			if(grName.equals(groupName)) {
				XMLTree	ctxTree;
				for(Enumeration ctxEnum = ctxGrp.elements("context");ctxEnum.hasMoreElements();) {
					ctxTree = (XMLTree)ctxEnum.nextElement();
					String	ctxName = XMLUtil.getSubtreeValue(ctxTree, "context-name");
					if(ctxName == null)
						continue;
					if(ctxName.equals(contextName))
						ctxGrp.removeElement(ctxTree);
				}
			} //end if	
		}
	}	

	/**
	 * Collects the group-name of each context-group into a TreeSet, so the result is sorted in
	 * natural String order and repeated names collapse: groups named b, a, b give [a, b].
	 * containerTree must be non-null here, as it is dereferenced without a check.
	 */
	public static TreeSet getContextGroupList(XMLTree containerTree) 
	{
		TreeSet	list = new TreeSet();
		for(Enumeration ctxGrps = containerTree.elements("context-group");ctxGrps.hasMoreElements();) {
			XMLTree	ctxGrp = (XMLTree)ctxGrps.nextElement();
			
			String	groupName = XMLUtil.getSubtreeValue(ctxGrp, "group-name");
			list.add(groupName);
		}	
		return list;
	}

	/**
	 * Maps each context-group's group-name to its group-docbase, using an empty string when the
	 * docbase element is absent.
	 */
	public static Hashtable getGroupDocList(XMLTree containerTree) 
	{
		Hashtable	docList = new Hashtable();
		for(Enumeration ctxGrps = containerTree.elements("context-group");ctxGrps.hasMoreElements();) {
			XMLTree	ctxGrp = (XMLTree)ctxGrps.nextElement();
			
			String	groupName = XMLUtil.getSubtreeValue(ctxGrp, "group-name");
			String	docbase = XMLUtil.getSubtreeValueDefault(ctxGrp, "group-docbase", "");
			// Hashtable.put replaces an earlier entry, so with two groups named g having docbases
			// x then y the map ends up holding g to y.
			docList.put(groupName, docbase);
		}	
		return docList;
	}

	/* (non-Javadoc)
	 * @see jeus.tool.common.xml.XMLConverter#getUserObject(jeus.tool.common.xml.XMLTree)
	 */
	public Object getUserObject(XMLTree xmlTree) 
		throws XMLConverterException 
	{
		// Creates a new WebContainerDescriptor and fills it step by step; each step looks up its
		// elements by name, so the element order in the XML does not matter, but a reader that
		// throws stops the whole conversion and nothing partial is returned.
		WebContainerDescriptor	wcDesc = new WebContainerDescriptor();

		XMLTree	sservConf;

		processWebContainerManager(xmlTree, wcDesc);

		// The top-level session-cluster is optional; when absent, setDistributedSessionDescriptor
		// is never called and the descriptor keeps whatever it was constructed with.
		sservConf = xmlTree.getFirstElement("session-cluster");
		if(sservConf != null) {
			processDistributedSession(sservConf, wcDesc);
		}
				
		processContextGroups(xmlTree, wcDesc);

		processDBConnectionPools(xmlTree, wcDesc);

		processSecuritySwitch(xmlTree, wcDesc);

		processStartupMethod(xmlTree, wcDesc);
		
		processShutdownMethod(xmlTree, wcDesc);

		return wcDesc;
	}	

	/**
	 * Reads the container-wide settings that constructWebContainerManager writes back: monitoring
	 * periods, stdout and stderr redirection, and shutdown-timeout.
	 */
	public static void processWebContainerManager(XMLTree config, WebContainerDescriptor wcDesc) 
		throws XMLConverterException 
	{
		processContainerMonitor(config, wcDesc);
		processRedirect(config, wcDesc);
		
		//shutdown-timeout
		String timeout = XMLUtil.getSubtreeValueDefault(config, "shutdown-timeout", "-1");
		// A missing shutdown-timeout is stored as the string -1; the writer emits this value with
		// constructSubtree and no default argument.
		wcDesc.setShutdownTimeout(timeout); 
	}  									
	
	/**
	 * A ContainerMonitorDescriptor is installed in both branches, so after reading the monitor is
	 * never null; this matters because constructWebContainerManager returns early on a null
	 * monitor and then also skips redirect-stdout, redirect-stderr and shutdown-timeout.
	 */
	private static void processContainerMonitor(XMLTree config, WebContainerDescriptor wcDesc) {
		XMLTree	monitorConf = config.getFirstElement("monitoring");
		if(monitorConf == null) {
			ContainerMonitorDescriptor	monDesc = new ContainerMonitorDescriptor();
			wcDesc.setContainerMonitorDescriptor(monDesc);
			return;
		}
		ContainerMonitorDescriptor	monDesc = new ContainerMonitorDescriptor();
		// Each of the four check periods falls back to 300000 when its element is missing, the
		// same default the writer passes for each of them.
		monDesc.setThreadPoolCheckPeriod(XMLUtil.getSubtreeValueDefault(monitorConf, "check-thread-pool", "300000"));
		monDesc.setServletReloadCheckPeriod(XMLUtil.getSubtreeValueDefault(monitorConf, "check-class-reload", "300000"));
		monDesc.setSessionCheckPeriod(XMLUtil.getSubtreeValueDefault(monitorConf, "check-session", "300000"));
		monDesc.setDBPoolCheckPeriod(XMLUtil.getSubtreeValueDefault(monitorConf, "check-db-connection-pool", "300000"));
		wcDesc.setContainerMonitorDescriptor(monDesc);
	}

	/**
	 * Both redirect flags fall back to false, matching the defaults constructWebContainerManager
	 * passes when writing them.
	 */
	private static void processRedirect(XMLTree config, WebContainerDescriptor wcDesc) 
	{
		wcDesc.setRedirectStdOut(XMLUtil.getSubtreeValueDefault(config, "redirect-stdout", "false"));
		wcDesc.setRedirectStdErr(XMLUtil.getSubtreeValueDefault(config, "redirect-stderr", "false"));
	}

	public static void processContextGroups(XMLTree config, WebContainerDescriptor wcDesc)
		throws XMLConverterException 
	{
		XMLTree	ctxGrp;
	
		// count is incremented before the call, so serial numbers start at 1 and follow document
		// order: the third context-group gets serial number 3.
		int count = 0;
		for(Enumeration ctxGrps = config.elements("context-group");ctxGrps.hasMoreElements();) {
			ctxGrp = (XMLTree)ctxGrps.nextElement();
			count++;
			processContextGroupConfig(ctxGrp, wcDesc, count);
		}
	}

	/**
	 * Builds one ContextGroupDescriptor from a context-group element, registers it in wcDesc under
	 * its group-name and returns it. Each DescriptorException from a setter is rethrown as
	 * XMLConverterException carrying the name of the group, context or virtual host involved, so
	 * the first bad entry aborts the group. Registration is the very last step, so a group that
	 * fails partway is never added to wcDesc.
	 */
	public static ContextGroupDescriptor processContextGroupConfig(XMLTree ctxGrp, WebContainerDescriptor wcDesc, int serialNo)
		throws XMLConverterException 
	{
		ContextGroupDescriptor	ctxGroupDesc = new ContextGroupDescriptor();
		
		XMLTree	ctxTree;

		String	groupName = XMLUtil.getSubtreeValue(ctxGrp, "group-name");
		// The docbase is set before the name, and a failure in either is reported under the group
		// name read just above.
		try {
			ctxGroupDesc.setGroupDocBase(XMLUtil.getSubtreeValue(ctxGrp, "group-docbase"));
			ctxGroupDesc.setGroupName(groupName);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2101, new String[] {groupName}, de);
		}
		
		// Contexts listed directly under the group go into the group's default virtual host;
		// constructDefaultContextList later reads them back from there.
		for(Enumeration ctxList = ctxGrp.elements("context");ctxList.hasMoreElements();) {
			ctxTree = (XMLTree)ctxList.nextElement();
			String	ctxName = XMLUtil.getSubtreeValue(ctxTree, "context-name");
			String	ctxPath = XMLUtil.getSubtreeValue(ctxTree, "context-path");
			
			ContextDescriptor	ctxDesc = new ContextDescriptor();
			try {
				ctxDesc.setContextName(ctxName);
				ctxDesc.setContextPath(ctxPath);
				ctxGroupDesc.addContextDescriptorToDefaultVHostDesc(ctxDesc);	
			} catch(DescriptorException de) {
				throw new XMLConverterException(2841, new String[] {ctxName}, de);
			}
		}

		// Each virtual-host is built completely, name, host names and contexts, before being
		// handed to the group, so a failure inside one host aborts before it is added.
		for(Enumeration virtualList = ctxGrp.elements("virtual-host");virtualList.hasMoreElements();) {
			XMLTree	virtualTree = (XMLTree)virtualList.nextElement();

			String	vhName = XMLUtil.getSubtreeValue(virtualTree, "virtual-host-name");
			VirtualHostDescriptor	vhDesc = new VirtualHostDescriptor();
			try {
				vhDesc.setVirtualHostName(vhName);
			} catch(DescriptorException de) {
				throw new XMLConverterException(2840, new String[] {vhName}, de);
			}

			String	hostName;
			
			// Each host-list element carries one host name as its own text value, not as a child
			// element.
			for(Enumeration hostListEnum = virtualTree.elements("host-list");hostListEnum.hasMoreElements();) {
				XMLTree	hostTree = (XMLTree)hostListEnum.nextElement();
				hostName = hostTree.getValue();
				vhDesc.addHostName(hostName);	
			}

			for(Enumeration contextListEnum = virtualTree.elements("context");contextListEnum.hasMoreElements();) {
				ctxTree = (XMLTree)contextListEnum.nextElement();
			
				String	ctxName = XMLUtil.getSubtreeValue(ctxTree, "context-name");
				String	ctxPath = XMLUtil.getSubtreeValue(ctxTree, "context-path");
			
				ContextDescriptor	ctxDesc = new ContextDescriptor();
				try {
					ctxDesc.setContextName(ctxName);
					ctxDesc.setContextPath(ctxPath);
					vhDesc.addContextDescriptor(ctxDesc);	
				} catch(DescriptorException de) {
					throw new XMLConverterException(2841, new String[] {ctxName}, de);
				}
			}					

			try {
				ctxGroupDesc.addVirtualHostDescriptor(vhDesc);
			} catch (DescriptorException de) {
				throw new XMLConverterException(2842, new String[] {vhDesc.getVirtualHostName()}, de);
			}
		}
	
		// session-config is optional; when present, shared falls back to false and timeout to 30,
		// while persistent and allow-not-serializable are passed as read, possibly null. When
		// absent, none of these setters runs and the descriptor keeps its own values.
		XMLTree sessionConfigTree = ctxGrp.getFirstElement("session-config");
		if(sessionConfigTree != null) {
			ctxGroupDesc.setSharedSession(XMLUtil.getSubtreeValueDefault(sessionConfigTree, "shared", "false"));
			ctxGroupDesc.setSessionTimeout(XMLUtil.getSubtreeValueDefault(sessionConfigTree, "timeout", "30"));
			ctxGroupDesc.setPersistentSession(XMLUtil.getSubtreeValue(sessionConfigTree, "persistent"));
			ctxGroupDesc.setNotSerializableSession(XMLUtil.getSubtreeValue(sessionConfigTree, "allow-not-serializable"));
		}

		// servlet-home is passed as read, possibly null; print-error-to-browser falls back to
		// false.
		ctxGroupDesc.setServletHome(XMLUtil.getSubtreeValue(ctxGrp, "servlet-home"));
		ctxGroupDesc.setPrintErrorToBrowser(XMLUtil.getSubtreeValueDefault(ctxGrp, "print-error-to-browser", "false"));

		ctxGroupDesc.setSerialNo(serialNo);

		XMLTree requestEncoding, responseEncoding, defaultEnc, forced;
		String	enc = null;

		// For request, response and postdata encodings alike, the forced and default values are
		// each applied only when the element exists and its text is non-null, so a missing setting
		// keeps the descriptor's own value. enc is reused across all six checks and is only read
		// right after being assigned.
		XMLTree	encodingTree = ctxGrp.getFirstElement("encoding");
		if(encodingTree != null) {
			requestEncoding = encodingTree.getFirstElement("request-encoding");
			if(requestEncoding != null) {
				forced = requestEncoding.getFirstElement("forced");
				if(forced != null) {
					enc = forced.getValue();
					if(enc != null)
						ctxGroupDesc.setForcedRequestEncoding(enc);
				}
				defaultEnc = requestEncoding.getFirstElement("default");
				if(defaultEnc != null) {
					enc = defaultEnc.getValue();
					if(enc != null)
						ctxGroupDesc.setDefaultRequestEncoding(enc);
				}
			}
			responseEncoding = encodingTree.getFirstElement("response-encoding");
			if(responseEncoding != null) {
				forced = responseEncoding.getFirstElement("forced");
				if(forced != null) {
					enc = forced.getValue();
					if(enc != null)
						ctxGroupDesc.setForcedResponseEncoding(enc);
				}
				defaultEnc = responseEncoding.getFirstElement("default");
				if(defaultEnc != null) {
					enc = defaultEnc.getValue();
					if(enc != null)
						ctxGroupDesc.setDefaultResponseEncoding(enc);
				}
			}
			XMLTree postdataEncoding = encodingTree.getFirstElement("postdata-encoding");
			if(postdataEncoding != null) {
				forced = postdataEncoding.getFirstElement("forced");
				if(forced != null) {
					enc = forced.getValue();
					if(enc != null)
						ctxGroupDesc.setForcedPostdataEncoding(enc);
				}
				defaultEnc = postdataEncoding.getFirstElement("default");
				if(defaultEnc != null) {
					enc = defaultEnc.getValue();
					if(enc != null)
						ctxGroupDesc.setDefaultPostdataEncoding(enc);
				}
			}
		}
					
		XMLTree	confs;

		// jsp-engine settings are gathered into a Hashtable keyed by the names constructJSPEngine
		// reads back, such as KeepGenerated and CompileEncoding. A missing or all-blank value is
		// left out of the table, except KeepGenerated, which becomes true; for example
		// keep-generated holding only spaces is stored as true. Without a jsp-engine element
		// setJspConfig is not called at all.
		confs = ctxGrp.getFirstElement("jsp-engine");
		if(confs != null) {
			Hashtable attrs = new Hashtable();

			String value = XMLUtil.getSubtreeValue(confs, "keep-generated");
			if(value != null && !(value.trim().equals("")))
				attrs.put("KeepGenerated", value);
			else
				attrs.put("KeepGenerated", "true");

			value = XMLUtil.getSubtreeValue(confs, "compile-encoding");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CompileEncoding", value);

			value = XMLUtil.getSubtreeValue(confs, "java-compiler");
			if(value != null && !(value.trim().equals("")))
				attrs.put("JavaCompiler", value);

			value = XMLUtil.getSubtreeValue(confs, "jsp-work-dir");
			if(value != null && !(value.trim().equals("")))
				attrs.put("JspWorkDir", value);

			value = XMLUtil.getSubtreeValue(confs, "compile-output-dir");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CompileOutputDir", value);

			value = XMLUtil.getSubtreeValue(confs, "compile-option");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CompileOption", value);

			value = XMLUtil.getSubtreeValue(confs, "check-included-jspfile");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CheckIncludedJspFile", value);

			ctxGroupDesc.setJspConfig(attrs);
		}

		// processLogging runs even when logging is absent, so every group parsed here gets a
		// LoggerDescriptor.
		confs = ctxGrp.getFirstElement("logging");
		processLogging(confs, ctxGroupDesc);

		// Listeners are parsed only when a webserver-connection element exists; otherwise this
		// step adds no connection descriptors to the group.
		confs = ctxGrp.getFirstElement("webserver-connection");
		if(confs != null) {
			processConnectorConfig(confs, ctxGroupDesc);
		}
			
		// The group-level session-cluster goes through the ContextGroupDescriptor overload, which,
		// unlike the container-level one, applies no defaults to session-routing and shared.
		confs = ctxGrp.getFirstElement("session-cluster");
		if(confs != null) {
			processDistributedSession(confs, ctxGroupDesc);
		}
		
		// Like logging, the response header is processed even for a null element, giving the group
		// an empty ResponseHeaderDescriptor.
		confs = ctxGrp.getFirstElement("response-header");
		processResponseHeader(confs, ctxGroupDesc);

		// email-notify is handled only when present, so the null branch inside processEmailNotify
		// is not reached from here; a present element without any to-address fails the whole
		// group.
		confs = ctxGrp.getFirstElement("email-notify");
		if(confs != null) {
			processEmailNotify(confs, ctxGroupDesc);
		}
		
		wcDesc.addContextGroupDescriptor(groupName, ctxGroupDesc);
		return ctxGroupDesc;
	}

	/**
	 * Builds a LoggerDescriptor for the three group logs, attaches it to ctxGroupDesc and returns
	 * it; a null logging element yields a default LoggerDescriptor that is attached all the same.
	 */
	private static LoggerDescriptor	processLogging(XMLTree conf, ContextGroupDescriptor ctxGroupDesc) 
	{
		LoggerDescriptor	desc = new LoggerDescriptor();
		if(conf == null) {
			ctxGroupDesc.setLoggingDescriptor(desc);
			return desc;
		}
		
		XMLTree	 logConf;
		logConf = conf.getFirstElement("error-log");
		if(logConf != null) {
			// The target is normalized: stdout or console in any case gives stdout; otherwise a
			// missing or blank file-name gives default and a non-blank one gives file plus that
			// name. For example target Console gives stdout, while target file with file-name
			// app.log gives file and app.log.
			String target = XMLUtil.getSubtreeValueDefault(logConf, "target", "file");
			String fileName = XMLUtil.getSubtreeValue(logConf, "file-name");
			if(target != null) {
				if(target.equalsIgnoreCase("stdout") || target.equalsIgnoreCase("console")) 
					desc.setErrorLogTarget("stdout");
				else if(fileName == null || fileName.trim().equals("")) {
					desc.setErrorLogTarget("default");
				}
				else {
					desc.setErrorLogTarget("file");
					desc.setErrorLogFile(fileName);
				}
			}
			// Only error-log has a level, falling back to fatal; buffer-size, valid-day and
			// files-per-day are passed as read, possibly null, for all three logs.
			desc.setErrorLogLevel(XMLUtil.getSubtreeValueDefault(logConf, "level", "fatal"));
			desc.setErrorLogBufferSize(XMLUtil.getSubtreeValue(logConf, "buffer-size"));
			desc.setErrorLogValidDays(XMLUtil.getSubtreeValue(logConf, "valid-day"));
			desc.setErrorLogsPerDay(XMLUtil.getSubtreeValue(logConf, "files-per-day"));
		}
		
		logConf = conf.getFirstElement("user-log");
		if(logConf != null) {
			String target = XMLUtil.getSubtreeValueDefault(logConf, "target", "file");
			String fileName = XMLUtil.getSubtreeValue(logConf, "file-name");
			// user-log follows the same target rules as error-log, without a level.
			if(target.equalsIgnoreCase("stdout") || target.equalsIgnoreCase("console"))
				desc.setUserLogTarget("stdout");
			else if(fileName == null || fileName.trim().equals("")) {
				desc.setUserLogTarget("default");
			}
			else {
				desc.setUserLogTarget("file");
				desc.setUserLogFile(fileName);
			}
			desc.setUserLogBufferSize(XMLUtil.getSubtreeValue(logConf, "buffer-size"));
			desc.setUserLogValidDays(XMLUtil.getSubtreeValue(logConf, "valid-day"));
			desc.setUserLogsPerDay(XMLUtil.getSubtreeValue(logConf, "files-per-day"));
		}
		
		logConf = conf.getFirstElement("access-log");
		if(logConf != null) {
			String target = XMLUtil.getSubtreeValueDefault(logConf, "target", "file");
			String fileName = XMLUtil.getSubtreeValue(logConf, "file-name");
			// access-log adds one case between the stdout check and the file-name checks: target
			// none, in any case, stores a null target and ignores any file-name, so target none
			// with file-name a.log gives null.
			if(target.equalsIgnoreCase("stdout") || target.equalsIgnoreCase("console")) 
				desc.setAccessLogTarget("stdout");
			else if(target.equalsIgnoreCase("none")) 
				desc.setAccessLogTarget(null);
			else if(fileName == null || fileName.trim().equals("")) 
				desc.setAccessLogTarget("default");
			else {
				desc.setAccessLogTarget("file");
				desc.setAccessLogFile(fileName);
			}
			desc.setAccessLogBufferSize(XMLUtil.getSubtreeValue(logConf, "buffer-size"));
			desc.setAccessLogValidDays(XMLUtil.getSubtreeValue(logConf, "valid-day"));
			desc.setAccessLogsPerDay(XMLUtil.getSubtreeValue(logConf, "files-per-day"));
					
			// Within log-format only time-format is read.
			XMLTree	formatConf = logConf.getFirstElement("log-format");
			if(formatConf != null) {
				desc.setAccessLogFormat(XMLUtil.getSubtreeValue(formatConf, "time-format"));
			}
		}
		ctxGroupDesc.setLoggingDescriptor(desc);
		return desc;
	}


	/**
	 * Builds a ContextDescriptor from a full context element; constructContext writes the same set
	 * of elements back. Name, path and docbase errors are rethrown with the context name, a
	 * rejected alias is only printed, and all other values go to the descriptor as read or with
	 * the fallbacks noted below.
	 */
	public static ContextDescriptor	getContextDescriptor(XMLTree ctx) 
		throws XMLConverterException 
	{
		ContextDescriptor	desc = new ContextDescriptor();
		String	 path;	
		
		XMLTree conf;
		path = null;
		
		//webapp-auto-deploy
		desc.setWebappAutoDeploy(XMLUtil.getSubtreeValueDefault(ctx, "webapp-auto-deploy", "false"));

		String contextName = XMLUtil.getSubtreeValue(ctx, "context-name");
		try	{
			desc.setContextName(contextName);
			path = XMLUtil.getSubtreeValue(ctx, "context-path");
			desc.setContextPath(path);
			//docbase	
			String ctxDocBase = XMLUtil.getSubtreeValue(ctx, "docbase");
			// A missing or blank docbase is stored as an empty string rather than null.
			if(ctxDocBase == null || ctxDocBase.trim().equals("")) {
				desc.setDocBase("");
			}
			else 
				desc.setDocBase(ctxDocBase);
		} catch (DescriptorException de) {
			throw new XMLConverterException(2102, new String[] {contextName}, de);
		}

		//user-log
		XMLTree logConf = ctx.getFirstElement("user-log");
		if(logConf != null) {
			String fileName = null;
			// The user-log target falls back to default. file in any case stores the file-name,
			// possibly null; stdout or console stores console; any other target is stored
			// verbatim, so default stays default. constructContext reads this value through
			// getUserLogFile and writes no target for default.
			String target = XMLUtil.getSubtreeValueDefault(logConf, "target", "default");
			if(target.compareToIgnoreCase("file") == 0) {
				fileName = XMLUtil.getSubtreeValue(logConf, "file-name");
				desc.setUserLog(fileName);
			}
			else if(target.equalsIgnoreCase("stdout") || target.equalsIgnoreCase("console")) 
				desc.setUserLog("console");
			else 
				desc.setUserLog(target);
				
			desc.setUserLogBufferSize(XMLUtil.getSubtreeValue(logConf, "buffer-size"));
			desc.setUserLogValidDays(XMLUtil.getSubtreeValue(logConf, "valid-day"));
		}
		
		//enable-jsp
		desc.setEnableJSP(XMLUtil.getSubtreeValue(ctx, "enable-jsp"));			

		// url-rewriting falls back to false, while enable-jsp just above is passed as read.
		desc.setURLRewriting(XMLUtil.getSubtreeValueDefault(ctx, "url-rewriting", "false"));

		//auto-reload
		XMLTree autoreloadConf = ctx.getFirstElement("auto-reload");
		// Both auto-reload flags are passed as read, so an auto-reload element missing one of them
		// hands null to that setter.
		if(autoreloadConf != null) {
			desc.setAutoReload(XMLUtil.getSubtreeValue(autoreloadConf, "enable-reload"));
			desc.setCheckOnDemand(XMLUtil.getSubtreeValue(autoreloadConf, "check-on-demand"));
		}

		desc.setMaxInstancePoolSize(XMLUtil.getSubtreeValue(ctx, "max-instance-pool-size"));

		XMLTree classPathTree = ctx.getFirstElement("added-classpath");
		if(classPathTree != null) {
			// Each class-path element adds one entry, in document order.
			for(Enumeration paths = classPathTree.getElements("class-path").elements();paths.hasMoreElements();) {
				String	path2 = ((XMLTree)paths.nextElement()).getValue();
				desc.addAddedClassPath(path2);
			}
		}
		
		conf = ctx.getFirstElement("allow-indexing");
		if(conf != null) {
			for(Enumeration dirs = conf.getElements("directory").elements();dirs.hasMoreElements();) {
				String	dir = ((XMLTree)dirs.nextElement()).getValue();
				desc.addAllowIndexing(dir);
			}
		}
		
		// Denied entries are stored under the keys file, extension and directory; constructContext
		// fetches the same three keys from getDenyDownload.
		conf = ctx.getFirstElement("deny-download");
		if(conf != null) {
			//file
			for(Enumeration enumeration = conf.getElements("file").elements();enumeration.hasMoreElements();) {
				String	file = ((XMLTree)enumeration.nextElement()).getValue();
				desc.addDenyDownload("file", file);
			}
			//extension
			for(Enumeration enumeration = conf.getElements("extension").elements();enumeration.hasMoreElements();) {
				String	ext = ((XMLTree)enumeration.nextElement()).getValue();
				desc.addDenyDownload("extension", ext);
			}
			//directory
			for(Enumeration enumeration = conf.getElements("directory").elements();enumeration.hasMoreElements();) {
				String	dir = ((XMLTree)enumeration.nextElement()).getValue();
				desc.addDenyDownload("directory", dir);
			}
		}	

		conf = ctx.getFirstElement("aliasing");
		if(conf != null) {
			for(Enumeration aliases = conf.getElements("alias").elements();aliases.hasMoreElements();) {
				XMLTree	alias = (XMLTree)aliases.nextElement();
				String	aliasName = XMLUtil.getSubtreeValue(alias, "alias-name");
				String	realPath = XMLUtil.getSubtreeValue(alias, "real-path");
				// A rejected alias is reported on standard output and skipped; the remaining
				// aliases are still read and the context is still returned.
				try {
					desc.addAliasing(aliasName, realPath);
				} catch(DescriptorException de) {
					System.out.println(ErrorMsgManager.getLocalizedString(de));
				}
			}
		}	

		// max-cache-memory and max-idle-time are passed as read; the writer uses -1 as the default
		// for both.
		conf = ctx.getFirstElement("file-caching");
		if(conf != null) {
			FileCachingDescriptor	fcDesc = new FileCachingDescriptor();
			fcDesc.setMaxCacheMemory(XMLUtil.getSubtreeValue(conf, "max-cache-memory"));
			fcDesc.setMaxIdleTime(XMLUtil.getSubtreeValue(conf, "max-idle-time"));
			for(Enumeration cdirs = conf.getElements("directory").elements();cdirs.hasMoreElements();) {
				String	dir = ((XMLTree)cdirs.nextElement()).getValue();
				fcDesc.addCachingDirectory(dir);
			}
			desc.setFileCaching(fcDesc);
		}

		conf = ctx.getFirstElement("role-mapping");
		if(conf != null) {
			RoleMappingDescriptor	rmDesc = new RoleMappingDescriptor();	
			XMLTree	role;
			// For each role, the user-name texts are collected into a fresh Vector.
			for(Enumeration roles = conf.getElements("role").elements();roles.hasMoreElements();) {
				role = (XMLTree)roles.nextElement();
				String roleName = XMLUtil.getSubtreeValue(role, "role-name");
				XMLTree	user;
				Vector	usernames = new Vector();
				for(Enumeration users = role.getElements("user-name").elements();users.hasMoreElements();) {
					String	username;
					user = (XMLTree)users.nextElement();
					username = user.getValue();
					usernames.add(username);
				}
				// A role without any user-name is left out entirely, yet setRoleMapping still
				// runs, so a role-mapping holding only empty roles gives an empty
				// RoleMappingDescriptor.
				if(usernames.size() > 0)
					rmDesc.addRoleMapping(roleName, usernames);
			}
			desc.setRoleMapping(rmDesc);
		}
	
		// getJNDIInfoMapping returns null for an absent element or one without jndi-info entries,
		// so each of the three ref kinds may be set to null.
		conf = ctx.getFirstElement("ejb-ref");
		desc.setEJBRefs(getJNDIInfoMapping(conf));
		conf = ctx.getFirstElement("res-ref");
		desc.setResourceRefs(getJNDIInfoMapping(conf));
		conf = ctx.getFirstElement("res-env-ref");
		desc.setResourceEnvRefs(getJNDIInfoMapping(conf));

		// Same jsp-engine handling as for a context group: blank values are dropped and
		// KeepGenerated falls back to true.
		conf = ctx.getFirstElement("jsp-engine");
		if(conf != null) {
			Hashtable attrs = new Hashtable();

			String value = XMLUtil.getSubtreeValue(conf, "keep-generated");
			if(value != null && !(value.trim().equals("")))
				attrs.put("KeepGenerated", value);
			else
				attrs.put("KeepGenerated", "true");	

			value = XMLUtil.getSubtreeValue(conf, "compile-encoding");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CompileEncoding", value);

			value = XMLUtil.getSubtreeValue(conf, "java-compiler");
			if(value != null && !(value.trim().equals("")))
				attrs.put("JavaCompiler", value);

			value = XMLUtil.getSubtreeValue(conf, "jsp-work-dir");
			if(value != null && !(value.trim().equals("")))
				attrs.put("JspWorkDir", value);

			value = XMLUtil.getSubtreeValue(conf, "compile-output-dir");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CompileOutputDir", value);

			value = XMLUtil.getSubtreeValue(conf, "compile-option");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CompileOption", value);

			value = XMLUtil.getSubtreeValue(conf, "check-included-jspfile");
			if(value != null && !(value.trim().equals("")))
				attrs.put("CheckIncludedJspFile", value);

			desc.setJspConfig(attrs);
		}
		
		return desc;
	}

	/**
	 * Turns jndi-info entries into a Hashtable from ref-name to export-name. Null comes back when
	 * conf is null or has no jndi-info; if entries exist but every one is skipped, an empty table
	 * comes back instead.
	 */
	public static Hashtable	getJNDIInfoMapping(XMLTree conf) {
		if(conf == null)
			return null;

		Vector	v = conf.getElements("jndi-info");
		if(v == null || v.size() == 0)
			return null;
		
		Hashtable refs = new Hashtable();
		// Entries are read in document order and put replaces earlier ones, so two entries with
		// ref-name a and export names x then y leave a mapped to y.
		for(int i = 0;i < v.size();i++) {
			XMLTree	jndiTree = (XMLTree)v.elementAt(i);
			String refName = XMLUtil.getSubtreeValue(jndiTree, "ref-name");
			String exportName = XMLUtil.getSubtreeValue(jndiTree, "export-name");
			// a Hashtable does not accept null values
			if(refName == null || refName.equals("") || exportName == null || exportName.equals("")) {
				continue;
			}
			refs.put(refName, exportName);
		}
		return refs;
	}			

	/**
	 * Parses the eight listener element kinds in a fixed order (webtob, apache, ajp13, http, tcp,
	 * udp, tmax, secure), giving each a fresh ConnectionDescriptor tagged with its type string and
	 * registering it under the listener-id its filler set. These type strings are the ones
	 * constructWebserverConnector compares against when writing, so the two lists must stay in
	 * step.
	 */
	public static void processConnectorConfig(XMLTree conn, ContextGroupDescriptor ctxGroupDesc) 
		throws XMLConverterException 
	{
		ConnectionDescriptor	connDesc;
		
		try {
			for(Enumeration webtobEnum = conn.elements("webtob-listener");webtobEnum.hasMoreElements();) {
				XMLTree webtobTree = (XMLTree)webtobEnum.nextElement();
				if(webtobTree == null)
					continue;

				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("WebtobListener");
				fillWebtobListener(webtobTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}
			
			for(Enumeration apacheEnum = conn.elements("apache-listener");apacheEnum.hasMoreElements();) {
				XMLTree apacheTree = (XMLTree)apacheEnum.nextElement();
				if(apacheTree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("ApacheListener");
				fillApacheListener(apacheTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}
	
			for(Enumeration ajp13Enum = conn.elements("ajp13-listener");ajp13Enum.hasMoreElements();) {
				XMLTree ajp13Tree = (XMLTree)ajp13Enum.nextElement();
				if(ajp13Tree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("Ajp13Listener");
				fillAjp13Listener(ajp13Tree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}
	
			for(Enumeration httpEnum = conn.elements("http-listener");httpEnum.hasMoreElements();) {
				XMLTree httpTree = (XMLTree)httpEnum.nextElement();
				if(httpTree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("HttpListener");
				fillHttpListener(httpTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}
	
			for(Enumeration tcpEnum = conn.elements("tcp-listener");tcpEnum.hasMoreElements();) {
				XMLTree tcpTree = (XMLTree)tcpEnum.nextElement();
				if(tcpTree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("TCPListener");
				fillTCPListener(tcpTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}

			for(Enumeration udpEnum = conn.elements("udp-listener");udpEnum.hasMoreElements();) {
				XMLTree udpTree = (XMLTree)udpEnum.nextElement();
				if(udpTree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("UDPListener");
				fillUDPListener(udpTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}	
				
			for(Enumeration tmaxEnum = conn.elements("tmax-listener");tmaxEnum.hasMoreElements();) {
				XMLTree tmaxTree = (XMLTree)tmaxEnum.nextElement();
				if(tmaxTree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("TmaxListener");
				fillTmaxListener(tmaxTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}	

			// secure-listener has no filler of its own: it is read with the same rules as
			// http-listener and differs only in its type tag.
			for(Enumeration secEnum = conn.elements("secure-listener");secEnum.hasMoreElements();) {
				XMLTree secTree = (XMLTree)secEnum.nextElement();
				if(secTree == null)
					continue;
				connDesc = new ConnectionDescriptor();
				connDesc.setListenerType("SecureListener");
				fillHttpListener(secTree, connDesc); 
				ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);
			}
		} catch(DescriptorException de) {
			// DescriptorExceptions raised directly in these loops, for example from
			// addConnectionDescriptor, are wrapped without a code or argument; the fillers convert
			// their own.
			throw new XMLConverterException(de);
		}
	}

	/**
	 * Fills an http or secure listener: port and listener-id first, each rethrown with the
	 * offending value, then buffer, timeout, scheme, a required thread-pool and the access-control
	 * fields.
	 */
	private static void fillHttpListener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException 
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port");
		try {
			connDesc.setPort(connPort);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}
		
		// Fallbacks are output-buffer-size 8192, postdata-read-timeout 30000 and scheme http;
		// fillSimpleWSTree passes the same defaults for the two fields it writes through
		// constructSubtreeDefault.
		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	

		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
			
		try {
			// processThreadPool throws when the listener has no thread-pool, so a listener without
			// one fails the whole conversion; the error carries the port, not the listener id.
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}
			
		connDesc.setBacklog(XMLUtil.getSubtreeValue(conn, "back-log")); 
			
		connDesc.setBusyNotifyPage(XMLUtil.getSubtreeValue(conn, "busy-notify-page"));
		connDesc.setAccessControl(XMLUtil.getSubtreeValue(conn, "server-access-control"));
		
		// Each allowed-server element adds its text value; fillSimpleWSTree writes them back.
		for(Enumeration servers = conn.getElements("allowed-server").elements();servers.hasMoreElements();) {
			XMLTree	server = (XMLTree)servers.nextElement();
			connDesc.addAllowedServer(server.getValue());
		}
	}

	/**
	 * Reads an apache-listener with exactly the fields and fallbacks used for http-listener.
	 */
	private static void fillApacheListener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port");
		try {
			connDesc.setPort(connPort);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}
		
		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}
		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	

		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
			
		try {
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}
			
		XMLTree	tree;
		connDesc.setBacklog(XMLUtil.getSubtreeValue(conn, "back-log")); 
			
		connDesc.setBusyNotifyPage(XMLUtil.getSubtreeValue(conn, "busy-notify-page"));
		connDesc.setAccessControl(XMLUtil.getSubtreeValue(conn, "server-access-control"));
	
		for(Enumeration servers = conn.getElements("allowed-server").elements();servers.hasMoreElements();) {
			tree = (XMLTree)servers.nextElement();
			connDesc.addAllowedServer(tree.getValue());
		}
	}

	/**
	 * Reads an ajp13-listener: the http-listener fields plus disable-pipe, falling back to false,
	 * and read-timeout, falling back to 0.
	 */
	private static void fillAjp13Listener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port"); 
		try {
			connDesc.setPort(connPort); 
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}

		String disablePipe = XMLUtil.getSubtreeValueDefault(conn, "disable-pipe", "false");
		connDesc.setDisablePipe(disablePipe);

		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	

		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
			
		try {
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}
			
		XMLTree	tree;
		connDesc.setBacklog(XMLUtil.getSubtreeValue(conn, "back-log")); 
			
		connDesc.setBusyNotifyPage(XMLUtil.getSubtreeValue(conn, "busy-notify-page"));
		connDesc.setAccessControl(XMLUtil.getSubtreeValue(conn, "server-access-control"));
	
		for(Enumeration servers = conn.getElements("allowed-server").elements();servers.hasMoreElements();) {
			tree = (XMLTree)servers.nextElement();
			connDesc.addAllowedServer(tree.getValue());
		}
		connDesc.setReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "read-timeout", "0"));
	}

	/**
	 * Reads a tcp-listener: the http-listener fields plus dispatcher-config-class, passed as read.
	 */
	private static void fillTCPListener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port");
		try {
			connDesc.setPort(connPort);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}

		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	

		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
			
		try {
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}
			
		XMLTree	tree;
		connDesc.setBacklog(XMLUtil.getSubtreeValue(conn, "back-log")); 
			
		connDesc.setBusyNotifyPage(XMLUtil.getSubtreeValue(conn, "busy-notify-page"));
		connDesc.setAccessControl(XMLUtil.getSubtreeValue(conn, "server-access-control"));
	
		for(Enumeration servers = conn.getElements("allowed-server").elements();servers.hasMoreElements();) {
			tree = (XMLTree)servers.nextElement();
			connDesc.addAllowedServer(tree.getValue());
		}

		connDesc.setDispatcherConfigClass(XMLUtil.getSubtreeValue(conn, "dispatcher-config-class"));
	}

	/**
	 * Reads a tmax-listener. It has no scheme, back-log or allowed-server fields; instead it
	 * carries tmax-address as the server address, server group and server names, and a backup
	 * address and port.
	 */
	private static void fillTmaxListener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException 
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port"); 
		try {
			connDesc.setPort(connPort);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}

		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	
		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		// reconnect-timeout falls back to -1.
		connDesc.setReconnectTimeout(XMLUtil.getSubtreeValueDefault(conn, "reconnect-timeout", "-1"));
		connDesc.setWebServerAddress(XMLUtil.getSubtreeValue(conn, "tmax-address"));
		
		connDesc.setServerGroupName(XMLUtil.getSubtreeValue(conn, "server-group-name"));
		connDesc.setServerName(XMLUtil.getSubtreeValue(conn, "server-name"));
			
		connDesc.setTmaxBackupAddress(XMLUtil.getSubtreeValue(conn, "tmax-backup-address"));
		connDesc.setTmaxBackupPort(XMLUtil.getSubtreeValue(conn, "tmax-backup-port"));
	
		// A non-blank tmax-backup-address also produces a second ConnectionDescriptor registered
		// as a backup of this one, with the same type and listener-id, the backup address, and
		// copies of the output buffer, postdata and reconnect timeouts, server group and server
		// name.
		String backupAddress = XMLUtil.getSubtreeValue(conn, "tmax-backup-address");
		if(backupAddress != null && !(backupAddress.equals(""))) {
			ConnectionDescriptor backupConnDesc = new ConnectionDescriptor();
			try {
				backupConnDesc.setListenerType("TmaxListener");
				backupConnDesc.setListenerId(listenerID);
				backupConnDesc.setWebServerAddress(backupAddress);
				// The backup port falls back to the primary port: with port 9999 and no
				// tmax-backup-port the backup gets port 9999.
				backupConnDesc.setPort(XMLUtil.getSubtreeValueDefault(conn, "tmax-backup-port", connPort));
				backupConnDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	
				backupConnDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
				backupConnDesc.setReconnectTimeout(XMLUtil.getSubtreeValueDefault(conn, "reconnect-timeout", "-1"));
				
				backupConnDesc.setServerGroupName(XMLUtil.getSubtreeValue(conn, "server-group-name"));
				backupConnDesc.setServerName(XMLUtil.getSubtreeValue(conn, "server-name"));
				
				connDesc.addBackupServerDescriptor(backupConnDesc);
			} catch(DescriptorException e) {
				throw new XMLConverterException(2104, new String[] {connPort}, e);
			}
		}
			
		try {
			// The thread-pool is read after the backup is built and only into the primary
			// descriptor; the backup descriptor gets no pool here.
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}
	
		connDesc.setDispatcherConfigClass(XMLUtil.getSubtreeValue(conn, "dispatcher-config-class"));
	}

	/**
	 * Reads a udp-listener: the http-listener fields plus input-buffer-size and
	 * dispatcher-config-class; busy-notify-page is not read for this type.
	 */
	private static void fillUDPListener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port"); 
		try {
			connDesc.setPort(connPort);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}

		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	
		// input-buffer-size falls back to 8192, the same value used for output-buffer-size.
		connDesc.setInputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "input-buffer-size", "8192"));	
		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
			
		try {
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		connDesc.setBacklog(XMLUtil.getSubtreeValue(conn, "back-log")); 
		connDesc.setAccessControl(XMLUtil.getSubtreeValue(conn, "server-access-control"));
	
		for(Enumeration servers = conn.getElements("allowed-server").elements();servers.hasMoreElements();) {
			XMLTree	server = (XMLTree)servers.nextElement();
			connDesc.addAllowedServer(server.getValue());
		}

		connDesc.setDispatcherConfigClass(XMLUtil.getSubtreeValue(conn, "dispatcher-config-class"));
	}
		
	/**
	 * Reads a webtob-listener and its webtob-backup entries. The primary is filled completely
	 * before the backups, because processBackupWebServer falls back to the primary's values for
	 * anything a backup leaves out.
	 */
	private static void fillWebtobListener(XMLTree conn, ConnectionDescriptor connDesc) 
		throws XMLConverterException
	{
		String connPort = XMLUtil.getSubtreeValue(conn, "port");
		try {
			connDesc.setPort(connPort);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		String listenerID = XMLUtil.getSubtreeValue(conn, "listener-id");
		try {
			connDesc.setListenerId(listenerID);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {listenerID}, de);
		}

		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", "8192"));	
		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", "30000"));
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
				
		// admin-channel falls back to false and request-queueing to true, the same defaults
		// constructWebtobTree passes.
		connDesc.setAdminChannel(XMLUtil.getSubtreeValueDefault(conn, "admin-channel", "false"));
		connDesc.setRequestQueueing(XMLUtil.getSubtreeValueDefault(conn, "request-queueing", "true"));

		String hthConnPort = null;
		try {
			// hth-count falls back to 1 and is the only field in this filler reported with a code
			// of its own; the value read is passed along when setConnectionPortNum rejects it.
			hthConnPort = XMLUtil.getSubtreeValueDefault(conn, "hth-count", "1");
			connDesc.setConnectionPortNum(hthConnPort);	
		} catch(DescriptorException de) {
			throw new XMLConverterException(2155, new String[] {hthConnPort}, de);
		}

		String disablePipe = XMLUtil.getSubtreeValueDefault(conn, "disable-pipe", "false");
		connDesc.setDisablePipe(disablePipe);

		connDesc.setReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "read-timeout", "0"));
			
		try {
			processThreadPool(conn, connDesc);
		} catch(DescriptorException de) {
			throw new XMLConverterException(2104, new String[] {connPort}, de);
		}

		connDesc.setWebServerAddress(XMLUtil.getSubtreeValue(conn, "webtob-address"));
		connDesc.setWebtobIpcbaseport(XMLUtil.getSubtreeValue(conn, "webtob-ipcbaseport"));
		
		connDesc.setRegistrationId(XMLUtil.getSubtreeValue(conn, "registration-id"));
		connDesc.setWebtobHome(XMLUtil.getSubtreeValue(conn, "webtob-home"));

		connDesc.setReconnectTimeout(XMLUtil.getSubtreeValueDefault(conn, "reconnect-timeout", "-1"));
			

		// Each webtob-backup is read through processBackupWebServer; one that fails is reported on
		// standard output and skipped, so the primary and the other backups still load.
		Vector backups = conn.getElements("webtob-backup");
		for(Enumeration descs = backups.elements();descs.hasMoreElements();) {
			XMLTree	backup = (XMLTree) descs.nextElement();
			try {
				ConnectionDescriptor desc = processBackupWebServer(backup, connDesc);	
				connDesc.addBackupServerDescriptor(desc);
			} catch(DescriptorException de) {
				System.out.println(ErrorMsgManager.getLocalizedString(2105) + ErrorMsgManager.getLocalizedString(de));
			}
		}
	}

	/**
	 * Reads the listener's thread-pool into a new ThreadPoolDescriptor, sets it on connDesc and
	 * returns it. A missing thread-pool throws DescriptorException 2106; every listener filler
	 * turns that into XMLConverterException, while processBackupWebServer falls back to the
	 * primary's pool.
	 */
	private static ThreadPoolDescriptor	processThreadPool(XMLTree conn, ConnectionDescriptor connDesc) 
		throws DescriptorException 
	{
		XMLTree pool = conn.getFirstElement("thread-pool");

		if(pool == null)
			throw new DescriptorException(2106);
		
		ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
		// min, max, step, max-idle-time, max-wait-queue and max-queue are passed as read, possibly
		// null; only the writer supplies defaults, for step, max-idle-time, max-wait-queue and
		// max-queue.
		tpoolDesc.setMinThreadNum(XMLUtil.getSubtreeValue(pool, "min"));	
		tpoolDesc.setMaxThreadNum(XMLUtil.getSubtreeValue(pool, "max"));
		tpoolDesc.setChangingRate(XMLUtil.getSubtreeValue(pool, "step"));
		tpoolDesc.setMaxIdleTime(XMLUtil.getSubtreeValue(pool, "max-idle-time"));
		tpoolDesc.setMaxWaitQueue(XMLUtil.getSubtreeValue(pool, "max-wait-queue"));
		tpoolDesc.setMaxQueue(XMLUtil.getSubtreeValue(pool, "max-queue"));

		// thread-state-notify is optional; all six of its values are passed as read.
		XMLTree tnTree = pool.getFirstElement("thread-state-notify");
		if(tnTree != null) {
			ThreadStateNotifyDescriptor threadDesc = new ThreadStateNotifyDescriptor();
			threadDesc.setMaxThreadActiveTime(XMLUtil.getSubtreeValue(tnTree, "max-thread-active-time"));
			threadDesc.setNotifyThreshold(XMLUtil.getSubtreeValue(tnTree, "notify-threshold"));
			threadDesc.setRestartThreshold(XMLUtil.getSubtreeValue(tnTree, "restart-threshold"));
			threadDesc.setEmailNotifierId(XMLUtil.getSubtreeValue(tnTree, "notifier-id"));
			threadDesc.setNotifySubject(XMLUtil.getSubtreeValue(tnTree, "notify-subject"));
			threadDesc.setRestartSubject(XMLUtil.getSubtreeValue(tnTree, "restart-subject"));
			tpoolDesc.setThreadStateNotifyDescriptor(threadDesc);
		}
		connDesc.setThreadPoolDescriptor(tpoolDesc);			
		return tpoolDesc;
	}

	private static ConnectionDescriptor	processBackupWebServer(XMLTree conn, ConnectionDescriptor desc) 
		throws DescriptorException 
	{
		ConnectionDescriptor connDesc = new ConnectionDescriptor();
		connDesc.setListenerType(desc.getListenerType());

		String connPort = XMLUtil.getSubtreeValue(conn, "port");
		if(connPort != null)
			connDesc.setPort(connPort);
		else
			connDesc.setPort(""+desc.getPort());

		String address = XMLUtil.getSubtreeValue(conn, "webtob-address");
		if(address != null)
			connDesc.setWebServerAddress(address);	
		else
			connDesc.setWebServerAddress(desc.getWebServerAddress());
	
		String webtobIpcBasePort = XMLUtil.getSubtreeValue(conn, "webtob-ipcbaseport");
		if(webtobIpcBasePort != null)
			connDesc.setWebtobIpcbaseport(webtobIpcBasePort);
		else
			connDesc.setWebtobIpcbaseport(String.valueOf(desc.getWebtobIpcbasePort()));

		String registerId = XMLUtil.getSubtreeValue(conn, "registration-id");
		if(registerId != null)
			connDesc.setRegistrationId(registerId);
		else
			connDesc.setRegistrationId(desc.getRegistrationId());
	
		// A pool is parsed only when the backup has its own thread-pool; if parsing it throws, the
		// primary's ThreadPoolDescriptor object is set on the backup instead. Without a
		// thread-pool element the backup gets none.
		XMLTree poolTree = conn.getFirstElement("thread-pool");
		if(poolTree != null) {
			try {
				processThreadPool(conn, connDesc);	
			} catch(DescriptorException de) {
				connDesc.setThreadPoolDescriptor(desc.getThreadPoolDescriptor());	
			}
		}

		connDesc.setOutputBufferSize(XMLUtil.getSubtreeValueDefault(conn, "output-buffer-size", String.valueOf(desc.getOutputBufferSize())));	
		connDesc.setPostdataReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "postdata-read-timeout", String.valueOf(desc.getPostdataReadTimeout())));
		// Unlike the other fields, scheme is not inherited: a backup without scheme falls back to
		// http whatever the primary uses.
		connDesc.setScheme(XMLUtil.getSubtreeValueDefault(conn, "scheme", "http"));
				
		// hth-count, request-queueing, disable-pipe and read-timeout inherit the primary's values,
		// converted to strings, when the backup omits them.
		connDesc.setConnectionPortNum(XMLUtil.getSubtreeValueDefault(conn, "hth-count", String.valueOf(desc.getConnectionPortNum())));	

		connDesc.setRequestQueueing(XMLUtil.getSubtreeValueDefault(conn, "request-queueing", String.valueOf(desc.getRequestQueueing())));

		connDesc.setDisablePipe(XMLUtil.getSubtreeValueDefault(conn, "disable-pipe", String.valueOf(desc.getDisablePipe())));
	
		connDesc.setReadTimeout(XMLUtil.getSubtreeValueDefault(conn, "read-timeout", String.valueOf(desc.getReadTimeout())));
	
		//webtob-address
		connDesc.setWebServerAddress(XMLUtil.getSubtreeValueDefault(conn, "webtob-address", desc.getWebServerAddress()));

		//webtob-ipcbaseport
		connDesc.setRegistrationId(XMLUtil.getSubtreeValueDefault(conn, "webtob-ipcbaseport", String.valueOf(desc.getWebtobIpcbasePort())));
		
		//registration-id
		connDesc.setRegistrationId(XMLUtil.getSubtreeValueDefault(conn, "registration-id", desc.getRegistrationId()));

		//webtob-home
		connDesc.setWebtobHome(XMLUtil.getSubtreeValueDefault(conn, "webtob-home", desc.getWebtobHome()));
			
		// reconnect-timeout likewise inherits the primary's value; the finished backup is returned
		// for the caller to attach.
		connDesc.setReconnectTimeout(XMLUtil.getSubtreeValueDefault(conn, "reconnect-timeout", String.valueOf(desc.getReconnectTimeout())));
		return connDesc;
	}

	///////////////////////////////////////////////////////////
	//DistributedSession
	///////////////////////////////////////////////////////////
	public static DistributedSessionDescriptor	processDistributedSession(XMLTree conf, WebContainerDescriptor wcDesc) 
		throws XMLConverterException 
	{
		// Reads the container-level session-cluster into a new DistributedSessionDescriptor set on
		// wcDesc. session-routing falls back to true and shared to false, the defaults
		// constructSessionCluster passes when writing.
		DistributedSessionDescriptor	dsDesc = new DistributedSessionDescriptor();

		XMLTree	sservConf;

		dsDesc.setSessionRouting(XMLUtil.getSubtreeValueDefault(conf, "session-routing", "true"));

		dsDesc.setSharedSession(XMLUtil.getSubtreeValueDefault(conf, "shared", "false"));

		sservConf = conf.getFirstElement("session-server");
		if(sservConf != null) {
			dsDesc.setSessionServerDescriptor(processSessionServer(sservConf));
		}
		else {
			// Without a session-server the server descriptor is set to null explicitly, and
			// constructSessionCluster then writes no session-server element.
			dsDesc.setSessionServerDescriptor(null);
		}

		wcDesc.setDistributedSessionDescriptor(dsDesc);
		return dsDesc;
	}

	public static DistributedSessionDescriptor	processDistributedSession(XMLTree conf, ContextGroupDescriptor ctxGroupDesc) 
		throws XMLConverterException 
	{
		// Group-level twin of the method above, storing the result on ctxGroupDesc; it reads the
		// same elements but hands session-routing and shared over as read, possibly null, instead
		// of supplying defaults.
		DistributedSessionDescriptor	dsDesc = new DistributedSessionDescriptor();

		XMLTree	sservConf;

		dsDesc.setSessionRouting(XMLUtil.getSubtreeValue(conf, "session-routing"));

		dsDesc.setSharedSession(XMLUtil.getSubtreeValue(conf, "shared"));

		sservConf = conf.getFirstElement("session-server");
		if(sservConf != null) {
			dsDesc.setSessionServerDescriptor(processSessionServer(sservConf));
		}
		else {
			dsDesc.setSessionServerDescriptor(null);
		}
		
		ctxGroupDesc.setDistributedSessionDescriptor(dsDesc);
		return dsDesc;
	}		

	public static SessionServerDescriptor	processSessionServer(XMLTree conf) 
		throws XMLConverterException 
	{
		// Reads session-server connection settings. min and step fall back to 1, connect-timeout
		// to 60000 and read-timeout to 120000; server-name, backup-server-name, max and
		// get-connection-timeout are passed as read.
		SessionServerDescriptor	ssDesc = new SessionServerDescriptor();

		try {
			ssDesc.setServerName(XMLUtil.getSubtreeValue(conf, "server-name"));
			ssDesc.setBackupServerName(XMLUtil.getSubtreeValue(conf, "backup-server-name"));
			ssDesc.setInitCapacity(XMLUtil.getSubtreeValueDefault(conf, "min", "1"));
			ssDesc.setMaxCapacity(XMLUtil.getSubtreeValue(conf, "max"));
			ssDesc.setIncrementRate(XMLUtil.getSubtreeValueDefault(conf, "step", "1"));
			ssDesc.setTimeoutMilliSec(XMLUtil.getSubtreeValue(conf, "get-connection-timeout"));
			
			ssDesc.setConnectTimeout(XMLUtil.getSubtreeValueDefault(conf, "connect-timeout", "60000"));	
			ssDesc.setReadTimeout(XMLUtil.getSubtreeValueDefault(conf, "read-timeout", "120000"));	
			return ssDesc;
		} catch (DescriptorException de) {
			// The DescriptorException's message id, arguments and argument are copied into the
			// XMLConverterException, so the reported error is the descriptor's own.
			throw new XMLConverterException(de.msgID, de.args, de.arg);		
		}
	}		

	///////////////////////////////////////////////////////////
	//Response-Header
	///////////////////////////////////////////////////////////
	public static ResponseHeaderDescriptor	processResponseHeader(XMLTree conf, ContextGroupDescriptor ctxGroupDesc) 
		throws XMLConverterException 
	{
		// Builds the group's ResponseHeaderDescriptor and attaches it even when conf is null, so
		// the group then gets an empty one.
		ResponseHeaderDescriptor	rhDesc = new ResponseHeaderDescriptor();

		if(conf != null) {
			XMLTree	cookieInfo = conf.getFirstElement("session-id-cookie");
			if(cookieInfo != null) {
				XMLTree info = null;
				info = cookieInfo.getFirstElement("jsessionid-name");
				if(info != null) 
					rhDesc.setJsessionid(info.getValue());

				// The setters that may throw DescriptorException are grouped in this try;
				// jsessionid-name and secure are set outside it. Each value is applied only when
				// its element exists, so missing ones keep the descriptor's own values.
				try {
					info = cookieInfo.getFirstElement("version");
					if(info != null) 
						rhDesc.setCookieVersion(info.getValue());
	
					info = cookieInfo.getFirstElement("domain");	
					if(info != null) 
						rhDesc.setCookieDomain(info.getValue());
	
					info = cookieInfo.getFirstElement("path");
					if(info != null) 
						rhDesc.setCookiePath(info.getValue());
	
					info = cookieInfo.getFirstElement("max-age");
					if(info != null) 
						rhDesc.setCookieMaxAge(info.getValue());
				
				} catch(DescriptorException de) {
					throw new XMLConverterException(de);
				}
				
				info = cookieInfo.getFirstElement("secure");
				if(info != null)
					rhDesc.setCookieSecure(info.getValue());
			}
	
			XMLTree	customHeaderInfo = conf.getFirstElement("custom-header");
			if(customHeaderInfo != null) {
				XMLTree	hfTree;
				// Each header-field adds one name and value pair; constructResponseHeader reads
				// the custom headers back as strings split at the first colon.
				for(Enumeration enumeration = customHeaderInfo.elements("header-field");enumeration.hasMoreElements();) {
					hfTree = (XMLTree)enumeration.nextElement();
					String	hfName = XMLUtil.getSubtreeValue(hfTree, "field-name");
					String	hfValue = XMLUtil.getSubtreeValue(hfTree, "field-value");
					rhDesc.addCustomHeaderField(hfName, hfValue);
				}
			}
		}
		
		ctxGroupDesc.setResponseHeaderDescriptor(rhDesc);
		return rhDesc;
	}	

	//email-notify
	public static EmailNotifyDescriptor processEmailNotify(XMLTree emailNotifyTree, ContextGroupDescriptor ctxGroupDesc)
		throws XMLConverterException
	{
		// Builds the group's EmailNotifyDescriptor. A null element clears the group's descriptor
		// and returns null; otherwise smtp-address and from-address errors keep the descriptor's
		// own message, and at least one to-address is required.
		if(emailNotifyTree == null) {
			ctxGroupDesc.setEmailNotifyDescriptor(null);
			return null;
		}

		XMLTree		toaddressTree;
		XMLTree		ccaddressTree;
		XMLTree		bccaddressTree;

		EmailNotifyDescriptor	emailDesc = new EmailNotifyDescriptor();

		emailDesc.setNotifierId(XMLUtil.getSubtreeValue(emailNotifyTree, "notifier-id"));
		// notifier-id and level are passed as read; the writer maps the stored level number back
		// to a name.
		emailDesc.setNotifyLogLevel(XMLUtil.getSubtreeValue(emailNotifyTree, "level"));
	
		try {	
			emailDesc.setSMTPHostAddress(XMLUtil.getSubtreeValue(emailNotifyTree, "smtp-address"));
			emailDesc.setFromEmailAddress(XMLUtil.getSubtreeValue(emailNotifyTree, "from-address"));
		} catch(DescriptorException de) {
			throw new XMLConverterException(de.msgID, de.args, de.arg);		
		}

		Vector toAddressTrees = emailNotifyTree.getElement("to-address");
		// A notification without any to-address fails with XMLConverterException 2107, aborting
		// the whole context group.
		if(toAddressTrees == null || toAddressTrees.size() == 0) {
			throw new XMLConverterException(2107);	
		}
		
		Enumeration	enumTo = toAddressTrees.elements();
		while(enumTo.hasMoreElements()) {
			toaddressTree = (XMLTree)enumTo.nextElement();
			emailDesc.addToRecipients(toaddressTree.getValue());
		}
			
		// cc-address and bcc-address are optional and may repeat; each adds its text as one
		// recipient.
		for(Enumeration enumCC = emailNotifyTree.elements("cc-address");enumCC.hasMoreElements();) {
			ccaddressTree = (XMLTree)enumCC.nextElement();
			emailDesc.addCcRecipients(ccaddressTree.getValue());
		}

		for(Enumeration enumBCC = emailNotifyTree.elements("bcc-address");enumBCC.hasMoreElements();) {
			bccaddressTree = (XMLTree)enumBCC.nextElement();
			emailDesc.addBccRecipients(bccaddressTree.getValue());
		}

		ctxGroupDesc.setEmailNotifyDescriptor(emailDesc);
		return emailDesc;
	}

	///////////////////////////////////////////////////////////
	//DBConnectionPool
	///////////////////////////////////////////////////////////
	public static void processDBConnectionPools(XMLTree config, WebContainerDescriptor wcDesc)
		throws XMLConverterException 
	{
		// Reads every db-connection-pool element in document order; the first pool that fails
		// stops the loop and the conversion.
		for(Enumeration pools = config.getElements("db-connection-pool").elements();pools.hasMoreElements();) {
			XMLTree	pool = (XMLTree)pools.nextElement();
			processDBConnectionPoolConfig(pool, wcDesc);
		}		
	}

	/**
	 * Builds one DBConnectionPoolDescriptor and registers it in wcDesc under its pool-name as the
	 * last step, so a pool that fails is not registered.
	 */
	public static DBConnectionPoolDescriptor processDBConnectionPoolConfig(XMLTree pool, WebContainerDescriptor wcDesc)
		throws XMLConverterException 
	{
		DBConnectionPoolDescriptor	dbPoolDesc = new DBConnectionPoolDescriptor();
		XMLTree	poolControl;

		String 	 poolType = null;
		String	 poolID = null;

		try {
			
			poolID = XMLUtil.getSubtreeValue(pool, "pool-name");
			dbPoolDesc.setConnectionPoolId(poolID);
			
			poolType = XMLUtil.getSubtreeValueDefault(pool, "pool-type", "shared");
			dbPoolDesc.setPoolType(poolType);
	
			// The branch tests the type as the descriptor holds it after setPoolType, not the raw
			// text; a missing pool-type falls back to shared. A non-shared pool lists its
			// listener-id values and skips db-pool-control.
			if(dbPoolDesc.getPoolType().startsWith("non-shared")) {
				for(Enumeration listenerEnum = pool.elements("listener-id");listenerEnum.hasMoreElements();) {
					XMLTree	listenerTree = (XMLTree)listenerEnum.nextElement();
					dbPoolDesc.addListenerId(listenerTree.getValue());
				}
			}
			else {
				// For other pools, max is set only when db-pool-control exists, while min and step
				// fall back to 1 and max-idle-time and max-alive-time to -1.
				poolControl = pool.getFirstElement("db-pool-control");
			
				try {
					if(poolControl != null) {	
						dbPoolDesc.setMaxCapacity(XMLUtil.getSubtreeValue(poolControl, "max"));
					}
				} catch(DescriptorException de) {
					throw new XMLConverterException(de.msgID, de.args, de.arg);		
				}
	
				dbPoolDesc.setInitCapacity(XMLUtil.getSubtreeValueDefault(poolControl, "min", "1"));
				dbPoolDesc.setIncrementRate(XMLUtil.getSubtreeValueDefault(poolControl, "step", "1"));	
				dbPoolDesc.setMaxIdleTime(XMLUtil.getSubtreeValueDefault(poolControl, "max-idle-time", "-1"));	
				dbPoolDesc.setMaxAliveTimeWhenRequest(XMLUtil.getSubtreeValueDefault(poolControl, "max-alive-time", "-1"));	
			}
			
			//poolingRule
			String poolingRule = XMLUtil.getSubtreeValueDefault(pool, "pooling-rule", "stack");
			// pooling-rule falls back to stack. queue or round-robin, in any case, is stored as
			// round-robin and everything else as lifo; the writer maps round-robin back to queue,
			// so queue read in comes out as queue, and stack or any other value comes out as
			// stack.
			if(poolingRule.equalsIgnoreCase("queue") || poolingRule.equalsIgnoreCase("round-robin"))
				dbPoolDesc.setPoolingRule("round-robin");
			else
				dbPoolDesc.setPoolingRule("lifo");

			//connection-url
			dbPoolDesc.setConnectionUrl(XMLUtil.getSubtreeValue(pool, "connection-url"));	

			//driver-class-name
			dbPoolDesc.setDriverClassName(XMLUtil.getSubtreeValue(pool, "driver-class-name"));

			//encryption
			dbPoolDesc.setEncryption(XMLUtil.getSubtreeValueDefault(pool, "encryption", "false"));

			//connection-argument
			dbPoolDesc.setConnectionArguments(XMLUtil.getSubtreeValue(pool, "connection-argument"));
		} catch(DescriptorException de) {
			// Unlike elsewhere, errors from this block are turned into their localized message
			// text, so the message id is not carried along. The inner try rethrows an
			// XMLConverterException, which this catch does not intercept.
			String msg = ErrorMsgManager.getLocalizedString(de);
			throw new XMLConverterException(msg);
		}
	
		//check-query	
		dbPoolDesc.setCheckQuery(XMLUtil.getSubtreeValue(pool, "check-query"));
		//dynamic-increment
		dbPoolDesc.setDynamicIncrement(XMLUtil.getSubtreeValueDefault(pool, "dynamic-increment", "false"));
		// Outside the try: get-connection-timeout falls back to 10000,
		// close-long-active-connection and dynamic-increment to false, read-timeout to 0, and
		// max-active-time, login-delay, close-delay, max-use-count and fetch-size to -1;
		// check-query is passed as read.
		dbPoolDesc.setConnectionTimeOut(XMLUtil.getSubtreeValueDefault(pool, "get-connection-timeout", "10000"));
		dbPoolDesc.setCloseLongActiveConnection(XMLUtil.getSubtreeValueDefault(pool, "close-long-active-connection", "false"));
		dbPoolDesc.setMaxActiveTime(XMLUtil.getSubtreeValueDefault(pool, "max-active-time", "-1"));

		//login-delay
		dbPoolDesc.setLoginDelay(XMLUtil.getSubtreeValueDefault(pool, "login-delay", "-1"));
		//close-delay
		dbPoolDesc.setCloseDelay(XMLUtil.getSubtreeValueDefault(pool, "close-delay", "-1")); 
		//max-use-count	
		dbPoolDesc.setMaxUseCount(XMLUtil.getSubtreeValueDefault(pool, "max-use-count", "-1"));
		//fetch-size
		dbPoolDesc.setFetchSize(XMLUtil.getSubtreeValueDefault(pool, "fetch-size", "-1"));
		//read-timeout
		dbPoolDesc.setReadTimeout(XMLUtil.getSubtreeValueDefault(pool, "read-timeout", "0"));
	
		//dba-connection
		XMLTree	dbaConn = pool.getFirstElement("dba-connection");			
		// dba-connection is optional; forced-close falls back to false and its url and argument
		// are passed as read.
		if(dbaConn != null) {
			dbPoolDesc.setForcedClose(XMLUtil.getSubtreeValueDefault(dbaConn, "forced-close", "false"));
			dbPoolDesc.setDBAConnectionUrl(XMLUtil.getSubtreeValue(dbaConn, "connection-url"));
			dbPoolDesc.setDBAConnectionArguments(XMLUtil.getSubtreeValue(dbaConn, "connection-argument"));
		}

		wcDesc.addDBConnectionPoolDescriptor(poolID, dbPoolDesc);
		return dbPoolDesc;
	}

	public static void processSecuritySwitch(XMLTree config, WebContainerDescriptor wcDesc)
		throws XMLConverterException
	{
		// The switch is on unless a security-switch element holds Off or false in any case: OFF
		// gives false, while no, an empty value or a missing element give true.
		XMLTree secuConfig = config.getFirstElement("security-switch");
		if(secuConfig != null) {
			String	secuSwitch = secuConfig.getValue();
			if(secuSwitch != null && (secuSwitch.equalsIgnoreCase("Off") || secuSwitch.equalsIgnoreCase("false"))) {
				wcDesc.setSecuritySwitch(false);
			}
			else {
				wcDesc.setSecuritySwitch(true);
			}
		}
		else {
			wcDesc.setSecuritySwitch(true);
		}
	}	

//startup-preinvoke
	public static void	processStartupMethod(XMLTree config, WebContainerDescriptor wcDesc)
		throws XMLConverterException
	{
		XMLTree	startupTree;
		String	startupMethod;
		String	startupParameter;
		Vector	startupMethods = new Vector();
		Vector	startupParameters = new Vector();
	
		// startup-preinvoke falls back to false, so isPrevious is not null here. Boolean.valueOf
		// gives true only for true in any case, so yes or 1 give false.
		String isPrevious = XMLUtil.getSubtreeValueDefault(config, "startup-preinvoke", "false");
		if(isPrevious != null) {
			try {	
				boolean	value = Boolean.valueOf(isPrevious).booleanValue();
				wcDesc.setIsPrevious(value);
			} catch(Exception ex){}
		}

		// Method and parameter vectors are filled in step, nulls included, so index i of each
		// belongs to the same startup-class; constructStartupMethod walks them together and relies
		// on this alignment.
		for(Enumeration enumSt = config.elements("startup-class");enumSt.hasMoreElements();) {
			startupTree = (XMLTree)enumSt.nextElement();
			startupMethod = XMLUtil.getSubtreeValue(startupTree, "startup-method");
			startupParameter = XMLUtil.getSubtreeValue(startupTree, "startup-parameter");
			startupMethods.add(startupMethod);
			startupParameters.add(startupParameter);
		}
		wcDesc.setStartupMethods(startupMethods);
		wcDesc.setStartupParameters(startupParameters);
 	}

	public static void	processShutdownMethod(XMLTree config, WebContainerDescriptor wcDesc)
		throws XMLConverterException
	{
		XMLTree	shutdownTree;
		String	shutdownMethod;
		String	shutdownParameter;
		Vector	shutdownMethods = new Vector();
		Vector	shutdownParameters = new Vector();

		// Same pairing as for startup classes: a missing shutdown-parameter is still added as null
		// to keep the two vectors aligned.
		for(Enumeration enumSh = config.elements("shutdown-class");enumSh.hasMoreElements();) {
			shutdownTree = (XMLTree)enumSh.nextElement();
			shutdownMethod = XMLUtil.getSubtreeValue(shutdownTree, "shutdown-method");
			shutdownParameter = XMLUtil.getSubtreeValue(shutdownTree, "shutdown-parameter");
			shutdownMethods.add(shutdownMethod);
			shutdownParameters.add(shutdownParameter);
		}
		wcDesc.setShutdownMethods(shutdownMethods);
		wcDesc.setShutdownParameters(shutdownParameters);
	}

	public XMLTree constructXMLTree(Object object)
	{	
		// object must be a WebContainerDescriptor. The writers run in this order, so the output
		// lists monitoring and manager values, context groups, DB pools, session-cluster,
		// security-switch and then startup and shutdown entries; the readers find elements by name
		// and do not depend on this order.
		WebContainerDescriptor	wcDesc = (WebContainerDescriptor)object;
		XMLTree	xmlTree = new XMLTree("web-container");

		//web-container-manager
		constructWebContainerManager(xmlTree, wcDesc);

		constructContextGroups(xmlTree, wcDesc);
	
		constructDBConnectionPools(xmlTree, wcDesc);

		//distributed-session
		DistributedSessionDescriptor dsDesc = wcDesc.getDistributedSessionDescriptor();	
		// Passed straight through; constructSessionCluster writes nothing when the descriptor is
		// null.
		constructSessionCluster(xmlTree, dsDesc);

		//security-switch
		constructSecuritySwitch(xmlTree, wcDesc);

		//startup-method	
		constructStartupMethod(xmlTree, wcDesc);

		//shutdown-method
		constructShutdownMethod(xmlTree, wcDesc);
			
		return xmlTree;
	}

	//db-connection-pool
	public void constructDBConnectionPools(XMLTree containerTree, WebContainerDescriptor desc) {
		// Writes one db-connection-pool per pool descriptor; a null desc or pool table writes
		// nothing.
		if(desc == null) return;
		XMLTree	tree;
		XMLTree	dbcTree;
		XMLTree	dbaconnTree;
		Vector	ids;
		
		Hashtable dbTable = desc.getDBConnectionPoolDescriptor();
		if(dbTable == null) return;
	
		// Hashtable enumeration order is unspecified, so pools may come out in a different order
		// than they were read.
		Enumeration enumeration = dbTable.elements();
		while(enumeration.hasMoreElements()) {
			DBConnectionPoolDescriptor dbPoolDesc = (DBConnectionPoolDescriptor)enumeration.nextElement();
			tree = new XMLTree("db-connection-pool");
			//pool-name
			XMLUtil.constructStrictSubtree(tree, "pool-name", dbPoolDesc.getConnectionPoolId());
			//pool-type
			XMLUtil.constructStrictSubtree(tree, "pool-type", dbPoolDesc.getPoolType());	
			// A non-shared pool writes its listener ids and no db-pool-control, mirroring the
			// reader's branch.
			if(dbPoolDesc.getPoolType() != null && dbPoolDesc.getPoolType().startsWith("non-shared")) {
				ids = dbPoolDesc.getListenerIds();
				if(ids != null) {
					for(Enumeration idEnum = ids.elements();idEnum.hasMoreElements();) {
						String	idValue = (String)idEnum.nextElement();
						XMLUtil.constructStrictSubtree(tree, "listener-id", idValue);	
					}
				}
			}
			else {
				// The defaults passed here, 1 for min and step and -1 for the two times, are the
				// reader's fallbacks; max goes through constructStrictSubtree with no default.
				dbcTree = new XMLTree("db-pool-control");
					
				//min,init-capacity
				XMLUtil.constructSubtreeDefault(dbcTree, "min", String.valueOf(dbPoolDesc.getInitCapacity()), "1");
	
				//max,max-capacity
				XMLUtil.constructStrictSubtree(dbcTree, "max", String.valueOf(dbPoolDesc.getMaxCapacity()));
	
				//incrementRate
				XMLUtil.constructSubtreeDefault(dbcTree, "step", String.valueOf(dbPoolDesc.getIncrementRate()), "1");
	
				//max-idle-time
				XMLUtil.constructSubtreeDefault(dbcTree, "max-idle-time", String.valueOf(dbPoolDesc.getMaxIdleTime()), "-1");
	
				//max-alive-time
				XMLUtil.constructSubtreeDefault(dbcTree, "max-alive-time", String.valueOf(dbPoolDesc.getMaxAliveTimeWhenRequest()), "-1");
				
				// db-pool-control is attached only when at least one child was written into it.
				if(dbcTree.getElementCount() > 0)	
					tree.addElement(dbcTree);
			}
			
			// Maps the stored rule back to the XML vocabulary: round-robin or queue become queue,
			// anything else stack.
			String poolingRule = dbPoolDesc.getPoolingRule();
			if(poolingRule.equalsIgnoreCase("queue") || poolingRule.equalsIgnoreCase("round-robin"))
				poolingRule = "queue";
			else
				poolingRule = "stack";
			XMLUtil.constructSubtreeDefault(tree, "pooling-rule", poolingRule, "stack");

			//connection-url
			XMLUtil.constructStrictSubtree(tree, "connection-url", dbPoolDesc.getConnectionUrl());
		
			//driver-class-name
			XMLUtil.constructStrictSubtree(tree, "driver-class-name", dbPoolDesc.getDriverClassName());

			//connection-argument
			XMLUtil.constructStrictSubtree(tree, "connection-argument", dbPoolDesc.getConnectionArgumentsString());

			//check-query
			XMLUtil.constructStrictSubtree(tree, "check-query", dbPoolDesc.getCheckQuery()); 
	
			//dynamic-increment
			XMLUtil.constructSubtreeDefault(tree, "dynamic-increment", String.valueOf(dbPoolDesc.isDynamicIncrement()), "false");
	
			//get-connection-timeout
			XMLUtil.constructSubtreeDefault(tree, "get-connection-timeout", String.valueOf(dbPoolDesc.getConnectionTimeOut()), "10000");
	
			//read-timeout	
			XMLUtil.constructSubtreeDefault(tree, "read-timeout", String.valueOf(dbPoolDesc.getReadTimeout()), "0");	

			//close-long-active-connection
			XMLUtil.constructSubtreeDefault(tree, "close-long-active-connection", String.valueOf(dbPoolDesc.isCloseLongActiveConnection()), "false");

			//max-active-time
			XMLUtil.constructSubtreeDefault(tree, "max-active-time", String.valueOf(dbPoolDesc.getMaxActiveTime()), "-1");

			//max-use-count
			XMLUtil.constructSubtreeDefault(tree, "max-use-count", String.valueOf(dbPoolDesc.getMaxUseCount()), "-1");

			//login-delay
			XMLUtil.constructSubtreeDefault(tree, "login-delay", String.valueOf(dbPoolDesc.getLoginDelay()), "-1");

			//close-delay			
			XMLUtil.constructSubtreeDefault(tree, "close-delay", String.valueOf(dbPoolDesc.getCloseDelay()), "-1");

			//fetch-size
			XMLUtil.constructSubtreeDefault(tree, "fetch-size", String.valueOf(dbPoolDesc.getFetchSize()), "-1");

			// dba-connection is built for every pool but attached only when it ended up with
			// children.
			dbaconnTree = new XMLTree("dba-connection");
			XMLUtil.constructSubtreeDefault(dbaconnTree, "forced-close", String.valueOf(dbPoolDesc.isForcedClose()), "false");
			XMLUtil.constructStrictSubtree(dbaconnTree, "connection-url", dbPoolDesc.getDBAConnectionUrl());
			XMLUtil.constructStrictSubtree(dbaconnTree, "connection-argument", dbPoolDesc.getDBAConnectionArgumentsString());
			if(dbaconnTree.getElementCount() > 0)
				tree.addElement(dbaconnTree);

			XMLUtil.constructSubtreeDefault(tree, "encryption", String.valueOf(dbPoolDesc.isEncryption()), "false");

			if(tree.getElementCount() > 0)
				containerTree.addElement(tree);
		}
	}

	public void constructSecuritySwitch(XMLTree containerTree, WebContainerDescriptor desc) {	
		if(desc == null) return;
		// Writes true or false with true as the default, matching the reader's treatment of a
		// missing element.
		XMLUtil.constructSubtreeDefault(containerTree, "security-switch", String.valueOf(desc.getSecuritySwitch()), "true");
	}

	//startup-preinvoke
	public void constructStartupMethod(XMLTree containerTree, WebContainerDescriptor desc) {
		if(desc == null) return;
		XMLTree startupTree;
		// startup-preinvoke goes out with default false; then each method and the parameter at the
		// same index become one startup-class. params must hold at least as many entries as
		// methods, which the aligned vectors from processStartupMethod provide.
		XMLUtil.constructSubtreeDefault(containerTree, "startup-preinvoke", String.valueOf(desc.isPrevious()), "false");
	
		Vector	methods = desc.getStartupMethods();
		Vector	params = desc.getStartupParameters();
		Enumeration enumeration = methods.elements();
		Enumeration paramEnum = params.elements();
		while(enumeration.hasMoreElements()) {
			startupTree = new XMLTree("startup-class");
			String method = (String)enumeration.nextElement();
			String param = (String)paramEnum.nextElement();
			XMLUtil.constructStrictSubtree(startupTree, "startup-method", method);
			XMLUtil.constructStrictSubtree(startupTree, "startup-parameter", param);
			containerTree.addElement(startupTree);
		}
	}	

	public void constructShutdownMethod(XMLTree containerTree, WebContainerDescriptor desc) {
		if(desc == null) return;
		XMLTree shTree;
		Vector	methods = desc.getShutdownMethods();
		Vector	params = desc.getShutdownParameters();
		// Same pairing as constructStartupMethod: each shutdown method goes out with the parameter
		// at the same index.
		Enumeration	enumeration = methods.elements();
		Enumeration paramEnum = params.elements();
		while(enumeration.hasMoreElements()) {
			shTree = new XMLTree("shutdown-class");
			String method = (String)enumeration.nextElement();
			String param = (String)paramEnum.nextElement();
			XMLUtil.constructStrictSubtree(shTree, "shutdown-method", method);
			XMLUtil.constructStrictSubtree(shTree, "shutdown-parameter", param);
			containerTree.addElement(shTree);
		}
	}

	//web-container-manager
	public void constructWebContainerManager(XMLTree containerTree, WebContainerDescriptor desc) {
		// Writes monitoring, redirect-stdout, redirect-stderr and shutdown-timeout straight into
		// the container tree.
		if(desc == null) return;

		ContainerMonitorDescriptor monDesc = desc.getContainerMonitorDescriptor();
		XMLTree	monitoringTree;
		// A null monitor stops the whole method, so redirect and shutdown-timeout are then not
		// written either; processContainerMonitor installs a monitor in both of its branches, so a
		// descriptor from getUserObject passes this check.
		if(monDesc == null) return;	
		
		//monitoring
		monitoringTree = new XMLTree("monitoring");
		//check-thread-pool
		XMLUtil.constructSubtreeDefault(monitoringTree, "check-thread-pool", String.valueOf(monDesc.getThreadPoolCheckPeriod()), "300000");
		//check-class-reload
		XMLUtil.constructSubtreeDefault(monitoringTree, "check-class-reload", String.valueOf(monDesc.getServletReloadCheckPeriod()), "300000");
		//check-session
		XMLUtil.constructSubtreeDefault(monitoringTree, "check-session", String.valueOf(monDesc.getSessionCheckPeriod()), "300000");	
		//check-db-connection-pool
		XMLUtil.constructSubtreeDefault(monitoringTree, "check-db-connection-pool", String.valueOf(monDesc.getDBPoolCheckPeriod()), "300000");
		if(monitoringTree.getElementCount() > 0)	
			containerTree.addElement(monitoringTree);

		//redirect-stdout
		XMLUtil.constructSubtreeDefault(containerTree, "redirect-stdout", String.valueOf(desc.isRedirectStdOut()), "false");
		//redirect-stderr
		XMLUtil.constructSubtreeDefault(containerTree, "redirect-stderr", String.valueOf(desc.isRedirectStdErr()), "false");

		// shutdown-timeout uses constructSubtree with no default.
		XMLUtil.constructSubtree(containerTree, "shutdown-timeout", String.valueOf(desc.getShutdownTimeout()));
	}

	public void constructSessionCluster(XMLTree containerTree, DistributedSessionDescriptor dsDesc) {
		// Shared by the container and each context group. session-routing and shared are written
		// with the defaults true and false.
		if(dsDesc == null) return;

		XMLTree scTree = new XMLTree("session-cluster");
	
		//session-routing
		XMLUtil.constructSubtreeDefault(scTree, "session-routing", String.valueOf(dsDesc.isSessionRouting()), "true");
	
		//shared
		XMLUtil.constructSubtreeDefault(scTree, "shared", String.valueOf(dsDesc.isSharedSession()), "false");

		// A null session server, as set by the readers when no session-server is present, writes
		// no session-server element.
		SessionServerDescriptor ssDesc = dsDesc.getSessionServerDescriptor();
		if(ssDesc != null) {
			XMLTree ssTree = new XMLTree("session-server");
			XMLUtil.constructStrictSubtree(ssTree, "server-name", ssDesc.getServerName());

			//max,max-capacity
			XMLUtil.constructStrictSubtree(ssTree, "max", String.valueOf(ssDesc.getMaxCapacity()));
			//min,init-capacity
			XMLUtil.constructSubtreeDefault(ssTree, "min", String.valueOf(ssDesc.getInitCapacity()), "1");
			//step,incrementRate
			XMLUtil.constructSubtreeDefault(ssTree, "step", String.valueOf(ssDesc.getIncrementRate()), "1");
			//get-connection-timeout
			XMLUtil.constructSubtree(ssTree, "get-connection-timeout", String.valueOf(ssDesc.getTimeoutMilliSec()));
			//backup-server-name
			XMLUtil.constructStrictSubtree(ssTree, "backup-server-name", ssDesc.getBackupServerName());
	
			//connect-timeout
			XMLUtil.constructSubtreeDefault(ssTree, "connect-timeout", String.valueOf(ssDesc.getConnectTimeout()), "60000");
			//read-timeout
			XMLUtil.constructSubtree(ssTree, "read-timeout", String.valueOf(ssDesc.getReadTimeout()));
			
			if(ssTree.getElementCount() > 0)	
				scTree.addElement(ssTree);	
		}

		if(scTree.getElementCount() > 0)	
			containerTree.addElement(scTree);	
	}

	/**
	 * Writes one context-group per name from getContextGroupNames, in that Vector's order. The
	 * calls below fix the child order: group-name, virtual hosts, default contexts, listeners,
	 * group-docbase, session-config, servlet-home, print-error-to-browser, encoding, jsp-engine,
	 * logging, session-cluster, response-header and email-notify.
	 */
	public void constructContextGroups(XMLTree xmlTree, WebContainerDescriptor desc) {
		if(desc == null) return;
		
		Vector groupNames = desc.getContextGroupNames();
		if(groupNames == null) return;
		Enumeration groupEnum = groupNames.elements();
		while(groupEnum.hasMoreElements()) {
			String	groupName = (String)groupEnum.nextElement();
			// cgDesc is looked up by name; constructWebserverConnector and constructResponseHeader
			// dereference it without a null check, so every listed name must have a descriptor.
			ContextGroupDescriptor	cgDesc = desc.getContextGroupDescriptor(groupName);
			XMLTree	cgTree = new XMLTree("context-group");	
	
			//group-name
			XMLUtil.constructStrictSubtree(cgTree, "group-name", groupName);

			//virtual-host
			constructVirtualHost(cgTree, cgDesc);
			//context
			constructDefaultContextList(cgTree, cgDesc);
			//webserver-connection
			constructWebserverConnector(cgTree, cgDesc);
	
			//group-docbase
			XMLUtil.constructStrictSubtree(cgTree, "group-docbase", cgDesc.getGroupDocBase());

			//session-config
			XMLTree sessionConfigTree = new XMLTree("session-config");
			//timeout
			XMLUtil.constructSubtreeDefault(sessionConfigTree, "timeout", String.valueOf(cgDesc.getSessionTimeout()), "30");
			//shared
			XMLUtil.constructSubtreeDefault(sessionConfigTree, "shared", String.valueOf(cgDesc.isSharedSession()), "false");
			//persistent
			XMLUtil.constructSubtreeDefault(sessionConfigTree, "persistent", String.valueOf(cgDesc.isPersistentSession()), "false");
			//allow-not-serializable
			XMLUtil.constructSubtreeDefault(sessionConfigTree, "allow-not-serializable", String.valueOf(cgDesc.isNotSerializableSession()), "false");

			// session-config uses the reader's fallbacks as defaults, 30 and false, and is
			// attached only when at least one child was written.
			if(sessionConfigTree.getElementCount() > 0)
				cgTree.addElement(sessionConfigTree);
			
			//servlet-home
			XMLUtil.constructStrictSubtree(cgTree, "servlet-home", cgDesc.getServletHome());

			//print-error-to-browser
			XMLUtil.constructSubtreeDefault(cgTree, "print-error-to-browser", String.valueOf(cgDesc.isPrintErrorToBrowser()), "false");

			String	forcedReqEncoding = cgDesc.getForcedRequestEncoding();
			String	defaultReqEncoding = cgDesc.getDefaultRequestEncoding();
			String	forcedResEncoding = cgDesc.getForcedResponseEncoding();
			String	defaultResEncoding = cgDesc.getDefaultResponseEncoding();
			String	forcedPostdataEncoding = cgDesc.getForcedPostdataEncoding();
			String	defaultPostdataEncoding = cgDesc.getDefaultPostdataEncoding();
	
			// Each of the three encoding blocks is created only when its forced or default value
			// is set; default is written before forced, and the encoding element is attached only
			// if a block made it in.
			XMLTree	encodingTree = new XMLTree("encoding");
			if(forcedReqEncoding != null || defaultReqEncoding != null) {
				XMLTree	reqTree =  new XMLTree("request-encoding");
				XMLUtil.constructStrictSubtree(reqTree, "default", defaultReqEncoding);
				XMLUtil.constructStrictSubtree(reqTree, "forced", forcedReqEncoding);
				if(reqTree.getElementCount() > 0)
					encodingTree.addElement(reqTree);
			}
			if(forcedResEncoding != null || defaultResEncoding != null) {
				XMLTree	resTree = new XMLTree("response-encoding");
				XMLUtil.constructStrictSubtree(resTree, "default", defaultResEncoding);
				XMLUtil.constructStrictSubtree(resTree, "forced", forcedResEncoding);
				if(resTree.getElementCount() > 0)	
					encodingTree.addElement(resTree);
			}
			if(forcedPostdataEncoding != null || defaultPostdataEncoding != null) {
				XMLTree	resTree = new XMLTree("postdata-encoding");
				XMLUtil.constructStrictSubtree(resTree, "default", defaultPostdataEncoding);
				XMLUtil.constructStrictSubtree(resTree, "forced", forcedPostdataEncoding);
				if(resTree.getElementCount() > 0)	
					encodingTree.addElement(resTree);
			}
			if(encodingTree.getElementCount() > 0)
				cgTree.addElement(encodingTree);
			
			//jsp-engine
			constructJSPEngine(cgTree, cgDesc.getJspConfig());

			//logging
			constructLogging(cgTree, cgDesc);

			//distributed-session
			DistributedSessionDescriptor dsDesc = cgDesc.getDistributedSessionDescriptor();
			constructSessionCluster(cgTree, dsDesc);

			//response-header
			constructResponseHeader(cgTree, cgDesc);		

			//email-notify
			constructEmailNotifyTree(cgTree, cgDesc);

			if(cgTree.getElementCount() > 0)
				xmlTree.addElement(cgTree);
		} //end while 
	}

	public void constructDefaultContextList(XMLTree cgTree, ContextGroupDescriptor cgDesc) {
		if(cgDesc == null) return;

		// Top-level contexts come from the group's default virtual host, where
		// processContextGroupConfig put them.
		VirtualHostDescriptor defaultVHDesc = cgDesc.getDefaultVirtualHostDescriptor();
		Hashtable	defaultList = defaultVHDesc.getContextDescriptors();
		Enumeration	enumeration = defaultList.elements();
		while(enumeration.hasMoreElements()) {
			ContextDescriptor	ctxDesc = (ContextDescriptor)enumeration.nextElement();
			// Contexts with no name or named exactly DefaultContext are left out; the rest are
			// written as name and path only.
			if(ctxDesc.getContextName() != null && (!ctxDesc.getContextName().equals("DefaultContext"))) {
				XMLTree	ctxTree = new XMLTree("context");
				XMLUtil.constructStrictSubtree(ctxTree, "context-name", ctxDesc.getContextName());
				XMLUtil.constructStrictSubtree(ctxTree, "context-path", ctxDesc.getContextPath());
				cgTree.addElement(ctxTree);
			}
		}
	}
	
	//virtual-host
	public void constructVirtualHost(XMLTree cgTree, ContextGroupDescriptor cgDesc) {
		// Writes each virtual host with its name, every host-list value and its contexts as name
		// and path. Unlike most writers here, the virtual-host element is appended even when it
		// has no children.
		if(cgDesc == null) return;

		Hashtable	vhList = cgDesc.getVirtualHostDescriptors();
		Enumeration vhEnum = vhList.elements();
		while(vhEnum.hasMoreElements()) {
			VirtualHostDescriptor vhDesc = (VirtualHostDescriptor)vhEnum.nextElement();
			String	vhName = vhDesc.getVirtualHostName();
			Vector	hostlist = vhDesc.getHostNames();
			Hashtable ctxList = vhDesc.getContextDescriptors();
			XMLTree vhTree = new XMLTree("virtual-host");
			XMLUtil.constructStrictSubtree(vhTree, "virtual-host-name", vhName);

			Enumeration	henum = hostlist.elements();
			while(henum.hasMoreElements()) {
				XMLUtil.constructStrictSubtree(vhTree, "host-list", (String) henum.nextElement());
			}

			Enumeration	ctxEnum = ctxList.elements();
			while(ctxEnum.hasMoreElements()) {
				ContextDescriptor ctxDesc = (ContextDescriptor)ctxEnum.nextElement();
				XMLTree ctxTree = new XMLTree("context");
				XMLUtil.constructStrictSubtree(ctxTree, "context-name", ctxDesc.getContextName());
				XMLUtil.constructStrictSubtree(ctxTree, "context-path", ctxDesc.getContextPath());
				vhTree.addElement(ctxTree);
			}
			cgTree.addElement(vhTree);
		}
	}

	
	//jsp-engine
	public void	constructJSPEngine(XMLTree cgTree, Hashtable jspTable) {
		// A null table writes nothing. Keys are the names the readers store under, and the
		// elements go out in this fixed order: keep-generated, java-compiler, jsp-work-dir,
		// compile-output-dir, compile-option, compile-encoding, check-included-jspfile.
		if(jspTable == null) return;

		XMLTree jspEngineTree = new XMLTree("jsp-engine");
		String 	value;
		
		value = (String)jspTable.get("KeepGenerated");
		if(value != null) {
			//keep-generated
			XMLUtil.constructSubtreeDefault(jspEngineTree, "keep-generated", value, "true");
		}
		value = (String)jspTable.get("JavaCompiler");
		if(value != null) {
			//java-compiler
			XMLUtil.constructStrictSubtree(jspEngineTree, "java-compiler", value);
		}
		value = (String)jspTable.get("JspWorkDir");
		if(value != null) {
			//jsp-work-dir
			XMLUtil.constructStrictSubtree(jspEngineTree, "jsp-work-dir", value);
		}
		value = (String)jspTable.get("CompileOutputDir");
		if(value != null) {
			//compile-output-dir
			XMLUtil.constructStrictSubtree(jspEngineTree, "compile-output-dir", value);
		}
		value = (String)jspTable.get("CompileOption");
		if(value != null) {
			//compile-option
			XMLUtil.constructStrictSubtree(jspEngineTree, "compile-option", value);
		}
		value = (String)jspTable.get("CompileEncoding");
		if(value != null) {
			//compile-encoding
			XMLUtil.constructStrictSubtree(jspEngineTree, "compile-encoding", value);
		}
		value = (String)jspTable.get("CheckIncludedJspFile");
		if(value != null) {
			//check-included-jspfile
			XMLUtil.constructStrictSubtree(jspEngineTree, "check-included-jspfile", value);
		}
		
		if(jspEngineTree.getElementCount() > 0)	
			cgTree.addElement(jspEngineTree);	
	}

	//logging
	public void	constructLogging(XMLTree cgTree, ContextGroupDescriptor cgDesc) {
		if(cgDesc == null) return;

		// Writes error-log, user-log and access-log under logging; a null group or
		// LoggerDescriptor writes nothing.
		LoggerDescriptor desc = cgDesc.getLoggerDescriptor();
		if(desc == null) return;

		XMLTree logTree = new XMLTree("logging");
		
		String target;
		String logFile;
		int	   buffer;
		int	   userBuffer;
		int	   accessBuffer;
		int	   validDay;
		int	   level;
		
		//ERROR-LOG
		target = desc.getErrorLogTarget();
		logFile = desc.getErrorLogFile();
		level = desc.getErrorLogLevel();
		buffer = desc.getErrorLogBufferSize();
		validDay = desc.getErrorLogValidDays();
			
		XMLTree someTree = new XMLTree("error-log");
		// Target mapping for error-log: console or stdout in any case becomes stdout, default
		// becomes file with no file-name, and any other value becomes file plus the stored file
		// name. A null target writes no target at all.
		if(target != null) {
			if(target.equalsIgnoreCase("console") || target.equalsIgnoreCase("stdout")) 
				XMLUtil.constructStrictSubtree(someTree, "target", "stdout");
			else if(target.equalsIgnoreCase("default")) 
				XMLUtil.constructStrictSubtree(someTree, "target", "file");
			else {
				XMLUtil.constructStrictSubtree(someTree, "target", "file");
				XMLUtil.constructStrictSubtree(someTree, "file-name", logFile);
			}
		}
			
		// The numeric level maps 0 to fatal, 1 to notice, 2 to information and 3 to debug; any
		// other number falls back to fatal.
		String	levelName = "fatal";
		if(level == 0) 
			levelName = "fatal";
		else if(level == 1) 
			levelName = "notice";
		else if(level == 2) 
			levelName = "information";
		else if(level == 3) 
			levelName = "debug";
		XMLUtil.constructSubtreeDefault(someTree, "level", levelName, "fatal");
		// Defaults differ between logs: buffer-size 512 for the error and user logs and 1024 for
		// the access log; valid-day -1 and files-per-day 1 for all three.
		XMLUtil.constructSubtreeDefault(someTree, "buffer-size", String.valueOf(buffer), "512");
		XMLUtil.constructSubtreeDefault(someTree, "valid-day", String.valueOf(validDay), "-1");
		XMLUtil.constructSubtreeDefault(someTree, "files-per-day", String.valueOf(desc.getErrorLogsPerDay()), "1");
		
		if(someTree.getElementCount() > 0)
			logTree.addElement(someTree);
	
		
		//USER-LOG
		target = desc.getUserLogTarget();
		logFile = desc.getUserLogFile();
		userBuffer = desc.getUserLogBufferSize();
		validDay = desc.getUserLogValidDays();
			
		someTree = new XMLTree("user-log");
		if(target != null) {
			if(target.equalsIgnoreCase("console") || target.equalsIgnoreCase("stdout")) 
				XMLUtil.constructStrictSubtree(someTree, "target", "stdout");
			else if(target.equalsIgnoreCase("default")) 
				XMLUtil.constructStrictSubtree(someTree, "target", "file");
			else {
				XMLUtil.constructStrictSubtree(someTree, "target", "file");
				XMLUtil.constructStrictSubtree(someTree, "file-name", logFile);
			}
		}
		XMLUtil.constructSubtreeDefault(someTree, "buffer-size", String.valueOf(userBuffer), "512");
		XMLUtil.constructSubtreeDefault(someTree, "valid-day", String.valueOf(validDay), "-1");
		XMLUtil.constructSubtreeDefault(someTree, "files-per-day", String.valueOf(desc.getUserLogsPerDay()), "1");
		
		if(someTree.getElementCount() > 0)
			logTree.addElement(someTree);
	

		//ACCESS-LOG
		target = desc.getAccessLogTarget();
		logFile = desc.getAccessLogFile();
		accessBuffer = desc.getAccessLogBufferSize();
		validDay = desc.getAccessLogValidDays();
			
		someTree = new XMLTree("access-log");
		if(target != null) {
			if(target.equalsIgnoreCase("console") || target.equalsIgnoreCase("stdout")) 
				XMLUtil.constructStrictSubtree(someTree, "target", "stdout");
			else if(target.equalsIgnoreCase("default")) {
				// An access-log target of default is written as none when enableAccessLog reports
				// false, otherwise as file with no file name.
				if(!desc.enableAccessLog())
					XMLUtil.constructStrictSubtree(someTree, "target", "none");
				else
					XMLUtil.constructStrictSubtree(someTree, "target", "file");
			}
			else {
				XMLUtil.constructStrictSubtree(someTree, "target", "file");
				XMLUtil.constructStrictSubtree(someTree, "file-name", logFile);
			}
		}
		XMLUtil.constructSubtreeDefault(someTree, "buffer-size", String.valueOf(accessBuffer), "1024");
		XMLUtil.constructSubtreeDefault(someTree, "valid-day", String.valueOf(validDay), "-1");
		XMLUtil.constructSubtreeDefault(someTree, "files-per-day", String.valueOf(desc.getAccessLogsPerDay()), "1");
	
		// log-format is written only when a time format is stored.
		String accessFormat = desc.getAccessLogFormat();
		if(accessFormat != null) {
			XMLTree	logFormatTree = new XMLTree("log-format");	
			XMLUtil.constructStrictSubtree(logFormatTree, "time-format", accessFormat);
			someTree.addElement(logFormatTree);
		}
		if(someTree.getElementCount() > 0)
			logTree.addElement(someTree);

		if(logTree.getElementCount() > 0)
			cgTree.addElement(logTree);
	}

	//context
	public void constructContext(XMLTree cgTree, ContextDescriptor ctxDesc) {
		// Writes one full context element, the counterpart of getContextDescriptor, appending it
		// to cgTree when it has any children. Each optional block (user-log, auto-reload,
		// added-classpath, allow-indexing, deny-download, aliasing, file-caching, role-mapping and
		// the three ref kinds) is built first and attached only when it got a child.
		if(ctxDesc == null) return;

		XMLTree	ctxTree = new XMLTree("context");

		//webapp-auto-deploy
		XMLUtil.constructSubtreeDefault(ctxTree, "webapp-auto-deploy", String.valueOf(ctxDesc.isWebappAutoDeploy()), "false");

		//context-name
		XMLUtil.constructStrictSubtree(ctxTree, "context-name", ctxDesc.getContextName());
		//context-path
		XMLUtil.constructStrictSubtree(ctxTree, "context-path", ctxDesc.getContextPath());
		//docbase
		XMLUtil.constructStrictSubtree(ctxTree, "docbase", ctxDesc.getDocBase());
		
		//user-log
		XMLTree userLogTree = new XMLTree("user-log");
		String	target = ctxDesc.getUserLogFile();
		int		bufferSize = ctxDesc.getUserLogBufferSize();	
		int		validDay = ctxDesc.getUserLogValidDays();
		
		// The stored user log value acts as the target: console or stdout becomes stdout, default
		// writes no target, and anything else is written as target file with the value as
		// file-name, so app.log gives file and app.log.
		if(target != null) {
			if(target.equalsIgnoreCase("console") || target.equalsIgnoreCase("stdout")) 
				XMLUtil.constructStrictSubtree(userLogTree, "target", "stdout");
			else if(!target.equalsIgnoreCase("default")) {
				XMLUtil.constructStrictSubtree(userLogTree, "target", "file");
				XMLUtil.constructStrictSubtree(userLogTree, "file-name", target);
			}
		}
		XMLUtil.constructSubtreeDefault(userLogTree, "buffer-size", String.valueOf(bufferSize), "512");
		XMLUtil.constructSubtreeDefault(userLogTree, "valid-day", String.valueOf(validDay), "-1");
		if(userLogTree.getElementCount() > 0)
			ctxTree.addElement(userLogTree);
	
		
		//enable-jsp
		XMLUtil.constructSubtreeDefault(ctxTree, "enable-jsp", String.valueOf(ctxDesc.isJspEnable()), "true");
		//auto-reload
		XMLTree	autoReloadTree = new XMLTree("auto-reload");	
		XMLUtil.constructSubtreeDefault(autoReloadTree, "enable-reload", String.valueOf(ctxDesc.isAutoReload()), "false");
		XMLUtil.constructSubtreeDefault(autoReloadTree, "check-on-demand", String.valueOf(ctxDesc.isCheckOnDemand()), "false");
		if(autoReloadTree.getElementCount() > 0)
			ctxTree.addElement(autoReloadTree);
	
		//max-instance-pool-size	
		XMLUtil.constructSubtreeDefault(ctxTree, "max-instance-pool-size", String.valueOf(ctxDesc.getMaxInstancePoolSize()), "-1");
		//added-classpath
		XMLTree	addedClassPathTree = new XMLTree("added-classpath");	
		Vector	addedPaths = ctxDesc.getAddedClassPath();
		if(addedPaths != null) {
			for(Enumeration enump = addedPaths.elements();enump.hasMoreElements();) {
				String path = (String)enump.nextElement();
				XMLUtil.constructStrictSubtree(addedClassPathTree, "class-path", path);
			}
		}
		if(addedClassPathTree.getElementCount() > 0)
			ctxTree.addElement(addedClassPathTree);	

		//allow-indexing
		XMLTree	indexTree = new XMLTree("allow-indexing");
		Vector	indexValues = ctxDesc.getAllowIndexing();
		if(indexValues != null) {
			for(Enumeration enumi = indexValues.elements();enumi.hasMoreElements();) {
				String	dirpath = (String)enumi.nextElement();
				XMLUtil.constructStrictSubtree(indexTree, "directory", dirpath);
			}
		}
		if(indexTree.getElementCount() > 0)
			ctxTree.addElement(indexTree);	

		//deny-download
		XMLTree denyTree = new XMLTree("deny-download");	
		// Reads the same three keys the reader stores under, writing file, extension and directory
		// entries in that order; a key with no Vector is skipped.
		Hashtable denyTable = ctxDesc.getDenyDownload();
		if(denyTable != null) {
			Vector values = (Vector)denyTable.get("file");
			Enumeration	enumFile;
			String	file;	
			if(values != null) {
				for(enumFile = values.elements();enumFile.hasMoreElements();) {
					file = (String)enumFile.nextElement();
					XMLUtil.constructStrictSubtree(denyTree, "file", file);
				}
			}	
			//extension
			values = (Vector)denyTable.get("extension");
			if(values != null) {
				for(enumFile = values.elements();enumFile.hasMoreElements();) {
					file = (String)enumFile.nextElement();
					XMLUtil.constructStrictSubtree(denyTree, "extension", file);
				}
			}	
			//directory
			values = (Vector)denyTable.get("directory");
			if(values != null) {
				for(enumFile = values.elements();enumFile.hasMoreElements();) {
					file = (String)enumFile.nextElement();
					XMLUtil.constructStrictSubtree(denyTree, "directory", file);
				}
			}	
		}
		if(denyTree.getElementCount() > 0)
			ctxTree.addElement(denyTree);	

		//aliasing
		XMLTree	aliasingTree = new XMLTree("aliasing");	
		// Aliases come from the table's keys, so their output order is unspecified.
		Hashtable aliasTable = ctxDesc.getAliasing();
		if(aliasTable != null) {
			String	name, path;
			for(Enumeration aliases = aliasTable.keys();aliases.hasMoreElements();) {
				XMLTree	aliasTree;
				name = (String)aliases.nextElement();
				path = (String)aliasTable.get(name);
				aliasTree = new XMLTree("alias");
				XMLUtil.constructStrictSubtree(aliasTree, "alias-name", name);
				XMLUtil.constructStrictSubtree(aliasTree, "real-path", path);
				if(aliasTree.getElementCount() > 0)
					aliasingTree.addElement(aliasTree);
			}
		}
		if(aliasingTree.getElementCount() > 0)
			ctxTree.addElement(aliasingTree);

		//file-caching
		XMLTree	fileCachingTree = new XMLTree("file-caching");	
		FileCachingDescriptor	fcDesc = ctxDesc.getFileCaching();
		if(fcDesc != null) {
			XMLUtil.constructSubtreeDefault(fileCachingTree, "max-idle-time", String.valueOf(fcDesc.getMaxIdleTime()), "-1");
			XMLUtil.constructSubtreeDefault(fileCachingTree, "max-cache-memory", String.valueOf(fcDesc.getMaxCacheMemory()), "-1");
			Vector dirs = fcDesc.getCachingDirectory();
			if(dirs != null) {
				for(Enumeration cdirs = dirs.elements();cdirs.hasMoreElements();) {
					String dir = (String)cdirs.nextElement();
					XMLUtil.constructStrictSubtree(fileCachingTree, "directory", dir);
				}
			}
		}
		if(fileCachingTree.getElementCount() > 0)
			ctxTree.addElement(fileCachingTree);

		//role-mapping
		XMLTree	roleMapTree = new XMLTree("role-mapping");
		// Each role is written with its name and user names, and attached when it has any child.
		RoleMappingDescriptor rmDesc = ctxDesc.getRoleMapping();
		if(rmDesc != null) {
			Hashtable roleTable = rmDesc.getRoleMappings();	
			if(roleTable != null) {
				for(Enumeration roleEnum = roleTable.keys();roleEnum.hasMoreElements();) {
					String roleName = (String)roleEnum.nextElement();
					XMLTree	roleTree = new XMLTree("role");
					XMLUtil.constructStrictSubtree(roleTree, "role-name", roleName);
					Vector	userNames = (Vector) roleTable.get(roleName);
					if(userNames != null) {
						for(Enumeration userEnum = userNames.elements();userEnum.hasMoreElements();) {
							String userName = (String)userEnum.nextElement();
							XMLUtil.constructStrictSubtree(roleTree, "user-name", userName);
						}
					}
					if(roleTree.getElementCount() > 0)
						roleMapTree.addElement(roleTree);
				}
			}
		}
		if(roleMapTree.getElementCount() > 0)
			ctxTree.addElement(roleMapTree);

		//ejb-ref
		Hashtable refTable = ctxDesc.getEJBRefs();
		// Each ref kind gets its own element, filled through constructJNDITree and attached only
		// when it received a jndi-info entry.
		XMLTree	refTree = new XMLTree("ejb-ref");
		if(refTable != null) 
			constructJNDITree(refTree, refTable);
		if(refTree.getElementCount() > 0)
			ctxTree.addElement(refTree);	

		//res-ref
		refTable = ctxDesc.getResourceRefs();
		refTree = new XMLTree("res-ref");
		if(refTable != null) 
			constructJNDITree(refTree, refTable);
		if(refTree.getElementCount() > 0)
			ctxTree.addElement(refTree);	

		//res-env-ref
		refTable = ctxDesc.getResourceEnvRefs();
		refTree = new XMLTree("res-env-ref");
		if(refTable != null) 
			constructJNDITree(refTree, refTable);
		if(refTree.getElementCount() > 0)
			ctxTree.addElement(refTree);	

		//url-rewriting
		XMLUtil.constructSubtreeDefault(ctxTree, "url-rewriting", String.valueOf(ctxDesc.isURLRewriting()), "false");

		//jsp-engine
		constructJSPEngine(ctxTree, ctxDesc.getJspConfig());

		if(ctxTree.getElementCount() > 0)
			cgTree.addElement(ctxTree);
	}

	//webserver-connection	
	public void constructWebserverConnector(XMLTree cgTree, ContextGroupDescriptor cgDesc) {
		// cgDesc and its connection table must be non-null here. The table is scanned once per
		// listener type, so the output groups listeners by type in a fixed order (webtob, apache,
		// ajp13, http, tcp, udp, tmax, secure) whatever the table order; types compare
		// case-insensitively, and a descriptor with a null or other type is written by none of the
		// passes.
		Hashtable connTable = cgDesc.getConnectionDescriptor();
		XMLTree wsTree = new XMLTree("webserver-connection");

		XMLTree connTree;
		ConnectionDescriptor connDesc;
	
		Enumeration enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("WebtobListener")))
				continue;	
			constructWebtobTree(wsTree, connDesc);
		}

		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("ApacheListener")))
				continue;	
			connTree = new XMLTree("apache-listener");
			fillSimpleWSTree(connTree, connDesc);
			XMLUtil.constructStrictSubtree(connTree, "busy-notify-page", connDesc.getBusyNotifyPage());
			wsTree.addElement(connTree);
		}

		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("Ajp13Listener")))
				continue;	
			connTree = new XMLTree("ajp13-listener");
			fillSimpleWSTree(connTree, connDesc);
			XMLUtil.constructStrictSubtree(connTree, "busy-notify-page", connDesc.getBusyNotifyPage());
			// ajp13 adds busy-notify-page and read-timeout to the shared fields.
			XMLUtil.constructStrictSubtree(connTree, "read-timeout", String.valueOf(connDesc.getReadTimeout()));
			wsTree.addElement(connTree);
		}

		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("HttpListener")))
				continue;	
			connTree = new XMLTree("http-listener");
			fillSimpleWSTree(connTree, connDesc);
			wsTree.addElement(connTree);
		}

		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("TCPListener")))
				continue;	
			connTree = new XMLTree("tcp-listener");
			fillSimpleWSTree(connTree, connDesc);
			//dispatcher-config-class
			XMLUtil.constructStrictSubtree(connTree, "dispatcher-config-class", connDesc.getDispatcherConfigClass());
			wsTree.addElement(connTree);
		}

		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("UDPListener")))
				continue;	
			connTree = new XMLTree("udp-listener");
			fillSimpleWSTree(connTree, connDesc);
			
			//input-buffer-size
			XMLUtil.constructStrictSubtree(connTree, "input-buffer-size", ""+connDesc.getInputBufferSize());

			//dispatcher-config-class
			XMLUtil.constructStrictSubtree(connTree, "dispatcher-config-class", connDesc.getDispatcherConfigClass());
			// udp adds input-buffer-size and dispatcher-config-class to the shared fields, without
			// busy-notify-page.
			wsTree.addElement(connTree);
		}	

		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("TmaxListener")))
				continue;	
			connTree = new XMLTree("tmax-listener");
			fillTmaxWSTree(connTree, connDesc);
			wsTree.addElement(connTree);
		}	
		
		enumeration = connTable.elements();
		while(enumeration.hasMoreElements()) {
			connDesc = (ConnectionDescriptor)enumeration.nextElement();
			if(connDesc.getListenerType() == null || !(connDesc.getListenerType().equalsIgnoreCase("SecureListener")))
				continue;	
			connTree = new XMLTree("secure-listener");
			fillSimpleWSTree(connTree, connDesc);
			wsTree.addElement(connTree);
		}	
		
		if(wsTree.getElementCount() > 0)
			cgTree.addElement(wsTree);
	}

	/**
	 * Writes the fields shared by the apache, ajp13, http, tcp, udp and secure listeners.
	 */
	private void fillSimpleWSTree(XMLTree tree, ConnectionDescriptor connDesc) {
		String listenerID = connDesc.getListenerId();
		// A missing listener id is made up from the port with no separator, so port 8088 gives
		// defaultID8088; the tmax and webtob writers put a colon after defaultID instead.
		if(listenerID == null)
			listenerID = "defaultID" + connDesc.getPort();
		//listener-id
		XMLUtil.constructStrictSubtree(tree, "listener-id", listenerID);

		//port
		XMLUtil.constructStrictSubtree(tree, "port", String.valueOf(connDesc.getPort()));
		//output-buffer-size
		XMLUtil.constructStrictSubtree(tree, "output-buffer-size", String.valueOf(connDesc.getOutputBufferSize()));
		//thread-pool
		constructThreadPoolTree(tree, connDesc.getThreadPoolDescriptor());

		//postdata-read-timeout
		XMLUtil.constructSubtreeDefault(tree, "postdata-read-timeout", String.valueOf(connDesc.getPostdataReadTimeout()), "30000");
		//scheme
		XMLUtil.constructSubtreeDefault(tree, "scheme", connDesc.getScheme(), "http");

		//back-log
		XMLUtil.constructSubtreeDefault(tree, "back-log", String.valueOf(connDesc.getBacklog()), "50");
		
		//server-access-control
		XMLUtil.constructSubtreeDefault(tree, "server-access-control", String.valueOf(connDesc.isAccessControl()), "false");

		//allowed-server	
		Vector servers = connDesc.getAllowedServers();
		String	server;

		if(servers != null) {
			Enumeration	enumeration = servers.elements();
			while(enumeration.hasMoreElements()) {
				server = (String)enumeration.nextElement();
				XMLUtil.constructStrictSubtree(tree, "allowed-server", server);
			}
		}
	}
	
	/**
	 * Writes a tmax-listener with strict subtrees for its own fields; unlike fillSimpleWSTree,
	 * postdata-read-timeout gets no default here and no scheme is written.
	 */
	private void fillTmaxWSTree(XMLTree tree, ConnectionDescriptor connDesc) {
		String listenerID = connDesc.getListenerId();
		// Fallback id with a colon: port 9999 gives defaultID:9999.
		if(listenerID == null)
			listenerID = "defaultID:" + connDesc.getPort();
		//listener-id
		XMLUtil.constructStrictSubtree(tree, "listener-id", listenerID);
		//port
		XMLUtil.constructStrictSubtree(tree, "port", String.valueOf(connDesc.getPort()));
		//output-buffer-size
		XMLUtil.constructStrictSubtree(tree, "output-buffer-size", String.valueOf(connDesc.getOutputBufferSize()));
		//thread-pool
		constructThreadPoolTree(tree, connDesc.getThreadPoolDescriptor());

		//postdata-read-timeout
		XMLUtil.constructStrictSubtree(tree, "postdata-read-timeout", String.valueOf(connDesc.getPostdataReadTimeout()));
		//dispatcher-config-class
		XMLUtil.constructStrictSubtree(tree, "dispatcher-config-class", connDesc.getDispatcherConfigClass());
		//server-group-name
		XMLUtil.constructStrictSubtree(tree, "server-group-name", connDesc.getServerGroupName());
		//server-name
		XMLUtil.constructStrictSubtree(tree, "server-name", connDesc.getServerName());
		//tmax-address
		XMLUtil.constructStrictSubtree(tree, "tmax-address", connDesc.getWebServerAddress());
		//reconnect-timeout
		XMLUtil.constructStrictSubtree(tree, "reconnect-timeout", String.valueOf(connDesc.getReconnectTimeout()));

		// The backup address and port are written from their plain string fields; fillTmaxListener
		// rebuilds the backup descriptor from these two values on the next read.
		XMLUtil.constructStrictSubtree(tree, "tmax-backup-address", connDesc.getTmaxBackupAddress());
		XMLUtil.constructStrictSubtree(tree, "tmax-backup-port", connDesc.getTmaxBackupPort());

	}

	/**
	 * Writes thread-pool under conn; a null descriptor writes nothing, otherwise the element is
	 * appended even if empty. min and max go out as they are, while step, max-idle-time,
	 * max-wait-queue and max-queue get defaults of 1, 300000, 4 and -1.
	 */
	private void constructThreadPoolTree(XMLTree conn, ThreadPoolDescriptor desc) {
		if(desc == null)
			return;

		XMLTree ptree = new XMLTree("thread-pool");	
		//min,minThreadNum	
		XMLUtil.constructStrictSubtree(ptree, "min", String.valueOf(desc.getMinThreadNum()));
		//max,maxThreadNum
		XMLUtil.constructStrictSubtree(ptree, "max", String.valueOf(desc.getMaxThreadNum()));
		//step,changingRate
		XMLUtil.constructSubtreeDefault(ptree, "step", String.valueOf(desc.getChangingRate()), "1");
		//max-idle-time,maxIdleTime
		XMLUtil.constructSubtreeDefault(ptree, "max-idle-time", String.valueOf(desc.getMaxIdleTime()), "300000");
		//max-wait-queue,maxWaitQueue
		XMLUtil.constructSubtreeDefault(ptree, "max-wait-queue", String.valueOf(desc.getMaxWaitQueue()), "4");	
		//max-queue
		XMLUtil.constructSubtreeDefault(ptree, "max-queue", String.valueOf(desc.getMaxQueue()), "-1");	

		// thread-state-notify is written only when present; max-thread-active-time defaults to -1
		// and the other five go through constructStrictSubtree.
		ThreadStateNotifyDescriptor	tsnDesc = desc.getThreadStateNotifyDescriptor();
		if(tsnDesc != null) {
			XMLTree	thnTree = new XMLTree("thread-state-notify");
	
			//max-thread-active-time
			XMLUtil.constructSubtreeDefault(thnTree, "max-thread-active-time", String.valueOf(tsnDesc.getMaxThreadActiveTime()), "-1");

			//notify-threshold
			XMLUtil.constructStrictSubtree(thnTree, "notify-threshold", tsnDesc.getNotifyThreshold());

			//restart-threshold
			XMLUtil.constructStrictSubtree(thnTree, "restart-threshold", tsnDesc.getRestartThreshold());

			//notifier-id
			XMLUtil.constructStrictSubtree(thnTree, "notifier-id", tsnDesc.getEmailNotifierId());

			//notify-subject
			XMLUtil.constructStrictSubtree(thnTree, "notify-subject", tsnDesc.getNotifySubject());

			//restart-subject
			XMLUtil.constructStrictSubtree(thnTree, "restart-subject", tsnDesc.getRestartSubject());
			ptree.addElement(thnTree);
		}
		conn.addElement(ptree);
	}	

	public void constructWebtobTree(XMLTree wsTree, ConnectionDescriptor connDesc) {
	
		XMLTree webtobTree = new XMLTree("webtob-listener");
		//listener-id	
		String listenerID = connDesc.getListenerId();
		// A missing listener id falls back to defaultID: plus the port.
		if(listenerID == null)
			listenerID = "defaultID:" + connDesc.getPort();
		XMLUtil.constructStrictSubtree(webtobTree, "listener-id", listenerID);
		//port
		XMLUtil.constructStrictSubtree(webtobTree, "port", String.valueOf(connDesc.getPort()));
		//output-buffer-size
		XMLUtil.constructStrictSubtree(webtobTree, "output-buffer-size", String.valueOf(connDesc.getOutputBufferSize()));
		//thread-pool
		constructThreadPoolTree(webtobTree, connDesc.getThreadPoolDescriptor());

		//postdata-read-timeout
		XMLUtil.constructSubtreeDefault(webtobTree, "postdata-read-timeout", String.valueOf(connDesc.getPostdataReadTimeout()), "30000");
		//scheme
		XMLUtil.constructSubtreeDefault(webtobTree, "scheme", connDesc.getScheme(), "http");
				
		//hth-count
		XMLUtil.constructSubtreeDefault(webtobTree, "hth-count", String.valueOf(connDesc.getConnectionPortNum()), "1");
		//admin-channel
		XMLUtil.constructSubtreeDefault(webtobTree, "admin-channel", String.valueOf(connDesc.getAdminChannel()), "false");
		//request-queueing
		XMLUtil.constructSubtreeDefault(webtobTree, "request-queueing", String.valueOf(connDesc.getRequestQueueing()), "true");
		//disable-pipe
		XMLUtil.constructSubtreeDefault(webtobTree, "disable-pipe", String.valueOf(connDesc.getDisablePipe()), "false");
		//webtob-address
		XMLUtil.constructSubtreeDefault(webtobTree, "webtob-address", connDesc.getWebServerAddress(), "127.0.0.1");
		//webtob-ipcbaseport
		XMLUtil.constructStrictSubtree(webtobTree, "webtob-ipcbaseport", String.valueOf(connDesc.getWebtobIpcbasePort()));
		//registration-id
		XMLUtil.constructSubtreeDefault(webtobTree, "registration-id", connDesc.getRegistrationId(), "default");

		//webtob-home
		XMLUtil.constructStrictSubtree(webtobTree, "webtob-home", connDesc.getWebtobHome());
		//read-timeout
		XMLUtil.constructSubtree(webtobTree, "read-timeout", String.valueOf(connDesc.getReadTimeout()));
		//reconnect-timeout
		XMLUtil.constructSubtree(webtobTree, "reconnect-timeout", String.valueOf(connDesc.getReconnectTimeout()));
			
		// Backup entries are written from their own values; a backup registration-id goes out only
		// when non-null and different, ignoring case, from the primary's, so primary app with
		// backup APP writes none and the reader then inherits the primary's id.
		Vector backupList = connDesc.getBackupServerDescriptor();
	
		ConnectionDescriptor backupDesc;
		XMLTree	backupTree;

		if(backupList != null) {	
			for(Enumeration enumback = backupList.elements();enumback.hasMoreElements();)	{
				backupDesc = (ConnectionDescriptor)enumback.nextElement();
				backupTree = new XMLTree("webtob-backup");
	
				//port
				XMLUtil.constructSubtree(backupTree, "port", String.valueOf(backupDesc.getPort()));
				//output-buffer-size
				XMLUtil.constructStrictSubtree(backupTree, "output-buffer-size", String.valueOf(backupDesc.getOutputBufferSize()));
				//thread-pool
				constructThreadPoolTree(backupTree, backupDesc.getThreadPoolDescriptor());
				if(backupTree.getElementCount() > 0)
					webtobTree.addElement(backupTree);	
		//postdata-read-timeout
		XMLUtil.constructSubtreeDefault(backupTree, "postdata-read-timeout", String.valueOf(backupDesc.getPostdataReadTimeout()), "30000");
		//scheme
		XMLUtil.constructSubtreeDefault(backupTree, "scheme", backupDesc.getScheme(), "http");
				
		//hth-count
		XMLUtil.constructSubtreeDefault(backupTree, "hth-count", String.valueOf(backupDesc.getConnectionPortNum()), "1");
		//request-queueing
		XMLUtil.constructSubtreeDefault(backupTree, "request-queueing", String.valueOf(backupDesc.getRequestQueueing()), "true");
		//disable-pipe
		XMLUtil.constructSubtreeDefault(backupTree, "disable-pipe", String.valueOf(backupDesc.getDisablePipe()), "false");
		//webtob-address
		XMLUtil.constructSubtreeDefault(backupTree, "webtob-address", backupDesc.getWebServerAddress(), "127.0.0.1");
		//webtob-ipcbaseport
		XMLUtil.constructSubtree(backupTree, "webtob-ipcbaseport", String.valueOf(backupDesc.getWebtobIpcbasePort()));
		//registration-id
		if(backupDesc.getRegistrationId() != null && !backupDesc.getRegistrationId().equalsIgnoreCase(connDesc.getRegistrationId()))
			XMLUtil.constructSubtree(backupTree, "registration-id", backupDesc.getRegistrationId());

		//webtob-home
		XMLUtil.constructSubtree(backupTree, "webtob-home", backupDesc.getWebtobHome());
		//read-timeout
		XMLUtil.constructSubtree(backupTree, "read-timeout", String.valueOf(backupDesc.getReadTimeout()));
		//reconnect-timeout
		XMLUtil.constructSubtree(backupTree, "reconnect-timeout", String.valueOf(backupDesc.getReconnectTimeout()));
			}
		}
			
		wsTree.addElement(webtobTree);
	}

	//response-header
	public void	constructResponseHeader(XMLTree cgTree, ContextGroupDescriptor cgDesc) {
		// cgDesc must be non-null; a null ResponseHeaderDescriptor writes nothing. Cookie settings
		// use the defaults JSESSIONID, 0, /, -1 and false, and domain is written only when set.
		ResponseHeaderDescriptor rsDesc = cgDesc.getResponseHeaderDescriptor();
		if(rsDesc == null) return;

		XMLTree	resHeaderTree = new XMLTree("response-header");

		//session-id-cookie
		XMLTree sidTree = new XMLTree("session-id-cookie");
		//jsessionid-name
		XMLUtil.constructSubtreeDefault(sidTree, "jsessionid-name", rsDesc.getJsessionid(), "JSESSIONID");

		//version
		XMLUtil.constructSubtreeDefault(sidTree, "version", String.valueOf(rsDesc.getCookieVersion()), "0");
		//domain
		if(rsDesc.getCookieDomain() != null)
			XMLUtil.constructStrictSubtree(sidTree, "domain", String.valueOf(rsDesc.getCookieDomain()));
		//path
		XMLUtil.constructSubtreeDefault(sidTree, "path", String.valueOf(rsDesc.getCookiePath()), "/");
		
 		//max-age
		XMLUtil.constructSubtreeDefault(sidTree, "max-age", String.valueOf(rsDesc.getCookieMaxAge()), "-1");
 		//secure
		XMLUtil.constructSubtreeDefault(sidTree, "secure", String.valueOf(rsDesc.getCookieSecure()), "false");
		if(sidTree.getElementCount() > 0)
			resHeaderTree.addElement(sidTree);
	
		XMLTree customTree = new XMLTree("custom-header");
		String	cName, cValue;
		//Keep custom-header info
		Vector chList = rsDesc.getCustomHeader();
		// Each stored custom header is a name:value string split at its first colon with the value
		// trimmed: X-Tag: a:b gives name X-Tag and value a:b. getCustomHeader must return a
		// Vector, possibly empty.
		for(Enumeration enumeration = chList.elements();enumeration.hasMoreElements();) {
			String	customField = (String)enumeration.nextElement();
			cName = customField.substring(0, customField.indexOf(":"));
			cValue = customField.substring(customField.indexOf(":")+1);
			cValue = cValue.trim();
			XMLTree hfTree = new XMLTree("header-field");
			XMLUtil.constructStrictSubtree(hfTree, "field-name", cName);
			XMLUtil.constructStrictSubtree(hfTree, "field-value", cValue);
			customTree.addElement(hfTree);
		}
		if(customTree.getElementCount() > 0)
			resHeaderTree.addElement(customTree);
	
		if(resHeaderTree.getElementCount() > 0)
			cgTree.addElement(resHeaderTree);
	}

	//email-notify	
	public void constructEmailNotifyTree(XMLTree cgTree, ContextGroupDescriptor cgDesc) {
		// A null group or e-mail descriptor writes nothing.
		if(cgDesc == null) return;
	
		EmailNotifyDescriptor emailDesc = cgDesc.getEmailNotifyDescriptor();

		if(emailDesc == null)
			return;

		XMLTree	emailNotifyTree = new XMLTree("email-notify");
	
		XMLUtil.constructStrictSubtree(emailNotifyTree, "notifier-id", emailDesc.getNotifierId());
		
			String	level = null;
			// Level numbers map 0 to emergent, 1 to error, 2 to info and 3 to debug; any other
			// number is written as fatal.
			switch(emailDesc.getNotifyLogLevel())
			{
				case 0:	level = "emergent"; break;
				case 1:	level = "error"; break;
				case 2:	level = "info"; break;
				case 3:	level = "debug"; break;
				default: level = "fatal"; break;
			}
	
		XMLUtil.constructStrictSubtree(emailNotifyTree, "level", level);
		XMLUtil.constructStrictSubtree(emailNotifyTree, "smtp-address", emailDesc.getSMTPHostAddress());
		XMLUtil.constructStrictSubtree(emailNotifyTree, "from-address", emailDesc.getFromEmailAddress());

		// getToRecipients must return a Vector, which processEmailNotify fills with at least one
		// entry; cc and bcc below fall back to an empty enumeration when their Vector is null.
		Vector	addrs = emailDesc.getToRecipients();
		String addr;
		Enumeration addEnum = addrs.elements();
		while(addEnum.hasMoreElements()) {
			addr = (String)addEnum.nextElement();
			XMLUtil.constructStrictSubtree(emailNotifyTree, "to-address", addr);
		}

		addrs = emailDesc.getCcRecipients();
		addEnum = addrs == null ? new Vector().elements() : addrs.elements();
		while(addEnum.hasMoreElements()) {
			addr = (String)addEnum.nextElement();
			XMLUtil.constructStrictSubtree(emailNotifyTree, "cc-address", addr);
		}

		addrs = emailDesc.getBccRecipients();
		addEnum = addrs == null ? new Vector().elements() : addrs.elements();
		while(addEnum.hasMoreElements()) {
			addr = (String)addEnum.nextElement();
			XMLUtil.constructStrictSubtree(emailNotifyTree, "bcc-address", addr);
		}
		if(emailNotifyTree.getElementCount() > 0)
			cgTree.addElement(emailNotifyTree);
	}

	//ref tag
	public void	constructJNDITree(XMLTree parentTree, Hashtable mapping) {
		// Writes one jndi-info per key of mapping, pairing ref-name with export-name; Hashtable
		// key order is unspecified, and a null mapping writes nothing.
		if(mapping == null)
			return;
		Enumeration enumeration = mapping.keys();
		while(enumeration.hasMoreElements()) {
			String refName = (String)enumeration.nextElement();
			String exportName = (String)mapping.get(refName);
			XMLTree	jndiTree = new XMLTree("jndi-info");
			XMLUtil.constructStrictSubtree(jndiTree, "ref-name", refName);
			XMLUtil.constructStrictSubtree(jndiTree, "export-name", exportName);
			if(jndiTree.getElementCount() > 0)
				parentTree.addElement(jndiTree);
		}
	}
}
