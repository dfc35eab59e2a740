/*
 * Converts a ClientContainerDescriptor to an XML tree rooted at jeus-client-dd and back again. The
 * default wio flag makes constructXMLTree and getUserObject hand the work to
 * WIOClientContainerDescriptorConverter, so the mapping written out here runs only after
 * setWIO(false). Writing builds module-info, Logging, an optional SecurityInfo, Scheduler, one env
 * element per environment entry, and grouped ejb-ref, res-ref and res-env-ref sections. Reading
 * looks up the same element names and passes their values to the descriptor's setters. load parses
 * a stream into a tree and then calls getUserObject.
 */
package jeus.tool.common.xml;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.WIOClientContainerDescriptorConverter;
import jeus.util.Logger;

public class ClientContainerDescriptorConverter extends XMLConverter {
	public static final String JEUS_CLIENT_DD = "jeus-client-dd";
	public static final String MODULE_INFO = "module-info";
	public static final String LOGGING = "Logging";
	public static final String LOG_FILE_NAME = "LogFileName";
	public static final String TARGET = "Target";
	public static final String BUFFER_SIZE = "BufferSize";
	public static final String LEVEL = "Level";
	public static final String SECURITY_INFO = "SecurityInfo";
	public static final String PROVIDER_NODE_NAME = "provider-node-name";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String ENV = "env";
	public static final String EJB_REF = "ejb-ref";
	public static final String RES_REF = "res-ref";
	public static final String RES_ENV_REF = "res-env-ref";
	public static final String JNDI_INFO = "jndi-info";
	public static final String REF_NAME = "ref-name";
	public static final String EXPORT_NAME = "export-name";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String MODULE_NAME = "module-name";
	public static final String APP_MAIN_CLASS = "app-main-class";
	public static final String APP_ARGUMENT = "app-argument";
	public static final String SCHEDULER = "Scheduler";

	public static final String TYPE = "type";

	/**
	 * Both conversion methods read this flag on every call, so it can be switched between
	 * conversions. Until setWIO(false) is called, each call goes to wioConverter.
	 */
	boolean wio = true;
	/**
	 * Created with the converter whether or not wio is later turned off.
	 */
	WIOClientContainerDescriptorConverter wioConverter =
		new WIOClientContainerDescriptorConverter();

	public void setWIO(boolean val) {
		wio = val;
	}

	/**
	 * The value 1001 is also passed to WIOParameters for the system and public IDs and to
	 * XMLUtil.process in load. These uses must stay the same number.
	 */
	public int getType() {
		return 1001;
	}

	public String getSystemID() {
		return WIOParameters.getSystemID(1001);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(1001);
	}

