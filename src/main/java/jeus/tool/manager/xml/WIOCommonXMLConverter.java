/*
 * Converts server and deployment settings between XMLTree element trees and descriptor objects, in
 * matched pairs: the construct methods append child elements to a tree the caller owns, and the
 * get methods read those elements back into new or caller-supplied objects. Element names come
 * from the string constants below, and each writer passes the same default string that its reader
 * falls back to, so both sides assume the same value when an element is absent. Database settings
 * take the longest path: constructDatabaseTree splits a DBDSBindInfo's property vector into
 * dedicated elements plus generic property elements, and getDBDSBindInfo rebuilds that vector and
 * hands pool settings to fillConnectionPoolInfo. All members are static; calls share nothing
 * beyond the name constants, the three error strings and the reserved-name table.
 */
package jeus.tool.manager.xml;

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
import jeus.security.Encryption;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.JeusException;

public class WIOCommonXMLConverter {
    /**
     * Short reasons passed with message code 5107, together with the element name, when reading
     * fails: ERROR1 for a missing required element, ERROR2 for a value that cannot be parsed or is
     * not one of the accepted names.
     */
    static String ERROR1 = "setting required";
    static String ERROR2 = "wrong type of value";
    static String ERROR3 = "setting duplicated";

	/* Ordering Start */
	// Sub element name static variables
	public static final String ICON = "icon";
	/**
	 * The icon element holds these two optional children; getIconInfo treats an icon with neither
	 * of them as absent.
	 */
	public static final String SMALL_ICON = "small-icon";
	public static final String LARGE_ICON = "large-icon";

	/**
	 * Shared by almost every writer and reader below, always as the first child of the element it
	 * describes.
	 */
	public static final String DISPLAY_NAME = "display-name";
	public static final String DESCRIPTION = "description";

	/**
	 * Child names of one env-entry element, read and written in this order by constructEnvironTree
	 * and getEnvironEntries.
	 */
	public static final String ENV_ENTRY = "env-entry";
	public static final String ENV_ENTRY_NAME = "env-entry-name";
	public static final String ENV_ENTRY_TYPE = "env-entry-type";
	public static final String ENV_ENTRY_VALUE = "env-entry-value";

	/**
	 * The ejb-ref children; HOME and REMOTE are used only for remote references, while local
	 * references use LOCAL_HOME and LOCAL below.
	 */
	public static final String EJB_REF = "ejb-ref";
	public static final String EJB_REF_NAME = "ejb-ref-name";
	public static final String EJB_REF_TYPE = "ejb-ref-type";
	public static final String HOME = "home";
	public static final String REMOTE = "remote";
	public static final String EJB_LINK = "ejb-link";

	/**
	 * Child names of a resource-ref element, mapped to the name, type, authority and sharing scope
	 * of a ResourceReference.
	 */
	public static final String RESOURCE_REF = "resource-ref";
	public static final String RES_REF_NAME = "res-ref-name";
	public static final String RES_TYPE = "res-type";
	public static final String RES_AUTH = "res-auth";
	public static final String RES_SHARING_SCOPE = "res-sharing-scope";

	/**
	 * Local EJB references reuse EJBReference: LOCAL_HOME is stored through setHome and LOCAL
	 * through setRemote, so both reference kinds share one descriptor class.
	 */
	public static final String LOCAL = "local";
	public static final String LOCAL_HOME = "local-home";
	public static final String EJB_LOCAL_REF = "ejb-local-ref";

	public static final String SECURITY_ROLE = "security-role";

	/**
	 * ROLE_NAME is also the role child of security-role and of the run-as element inside
	 * security-identity.
	 */
	public static final String SECURITY_ROLE_REF = "security-role-ref";
	public static final String ROLE_NAME = "role-name";
	public static final String ROLE_LINK = "role-link";

	/**
	 * A security-identity holds either an empty use-caller-identity element or a run-as element;
	 * RUN_AS_SPECIFIED_IDENTITY is only read, as a second choice after RUN_AS, and never written.
	 */
	public static final String SECURITY_IDENTITY = "security-identity";
	public static final String USE_CALLER_IDENTITY = "use-caller-identity";
	public static final String RUN_AS_SPECIFIED_IDENTITY = "run-as-specified-identity";
	public static final String RUN_AS = "run-as";

	public static final String RESOURCE_ENV_REF = "resource-env-ref";
	public static final String RESOURCE_ENV_REF_NAME = "resource-env-ref-name";
	public static final String RESOURCE_ENV_REF_TYPE = "resource-env-ref-type";

	// tm common
	public static final String TM_CONFIG = "tm-config";
	/**
	 * Transaction manager pool children; the same strings serve as the database pool children
	 * further down, so a change here changes both formats.
	 */
	public static final String TM_POOL = "pooling";
	public static final String MIN = "min";
	public static final String MAX = "max";
	public static final String STEP = "step";
	public static final String PERIOD = "period";

	/**
	 * Timeout element names inside tm-config; each is parsed as a long except capacity, which is
	 * parsed as an int, and heuristic-rollback, which is a boolean.
	 */
	public static final String TM_ACTIVE_TIMEOUT = "active-timeout";
	public static final String TM_PREPARE_TIMEOUT = "prepare-timeout";
	public static final String TM_PREPARED_TIMEOUT = "prepared-timeout";
	public static final String TM_COMMIT_TIMEOUT = "commit-timeout";
	public static final String TM_RECOVERY_TIMEOUT = "recovery-timeout";
	/**
	 * The string is the exact element name read and written, so changing it would stop matching
	 * files that already use it.
	 */
	public static final String TM_UNCOMPLETED_TIMEOUT = "uncompeleted-timeout";
	public static final String TM_CAPACITY = "capacity";
	public static final String TM_HEURISTIC = "heuristic-rollback";
	public static final String TM_RESOLUTION = "resolution";

    // database common
	public static final String DATA_SOURCE_TYPE = "data-source-type";
	/**
	 * Children of the database element; VENDOR, EXPORT_NAME and DATA_SOURCE_TYPE are required when
	 * reading, and the rest are optional.
	 */
	public static final String DATABASE = "database";
	public static final String VENDOR = "vendor";
	public static final String EXPORT_NAME = "export-name";
	public static final String DATABASE_NAME = "database-name";
	public static final String DATA_SOURCE_CLASS_NAME = "data-source-class-name";
	public static final String DATA_SOURCE_NAME = "data-source-name";
	public static final String SERVICE_NAME = "service-name";
	public static final String NETWORK_PROTOCOL = "network-protocol";
	/**
	 * When the encryption element is true, the password element holds Encryption output for the
	 * algorithm in cipher-algorithm rather than the plain text.
	 */
	public static final String PASSWORD = "password";
	public static final String ENCRYPTION = "encryption";
	public static final String CIPHER_ALGORITHM = "cipher-algorithm";
	public static final String PORT_NUMBER = "port-number";
	public static final String SERVER_NAME = "server-name";
	public static final String USER = "user";
	public static final String DRIVER_TYPE = "driver-type";

	// connection-pool
  public static final String CONNECTION_POOL = "connection-pool";
	/**
	 * These repeat the pool names already defined for the transaction manager, with the same
	 * string values.
	 */
	public static final String POOLING = "pooling";
	public static final String MIN_POOL_SIZE = "min";
	public static final String MAX_POOL_SIZE = "max";
	public static final String INCREASING_STEP = "step";
	public static final String RESIZING_PERIOD = "period";
	/**
	 * wait-free-connection wraps enable-wait and wait-time; the writer emits it only while waiting
	 * is switched on.
	 */
	public static final String WAIT_FOR_FREE_CONNECTION = "wait-free-connection";
	public static final String ENABLE_WAIT = "enable-wait";
	public static final String WAITING_TIME = "wait-time";
	public static final String OPERATION_TIMEOUT = "operation-to";
	public static final String DELEGATION_DATASOURCE = "delegation-datasource";
	public static final String MAX_USE_COUNT = "max-use-count";
	public static final String DELEGATION_DBA = "delegation-dba";
	public static final String DBA_TO = "dba-timeout";
	public static final String CHECK_QUERY = "check-query";
	public static final String STMT_CACHING_SIZE = "stmt-caching-size";
	public static final String STMT_FETCH_SIZE = "stmt-fetch-size";

