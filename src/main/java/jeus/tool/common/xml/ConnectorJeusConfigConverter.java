/*
 * Converts connector source settings between a JeusSystemConfig and an XMLTree, in both
 * directions. Writing walks the config's connector descriptors and builds one ConnectorSource
 * element with a Connector child per descriptor, plus nested pool, wait and property elements.
 * Reading does the reverse: it builds a descriptor from each Connector element and stores the new
 * list back in the config. Both directions share the config field, which the second constructor
 * replaces and the reading path creates when it is null. Transaction support is mapped between the
 * integer codes 0, 1 and 2 and the strings NoTransaction, LocalTransaction and XATransaction.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.tool.admin.config.JeusSystemConfig;

public class ConnectorJeusConfigConverter {
	/**
	 * Reason texts passed with error code 5098 as the second array entry, after the name of the
	 * offending element.
	 */
	public static final String ERROR1 = "setting required";
	public static final String ERROR2 = "wrong type of value";
	public static final String ERROR3 = "setting duplicated";

	public static final String CONNECTOR_SOURCE = "ConnectorSource";
	public static final String CONNECTOR = "Connector";
	public static final String RAR_NAME = "RarName";
	public static final String EXPORT_NAME = "ExportName";
	public static final String FAST_DEPLOY = "FastDeploy";
	public static final String MANAGED_CONNECTION_FACTORY_CLASS_NAME = "ManagedConnectionFactoryClassName";
	public static final String CONNECTION_INTERFACE_NAME = "ConnectionInterfaceName";
	public static final String TRANSACTION_SUPPORT = "TransactionSupport";
	public static final String TRANSACTION_TYPE_XA = "XATransaction";
	public static final String TRANSACTION_TYPE_NO = "NoTransaction";
	public static final String TRANSACTION_TYPE_LOCAL = "LocalTransaction";
	public static final String REAUTHENTICATION_SUPPORT = "ReauthenticationSupport";
	public static final String USER = "User";
	public static final String PASSWORD = "Password";
	public static final String CONNECTION_POOL = "ConnectorConnectionPool";
	public static final String MAX_POOL_SIZE = "MaxPoolSize";
	public static final String RESIZING_PERIOD = "ResizingPeriod";
	public static final String WAIT_FOR_FREE_CONNECTION = "WaitForFreeConnection";
	public static final String WAITING_TIME = "WaitingTime";
	public static final String PROPERTY = "Property";
	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String VALUE = "Value";
	public static final String AUTHENTICATION_INFO = "AuthenticationInfo";
	public static final String MECHANISM_TYPE = "MechanismType";
	public static final String CREDENTIAL_INTERFACE = "CredentialInterface";

	/**
	 * Shared by both directions: written from by constructXMLTree and filled in by
	 * fillJeusSystemDescriptor.
	 */
	JeusSystemConfig config = new JeusSystemConfig();

	public ConnectorJeusConfigConverter() {
	}

	public ConnectorJeusConfigConverter(JeusSystemConfig aConfig) {
		config = aConfig;
	}

	/**
	 * Does nothing unless the root is named JeusSystemConfig, and returns silently rather than
	 * throwing. ConnectorSource is attached only if it gained children, so an empty descriptor
	 * vector adds no element.
	 */
	public void constructXMLTree(XMLTree xmlTree) {
		if (!xmlTree.getName().equals("JeusSystemConfig"))
			return;
		if (config == null)
			return;

		Vector connectorSources = config.getConnectorSources();
		if (connectorSources == null)
			return;
		XMLTree connectorSourceTree = new XMLTree(CONNECTOR_SOURCE);

		Enumeration enumeration = connectorSources.elements();
		while (enumeration.hasMoreElements()) {
			// Every entry of the vector must be a ConnectorDescriptor, or the cast throws
			// ClassCastException.
			ConnectorDescriptor connectorInfo = (ConnectorDescriptor) enumeration
					.nextElement();
			constructConnectorTree(connectorSourceTree, connectorInfo);
		}

		if (connectorSourceTree.getElementCount() > 0)
			xmlTree.addElement(connectorSourceTree);
	}

	/**
	 * Appends one Connector element to the given parent. A null descriptor or a null parent makes
	 * it return without adding anything.
	 */
	public void constructConnectorTree(XMLTree connectorSourceTree,
			ConnectorDescriptor connectorInfo) {
		if (connectorInfo == null)
			return;
		if (connectorSourceTree == null)
			return;
		XMLTree connectorTree = new XMLTree(CONNECTOR);

		// <RarName>
		XMLUtil.constructSubtree(connectorTree, RAR_NAME, connectorInfo
				.getRarName());

		// <ExportName>
		XMLUtil.constructSubtree(connectorTree, EXPORT_NAME, connectorInfo
				.getExportName());

		// <FastDeploy>
		XMLUtil.constructSubtreeDefault(connectorTree, FAST_DEPLOY,
				String.valueOf(connectorInfo.isFastDeploy()), "false");

		// <TransactionSupport>: 2 = XA, 1 = local, anything else = none
		String transactionType = TRANSACTION_TYPE_NO;
		// For example, a code of 2 gives XATransaction and 1 gives LocalTransaction, while 0 or
		// any other number such as 3 falls through to NoTransaction.
		if (connectorInfo.getTransactionSupport() == 2) {
			transactionType = TRANSACTION_TYPE_XA;
		} else if (connectorInfo.getTransactionSupport() == 1) {
			transactionType = TRANSACTION_TYPE_LOCAL;
		} else {
			transactionType = TRANSACTION_TYPE_NO;
		}
		XMLUtil.constructSubtreeDefault(connectorTree, TRANSACTION_SUPPORT,
				transactionType, TRANSACTION_TYPE_NO);

		// <User>
		XMLUtil.constructSubtree(connectorTree, USER, connectorInfo.getUserName() == null ? null
				: String.valueOf(connectorInfo.getUserName()));

		// <Password>
		XMLUtil.constructSubtree(connectorTree, PASSWORD, connectorInfo.getPassword() == null ? null
				: String.valueOf(connectorInfo.getPassword()));

		// <ConnectorConnectionPool>
		XMLTree connPoolTree = new XMLTree(CONNECTION_POOL);
		XMLUtil.constructSubtreeDefault(connPoolTree, MAX_POOL_SIZE,
				String.valueOf(connectorInfo.getMax()), "10");
		XMLUtil.constructSubtreeDefault(connPoolTree, RESIZING_PERIOD,
				String.valueOf(connectorInfo.getResizingPeriod()), "1800000");
		// WaitForFreeConnection is written only when waiting is on; on reading,
		// fillConnectionPoolInfo treats the mere presence of this element as waiting being true.
		if (connectorInfo.getWaiting()) {
			XMLTree waitFreeConnTree = new XMLTree(WAIT_FOR_FREE_CONNECTION);
			XMLUtil.constructSubtree(waitFreeConnTree, WAITING_TIME,
					String.valueOf(connectorInfo.getWaitingTime()));
			connPoolTree.addElement(waitFreeConnTree);
		}
		// The pool element is attached only if at least one child was added to it.
		if (connPoolTree.getElementCount() > 0)
			connectorTree.addElement(connPoolTree);

		// <Property>
		Vector property = connectorInfo.properties;
		// The descriptor's properties vector is read directly, so it must not be null here, or
		// elements() throws NullPointerException.
		Enumeration enum2 = property.elements();
		while(enum2.hasMoreElements()) {
			XMLTree propertyTree = new XMLTree(PROPERTY);
			ConnectorProperty cItem = (ConnectorProperty) enum2.nextElement();
			String name = cItem.getName();
			String type = cItem.getType();
			String value = cItem.getValue();
			XMLUtil.constructSubtree(propertyTree, NAME, name);
			XMLUtil.constructSubtree(propertyTree, TYPE, type);
			XMLUtil.constructSubtree(propertyTree, VALUE, value);
			// A Property element is kept only if at least one of Name, Type or Value produced a
			// child.
			if (propertyTree.getElementCount() > 0)
				connectorTree.addElement(propertyTree);
		}
		// The Connector element is appended even when it ended up with no children.
		connectorSourceTree.addElement(connectorTree);
	}

	public JeusSystemConfig fillJeusSystemDescriptor(XMLTree xmlTree)
			throws XMLConverterException {
		// Unlike constructXMLTree, a wrong root here is an error rather than a silent no-op.
		if (!xmlTree.getName().equals("JeusSystemConfig")) {
			throw new XMLConverterException(
					"Connector Descriptor parent Tree must be JeusSystemConfig");
		}
		if (config == null) {
			config = new JeusSystemConfig();
		}

		// <ConnectorSource>
		XMLTree connectorSourceTree = xmlTree
				.getFirstElement(CONNECTOR_SOURCE);

		// Without a ConnectorSource element, the config's existing connector list is left as it
		// was.
		if (connectorSourceTree != null) {
			Enumeration enumeration = connectorSourceTree
					.elements(CONNECTOR);
			// A fresh vector replaces the whole list, so connectors already in the config are
			// dropped, not merged.
			Vector connectorSources = new Vector();
			while (enumeration.hasMoreElements()) {
				XMLTree connectorTree = (XMLTree) enumeration.nextElement();
				ConnectorDescriptor connectorInfo = getConnectorInfo(connectorTree);
				connectorSources.addElement(connectorInfo);
			}

			config.setConnectorSources(connectorSources);
		}
		return config;
	}

	public ConnectorDescriptor getConnectorInfo(XMLTree connectorTree)
			throws XMLConverterException {
		// A null tree yields null, not an exception.
		if (connectorTree == null)
			return null;
		ConnectorDescriptor connectorInfo = new ConnectorDescriptor();

		// <RarName>
		String rarName = XMLUtil.getSubtreeValue(connectorTree, RAR_NAME);
		// RarName and ExportName are mandatory; a missing one aborts the conversion with code 5098
		// and ERROR1.
		if (rarName != null)
			connectorInfo.setRarName(rarName);
		else
			throw new XMLConverterException(5098, new String[] { RAR_NAME,
					ERROR1 });

		// <ExportName>
		String exportName = XMLUtil.getSubtreeValue(connectorTree, EXPORT_NAME);
		if (exportName != null)
			connectorInfo.setExportName(exportName);
		else
			throw new XMLConverterException(5098, new String[] { EXPORT_NAME,
					ERROR1 });

		// <FastDeploy>
		String fastDeploy = XMLUtil.getSubtreeValueDefault(connectorTree,
				FAST_DEPLOY, "false");
		// The comparison ignores case, so "TRUE" gives true, while any other text, such as "yes",
		// gives false.
		if (fastDeploy != null
				&& fastDeploy.compareToIgnoreCase("true") == 0) {
			connectorInfo.setFastDeploy(true);
		} else
			connectorInfo.setFastDeploy(false);

		// <TransactionSupport>: local = 1, none = 0, XA = 2
		String transactionSupport = XMLUtil.getSubtreeValueDefault(
				connectorTree, TRANSACTION_SUPPORT, TRANSACTION_TYPE_NO);
		// A value that matches none of the three names, for example "Global", leaves the code the
		// new descriptor already had.
		if (transactionSupport != null) {
			if (transactionSupport
					.compareToIgnoreCase(TRANSACTION_TYPE_LOCAL) == 0) {
				connectorInfo
						.setTransactionSupport(1);
			} else if (transactionSupport
					.compareToIgnoreCase(TRANSACTION_TYPE_NO) == 0) {
				connectorInfo
						.setTransactionSupport(0);
			} else if (transactionSupport
					.compareToIgnoreCase(TRANSACTION_TYPE_XA) == 0) {
				connectorInfo
						.setTransactionSupport(2);
			}
		}

		// <User>
		String user = XMLUtil.getSubtreeValue(connectorTree, USER);
		// User and password are set only when their elements are present.
		if (user != null)
			connectorInfo.setUserName(user);

		// <Password>
		String password = XMLUtil.getSubtreeValue(connectorTree, PASSWORD);
		if (password != null)
			connectorInfo.setPassWord(password);

		// <ConnectorConnectionPool>
		fillConnectionPoolInfo(connectorInfo, connectorTree);

		// <Property>
		Vector propertyVector = new Vector();
		Enumeration enum2 = connectorTree.elements(PROPERTY);
		while (enum2.hasMoreElements()) {
			XMLTree propertyTree = (XMLTree) enum2.nextElement();
			String propertyName = XMLUtil.getSubtreeValue(propertyTree, NAME);
			String propertyType = XMLUtil.getSubtreeValue(propertyTree, TYPE);
			String propertyValue = XMLUtil.getSubtreeValue(propertyTree, VALUE);

			// A property without a Name aborts the whole conversion; Type and Value may be missing
			// and are stored as null.
			if (propertyName == null) {
				throw new XMLConverterException(5098, new String[] { NAME,
						ERROR1 });
			} else {
				ConnectorProperty pItem = new ConnectorProperty();
				pItem.setName(propertyName);
				pItem.setValue(propertyValue);
				pItem.setType(propertyType);
				propertyVector.add(pItem);
			}
		}
		// Assigned even when empty, so a descriptor built here always has a non-null properties
		// vector for constructConnectorTree to iterate.
		connectorInfo.properties = propertyVector;

		return connectorInfo;
	}

	/**
	 * Reads ConnectorConnectionPool into the descriptor. Without that element, the pool and wait
	 * fields keep the values the descriptor already had.
	 */
	public void fillConnectionPoolInfo(ConnectorDescriptor connectorInfo,
			XMLTree connectorTree) throws XMLConverterException {
		// <ConnectorConnectionPool>
		XMLTree connPoolTree = connectorTree
				.getFirstElement(CONNECTION_POOL);
		if (connPoolTree == null)
			return;
		String maxPoolSize = XMLUtil.getSubtreeValueDefault(connPoolTree,
				MAX_POOL_SIZE, "10");
		// The text is converted by CommonXMLConverter.getIntegerValue, which also receives the
		// element name.
		if (maxPoolSize != null)
			connectorInfo.setMax(CommonXMLConverter.getIntegerValue(
					maxPoolSize, MAX_POOL_SIZE));
		else
			throw new XMLConverterException(5098, new String[] {
					MAX_POOL_SIZE, ERROR1 });

		String resizingPeriod = XMLUtil.getSubtreeValueDefault(connPoolTree,
				RESIZING_PERIOD, "1800000");
		if (resizingPeriod == null)
			throw new XMLConverterException(
					"ResizingPeriod element must be defined");
		// Long.valueOf accepts only whole decimal numbers, so "1800000" parses while "30m" or
		// "1.5" throw NumberFormatException, reported as code 5098 with ERROR2.
		try {
			long rp = Long.valueOf(resizingPeriod).longValue();
			connectorInfo.setResizingPeriod(rp);
		} catch (NumberFormatException ex) {
			throw new XMLConverterException(5098, new String[] {
					RESIZING_PERIOD, ERROR2 });
		}

		// <WaitForFreeConnection>
		XMLTree waitFreeConnTree = connPoolTree
				.getFirstElement(WAIT_FOR_FREE_CONNECTION);
		// The element's presence alone turns waiting on; WaitingTime is looked up with "10000" as
		// the default and parsed the same way as ResizingPeriod.
		if (waitFreeConnTree != null) {
			connectorInfo.setWaiting(true);
			String waitingTime = XMLUtil.getSubtreeValueDefault(
					waitFreeConnTree, WAITING_TIME, "10000");
			if (waitingTime == null)
				throw new XMLConverterException(5098, new String[] {
						WAITING_TIME, ERROR1 });
			try {
				long wt = Long.valueOf(waitingTime).longValue();
				connectorInfo.setWaitingTime(wt);
			} catch (NumberFormatException ex) {
				throw new XMLConverterException(5098, new String[] {
						WAITING_TIME, ERROR2 });
			}
		} else
			connectorInfo.setWaiting(false);
	}
}