	public XMLTree constructXMLTree(Object object) {
		XMLTree xmlTree;
		XMLTree moduleTree;
		XMLTree envTree; 
		XMLTree logTree;
		XMLTree jndiTree;

		ClientContainerDescriptor descriptor;
		int logDestination;
		int level;
		int bufferSize;
        
		// The root is built before the wio check, so it is dropped when the call is delegated.
		xmlTree = new XMLTree(JEUS_CLIENT_DD);

		if (wio)
			return wioConverter.constructXMLTree(object);

		// An object that is not a ClientContainerDescriptor fails here with ClassCastException.
		descriptor = (ClientContainerDescriptor)object;
        
		moduleTree = new XMLTree(MODULE_INFO);
                
		XMLUtil.constructSubtree(moduleTree, MODULE_NAME,
								 descriptor.getName());
		XMLUtil.constructSubtree(moduleTree, APP_MAIN_CLASS,
								 descriptor.getAppMainClassName());
		// Each argument becomes its own app-argument element, in vector order. A null or empty
		// vector writes none, and getUserObject collects these elements back in document order.
		Vector<String> argVector = descriptor.getAppArgs();
		if (argVector != null && argVector.size() > 0) {
			for (int i = 0; i < argVector.size(); i++) {
				String argument = argVector.elementAt(i);
				XMLUtil.constructSubtree(moduleTree, APP_ARGUMENT, argument);
			}
		}
		xmlTree.addElement(moduleTree);

		logTree = new XMLTree(LOGGING);
		logDestination = descriptor.getLogDestination();
		// The destination is encoded by CommonXMLConverter, and the matching decode on read is
		// CommonXMLConverter.getLogDestination.
		CommonXMLConverter.constructLogDestination(logTree, logDestination);
				
		// LogFileName is written only for destinations 1 and 2. For any other destination the
		// element is left out.
		if (descriptor.getLogDestination() == 1 || descriptor.getLogDestination() == 2) 
			XMLUtil.constructSubtree(logTree, LOG_FILE_NAME,
									 descriptor.getLogFileName());
		
		bufferSize = descriptor.getLogBufferSize();
		XMLUtil.constructSubtree(logTree, BUFFER_SIZE,
								 String.valueOf(bufferSize));
		level = descriptor.getLogLevel();
		// Levels 0 to 2 get their own names, and any other int is written as debug. For example,
		// level 7 writes "debug", which getUserObject reads back as 3.
		if (level == 0) {
			XMLUtil.constructSubtree(logTree, LEVEL, "fatal");
		} else if (level == 1) {
			XMLUtil.constructSubtree(logTree, LEVEL, "notice");
		} else if (level == 2) {
			XMLUtil.constructSubtree(logTree, LEVEL, "information");
		} else {
			XMLUtil.constructSubtree(logTree, LEVEL, "debug");
		}

		xmlTree.addElement(logTree);

		// SecurityInfo is written only while the switch is on. On read, the element's presence
		// alone turns the switch back on.
		if (descriptor.getSecuritySwitch()) {
			XMLTree securityTree = new XMLTree(SECURITY_INFO);
			XMLUtil.constructSubtree(securityTree, PROVIDER_NODE_NAME,
									 descriptor.getSecurityProviderNodeName());
			XMLUtil.constructSubtree(securityTree, USER,
									 descriptor.getUserName());
			XMLUtil.constructSubtree(securityTree, PASSWORD,
									 descriptor.getPassword());
			xmlTree.addElement(securityTree);
		}
        
		// Scheduler is always written, so reading it back always finds a value.
		if(descriptor.isScheduling())
			XMLUtil.constructSubtree(xmlTree, SCHEDULER, "true");
		else
			XMLUtil.constructSubtree(xmlTree, SCHEDULER, "false");

		// Each entry gets its own top-level env element, while each of the three reference kinds
		// below is grouped under a single wrapper element.
		Vector<JNDIInfo> envs = descriptor.getEnvs();
		if (envs != null && !envs.isEmpty()) {
			for (int i = 0; i < envs.size(); i++) {
				envTree = new XMLTree(ENV);
				JNDIInfo jndiInfo = envs.get(i);

				XMLUtil.constructSubtree(envTree, NAME, jndiInfo.getRefName());
				Object target = jndiInfo.getTarget();
                    
				String type = "";
                    
				// A target of none of these types is written as java.lang.String. A null target is
				// written with that type and the value "null".
				if (target instanceof Integer)
					type = "java.lang.Integer";
				else if (target instanceof Float)
					type = "java.lang.Float";
				else if (target instanceof Long)
					type = "java.lang.Long";
				else if (target instanceof Short)
					type = "java.lang.Short";
				else if (target instanceof Boolean)
					type = "java.lang.Boolean";
				else if (target instanceof Byte)
					type = "java.lang.Byte";
				else if (target instanceof Double)
					type = "java.lang.Double";
				else if (target instanceof Character)
					type = "java.lang.Character";
				else
					type = "java.lang.String";

				XMLUtil.constructSubtree(envTree, TYPE, type);
				XMLUtil.constructSubtree(envTree, VALUE,
										 String.valueOf(jndiInfo.getTarget()));
				xmlTree.addElement(envTree);
			}
		}

		// Reference targets are cast to String. A target of any other type throws
		// ClassCastException.
		Vector<JNDIInfo> ejbRefs = descriptor.getEJBRefs();
		if (ejbRefs != null && !ejbRefs.isEmpty()) {
			XMLTree ejbRefTree = new XMLTree(EJB_REF);
			for (int i = 0; i < ejbRefs.size(); i++) {
				jndiTree = new XMLTree(JNDI_INFO);
				JNDIInfo jndiInfo = ejbRefs.get(i);

				XMLUtil.constructSubtree(jndiTree, REF_NAME,
										 jndiInfo.getRefName());
				XMLUtil.constructSubtree(jndiTree, EXPORT_NAME,
										 (String)jndiInfo.getTarget());
				ejbRefTree.addElement(jndiTree);
			}

			xmlTree.addElement(ejbRefTree);
		}

		Vector<JNDIInfo> resRefs = descriptor.getResourceRefs();
		if (resRefs != null && !resRefs.isEmpty()) {
			XMLTree resRefTree = new XMLTree(RES_REF);
			for(int i=0; i < resRefs.size(); i++){
				jndiTree = new XMLTree(JNDI_INFO);
				JNDIInfo jndiInfo = resRefs.get(i);
				XMLUtil.constructSubtree(jndiTree, REF_NAME,
										 jndiInfo.getRefName());
				XMLUtil.constructSubtree(jndiTree, EXPORT_NAME,
										 (String)jndiInfo.getTarget());
				resRefTree.addElement(jndiTree);
			}
			xmlTree.addElement(resRefTree);
		}

		Vector<JNDIInfo> resEnvRefs = descriptor.getResourceEnvRefs();
		if (resEnvRefs != null && !resEnvRefs.isEmpty()) {
			XMLTree resEnvRefTree = new XMLTree(RES_ENV_REF);
			for (int i = 0; i < resEnvRefs.size(); i++) {
				jndiTree = new XMLTree(JNDI_INFO);
				JNDIInfo jndiInfo = resEnvRefs.get(i);

				XMLUtil.constructSubtree(jndiTree, REF_NAME,
										 jndiInfo.getRefName());
				XMLUtil.constructSubtree(jndiTree, EXPORT_NAME,
										 (String)jndiInfo.getTarget());
				resEnvRefTree.addElement(jndiTree);
			}
			xmlTree.addElement(resEnvRefTree);
		}

		return xmlTree;
	}

