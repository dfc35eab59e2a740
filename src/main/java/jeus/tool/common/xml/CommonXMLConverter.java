/*
 * Converts in both directions between descriptor objects and an XMLTree element model. The
 * descriptors cover transaction-manager settings, JDBC data-source bindings, EJB and resource
 * references, environment entries, security roles and identities, icons and log targets. Each
 * construct method appends new child elements under a parent tree that the caller supplies, and
 * the matching get method reads the same element names back from such a parent, so both sides rely
 * on the name constants declared here. Numeric text is parsed through getIntegerValue and
 * getLongValue, or through inline parsing that raises coded XMLConverterExceptions. For data
 * sources, keys listed in dbReservedNames become dedicated elements and all other keys become
 * generic Property elements; getDBDSBindInfo merges both back into one properties vector.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.EnvironEntry;
import jeus.descriptor.tool.IconInfo;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.descriptor.tool.SecurityIdentity;
import jeus.descriptor.tool.SecurityRole;
import jeus.descriptor.tool.SecurityRoleReference;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.security.Base64;

public class CommonXMLConverter {
	/**
	 * Message labels passed as the second entry of the argument array of the coded
	 * XMLConverterException in the data-source readers: ERROR1 accompanies a missing element and
	 * ERROR2 a value that does not parse or is not one of the allowed words.
	 */
	static String ERROR1 = "setting required";
	static String ERROR2 = "wrong type of value";
	static String ERROR3 = "setting duplicated";

	/**
	 * Element names of the standard deployment-descriptor entries. Each one is used both when
	 * writing a tree and when reading it, so changing a string changes the output format and what
	 * is accepted on input at the same time.
	 */
	public static final String ICON = "icon";
	public static final String SMALL_ICON = "small-icon";
	public static final String LARGE_ICON = "large-icon";
	public static final String DISPLAY_NAME = "display-name";
	public static final String DESCRIPTION = "description";
	public static final String ENV_ENTRY = "env-entry";
	public static final String ENV_ENTRY_NAME = "env-entry-name";
	public static final String ENV_ENTRY_TYPE = "env-entry-type";
	public static final String ENV_ENTRY_VALUE = "env-entry-value";
	public static final String EJB_REF = "ejb-ref";
	public static final String EJB_REF_NAME = "ejb-ref-name";
	public static final String EJB_REF_TYPE = "ejb-ref-type";
	public static final String HOME = "home";
	public static final String REMOTE = "remote";
	public static final String EJB_LINK = "ejb-link";
	public static final String RESOURCE_REF = "resource-ref";
	public static final String RES_REF_NAME = "res-ref-name";
	public static final String RES_TYPE = "res-type";
	public static final String RES_AUTH = "res-auth";
	public static final String RES_SHARING_SCOPE = "res-sharing-scope";
	public static final String LOCAL = "local";
	public static final String LOCAL_HOME = "local-home";
	public static final String EJB_LOCAL_REF = "ejb-local-ref";
	public static final String SECURITY_ROLE = "security-role";
	public static final String SECURITY_ROLE_REF = "security-role-ref";
	public static final String ROLE_NAME = "role-name";
	public static final String ROLE_LINK = "role-link";
	public static final String SECURITY_IDENTITY = "security-identity";
	public static final String USE_CALLER_IDENTITY = "use-caller-identity";
	public static final String RUN_AS_SPECIFIED_IDENTITY = "run-as-specified-identity";
	public static final String RUN_AS = "run-as";
	public static final String RESOURCE_ENV_REF = "resource-env-ref";
	public static final String RESOURCE_ENV_REF_NAME = "resource-env-ref-name";
	public static final String RESOURCE_ENV_REF_TYPE = "resource-env-ref-type";
	/**
	 * Element names of the transaction-manager block handled by getTMConfig and
	 * constructTMConfigTree. The string values, not the constant names, are what appear in and are
	 * matched against the XML.
	 */
	public static final String TM_CONFIG = "TMConfig";
	public static final String TM_POOL = "TMPool";
	public static final String MIN = "Min";
	public static final String MAX = "Max";
	public static final String STEP = "Step";
	public static final String PERIOD = "Period";
	public static final String TM_ACTIVE_TIMEOUT = "TMActiveTimeout";
	public static final String TM_PREPARE_TIMEOUT = "TMPrepareTimeout";
	public static final String TM_PREPARED_TIMEOUT = "TMPreparedTimeout";
	public static final String TM_COMMIT_TIMEOUT = "TMCommitTimeout";
	public static final String TM_RECOVERY_TIMEOUT = "TMRecoveryTimeout";
	public static final String TM_UNCOMPLETED_TIMEOUT = "TMUncompeletedTimeout";
	public static final String TM_CAPACITY = "TMCapacity";
	public static final String TM_HEURISTIC = "TMHeuristicRollback";
	public static final String TM_RESOLUTION = "TMResolution";
	public static final String SECURITY_SWITCH = "SecuritySwitch";

	/**
	 * Element names of the data-source block handled by constructDatabaseTree, getDBDSBindInfo and
	 * fillConnectionPoolInfo. Several of them double as the keys under which values sit in the
	 * DBDSBindInfo properties vector.
	 */
	public static final String DATA_SOURCE_TYPE = "DataSourceType";
	public static final String DATABASE = "Database";
	public static final String VENDOR = "Vendor";
	public static final String EXPORT_NAME = "ExportName";
	public static final String DATABASE_NAME = "DatabaseName";
	public static final String DATA_SOURCE_CLASS_NAME = "DataSourceClassName";
	public static final String DATA_SOURCE_NAME = "DataSourceName";
	public static final String SERVICE_NAME = "ServiceName";
	public static final String NETWORK_PROTOCOL = "NetworkProtocol";
	public static final String PASSWORD = "Password";
	public static final String ENCRYPTION = "Encryption";
	public static final String PORT_NUMBER = "PortNumber";
	public static final String SERVER_NAME = "ServerName";
	public static final String USER = "User";
	public static final String DRIVER_TYPE = "DriverType";
	public static final String CONNECTION_POOL = "ConnectionPool";
	public static final String MIN_POOL_SIZE = "MinPoolSize";
	public static final String MAX_POOL_SIZE = "MaxPoolSize";
	public static final String INCREASING_STEP = "IncreasingStep";
	public static final String RESIZING_PERIOD = "ResizingPeriod";
	public static final String MAX_USE_COUNT = "MaxUseCount";
	public static final String WAIT_FOR_FREE_CONNECTION = "WaitForFreeConnection";
	public static final String WAITING_TIME = "WaitingTime";
	public static final String OPERATION_TIMEOUT = "OperationTimeout";
	public static final String TRANSACTION_DELEGATION = "TransactionDelegation";
	public static final String DELEGATION_DATASOURCE = "DelegationDatasource";
	public static final String DBA_DELEGATION = "DBADelegation";
	public static final String CHECK_QUERY = "CheckQuery";
	public static final String TARGET = "Target";
	public static final String PROPERTY = "Property";
	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String VALUE = "Value";

	/**
	 * Property keys that constructDatabaseTree writes as their own elements. getDBMoreProperty
	 * drops exactly these keys from the properties vector so they are not written a second time as
	 * generic Property elements. A new dedicated element therefore also needs its key listed here.
	 */
	static String[] dbReservedNames = { DATABASE_NAME, DATA_SOURCE_NAME,
			SERVICE_NAME, DESCRIPTION, NETWORK_PROTOCOL, PASSWORD,
			CommonXMLConverter.PORT_NUMBER, SERVER_NAME, USER, DRIVER_TYPE };

	/*
	 * If subtree for "TMConfig" is null, nothing is set.
	 */
	public static void getTMConfig(XMLTree tmConfigTree,
			TransactionManagerDescriptor tmDesc) throws XMLConverterException {
		if (tmConfigTree == null)
			return;

		// TMPool is optional. When it is absent, the four pool settings of tmDesc are left as they
		// were, while the timeout settings below are still read and defaulted from tmConfigTree
		// itself.
		XMLTree tmPoolTree = tmConfigTree.getFirstElement(TM_POOL);
		// Get sub Trees of TMPool if tmPoolTree is not null.
		// Set default value if subTree is null.
		// Check value type, i.e. long or integer.
		if (tmPoolTree != null) {
			// Each value falls back to the same default that constructTMConfigTree passes, so a
			// tree written from an unchanged descriptor reads back to the same numbers. Text such
			// as "2.5" or "abc" makes getIntegerValue throw, naming the element, after the
			// preceding setters have already changed tmDesc.
			String min = XMLUtil.getSubtreeValueDefault(tmPoolTree, MIN, "2");
			tmDesc.setTMMin(CommonXMLConverter.getIntegerValue(min, MIN));

			String max = XMLUtil.getSubtreeValueDefault(tmPoolTree, MAX, "30");
			tmDesc.setTMMax(CommonXMLConverter.getIntegerValue(max, MAX));

			String step = XMLUtil.getSubtreeValueDefault(tmPoolTree, STEP, "4");
			tmDesc.setTMStep(CommonXMLConverter.getIntegerValue(step, STEP));

			// Period is parsed as a long. A value beyond the int range, such as 3000000000, is
			// accepted here, while the same text in Min or Max would fail.
			String period = XMLUtil.getSubtreeValueDefault(tmPoolTree, PERIOD,
					"3600000");
			tmDesc.setTMResizingPeriod(CommonXMLConverter.getLongValue(period,
					PERIOD));
		}

		// The timeout elements sit directly under TMConfig rather than under TMPool. Each is
		// parsed as a long and takes the string shown as its default when the element is missing.
		String active = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_ACTIVE_TIMEOUT, "600000");
		tmDesc.setTMActiveTO(CommonXMLConverter.getLongValue(active,
				TM_ACTIVE_TIMEOUT));

		String prepare = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_PREPARE_TIMEOUT, "120000");
		tmDesc.setTMPrepareTO(CommonXMLConverter.getLongValue(prepare,
				TM_PREPARE_TIMEOUT));

		String prepared = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_PREPARED_TIMEOUT, "60000");
		tmDesc.setTMPreparedTO(CommonXMLConverter.getLongValue(prepared,
				TM_PREPARED_TIMEOUT));

		String commit = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_COMMIT_TIMEOUT, "240000");
		tmDesc.setTMCommitTO(CommonXMLConverter.getLongValue(commit,
				TM_COMMIT_TIMEOUT));

		String recovery = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_RECOVERY_TIMEOUT, "120000");
		tmDesc.setTMRecoveryTO(CommonXMLConverter.getLongValue(recovery,
				TM_RECOVERY_TIMEOUT));

		String uncompleted = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_UNCOMPLETED_TIMEOUT, "86400000");
		tmDesc.setTMUncompletedTO(CommonXMLConverter.getLongValue(uncompleted,
				TM_UNCOMPLETED_TIMEOUT));

		String capacity = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_CAPACITY, "10000");
		tmDesc.setTMCapacity(CommonXMLConverter.getIntegerValue(capacity,
				TM_CAPACITY));

		String heuristic = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_HEURISTIC, "false");
		// Boolean.valueOf yields true only for "true" in any letter case. Any other text, such as
		// "yes" or "1", becomes false without an error.
		tmDesc.setHeuristicRollback(Boolean.valueOf(heuristic).booleanValue());
		String tmresolution = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_RESOLUTION, "60000");
		tmDesc
				.setTMResolution(CommonXMLConverter.getLongValue(tmresolution,
						TM_RESOLUTION));
	}

	public static void constructTMConfigTree(XMLTree xmlTree,
			TransactionManagerDescriptor descriptor) {
		// Inverse of getTMConfig: every field uses the same element name and the same default
		// string, so the two methods have to be changed together.
		XMLTree tmConfigTree = new XMLTree(TM_CONFIG);

		// TMPool
		XMLTree tmPoolTree = new XMLTree(TM_POOL);
		XMLUtil.constructSubtreeDefault(tmPoolTree, MIN, String
				.valueOf(descriptor.getTMMin()), "2");
		XMLUtil.constructSubtreeDefault(tmPoolTree, MAX, String
				.valueOf(descriptor.getTMMax()), "30");
		XMLUtil.constructSubtreeDefault(tmPoolTree, STEP, String
				.valueOf(descriptor.getTMStep()), "4");
		XMLUtil.constructSubtreeDefault(tmPoolTree, PERIOD, String
				.valueOf(descriptor.getTMResizingPeriod()), "3600000");

		// tmPoolTree is attached only if the XMLUtil calls above added at least one child, so an
		// empty TMPool element never reaches the output.
		if (tmPoolTree.getElementCount() > 0)
			tmConfigTree.addElement(tmPoolTree);

		// TMActiveTimeout
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_ACTIVE_TIMEOUT, String
				.valueOf(descriptor.getTMActiveTO()), "600000");

		// TMPrepareTimeout
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_PREPARE_TIMEOUT,
				String.valueOf(descriptor.getTMPrepareTO()), "120000");

		// TMPreparedTimeout
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_PREPARED_TIMEOUT,
				String.valueOf(descriptor.getTMPreparedTO()), "60000");

		// TMCommitTimeout
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_COMMIT_TIMEOUT,
				String.valueOf(descriptor.getTMCommitTO()), "240000");

		// TMRecoveryTimeout
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_RECOVERY_TIMEOUT,
				String.valueOf(descriptor.getTMRecoveryTO()), "120000");

		// TMUncompletedTimeout
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_UNCOMPLETED_TIMEOUT,
				String.valueOf(descriptor.getTMUncompletedTO()), "86400000");

		// TMCapacity
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_CAPACITY, String
				.valueOf(descriptor.getTMCapacity()), "10000");

		// TMHeuristicRollback
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_HEURISTIC, String
				.valueOf(descriptor.isHeuristicRollback()), "false");

		// tmresolution
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_RESOLUTION, String
				.valueOf(descriptor.getTMResolution()), "60000");

		// TMConfig is likewise appended to xmlTree only when it received some child; otherwise
		// xmlTree is left unchanged.
		if (tmConfigTree.getElementCount() > 0)
			xmlTree.addElement(tmConfigTree);
	}

	public static long getLongValue(String value, String name)
			throws XMLConverterException {
		// Shared parser for long-typed element text. Long.parseLong throws NumberFormatException
		// for null, empty, space-padded, decimal or out-of-range text. That exception is rethrown
		// as an XMLConverterException carrying the element name and the raw value, for example
		// "Period element must be long type : 1h".
		long result = 0;

		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(name
					+ " element must be long type : " + value);
		}

		return result;
	}

	public static int getIntegerValue(String value, String name)
			throws XMLConverterException {
		// Same contract as getLongValue but for int. Text that fits a long but exceeds 2147483647,
		// such as "3000000000", fails here.
		int result = 0;

		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(name
					+ " element must be integer type : " + value);
		}

		return result;
	}

	public static void constructSecurityIdentityTree(XMLTree xmlTree,
			SecurityIdentity securityIdentity) {
		// A null identity writes nothing. Otherwise exactly one choice element is produced under
		// security-identity: an empty use-caller-identity when no run-as role is set, or else a
		// run-as element holding the role's description and name.
		if (securityIdentity == null)
			return;

		XMLTree securityIdentityTree = new XMLTree(SECURITY_IDENTITY);
		XMLUtil.constructSubtree(securityIdentityTree, DESCRIPTION,
				securityIdentity.getDescription());
		SecurityRole runAs = securityIdentity.getRunAsSpecifiedIdentity();
		// A null run-as role stands for using the caller's identity. getSecurityIdentity maps
		// use-caller-identity back to null, which keeps the round trip intact.
		if (runAs == null) {
			XMLTree useCallerIdentityTree = new XMLTree(USE_CALLER_IDENTITY);
			securityIdentityTree.addElement(useCallerIdentityTree);
		} else {
			XMLTree runAsSpecifiedIdentityTree = new XMLTree(RUN_AS);
			XMLUtil.constructSubtree(runAsSpecifiedIdentityTree, DESCRIPTION,
					runAs.getDescription());
			XMLUtil.constructSubtree(runAsSpecifiedIdentityTree, ROLE_NAME,
					runAs.getRoleName());
			securityIdentityTree.addElement(runAsSpecifiedIdentityTree);
		}
		xmlTree.addElement(securityIdentityTree);
	}

	public static void constructEnvironTree(XMLTree xmlTree,
			EnvironEntry[] environEntries) {
		// A null array writes nothing. Each entry yields one env-entry element, which is appended
		// only when at least one of its four children was added.
		if (environEntries == null)
			return;

		for (int i = 0; i < environEntries.length; i++) {
			XMLTree environTree = new XMLTree(ENV_ENTRY);
			XMLUtil.constructStrictSubtree(environTree, DESCRIPTION,
					environEntries[i].getDescription());
			XMLUtil.constructStrictSubtree(environTree, ENV_ENTRY_NAME,
					environEntries[i].getName());
			XMLUtil.constructStrictSubtree(environTree, ENV_ENTRY_TYPE,
					environEntries[i].getType());
			XMLUtil.constructStrictSubtree(environTree, ENV_ENTRY_VALUE,
					environEntries[i].getValue());
			if (environTree.getElementCount() > 0)
				xmlTree.addElement(environTree);
		}
	}

	/**
	 * Writes each local EJB reference as an ejb-local-ref element. The home field of EJBReference
	 * goes to local-home and its remote field goes to local, which is the mapping
	 * getEJBLocalReferences reads back.
	 */
	public static void constructEJBLocalReferenceTree(XMLTree xmlTree,
			EJBReference[] ejbLocalRefs) {
		if (ejbLocalRefs == null)
			return;

		for (int i = 0; i < ejbLocalRefs.length; i++) {
			XMLTree ejbRefTree = new XMLTree(EJB_LOCAL_REF);
			XMLUtil.constructStrictSubtree(ejbRefTree, DESCRIPTION,
					ejbLocalRefs[i].getDescription());
			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_NAME,
					ejbLocalRefs[i].getName());
			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_TYPE,
					ejbLocalRefs[i].getType());
			XMLUtil.constructStrictSubtree(ejbRefTree, LOCAL_HOME,
					ejbLocalRefs[i].getHome());
			XMLUtil.constructStrictSubtree(ejbRefTree, LOCAL, ejbLocalRefs[i]
					.getRemote());
			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_LINK,
					ejbLocalRefs[i].getEJBLink());
			if (ejbRefTree.getElementCount() > 0)
				xmlTree.addElement(ejbRefTree);
		}
	}

	/**
	 * Same layout as the local variant, except that the home and remote fields go to the home and
	 * remote elements under ejb-ref.
	 */
	public static void constructEJBReferenceTree(XMLTree xmlTree,
			EJBReference[] ejbRefs) {
		if (ejbRefs == null)
			return;

		for (int i = 0; i < ejbRefs.length; i++) {
			XMLTree ejbRefTree = new XMLTree(EJB_REF);
			XMLUtil.constructStrictSubtree(ejbRefTree, DESCRIPTION, ejbRefs[i]
					.getDescription());
			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_NAME, ejbRefs[i]
					.getName());
			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_TYPE, ejbRefs[i]
					.getType());
			XMLUtil.constructStrictSubtree(ejbRefTree, HOME, ejbRefs[i]
					.getHome());
			XMLUtil.constructStrictSubtree(ejbRefTree, REMOTE, ejbRefs[i]
					.getRemote());
			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_LINK, ejbRefs[i]
					.getEJBLink());
			if (ejbRefTree.getElementCount() > 0)
				xmlTree.addElement(ejbRefTree);
		}
	}

	/**
	 * Writes one resource-ref per entry: getAuthority feeds res-auth and getSharingScope feeds
	 * res-sharing-scope. An entry for which no child was written is skipped.
	 */
	public static void constructResourceRefTree(XMLTree xmlTree,
			ResourceReference[] resourceRefs) {
		if (resourceRefs == null)
			return;

		for (int i = 0; i < resourceRefs.length; i++) {
			XMLTree resourceRefTree = new XMLTree(RESOURCE_REF);
			XMLUtil.constructStrictSubtree(resourceRefTree, DESCRIPTION,
					resourceRefs[i].getDescription());
			XMLUtil.constructStrictSubtree(resourceRefTree, RES_REF_NAME,
					resourceRefs[i].getName());
			XMLUtil.constructStrictSubtree(resourceRefTree, RES_TYPE,
					resourceRefs[i].getType());
			XMLUtil.constructStrictSubtree(resourceRefTree, RES_AUTH,
					resourceRefs[i].getAuthority());
			XMLUtil.constructStrictSubtree(resourceRefTree, RES_SHARING_SCOPE,
					resourceRefs[i].getSharingScope());

			if (resourceRefTree.getElementCount() > 0)
				xmlTree.addElement(resourceRefTree);
		}
	}

	/**
	 * resource-env-ref entries carry only description, name and type. Empty ones are skipped, as
	 * in the other reference writers.
	 */
	public static void constructResourceEnvironRefTree(XMLTree xmlTree,
			ResourceEnvironReference[] resourceEnvironRefs) {
		if (resourceEnvironRefs == null)
			return;

		for (int i = 0; i < resourceEnvironRefs.length; i++) {
			XMLTree resourceEnvRefTree = new XMLTree(RESOURCE_ENV_REF);
			XMLUtil.constructStrictSubtree(resourceEnvRefTree, DESCRIPTION,
					resourceEnvironRefs[i].getDescription());
			XMLUtil.constructStrictSubtree(resourceEnvRefTree,
					RESOURCE_ENV_REF_NAME, resourceEnvironRefs[i].getName());
			XMLUtil.constructStrictSubtree(resourceEnvRefTree,
					RESOURCE_ENV_REF_TYPE, resourceEnvironRefs[i].getType());
			if (resourceEnvRefTree.getElementCount() > 0)
				xmlTree.addElement(resourceEnvRefTree);
		}
	}

	/**
	 * The icon element is appended even when neither path produced a child. getIconInfo, on
	 * reading, returns null for an icon that has neither child.
	 */
	public static void constructIconTree(XMLTree xmlTree, IconInfo icon) {
		if (icon == null)
			return;
		
		XMLTree iconTree = new XMLTree(ICON);
		
		XMLUtil.constructSubtree(iconTree, SMALL_ICON, icon.getSmallIcon());
		XMLUtil.constructSubtree(iconTree, LARGE_ICON, icon.getLargeIcon());
		
		xmlTree.addElement(iconTree);
	}

	/**
	 * Unlike the reference writers above, this uses constructSubtree and appends each
	 * security-role-ref element without checking its child count.
	 */
	public static void constructSecurityRoleRefTree(XMLTree xmlTree,
			SecurityRoleReference[] securityRoleRefs) {
		if (securityRoleRefs == null)
			return;

		for (int i = 0; i < securityRoleRefs.length; i++) {
			XMLTree securityRoleRefTree = new XMLTree(SECURITY_ROLE_REF);
			XMLUtil.constructSubtree(securityRoleRefTree, DESCRIPTION,
					securityRoleRefs[i].getDescription());
			XMLUtil.constructSubtree(securityRoleRefTree, ROLE_NAME,
					securityRoleRefs[i].getRoleName());
			XMLUtil.constructSubtree(securityRoleRefTree, ROLE_LINK,
					securityRoleRefs[i].getRoleLink());
			xmlTree.addElement(securityRoleRefTree);
		}
	}

	/**
	 * Adds one ConnectorProperty to propertyList. It does nothing when the list is null, or when
	 * the name or value is null or only whitespace. Existing entries of the same name are not
	 * checked, so calling it twice with PortNumber appends two entries, and getDBPropertyValue
	 * then returns the first.
	 */
	public static void setDBPropertyValue(Vector propertyList,
			String givenName, String value) {
		if (propertyList == null)
			return;

		if (givenName == null || givenName.trim().equals(""))
			return;

		if (value == null || value.trim().equals(""))
			return;

		ConnectorProperty citem = new ConnectorProperty();
		citem.setName(givenName);

		// PortNumber is the only key typed as java.lang.Integer; every other key is typed
		// java.lang.String. The value itself is stored as the given string in either case.
		if (givenName.equals(PORT_NUMBER))
			citem.setType("java.lang.Integer");
		else
			citem.setType("java.lang.String");
		citem.setValue(value);
		propertyList.add(citem);
	}

	public static String getDBPropertyValue(Vector propertyList,
			String givenName) {
		if (propertyList == null)
			return null;

		if (givenName == null)
			return null;

		String name;
		String value;
		ConnectorProperty cp;
		// Linear scan that returns the value of the first entry whose name equals givenName
		// exactly, case included. It returns null when no entry matches, so a caller cannot tell a
		// missing key from an entry whose value is null. Every element must be a ConnectorProperty
		// or the cast fails.
		Enumeration enumeration = propertyList.elements();

		while (enumeration.hasMoreElements()) {
			cp = (ConnectorProperty) enumeration.nextElement();
			name = cp.getName();
			value = cp.getValue();
			if (givenName.equals(name))
				return value;
		}

		// None
		return null;
	}

	public static Vector getDBMoreProperty(Vector propertyList) {
		if (propertyList == null)
			return null;

		// The clone is a new Vector holding the same ConnectorProperty objects. Entries are
		// removed from the copy while the original is enumerated, so the caller's list stays
		// unchanged and the enumeration is not disturbed.
		Vector tmpList = (Vector) propertyList.clone();

		String name;
		ConnectorProperty cp;
		Enumeration enumeration = propertyList.elements();

		while (enumeration.hasMoreElements()) {
			cp = (ConnectorProperty) enumeration.nextElement();
			name = cp.getName();
			// An entry is marked when its name equals one of the reserved keys; a null name
			// matches none and is kept. For example, names {DatabaseName, User, loginTimeout}
			// leave only loginTimeout.
			boolean isContained = false;
			for (int k = 0; k < dbReservedNames.length; k++) {
				if (dbReservedNames[k].equals(name))
					isContained = true;
			}
			// Vector.remove(Object) deletes the first element of the copy that equals cp.
			if (isContained)
				tmpList.remove(cp);
		}

		return tmpList;
	}
	
	/**
	 * Writes a Database element in a fixed order. Vendor, export name and class name come first,
	 * then the encryption flag, then one element per reserved key taken from dbInfo.properties.
	 * Generic Property elements and the data-source type follow, and finally a ConnectionPool
	 * block for every type except plain DataSource. Nothing is written when either argument is
	 * null.
	 */
	public static void constructDatabaseTree(XMLTree xmlTree, DBDSBindInfo dbInfo) {
		if (dbInfo == null)
			return;

		if (xmlTree == null)
			return;

		String dataSourceType = null;
		XMLTree databaseTree = new XMLTree(DATABASE);
		
		XMLUtil.constructSubtree(databaseTree, VENDOR, dbInfo.getVendor());
		XMLUtil.constructSubtree(databaseTree, EXPORT_NAME, dbInfo
				.getExportName());
		XMLUtil.constructSubtree(databaseTree, DATA_SOURCE_CLASS_NAME, dbInfo
				.getDataSourceClassName());
		// The properties vector is read straight from the public field. getDBDSBindInfo fills the
		// same field, so both sides agree on its keys.
		Vector properties = dbInfo.properties;

		// Encryption
		XMLUtil.constructSubtreeDefault(databaseTree, ENCRYPTION, String
				.valueOf(dbInfo.isEncrypt()), "false");

		// DatabaseName
		XMLUtil.constructStrictSubtree(databaseTree, DATABASE_NAME,
				getDBPropertyValue(properties, DATABASE_NAME));

		// DataSourceName
		XMLUtil.constructStrictSubtree(databaseTree, DATA_SOURCE_NAME,
				getDBPropertyValue(properties, DATA_SOURCE_NAME));

		// ServiceName
		XMLUtil.constructStrictSubtree(databaseTree, SERVICE_NAME,
				getDBPropertyValue(properties, SERVICE_NAME));

		// description
		XMLUtil.constructStrictSubtree(databaseTree, DESCRIPTION,
				getDBPropertyValue(properties, DESCRIPTION));

		// NetworkProtocol
		XMLUtil.constructStrictSubtree(databaseTree, NETWORK_PROTOCOL,
				getDBPropertyValue(properties, NETWORK_PROTOCOL));

		// PortNumber
		XMLUtil.constructStrictSubtree(databaseTree, PORT_NUMBER,
				getDBPropertyValue(properties, PORT_NUMBER));

		// ServerName
		XMLUtil.constructStrictSubtree(databaseTree, SERVER_NAME,
				getDBPropertyValue(properties, SERVER_NAME));

		// User
		XMLUtil.constructStrictSubtree(databaseTree, USER, getDBPropertyValue(
				properties, USER));

		// Password
		String passwordValue = getDBPropertyValue(properties, PASSWORD);
		// When encryption is on, the stored password is passed through Base64.encode before being
		// written. getDBDSBindInfo applies Base64.decode when the Encryption element reads true,
		// so the flag and the password text must be written together.
		String finalPassword = passwordValue;
		if (dbInfo.isEncrypt())
			finalPassword = Base64.encode(passwordValue);
		XMLUtil.constructStrictSubtree(databaseTree, PASSWORD, finalPassword);

		// DriverType
		if (dbInfo.getVendor().compareToIgnoreCase("oracle") == 0) {
			// DriverType is written only when the vendor equals "oracle", ignoring case.
			XMLUtil.constructStrictSubtree(databaseTree, DRIVER_TYPE,
					getDBPropertyValue(properties, DRIVER_TYPE));
		}

		// After getDBMoreProperty, only non-reserved entries remain. Each becomes a Property
		// element with Name, Type and Value children, but it is attached only when its value is
		// not blank. This matches the filter that getDBDSBindInfo applies on reading.
		Vector otherProperties = getDBMoreProperty(properties);
		if (otherProperties != null && otherProperties.size() > 0) {
			Enumeration enumeration = otherProperties.elements();
			XMLTree propertyTree = null;
			ConnectorProperty citem = null;

			while (enumeration.hasMoreElements()) {
				citem = (ConnectorProperty) enumeration.nextElement();
				propertyTree = new XMLTree(PROPERTY);
				XMLUtil.constructSubtree(propertyTree, NAME, citem.getName());
				XMLUtil.constructSubtree(propertyTree, TYPE, citem.getType());
				XMLUtil.constructSubtree(propertyTree, VALUE, citem.getValue());
				if (citem.getValue() != null
						&& !citem.getValue().trim().equals(""))
					databaseTree.addElement(propertyTree);
			}
		}

		// 0: basic, 1: connection pool, 2: XA, 3: local XA
		int dsType = dbInfo.getDataSourceType();
		// Maps the numeric type to the word that getDBDSBindInfo expects. A number matching none
		// of the four constants leaves dataSourceType null.
		if (dsType == DBDSBindInfo.DS)
			dataSourceType = "DataSource";
		else if (dsType == DBDSBindInfo.CPDS)
			dataSourceType = "ConnectionPoolDataSource";
		else if (dsType == DBDSBindInfo.XADS)
			dataSourceType = "XADataSource";
		else if (dsType == DBDSBindInfo.LOCALXADS)
			dataSourceType = "LocalXADataSource";

		XMLUtil.constructSubtree(databaseTree, DATA_SOURCE_TYPE, dataSourceType);

		// ConnectionPool
		if (dbInfo.getDataSourceType() != DBDSBindInfo.DS) {
			// Pool settings apply to every type except plain DataSource, mirroring the reader,
			// which calls fillConnectionPoolInfo only for non-DataSource types. Each default
			// passed here equals the default that fillConnectionPoolInfo uses when reading.
			XMLTree connPoolTree = new XMLTree(CONNECTION_POOL);

			XMLUtil.constructSubtreeDefault(connPoolTree, MIN_POOL_SIZE, String
					.valueOf(dbInfo.getMin()), "2");

			XMLUtil.constructSubtreeDefault(connPoolTree, MAX_POOL_SIZE, String
					.valueOf(dbInfo.getMax()), "10");

			XMLUtil.constructSubtreeDefault(connPoolTree, INCREASING_STEP,
					String.valueOf(dbInfo.getStep()), "2");

			XMLUtil.constructSubtreeDefault(connPoolTree, RESIZING_PERIOD,
					String.valueOf(dbInfo.getResizingPeriod()), "1800000");

			XMLUtil.constructSubtreeDefault(connPoolTree, MAX_USE_COUNT, String
					.valueOf(dbInfo.getMaxUseCount()), "0");

			XMLUtil.constructSubtreeDefault(connPoolTree, OPERATION_TIMEOUT,
					String.valueOf(dbInfo.getOperationTO()), "30000");

			// The presence of WaitForFreeConnection is itself the flag: fillConnectionPoolInfo
			// sets waiting to true whenever it finds the element. It is therefore written only
			// when waiting is on.
			if (dbInfo.getWaiting()) {
				XMLTree waitFreeConnTree = new XMLTree(WAIT_FOR_FREE_CONNECTION);
				XMLUtil.constructSubtreeDefault(waitFreeConnTree, WAITING_TIME,
						String.valueOf(dbInfo.getWaitingTime()), "10000");
				connPoolTree.addElement(waitFreeConnTree);
			}

			// TransactionDelegation is written only for XA and local XA sources that require
			// delegation. The reader sets delegationRequired to true whenever the element exists,
			// whatever the type.
			if ((dbInfo.getDataSourceType() == DBDSBindInfo.XADS || dbInfo
					.getDataSourceType() == DBDSBindInfo.LOCALXADS)
					&& dbInfo.isDelegationRequired()) {
				XMLTree delegationTree = new XMLTree(TRANSACTION_DELEGATION);
				XMLUtil.constructSubtree(delegationTree, DELEGATION_DATASOURCE,
						dbInfo.getNullTxDelegate());
				connPoolTree.addElement(delegationTree);
			}

			// The reader treats only a non-empty DBADelegation value as required. A required flag
			// paired with an empty delegate therefore reads back as not required.
			if (dbInfo.isDBARequired())
				XMLUtil.constructSubtree(connPoolTree, DBA_DELEGATION, dbInfo
						.getDBADelegate());
			// CheckQuery is omitted when it is null or blank.
			if (dbInfo.getCheckQuery() != null
					&& !dbInfo.getCheckQuery().trim().equals(""))
				XMLUtil.constructSubtree(connPoolTree, CHECK_QUERY, dbInfo
						.getCheckQuery());

			// ConnectionPool is attached only if it holds at least one child.
			if (connPoolTree.getElementCount() > 0)
				databaseTree.addElement(connPoolTree);
		}

		xmlTree.addElement(databaseTree);
	}

	public static DBDSBindInfo getDBDSBindInfo(XMLTree databaseTree)
			throws XMLConverterException {
		// A null tree gives null rather than an exception.
		if (databaseTree == null)
			return null;

		DBDSBindInfo dbInfo = new DBDSBindInfo();

		// Vendor, ExportName and DataSourceType are required. A missing one throws the coded
		// XMLConverterException with the element name and ERROR1 before any later element is read.
		String vendor = XMLUtil.getSubtreeValue(databaseTree, VENDOR);
		if (vendor != null) {
			dbInfo.setVendor(vendor);
		} else {
			throw new XMLConverterException(5107, new String[] { VENDOR, ERROR1 });
		}

		String exportName = XMLUtil.getSubtreeValue(databaseTree, EXPORT_NAME);
		if (exportName != null) {
			dbInfo.setExportName(exportName);
		} else {
			throw new XMLConverterException(5107, new String[] { EXPORT_NAME, ERROR1 });
		}
		
		String dataSourceType = XMLUtil.getSubtreeValue(databaseTree, DATA_SOURCE_TYPE);
		if (dataSourceType != null) {
			// The type word is matched ignoring case, so "xadatasource" gives XADS. Any other word
			// throws with ERROR2.
			if (dataSourceType.compareToIgnoreCase("DataSource") == 0) {
				dbInfo.setDataSourceType(DBDSBindInfo.DS);
			} else if (dataSourceType.compareToIgnoreCase("ConnectionPoolDataSource") == 0) {
				dbInfo.setDataSourceType(DBDSBindInfo.CPDS);
			} else if (dataSourceType.compareToIgnoreCase("XADataSource") == 0) {
				dbInfo.setDataSourceType(DBDSBindInfo.XADS);
			} else if (dataSourceType.compareToIgnoreCase("LocalXADataSource") == 0) {
				dbInfo.setDataSourceType(DBDSBindInfo.LOCALXADS);
			} else {
				throw new XMLConverterException(5107, new String[] {
						DATA_SOURCE_TYPE, ERROR2 });
			}
		} else { // If dataSourceType == null
			throw new XMLConverterException(5107,
					new String[] { DATA_SOURCE_TYPE, ERROR1 });
		}

		// Encryption has to be read before Password below, because it decides whether the password
		// text is decoded.
		String encryption = XMLUtil.getSubtreeValueDefault(databaseTree,
				ENCRYPTION, "false");
		dbInfo.setEncrypt(Boolean.valueOf(encryption).booleanValue());

		// ConnectionPool
		if (dbInfo.getDataSourceType() != DBDSBindInfo.DS)
			fillConnectionPoolInfo(dbInfo, databaseTree);

		// Runs after the type-dependent pool fill. DataSourceClassName is optional; when it is
		// absent, dbInfo keeps the initial value of a new DBDSBindInfo.
		String dataSourceClassName = XMLUtil.getSubtreeValue(databaseTree,
				DATA_SOURCE_CLASS_NAME);
		if (dataSourceClassName != null)
			dbInfo.setDataSourceClassName(dataSourceClassName);

		// Rebuilds the properties vector from scratch. Each reserved element goes through
		// setDBPropertyValue, which skips missing or blank values, so only keys actually present
		// appear. DriverType is read here for every vendor, even though constructDatabaseTree
		// writes it only for Oracle.
		Vector newProperty = new Vector();

		// DATABASE_NAME
		String databaseName = XMLUtil
				.getSubtreeValue(databaseTree, DATABASE_NAME);
		setDBPropertyValue(newProperty, DATABASE_NAME, databaseName);

		// DATA_SOURCE_NAME
		String dataSourceName = XMLUtil.getSubtreeValue(databaseTree,
				DATA_SOURCE_NAME);
		setDBPropertyValue(newProperty, DATA_SOURCE_NAME, dataSourceName);

		// SERVICE_NAME
		String serviceName = XMLUtil.getSubtreeValue(databaseTree, SERVICE_NAME);
		setDBPropertyValue(newProperty, SERVICE_NAME, serviceName);

		// DESCRIPTION
		String description = XMLUtil.getSubtreeValue(databaseTree, DESCRIPTION);
		setDBPropertyValue(newProperty, DESCRIPTION, description);

		// NETWORK_PROTOCOL
		String networkProtocol = XMLUtil.getSubtreeValue(databaseTree,
				NETWORK_PROTOCOL);
		setDBPropertyValue(newProperty, NETWORK_PROTOCOL, networkProtocol);

		// PASSWORD
		String password = XMLUtil.getSubtreeValue(databaseTree, PASSWORD);
		// With encryption on, the element text is run through Base64.decode before being stored,
		// reversing what constructDatabaseTree did.
		String finalPassword = password;
		if (dbInfo.isEncrypt())
			finalPassword = Base64.decode(password);
		setDBPropertyValue(newProperty, PASSWORD, finalPassword);

		// PORT_NUMBER
		String portNum = XMLUtil.getSubtreeValue(databaseTree, PORT_NUMBER);
		setDBPropertyValue(newProperty, PORT_NUMBER, portNum);

		// SERVER_NAME
		String serverName = XMLUtil.getSubtreeValue(databaseTree, SERVER_NAME);
		setDBPropertyValue(newProperty, SERVER_NAME, serverName);

		// USER
		String user = XMLUtil.getSubtreeValue(databaseTree, USER);
		setDBPropertyValue(newProperty, USER, user);

		// DRIVER_TYPE
		String driverType = XMLUtil.getSubtreeValue(databaseTree, DRIVER_TYPE);
		setDBPropertyValue(newProperty, DRIVER_TYPE, driverType);

		// vendor-specific properties
		XMLTree tree;
		// Generic Property elements are appended after the reserved keys. An entry needs a
		// non-blank Name and Value; Type may be missing and is then stored as null. A Property
		// named like a reserved key becomes a second entry, and when both exist getDBPropertyValue
		// returns the value from the dedicated element.
		Vector propertyTrees = databaseTree.getElements(PROPERTY);
		ConnectorProperty pitem;
		Enumeration enumeration;
		String name;
		String type;
		String value;

		if (propertyTrees != null) {
			enumeration = propertyTrees.elements();

			while (enumeration.hasMoreElements()) {
				tree = (XMLTree) enumeration.nextElement();

				name = XMLUtil.getSubtreeValue(tree, NAME);
				type = XMLUtil.getSubtreeValue(tree, TYPE);
				value = XMLUtil.getSubtreeValue(tree, VALUE);

				if (name != null && !name.trim().equals("") && value != null
						&& !value.trim().equals("")) {
					pitem = new ConnectorProperty();
					pitem.setName(name);
					pitem.setType(type);
					pitem.setValue(value);
					newProperty.add(pitem);
				}
			}
		}

		// The new vector replaces dbInfo.properties outright instead of merging with it.
		dbInfo.properties = newProperty;

		return dbInfo;
	}

	public static void fillConnectionPoolInfo(DBDSBindInfo dbInfo, XMLTree databaseTree) throws XMLConverterException{
		int min, step, operationTO, mu;
		long period, time;
		// When the ConnectionPool element is absent, nothing in dbInfo changes and the pool fields
		// keep the values a new DBDSBindInfo starts with.
		XMLTree connPoolTree = databaseTree.getFirstElement(CONNECTION_POOL);
		
		if (connPoolTree != null) {
//				minPoolSize
			String minPoolSize = XMLUtil.getSubtreeValueDefault(connPoolTree,
					MIN_POOL_SIZE, "2");
			if (minPoolSize == null) {
				throw new XMLConverterException(5107, new String[] {
						MIN_POOL_SIZE, ERROR1 });
			} else {
				try {
					// Text like "5" sets min to 5. Text like "five" or "5.0" raises the coded
					// exception with ERROR2.
					min = Integer.valueOf(minPoolSize).intValue();
					dbInfo.setMin(min);
				} catch (NumberFormatException ex) {
					throw new XMLConverterException(5107, new String[] {
							MIN_POOL_SIZE, ERROR2 });
				}
			}

//				maxPoolSize
			String maxPoolSize = XMLUtil.getSubtreeValueDefault(connPoolTree,
					MAX_POOL_SIZE, "10");
			if (maxPoolSize == null) {
				throw new XMLConverterException(5107, new String[] {
						MAX_POOL_SIZE, ERROR1 });
			} else {
				// MaxPoolSize goes through getIntegerValue, so a bad value produces its plain
				// "must be integer type" message instead of the coded ERROR2 form used by the
				// neighbouring settings.
				dbInfo.setMax(CommonXMLConverter.getIntegerValue(maxPoolSize,
						MAX_POOL_SIZE));
			}

//				increasingStep
			String increasingStep = XMLUtil.getSubtreeValueDefault(
					connPoolTree, INCREASING_STEP, "2");
			if (increasingStep == null) {
				throw new XMLConverterException(5107, new String[] {
						INCREASING_STEP, ERROR1 });
			} else {
				try {
					step = Integer.valueOf(increasingStep).intValue();
					dbInfo.setStep(step);
				} catch (NumberFormatException ex) {
					throw new XMLConverterException(5107, new String[] {
							INCREASING_STEP, ERROR2 });
				}
			}

//				resizingPeriod
			String resizingPeriod = XMLUtil.getSubtreeValueDefault(
					connPoolTree, RESIZING_PERIOD, "1800000");
			if (resizingPeriod == null) {
				throw new XMLConverterException(
						"ResizingPeriod element must be defined");
			} else {
				try {
					// ResizingPeriod is parsed as a long. Through the default, a missing element
					// gives 1800000.
					period = Long.valueOf(resizingPeriod).longValue();
					dbInfo.setResizingPeriod(period);
				} catch (NumberFormatException ex) {
					throw new XMLConverterException(5107, new String[] {
							RESIZING_PERIOD, ERROR2 });
				}
			}
//				OperationTimeout
			String operationTimeout = XMLUtil.getSubtreeValueDefault(connPoolTree,
					OPERATION_TIMEOUT, "30000");
			if (operationTimeout != null) {
				try {
					// OperationTimeout is parsed as an int while the other timing values here are
					// longs, so "3000000000" fails with ERROR2.
					operationTO = Integer.valueOf(operationTimeout).intValue();
					dbInfo.setOperationTO(operationTO);
				} catch (NumberFormatException ex) {
					throw new XMLConverterException(5107, new String[] {
							OPERATION_TIMEOUT, ERROR2 });
				}
			}
			
//				waitForFreeConnection
			XMLTree waitFreeConnTree = connPoolTree
					.getFirstElement(WAIT_FOR_FREE_CONNECTION);
			if (waitFreeConnTree != null) {
				// The presence of the element alone turns waiting on. WaitingTime inside it
				// defaults to 10000 and is parsed as a long.
				dbInfo.setWaiting(true);
				String waitingTime = XMLUtil.getSubtreeValueDefault(
						waitFreeConnTree, WAITING_TIME, "10000");
				if (waitingTime == null) {
					throw new XMLConverterException(5107, new String[] {
							WAITING_TIME, ERROR1 });
				} else {
					try {
						time = Long.valueOf(waitingTime).longValue();
						dbInfo.setWaitingTime(time);
					} catch (NumberFormatException ex) {
						throw new XMLConverterException(5107, new String[] {
								WAITING_TIME, ERROR2 });
					}
				}// if
			}// if
			else {
				dbInfo.setWaiting(false);
			}// else
			
//				TransactionDelegation
			XMLTree delegationTree = connPoolTree
					.getFirstElement(TRANSACTION_DELEGATION);
			if (delegationTree != null) {
				// The presence of TransactionDelegation sets delegationRequired to true regardless
				// of the data-source type. A missing DelegationDatasource, or a missing element,
				// leaves the delegate as an empty string, never null.
				dbInfo.setDelegationRequired(true);
				String delegationDatasource = XMLUtil.getSubtreeValue(
						delegationTree, DELEGATION_DATASOURCE);
				if (delegationDatasource != null) {
					dbInfo.setNullTxDelegate(delegationDatasource);
				} else {
					dbInfo.setNullTxDelegate(new String(""));
				}// else
			}// if
			else {
				dbInfo.setDelegationRequired(false);
				dbInfo.setNullTxDelegate(new String(""));
			}// else

//				DBADelegation
			String dbaDelegate = XMLUtil.getSubtreeValue(connPoolTree,
					DBA_DELEGATION);
			// DBA delegation is switched on only for a value that is neither null nor exactly the
			// empty string; anything else clears the flag and empties the delegate.
			if (dbaDelegate != null && !dbaDelegate.equals("")) {
				dbInfo.setDBARequired(true);
				dbInfo.setDBADelegate(dbaDelegate);
			}// if
			else {
				dbInfo.setDBARequired(false);
				dbInfo.setDBADelegate(new String(""));
			}// else

//				CheckQuery
			String queryString = XMLUtil.getSubtreeValue(connPoolTree,
					CHECK_QUERY);
			// CheckQuery is copied only when present; otherwise dbInfo keeps its current value.
			if (queryString != null) {
				dbInfo.setCheckQuery(queryString);
			}//if

//				MaxUseCount
			connPoolTree.getFirstElement(MAX_USE_COUNT);
			// A MaxUseCount that does not parse falls back to 0 instead of throwing, unlike the
			// other pool settings read here.
			String maxUseCountValue = XMLUtil.getSubtreeValueDefault(
					connPoolTree, MAX_USE_COUNT, "0");
			
			if (maxUseCountValue != null) {
				try {
					mu = Integer.valueOf(maxUseCountValue).intValue();
					dbInfo.setMaxUseCount(mu);
				} catch (NumberFormatException ex) {
					dbInfo.setMaxUseCount(0);
				}//catch
			}// if
		}
	}
	
	/**
	 * Get IconInfo from XML tree for <icon><small-icon><large-icon>
	 * 
	 * @param xmlTree
	 * @return icon information
	 */
	public static IconInfo getIconInfo(XMLTree xmlTree) {
		// Returns null when there is no icon element, or when it has neither small-icon nor
		// large-icon, so callers get null rather than an empty IconInfo.
		XMLTree iconTree = xmlTree.getFirstElement(ICON);
		
		if (iconTree == null)
			return null;

		String smallIcon = XMLUtil.getSubtreeValue(iconTree, SMALL_ICON);
		String largeIcon = XMLUtil.getSubtreeValue(iconTree, LARGE_ICON);
		
		if ((smallIcon == null) && (largeIcon == null))
			return null;
		
		IconInfo icon = new IconInfo(smallIcon, largeIcon);
		
		return icon;
	}
	
	public static EnvironEntry[] getEnvironEntries(XMLTree xmlTree) {
		// This reader and the array readers below return null, not an empty array, when no element
		// matches. The construct methods accept null and write nothing, so a missing section
		// round-trips as null.
		Vector environEntryTrees = xmlTree.getElements(ENV_ENTRY);
		int size = environEntryTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree environEntryTree;
			EnvironEntry environEntry;
			EnvironEntry[] environEntries = new EnvironEntry[size];

			for (int i = 0; i < size; i++) {
				environEntryTree = (XMLTree) environEntryTrees.get(i);
				environEntry = new EnvironEntry();
				// Each child is read independently; a missing child becomes a null field rather
				// than an error.
				environEntry.setDescription(XMLUtil.getSubtreeValue(environEntryTree, DESCRIPTION));
				environEntry.setName(XMLUtil.getSubtreeValue(environEntryTree, ENV_ENTRY_NAME));
				environEntry.setType(XMLUtil.getSubtreeValue(environEntryTree, ENV_ENTRY_TYPE));
				environEntry.setValue(XMLUtil.getSubtreeValue(environEntryTree, ENV_ENTRY_VALUE));
				environEntries[i] = environEntry;
			}

			return environEntries;
		}
	}

	/**
	 * Mirrors constructEJBLocalReferenceTree: local-home feeds the home field and local feeds the
	 * remote field of EJBReference.
	 */
	public static EJBReference[] getEJBLocalReferences(XMLTree xmlTree) {
		Vector ejbLocalRefTrees = xmlTree.getElements(EJB_LOCAL_REF);
		int size = ejbLocalRefTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree ejbLocalRefTree;
			EJBReference ejbLocalRef;
			EJBReference[] ejbLocalRefs = new EJBReference[size];

			for (int i = 0; i < size; i++) {
				ejbLocalRefTree = (XMLTree) ejbLocalRefTrees.get(i);
				ejbLocalRef = new EJBReference();
				ejbLocalRef.setDescription(XMLUtil.getSubtreeValue(ejbLocalRefTree, DESCRIPTION));
				ejbLocalRef.setName(XMLUtil.getSubtreeValue(ejbLocalRefTree, EJB_REF_NAME));
				ejbLocalRef.setType(XMLUtil.getSubtreeValue(ejbLocalRefTree, EJB_REF_TYPE));
				ejbLocalRef.setHome(XMLUtil.getSubtreeValue(ejbLocalRefTree, LOCAL_HOME));
				ejbLocalRef.setRemote(XMLUtil.getSubtreeValue(ejbLocalRefTree, LOCAL));
				ejbLocalRef.setEJBLink(XMLUtil.getSubtreeValue(ejbLocalRefTree, EJB_LINK));
				ejbLocalRefs[i] = ejbLocalRef;
			}

			return ejbLocalRefs;
		}
	}

	public static EJBReference[] getEJBReferences(XMLTree xmlTree) {
		// ejb-ref entries are read in the order getElements returns them, into an array of exactly
		// that size.
		Vector ejbRefTrees = xmlTree.getElements(EJB_REF);
		int size = ejbRefTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree ejbRefTree;
			EJBReference ejbRef;
			EJBReference[] ejbRefs = new EJBReference[size];

			for (int i = 0; i < size; i++) {
				ejbRefTree = (XMLTree) ejbRefTrees.get(i);
				ejbRef = new EJBReference();
				ejbRef.setDescription(XMLUtil.getSubtreeValue(ejbRefTree, DESCRIPTION));
				ejbRef.setName(XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_NAME));
				ejbRef.setType(XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_TYPE));
				ejbRef.setHome(XMLUtil.getSubtreeValue(ejbRefTree, HOME));
				ejbRef.setRemote(XMLUtil.getSubtreeValue(ejbRefTree, REMOTE));
				ejbRef.setEJBLink(XMLUtil.getSubtreeValue(ejbRefTree, EJB_LINK));
				ejbRefs[i] = ejbRef;
			}

			return ejbRefs;
		}
	}

	public static ResourceReference[] getResourceReferences(XMLTree xmlTree) {
		Vector resourceRefTrees = xmlTree.getElements(RESOURCE_REF);
		int size = resourceRefTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree resourceRefTree;
			ResourceReference resourceRef;
			ResourceReference[] resourceRefs = new ResourceReference[size];

			for (int i = 0; i < size; i++) {
				resourceRefTree = (XMLTree) resourceRefTrees.get(i);
				resourceRef = new ResourceReference();
				resourceRef.setDescription(XMLUtil.getSubtreeValue(resourceRefTree, DESCRIPTION));
				resourceRef.setName(XMLUtil.getSubtreeValue(resourceRefTree, RES_REF_NAME));
				resourceRef.setType(XMLUtil.getSubtreeValue(resourceRefTree, RES_TYPE));
				// res-auth lands in the authority field and res-sharing-scope in the sharing
				// scope, matching constructResourceRefTree.
				resourceRef.setAuthority(XMLUtil.getSubtreeValue(resourceRefTree, RES_AUTH));
				resourceRef.setSharingScope(XMLUtil.getSubtreeValue(resourceRefTree, RES_SHARING_SCOPE));
				resourceRefs[i] = resourceRef;
			}

			return resourceRefs;
		}
	}

	public static ResourceEnvironReference[] getResourceEnvironReferences(XMLTree xmlTree) {
		// Only description, name and type are read for each resource-env-ref, the same three
		// children its writer emits.
		Vector resourceEnvRefTrees = xmlTree.getElements(RESOURCE_ENV_REF);
		int size = resourceEnvRefTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree resourceEnvRefTree;
			ResourceEnvironReference resourceEnvRef;
			ResourceEnvironReference[] resourceEnvRefs = new ResourceEnvironReference[size];

			for (int i = 0; i < size; i++) {
				resourceEnvRefTree = (XMLTree) resourceEnvRefTrees.get(i);
				resourceEnvRef = new ResourceEnvironReference();
				resourceEnvRef.setDescription(XMLUtil.getSubtreeValue(resourceEnvRefTree, DESCRIPTION));
				resourceEnvRef.setName(XMLUtil.getSubtreeValue(resourceEnvRefTree, RESOURCE_ENV_REF_NAME));
				resourceEnvRef.setType(XMLUtil.getSubtreeValue(resourceEnvRefTree, RESOURCE_ENV_REF_TYPE));
				resourceEnvRefs[i] = resourceEnvRef;
			}

			return resourceEnvRefs;
		}
	}

	public static void constructSecurityRoleTree(XMLTree xmlTree, SecurityRole[] securityRoles) {
		if (securityRoles == null)
			return;

		for (int i = 0; i < securityRoles.length; i++) {
			// Every role is appended as its own security-role element, without the empty-element
			// check used by the reference writers.
			XMLTree securityRoleTree = new XMLTree(SECURITY_ROLE);
			XMLUtil.constructSubtree(securityRoleTree, DESCRIPTION, securityRoles[i].getDescription());
			XMLUtil.constructSubtree(securityRoleTree, ROLE_NAME, securityRoles[i].getRoleName());
			xmlTree.addElement(securityRoleTree);
		}
	}

	public static SecurityIdentity getSecurityIdentity(XMLTree xmlTree) {
		// The identity forms are tried in order: use-caller-identity wins if present, then run-as,
		// then run-as-specified-identity. The last form is accepted on input, although
		// constructSecurityIdentityTree writes only run-as.
		XMLTree securityIdentityTree = xmlTree.getFirstElement(SECURITY_IDENTITY);
		if (securityIdentityTree == null)
			return null;

		SecurityIdentity securityIdentity = new SecurityIdentity();
		securityIdentity.setDescription(XMLUtil.getSubtreeValue(securityIdentityTree, DESCRIPTION));
		XMLTree useCallerIdentityTree = securityIdentityTree.getFirstElement(USE_CALLER_IDENTITY);
		if (useCallerIdentityTree != null) {
			securityIdentity.setRunAsSpecifiedIdentity(null);
		} else {
			XMLTree runAsSpecifiedIdentityTree = securityIdentityTree.getFirstElement(RUN_AS);
			if (runAsSpecifiedIdentityTree != null) {
				SecurityRole runAs = new SecurityRole();
				runAs.setDescription(XMLUtil.getSubtreeValue(runAsSpecifiedIdentityTree, DESCRIPTION));
				runAs.setRoleName(XMLUtil.getSubtreeValue(runAsSpecifiedIdentityTree, ROLE_NAME));
				securityIdentity.setRunAsSpecifiedIdentity(runAs);
			} else {
				XMLTree runAsSpecifiedIdentityTree2 = securityIdentityTree.getFirstElement(RUN_AS_SPECIFIED_IDENTITY);
				if (runAsSpecifiedIdentityTree2 != null) {
					SecurityRole runAs = new SecurityRole();
					runAs.setDescription(XMLUtil.getSubtreeValue(runAsSpecifiedIdentityTree2, DESCRIPTION));
					runAs.setRoleName(XMLUtil.getSubtreeValue(runAsSpecifiedIdentityTree2, ROLE_NAME));
					securityIdentity.setRunAsSpecifiedIdentity(runAs);
				}
			}
		}
		// If none of the three forms is present, the identity is returned with only its
		// description set and its run-as role left as SecurityIdentity initialises it.
		return securityIdentity;
	}

	public static SecurityRoleReference[] getSecurityRoleReferences(XMLTree xmlTree) {
		// Returns null for no security-role-ref element, matching constructSecurityRoleRefTree's
		// handling of a null array.
		Vector securityRoleRefTrees = xmlTree.getElements(SECURITY_ROLE_REF);
		int size = securityRoleRefTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree securityRoleRefTree;
			SecurityRoleReference securityRoleRef;
			SecurityRoleReference[] securityRoleRefs = new SecurityRoleReference[size];

			for (int i = 0; i < size; i++) {
				securityRoleRefTree = (XMLTree) securityRoleRefTrees.get(i);
				securityRoleRef = new SecurityRoleReference();
				securityRoleRef.setDescription(XMLUtil.getSubtreeValue(securityRoleRefTree, DESCRIPTION));
				securityRoleRef.setRoleName(XMLUtil.getSubtreeValue(securityRoleRefTree, ROLE_NAME));
				securityRoleRef.setRoleLink(XMLUtil.getSubtreeValue(securityRoleRefTree, ROLE_LINK));
				securityRoleRefs[i] = securityRoleRef;
			}
			return securityRoleRefs;
		}
	}

	public static SecurityRole[] getSecurityRoles(XMLTree xmlTree) {
		// Same null-for-none rule as the other array readers; each role keeps only its description
		// and role name.
		Vector securityRoleTrees = xmlTree.getElements(SECURITY_ROLE);
		int size = securityRoleTrees.size();

		if (size == 0) {
			return null;
		} else {
			XMLTree securityRoleTree;
			SecurityRole securityRole;
			SecurityRole[] securityRoles = new SecurityRole[size];

			for (int i = 0; i < size; i++) {
				securityRoleTree = (XMLTree) securityRoleTrees.get(i);
				securityRole = new SecurityRole();
				securityRole.setDescription(XMLUtil.getSubtreeValue(securityRoleTree, DESCRIPTION));
				securityRole.setRoleName(XMLUtil.getSubtreeValue(securityRoleTree, ROLE_NAME));
				securityRoles[i] = securityRole;
			}
			return securityRoles;
		}
	}

	// 0: stdout, 1: file, 2: stdout and file
	public static void constructLogDestination(XMLTree logTree, int logDestination) {
		// Codes follow the comment above: 0 writes "stdout", 1 writes "file" and 2 writes
		// "stdout:file". Any other code writes no Target element.
		if (logDestination == 0) {
			XMLUtil.constructSubtree(logTree, TARGET, "stdout");
		} else if (logDestination == 1) {
			XMLUtil.constructSubtree(logTree, TARGET, "file");
		} else if (logDestination == 2) {
			XMLUtil.constructSubtree(logTree, TARGET, "stdout:file");
		}
	}

	public static int getLogDestination(XMLTree logTree) {
		if (logTree != null) {
			// A missing Target gives 0, as does a null tree in the else branch.
			String target = XMLUtil.getSubtreeValue(logTree, TARGET);

			if (target == null)
				return 0;

			// Inverse mapping, ignoring case: "file" gives 1, "stdout" gives 0, and any other text
			// gives 2. So "stdout:file" round-trips to 2, but so does an unrecognised word such as
			// "console".
			if (target.compareToIgnoreCase("file") == 0)
				return 1;
			else if (target.compareToIgnoreCase("stdout") == 0)
				return 0;
			else
				return 2;
		} else {
			return 0;
		}
	}
}
