/*
 * Builds an SNMP MIB text file that describes the JEUS management MBeans, by reflecting on their
 * interfaces and on their statistics classes, while keeping the OIDs an older MIB already gave
 * them. main drives a fixed call order. The constructor opens the output file, loadMib parses the
 * old MIB, and makeOIDTable copies its MBean and attribute OIDs and descriptions into the lookup
 * tables. generate and generateMib then turn the getters and setters into OBJECT-TYPE blocks held
 * in mibTable and number anything new, and writeMib emits the blocks in numeric OID order. Every
 * step shares the instance's Hashtables and OID counters, so each relies on the ones before it.
 */
package jeus.management.snmp.mib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.ejb.util.CodeWriter;

import pt.ipb.agentapi.mibs.MibException;
import pt.ipb.agentapi.mibs.MibModule;
import pt.ipb.agentapi.mibs.MibNode;
import pt.ipb.agentapi.mibs.MibOps;

public class MbeanToMib {
	protected static final int CW_BUFFER = 4096;

	/**
	 * fs is the platform file separator and fsc its first character.
	 */
	protected static final String fs = System.getProperty("file.separator");
	protected static final char fsc = fs.charAt(0);
	/**
	 * Set once in the static block to the class-path separator for the platform: ':' where the
	 * file separator is '/', ';' otherwise.
	 */
	protected static String clsp;

	static {
		if (File.separator.equals("/")) {
			clsp = new String(":");
		} else {
			clsp = new String(";");
		}
	}

	private String mibFileName = null; // path of the MIB file to write
	/**
	 * Parsed form of the old MIB; set by loadMib and walked by makeOIDTable, which needs it
	 * non-null.
	 */
	private MibOps ops;

	/**
	 * MBean name (first letter lower-cased, such as jDBCResource) to its OID arc as a String;
	 * filled from the old MIB and by generateMib for MBeans that had no number.
	 */
	private Hashtable mbeanOidTable = new Hashtable();
	/**
	 * Lower-cased "mbean:attribute" key to the attribute's OID arc as a String; a hit means the
	 * old MIB or an earlier pass of this run already numbered the attribute.
	 */
	private Hashtable attrOidTable = new Hashtable();
	/**
	 * Reverse of mbeanOidTable, keyed by Integer arc; writeMib sorts its keys to order the MBeans,
	 * and the MBean allocator probes it to avoid reusing a number.
	 */
	private Hashtable mbeanNameTable = new Hashtable();
	/**
	 * Per MBean Integer arc, a Hashtable from Integer attribute arc to the lower-cased
	 * "mbean:attribute" key; every MBean put in mbeanNameTable gets one, and writeMib prints only
	 * the keys listed here.
	 */
	private Hashtable attrNameTable = new Hashtable();
	/**
	 * Lower-cased "mbean:attribute" key to the DESCRIPTION text that attribute had in the old MIB.
	 */
	private Hashtable descTable = new Hashtable();

	/**
	 * Next candidate arc for an MBean the old MIB did not list; each attempt post-increments it,
	 * so numbers start at 99 and climb, skipping arcs already in mbeanNameTable.
	 */
	private int NOT_ASSIGNED_MBEAN_OID = 99;
	/**
	 * Same scheme for plain attributes, starting at 999; the counter is shared by all MBeans while
	 * the collision check is per MBean, so new attributes of a second MBean continue from where
	 * the first MBean stopped.
	 */
	private int NOT_ASSIGNED_ATTR_OID = 999;
	/**
	 * Same scheme for attributes read from statistics classes, starting at 9999 with a counter
	 * separate from the plain-attribute one.
	 */
	private int NOT_ASSIGNED_STATS_ATTR_OID = 9999;

	/**
	 * Output text by key: "header" for the preamble, the lower-cased MBean name for its OBJECT
	 * IDENTIFIER block, and the lower-cased "mbean:attribute" key for each OBJECT-TYPE block, each
	 * a Vector of lines.
	 */
	private Hashtable mibTable = new Hashtable();

	/**
	 * Writer over outputStream; writeMib sends every line through it, then flushes and closes
	 * outputStream.
	 */
	private CodeWriter out = null;
	private OutputStream outputStream = null;

	/**
	 * Creates or truncates the target file at once, so a bad path fails here with
	 * FileNotFoundException before any MIB is read.
	 */
	public MbeanToMib(String fName) throws FileNotFoundException, MibException {
		mibFileName = fName;

		File mibFile = new File(mibFileName);
		outputStream = new BufferedOutputStream(new FileOutputStream(mibFile));
		out = new CodeWriter(outputStream);
	}