	// property name (optional properties)
	public static final String PR_DATABASE_NAME = "DatabaseName";
	/**
	 * Keys under which DBDSBindInfo.properties stores the values that have their own XML elements;
	 * the reserved-name table lists exactly these ten so that getDBMoreProperty can leave them out
	 * of the generic property elements.
	 */
	public static final String PR_DATA_SOURCE_NAME = "DataSourceName";
	public static final String PR_SERVICE_NAME = "ServiceName";
	public static final String PR_DESCRIPTION = "Description";
	public static final String PR_NETWORK_PROTOCOL = "NetworkProtocol";
	public static final String PR_PASSWORD = "Password";
	public static final String PR_PORT_NUMBER = "PortNumber";
	public static final String PR_SERVER_NAME = "ServerName";
	public static final String PR_USER = "User";
	public static final String PR_DRIVER_TYPE = "DriverType";

	// log target
	public static final String TARGET = "target";

	// property for additional property
	public static final String PROPERTY = "property";
	/**
	 * Children of a generic property element; a property is read and written only when both its
	 * name and value are non-blank.
	 */
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String VALUE = "value";
	/**
	 * Written only when the auto-commit value differs from its default in the helper's sense, and
	 * read back with "true" as the fallback.
	 */
	public static final String AUTO_COMMIT = "auto-commit";

	// property names of reserved name
	static String[] dbReservedNames =
	{
		PR_DATABASE_NAME, PR_DATA_SOURCE_NAME, PR_SERVICE_NAME,
		PR_DESCRIPTION, PR_NETWORK_PROTOCOL, PR_PASSWORD,
		PR_PORT_NUMBER, PR_SERVER_NAME, PR_USER, PR_DRIVER_TYPE };
	/* Ordering Finish */

	/**
	 * TransactionManagerDescriptor를 XMLTree에서 읽어 들이는 메소드
	 */
	public static void getTMConfig(XMLTree tmConfigTree, TransactionManagerDescriptor tmDesc) throws XMLConverterException
	{
		// A missing tm-config leaves the descriptor untouched, so it keeps whatever values it
		// already had.
		if (tmConfigTree == null)
		{
			return;
		}

		// The pool settings are applied only when a pooling element exists; without one the
		// descriptor's pool fields are not set at all, not even to the defaults shown here.
		XMLTree tmPoolTree = tmConfigTree.getFirstElement(TM_POOL);

		if (tmPoolTree != null)
		{
			// Each value falls back to the same default string constructTMConfigTree passes when
			// writing, and a non-numeric value raises an XMLConverterException naming the element,
			// for example "min element must be integer type : x".
			String min = XMLUtil.getSubtreeValueDefault(tmPoolTree, MIN, "2");
			tmDesc.setTMMin(getIntegerValue(min, MIN));

			String max = XMLUtil.getSubtreeValueDefault(tmPoolTree, MAX, "30");
			tmDesc.setTMMax(getIntegerValue(max, MAX));

			String step = XMLUtil.getSubtreeValueDefault(tmPoolTree, STEP, "4");
			tmDesc.setTMStep(getIntegerValue(step, STEP));

			String period = XMLUtil.getSubtreeValueDefault(tmPoolTree, PERIOD, "3600000");
			tmDesc.setTMResizingPeriod(getLongValue(period, PERIOD));
		}

		// Every timeout is parsed as a long, so a value such as "600000" becomes 600000L, while
		// "10s" fails with the element name in the message.
		String active = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_ACTIVE_TIMEOUT, "600000");
		tmDesc.setTMActiveTO(getLongValue(active, TM_ACTIVE_TIMEOUT));