	public Object load(InputStream in) throws Exception {
		XMLUtil xmlUtil = new XMLUtil();
		boolean validate = false;
		// The stream is processed with validation turned off, and the type code selects the
		// document kind.
		XMLTree xmlTree = xmlUtil.process(in, validate, getType());

		return getUserObject(xmlTree);
	}

	public Object getUserObject(XMLTree xmlTree)
		throws XMLConverterException {

		if(wio)
			return wioConverter.getUserObject(xmlTree);

		// A root with any other name returns null instead of throwing.
		if (xmlTree.getName().equals(JEUS_CLIENT_DD)) {
			ClientContainerDescriptor descriptor = new ClientContainerDescriptor();

			XMLTree moduleInfoTree = xmlTree.getFirstElement(MODULE_INFO);
			String moduleName = XMLUtil.getSubtreeValue(moduleInfoTree, MODULE_NAME);
            // The name and main class are set only when non-blank after trimming. A
            // whitespace-only value leaves the descriptor's own default in place.
            if(moduleName != null && moduleName.trim().compareTo("") != 0)
                    descriptor.setName(moduleName);
			String mainClassName = XMLUtil.getSubtreeValue(moduleInfoTree, APP_MAIN_CLASS);
			if(mainClassName != null && mainClassName.trim().compareTo("") != 0)
				descriptor.setAppMainClassName(mainClassName);

			Enumeration<XMLTree> e = moduleInfoTree.elements(APP_ARGUMENT);
			Vector<String> arguments = new Vector<String>();
			while(e.hasMoreElements()){
				XMLTree argTree = e.nextElement();
				arguments.addElement(argTree.getValue());
			}
			// This is called even with no app-argument elements, which gives an empty vector
			// rather than leaving the arguments untouched.
			descriptor.setAppArgs(arguments);
			
			{
				// Any casing of "true" turns scheduling on. A missing or other value turns it off.
				String scheduling = XMLUtil.getSubtreeValue(xmlTree, SCHEDULER);
				if(scheduling != null && scheduling.compareToIgnoreCase("true") == 0)
					descriptor.setScheduling(true);
				else
					descriptor.setScheduling(false);
			}

			XMLTree logTree = xmlTree.getFirstElement(LOGGING);
			// The whole Logging element is optional. Without it, none of the logging setters are
			// called.
			if(logTree != null){
				int destination = CommonXMLConverter.getLogDestination(logTree);
    
				descriptor.setLogDestination(destination);

				String bufferSize = XMLUtil.getSubtreeValue(logTree, BUFFER_SIZE);
				if (bufferSize != null) {
					try {
						// The text is not trimmed, so " 10" and "abc" both fail to parse. The
						// failure is logged and rethrown as XMLConverterException with code 5121.
						int value = Integer.valueOf(bufferSize).intValue();
						descriptor.setLogBufferSize(value);
					} catch (Exception ex) {
						Logger.log(5121,
								   new String[] {BUFFER_SIZE,
												 "wrong type of value"},
								   3);
						throw new XMLConverterException(5121,
														new String[] {BUFFER_SIZE,
																	  "wrong type of value"});
					}
				}

				String level = XMLUtil.getSubtreeValue(logTree, LEVEL);

				// Matching ignores case, so "DEBUG" gives 3. An unknown word such as "warn" is
				// logged and thrown, and a missing Level leaves the descriptor's level unchanged.
				if (level != null) {
					if (level.compareToIgnoreCase("fatal") == 0) {
						descriptor.setLogLevel(0);
					} else if (level.compareToIgnoreCase("notice") == 0) {
						descriptor.setLogLevel(1);
					} else if (level.compareToIgnoreCase("information") == 0) {
						descriptor.setLogLevel(2);
					} else if (level.compareToIgnoreCase("debug") == 0) {
						descriptor.setLogLevel(3);
					} else {
						Logger.log(5121,
								   new String[] {LEVEL, "wrong type of value"},
								   3);
						throw new XMLConverterException(5121,
														new String[] {LEVEL,
																	  "wrong type of value"});
					}
				}

				String fileName = XMLUtil.getSubtreeValue(logTree, LOG_FILE_NAME);
				// The file name is passed through as returned, so a document without LogFileName
				// passes along whatever getSubtreeValue yields for a missing element.
				descriptor.setLogFileName(fileName);
			}
			XMLTree securityTree = xmlTree.getFirstElement(SECURITY_INFO);

			if (securityTree == null) {
				descriptor.setSecuritySwitch(false);
			} else {
				String nodeName, user, password;

				descriptor.setSecuritySwitch(true);

				nodeName =
					XMLUtil.getSubtreeValue(securityTree, PROVIDER_NODE_NAME);
				user = XMLUtil.getSubtreeValue(securityTree, USER);
				password = XMLUtil.getSubtreeValue(securityTree, PASSWORD);

				descriptor.setSecurityProviderNodeName(nodeName);
				descriptor.setUserName(user);
				descriptor.setPasswrod(password);
			}

			Vector<XMLTree> envTrees = xmlTree.getElements(ENV);
			Vector<JNDIInfo> envs = new Vector<JNDIInfo>();
			// Every env element needs both name and type, or code 12100 is thrown. The value is
			// not checked here.
			for (int i = 0; i < envTrees.size(); i++) {
				XMLTree envTree = envTrees.get(i);
				String name = XMLUtil.getSubtreeValue(envTree, NAME);

				if (name == null) {
					throw new XMLConverterException(
													12100,
													new String[] {"ENV_NAME",
																  "setting required"});
				}

				String type = XMLUtil.getSubtreeValue(envTree, TYPE);
				if (type == null) {
					throw new XMLConverterException(
													12100,
													new String[] {"ENV_TYPE",
																  "setting required"});
				}

				String value = XMLUtil.getSubtreeValue(envTree, VALUE);
				Object target = "";

				// A type matches either a short name in any case or the exact fully qualified
				// name. "INT" gives Integer, but "java.lang.integer" matches neither and is kept
				// as the raw String. A value that does not parse, such as "x" for Integer, throws
				// NumberFormatException without wrapping. Boolean never fails, because any text
				// other than "true" becomes false.
				if (type.compareToIgnoreCase("int") == 0
					|| type.compareToIgnoreCase("Integer") == 0
					|| type.equals("java.lang.Integer")) {
					target = Integer.valueOf(value);
				} else if (type.compareToIgnoreCase("long") == 0
						   || type.equals("java.lang.Long")) {
					target = Long.valueOf(value);
				} else if (type.compareToIgnoreCase("float") == 0
						   || type.equals("java.lang.Float")) {
					target = Float.valueOf(value);
				} else if (type.compareToIgnoreCase("boolean") == 0
						   || type.equals("java.lang.Boolean")) {
					target = Boolean.valueOf(value);
				} else if (type.compareToIgnoreCase("double") == 0
						   || type.equals("java.lang.Double")) {
					target = Double.valueOf(value);
				} else if (type.compareToIgnoreCase("byte") == 0
						   || type.equals("java.lang.Byte")) {
					target = Byte.valueOf(value);
				} else if (type.compareToIgnoreCase("short") == 0
						   || type.equals("java.lang.Short")) {
					target = Short.valueOf(value);
				} else if (type.compareToIgnoreCase("char") == 0
						   || type.equals("java.lang.Character")) {
					// Only the first character is kept, so "xyz" becomes 'x'.
					char[] carray = value.toCharArray();
					target = new Character(carray[0]);
				} else
					target = value;

				JNDIInfo jndiInfo = new JNDIInfo(name, target);
				envs.addElement(jndiInfo);
			}

			descriptor.setEnvs(envs);

			// Only the first ejb-ref element is read. Every child of it is treated as a jndi-info
			// entry whatever its name, and both ref-name and export-name are required.
			XMLTree ejbRefTree = xmlTree.getFirstElement(EJB_REF);
			Vector<JNDIInfo> ejbRefs = new Vector<JNDIInfo>();

			if (ejbRefTree != null) {
				Vector<XMLTree> jndiTrees = ejbRefTree.getElements();

				for (int i = 0; i < jndiTrees.size(); i++) {
					XMLTree jndiTree = jndiTrees.get(i);

					String refName =
						XMLUtil.getSubtreeValue(jndiTree, REF_NAME);
					if (refName == null) {
						throw new XMLConverterException(
														12100,
														new String[] {"EJB_REF's REF_NAME",
																	  "setting required"});
					}

					String exportName =
						XMLUtil.getSubtreeValue(jndiTree, EXPORT_NAME);
					if (exportName == null) {
						throw new XMLConverterException(
														12100,
														new String[] {"EJB_REF's EXPORT_NAME",
																	  "setting required"});
					}

					JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
					ejbRefs.addElement(jndiInfo);
				}
			}
			// This is set even when no ejb-ref element exists, leaving an empty vector.
			descriptor.setEJBRefs(ejbRefs);

			// Same rules as ejb-ref: the first res-ref only, every child read as an entry, and
			// code 12100 when either name is missing.
			XMLTree resRefTree = xmlTree.getFirstElement(RES_REF);
			Vector<JNDIInfo> resRefs = new Vector<JNDIInfo>();

			if (resRefTree != null) {
				Vector<XMLTree> jndiTrees = resRefTree.getElements();

				for (int i = 0; i < jndiTrees.size(); i++) {
					XMLTree jndiTree = jndiTrees.get(i);

					String refName =
						XMLUtil.getSubtreeValue(jndiTree, REF_NAME);
					if (refName == null) {
						throw new XMLConverterException(
														12100,
														new String[] {"RES_REF's REF_NAME",
																	  "setting required"});
					}

					String exportName =
						XMLUtil.getSubtreeValue(jndiTree, EXPORT_NAME);
					if (exportName == null) {
						throw new XMLConverterException(
														12100,
														new String[] {"RES_REF's EXPORT_NAME",
																	  "setting required"});
					}

					JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
					resRefs.addElement(jndiInfo);
				}
			}
			descriptor.setResourceRefs(resRefs);

			// Same rules again for res-env-ref, with its own labels in the error arguments.
			XMLTree resEnvRefTree = xmlTree.getFirstElement(RES_ENV_REF);
			Vector<JNDIInfo> resEnvRefs = new Vector<JNDIInfo>();

			if (resEnvRefTree != null) {
				Vector<XMLTree> jndiTrees = resEnvRefTree.getElements();
				for (int i = 0; i < jndiTrees.size(); i++) {
					XMLTree jndiTree = jndiTrees.get(i);
					String refName =
						XMLUtil.getSubtreeValue(jndiTree, REF_NAME);
					if (refName == null) {
						throw new XMLConverterException(
														12100,
														new String[] {"RES_ENV_REF's REF_NAME",
																	  "setting required"});
					}

					String exportName =
						XMLUtil.getSubtreeValue(jndiTree, EXPORT_NAME);
					if (exportName == null) {
						throw new XMLConverterException(
														12100,
														new String[] {"RES_ENV_REF's EXPORT_NAME",
																	  "setting required"});
					}

					JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
					resEnvRefs.addElement(jndiInfo);
				}
			}
			// All three reference vectors are replaced on every read, so a reused descriptor keeps
			// no old references.
			descriptor.setResourceEnvRefs(resEnvRefs);

			return descriptor;
		} else
			return null;
	}
}