	/**
	 * Fills mibTable for every MBean interface named by the keys of statClasses; each value names
	 * the statistics class expanded afterwards, or is empty for none. Each class is handled in its
	 * own try, so one that fails to load or parse is reported and skipped while the rest go on.
	 * OIDs come from the old-MIB tables where found and from the counters otherwise.
	 */
	private void generateMib(Hashtable statClasses) {
		try {
			String key, name;
			Class c;
			Method[] methods;
			Vector attrOut;
			String attrOID;
			String mbeanOID;
			Vector mbeanHeader;
			int j;

		// Make the header.
			Vector header = new Vector();
			// The preamble imports the SMI types used below and defines jeus as
			// enterprises.14586.100, the node under which makeOIDTable reads the existing MBeans.
			mibTable.put("header", header);
			header.add("TMAX-JEUS-MIB DEFINITIONS ::= BEGIN");
			header.add("IMPORTS");
			header.add("");
			header.add("\tenterprises, Counter");
			header.add("\t\tFROM RFC1155-SMI");
			header.add("\tOBJECT-TYPE");
			header.add("\t\tFROM RFC-1212");
			header.add("\tDisplayString");
			header.add("\t\tFROM RFC1213-MIB");
			header.add("\tTRAP-TYPE");
			header.add("\t\tFROM RFC-1215;");
			header.add("tmax\tOBJECT IDENTIFIER  ::=  {  enterprises  14586  }");
			header.add("");
			header.add("jeus\tOBJECT IDENTIFIER  ::=  {  tmax  100  }");
			header.add("");
			header.add("----------------------------------------------------------");
			header.add("-- SNMP moniroting objects in each MBeans");
			header.add("----------------------------------------------------------");
			header.add("");

		// Decompose all MBeans.
		// Assign OIDs of the MBeans and their attributes.
			for (Enumeration classes = statClasses.keys(); 
					 classes.hasMoreElements();) {
				try {
					key = (String) classes.nextElement();
					name = key;

					// Loads the MBean interface by name; a ClassNotFoundException lands in the
					// inner catch and skips only this key.
					c = Class.forName(name);
					if (c != null) {
					// make mbean object class name
						name = name.substring(name.lastIndexOf(".") + 1,
																	name.lastIndexOf("MBean"));
						// Cuts off the package and the trailing MBean, then lower-cases the first
						// letter: jeus.management.j2ee.JDBCResourceMBean becomes JDBCResource and
						// then jDBCResource, the spelling the exclusion rules below compare
						// against.
						name = name.substring(0, 1).toLowerCase()
										+ name.substring(1);

						mbeanHeader = new Vector();
						// Stored under the lower-cased name because writeMib looks the header up
						// by the prefix of a lower-cased "mbean:attribute" key.
						mibTable.put(name.toLowerCase(), mbeanHeader);
						mbeanHeader.add("----------------");
						mbeanHeader.add("-- " + name);
						mbeanHeader.add("----------------");
						mbeanHeader.add("");
						mbeanHeader.add(name + " OBJECT IDENTIFIER");
						// An MBean found in the old MIB keeps its arc. Otherwise the loop takes
						// the first free counter value and registers it in all three tables,
						// including the empty attribute table the attribute allocators below
						// require.
						mbeanOID = (String) mbeanOidTable.get(name);
						if (mbeanOID == null) {
							do {
								mbeanOID = String.valueOf(NOT_ASSIGNED_MBEAN_OID++);
							} while (mbeanNameTable.containsKey(new Integer(mbeanOID)));
							mbeanOidTable.put(name, mbeanOID);
							mbeanNameTable.put(new Integer(mbeanOID), name);
							attrNameTable.put(new Integer(mbeanOID), new Hashtable());
						}
						mbeanHeader.add("    ::=  { jeus  " + mbeanOID + " }");
						mbeanHeader.add("");
						// Public methods reflected from the interface; only names starting with
						// get or set survive the filter below, and a get/set pair yields one
						// attribute.
						methods = c.getMethods();
						for (j = 0; j < methods.length; j++) {
							String methodName = methods[j].getName();
							// Drops the three-letter prefix: getMaxPoolSize gives MaxPoolSize for
							// the exclusion checks and, after the next steps, the label
							// jDBCResourcemaxPoolSize.
							String attributeName = methodName.substring(3);
							String attributeNameLower =
											methodName.substring(3, 4).toLowerCase()
											+ methodName.substring(4);
							attributeNameLower =
											name + attributeNameLower + "";
							Class params[] = methods[j].getParameterTypes();
							Class returnClass = methods[j].getReturnType();

						// Exclude special attributes.
							if (attributeName.equals("ObjectName") ||
									attributeName.equals("parent") ||
									attributeName.equals("Parent") ||
									attributeName.equals("state") ||
									attributeName.equals("startTime") ||
									attributeName.equals("EventTypes") ||
									attributeName.equals("NotificationInfo") ||
									(name.equals("jEUSManager") && 
										attributeName.equals("deployedObjects")) ||
									(name.equals("jEUSManager") && 
										attributeName.equals("resources")) ||
									((name.equals("jMSQueueDestinationResource") ||
										name.equals("jMSTopicDestinationResource")) &&
										attributeName.equals("MessageCount")) ||
									((name.equals("jMSQueueDestinationResource") ||
										name.equals("jMSDurableSubscriberResource")) &&
										attributeName.equals("MessageInfo")) ||
									attributeName.equals("stats") ||
									!(methodName.substring(0, 3).equals("get") ||
									methodName.substring(0, 3).equals("set"))) {
							} else {
								// Reached only by get/set methods that pass the exclusions in the
								// empty branch above. A return type from
								// javax.management.j2ee.statistics is expanded into its own
								// getters by writeStatisticAttribute; any other type becomes one
								// OBJECT-TYPE here.
								if (returnClass.getName()
												.indexOf(
													"javax.management.j2ee.statistics.")
										== -1) {
							// Make OID and label of attribute.
									attrOut = new Vector();
									// A block already stored under this key in this run means the
									// other half of a get/set pair came first, so the replacing
									// block is marked read-write; a lone getter or setter gets
									// access from its prefix.
									boolean isExistAttr = false;
									Vector existAttrOut = (Vector) mibTable.get((name + ":" + attributeNameLower).toLowerCase());
									if (existAttrOut != null) { 
										isExistAttr = true;
									} 
									// Overwrites any earlier block for the key, so the later
									// method of a pair decides the text while the OID stays the
									// one assigned first.
									mibTable.put((name + ":" + attributeNameLower).toLowerCase(), attrOut);
									attrOut.add(attributeNameLower
													+ "\tOBJECT-TYPE");
									// Array return types become SEQUENCE OF DisplayString; every
									// other type, numbers included, is declared DisplayString.
									if (returnClass.isArray()) {
										attrOut.add("    SYNTAX\tSEQUENCE OF DisplayString");
									} else {
										attrOut.add("    SYNTAX\tDisplayString");
									}
									if (isExistAttr) { 
										attrOut.add("    ACCESS\tread-write");
									} else if (methodName.substring(0, 3).equals("get")) {
										attrOut.add("    ACCESS\tread-only");
									} else if (methodName.substring(0, 3).equals("set")) {
										attrOut.add("    ACCESS\twrite-only");
									}
									attrOut.add("    STATUS\tmandatory");
									// Descriptions come only from the old MIB; a new attribute
									// gets an empty quoted string.
									String desc = (String)descTable.get((name + ":" + attributeNameLower).toLowerCase());
									attrOut.add("    DESCRIPTION");
									if (desc == null) {
										attrOut.add("        \"\"");
									} else {
										attrOut.add("        " + desc);
									}
									// An OID from the old MIB is reused. A new number is added
									// to attrOidTable and to the MBean's attrNameTable entry,
									// which is what writeMib enumerates.
									attrOID = (String) attrOidTable.get((name + ":" + attributeNameLower).toLowerCase());
									if (attrOID == null) {
										// Takes the next counter value not already used by this
										// MBean's attributes; if an old attribute holds 999, the
										// first new one becomes 1000.
										do {
											attrOID = String.valueOf(NOT_ASSIGNED_ATTR_OID++);
										} while (((Hashtable)attrNameTable.get(new Integer(mbeanOID))).containsKey(new Integer(attrOID)));
										Hashtable temp = (Hashtable)attrNameTable.get(new Integer(mbeanOID));
										temp.put(new Integer(attrOID), (name + ":" + attributeNameLower).toLowerCase());
										attrOidTable.put((name + ":" + attributeNameLower).toLowerCase(), attrOID);
									}
									// The attribute hangs under its MBean's label, so its full OID
									// is jeus, then the MBean arc, then the attribute arc.
									attrOut.add("    ::=  {  "
													+ name + " " + attrOID + "  }");
									
								} else {
							// Make statistics attribute out structure.
										writeStatisticAttribute(out, name, returnClass.getName(),
										attributeNameLower);
								}
							}
						}
						// After the MBean's own methods, its paired statistics class (an empty
						// name means none) is expanded with an empty prefix, which
						// writeStatisticAttribute turns into the bare MBean name.
						String statClassName = (String) statClasses.get(key);
						writeStatisticAttribute(out, name, statClassName, "");
					}
				} catch (Throwable t) {
					// Reported and skipped; the MBean header and any attribute blocks already
					// stored for this class stay in the tables.
					t.printStackTrace();
					continue;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Adds an OBJECT-TYPE block for each getter of statClassName, and descends into getters whose
	 * return type lies in a .management.j2ee.statistics. package. Labels are built from
	 * attrPrefix, which is made to start with name: the first call passes an empty prefix, and
	 * each recursion passes the label of the statistic it descends into. The MBean called name
	 * must already be in mbeanOidTable and attrNameTable, since new OIDs are checked against its
	 * attribute table.
	 */
	private void writeStatisticAttribute(CodeWriter out,
																				String name,
																				String statClassName,
																				String attrPrefix)
			throws IOException { 
		Class statsC = null;

		// Trace for name jVM: an empty prefix stays empty and then becomes jVM, so a getter
		// getHeapSize gets the label jVMheapSize. Descending into it passes jVMheapSize, which
		// becomes jVMheapSize- and already starts with jVM, so a getUpperBound there yields
		// jVMheapSize-upperBound.
		if (!attrPrefix.equals("")) {
			attrPrefix = attrPrefix + "-";
		}
		if (!attrPrefix.startsWith(name)) { 
			attrPrefix = name + attrPrefix;
		}
		try {
			// Array class names arrive in JVM form, such as [Ljava.lang.String; for a String
			// array, and are cut to the element class name between [L and the final semicolon.
			if (statClassName.indexOf("[L") >= 0) { 
				statClassName = statClassName.substring(2, statClassName.lastIndexOf(";"));
			}
			// An empty name means the MBean has no statistics class; statsC stays null and nothing
			// is added.
			if (!statClassName.equals("")) { 
				statsC = Class.forName(statClassName);
			}
			if (statsC != null) {
				Method[] statMethods = statsC.getMethods();
				for (int j = 0; j < statMethods.length; j++) {
					String methodName = statMethods[j].getName();
					// only getters name attributes; a method such as add(long) names none
					if (!methodName.startsWith("get") || methodName.length() < 4) {
						continue;
					}
					// getCount yields Count for the exclusion list and count for the label.
					String attributeName = methodName.substring(3);
					String attributeNameLower =
							methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
					Class params[] = statMethods[j].getParameterTypes();
					Class returnClass = statMethods[j].getReturnType();

				// Exclude special attributes.
					if (attributeName.equals("Statistic") ||
							attributeName.equals("StatisticName") ||
							attributeName.equals("StatisticNames") ||
							attributeName.equals("Statistics") ||
							attributeName.equals("Class") ||
							attributeName.equals("Name") ||
							attributeName.equals("Unit") ||
							attributeName.equals("Description") ||
							attributeName.equals("StartTime") ||
							attributeName.equals("LastSampleTime") ||
							attributeName.equals("ServiceTimeImpl") ||
							(name.equals("jDBCResource") &&  
								attributeName.equals("Connections")) ||
							!methodName.substring(0, 3).equals("get")) {
					} else { 
						// The exclusions above drop the Statistic lookup methods, getClass and the
						// descriptive fields of a statistic. This test matches both the javax and
						// the jeus statistics packages, so either kind of return type is expanded
						// one level deeper with the current label as prefix.
						if (returnClass.getName()
										.indexOf(".management.j2ee.statistics.") == -1) { 

						// Make OID and label of attribute.
							Vector attrOut = new Vector();
							boolean isExistAttr = false;
							// Same merge test as in generateMib; only getters reach this point, so
							// the block turns read-write only when the same key repeats in this
							// run.
							Vector existAttrOut = (Vector) mibTable.get((name + ":" + attrPrefix + attributeNameLower).toLowerCase());
							if (existAttrOut != null) { 
								isExistAttr = true;
							} 
							mibTable.put((name + ":" + attrPrefix + attributeNameLower).toLowerCase(), attrOut);

							attrOut.add(attrPrefix + attributeNameLower + "\tOBJECT-TYPE");
							if (returnClass.isArray()) {
								attrOut.add("    SYNTAX\tSEQUENCE OF DisplayString");
							} else {
								attrOut.add("    SYNTAX\tDisplayString");
							}
							if (isExistAttr) { 
								attrOut.add("    ACCESS\tread-write");
							} else if (methodName.substring(0, 3).equals("get")) {
								attrOut.add("    ACCESS\tread-only");
							} else if (methodName.substring(0, 3).equals("set")) {
								attrOut.add("    ACCESS\twrite-only");
							}
							attrOut.add("    STATUS\tmandatory");
							String desc = (String)descTable.get((name + ":" + attrPrefix + attributeNameLower).toLowerCase());
							attrOut.add("    DESCRIPTION");
							if (desc == null) {
								attrOut.add("        \"\"");
							} else {
								attrOut.add("        " + desc);
							}
							// An old MIB number is reused. A new one comes from the 9999 counter,
							// checked against the attribute table of the MBean found through
							// mbeanOidTable, and is recorded in both tables so writeMib lists it.
							String attrOID = (String) attrOidTable.get((name + ":" + attrPrefix + attributeNameLower).toLowerCase());
							if (attrOID == null) { 

								do {
									attrOID = String.valueOf(NOT_ASSIGNED_STATS_ATTR_OID++);
								} while (((Hashtable)attrNameTable.get(new Integer((String)mbeanOidTable.get(name)))).containsKey(new Integer(attrOID)));
								Hashtable temp = (Hashtable)attrNameTable.get(new Integer((String)mbeanOidTable.get(name)));
								temp.put(new Integer(attrOID) , (name + ":" + attrPrefix + attributeNameLower).toLowerCase());
								attrOidTable.put((name + ":" + attrPrefix + attributeNameLower).toLowerCase(), attrOID);
							}
							// Statistics attributes sit directly under the MBean node, beside the
							// plain ones, however deep the recursion went.
							attrOut.add("    ::=  {  " + name + " " + attrOID + "  }");
					
						} else {
						// Make statistics attribute out structure.
							writeStatisticAttribute(out, name, returnClass.getName(), attrPrefix + attributeNameLower);
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			// A missing statistics class is reported and ends only this call; the caller goes on
			// with its next method.
			System.out.println("    Statistics Class[" + statClassName + "] is not found!!");
		}
	}

	/**
	 * Maps each MBean interface to describe to the statistics implementation class expanded with
	 * it, or to an empty string for none, then hands the map to generateMib. Each class is loaded
	 * through classForName and cached in its static field. A class missing from the class path
	 * raises NoClassDefFoundError, which main's catch of Exception does not handle, so no MIB is
	 * written.
	 */
	private void generate() { 
		Hashtable statClassName = new Hashtable();
		statClassName.put((ejbModuleMBeanClass == null ? (ejbModuleMBeanClass =
								classForName("jeus.management.j2ee.EJBModuleMBean")) : 
								ejbModuleMBeanClass).getName(), "");
		statClassName.put((entityBeanMBeanClass == null ? (entityBeanMBeanClass =
								classForName("jeus.management.j2ee.EntityBeanMBean")) : 
								entityBeanMBeanClass).getName(), (entityBeanStatsImplClass ==
								null ? (entityBeanStatsImplClass = 
								classForName("jeus.management.j2ee.statistics.EntityBeanStatsImpl")) : 
								entityBeanStatsImplClass).getName());
		statClassName.put((j2eeDomainMBeanClass == null ? (j2eeDomainMBeanClass =
								classForName("jeus.management.j2ee.J2EEDomainMBean")) : 
								j2eeDomainMBeanClass).getName(), "");
		statClassName.put((j2eeServerMBeanClass == null ? (j2eeServerMBeanClass =
								classForName("jeus.management.j2ee.J2EEServerMBean")) : 
								j2eeServerMBeanClass).getName(), "");
		statClassName.put((jdbcDataSourceMBeanClass == null ? (jdbcDataSourceMBeanClass =
								classForName("jeus.management.j2ee.JDBCDataSourceMBean")) : 
								jdbcDataSourceMBeanClass).getName(), (jdbcConnectionPoolStatsImplClass
								== null ? (jdbcConnectionPoolStatsImplClass = classForName("jeus.management.j2ee.statistics.JDBCConnectionPoolStatsImpl")) : 
								jdbcConnectionPoolStatsImplClass).getName());
		statClassName.put((jdbcDriverMBeanClass == null ? (jdbcDriverMBeanClass =
								classForName("jeus.management.j2ee.JDBCDriverMBean")) : 
								jdbcDriverMBeanClass).getName(), "");
		statClassName.put((jdbcResourceMBeanClass == null ? (jdbcResourceMBeanClass =
								classForName("jeus.management.j2ee.JDBCResourceMBean")) : 
								jdbcResourceMBeanClass).getName(), (jdbcStatsImplClass ==
								null ? (jdbcStatsImplClass = 
								classForName("jeus.management.j2ee.statistics.JDBCStatsImpl")) : 
								jdbcStatsImplClass).getName());
		statClassName.put((jeusManagerMBeanClass == null ? (jeusManagerMBeanClass =
								classForName("jeus.management.j2ee.JEUSManagerMBean")) : 
								jeusManagerMBeanClass).getName(), "");
		statClassName.put((jmsResourceMBeanClass == null ? (jmsResourceMBeanClass =
								classForName("jeus.management.j2ee.JMSResourceMBean")) : 
								jmsResourceMBeanClass).getName(), (jmsStatsImplClass ==
								null ? (jmsStatsImplClass = 
								classForName("jeus.management.j2ee.statistics.JMSStatsImpl")) : 
								jmsStatsImplClass).getName());
		statClassName.put((jmsConnectionResourceMBeanClass == null ?
								(jmsConnectionResourceMBeanClass = classForName("jeus.management.j2ee.jms.JMSConnectionResourceMBean")) : 
								jmsConnectionResourceMBeanClass).getName(), (jmsConnectionStatsImplClass
								== null ? (jmsConnectionStatsImplClass = classForName("jeus.management.j2ee.statistics.JMSConnectionStatsImpl")) : 
								jmsConnectionStatsImplClass).getName());
		statClassName.put((jmsConsumerResourceMBeanClass == null ? (jmsConsumerResourceMBeanClass
								= classForName("jeus.management.j2ee.jms.JMSConsumerResourceMBean")) : 
								jmsConsumerResourceMBeanClass).getName(), (jmsConsumerStatsImplClass
								== null ? (jmsConsumerStatsImplClass = classForName("jeus.management.j2ee.statistics.JMSConsumerStatsImpl")) : 
								jmsConsumerStatsImplClass).getName());
		statClassName.put((jmsProducerResourceMBeanClass == null ? (jmsProducerResourceMBeanClass
								= classForName("jeus.management.j2ee.jms.JMSProducerResourceMBean")) : 
								jmsProducerResourceMBeanClass).getName(), (jmsProducerStatsImplClass
								== null ? (jmsProducerStatsImplClass = classForName("jeus.management.j2ee.statistics.JMSProducerStatsImpl")) : 
								jmsProducerStatsImplClass).getName());
		statClassName.put((jmsSessionResourceMBeanClass == null ? (jmsSessionResourceMBeanClass
								= classForName("jeus.management.j2ee.jms.JMSSessionResourceMBean")) : 
								jmsSessionResourceMBeanClass).getName(), (jmsSessionStatsImplClass
								== null ? (jmsSessionStatsImplClass = classForName("jeus.management.j2ee.statistics.JMSSessionStatsImpl")) : 
								jmsSessionStatsImplClass).getName());
		statClassName.put((jtaResourceMBeanClass == null ? (jtaResourceMBeanClass =
								classForName("jeus.management.j2ee.JTAResourceMBean")) : 
								jtaResourceMBeanClass).getName(), (jtaStatsImplClass ==
								null ? (jtaStatsImplClass = 
								classForName("jeus.management.j2ee.statistics.JTAStatsImpl")) : 
								jtaStatsImplClass).getName());
		statClassName.put((jvmMBeanClass == null ? (jvmMBeanClass =
								classForName("jeus.management.j2ee.JVMMBean")) : 
								jvmMBeanClass).getName(), (jvmStatsImplClass ==
								null ? (jvmStatsImplClass = 
								classForName("jeus.management.j2ee.statistics.JVMStatsImpl")) : 
								jvmStatsImplClass).getName());
		statClassName.put((messageDrivenBeanMBeanClass == null ? (messageDrivenBeanMBeanClass =
								classForName("jeus.management.j2ee.MessageDrivenBeanMBean")) : 
								messageDrivenBeanMBeanClass).getName(), (messageDrivenBeanStatsImplClass
								== null ? (messageDrivenBeanStatsImplClass = classForName("jeus.management.j2ee.statistics.MessageDrivenBeanStatsImpl")) : 
								messageDrivenBeanStatsImplClass).getName());
		statClassName.put((servletMBeanClass == null ? (servletMBeanClass =
								classForName("jeus.management.j2ee.ServletMBean")) : 
								servletMBeanClass).getName(), (servletStatsImplClass ==
								null ? (servletStatsImplClass = 
								classForName("jeus.management.j2ee.servlet.ServletStatsImpl")) : 
								servletStatsImplClass).getName());
		statClassName.put((statefulSessionBeanMBeanClass == null ?
								(statefulSessionBeanMBeanClass = classForName("jeus.management.j2ee.StatefulSessionBeanMBean")) : 
								statefulSessionBeanMBeanClass).getName(), (statefulSessionBeanStatsImplClass
								== null ? (statefulSessionBeanStatsImplClass = classForName("jeus.management.j2ee.statistics.StatefulSessionBeanStatsImpl")) : 
								statefulSessionBeanStatsImplClass).getName());
		statClassName.put((statelessSessionBeanMBeanClass == null ? (statelessSessionBeanMBeanClass =
								classForName("jeus.management.j2ee.StatelessSessionBeanMBean")) : 
								statelessSessionBeanMBeanClass).getName(), (statelessSessionBeanStatsImplClass
								== null ? (statelessSessionBeanStatsImplClass = classForName("jeus.management.j2ee.statistics.StatelessSessionBeanStatsImpl")) : 
								statelessSessionBeanStatsImplClass).getName());
		statClassName.put((webModuleMBeanClass == null ? (webModuleMBeanClass =
								classForName("jeus.management.j2ee.WebModuleMBean")) : 
								webModuleMBeanClass).getName(), (webModuleStatsImplClass ==
								null ? (webModuleStatsImplClass = 
								classForName("jeus.management.j2ee.servlet.WebModuleStatsImpl")) : 
								webModuleStatsImplClass).getName());
		statClassName.put((ejbEngineMoMBeanClass == null ? (ejbEngineMoMBeanClass =
								classForName("jeus.management.j2ee.ejb.EJBEngineMoMBean")) : 
								ejbEngineMoMBeanClass).getName(), "");
		statClassName.put((contextGroupMoMBeanClass == null ? (contextGroupMoMBeanClass =
								classForName("jeus.management.j2ee.servlet.ContextGroupMoMBean")) : 
								contextGroupMoMBeanClass).getName(), "");
		statClassName.put((dbConnectionPoolMoMBeanClass == null ? (dbConnectionPoolMoMBeanClass =
								classForName("jeus.management.j2ee.servlet.DBConnectionPoolMoMBean")) : 
								dbConnectionPoolMoMBeanClass).getName(), (dbConnectionPoolStatsImplClass
								== null ? (dbConnectionPoolStatsImplClass = classForName("jeus.management.j2ee.servlet.DBConnectionPoolStatsImpl")) : 
								dbConnectionPoolStatsImplClass).getName());
		statClassName.put((threadPoolMoMBeanClass == null ? (threadPoolMoMBeanClass =
								classForName("jeus.management.j2ee.servlet.ThreadPoolMoMBean")) : 
								threadPoolMoMBeanClass).getName(), (threadPoolStatsImplClass ==
								null ? (threadPoolStatsImplClass = 
								classForName("jeus.management.j2ee.servlet.ThreadPoolStatsImpl")) : 
								threadPoolStatsImplClass).getName());
		statClassName.put((webEngineMoMBeanClass == null ? (webEngineMoMBeanClass =
								classForName("jeus.management.j2ee.servlet.WebEngineMoMBean")) : 
								webEngineMoMBeanClass).getName(), (webEngineStatsImplClass ==
								null ? (webEngineStatsImplClass = 
								classForName("jeus.management.j2ee.servlet.WebEngineStatsImpl")) : 
								webEngineStatsImplClass).getName());
		statClassName.put((webListenerMoMBeanClass == null ? (webListenerMoMBeanClass = classForName("jeus.management.j2ee.servlet.WebListenerMoMBean")) : 
								webListenerMoMBeanClass).getName(), "");
		statClassName.put((jmsClientResourceMBeanClass == null ? (jmsClientResourceMBeanClass =
								classForName("jeus.management.j2ee.jms.JMSClientResourceMBean"))	: 
                 jmsClientResourceMBeanClass).getName(), (jmsClientStatsImplClass ==
								null ? (jmsClientStatsImplClass = classForName("jeus.management.j2ee.jms.JMSClientStatsImpl")) : 
								jmsClientStatsImplClass).getName());
		statClassName.put((jmsQueueConnectionFactoryResourceMBeanClass == null ? 
				(jmsQueueConnectionFactoryResourceMBeanClass = classForName("jeus.management.j2ee.jms.JMSQueueConnectionFactoryResourceMBean")) : 
				jmsQueueConnectionFactoryResourceMBeanClass).getName(), "");
		statClassName.put((jmsTopicConnectionFactoryResourceMBeanClass == null ? 
				(jmsTopicConnectionFactoryResourceMBeanClass = classForName("jeus.management.j2ee.jms.JMSTopicConnectionFactoryResourceMBean")) : 
				jmsTopicConnectionFactoryResourceMBeanClass).getName(), "");
		// Queue and topic destinations share one statistics class; the next entry finds its Class
		// already cached.
		statClassName.put((jmsQueueDestinationResourceMBeanClass == null ? 
				(jmsQueueDestinationResourceMBeanClass = classForName("jeus.management.j2ee.jms.JMSQueueDestinationResourceMBean")) : 
				jmsQueueDestinationResourceMBeanClass).getName(), 
				(jmsDestinationStatsImplClass == null ? 
				(jmsDestinationStatsImplClass = classForName("jeus.management.j2ee.jms.JMSDestinationStatsImpl")) : 
				jmsDestinationStatsImplClass).getName());
		statClassName.put((jmsTopicDestinationResourceMBeanClass == null ? 
				(jmsTopicDestinationResourceMBeanClass = classForName("jeus.management.j2ee.jms.JMSTopicDestinationResourceMBean")) : 
				jmsTopicDestinationResourceMBeanClass).getName(), 
				(jmsDestinationStatsImplClass == null ? 
				(jmsDestinationStatsImplClass = classForName("jeus.management.j2ee.jms.JMSDestinationStatsImpl")) : 
				jmsDestinationStatsImplClass).getName());
		statClassName.put((jmsDurableSubscriberResourceMBeanClass == null ? 
				(jmsDurableSubscriberResourceMBeanClass = classForName("jeus.management.j2ee.jms.JMSDurableSubscriberResourceMBean")) : 
				jmsDurableSubscriberResourceMBeanClass).getName(), "");
		generateMib(statClassName); 
	}

	/**
	 * Parses the old MIB with a fresh MibOps; it must run before makeOIDTable, which walks the
	 * modules held there.
	 */
	public void loadMib(String fName) throws FileNotFoundException,
												MibException {
		ops = new MibOps();

		ops.loadMib(fName);
	}

	/**
	 * Walks the tree depth first, children before the node itself, and acts on each node whose
	 * parent OID is .1.3.6.1.4.1.14586.100, the jeus node of the header. Such a node is taken as
	 * an MBean: its last arc and label go into the MBean tables. Each direct child becomes an
	 * attribute whose last arc, "label:child" key and description are recorded.
	 */
	private void children(int level, MibNode node) {
		if (node != null) {
			
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				MibNode child = (MibNode) e.nextElement();

				children(level + 2, child);
			}

			MibNode parent = node.getParent();
			if (parent != null && 
		  ((parent.getOID()).toString()).equals(".1.3.6.1.4.1.14586.100")) {

				// Upper-cases the first letter; the keys built from it are lower-cased anyway, so
				// they match the lower-cased keys generateMib builds from its jDBCResource-style
				// names.
				String mbeanClassName = node.getLabel();
				mbeanClassName = mbeanClassName.substring(0, 1).toUpperCase()
								+ mbeanClassName.substring(1);

  		// OID of the mbean node.
				String mbeanOID = (node.getOID()).toString();
				// Keeps only the last arc, so .1.3.6.1.4.1.14586.100.5 gives 5; attribute arcs are
				// cut the same way.
				mbeanOID = mbeanOID.substring(mbeanOID.lastIndexOf(".") + 1);
				// The label is stored as written, so generateMib reuses this arc only when its
				// computed name equals the label exactly, case included.
				mbeanOidTable.put(node.getLabel(), mbeanOID);
				mbeanNameTable.put(new Integer(mbeanOID), node.getLabel());
				// Replaces any attribute table already held for this arc, so an arc listed twice
				// keeps only its last set of children.
				attrNameTable.put(new Integer(mbeanOID), new Hashtable());


  		// children of mbean
				for (Enumeration e1 = node.children(); e1.hasMoreElements();) {
					MibNode child = (MibNode) e1.nextElement();
					String attrOID = child.getOID().toString();
					attrOID = attrOID.substring(attrOID.lastIndexOf(".") + 1);	
					attrOidTable.put((mbeanClassName + ":" + child.getLabel()).toLowerCase(), attrOID);
					Hashtable temp = (Hashtable)attrNameTable.get(new Integer(mbeanOID));
					temp.put(new Integer(attrOID), (mbeanClassName + ":" + child.getLabel()).toLowerCase());
					String desc = child.getDescription();
					// Kept so that the regenerated block repeats the old DESCRIPTION text.
					descTable.put((mbeanClassName + ":" + child.getLabel()).toLowerCase(),desc);
				}
			}
		}
	}

	/**
	 * Feeds the root of each module loaded by loadMib to children, filling the OID, name and
	 * description tables that generateMib consults.
	 */
	private void makeOIDTable() {
		for (Enumeration e = ops.modules(); e.hasMoreElements();) {
			MibModule module = (MibModule) e.nextElement();
			MibNode root = module.getRoot();
			children(2, root);
		}
	}

	/**
	 * Writes the header, then the blocks in numeric order: MBeans sorted by their Integer arc and,
	 * within each, attributes sorted by theirs; sorting Integers puts 99 before 100. Only keys
	 * listed in attrNameTable are printed, and an MBean with no attributes gets no header. A
	 * listed key with no block in mibTable, as for an attribute or MBean the old MIB had but the
	 * current classes no longer provide, fails the lookup; the exception is caught, reported as
	 * removed and skipped. The stream is closed at the end.
	 */
	private void writeMib() throws IOException {
		int i = 0;
		Vector sorted = new Vector();
		String key, value;
		String mbeanName;
		String prevMbeanName;
		Vector attrOut;
		Vector mbeanHeader;

		// sort
		ArrayList mbeanlist = new ArrayList();
		for (Enumeration mbeanEnum = mbeanNameTable.keys(); mbeanEnum.hasMoreElements();) {
			Integer element = (Integer)mbeanEnum.nextElement();
			mbeanlist.add(element);
			value = (String)mbeanNameTable.get(element);
			i++;
		}
		Collections.sort(mbeanlist);
		for (i = 0 ; i < mbeanlist.size() ; i++ ) {
			value = (String)mbeanNameTable.get(mbeanlist.get(i));
		}
		for (int p = 0 ; p < mbeanlist.size() ; p++ ) {
			i = 0 ;
			ArrayList attrlist = new ArrayList();
			Hashtable attrs = (Hashtable)attrNameTable.get(mbeanlist.get(p));
			for (Enumeration attrEnum = attrs.keys(); attrEnum.hasMoreElements();) {
				Integer element = (Integer)attrEnum.nextElement();
					attrlist.add(element);
					value = (String)attrs.get(element);
					i++;
			}
			

			//attrlist sort
			Collections.sort(attrlist);
			// Appends this MBean's keys in attribute order, so sorted groups all keys of one MBean
			// together in MBean order.
			for (i = 0 ; i < attrlist.size() ; i++ ) {
				value = (String)attrs.get(attrlist.get(i));
				sorted.add(value);
			}
		}

		Vector header = (Vector) mibTable.get("header");
		for (i = 0; i < header.size(); i++) {
			out.write((String) header.get(i));
		}
		prevMbeanName = "";
		for (i = 0; i < sorted.size(); i++) {
			key = (String) sorted.get(i);
			System.out.println("   " + key);
			// Keys are lower-case "mbean:attribute", so the part before the colon is the mibTable
			// key of the MBean's header block.
			mbeanName = key.substring(0, key.indexOf(":"));

			try { 
				// Prints the header only when the MBean changes, which relies on sorted keeping
				// each MBean's attributes together.
				if (!mbeanName.equals(prevMbeanName)) {
					mbeanHeader = (Vector) mibTable.get(mbeanName);
					out.write("");
					for (int p = 0; p < mbeanHeader.size(); p++) { 
						out.write((String) mbeanHeader.get(p));
					}
					prevMbeanName = mbeanName;
				}

				attrOut = (Vector) mibTable.get(key);
				for (int q = 0; q < attrOut.size(); q++) {
					out.write((String) attrOut.get(q));
				}
			} catch (Throwable t) {
				System.out.println("WARNING: " + key + " is removed!!");
				t.printStackTrace();
				continue;
			}
		}

		out.write("");
		out.write("END");
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * Expects the new MIB path first and the old MIB path second; any other argument count prints
	 * the usage and does nothing.
	 */
	public static void main(String[] args) {
		try {
			MbeanToMib mbeanToMib;

			if (args.length == 2) {
				mbeanToMib = new MbeanToMib(args[0]);
				mbeanToMib.loadMib(args[1]);
				// This order is required: makeOIDTable needs ops from loadMib, generate needs the
				// old OIDs in place to reuse them, and writeMib needs the generated blocks.
				mbeanToMib.makeOIDTable();
				mbeanToMib.generate();
				mbeanToMib.writeMib();
			} else {
				System.out.println("USAGE: java mbeanToMib "
												+ "<new mib filename> "
												+ "<old mib filename>");
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Class cache filled by generate; each field is set on first use and reused afterwards.
	 */
	static Class ejbModuleMBeanClass;
	static Class entityBeanMBeanClass;
	static Class entityBeanStatsImplClass;
	static Class j2eeDomainMBeanClass;
	static Class j2eeServerMBeanClass;
	static Class jdbcDataSourceMBeanClass;
	static Class jdbcConnectionPoolStatsImplClass;
	static Class jdbcDriverMBeanClass;
	static Class jdbcResourceMBeanClass;
	static Class jdbcStatsImplClass;
	static Class jeusManagerMBeanClass;
	static Class jmsResourceMBeanClass;
	static Class jmsStatsImplClass;
	static Class jmsConnectionResourceMBeanClass;
	static Class jmsConnectionStatsImplClass;
	static Class jmsConsumerResourceMBeanClass;
	static Class jmsConsumerStatsImplClass;
	static Class jmsProducerResourceMBeanClass;
	static Class jmsProducerStatsImplClass;
	static Class jmsSessionResourceMBeanClass;
	static Class jmsSessionStatsImplClass;
	static Class jtaResourceMBeanClass;
	static Class jtaStatsImplClass;
	static Class jvmMBeanClass;
	static Class jvmStatsImplClass;
	static Class messageDrivenBeanMBeanClass;
	static Class messageDrivenBeanStatsImplClass;
	static Class servletMBeanClass;
	static Class servletStatsImplClass;
	static Class statefulSessionBeanMBeanClass;
	static Class statefulSessionBeanStatsImplClass;
	static Class statelessSessionBeanMBeanClass;
	static Class statelessSessionBeanStatsImplClass;
	static Class webModuleMBeanClass;
	static Class webModuleStatsImplClass;
	static Class ejbEngineMoMBeanClass;
	static Class contextGroupMoMBeanClass;
	static Class dbConnectionPoolMoMBeanClass;
	static Class dbConnectionPoolStatsImplClass;
	static Class threadPoolMoMBeanClass;
	static Class threadPoolStatsImplClass;
	static Class webEngineMoMBeanClass;
	static Class webEngineStatsImplClass;
	static Class webListenerMoMBeanClass;

	static Class jmsClientResourceMBeanClass;
	static Class jmsClientStatsImplClass;
	static Class jmsQueueConnectionFactoryResourceMBeanClass;
	static Class jmsTopicConnectionFactoryResourceMBeanClass;
	static Class jmsQueueDestinationResourceMBeanClass;
	static Class jmsDestinationStatsImplClass;
	static Class jmsTopicDestinationResourceMBeanClass;
	static Class jmsDurableSubscriberResourceMBeanClass;

	/**
	 * Loads a class by name and rethrows a missing class as NoClassDefFoundError carrying the
	 * original message; being an unchecked Error, it lets generate's expressions run without try
	 * blocks.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