		String prepare = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_PREPARE_TIMEOUT, "120000");
		tmDesc.setTMPrepareTO(getLongValue(prepare, TM_PREPARE_TIMEOUT));

		String prepared = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_PREPARED_TIMEOUT, "60000");
		tmDesc.setTMPreparedTO(getLongValue(prepared, TM_PREPARED_TIMEOUT));

		String commit = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_COMMIT_TIMEOUT, "240000");
		tmDesc.setTMCommitTO(getLongValue(commit, TM_COMMIT_TIMEOUT));

		String recovery = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_RECOVERY_TIMEOUT, "120000");
		tmDesc.setTMRecoveryTO(getLongValue(recovery, TM_RECOVERY_TIMEOUT));

		String uncompleted = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_UNCOMPLETED_TIMEOUT, "86400000");
		tmDesc.setTMUncompletedTO(getLongValue(uncompleted,
				TM_UNCOMPLETED_TIMEOUT));

		String capacity = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_CAPACITY, "10000");
		// Capacity is the only top-level tm-config value parsed as an int, so a value above
		// Integer.MAX_VALUE is rejected here.
		tmDesc.setTMCapacity(getIntegerValue(capacity, TM_CAPACITY));

		String heuristic = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_HEURISTIC, "false");
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
		// "yes", silently becomes false instead of raising an error.
		tmDesc.setHeuristicRollback(Boolean.valueOf(heuristic).booleanValue());

		String tmresolution = XMLUtil.getSubtreeValueDefault(tmConfigTree,
				TM_RESOLUTION, "60000");
		tmDesc.setTMResolution(getLongValue(tmresolution, TM_RESOLUTION));
	}

	/**
	 * Mirror of getTMConfig: builds a tm-config element from the descriptor and appends it to
	 * xmlTree only when at least one child ended up inside it.
	 */
	public static void constructTMConfigTree(XMLTree xmlTree,
			TransactionManagerDescriptor descriptor) {
		// tm-config -----------------------------------------------------------
		XMLTree tmConfigTree = new XMLTree(TM_CONFIG);

		// pooling
		XMLTree tmPoolTree = new XMLTree(TM_POOL);
		// Each call passes the value as a string together with the same default getTMConfig uses,
		// so the helper can decide whether the element needs writing.
		XMLUtil.constructSubtreeDefault(tmPoolTree, MIN, String.valueOf(descriptor.getTMMin()), "2");
		XMLUtil.constructSubtreeDefault(tmPoolTree, MAX, String.valueOf(descriptor.getTMMax()), "30");
		XMLUtil.constructSubtreeDefault(tmPoolTree, STEP, String.valueOf(descriptor.getTMStep()), "4");
		XMLUtil.constructSubtreeDefault(tmPoolTree, PERIOD, String.valueOf(descriptor.getTMResizingPeriod()), "3600000");

		// The pooling element is nested only if it received a child; an empty pooling element is
		// never attached.
		if (tmPoolTree.getElementCount() > 0) {
			tmConfigTree.addElement(tmPoolTree);
		}

		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_ACTIVE_TIMEOUT,
				String.valueOf(descriptor.getTMActiveTO()), "600000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_PREPARE_TIMEOUT,
				String.valueOf(descriptor.getTMPrepareTO()), "120000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_PREPARED_TIMEOUT,
				String.valueOf(descriptor.getTMPreparedTO()), "60000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_COMMIT_TIMEOUT,
				String.valueOf(descriptor.getTMCommitTO()), "240000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_RECOVERY_TIMEOUT,
				String.valueOf(descriptor.getTMRecoveryTO()), "120000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_UNCOMPLETED_TIMEOUT,
				String.valueOf(descriptor.getTMUncompletedTO()), "86400000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_CAPACITY,
				String.valueOf(descriptor.getTMCapacity()), "10000");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_HEURISTIC,
				String.valueOf(descriptor.isHeuristicRollback()), "false");
		XMLUtil.constructSubtreeDefault(tmConfigTree, TM_RESOLUTION,
				String.valueOf(descriptor.getTMResolution()), "60000");

		// When nothing was written, xmlTree is left unchanged and is not even touched, so a null
		// xmlTree fails only when some setting has to be written.
		if (tmConfigTree.getElementCount() > 0)
			xmlTree.addElement(tmConfigTree);
	}

	/**
	 * Parses with Long.parseLong and turns any NumberFormatException, including the one a null
	 * value raises, into an XMLConverterException whose message starts with the element name, for
	 * example "period element must be long type : abc".
	 */
	public static long getLongValue(String value, String name)
			throws XMLConverterException {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(name
					+ " element must be long type : " + value);
		}
	}

	/**
	 * Same as getLongValue but for int: "2" gives 2, while "2.5" or a value beyond the int range
	 * gives "min element must be integer type : 2.5".
	 */
	public static int getIntegerValue(String value, String name)
			throws XMLConverterException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(name
					+ " element must be integer type : " + value);
		}
	}

	/**
	 * A null identity writes nothing; otherwise exactly one security-identity element is appended,
	 * whatever its children turn out to be.
	 */
	public static void constructSecurityIdentityTree(XMLTree xmlTree,
			SecurityIdentity securityIdentity)
	{
		if (securityIdentity == null)
		{
			return;
		}

		// constroctSecurityIdentityTree ---------------------------------------
		XMLTree securityIdentityTree = new XMLTree(SECURITY_IDENTITY);

		XMLUtil.constructSubtree(securityIdentityTree, DESCRIPTION,
				securityIdentity.getDescription());

		SecurityRole runAs = securityIdentity.getRunAsSpecifiedIdentity();

		// A null run-as role is encoded as an empty use-caller-identity element, which
		// getSecurityIdentity reads back as a null run-as role.
		if (runAs == null) {
			XMLTree useCallerIdentityTree = new XMLTree(USE_CALLER_IDENTITY);

			securityIdentityTree.addElement(useCallerIdentityTree);
		} else {
			// The role is written under run-as, the first element name getSecurityIdentity looks
			// for, so a written role is read back by that branch.
			XMLTree runAsSpecifiedIdentityTree = new XMLTree(RUN_AS);

			XMLUtil.constructSubtree(runAsSpecifiedIdentityTree, DESCRIPTION,
					runAs.getDescription());

			XMLUtil.constructSubtree(runAsSpecifiedIdentityTree, ROLE_NAME,
					runAs.getRoleName());

			securityIdentityTree.addElement(runAsSpecifiedIdentityTree);
		}

		xmlTree.addElement(securityIdentityTree);
	}

	/**
	 * Appends one env-entry element per array slot, in array order; a null array writes nothing,
	 * and each slot must be non-null because its getters are called directly.
	 */
	public static void constructEnvironTree(XMLTree xmlTree,
			EnvironEntry[] environEntries)
	{
		if (environEntries == null)
		{
			return;
		}

		for (int i = 0; i < environEntries.length; i++)
		{
			// constructEnvironTree --------------------------------------------
			XMLTree environTree = new XMLTree(ENV_ENTRY);
			XMLUtil.constructStrictSubtree(environTree, DESCRIPTION,
					environEntries[i].getDescription());
			XMLUtil.constructStrictSubtree(environTree, ENV_ENTRY_NAME,
					environEntries[i].getName());
			XMLUtil.constructStrictSubtree(environTree, ENV_ENTRY_TYPE,
					environEntries[i].getType());
			XMLUtil.constructStrictSubtree(environTree, ENV_ENTRY_VALUE,
					environEntries[i].getValue());

			// An entry whose four values all produced no child element is dropped instead of
			// leaving an empty env-entry.
			if (environTree.getElementCount() > 0)
				xmlTree.addElement(environTree);
		}
	}

	/**
	 * Writes ejb-local-ref elements; the descriptor's home becomes local-home and its remote value
	 * becomes local, matching how getEJBLocalReferences reads them back.
	 */
	public static void constructEJBLocalReferenceTree(XMLTree xmlTree,
			EJBReference ejbLocalRefs[])
	{
		if (ejbLocalRefs == null)
		{
			return;
		}

		for (int i = 0; i < ejbLocalRefs.length; i++)
		{
			XMLTree ejbRefTree = new XMLTree(EJB_LOCAL_REF);
			XMLUtil.constructStrictSubtree(ejbRefTree, DESCRIPTION,
					ejbLocalRefs[i].getDescription());

			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_NAME,
					ejbLocalRefs[i].getName());

			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_TYPE,
					ejbLocalRefs[i].getType());

			XMLUtil.constructStrictSubtree(ejbRefTree, LOCAL_HOME,
					ejbLocalRefs[i].getHome());

			// getRemote supplies the local interface here because EJBReference has no separate
			// field for it.
			XMLUtil.constructStrictSubtree(ejbRefTree, LOCAL,
					ejbLocalRefs[i].getRemote());

			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_LINK,
					ejbLocalRefs[i].getEJBLink());

			// An entry that produced no children is skipped rather than emitted empty.
			if (ejbRefTree.getElementCount() > 0)
				xmlTree.addElement(ejbRefTree);
		}
	}

	/**
	 * Writes one ejb-ref element per slot in order, with home and remote under their
	 * remote-reference names; a null array writes nothing.
	 */
	public static void constructEJBReferenceTree(XMLTree xmlTree,
			EJBReference ejbRefs[])
	{
		if (ejbRefs == null)
		{
			return;
		}

		for (int i = 0; i < ejbRefs.length; i++)
		{
			// constructEJBReferenceTree ---------------------------------------
			XMLTree ejbRefTree = new XMLTree(EJB_REF);
			XMLUtil.constructStrictSubtree(ejbRefTree, DESCRIPTION,
					ejbRefs[i].getDescription());

			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_NAME,
					ejbRefs[i].getName());

			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_REF_TYPE,
					ejbRefs[i].getType());

			XMLUtil.constructStrictSubtree(ejbRefTree, HOME,
					ejbRefs[i].getHome());

			XMLUtil.constructStrictSubtree(ejbRefTree, REMOTE,
					ejbRefs[i].getRemote());

			XMLUtil.constructStrictSubtree(ejbRefTree, EJB_LINK,
					ejbRefs[i].getEJBLink());

			if (ejbRefTree.getElementCount() > 0)
				xmlTree.addElement(ejbRefTree);
		}
	}

	/**
	 * Writes one resource-ref element per non-empty entry, mapping authority to res-auth and
	 * sharing scope to res-sharing-scope.
	 */
	public static void constructResourceRefTree(XMLTree xmlTree,
			ResourceReference[] resourceRefs)
	{
		if (resourceRefs == null)
		{
			return;
		}

		for (int i = 0; i < resourceRefs.length; i++)
		{
			// constructResourceRefTree ----------------------------------------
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
			{
				xmlTree.addElement(resourceRefTree);
			}
		}
	}

	/**
	 * Writes one resource-env-ref element per entry that yields at least one child; a null array
	 * writes nothing.
	 */
	public static void constructResourceEnvironRefTree(XMLTree xmlTree,
			ResourceEnvironReference[] resourceEnvironRefs)
	{
		if (resourceEnvironRefs == null)
		{
			return;
		}

		for (int i = 0; i < resourceEnvironRefs.length; i++)
		{
			// constructResourceEnvironRefTree ---------------------------------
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
	 * Unlike the reference writers, the icon element is attached once icon is non-null without
	 * checking for children, so an icon with no images may still produce an empty element, which
	 * getIconInfo reads as null.
	 */
	public static void constructIconTree(XMLTree xmlTree, IconInfo icon)
	{
		if (icon == null)
		{
			return;
		}

		// constructIconTree ---------------------------------------------------
		XMLTree iconTree = new XMLTree(ICON);
		XMLUtil.constructSubtree(iconTree, SMALL_ICON, icon.getSmallIcon());
		XMLUtil.constructSubtree(iconTree, LARGE_ICON, icon.getLargeIcon());

		xmlTree.addElement(iconTree);
	}

	/**
	 * Writes one security-role-ref element per slot and attaches each one without a child-count
	 * check, so every slot yields an element.
	 */
	public static void constructSecurityRoleRefTree(XMLTree xmlTree,
			SecurityRoleReference[] securityRoleRefs)
	{
		if (securityRoleRefs == null)
		{
			return;
		}

		for (int i = 0; i < securityRoleRefs.length; i++)
		{
			// constructSecurityRoleRefTree ------------------------------------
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
	 * Appends a new ConnectorProperty only when the list, the name and the value are all present
	 * and non-blank; otherwise it returns without changing the list, which is how absent optional
	 * elements stay out of the property vector.
	 */
	public static void setDBPropertyValue(Vector propertyList, String givenName, String value)
	{
		if (propertyList == null)
		{
			return;
		}
		if (givenName == null || givenName.trim().equals(""))
		{
			return;
		}
		if (value == null || value.trim().equals(""))
		{
			return;
		}
		ConnectorProperty citem = new ConnectorProperty();
		citem.setName(givenName);
		// PortNumber is the only reserved name typed as java.lang.Integer; the value is still
		// stored as the original string, and nothing here checks that it is numeric.
		if (givenName.equals(PR_PORT_NUMBER))
		{
			citem.setType("java.lang.Integer");
		}
		else
		{
			citem.setType("java.lang.String");
		}
		citem.setValue(value);
		// The property is appended, never replaced, so calling this twice with one name leaves two
		// entries, and getDBPropertyValue will return the first.
		propertyList.add(citem);
		return;
	}

	/**
	 * Scans the vector front to back and returns the value of the first ConnectorProperty whose
	 * name matches exactly, case included; null is returned for a null list, a null name or no
	 * match. Every element must be a ConnectorProperty or the cast fails.
	 */
	public static String getDBPropertyValue(Vector propertyList, String givenName)
	{
		if (propertyList == null)
		{
			return null;
		}
		if (givenName == null)
		{
			return null;
		}
		Enumeration enumeration = propertyList.elements();
		while (enumeration.hasMoreElements())
		{
			ConnectorProperty cp = (ConnectorProperty) enumeration.nextElement();
			String name = cp.getName();
			String value = cp.getValue();
			if (givenName.equals(name))
			{
				return value;
			}
		}
		return null;
	}

	/**
	 * Returns the properties whose names are not in the reserved-name table, in their original
	 * order; for entries named User and foo the result holds only foo. A null list gives null.
	 */
	public static Vector getDBMoreProperty(Vector propertyList)
	{
		if (propertyList == null)
		{
			return null;
		}
		// The removals go to a clone while the enumeration walks the original, so removing an
		// entry does not disturb the iteration; the clone is shallow, so the kept entries are the
		// same objects.
		Vector tmpList = (Vector) propertyList.clone();
		Enumeration enumeration = propertyList.elements();
		while (enumeration.hasMoreElements())
		{
			ConnectorProperty cp = (ConnectorProperty) enumeration.nextElement();
			String name = cp.getName();
			boolean isContained = false;
			// The scan does not stop at the first hit; it only sets the flag, so one reserved name
			// in the table is enough to drop the entry.
			for (int k = 0; k < dbReservedNames.length; k++)
			{
				if (dbReservedNames[k].equals(name))
				{
					isContained = true;
				}
			}
			if (isContained == true)
			{
				tmpList.remove(cp);
			}
		}
		return tmpList;
	}

	/**
	 * Writes one database element for a bound data source: identity, type and dedicated connection
	 * properties first, then a connection-pool element for every type except plain DataSource,
	 * then the remaining properties as generic property elements. Null dbInfo or xmlTree writes
	 * nothing.
	 */
	public static void constructDatabaseTree(XMLTree xmlTree, DBDSBindInfo dbInfo)
	{
		if (dbInfo == null)
		{
			return;
		}
		if (xmlTree == null)
		{
			return;
		}
		XMLTree databaseTree = new XMLTree(DATABASE);
		XMLUtil.constructSubtree(databaseTree, VENDOR, dbInfo.getVendor());
		XMLUtil.constructSubtree(databaseTree, EXPORT_NAME, dbInfo.getExportName());

		XMLUtil.constructSubtree(databaseTree, DATA_SOURCE_CLASS_NAME, dbInfo.getDataSourceClassName());
        String dbType = null;
		// The numeric type is turned into the exact names getDBDSBindInfo accepts; a value outside
		// 0 to 3 leaves dbType null, and that value is then passed on as the data-source-type.
		switch (dbInfo.getDataSourceType())
        {
		case 0:
		    dbType = "DataSource";
		    break;
		case 1:
		    dbType = "ConnectionPoolDataSource";
		    break;
		case 2:
		    dbType = "XADataSource";
		    break;
		case 3:
		    dbType = "LocalXADataSource";
		    break;
        default:
            break;
        }

		XMLUtil.constructSubtree(databaseTree, DATA_SOURCE_TYPE, dbType);

		Vector properties = dbInfo.properties;

		// Each dedicated element takes its value from the property vector by reserved name, so a
		// property missing from the vector gives a null value here.
		XMLUtil.constructStrictSubtree(databaseTree, DATABASE_NAME, getDBPropertyValue(properties, PR_DATABASE_NAME));

		XMLUtil.constructStrictSubtree(databaseTree, DATA_SOURCE_NAME, getDBPropertyValue(properties, PR_DATA_SOURCE_NAME));

		XMLUtil.constructStrictSubtree(databaseTree, SERVICE_NAME, getDBPropertyValue(properties, PR_SERVICE_NAME));

		XMLUtil.constructStrictSubtree(databaseTree, DESCRIPTION,
				getDBPropertyValue(properties, PR_DESCRIPTION));

		XMLUtil.constructStrictSubtree(databaseTree, NETWORK_PROTOCOL, getDBPropertyValue(properties, PR_NETWORK_PROTOCOL));

		// The password element is written only when a Password property exists; with encryption
		// enabled the value is first encoded with the descriptor's cipher algorithm, the same
		// algorithm getDBDSBindInfo later uses to decode it.
		String passwordValue = getDBPropertyValue(properties, PR_PASSWORD);
		String finalPassword = passwordValue;
		if (passwordValue != null)
		{
			if (dbInfo.isEncrypt())
			{
				finalPassword = Encryption.encode(
						dbInfo.getCipherAlgo(), passwordValue);
			}
			XMLUtil.constructStrictSubtree(databaseTree, PASSWORD, finalPassword);
		}

		// encryption = false is default default
		XMLUtil.constructSubtreeDefault(databaseTree, ENCRYPTION, String.valueOf(dbInfo.isEncrypt()), "false");
		XMLUtil.constructSubtreeDefault(databaseTree, AUTO_COMMIT, String.valueOf(dbInfo.getAutoCommitVal()), "true");
		XMLUtil.constructStrictSubtree(databaseTree, CIPHER_ALGORITHM, dbInfo.getCipherAlgo());
		XMLUtil.constructStrictSubtree(databaseTree, PORT_NUMBER, getDBPropertyValue(properties, PR_PORT_NUMBER));
		XMLUtil.constructStrictSubtree(databaseTree, SERVER_NAME, getDBPropertyValue(properties, PR_SERVER_NAME));
		XMLUtil.constructStrictSubtree(databaseTree, USER, getDBPropertyValue(properties, PR_USER));

		// getVendor must be non-null here because compareToIgnoreCase is called on it; only an
		// "oracle" vendor, in any letter case, gets a driver-type element, although reading
		// accepts driver-type for every vendor.
		if (dbInfo.getVendor().compareToIgnoreCase("oracle") == 0)
		{
			XMLUtil.constructStrictSubtree(databaseTree, DRIVER_TYPE, getDBPropertyValue(properties, PR_DRIVER_TYPE));
		}

		// plain DataSource has no connection pool
		if (dbInfo.getDataSourceType() == DBDSBindInfo.DS)
		{
			// pass
		}
		else
		{
			// Pool defaults 2, 10, 2 and 1800000 are the same strings fillConnectionPoolInfo falls
			// back to, so both sides assume the same pool when elements are left out.
			XMLTree connPoolTree = new XMLTree(CONNECTION_POOL);
			XMLTree poolTree = new XMLTree(POOLING);

			XMLUtil.constructSubtreeDefault(poolTree, MIN, String.valueOf(dbInfo
					.getMin()), "2");

			XMLUtil.constructSubtreeDefault(poolTree, MAX, String.valueOf(dbInfo
					.getMax()), "10");
			XMLUtil.constructSubtreeDefault(poolTree, STEP, String.valueOf(dbInfo
					.getStep()), "2");
			XMLUtil.constructSubtreeDefault(poolTree, PERIOD, String.valueOf(dbInfo
					.getResizingPeriod()), "1800000");

			if (poolTree.getElementCount() > 0)
			{
				connPoolTree.addElement(poolTree);
			}

			// The wait-free-connection block appears only while waiting is on, and then always
			// carries enable-wait set to true; a disabled wait is expressed by leaving the block
			// out.
			if (dbInfo.getWaiting() == true) // waiting for free connection.
			{
				XMLTree waitFreeConnTree = new XMLTree(
						WAIT_FOR_FREE_CONNECTION);

				XMLUtil.constructSubtree(waitFreeConnTree, ENABLE_WAIT, "true");

				XMLUtil.constructSubtreeDefault(waitFreeConnTree,
						WAITING_TIME, String.valueOf(dbInfo.getWaitingTime()),
						"10000");

				connPoolTree.addElement(waitFreeConnTree);
			}

			XMLUtil.constructSubtreeDefault(connPoolTree, OPERATION_TIMEOUT,
					String.valueOf(dbInfo.getOperationTO()), "30000");

			// XADataSource or LocalXADataSource
			if (dbInfo.getDataSourceType() == DBDSBindInfo.XADS
					|| dbInfo.getDataSourceType() == DBDSBindInfo.LOCALXADS)
			{
				if (dbInfo.isDelegationRequired() == true)
				{
					XMLUtil.constructSubtree(connPoolTree, DELEGATION_DATASOURCE, dbInfo.getNullTxDelegate());
				}
			}

			XMLUtil.constructSubtreeDefault(connPoolTree, MAX_USE_COUNT, String.valueOf(dbInfo.getMaxUseCount()), "0");

			// delegation-dba and its timeout go together; with DBA off neither is written, and the
			// reader then resets the timeout to -1.
			if (dbInfo.isDBARequired() == true)
			{
				XMLUtil.constructSubtree(connPoolTree, DELEGATION_DBA, dbInfo.getDBADelegate());
				XMLUtil.constructSubtreeDefault(connPoolTree, DBA_TO, String.valueOf(dbInfo.getDbaTO()), "-1");
			}

			// A blank or whitespace-only check query is left out rather than written as an empty
			// element.
			if (dbInfo.getCheckQuery() != null && !dbInfo.getCheckQuery().trim().equals(""))
			{
				XMLUtil.constructSubtree(connPoolTree, CHECK_QUERY, dbInfo.getCheckQuery());
			}

			XMLUtil.constructSubtreeDefault(connPoolTree, STMT_CACHING_SIZE, String.valueOf(dbInfo.getStmtCachingSize()), "-1");
			XMLUtil.constructSubtreeDefault(connPoolTree, STMT_FETCH_SIZE, String.valueOf(dbInfo.getFetchSize()), "-1");
			if (connPoolTree.getElementCount() > 0)
			{
				databaseTree.addElement(connPoolTree);
			}
		}

		// The reserved names were already written as dedicated elements above, so only the
		// remaining properties become generic property elements here.
		Vector otherProperties = getDBMoreProperty(properties);

		if (otherProperties != null && otherProperties.size() > 0)
		{
			Enumeration enumeration = otherProperties.elements();

			while (enumeration.hasMoreElements())
			{
				ConnectorProperty citem = (ConnectorProperty) enumeration.nextElement();

				XMLTree propertyTree = new XMLTree(PROPERTY);
				XMLUtil.constructSubtree(propertyTree, NAME, citem.getName());
				XMLUtil.constructSubtree(propertyTree, TYPE, citem.getType());
				XMLUtil.constructSubtree(propertyTree, VALUE, citem.getValue());

				// The property element is built for every entry but attached only when its value
				// is non-blank, matching the reader, which skips blank values anyway.
				if (citem.getValue() != null && !citem.getValue().trim().equals(""))
				{
					databaseTree.addElement(propertyTree);
				}
			}
		}
		xmlTree.addElement(databaseTree);
		return;
	}

	/**
	 * Reads a DBDSBindInfo from the database element.
	 */
	public static DBDSBindInfo getDBDSBindInfo(XMLTree databaseTree)
			throws XMLConverterException
	{

		// A null tree gives null, not an empty descriptor.
		if (databaseTree == null)
		{
			return null;
		}
		DBDSBindInfo dbInfo = new DBDSBindInfo();

		// vendor
		String vendor = XMLUtil.getSubtreeValue(databaseTree, VENDOR);

		// Vendor, export-name and data-source-type are required; a missing one raises code 5107
		// with the element name and ERROR1, and reading stops there.
		if (vendor != null)
		{
			dbInfo.setVendor(vendor);
		}
		else
		{
			throw new XMLConverterException(5107, new String[] { VENDOR, ERROR1});
		}

		// export-name (required string)
		String exportName = XMLUtil.getSubtreeValue(databaseTree, EXPORT_NAME);
		if (exportName != null)
		{
			dbInfo.setExportName(exportName);
		}
		else
		{
			throw new XMLConverterException(5107, new String[] { EXPORT_NAME,
					ERROR1});
		}

		// data-source-type (required string)
		String dataSourceType = XMLUtil.getSubtreeValue(databaseTree,
				DATA_SOURCE_TYPE);
		if (dataSourceType == null)
		{
			throw new XMLConverterException(5107, new String[] {
					DATA_SOURCE_TYPE, ERROR1});
		}

		// The type name is matched ignoring letter case, so "xadatasource" also selects XADS; any
		// other name raises ERROR2.
		if (dataSourceType.compareToIgnoreCase("DataSource") == 0)
		{
			dbInfo.setDataSourceType(DBDSBindInfo.DS);
		}
		else if (dataSourceType.compareToIgnoreCase("ConnectionPoolDataSource") == 0)
		{
			dbInfo.setDataSourceType(DBDSBindInfo.CPDS);
		}
		else if (dataSourceType.compareToIgnoreCase("XADataSource") == 0)
		{
			dbInfo.setDataSourceType(DBDSBindInfo.XADS);
		}
		else if (dataSourceType.compareToIgnoreCase("LocalXADataSource") == 0)
		{
			dbInfo.setDataSourceType(DBDSBindInfo.LOCALXADS);
		}
		else
		{
			throw new XMLConverterException(5107, new String[] {
					DATA_SOURCE_TYPE, ERROR2});
		}

		String autoCommit = XMLUtil.getSubtreeValueDefault(databaseTree, AUTO_COMMIT, "true");
		// Boolean.valueOf yields TRUE only for "true" in any letter case, so an unreadable
		// auto-commit value becomes false.
		dbInfo.setAutoCommit(Boolean.valueOf(autoCommit));

		// encryption (optional boolean) default value is false
		String encryption = XMLUtil.getSubtreeValueDefault(databaseTree, ENCRYPTION, "false");
		// The encryption flag and the cipher algorithm must be set before the password is read
		// further down, because the decode step depends on both.
		dbInfo.setEncrypt(Boolean.valueOf(encryption).booleanValue());

		// cipher-algorithm (optional string)
		String cipherAlgo = XMLUtil.getSubtreeValue(databaseTree, CIPHER_ALGORITHM);
		if (cipherAlgo != null)
		{
			dbInfo.setCipherAlgo(cipherAlgo);
		}

		// Pool settings are read only for pooled types; a plain DataSource ignores any
		// connection-pool element in the file.
		if (dbInfo.getDataSourceType() != DBDSBindInfo.DS)
		{
			fillConnectionPoolInfo(dbInfo, databaseTree);
		}

		// data-source-class-name (optional string)
		String dataSourceClassName = XMLUtil.getSubtreeValue(databaseTree, DATA_SOURCE_CLASS_NAME);
		if (dataSourceClassName != null)
		{
			dbInfo.setDataSourceClassName(dataSourceClassName);
		}
		// -----------------------------------------------------------------------;
		Vector newProperty = new Vector();

		// database-name (optional string, not required)
		String databaseName = XMLUtil
				.getSubtreeValue(databaseTree, DATABASE_NAME);

		setDBPropertyValue(newProperty, PR_DATABASE_NAME, databaseName);

		// data-source-name (optional string, not required)
		String dataSourceName = XMLUtil.getSubtreeValue(databaseTree, DATA_SOURCE_NAME);

		setDBPropertyValue(newProperty, PR_DATA_SOURCE_NAME, dataSourceName);

		// service-name (optional string, not required)
		String serviceName = XMLUtil.getSubtreeValue(databaseTree, SERVICE_NAME);

		setDBPropertyValue(newProperty, PR_SERVICE_NAME, serviceName);

		// description (optional string, not required)
		String description = XMLUtil.getSubtreeValue(databaseTree, DESCRIPTION);

		setDBPropertyValue(newProperty, PR_DESCRIPTION, description);

		// network-protocol (optional string, not required)
		String networkProtocol = XMLUtil.getSubtreeValue(databaseTree,
				NETWORK_PROTOCOL);

		setDBPropertyValue(newProperty, PR_NETWORK_PROTOCOL, networkProtocol);

		// password, decoded when encryption is set
		String password = XMLUtil.getSubtreeValue(databaseTree, PASSWORD);
		String finalPassword = password;
		// Decoding runs only when encryption is on. If it fails with no password element present,
		// the error is only printed and finalPassword stays null, so no Password property is
		// added; with a password present, the failure becomes ERROR2.
		if (dbInfo.isEncrypt())
			try
			{
				finalPassword = Encryption
						.decode(dbInfo.getCipherAlgo(), password);
			}
			catch (JeusException e)
			{
				System.out.println(e.getMessage());
				if (password != null)
				{
					throw new XMLConverterException(5107, new String[] { PASSWORD, ERROR2 });
				}
			}
		setDBPropertyValue(newProperty, PR_PASSWORD, finalPassword);

		// port-number (optional string, not required)
		String portNum = XMLUtil.getSubtreeValue(databaseTree, PORT_NUMBER);

		// The port number is stored as a string and typed java.lang.Integer by setDBPropertyValue;
		// it is not parsed here, so a non-numeric port is not rejected.
		setDBPropertyValue(newProperty, PR_PORT_NUMBER, portNum);
		// server-name (optional string, not required)
		String serverName = XMLUtil.getSubtreeValue(databaseTree, SERVER_NAME);

		setDBPropertyValue(newProperty, PR_SERVER_NAME, serverName);
		// user (optional string, not required)
		String user = XMLUtil.getSubtreeValue(databaseTree, USER);

		setDBPropertyValue(newProperty, PR_USER, user);

		// driver-type (optional string, not required)
		String driverType = XMLUtil.getSubtreeValue(databaseTree, DRIVER_TYPE);
		// driver-type is read for every vendor, even though constructDatabaseTree writes it only
		// for oracle.
		setDBPropertyValue(newProperty, PR_DRIVER_TYPE, driverType);

		// property
		Vector propertyTrees = databaseTree.getElements(PROPERTY);

		if (propertyTrees != null)
		{
			Enumeration enumeration = propertyTrees.elements();

			while (enumeration.hasMoreElements())
			{
				XMLTree propertyTree = (XMLTree) enumeration.nextElement();
				String name = XMLUtil.getSubtreeValue(propertyTree, NAME);
				String type = XMLUtil.getSubtreeValue(propertyTree, TYPE);
				String value = XMLUtil.getSubtreeValue(propertyTree, VALUE);

				// Generic properties need a non-blank name and value; the type is copied as found
				// and may be null. A property named like a reserved key, such as User, is appended
				// after the dedicated one, so getDBPropertyValue still returns the dedicated
				// element's value.
				if (name != null && !name.trim().equals("") && value != null
						&& !value.trim().equals(""))
				{
					ConnectorProperty pitem = new ConnectorProperty();
					pitem.setName(name);
					pitem.setType(type);
					pitem.setValue(value);
					newProperty.add(pitem);
				}
			}
		}
		// The old property vector is replaced, not merged, so the descriptor holds only what this
		// tree contains.
		dbInfo.properties = newProperty;
		// ----------------------------------------------------------------------------------------------
		return dbInfo;
	}

	/**
	 * fillConnectionPoolInfo
	 */
	public static void fillConnectionPoolInfo(DBDSBindInfo dbInfo,
			XMLTree databaseTree) throws XMLConverterException
	{
		// Without a connection-pool element nothing is changed and the descriptor keeps its own
		// defaults for every pool field.
		XMLTree connPoolTree = databaseTree.getFirstElement(CONNECTION_POOL);

		if (connPoolTree != null)
		{
			// connection-pool
			XMLTree poolingTree = connPoolTree.getFirstElement(POOLING);

			// The four pooling values are read only when a pooling element exists; each falls back
			// to the default string constructDatabaseTree uses when writing.
			if (poolingTree != null)
			{
				int min;
				String minPoolSize = XMLUtil.getSubtreeValueDefault(poolingTree, MIN, "2");

				// These null branches raise ERROR1 only if the default-aware helper yields null; a
				// present but non-numeric value raises ERROR2 instead.
				if (minPoolSize == null)
				{
					throw new XMLConverterException(5107, new String[] { MIN, ERROR1 });
				}
				else
				{
					try
					{
						min = Integer.parseInt(minPoolSize);
						dbInfo.setMin(min);
					}
					catch (NumberFormatException ex)
					{
						throw new XMLConverterException(5107, new String[] { MIN, ERROR2 });
					}
				}
				String maxPoolSize = XMLUtil.getSubtreeValueDefault(poolingTree, MAX, "10");
				if (maxPoolSize == null)
				{
					throw new XMLConverterException(5107, new String[] { MAX, ERROR1 });
				}
				else
				{
					// Unlike min, step and period, a bad max goes through getIntegerValue, so its
					// error carries a plain message instead of code 5107.
					int max = getIntegerValue(maxPoolSize, MAX);
					dbInfo.setMax(max);
				}

				int step;
				String increasingStep = XMLUtil.getSubtreeValueDefault(poolingTree, STEP, "2");
				if (increasingStep == null)
				{
					throw new XMLConverterException(5107, new String[] { STEP, ERROR1 });
				}
				else
				{
					try
					{
						step = Integer.parseInt(increasingStep);
						dbInfo.setStep(step);
					}
					catch (NumberFormatException ex)
					{
						throw new XMLConverterException(5107, new String[] { STEP, ERROR2 });
					}
				}

				long period = 0;
				String resizingPeriod = XMLUtil.getSubtreeValueDefault(poolingTree, PERIOD, "1800000");

				if (resizingPeriod == null)
				{
					throw new XMLConverterException("period element must be defined");
				}
				else
				{
					try
					{
						// Long.valueOf accepts only whole numbers, so "1800000" gives 1800000L,
						// while "30m" raises ERROR2 for period.
						period = (Long.valueOf(resizingPeriod)).longValue();
						dbInfo.setResizingPeriod(period);
					}
					catch (NumberFormatException ex)
					{
						throw new XMLConverterException(5107, new String[] { PERIOD, ERROR2 });
					}
				}
			}

			// operation-to (in millis) optional
			// default = 30000
			int operationTO;
			// operation-to falls back to "30000", which matches the writer's default; a
			// non-integer value raises ERROR2.
			String operationTimeout = XMLUtil.getSubtreeValueDefault(connPoolTree, OPERATION_TIMEOUT, "30000");

			if (operationTimeout != null)
			{
				try
				{
					operationTO = Integer.parseInt(operationTimeout);
					dbInfo.setOperationTO(operationTO);
				}
				catch (NumberFormatException ex)
				{
					throw new XMLConverterException(5107, new String[] { OPERATION_TIMEOUT, ERROR2 });
				}
			}

			long time = 0;

			// wait-free-connection
			XMLTree waitFreeConnTree = connPoolTree
					.getFirstElement(WAIT_FOR_FREE_CONNECTION);

			if (waitFreeConnTree != null)
			{
				// enable-wait
				String enableWait = XMLUtil.getSubtreeValueDefault(
						waitFreeConnTree, ENABLE_WAIT, "false");
				// Only "true", ignoring letter case, turns waiting on; any other value leaves the
				// flag as it was, because this branch never sets it to false.
				if (enableWait.compareToIgnoreCase("true") == 0)
				{
					dbInfo.setWaiting(true);
				}
				// wait-time (in millis, optional, default = 10000)
				String waitingTime = XMLUtil.getSubtreeValueDefault(
						waitFreeConnTree, WAITING_TIME, "10000");

				// wait-time is parsed whenever the wait block exists, even with enable-wait false,
				// so a bad wait-time still fails the whole read.
				if (waitingTime == null)
				{
					throw new XMLConverterException(5107, new String[] {
							WAITING_TIME, ERROR1 });
				}
				else
				{
					try
					{
						time = Long.valueOf(waitingTime).longValue();
						dbInfo.setWaitingTime(time);
					}
					catch (NumberFormatException ex)
					{
						throw new XMLConverterException(5107, new String[] {
								WAITING_TIME, ERROR2 });
					}
				}
			}
			else
			{
				dbInfo.setWaiting(false);
			}

			// delegation-datasource (optional string,notrequired)
			String delegationDatasource = XMLUtil.getSubtreeValue(connPoolTree, DELEGATION_DATASOURCE);

			// The mere presence of delegation-datasource turns delegation on; without it the flag
			// is cleared and the delegate becomes an empty string.
			if (delegationDatasource != null)
			{
				dbInfo.setDelegationRequired(true);
				dbInfo.setNullTxDelegate(delegationDatasource);
			}
			else
			{
				dbInfo.setDelegationRequired(false);
				dbInfo.setNullTxDelegate(new String(""));
			}

			// max-use-count (default is 0)
			String maxUseCount = XMLUtil.getSubtreeValueDefault(connPoolTree, MAX_USE_COUNT, "0");

			// A non-numeric max-use-count is not an error: the value silently falls back to 0, the
			// same as the default.
			try
			{
				int maxUseCountInt = Integer.parseInt(maxUseCount);
				dbInfo.setMaxUseCount(maxUseCountInt);
			}
			catch (NumberFormatException ne)
			{
				dbInfo.setMaxUseCount(0);
			}

			// delegation-dba (optional string,notrequired) and dba-timeout
			String delegationDBA = XMLUtil.getSubtreeValue(connPoolTree, DELEGATION_DBA);
			String dbaTO = XMLUtil.getSubtreeValueDefault(connPoolTree, DBA_TO, "-1");
			// The DBA timeout is kept only together with delegation-dba; a bad timeout is ignored
			// and the descriptor's previous value stays, while an absent delegate resets the
			// timeout to -1.
			if (delegationDBA != null)
			{
				dbInfo.setDBARequired(true);
				dbInfo.setDBADelegate(delegationDBA);
				try
				{
					int dbaToValue = Integer.parseInt(dbaTO);
					dbInfo.setDbaTO(dbaToValue);
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				dbInfo.setDBARequired(false);
				dbInfo.setDBADelegate(new String(""));
				dbInfo.setDbaTO(-1);
			}

			// check-query
			String queryString = XMLUtil.getSubtreeValue(connPoolTree, CHECK_QUERY);
			if (queryString != null)
			{
				dbInfo.setCheckQuery(queryString);
			}

			// stmt-caching-size
			String stmtCaching = XMLUtil.getSubtreeValue(connPoolTree, STMT_CACHING_SIZE);
			// The statement cache and fetch sizes are optional, and a value that fails to parse is
			// ignored, so the descriptor keeps its existing value for that field.
			if (stmtCaching != null)
			{
				try
				{
					int cacheSize = Integer.parseInt(stmtCaching);
					dbInfo.setStmtCachingSize(cacheSize);
				}
				catch (NumberFormatException ne)
				{
				}
			}

			// stmt-fetch-size
			String stmtFetchSize = XMLUtil.getSubtreeValue(connPoolTree, STMT_FETCH_SIZE);
			if (stmtFetchSize != null)
			{
				try
				{
					int fetchSize = Integer.parseInt(stmtFetchSize);
					dbInfo.setFetchSize(fetchSize);
				}
				catch (NumberFormatException ne)
				{
				}
			}
		}
	}

	/**
	 * getIconInfo (optional): returns null if the icon element is missing
	 * or has neither a small nor a large icon.
	 */
	public static IconInfo getIconInfo(XMLTree xmlTree)
	{
		// Reads only the first icon element; an icon with neither small nor large image gives
		// null, so an icon written with both values null reads back as null.
		String smallIcon;
		String largeIcon;
		IconInfo icon;

		XMLTree iconTree = xmlTree.getFirstElement(ICON);

		if (iconTree == null)
		{
			return null;
		}

		smallIcon = XMLUtil.getSubtreeValue(iconTree, SMALL_ICON);
		largeIcon = XMLUtil.getSubtreeValue(iconTree, LARGE_ICON);
		if (smallIcon == null && largeIcon == null)
		{
			return null;
		}
		else
		{
			icon = new IconInfo(smallIcon, largeIcon);
		}

		return icon;
	}

	/**
	 * getEnviron entries: env-entry
	 */
	static public EnvironEntry[] getEnvironEntries(XMLTree xmlTree) {
		// A count of zero yields null rather than an empty array, so callers must check for null;
		// otherwise each env-entry becomes one EnvironEntry in document order, with absent
		// children left as null values.
		int size;
		Vector environEntryTrees = xmlTree.getElements(ENV_ENTRY);

		size = environEntryTrees.size();

		if (size == 0) {
			return null;
		}
		else
		{
			EnvironEntry[] environEntries = new EnvironEntry[size];
			for (int i = 0; i < size; i++)
			{
				XMLTree environEntryTree = (XMLTree) environEntryTrees.get(i);

				EnvironEntry environEntry = new EnvironEntry();
				environEntry.setDescription(XMLUtil.getSubtreeValue(environEntryTree,
						DESCRIPTION));
				environEntry.setName(XMLUtil.getSubtreeValue(environEntryTree,
						ENV_ENTRY_NAME));
				environEntry.setType(XMLUtil.getSubtreeValue(environEntryTree,
						ENV_ENTRY_TYPE));
				environEntry.setValue(XMLUtil.getSubtreeValue(environEntryTree,
						ENV_ENTRY_VALUE));
				environEntries[i] = environEntry;
			}
			return environEntries;
		}
	}

	/**
	 * getEJBLocalReferences: ejb-local-ref
	 */
	static public EJBReference[] getEJBLocalReferences(XMLTree xmlTree)
	{
		// Reads ejb-local-ref elements in document order; local-home fills home and local fills
		// remote, the reverse of the mapping constructEJBLocalReferenceTree writes. No elements
		// gives null.
		int size;
		Vector ejbLocalRefTrees = xmlTree.getElements(EJB_LOCAL_REF);

		size = ejbLocalRefTrees.size();
		if (size == 0)
		{
			return null;
		}
		else
		{
			EJBReference[] ejbLocalRefs = new EJBReference[size];
			for (int i = 0; i < size; i++)
			{
				XMLTree ejbLocalRefTree = (XMLTree) ejbLocalRefTrees.get(i);

				EJBReference ejbLocalRef = new EJBReference();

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

	/**
	 * getEJBReferences: ejb-ref
	 */
	static public EJBReference[] getEJBReferences(XMLTree xmlTree) {
		// Reads ejb-ref elements in document order into EJBReference objects; missing children
		// become null fields, and no elements at all gives null.
		int size;
		Vector ejbRefTrees = xmlTree.getElements(EJB_REF);

		size = ejbRefTrees.size();
		if (size == 0)
		{
			return null;

		} else {
			EJBReference[] ejbRefs = new EJBReference[size];
			for (int i = 0; i < size; i++)
			{
				XMLTree ejbRefTree = (XMLTree) ejbRefTrees.get(i);

				EJBReference ejbRef = new EJBReference();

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

	/**
	 * getResourceReferences: resource-ref
	 */
	static public ResourceReference[] getResourceReferences(XMLTree xmlTree)
	{
		// Reads resource-ref elements in document order, filling authority from res-auth and
		// sharing scope from res-sharing-scope; no elements gives null instead of an empty array.
		int size;
		Vector resourceRefTrees = xmlTree.getElements(RESOURCE_REF);

		size = resourceRefTrees.size();
		if (size == 0)
		{
			return null;
		}
		else
		{
			ResourceReference[] resourceRefs = new ResourceReference[size];
			for (int i = 0; i < size; i++)
			{
				XMLTree resourceRefTree = (XMLTree) resourceRefTrees.get(i);

				ResourceReference resourceRef = new ResourceReference();
				resourceRef.setDescription(XMLUtil.getSubtreeValue(resourceRefTree, DESCRIPTION));
				resourceRef.setName(XMLUtil.getSubtreeValue(resourceRefTree, RES_REF_NAME));
				resourceRef.setType(XMLUtil.getSubtreeValue(resourceRefTree, RES_TYPE));
				resourceRef.setAuthority(XMLUtil.getSubtreeValue(resourceRefTree, RES_AUTH));
				resourceRef.setSharingScope(XMLUtil.getSubtreeValue(resourceRefTree, RES_SHARING_SCOPE));

				resourceRefs[i] = resourceRef;
			}
			return resourceRefs;
		}
	}

	/**
	 * Reads resource-env-ref elements into descriptors with description, name and type, in
	 * document order; no elements gives null.
	 */
	static public ResourceEnvironReference[] getResourceEnvironReferences(XMLTree xmlTree) {
		int size;
		Vector resourceEnvRefTrees = xmlTree
				.getElements(RESOURCE_ENV_REF);

		size = resourceEnvRefTrees.size();
		if (size == 0)
		{
			return null;
		}
		else
		{
			ResourceEnvironReference[] resourceEnvRefs = new ResourceEnvironReference[size];
			for (int i = 0; i < size; i++) {
				XMLTree resourceEnvRefTree = (XMLTree) resourceEnvRefTrees.get(i);
				ResourceEnvironReference resourceEnvRef = new ResourceEnvironReference();
				resourceEnvRef.setDescription(XMLUtil.getSubtreeValue(resourceEnvRefTree, DESCRIPTION));
				resourceEnvRef.setName(XMLUtil.getSubtreeValue(resourceEnvRefTree, RESOURCE_ENV_REF_NAME));
				resourceEnvRef.setType(XMLUtil.getSubtreeValue(resourceEnvRefTree, RESOURCE_ENV_REF_TYPE));
				resourceEnvRefs[i] = resourceEnvRef;
			}
			return resourceEnvRefs;
		}
	}

	/**
	 * Writes one security-role element per slot, each attached without a child-count check; a null
	 * array writes nothing.
	 */
	public static void constructSecurityRoleTree(XMLTree xmlTree,
			SecurityRole[]  securityRoles)
	{
		if (securityRoles == null)
		{
			return;
		}
		for (int i = 0; i < securityRoles.length; i++)
		{
			// constructSecurityRoleTree ---------------------------------------
			XMLTree securityRoleTree = new XMLTree(SECURITY_ROLE);
			XMLUtil.constructSubtree(securityRoleTree, DESCRIPTION,
					securityRoles[i].getDescription());
			XMLUtil.constructSubtree(securityRoleTree, ROLE_NAME,
					securityRoles[i].getRoleName());
			xmlTree.addElement(securityRoleTree);
		}
	}

	/**
	 * Reads the security-identity element. use-caller-identity leaves the
	 * run-as identity null; otherwise run-as, then run-as-specified-identity,
	 * gives the run-as role.
	 */
	public static SecurityIdentity getSecurityIdentity(XMLTree xmlTree)
	{
		// No security-identity element gives null; otherwise an identity is always returned, even
		// when none of the expected child elements is found.
		XMLTree securityIdentityTree = xmlTree.getFirstElement(SECURITY_IDENTITY);

		if (securityIdentityTree == null)
		{
			return null;
		}
		SecurityIdentity securityIdentity = new SecurityIdentity();
		securityIdentity.setDescription(XMLUtil.getSubtreeValue(securityIdentityTree, DESCRIPTION));

		XMLTree useCallerIdentityTree = securityIdentityTree
				.getFirstElement(USE_CALLER_IDENTITY);

		// use-caller-identity wins over any run-as element present beside it, and leaves the
		// run-as role null.
		if (useCallerIdentityTree != null)
		{
			securityIdentity.setRunAsSpecifiedIdentity(null);
		}
		else
		{
			XMLTree runAsSpecifiedIdentityTree = securityIdentityTree
					.getFirstElement(RUN_AS);

			// run-as is tried first because constructSecurityIdentityTree writes that name;
			// run-as-specified-identity is read only when run-as is missing.
			if (runAsSpecifiedIdentityTree != null)
			{
				SecurityRole runAs = new SecurityRole();
				runAs.setDescription(XMLUtil.getSubtreeValue(
						runAsSpecifiedIdentityTree, DESCRIPTION));
				runAs.setRoleName(XMLUtil.getSubtreeValue(
						runAsSpecifiedIdentityTree, ROLE_NAME));
				securityIdentity.setRunAsSpecifiedIdentity(runAs);
				return securityIdentity;
			}
			else
			{
				XMLTree runAsSpecifiedIdentityTree2 = securityIdentityTree
						.getFirstElement(RUN_AS_SPECIFIED_IDENTITY);

				// If neither run-as form is present, the run-as role is never set and stays at the
				// SecurityIdentity default.
				if (runAsSpecifiedIdentityTree2 != null)
				{
					SecurityRole runAs = new SecurityRole();
					runAs.setDescription(XMLUtil.getSubtreeValue(
							runAsSpecifiedIdentityTree2, DESCRIPTION));
					runAs.setRoleName(XMLUtil.getSubtreeValue(
							runAsSpecifiedIdentityTree2, ROLE_NAME));
					securityIdentity.setRunAsSpecifiedIdentity(runAs);
				}
			}
		}
		return securityIdentity;
	}

	/*
	 * getAllSecurityRoleRefs
	 */
	public static SecurityRoleReference[] getSecurityRoleReferences(
			XMLTree xmlTree)
	{
		// Reads security-role-ref elements in document order, with the description, role name and
		// role link of each; no elements gives null.
		int size;
		Vector securityRoleRefTrees = xmlTree.getElements(SECURITY_ROLE_REF);
		size = securityRoleRefTrees.size();

		if (size == 0) {
			return null;
		}
		else
		{
			SecurityRoleReference[] securityRoleRefs = new SecurityRoleReference[size];

			for (int i = 0; i < size; i++)
			{
				XMLTree securityRoleRefTree = (XMLTree) securityRoleRefTrees
						.get(i);

				SecurityRoleReference securityRoleRef = new SecurityRoleReference();
				securityRoleRef.setDescription(XMLUtil.getSubtreeValue(securityRoleRefTree, DESCRIPTION));
				securityRoleRef.setRoleName(XMLUtil.getSubtreeValue(securityRoleRefTree, ROLE_NAME));
				securityRoleRef.setRoleLink(XMLUtil.getSubtreeValue(securityRoleRefTree, ROLE_LINK));

				securityRoleRefs[i] = securityRoleRef;
			}
			return securityRoleRefs;
		}
	}

	/**
	 * getAllSecurityRoles
	 */
	public static SecurityRole[] getSecurityRoles(XMLTree xmlTree)
	{
		// Reads security-role elements in document order into SecurityRole objects with a
		// description and role name; no elements gives null.
		int size;
		Vector securityRoleTrees = xmlTree
				.getElements(SECURITY_ROLE);

		size = securityRoleTrees.size();
		if (size == 0) {
			return null;
		} else {
			SecurityRole[] securityRoles = new SecurityRole[size];
			for (int i = 0; i < size; i++)
			{
				XMLTree securityRoleTree = (XMLTree) securityRoleTrees.get(i);

				SecurityRole securityRole = new SecurityRole();
				securityRole.setDescription(XMLUtil.getSubtreeValue(securityRoleTree, DESCRIPTION));
				securityRole.setRoleName(XMLUtil.getSubtreeValue(securityRoleTree, ROLE_NAME));

				securityRoles[i] = securityRole;
			}
			return securityRoles;
		}
	}

	/**
	 * Maps 0, 1 and 2 to the targets stdout, file and stdout:file; any other value writes no
	 * target element at all.
	 */
	public static void constructLogDestination( XMLTree logTree, int logDestination)
	{
		if (logDestination == 0) {
			XMLUtil.constructSubtree(logTree, TARGET, "stdout");
		} else if (logDestination == 1) {
			XMLUtil.constructSubtree(logTree, TARGET, "file");
		} else if (logDestination == 2) {
			XMLUtil.constructSubtree(logTree, TARGET, "stdout:file");
		}
	}

	/**
	 * Reverses constructLogDestination, ignoring letter case: a null tree, a missing target or
	 * "stdout" give 0, "file" gives 1, and every other string gives 2, so "stdout:file" gives 2
	 * but so does an unknown value such as "stderr".
	 */
	public static int getLogDestination(XMLTree logTree)
	{

		if (logTree != null)
		{
			String target = XMLUtil.getSubtreeValue(logTree, TARGET);

			if (target == null)
			{
				return 0;
			} else if (target.compareToIgnoreCase("file") == 0)
			{
				return 1;
			} else if (target.compareToIgnoreCase("stdout") == 0) {
				return 0;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}
}
